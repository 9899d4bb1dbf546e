// Stand-in for the platform class: reads parameters of the personnel-change application (app id "hpfs").
//
// The values are records of "standin_appparam" with "appid": "hpfs" (see SystemParamServiceHelper),
// e.g. {"appid": "hpfs", "key": "contract_onbrd", "value": true}.
package kd.sdk.hr.hpfs.business.utils;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class AppParamUtil {
    /** True when the parameter is true or "true"; false when absent. */
    public static boolean getHpfsAppParamOfBoolean(Long orgId, String key) {
        AppParam appParam = new AppParam();
        appParam.setAppId("hpfs");
        appParam.setOrgId(orgId);
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
