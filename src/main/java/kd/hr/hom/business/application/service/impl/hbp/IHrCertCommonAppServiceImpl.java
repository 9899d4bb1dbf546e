/*
 * Checks the certificate count for the hom_onbrdpersonlist business object by calling
 * HRCertCommonHelper.verifyCertCount with a fixed string as its first argument, then logs the
 * returned map and hands it back unchanged.
 */
package kd.hr.hom.business.application.service.impl.hbp;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;

public class IHrCertCommonAppServiceImpl implements IHrCertCommonAppService {
    private static final Log LOG = LogFactory.getLog(IHrCertCommonAppServiceImpl.class);
    private static final String BIZOBJID = "hom_onbrdpersonlist";

    /**
     * Passes count on to the helper as a third argument; the no-argument overload below makes the
     * same call without it.
     */
    @Override
    public Map<String, String> validate(int count) {
        Map<String, String> result = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", BIZOBJID, count);
        LOG.info(result.toString());
        return result;
    }

    @Override
    public Map<String, String> validate() {
        Map<String, String> result = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", BIZOBJID);
        LOG.info(result.toString());
        return result;
    }
}
