// Stand-in for the platform class: the import's log of row errors, per sheet and start row.
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

public class ImportLog {
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();

    /** Adds a message to the record that starts at startIndex on the sheet. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        rowErrors.computeIfAbsent(sheetName, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(startIndex, k -> new ImportRowErrorLog(sheetName, startIndex, endIndex))
                .addErrorMsg(msg);
    }

    /** All row errors: sheet name to start row to the row's messages. */
    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }
}
