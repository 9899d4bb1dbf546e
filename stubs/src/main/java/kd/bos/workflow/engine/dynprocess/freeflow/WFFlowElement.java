// Stand-in for the platform class: a flow node of a workflow process and its type (e.g. "AuditTask").
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement extends WFBaseElement {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "WFFlowElement{id=" + getId() + ", type=" + type + "}";
    }
}
