// Stand-in for the platform class: reads and writes one entity's records in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.create(entityName);
    }

    public Object saveOne(DynamicObject record) {
        return Store.save(entityName, record).getPkValue();
    }

    public Object[] save(DynamicObject[] records) {
        return Arrays.stream(records).map(this::saveOne).toArray();
    }

    public Object[] save(DynamicObjectCollection records) {
        return save(records.toArray(new DynamicObject[0]));
    }

    public Object[] update(DynamicObject[] records) {
        return save(records);
    }

    public void updateDataOne(DynamicObject record) {
        saveOne(record);
    }

    public void updateOne(DynamicObject record) {
        saveOne(record);
    }

    public void updateDatas(DynamicObject[] records) {
        save(records);
    }

    /** A record of the entity carrying only the given id. */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        DynamicObject record = generateEmptyDynamicObject();
        record.set("id", pk);
        return record;
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject record, String entryName) {
        return record.getDynamicObjectCollection(entryName);
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", pks)});
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadOne(Object pk) {
        return loadSingle(pk);
    }

    /**
     * The selectProperties argument is ignored here, as in every method of this stub that takes
     * it, so the whole stored record comes back. The platform loads only the listed properties.
     */
    public DynamicObject loadOne(String selectProperties, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadOne(String selectProperties, QFilter filter) {
        return loadDynamicObject(filter);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] load(String selectProperties, QFilter... filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] query(String selectProperties, QFilter... filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Store.sort(Store.query(entityName, filters), orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.sort(Store.query(entityName, filters), orderBy);
        return rows.subList(0, Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return loadDynamicObject(filter);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return loadSingle(pk);
    }

    public int deleteByFilter(QFilter[] filters) {
        return Store.delete(entityName, filters);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, new QFilter("id", "=", pk));
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, new QFilter("id", "in", pks));
    }

    public boolean isExists(QFilter[] filters) {
        return loadDynamicObject(filters) != null;
    }

    public boolean isExists(QFilter filter) {
        return loadDynamicObject(filter) != null;
    }

    public boolean isExists(Object pk) {
        return loadSingle(pk) != null;
    }
}
