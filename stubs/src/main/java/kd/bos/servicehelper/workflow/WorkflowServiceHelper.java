// Stand-in for the platform class: the workflow engine. Started and abandoned processes go to the outbox;
// questions about process definitions and progress are answered by the dispatcher as app "wf", service "WorkflowService".
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import standin.Apps;
import standin.Outbox;
import standin.Store;

public class WorkflowServiceHelper {
    private static final String APP = "wf";
    private static final String SERVICE = "WorkflowService";

    /** Starts the process of the bill's operation; the new process instance is known by the business key. */
    public static Long tryTriggerProcess(String businessKey, String operation, String entity, Map<String, Object> variables) {
        Long instanceId = Store.newId();
        Store.scratch("workflow").put(businessKey, instanceId);
        Outbox.add("workflow.trigger", "businessKey", businessKey, "operation", operation, "entity", entity,
                "variables", variables, "instanceId", instanceId);
        return instanceId;
    }

    /** The process instance started in this run for the business key, else the one the run gives (for all keys, or per key). */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        Object instanceId = Store.scratch("workflow").get(businessKey);
        if (instanceId == null) {
            instanceId = Apps.invoke(APP, SERVICE, "getProcessInstanceIdByBusinessKey", businessKey);
        }
        if (instanceId instanceof Map) {
            // a reply may give the instance per business key
            Map<?, ?> byKey = (Map<?, ?>) instanceId;
            instanceId = byKey.containsKey(businessKey) ? byKey.get(businessKey)
                    : businessKey.matches("-?\\d+") ? byKey.get(Long.valueOf(businessKey)) : null;
        }
        return instanceId == null ? null : Long.valueOf(instanceId.toString());
    }

    public static void abandon(Long instanceId) {
        Store.scratch("workflow").values().remove(instanceId);
        Outbox.add("workflow.abandon", "instanceId", instanceId);
    }

    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        Object reply = Apps.invoke(APP, SERVICE, "getProcessElements", bill, operation);
        if (reply == null) {
            return null;
        }
        List<WFFlowElement> elements = new ArrayList<>();
        for (Object element : (List<?>) reply) {
            elements.add(element instanceof WFFlowElement ? (WFFlowElement) element
                    : JSON.parseObject(JSON.toJSONString(element), WFFlowElement.class));
        }
        return elements;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getProcessWindowRecords(String businessKey) {
        return (List<Map<String, Object>>) Apps.invoke(APP, SERVICE, "getProcessWindowRecords", businessKey);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, List<Map<String, Object>>> getActInstInfo(String businessKey, List<String> nodeIds, boolean includeHistory) {
        return (Map<String, List<Map<String, Object>>>) Apps.invoke(APP, SERVICE, "getActInstInfo", businessKey, nodeIds,
                includeHistory);
    }
}
