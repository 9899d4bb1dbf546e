/*
 * Declares reads of hom_config values by business key: straight from the store, through a form's
 * page cache, or split on commas into a set (the view may be null, then no cache is used).
 */
package kd.hr.hom.business.domain.service.base;

import java.util.Set;

import kd.bos.form.IFormView;

public interface IHomConfigDomainService {

    /**
     * 根据业务键获取配置值
     */
    String getConfig(String configKey);

    /**
     * 根据业务键获取配置值，先取页面缓存
     */
    String getConfig(IFormView formView, String cacheKey, String configKey);

    /**
     * 获取逗号分隔的配置值集合
     */
    Set<String> getConfigSet(IFormView formView, String cacheKey, String configKey);
}
