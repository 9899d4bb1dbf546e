// Stand-in for the platform class: the code rule found for an entity.
package kd.bos.coderule.api;

public class CodeRuleInfo {
    private final String entity;

    public CodeRuleInfo(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
