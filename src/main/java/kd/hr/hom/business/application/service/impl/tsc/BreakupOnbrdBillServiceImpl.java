/*
 * Application-layer entry for onboarding bills whose onboarding has been broken off. Sending the
 * outgoing messages and handling the returned response both pass straight through to the
 * IBreakupOnbrdBillDomainService instance, with no checks or changes here.
 */
package kd.hr.hom.business.application.service.impl.tsc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.service.tsc.IBreakupOnbrdBillService;
import kd.hr.hom.business.domain.service.tsc.IBreakupOnbrdBillDomainService;
import kd.hr.hom.common.entity.tsc.OnbrdRespVal;

/**
 * description: 发送离职入职信息
 *
 */
public class BreakupOnbrdBillServiceImpl implements IBreakupOnbrdBillService {

    /**
     * 发送离职入职的业务表单入口
     *
     * @param onbrdBillList
     */
    @Override
    public void sendBreakupOnbrdMsg(List<DynamicObject> onbrdBillList) {
        // Sending and response handling are separate calls, and this class keeps no state linking
        // them.
        IBreakupOnbrdBillDomainService.getInstance().sendBreakupOnbrdMsg(onbrdBillList);
    }

    /**
     * 处理离职入职的返回数据
     *
     * @param onbrdRespVal
     */
    @Override
    public void handleBreakupOnbrdMsg(OnbrdRespVal onbrdRespVal) {
        IBreakupOnbrdBillDomainService.getInstance().handleBreakupOnbrdMsg(onbrdRespVal);
    }

}
