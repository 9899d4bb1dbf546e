/*
 * Generic data access for any entity the caller names. Every method builds a fresh
 * HRBaseServiceHelper for entityName, so nothing is cached or shared between calls. Reads follow
 * one convention: an empty selectProperties loads complete objects, and a non-empty one runs a
 * query that returns only the listed fields. Primary-key lookups filter on id, code lookups filter
 * on number, and writes are split into save, update and filter-based delete.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hom-business HCM表单元数据数据库操作类，该类仅提供根据实体标识、单据主键、编码等等的通用dao操作，比如增删改查，
 * 尽量不要有业务操作类; 单据元数据操作类，不能包含任何业务操作
 */
public class HomCommonRepository {

    /**
     * Pairs with saveOne: build an empty object for entityName, fill it in, then pass it to
     * saveOne with the same entityName, which returns the helper's result.
     */
    public static DynamicObject createEmptyDynamicObject(String entityName) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public static Object saveOne(String entityName, DynamicObject dynamicObject) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.saveOne(dynamicObject);
    }

    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Object pk) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            // Both branches use the same id equality filter; for pk 1001 the filter is id = 1001,
            // whether the row comes from a full load or from queryOne.
            return serviceHelper.loadDynamicObject(new QFilter("id", "=", pk));
        } else {
            return serviceHelper.queryOne(selectProperties, new QFilter[] { new QFilter("id", "=", pk) });
        }
    }

    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectProperties, Object... pks) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            // The full-load path hands the keys straight to loadDynamicObjectArray, while the
            // projection path wraps them in an id "in" filter.
            return serviceHelper.loadDynamicObjectArray(pks);
        } else {
            return serviceHelper.query(selectProperties, new QFilter[] { new QFilter("id", "in", pks) });
        }
    }
    
    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectProperties, String orderBy,Object... pks) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            // On this path only pks reach the helper, so orderBy has no effect here and the result
            // order is whatever loadDynamicObjectArray returns.
            return serviceHelper.loadDynamicObjectArray(pks);
        } else {
            return serviceHelper.query(selectProperties, new QFilter[] { new QFilter("id", "in", pks) }, orderBy);
        }
    }

    public static DynamicObject queryDynamicObjectByNumber(String entityName, String selectProperties,
            Object number) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // The number filter is built once and reused by both the full-load branch and the
        // projection branch.
        QFilter[] qFilters = new QFilter[] { new QFilter("number", "=", number) };
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObject(qFilters);
        } else {
            return serviceHelper.queryOne(selectProperties, qFilters);
        }
    }

    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // A single object is written with updateDataOne, while the array method below uses update,
        // so the two writes go through different helper calls.
        serviceHelper.updateDataOne(dynamicObject);
    }

    public static void updateDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.update(dynamicObjects);
    }

    public static void saveDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.save(dynamicObjects);
    }

    public static DynamicObject[] queryDynamicObjects(String entityName, String selectProperties, QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObjectArray(qFilters);
        } else {
            return serviceHelper.query(selectProperties, qFilters);
        }
    }

    public static DynamicObject[] queryDynamicObjects(String entityName, String selectProperties, String orderBys,QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            // As with the pk overload, orderBys reaches the helper only on the projection path,
            // and full loads ignore it.
            return serviceHelper.loadDynamicObjectArray(qFilters);
        } else {
            return serviceHelper.query(selectProperties, qFilters,orderBys);
        }
    }

    public static DynamicObject queryDynamicObject(String entityName, String selectProperties, QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObject(qFilters);
        } else {
            return serviceHelper.queryOne(selectProperties, qFilters);
        }
    }

    public static int deleteByFilter(String entityName, QFilter... filters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Passes every filter through in one call and returns the helper's int result to the
        // caller unchanged.
        return serviceHelper.deleteByFilter(filters);
    }

    public static boolean isExists(String entityName, QFilter... filters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Answers only whether a match exists; no fields are read back to the caller.
        return serviceHelper.isExists(filters);
    }
}
