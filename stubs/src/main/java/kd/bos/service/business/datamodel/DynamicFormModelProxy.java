// Stand-in for the platform class: a form's data model built without a form on screen, which makes new records of the form's entity.
package kd.bos.service.business.datamodel;

import java.util.Map;

import standin.Store;

public class DynamicFormModelProxy {
    private final String entityId;

    public DynamicFormModelProxy(String entityId, String pageId, Map<String, Object> params) {
        this.entityId = entityId;
    }

    /** A new, empty record of the entity (it gets its id when saved). */
    public Object createNewData() {
        return Store.create(entityId);
    }
}
