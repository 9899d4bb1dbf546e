/*
 * Event arguments asking whether an onboarding bill occupies staff. The result starts as TRUE;
 * only FALSE makes the module skip the bill.
 */
package kd.sdk.hr.hom.business.args.onbrd;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 是否占用编制参数
 */
public class OccupyStaffOrNotEventArgs {

    private final DynamicObject onbrdBill;

    private Boolean result = Boolean.TRUE;

    /**
     * @param onbrdBill 入职单
     */
    public OccupyStaffOrNotEventArgs(DynamicObject onbrdBill) {
        this.onbrdBill = onbrdBill;
    }

    /**
     * 是否占用编制，默认TRUE
     */
    public Boolean isResult() {
        return result;
    }

    /**
     * @param result 是否占用编制
     */
    public void setResult(Boolean result) {
        this.result = result;
    }
}
