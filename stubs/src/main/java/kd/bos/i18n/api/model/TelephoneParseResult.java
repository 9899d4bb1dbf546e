// Stand-in for the platform class: a telephone number split into its country code, its national number and the countries using that code.
package kd.bos.i18n.api.model;

import java.util.ArrayList;
import java.util.List;

public class TelephoneParseResult {
    private boolean success;
    private String countryCode;
    private String telephone;
    private List<String> countryList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The calling code, e.g. "86". */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** The national number without the calling code, e.g. "13800138000". */
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /** The regions (ISO codes such as "CN") that use the calling code. */
    public List<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }
}
