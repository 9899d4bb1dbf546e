/*
 * Loads administrative organisation records from haos_adminorghrf7 for a collection of ids through
 * one shared static helper.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgService {
    /**
     * The helper is bound to haos_adminorghrf7 once and shared by every static call.
     */
    private static final HRBaseServiceHelper HRPI_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");

    /**
     * 通过 行政组织id 查询行政组织信息
     * @param orgId 行政组织id
     * @return haos_adminorghrf7查询结果
     */
    public static DynamicObject[] findAdminOrgById(Collection<Long> orgId) {
        // An "in" filter matches every requested id in a single load.
        QFilter qFilter = new QFilter("id", "in", orgId);
        String selectField = "";
        return HRPI_ORG_HELPER.load(selectField, new QFilter[]{qFilter});
    }
}
