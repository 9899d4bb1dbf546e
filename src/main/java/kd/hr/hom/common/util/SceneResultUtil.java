/*
 * Reads the outputs of a rule engine scene call. Only a scene that ran (response code "200") has
 * outputs: one map per rule that fired, in firing order, holding the values the rule gives such
 * as "result", "permission" and "tips". getRespResult gives the first of them and
 * getRespResultList all of them; a scene that failed or where no rule fired gives an empty map or
 * list, never null.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.SceneResult;

/**
 * 规则引擎结果解析
 */
public class SceneResultUtil {

    private static final Log LOG = LogFactory.getLog(SceneResultUtil.class);

    private static final String SUCCESS_CODE = "200";

    private SceneResultUtil() {
    }

    /**
     * 获取第一条命中规则的结果
     *
     * @param sceneResult 场景结果
     * @return 规则结果；无结果时为空map
     */
    public static Map<String, Object> getRespResult(SceneResult sceneResult) {
        List<Map<String, Object>> results = getRespResultList(sceneResult);
        for (Map<String, Object> result : results) {
            if (result != null) {
                return new HashMap<>(result);
            }
        }
        return new HashMap<>(1);
    }

    /**
     * 获取全部命中规则的结果
     *
     * @param sceneResult 场景结果
     * @return 规则结果列表；无结果时为空列表
     */
    public static List<Map<String, Object>> getRespResultList(SceneResult sceneResult) {
        if (sceneResult == null) {
            return new ArrayList<>(1);
        }
        if (!SUCCESS_CODE.equals(sceneResult.getResponseCode())) {
            LOG.warn("SceneResultUtil scene failed, code:{}, errorMsg:{}", sceneResult.getResponseCode(),
                    sceneResult.getErrorMsg());
            return new ArrayList<>(1);
        }
        List<Map<String, Object>> results = sceneResult.getResults();
        return results == null ? new ArrayList<>(1) : new ArrayList<>(results);
    }
}
