/*
 * Loads application parameters for one fixed app ID from the system parameter cache, scoped to an
 * org. One overload takes the org explicitly and the other uses the org of the current
 * RequestContext. Both delegate to getAppParam, which returns the raw value, so callers must cast
 * it themselves.
 */
package kd.hr.hom.business.application.service.utils;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class HomAppConfigUtil {

    private static final Log LOG = LogFactory.getLog(HomAppConfigUtil.class);

    public static Object getHomAppParam(String paramKey, Long orgId) {
        return getAppParam("1WXB5G9/BL46", orgId, paramKey);
    }

    public static Object getHomAppParam(String paramKey) {
        LOG.info("HomAppConfigUtil_getHomAppParam:{}", RequestContext.get().getOrgId());
        return getAppParam("1WXB5G9/BL46", RequestContext.get().getOrgId(), paramKey);
    }

    /**
     * The AppParam carries only the app ID and org, and the requested key is passed separately. A
     * null orgId is passed through unchanged.
     */
    public static Object getAppParam(String appId, Long orgId, String paramKey) {
        AppParam apm = new AppParam();
        apm.setAppId(appId);
        apm.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
    }

}
