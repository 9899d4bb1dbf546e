// Part of the platform stand-in: the workflow execution (AgentExecution) the start hands to an expression parser.
package standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.api.AgentExecution;

public class Execution implements AgentExecution {
    private final String businessKey;
    private final String entityNumber;
    private final Map<String, Object> variables;

    public Execution(String businessKey, String entityNumber, Map<String, Object> variables) {
        this.businessKey = businessKey;
        this.entityNumber = entityNumber;
        this.variables = variables == null ? new HashMap<>() : variables;
    }

    /** The execution of the record's process: business key = the record's id, entity = the record's entity. */
    public static Execution of(DynamicObject record) {
        return new Execution(String.valueOf(record.getPkValue()), record.getDataEntityType().getName(), new HashMap<>());
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }
}
