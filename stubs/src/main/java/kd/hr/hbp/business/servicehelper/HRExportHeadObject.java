// Stand-in for the platform class: one column of an export: the field key and its title.
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

public class HRExportHeadObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String fieldKey;
    private final String fieldName;

    @com.alibaba.fastjson.annotation.JSONCreator
    public HRExportHeadObject(@com.alibaba.fastjson.annotation.JSONField(name = "fieldKey") String fieldKey,
            @com.alibaba.fastjson.annotation.JSONField(name = "fieldName") String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
