/*
 * Declares cached reads of hom_config values by business key, with an optional default and a
 * comma-separated list form.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;

public interface IHomConfigService {

    /**
     * 获取配置值
     */
    String getConfVal(String businessKey);

    /**
     * 获取配置值，无值时取默认值
     */
    String getConfVal(String businessKey, String defaultVal);

    /**
     * 获取逗号分隔的配置值列表
     */
    List<String> getConfValList(String businessKey, String defaultVal);
}
