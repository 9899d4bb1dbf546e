/*
 * Event arguments of a third-party activity being triggered, with the activity entry of the
 * bill's overview and a result: the id of the business bill to bind to the entry. The result
 * starts as null, which keeps the bill id the module chose.
 */
package kd.sdk.hr.hom.business.args.activity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 第三方活动触发参数（带结果）
 */
public class TrdActivityResultEventArgs {

    private final DynamicObject activity;

    private final DynamicObject onbrdBill;

    private final Long instanceId;

    private final DynamicObject activityEntry;

    private Long result;

    /**
     * @param activity      活动
     * @param onbrdBill     入职单
     * @param instanceId    活动实例id
     * @param activityEntry 活动分录
     */
    public TrdActivityResultEventArgs(DynamicObject activity, DynamicObject onbrdBill, Long instanceId,
            DynamicObject activityEntry) {
        this.activity = activity;
        this.onbrdBill = onbrdBill;
        this.instanceId = instanceId;
        this.activityEntry = activityEntry;
    }

    /**
     * 绑定的业务单据id，默认null
     */
    public Long getResult() {
        return result;
    }

    /**
     * @param result 绑定的业务单据id
     */
    public void setResult(Long result) {
        this.result = result;
    }
}
