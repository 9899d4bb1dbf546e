/*
 * Passes the key straight to the platform developer-parameter service and returns its business
 * value, with no caching, defaulting or null handling of its own.
 */
package kd.hr.hom.business.application.service.impl.hpfs;

import kd.hr.hom.business.application.service.hpfs.IDevParamConfigExternalService;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public class DevParamConfigExternalServiceImpl implements IDevParamConfigExternalService {

    @Override
    public String getValueByKey(String key) {
        return IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);
    }
}
