/*
 * Static facade over one HRBaseServiceHelper bound to hom_active that forwards saves and queries
 * unchanged.
 */
package kd.hr.hom.business.domain.cooperaton;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CooperatonBillRepository {
    private static final HRBaseServiceHelper COOPERATON_HELPER = new HRBaseServiceHelper("hom_active");

    /**
     * Returns whatever the helper's save returns for the collection; nothing is validated or
     * filtered here.
     */
    public static Object[] save(DynamicObjectCollection collection){
        return COOPERATON_HELPER.save(collection);
    }

    public static DynamicObject[] query(String selectProperties, QFilter[] filters){
        return COOPERATON_HELPER.query(selectProperties, filters);
    }

    public static DynamicObject queryOne(String selectProperties, QFilter[] filters){
        return COOPERATON_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * Same as the two-argument query, with orderBys handed to the helper to sort the rows.
     */
    public static DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys){
        return COOPERATON_HELPER.query(selectProperties, filters, orderBys);
    }
}
