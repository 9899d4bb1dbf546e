/*
 * Serves bos_user queries through one shared instance from getInstance, whose helper passes the
 * requested fields and filters through unchanged.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BosUserRepository {

    /**
     * This is an instance field, but the singleton means only one helper exists.
     */
    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_user");

    private static final BosUserRepository BOSUSER_REPOSITORY = new BosUserRepository();

    public static BosUserRepository getInstance() { return BOSUSER_REPOSITORY; }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return this.SERVICE_HELPER.query(fields, filters);

    }

}
