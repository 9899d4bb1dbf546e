// Part of the platform stand-in: a form view that holds its model, page cache, show parameter and parent, and records what it is asked to do.
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;

/**
 * Keeps visibility and enabled states by control key, and otherwise writes each call it receives
 * as an entry to the shared log in Views, with the call's kind, this view's entity id and its
 * arguments, rather than acting on a client page as the platform's form view does. Each new View
 * registers itself in Views under its page id. showForm also opens a child View whose parent is
 * this one, over the stored record named by a bill parameter's pkId, or over a new record of that
 * form.
 */
public class View implements IFormView {
    private final String entityId;
    private final IDataModel model;
    private final FormShowParameter parameter;
    private final IFormView parent;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();

    public View(String entityId, IDataModel model, FormShowParameter parameter, IFormView parent) {
        this.entityId = entityId;
        this.model = model;
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getFormId() == null) {
            parameter.setFormId(entityId);
        }
        Views.register(this);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (name, params) -> record("clientAction", "action", name, "params", params);
        }
        return null;
    }

    /** Records the form to show and opens it as a child view of this one. */
    @Override
    public void showForm(FormShowParameter shown) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("formId", shown.getFormId());
        details.put("parameter", shown.getClass().getSimpleName());
        details.put("caption", shown.getCaption());
        details.put("pageId", shown.getPageId());
        details.put("showType", shown.getOpenStyle().getShowType());
        details.put("targetKey", shown.getOpenStyle().getTargetKey());
        details.put("status", shown.getStatus());
        if (shown instanceof BillShowParameter) {
            details.put("pkId", ((BillShowParameter) shown).getPkId());
        }
        details.put("customParams", shown.getCustomParams());
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            Map<String, Object> plain = new LinkedHashMap<>();
            plain.put("className", callBack.getClassName());
            plain.put("actionId", callBack.getActionId());
            details.put("closeCallBack", plain);
        }
        details.values().removeIf(v -> v == null);
        record("showForm", details);
        String formId = shown.getFormId() == null ? "form" : shown.getFormId();
        Object pkId = shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId() : null;
        DynamicObject data = pkId == null ? null : Store.load(formId, pkId);
        new View(formId, new Model(data == null ? Store.create(formId) : data), shown, this);
    }

    @Override
    public void showTipNotification(String message) {
        record("notification", "type", "tip", "message", message);
    }

    @Override
    public void showTipNotification(String message, int milliseconds) {
        record("notification", "type", "tip", "message", message, "milliseconds", milliseconds);
    }

    @Override
    public void showErrorNotification(String message) {
        record("notification", "type", "error", "message", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("notification", "type", "success", "message", message);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        record("message", "type", "error", "message", message, "detail", detail);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        record("confirm", "message", message, "options", options,
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    @Override
    public void showOperationResult(OperationResult result) {
        record("operationResult", "result", result);
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        record("clientCallBack", "name", name, "milliseconds", milliseconds);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
        record("setVisible", "value", value, "keys", Arrays.asList(keys));
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
        record("setEnable", "value", value, "keys", Arrays.asList(keys));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record("updateControlMetadata", "key", key, "metadata", metadata);
    }

    @Override
    public void invokeOperation(String operation) {
        record("invokeOperation", "operation", operation);
    }

    @Override
    public void sendFormAction(IFormView view) {
        record("sendFormAction", "of", view == null ? null : view.getEntityId());
    }

    @Override
    public void hideLoading() {
        record("hideLoading");
    }

    @Override
    public void close() {
        record("close");
    }

    /** The visibility each control key was last given, by key. */
    public Map<String, Boolean> visible() {
        return visible;
    }

    /** The enabled state each control key was last given, by key. */
    public Map<String, Boolean> enabled() {
        return enabled;
    }

    private void record(String kind, Object... nameValues) {
        Map<String, Object> details = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            details.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
        }
        record(kind, details);
    }

    private void record(String kind, Map<String, Object> details) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        entry.put("view", entityId);
        details.forEach((name, value) -> entry.put(name, Json.toPlain(value)));
        Views.add(entry);
    }
}
