// Stand-in for the platform class: attachment record helpers.
package kd.sdk.hr.hpfs.business.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Apps;
import standin.Store;

public class AttachmentUtils {
    /**
     * A new, unsaved bos_attachment record with the source's fields (file, names, size ...) that belongs
     * to another record: finterid the target id, fbilltype the target entity, fattachmentpanel the panel.
     */
    public static DynamicObject copySourceAttachmentToTargetAttachment(DynamicObject source, String targetId,
            String targetEntity, String panelKey) {
        DynamicObject target = Store.create("bos_attachment");
        source.values().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
        target.set("finterid", targetId);
        target.set("fbilltype", targetEntity);
        target.set("fattachmentpanel", panelKey);
        return target;
    }

    /**
     * Attachment panels of a form, key to name. Form metadata belongs to the platform's designer, so the
     * run gives it as the reply of hpfs.AttachmentUtils.getAttachmentPanelKeyNameMapByFormId; none given: no panels.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getAttachmentPanelKeyNameMapByFormId(String formId) {
        Object reply = Apps.invoke("hpfs", "AttachmentUtils", "getAttachmentPanelKeyNameMapByFormId", formId);
        Map<String, String> panels = new LinkedHashMap<>();
        if (reply instanceof Map) {
            ((Map<Object, Object>) reply).forEach((key, name) -> panels.put(String.valueOf(key), String.valueOf(name)));
        }
        return panels;
    }
}
