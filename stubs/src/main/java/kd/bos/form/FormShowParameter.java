// Stand-in for the platform class: what a form is opened with (form id, caption, custom parameters, open style, close callback ...).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;
import standin.Store;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String pageId;
    private String appId;
    private OperationStatus status;
    private OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private boolean hasRight;
    private boolean sendToClient;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The page id of the form to open; one is made up ("page1", "page2" ... within a run) when none was set. */
    public String getPageId() {
        if (pageId == null) {
            AtomicLong counter = (AtomicLong) Store.scratch("form.pageIds").computeIfAbsent("next", k -> new AtomicLong());
            pageId = "page" + counter.incrementAndGet();
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams.putAll(customParams);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setSendToClient(boolean sendToClient) {
        this.sendToClient = sendToClient;
    }
}
