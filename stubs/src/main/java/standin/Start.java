// The platform stand-in's start: reads a run file, fills the store, calls the entry point the run names
// the way the platform does, and prints the result, the records written, the outbox and what a view recorded.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.apache.commons.lang3.ClassUtils;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.rule.ext.IExtExpressionParse;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class Start {
    private static Object[] shownArgs;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println(JSON.toJSONString(run(args[0]), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Runs one run file and answers what main prints. */
    public static Map<String, Object> run(String file) throws Exception {
        JSONObject run = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Store.reset();
        Outbox.clear();
        Sql.reset(run.containsKey("sql") ? run.getJSONArray("sql").toJavaList(String.class) : null);
        Apps.setReplies(run.getJSONObject("services"));
        context(run.getJSONObject("context"));
        JSONObject fields = run.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((field, spec) -> Store.declare(field.substring(0, field.indexOf('.')),
                    field.substring(field.indexOf('.') + 1), (JSONObject) spec));
        }
        JSONObject files = run.getJSONObject("files");
        if (files != null) {
            Store.scratch("files").putAll(files);
        }
        JSONObject cache = run.getJSONObject("cache");
        if (cache != null) {
            // the shared app cache as the run gives it: region to key to value
            cache.forEach((region, values) -> ((JSONObject) values).forEach(
                    (key, value) -> HRAppCache.get(region).put(key, value)));
        }
        JSONObject data = run.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object record : data.getJSONArray(entity)) {
                    Store.save(entity, Json.record(entity, (JSONObject) record));
                }
            }
        }
        Map<String, Map<Object, Object>> before = Store.plain();
        Map<String, Object> out = new LinkedHashMap<>();
        shownArgs = null;
        try (AutoCloseable http = AlgoServer.open(run.get("http"))) {
            out.put("result", Json.toPlain(call(run.getJSONObject("call"))));
            // when the call ends well, the operation under way saves what it still holds (e.g. its change records)
            Store.scratch("operation.end").values().forEach(end -> ((Runnable) end).run());
        } catch (InvocationTargetException | RuntimeException e) {
            // what the module throws is reported, as the platform reports a failed call
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.put("error", cause.getClass().getName() + ": " + cause.getMessage());
        }
        if (shownArgs != null) {
            // a void method, or one given a form, shows its work in its arguments as the caller sees them after the call
            out.put("args", Json.toPlain(Arrays.stream(shownArgs).map(Start::shown).toArray()));
        }
        if (cache != null) {
            // the regions the run gave, as the call left them
            Map<String, Object> regions = new LinkedHashMap<>();
            cache.keySet().forEach(region -> regions.put(region, HRAppCache.contents(region)));
            out.put("cache", regions);
        }
        written(before, Store.plain(), out);
        out.put("outbox", new ArrayList<>(Outbox.sent()));
        out.put("view", new ArrayList<>(Views.recorded()));
        out.put("calls", new ArrayList<>(Apps.calls()));
        return out;
    }

    /** An argument as printed: a form view, form plug-in or data model by the record it shows. */
    private static Object shown(Object arg) {
        return arg instanceof IFormView ? ((IFormView) arg).getModel().getDataEntity()
                : arg instanceof AbstractFormPlugin ? shown(((AbstractFormPlugin) arg).getView())
                : arg instanceof IDataModel ? ((IDataModel) arg).getDataEntity()
                : arg;
    }

    private static void context(JSONObject given) {
        RequestContext context = new RequestContext();
        if (given != null) {
            context.setCurrUserId(given.getLongValue("userId"));
            context.setOrgId(given.getLongValue("orgId"));
            context.setUserName(given.getString("userName"));
            context.setTraceId(given.getString("traceId"));
        }
        RequestContext.set(context);
    }

    private static Object call(JSONObject call) throws Exception {
        String kind = call.getString("kind");
        List<Object> args = call.containsKey("args") ? call.getJSONArray("args") : Collections.emptyList();
        switch (kind) {
            case "task":
                Object task = newInstance(call.getString("class"));
                return task.getClass().getMethod("execute", RequestContext.class, Map.class).invoke(task,
                        RequestContext.get(), Json.toJava(call.getOrDefault("params", Collections.emptyMap()), Map.class));
            case "service":
                return invoke(service(call.getString("name")), call.getString("method"), args);
            case "static":
                return invoke(Json.forName(call.getString("class")), call.getString("method"), args);
            case "new":
                return invoke(newInstance(call.getString("class")), call.getString("method"), args);
            case "event":
                Object source = call.get("source");
                return ((IEventServicePlugin) newInstance(call.getString("class")))
                        .handleEvent(new KDBizEvent(source instanceof String ? (String) source : JSON.toJSONString(source)));
            case "mq":
                ((HRMessageConsumer) newInstance(call.getString("class"))).consumeMessage(
                        Json.toJava(call.get("message"), Object.class), call.getString("messageId"), false, new Acker());
                return null;
            case "convert":
                return convert(call);
            case "parse":
                DynamicObject record = (DynamicObject) Json.toJava(call.get("record"), DynamicObject.class);
                return ((IExtExpressionParse) newInstance(call.getString("class"))).parseExpression(Execution.of(record),
                        record);
            case "validate":
                return validate(call);
            default:
                throw new IllegalArgumentException("unknown call kind " + kind);
        }
    }

    /** afterConvert of a convert plug-in on the run's targets, with its option variables; answers the targets. */
    private static Object convert(JSONObject call) throws Exception {
        AbstractConvertPlugIn plugIn = (AbstractConvertPlugIn) newInstance(call.getString("class"));
        OperateOption option = OperateOption.create();
        JSONObject variables = call.getJSONObject("variables");
        if (variables != null) {
            // an object variable is handed over Java-serialized in Base64, as the platform passes maps
            for (String name : variables.keySet()) {
                Object value = variables.get(name);
                option.setVariableValue(name, value instanceof String ? (String) value : base64(Json.toJava(value, Object.class)));
            }
        }
        plugIn.setOption(option);
        Map<String, List<DynamicObject>> targets = new LinkedHashMap<>();
        JSONObject given = call.getJSONObject("targets");
        for (String entity : given.keySet()) {
            List<DynamicObject> records = new ArrayList<>();
            given.getJSONArray(entity).forEach(r -> records.add(Json.record(entity, (JSONObject) r)));
            targets.put(entity, records);
        }
        AfterConvertEventArgs event = new AfterConvertEventArgs(targets);
        plugIn.afterConvert(event);
        // a plug-in may swap a target's record: answer the records the event holds afterwards
        Map<String, List<DynamicObject>> converted = new LinkedHashMap<>();
        event.getTargetExtDataEntitySet().getEntities().forEach((entity, rows) -> converted.put(entity,
                Arrays.stream(rows).map(ExtendedDataEntity::getDataEntity)
                        .collect(Collectors.toList())));
        return converted;
    }

    private static String base64(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** validate of an import validator on rows built from the run; answers the row errors of the import log. */
    private static Object validate(JSONObject call) throws Exception {
        String entity = call.getString("mainEntityId");
        List<ImportBillData> rows = new ArrayList<>();
        for (Object given : call.getJSONArray("rows")) {
            JSONObject row = (JSONObject) given;
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            row.forEach((key, value) -> data.put(key, "$dy".equals(key) ? Json.record(entity, (JSONObject) value)
                    : "$rownum".equals(key) ? row.getInteger(key) : Json.toJava(value, Object.class)));
            int index = row.getIntValue("$rownum");
            rows.add(new ImportBillData(data, entity, call.getString("sheetName"), index, index));
        }
        ImportLog log = new ImportLog();
        ((AbstractValidateHandler) newInstance(call.getString("class"))).validate(rows, log);
        // a validator may also change the rows' records: they print as the validator left them
        shownArgs = new Object[] {rows};
        return log.getRowErrors();
    }

    private static Object newInstance(String className) throws Exception {
        return Json.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The service the project's ServiceFactory gives for a simple name, or a full interface name's getInstance(). */
    private static Object service(String name) throws Exception {
        if (name.contains(".")) {
            return Json.forName(name).getMethod("getInstance").invoke(null);
        }
        return Json.forName("kd.hr.hom.business.domain.service.ServiceFactory").getMethod("getService", String.class)
                .invoke(null, name);
    }

    /** Calls the first method of that name and argument count whose parameters the arguments convert to. */
    private static Object invoke(Object target, String name, List<Object> args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Exception last = new NoSuchMethodException(type.getName() + "." + name + "/" + args.size());
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || (target instanceof Class && !Modifier.isStatic(method.getModifiers()))) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = Json.toJava(args.get(i), method.getGenericParameterTypes()[i]);
                    if (values[i] != null && !ClassUtils.isAssignable(values[i].getClass(),
                            method.getParameterTypes()[i], true)) {
                        // an overload whose parameter the argument does not fit (a list for a record ...)
                        throw new IllegalArgumentException(values[i].getClass().getName() + " for " + method.getParameterTypes()[i]);
                    }
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            method.setAccessible(true);
            Object result = method.invoke(target instanceof Class ? null : target, values);
            if (method.getReturnType() == void.class || Arrays.stream(values).anyMatch(v -> v != shown(v))) {
                shownArgs = values;
            }
            return result;
        }
        throw last;
    }

    /** Records that the run added or changed, and ids it deleted, by entity. */
    private static void written(Map<String, Map<Object, Object>> before, Map<String, Map<Object, Object>> after,
            Map<String, Object> out) {
        Map<String, List<Object>> changed = new LinkedHashMap<>();
        Map<String, List<Object>> deleted = new LinkedHashMap<>();
        after.forEach((entity, rows) -> rows.forEach((id, record) -> {
            if (!record.equals(before.getOrDefault(entity, Collections.emptyMap()).get(id))) {
                changed.computeIfAbsent(entity, k -> new ArrayList<>()).add(record);
            }
        }));
        before.forEach((entity, rows) -> rows.keySet().forEach(id -> {
            if (!after.getOrDefault(entity, Collections.emptyMap()).containsKey(id)) {
                deleted.computeIfAbsent(entity, k -> new ArrayList<>()).add(id);
            }
        }));
        out.put("changed", changed);
        out.put("deleted", deleted);
    }
}
