// Stand-in for the platform class: the rule engine's answer for one scene call.
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * responseCode "200" means the scene ran; errorMsg says why it did not. results holds one map per rule
 * that fired, with the values the rule gives (e.g. "result", "permission", "tips"), in firing order.
 * As a reply: {"responseCode": "200", "results": [{"result": ..., "permission": "N", "tips": "..."}]}.
 */
public class SceneResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String responseCode;
    private String errorMsg;
    private List<Map<String, Object>> results;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<Map<String, Object>> getResults() {
        return results;
    }

    public void setResults(List<Map<String, Object>> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "SceneResult{responseCode=" + responseCode + ", errorMsg=" + errorMsg + ", results=" + results + "}";
    }
}
