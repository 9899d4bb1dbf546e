/*
 * The break-up details of an onboarding exchanged with the recruiting side over the message queue:
 * the application file id that finds the bill, the break-up type, reason and remarks, and the
 * offer number and offer id. It is written to and read from JSON, so it is a bean with a no-arg
 * constructor.
 */
package kd.hr.hom.common.entity.tsc;

/**
 * 终止入职信息
 */
public class OnbrdRespVal {

    private Long appFileId;

    private Long breakupTypeId;

    private Long breakupReasonId;

    private String breakupRemarks;

    private String offerNumber;

    private Long onbrdOfferId;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Long getBreakupTypeId() {
        return breakupTypeId;
    }

    public void setBreakupTypeId(Long breakupTypeId) {
        this.breakupTypeId = breakupTypeId;
    }

    public Long getBreakupReasonId() {
        return breakupReasonId;
    }

    public void setBreakupReasonId(Long breakupReasonId) {
        this.breakupReasonId = breakupReasonId;
    }

    public String getBreakupRemarks() {
        return breakupRemarks;
    }

    public void setBreakupRemarks(String breakupRemarks) {
        this.breakupRemarks = breakupRemarks;
    }

    public String getOfferNumber() {
        return offerNumber;
    }

    public void setOfferNumber(String offerNumber) {
        this.offerNumber = offerNumber;
    }

    public Long getOnbrdOfferId() {
        return onbrdOfferId;
    }

    public void setOnbrdOfferId(Long onbrdOfferId) {
        this.onbrdOfferId = onbrdOfferId;
    }
}
