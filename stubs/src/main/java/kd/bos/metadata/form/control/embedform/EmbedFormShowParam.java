// Stand-in for the platform class: how an embedded form is shown (the form, the join fields, the parameters passed).
package kd.bos.metadata.form.control.embedform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.embedform.EmbedFormShowParamItem;

public class EmbedFormShowParam {
    private String refEntityNumber;
    private String leftJoinField;
    private String rightJoinField;
    private final List<EmbedFormShowParamItem> paramItems = new ArrayList<>();

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getLeftJoinField() {
        return leftJoinField;
    }

    public void setLeftJoinField(String leftJoinField) {
        this.leftJoinField = leftJoinField;
    }

    public String getRightJoinField() {
        return rightJoinField;
    }

    public void setRightJoinField(String rightJoinField) {
        this.rightJoinField = rightJoinField;
    }

    public List<EmbedFormShowParamItem> getParamItems() {
        return paramItems;
    }
}
