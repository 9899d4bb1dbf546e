// Stand-in for the other applications the module calls: each call answers with the reply the run gives.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Apps {
    private static final List<Map<String, Object>> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static Map<String, Object> replies = new HashMap<>();
    private static final Map<String, Integer> ASKED = new HashMap<>();

    private Apps() {
    }

    static void setReplies(Map<String, Object> given) {
        replies = given == null ? new HashMap<>() : given;
        CALLS.clear();
        ASKED.clear();
    }

    static List<Map<String, Object>> calls() {
        return CALLS;
    }

    /**
     * Answers app.Service.method with the reply the run gives for it, or null after one printed line. A reply
     * {"$each": [r1, r2, ...]} answers the first call with r1, the second with r2, and so on.
     */
    public static Object invoke(String app, String service, String method, Object... args) {
        String key = app + "." + service + "." + method;
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("call", key);
        call.put("args", Json.toPlain(args == null ? new Object[0] : args));
        CALLS.add(call);
        Object reply = replies.get(key);
        if (reply instanceof Map && ((Map<?, ?>) reply).containsKey("$each")) {
            List<?> each = (List<?>) ((Map<?, ?>) reply).get("$each");
            int asked = ASKED.merge(key, 1, Integer::sum);
            if (asked > each.size()) {
                System.err.println("[apps] no reply given for call " + asked + " of " + key);
                return null;
            }
            return Json.toJava(each.get(asked - 1), Object.class);
        }
        if (!replies.containsKey(key)) {
            System.err.println("[apps] no reply given for " + key);
            return null;
        }
        return Json.toJava(reply, Object.class);
    }
}
