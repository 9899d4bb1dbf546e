// Stand-in for the platform class: the id under which the answer to a confirm box is delivered.
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;

    /** For a run file's {"$type": ...}. */
    public ConfirmCallBackListener() {
    }

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }
}
