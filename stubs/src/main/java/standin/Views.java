// Part of the platform stand-in: builds form views from a run file and keeps what every view recorded.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A view in a run file: {"$view": {...}} (or the inner object alone) with
 * <ul>
 * <li>"formId": the form (and the entity of its record);</li>
 * <li>"model": the fields of the form's record, nested objects and lists of objects becoming nested
 * records and entry rows ({"$record": entity, "id": 1} instead loads a stored record);</li>
 * <li>"params": the custom parameters it was opened with;</li>
 * <li>"parent": the parent view, same shape;</li>
 * <li>optional: "pageId", "appId", "status" (ADDNEW/EDIT/VIEW), "pkId" (default: the record's id),
 * "pageCache" (texts by key), and for a list view "list": true, "billFormId", "selectedRows" (ids).</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public final class Views {
    private Views() {
    }

    public static IFormView view(Map<String, Object> spec) {
        if (spec.containsKey("$view")) {
            spec = (Map<String, Object>) spec.get("$view");
        }
        String formId = spec.get("formId") == null ? "form" : String.valueOf(spec.get("formId"));
        IFormView parent = spec.get("parent") instanceof Map ? view((Map<String, Object>) spec.get("parent")) : null;
        Map<String, Object> fields = spec.get("model") instanceof Map ? (Map<String, Object>) spec.get("model")
                : Collections.emptyMap();
        DynamicObject data = fields.containsKey("$record") ? (DynamicObject) Json.toJava(fields, DynamicObject.class)
                : Json.record(formId, fields);
        if (data == null) {
            data = Store.create(formId);
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        if (spec.get("params") instanceof Map) {
            ((Map<String, Object>) spec.get("params")).forEach((key, value) -> parameter.setCustomParam(key, param(value)));
        }
        if (spec.get("pageId") != null) {
            parameter.setPageId(String.valueOf(spec.get("pageId")));
        }
        if (spec.get("appId") != null) {
            parameter.setAppId(String.valueOf(spec.get("appId")));
        }
        if (spec.get("status") != null) {
            parameter.setStatus(OperationStatus.valueOf(String.valueOf(spec.get("status")).toUpperCase()));
        }
        parameter.setPkId(spec.get("pkId") != null ? Json.toJava(spec.get("pkId"), Object.class) : data.getPkValue());
        View view;
        if (Boolean.TRUE.equals(spec.get("list")) || spec.containsKey("selectedRows") || spec.containsKey("billFormId")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            if (spec.get("selectedRows") instanceof List) {
                for (Object id : (List<Object>) spec.get("selectedRows")) {
                    rows.add(new ListSelectedRow(Json.toJava(id, Object.class)));
                }
            }
            String billFormId = spec.get("billFormId") == null ? formId : String.valueOf(spec.get("billFormId"));
            view = new ListView(formId, new Model(data), parameter, parent, billFormId, rows);
        } else {
            view = new View(formId, new Model(data), parameter, parent);
        }
        if (spec.get("pageCache") instanceof Map) {
            ((Map<String, Object>) spec.get("pageCache")).forEach((key, value) ->
                    view.getPageCache().put(key, value == null ? null : String.valueOf(value)));
        }
        return view;
    }

    /** A custom parameter as the module reads it: whole numbers as Long, texts kept as texts. */
    private static Object param(Object value) {
        if (value instanceof Integer || value instanceof java.math.BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, param(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(param(v)));
            return list;
        }
        return value;
    }

    /** A form plug-in bound to the view the spec describes. */
    public static AbstractFormPlugin plugin(Map<String, Object> spec) {
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view(spec));
        return plugin;
    }

    /** Everything any view recorded since the last clear, in order. */
    public static List<Map<String, Object>> recorded() {
        List<Map<String, Object>> recorded = list();
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public static void clear() {
        list().clear();
        Store.scratch("views.pages").clear();
    }

    /** The open view with that page id, or null. */
    public static IFormView byPageId(String pageId) {
        return pageId == null ? null : (IFormView) Store.scratch("views.pages").get(pageId);
    }

    static void register(IFormView view) {
        Store.scratch("views.pages").put(view.getPageId(), view);
    }

    static void add(Map<String, Object> entry) {
        list().add(new LinkedHashMap<>(entry));
    }

    private static List<Map<String, Object>> list() {
        return (List<Map<String, Object>>) Store.scratch("views").computeIfAbsent("recorded",
                k -> Collections.synchronizedList(new ArrayList<>()));
    }
}
