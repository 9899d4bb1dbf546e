/*
 * Upserts rows of a candidate's attached table. Each incoming row is tied to the given person.
 * Rows whose id already exists for that candidate are loaded and overwritten field by field, and
 * the rest are collected as new. Field names come from entity metadata, lowercased and joined into
 * a select list, and copy matches property names regardless of case.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachTableUtil {
    public static void updateTable(Long personid, DynamicObjectCollection dynamicObjects) {
        // The entity is taken from the first row, so all rows must share one entity type, and an
        // empty collection fails here with an index error.
        String entityName = dynamicObjects.get(0).getDataEntityType().getName();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObjectCollection newObj = new DynamicObjectCollection();
        HashMap<Long, DynamicObject> idToDy = new HashMap<>();
        ArrayList<Long> ids = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Rows get the candidate before the existence check, so new rows are saved already
            // linked to the person.
            dynamicObject.set("candidate",personid);
            Long id = dynamicObject.getLong("id");
            QFilter candidateFilter = new QFilter("candidate","=",personid);
            QFilter idFilter = new QFilter("id","=",id);
            // One existence query runs per row and must match both id and candidate, so an id
            // stored under another candidate counts as new.
            boolean exists = hrBaseServiceHelper.isExists(new QFilter[]{candidateFilter,idFilter});
            if(!exists){
                newObj.add(dynamicObject);
                continue;
            }
            idToDy.put(id,dynamicObject);
            ids.add(id);
        }
        QFilter idsFilter = new QFilter("id", "in", ids);
        String fields = getBusinessField(dynamicObjects);
        DynamicObject[] dbObj = hrBaseServiceHelper.query(fields, new QFilter[]{idsFilter});
        // These fields keep their stored values: creation audit data is never overwritten, and
        // expcert is not taken from the incoming row.
        HashSet<String> ignorekeys = new HashSet<>();
        ignorekeys.add("creator");
        ignorekeys.add("createtime");
        ignorekeys.add("expcert");
        for (DynamicObject dynamicObject : dbObj) {
            DynamicObject from = idToDy.get(dynamicObject.get("id"));
            copy(from,dynamicObject,ignorekeys);
            // Audit fields are set after the copy, so any incoming modifier or modifytime is
            // replaced by the current user and time.
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", new Date());
        }
        // New rows are saved and the loaded rows are updated.
        if(newObj.size()!=0){
            hrBaseServiceHelper.save(newObj);
        }
        hrBaseServiceHelper.update(dbObj);
    }

    private static void copy(DynamicObject fromObj, DynamicObject toObj, Set<String> ignoreKeys) {
        DataEntityPropertyCollection fromPros = fromObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection toPros = toObj.getDataEntityType().getProperties();
        //支持忽略大小写
        HashSet<String> toPsSet = new HashSet<>(fromPros.size());
        // Lowercases target names into a set so that, for example, ModifyTime on one side matches
        // modifytime on the other.
        for (IDataEntityProperty pro : toPros) {
            toPsSet.add(String.valueOf(pro.getName()).toLowerCase(Locale.ROOT));
        }
        for (IDataEntityProperty pro : fromPros) {
            String proName = String.valueOf(pro.getName()).toLowerCase(Locale.ROOT);
            if (ignoreKeys.contains(proName) || !toPsSet.contains(proName)) {
                continue;
            }
            Object value = fromObj.get(proName);
            toObj.set(proName, value);
        }
    }


    public static String getBusinessField(DynamicObjectCollection dynamicObjects) {
        String name = dynamicObjects.get(0).getDataEntityType().getName();
        return getBusinessFieldByEntity(name);
    }

    /**
     * Builds a comma-separated select list of every field except creator and createtime; for
     * fields id, name and creator it returns id,name.
     */
    public static String getBusinessFieldByEntity(String name) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(name);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<String> ordinaryFields = new ArrayList<>();
        ordinaryFields.add("creator");
        ordinaryFields.add("createtime");
        for (String field : allFields.keySet()) {
            if(ordinaryFields.contains(field)){
                continue;
            }
            stringBuilder.append(field.toLowerCase(Locale.ROOT)).append(",");
        }
        // Drops the trailing comma; if no field was appended, lastIndexOf is -1 and substring
        // throws.
        return stringBuilder.substring(0,stringBuilder.lastIndexOf(","));
    }
}
