// Stand-in for the platform class: one imported record starting at row startIndex, with its cell values as JSON.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/** data: {"data": {entity: {field: value, ...}}} as the import services read it. */
public class ImportBillData {
    private JSONObject data;
    private int startIndex;

    public ImportBillData() {
    }

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
