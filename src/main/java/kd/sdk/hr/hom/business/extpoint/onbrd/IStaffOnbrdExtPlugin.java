/*
 * Extension point of staff occupation on onboarding. For each onboarding bill an extension may
 * veto the occupation (a FALSE result skips the bill), and may adjust the staff use parameter the
 * module built for the bill before it is sent.
 */
package kd.sdk.hr.hom.business.extpoint.onbrd;

import kd.sdk.hr.hom.business.args.onbrd.OccupyStaffOrNotEventArgs;
import kd.sdk.hr.hom.business.args.onbrd.StaffUseInParamExtendEventArgs;

/**
 * 入职编制扩展插件
 */
public interface IStaffOnbrdExtPlugin {

    /**
     * 是否占用编制
     *
     * @param args 入职单
     */
    void onOccupyStaffOrNot(OccupyStaffOrNotEventArgs args);

    /**
     * 扩展编制占用入参
     *
     * @param args 编制占用入参、入职单
     */
    void onSetStaffUseInParamExtend(StaffUseInParamExtendEventArgs args);
}
