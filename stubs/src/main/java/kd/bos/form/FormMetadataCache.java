// Stand-in for the platform class: the runtime configuration of forms, from the run's form designs.
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class FormMetadataCache {
    /** The caption is the "name" of the form's record in "standin_formmeta" (see MetadataDao), else the form id. */
    public static FormConfig getFormConfig(String formId) {
        List<DynamicObject> rows = Store.query(MetadataDao.ENTITY, new QFilter("number", "=", formId));
        String name = rows.isEmpty() ? null : rows.get(0).getString("name");
        return new FormConfig(name == null ? formId : name);
    }
}
