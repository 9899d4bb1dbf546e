// Stand-in for the platform class: the error messages written for one imported record (rows startIndex..endIndex of a sheet).
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final List<String> errorMsgs = new ArrayList<>();

    public ImportRowErrorLog(String sheetName, int startIndex, int endIndex) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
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

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public synchronized void addErrorMsg(String msg) {
        errorMsgs.add(msg);
    }
}
