// Stand-in for the platform class: the id under which the answer to a confirm box is delivered.
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
