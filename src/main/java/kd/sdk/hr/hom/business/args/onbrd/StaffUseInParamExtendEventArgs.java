/*
 * Event arguments for adjusting the staff use parameter built for an onboarding bill: the
 * parameter (changed in place) and the bill.
 */
package kd.sdk.hr.hom.business.args.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

/**
 * 编制占用入参扩展参数
 */
public class StaffUseInParamExtendEventArgs {

    private final StaffUseInParam staffUseInParam;

    private final DynamicObject onbrdBill;

    /**
     * @param staffUseInParam 编制占用入参
     * @param onbrdBill       入职单
     */
    public StaffUseInParamExtendEventArgs(StaffUseInParam staffUseInParam, DynamicObject onbrdBill) {
        this.staffUseInParam = staffUseInParam;
        this.onbrdBill = onbrdBill;
    }

    public StaffUseInParam getStaffUseInParam() {
        return staffUseInParam;
    }

    public DynamicObject getOnbrdBill() {
        return onbrdBill;
    }
}
