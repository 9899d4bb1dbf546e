/*
 * Fallback handler registered as "default". Validation always rejects with a localized "operation
 * not supported" message, and executeOnbrdBill returns null rather than a result tuple.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hom.business.application.service.common.Service;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillExecuteService;

/**
 * @description: 默认操作服务实现：暂不支持
 */
@Service(value = "default")
public class DefaultOnbrdBillExecuteServiceImpl implements IOnbrdBillExecuteService {
    @Override
    public Tuple<Boolean, String> validateOnbrdBill(DynamicObject onbrdBill) {
        return Tuple.create(Boolean.FALSE, ResManager.loadKDString("暂不支持此操作。", "IOnbrdBillExecuteService_0", "hr-hom-business", new Object[0]));
    }

    @Override
    public Tuple<Boolean, String> executeOnbrdBill(DynamicObject onbrdBill, String remark) {
        return null;
    }
}
