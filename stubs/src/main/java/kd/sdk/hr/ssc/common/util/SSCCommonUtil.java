// Stand-in for the platform class: helpers of the shared-service application.
package kd.sdk.hr.ssc.common.util;

import kd.bos.form.IFormView;

public class SSCCommonUtil {
    /** Whether the form was opened from the shared-service application (app id "hstc"). */
    public static boolean showParameterAppIdIsHstc(IFormView formView) {
        return formView != null && "hstc".equals(formView.getFormShowParameter().getAppId());
    }
}
