// Stand-in for the platform class: an element (node) of a workflow process, known by its id.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFBaseElement {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
