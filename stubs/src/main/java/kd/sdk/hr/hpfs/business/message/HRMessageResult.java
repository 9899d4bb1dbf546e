// Stand-in for the platform class: the HR message service's answer to a send.
package kd.sdk.hr.hpfs.business.message;

public class HRMessageResult {
    private final boolean success;

    public HRMessageResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
