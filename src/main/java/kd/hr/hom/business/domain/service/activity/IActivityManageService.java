/*
 * Declares the triggers that turn an onboarding workflow activity into stored records for one
 * onboarding bill. Each takes the bill and the workflow instance id; the collect, approve, accept
 * and invite triggers return the id of the record they wrote, the appointment and check-in
 * triggers only update the bill.
 */
package kd.hr.hom.business.domain.service.activity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 入职活动触发服务接口
 */
public interface IActivityManageService {

    /**
     * 收资管理活动触发
     */
    long triggerCollectManageActivity(DynamicObject onbrdBillDyn, Long instanceId);

    /**
     * 收资审批活动触发
     */
    long triggerCollectApproveActivity(DynamicObject onbrdBillDyn, Long instanceId);

    /**
     * 收资确认活动触发
     */
    long triggerAcceptManageActivity(DynamicObject onbrdBillDyn, Long instanceId);

    /**
     * 入职邀约活动触发
     */
    long triggerInviteManageActivity(DynamicObject onbrdBillDyn, Long instanceId);

    /**
     * 入职预约活动触发
     */
    void triggerAppointmentManageActivity(DynamicObject onbrdBillDyn, Long instanceId);

    /**
     * 入职报到活动触发
     */
    void triggerCheckInActivity(DynamicObject onbrdBillDyn, Long instanceId);
}
