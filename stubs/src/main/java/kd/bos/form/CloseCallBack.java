// Stand-in for the platform class: which plug-in is called back, under which action id, when a shown form closes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private String className;
    private String actionId;

    /** For a run file's {"$type": ...}. */
    public CloseCallBack() {
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this(plugin == null ? null : plugin.getClass().getName(), actionId);
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
