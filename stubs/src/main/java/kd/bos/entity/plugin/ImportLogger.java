// Stand-in for the platform class: the import's messages per row number.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLogger {
    private final Map<Integer, List<ImportLog>> logCache = new ConcurrentHashMap<>();

    public void log(Integer rownum, String msg) {
        logCache.computeIfAbsent(rownum, k -> new ArrayList<>()).add(new ImportLog(rownum, msg));
    }

    /** Messages by row number. */
    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public static class ImportLog {
        public Integer rownum;
        public String msg;

        public ImportLog(Integer rownum, String msg) {
            this.rownum = rownum;
            this.msg = msg;
        }
    }
}
