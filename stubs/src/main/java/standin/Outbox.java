// Stand-in for the platform's senders: what the module sends (messages, MQ, workflow, operations ...) is kept here.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Outbox {
    private static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<>());

    private Outbox() {
    }

    /** Records one sending: its kind, then name and value pairs. */
    public static void add(String kind, Object... nameValues) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            entry.put(String.valueOf(nameValues[i]), Json.toPlain(nameValues[i + 1]));
        }
        SENT.add(entry);
    }

    public static List<Map<String, Object>> sent() {
        return SENT;
    }

    static void clear() {
        SENT.clear();
    }
}
