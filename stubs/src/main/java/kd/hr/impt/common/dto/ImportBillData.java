// Stand-in for the platform class: one imported record (rows startIndex..endIndex of a sheet) handed to the import validators.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * data holds the row's values: "$dy" the record built from the row (a DynamicObject), "$rownum" its row
 * number (Integer), and whatever else the import adds (e.g. "$orgid", "$existing").
 */
public class ImportBillData {
    private JSONObject data;
    private String mainEntityId;
    private String sheetName;
    private int startIndex;
    private int endIndex;

    public ImportBillData(JSONObject data, String mainEntityId, String sheetName, int startIndex, int endIndex) {
        this.data = data;
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
