// Stand-in for the platform class: the licence checks of HR applications; no licence is installed, so they refuse.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class HRCertCommonHelper {
    /** The form that tells the user about the licence. */
    public static final String PROMPT_FORM = "hbp_certprompt";

    public static Map<String, String> verifyCertCount(String appId, String bizObjId) {
        return verifyCertCount(appId, bizObjId, 1);
    }

    /**
     * Answers "infoType" (FORBIDDEN: the operation may not go on), "message" (the reason) and
     * "showMessage" ("true": the prompt form is to be shown).
     */
    public static Map<String, String> verifyCertCount(String appId, String bizObjId, int count) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", String.format("No licence is available for %s of application %s (%d requested).",
                bizObjId, appId, count));
        result.put("showMessage", "true");
        return result;
    }

    public static FormShowParameter getFormShowParameter(String infoType, String appId, String bizObjId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PROMPT_FORM);
        parameter.setCustomParam("infoType", infoType);
        parameter.setCustomParam("appId", appId);
        parameter.setCustomParam("bizObjId", bizObjId);
        return parameter;
    }
}
