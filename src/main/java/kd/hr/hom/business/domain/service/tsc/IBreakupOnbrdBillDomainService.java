/*
 * Declares the message-queue exchange for terminating onboarding: sending the termination of
 * bills and applying an incoming termination.
 */
package kd.hr.hom.business.domain.service.tsc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.tsc.OnbrdRespVal;

/**
 * @Description 终止入职申请单领域服务接口
 */
public interface IBreakupOnbrdBillDomainService {

    static IBreakupOnbrdBillDomainService getInstance() {
        return ServiceFactory.getService(IBreakupOnbrdBillDomainService.class);
    }

    /**
     * 发送终止入职消息
     */
    void sendBreakupOnbrdMsg(List<DynamicObject> onbrdBillList);

    /**
     * 处理终止入职消息
     */
    void handleBreakupOnbrdMsg(OnbrdRespVal onbrdRespVal);
}
