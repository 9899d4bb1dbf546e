/*
 * Reads hom_config values by business key, either straight from the repository or through the
 * form's page cache, and can split a comma-separated value into a set.
 */
package kd.hr.hom.business.domain.service.impl.base;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;

public class HomConfigDomainServiceImpl implements IHomConfigDomainService {

    @Override
    public String getConfig(String configKey) {
        return HomConfigRepository.queryValueByBusinessKey(configKey);
    }
    
    @Override
    public String getConfig(IFormView formView, String cacheKey, String configKey) {
        String value = formView.getPageCache().get(cacheKey);
        // An empty cached value counts as a miss, so a key whose stored value is empty is queried
        // again on every call.
        if (HRStringUtils.isEmpty(value)) {
            value = HomConfigRepository.queryValueByBusinessKey(configKey);
            // 缓存
            formView.getPageCache().put(cacheKey, value);
        }
        return value;
    }
    
    @Override
    public Set<String> getConfigSet(IFormView formView, String cacheKey, String configKey) {
        String configStr = "";
        // With no form view there is no page cache, so the value is always read from the
        // repository.
        if (formView != null) {
            configStr = getConfig(formView, cacheKey, configKey);
        } else {
            configStr = getConfig(configKey);
        }
        // An empty value returns a new empty mutable set rather than a set holding one empty
        // string.
        if (HRStringUtils.isEmpty(configStr)) {
            return new HashSet<>();
        }
        // Parts are not trimmed, so "a, b" gives "a" and " b", and repeated parts collapse into
        // one entry.
        return Arrays.stream(configStr.split(",")).collect(Collectors.toSet());
    }
}
