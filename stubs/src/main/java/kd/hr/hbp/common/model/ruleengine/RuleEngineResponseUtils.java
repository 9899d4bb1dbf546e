// Stand-in for the platform class: reads the rule engine's raw reply into a SceneResult.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {
    /**
     * The reply map's "responseCode", "errorMsg" and "results" (a list of maps) as a SceneResult; values in
     * the result maps (records included) are kept as they are. A null reply gives an empty SceneResult.
     */
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult sceneResult = new SceneResult();
        if (response == null) {
            return sceneResult;
        }
        Object code = response.get("responseCode");
        sceneResult.setResponseCode(code == null ? null : String.valueOf(code));
        Object errorMsg = response.get("errorMsg");
        sceneResult.setErrorMsg(errorMsg == null ? null : String.valueOf(errorMsg));
        Object results = response.get("results");
        if (results instanceof List) {
            sceneResult.setResults(new ArrayList<>((List<Map<String, Object>>) results));
        }
        return sceneResult;
    }
}
