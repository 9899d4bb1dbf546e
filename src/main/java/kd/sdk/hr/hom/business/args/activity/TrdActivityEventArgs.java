/*
 * Event arguments of a third-party activity being triggered: the activity, the onboarding bill
 * and the activity instance id.
 */
package kd.sdk.hr.hom.business.args.activity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 第三方活动触发参数
 */
public class TrdActivityEventArgs {

    private final DynamicObject activity;

    private final DynamicObject onbrdBill;

    private final Long instanceId;

    /**
     * @param activity   活动
     * @param onbrdBill  入职单
     * @param instanceId 活动实例id
     */
    public TrdActivityEventArgs(DynamicObject activity, DynamicObject onbrdBill, Long instanceId) {
        this.activity = activity;
        this.onbrdBill = onbrdBill;
        this.instanceId = instanceId;
    }

    public DynamicObject getActivity() {
        return activity;
    }

    public DynamicObject getOnbrdBill() {
        return onbrdBill;
    }

    public Long getInstanceId() {
        return instanceId;
    }
}
