/*
 * Reads string configuration values by business key from a shared application cache named
 * hom:config. The two-argument lookup fills that cache from the repository on a miss, while the
 * one-argument lookup only reads it.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

public class HomConfigServiceImpl implements IHomConfigService {
    private static final String KEY_CONFIG = "hom:config";

    @Override
    public String getConfVal(String businessKey) {
        String val;
        IHRAppCache ihrAppCache = HRAppCache.get(KEY_CONFIG);
        // This reads the cache only, so a key never loaded by the two-argument lookup yields an
        // empty string here, not null.
        val = ihrAppCache.get(businessKey, String.class);
        return val == null ? "" : val;
    }

    @Override
    public String getConfVal(String businessKey, String defaultVal) {
        String val;
        IHRAppCache ihrAppCache = HRAppCache.get(KEY_CONFIG);
        val = ihrAppCache.get(businessKey, String.class);
        // On a miss, the repository value is cached, or defaultVal if that is empty too, so later
        // calls return it without querying.
        if (HRStringUtils.isEmpty(val)) {
            val = HomConfigRepository.queryValueByBusinessKey(businessKey);
            if (HRStringUtils.isEmpty(val)) {
                val = defaultVal;
            }
            ihrAppCache.put(businessKey, val);
        }
        return val;
    }


    @Override
    public List<String> getConfValList(String businessKey, String defaultVal) {
        String confVal = this.getConfVal(businessKey, defaultVal);
        if (HRStringUtils.isEmpty(confVal)) {
            return new ArrayList<>();
        }
        return Arrays.asList(confVal.split(","));
    }
}
