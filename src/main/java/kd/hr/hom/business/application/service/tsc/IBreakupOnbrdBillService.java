/*
 * Declares a two-way split flow for onboarding bills: sendBreakupOnbrdMsg sends split messages for
 * the given bills through a queue with retry, and handleBreakupOnbrdMsg handles the returned
 * OnbrdRespVal.
 */
package kd.hr.hom.business.application.service.tsc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.tsc.OnbrdRespVal;

/**
 * 拆分offer发送服务类
 *
 */
public interface IBreakupOnbrdBillService {

    public static IBreakupOnbrdBillService getInstance() {
        return ServiceFactory.getService(IBreakupOnbrdBillService.class);
    }


    /**
     * 中台入职拆分信息消息队列发送和重试接口
     *
     * @param createOnbrdBills 需要拆分的人员和入职单
     */
    public void sendBreakupOnbrdMsg(List<DynamicObject> createOnbrdBills);


    /**
     * 拆分数据返回执行接口
     *
     * @param onbrdRespVal 发送拆分的数据
     */
    public void handleBreakupOnbrdMsg(OnbrdRespVal onbrdRespVal);
}
