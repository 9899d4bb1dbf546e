// Stand-in for the platform class: whether one telephone number is a valid number.
package kd.bos.i18n.api.model;

public class TelephoneVerifyResult {
    private String telephone;
    private boolean verifySuccess;

    public TelephoneVerifyResult() {
    }

    public TelephoneVerifyResult(String telephone, boolean verifySuccess) {
        this.telephone = telephone;
        this.verifySuccess = verifySuccess;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isVerifySuccess() {
        return verifySuccess;
    }
}
