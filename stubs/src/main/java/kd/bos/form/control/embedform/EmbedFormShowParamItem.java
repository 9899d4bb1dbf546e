// Stand-in for the platform class: one parameter passed to an embedded form, its key and value expression.
package kd.bos.form.control.embedform;

public class EmbedFormShowParamItem {
    private final String key;
    private final String expr;

    public EmbedFormShowParamItem(String key, String expr) {
        this.key = key;
        this.expr = expr;
    }

    public String getKey() {
        return key;
    }

    public String getExpr() {
        return expr;
    }
}
