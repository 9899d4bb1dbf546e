// Stand-in for the platform class: reads form designs from the run's data.
//
// Form designs are records of the entity "standin_formmeta", one per form, e.g.
//   {"number": "hom_collect", "name": "...", "items": [{"key": "edu", "refentity": "hom_multiembedframe",
//     "leftjoinfield": "candidate.id", "rightjoinfield": "candidate.id", "entity": "hcf_canedu"}]}
// Each row of "items" is a control that embeds a form: "refentity" the form it shows, "leftjoinfield" and
// "rightjoinfield" how it joins, "entity" the entity it is given (passed as the quoted expression of the
// parameter "entity"). A form without a record has no controls.
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class MetadataDao {
    public static final String ENTITY = "standin_formmeta";

    /** In a run a form is known by its number alone, so the number serves as its id. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMetadata form = new FormMetadata();
        form.setKey(id);
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter("number", "=", id));
        if (rows.isEmpty() || !(rows.get(0).get("items") instanceof DynamicObjectCollection)) {
            return form;
        }
        for (DynamicObject item : (DynamicObjectCollection) rows.get(0).get("items")) {
            EmbedFormShowParam showParam = new EmbedFormShowParam();
            showParam.setRefEntityNumber(item.getString("refentity"));
            showParam.setLeftJoinField(item.getString("leftjoinfield"));
            showParam.setRightJoinField(item.getString("rightjoinfield"));
            if (item.get("entity") != null) {
                showParam.getParamItems().add(new EmbedFormShowParamItem("entity", "\"" + item.getString("entity") + "\""));
            }
            EmbedFormAp control = new EmbedFormAp();
            control.setKey(item.getString("key"));
            control.setShowParam(showParam);
            form.getItems().add(control);
        }
        return form;
    }
}
