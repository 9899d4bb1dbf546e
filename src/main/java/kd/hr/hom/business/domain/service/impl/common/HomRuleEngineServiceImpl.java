/*
 * Builds requests for the rule engine and sends them to the callRuleEngine method of
 * IBRMRuleService in the brm app through HRMServiceHelper. The short overloads fix the business
 * app to "hom" and pass no policy ids. The Result variants convert the raw response into a scene
 * result, then extract either one result map or a list of them.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.common.util.SceneResultUtil;

public class HomRuleEngineServiceImpl implements IHomRuleEngineService {

    @Override
    public Map<String, Object> callRuleEngine(String sceneNumber, String buNumber, Map<String, Object> inputParams) {
        return callRuleEngine("hom", sceneNumber, buNumber, null, inputParams);
    }

    @Override
    public Map<String, Object> callRuleEngineResult(String sceneNumber, String buNumber,
                                                    Map<String, Object> inputParams) {
        Map<String, Object> ruleEngineResult = callRuleEngine(sceneNumber, buNumber, inputParams);
        return SceneResultUtil.getRespResult(RuleEngineResponseUtils.transferToSceneResult(ruleEngineResult));
    }

    @Override
    public List<Map<String, Object>> callRuleEngineResultList(String sceneNumber, String buNumber, Map<String, Object> inputParams) {
        Map<String, Object> ruleEngineResult = callRuleEngine(sceneNumber, buNumber, inputParams);
        return SceneResultUtil.getRespResultList(RuleEngineResponseUtils.transferToSceneResult(ruleEngineResult));
    }

    @Override
    public Map<String, Object> callRuleEngine(String bizApp, String sceneNumber, String buNumber, List<Long> executePolicyIds, Map<String, Object> inputParams) {
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
        requestMap.put("bizApp", bizApp);
        requestMap.put("sceneNumber", sceneNumber);
        requestMap.put("buNumber", buNumber);
        // Policy ids and input parameters are added only when non-empty, so the request leaves
        // those keys out instead of sending empty values.
        if (!CollectionUtils.isEmpty(executePolicyIds)) {
            requestMap.put("executePolicyIds", executePolicyIds);
        }
        if (!CollectionUtils.isEmpty(inputParams)) {
            requestMap.put("inputParams", inputParams);
        }
        // The remote reply is returned as the raw response map that the Result variants then
        // convert.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
    }
}
