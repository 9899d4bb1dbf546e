package kd.hr.hom.business;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Start;

/** Runs a run file from runs/ through the start and reads what it printed. */
final class Runs {
    private Runs() {
    }

    static Map<String, Object> run(String name) throws Exception {
        return Start.run("runs/" + name + ".json");
    }

    /** The changed record of the entity with the id, or null when the run left it unchanged. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> changed(Map<String, Object> out, String entity, long id) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) out.get("changed"))
                .getOrDefault(entity, Collections.emptyList());
        return rows.stream().filter(r -> ((Number) r.get("id")).longValue() == id).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> outbox(Map<String, Object> out) {
        return (List<Map<String, Object>>) out.get("outbox");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> views(Map<String, Object> out) {
        return (List<Map<String, Object>>) out.get("view");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> calls(Map<String, Object> out) {
        return (List<Map<String, Object>>) out.get("calls");
    }

    /** The records of the entity that the run changed or created, or none. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Map<String, Object> out, String entity) {
        return (List<Map<String, Object>>) map(out.get("changed")).getOrDefault(entity, Collections.emptyList());
    }

    /** The rows of an entry of a record. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> entries(Map<String, Object> record, String entry) {
        return (List<Map<String, Object>>) record.get(entry);
    }

    /** The arguments of a void method, as the call left them. */
    static List<Object> args(Map<String, Object> out) {
        return list(out.get("args"));
    }

    /** The argument lists of the calls made to app.Service.method, in order. */
    @SuppressWarnings("unchecked")
    static List<List<Object>> args(Map<String, Object> out, String call) {
        return calls(out).stream().filter(c -> call.equals(c.get("call")))
                .map(c -> (List<Object>) c.get("args")).collect(Collectors.toList());
    }

    static Map<String, Object> result(Map<String, Object> out) {
        return map(out.get("result"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return (List<Object>) value;
    }
}
