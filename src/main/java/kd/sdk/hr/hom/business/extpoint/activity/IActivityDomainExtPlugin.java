/*
 * Extension point of the activity domain. When a workflow callback reaches an activity of an
 * onboarding bill, each extension is told about it, and may then name the business bill that the
 * activity entry is bound to (a non-null result replaces the bill id the module chose).
 */
package kd.sdk.hr.hom.business.extpoint.activity;

import kd.sdk.hr.hom.business.args.activity.TrdActivityEventArgs;
import kd.sdk.hr.hom.business.args.activity.TrdActivityResultEventArgs;

/**
 * 活动领域扩展插件
 */
public interface IActivityDomainExtPlugin {

    /**
     * 触发第三方活动
     *
     * @param args 活动、入职单、实例id
     */
    void onTriggerTrdActivity(TrdActivityEventArgs args);

    /**
     * 触发第三方活动，可返回绑定的业务单据id
     *
     * @param args 活动、入职单、实例id、活动分录
     */
    void onTriggerTrdActivityNew(TrdActivityResultEventArgs args);
}
