// Stand-in for the platform class: a field's configured default, given as a JSON function parameter such as {"id":"42"}.
package kd.bos.entity.property;

public class FieldDefValue {
    private final String funcParameter;

    public FieldDefValue(String funcParameter) {
        this.funcParameter = funcParameter;
    }

    public String getFuncParameter() {
        return funcParameter;
    }
}
