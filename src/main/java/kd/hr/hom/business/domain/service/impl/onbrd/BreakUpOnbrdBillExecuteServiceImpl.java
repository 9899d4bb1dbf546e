/*
 * Terminates an onboarding bill and is registered under the "breakup" key. validateOnbrdBill
 * checks three things in order and returns the first failure as false with a localized message:
 * the termination permission, that the process has not ended, and that the bill is still waiting
 * to onboard. executeOnbrdBill passes the bill id to the breakup application service and maps its
 * boolean to an empty or failure description.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.Collections;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.Service;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillExecuteService;
import kd.hr.hom.common.enums.ProcessStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description: 终止入职服务实现类
 */
@Service(value = "breakup")
public class BreakUpOnbrdBillExecuteServiceImpl implements IOnbrdBillExecuteService {
    @Override
    public Tuple<Boolean, String> validateOnbrdBill(DynamicObject onbrdBill) {
        // 终止入职操作权限校验
        boolean checkPermission = ServiceFactory.getService(IOnbrdCommonAppService.class).checkPermission("hom_personwaitonbrd", "24IKE4ZWX1B7");
        if (!checkPermission) {
            String permItemName = IBaseDataDomainService.getInstance().getPermItemNameById("24IKE4ZWX1B7");
            String msg =
                    String.format(ResManager.loadKDString("没有“%1$s”的功能权限，请联系管理员。", "OnbrdCommonAppServiceImpl_1", "hr-hom-business", new Object[0]), permItemName);
            return Tuple.create(Boolean.FALSE, msg);
        }
        String processStatus = onbrdBill.getString("processstatus");
        // An ended process is rejected before the status check, so repeating the operation gets
        // the specific "status already changed" message.
        if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
            return Tuple.create(Boolean.FALSE,
                    ResManager.loadKDString("流程状态已发生变更，不能重复执行操作；", "OnbrdBreakupEdit_16", "hr-hom-formplugin", new Object[0]));
        }
        String enrollStatus = onbrdBill.getString("enrollstatus");
        // Only the WAIT_ONBRD enrollment status is accepted, and every other status fails with the
        // "only bills in the onboarding flow" message.
        if (!HRStringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(), enrollStatus)) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只能终止入职流程中的单据。", "IOnbrdBillExecuteService_1", "hr-hom-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    @Override
    public Tuple<Boolean, String> executeOnbrdBill(DynamicObject onbrdBill, String remark) {
        // Only this bill's id is passed, with null for the other arguments. A true result yields
        // an empty description and a false one yields the localized failure text.
        Boolean result =
                IOnbrdBreakupAppService.getInstance().doSomethingsWithBreakup(Collections.singletonList(onbrdBill.getLong("id")), null, null, remark, null);
        String desc = result ? "" : ResManager.loadKDString("终止入职失败", "IOnbrdBillExecuteService_2", "hr-hom-business", new Object[0]);
        return Tuple.create(result, desc);
    }
}
