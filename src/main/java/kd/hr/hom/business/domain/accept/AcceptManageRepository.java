/*
 * Static access point for the hom_acceptmanagedetail entity. Every method forwards straight to one
 * shared HRBaseServiceHelper, so callers can save collections, run filtered queries with or
 * without ordering, and build objects by primary key without holding a helper themselves.
 */
package kd.hr.hom.business.domain.accept;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AcceptManageRepository {

    /**
     * Created once at class load and shared by every call; no per-call state is kept here.
     */
    private static final HRBaseServiceHelper ACCEPT_HELPER = new HRBaseServiceHelper("hom_acceptmanagedetail");

    public static Object[] save(DynamicObjectCollection collection) {
        return ACCEPT_HELPER.save(collection);
    }

    public static DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return ACCEPT_HELPER.query(selectProperties, filters);
    }

    public static DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return ACCEPT_HELPER.query(selectProperties, filters, orderBys);
    }

    public static DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return ACCEPT_HELPER.generateDynamicObject(pk, selectProperties);
    }
}
