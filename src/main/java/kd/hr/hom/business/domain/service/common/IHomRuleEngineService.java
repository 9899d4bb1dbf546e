package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

/**
 * 入转调提供的规则引擎服务
 */
public interface IHomRuleEngineService {

    /**
     * 单个调用规则引擎
     *
     * @param scene      规则引擎场景编码
     * @param number     规则引擎编码
     * @param param      规则引擎传参
     * @return 入参返回结果
     */
    Map<String, Object> callRuleEngine(String scene, String number, Map<String, Object> param);

    /**
     * 单个调用规则引擎并获取结果
     *
     * @param scene      规则引擎场景编码
     * @param number     规则引擎编码
     * @param param      规则引擎传参
     * @return 入参返回结果
     */
    Map<String, Object> callRuleEngineResult(String scene, String number, Map<String, Object> param);

    /**
     * 调用规则引擎并获取结果列表
     *
     * @param scene      规则引擎场景编码
     * @param number     规则引擎编码
     * @param param      规则引擎传参
     */
    List<Map<String, Object>> callRuleEngineResultList(String scene, String number, Map<String, Object> param);


    /**
     * 批量调用规则引擎,
     * 该方法性能存在问题，如果规则引擎场景不是大需求且主维度支持单独配置，建议后续需求使用《callRuleEngine(String, String, Map》，
     * 若为大需求或主维度不支持则推荐使用该方法。
     *
     * @param scene      规则引擎场景编码
     * @param number     规则引擎编码
     * @param entityName 规则引擎主维度
     * @param ids        规则引擎主维度id集合
     * @param param      规则引擎传参
     * @return 主维度id:规则引擎返回结果
     */
    Map<String, Object> callRuleEngine(String scene, String number, String entityName, List<Long> ids, Map<String, Object> param);
}
