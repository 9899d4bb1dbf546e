// Stand-in for the platform class: the OCR licence checks; no OCR licence is installed, so they refuse.
package kd.sdk.hr.hpfs.business.helper;

public class HPFSOcrValidateServiceHelper {
    public static boolean checkOcrLicenseDefaultGroup() {
        return false;
    }

    public static boolean checkOcrLicenseTemplateNumber(String templateNumber) {
        return false;
    }
}
