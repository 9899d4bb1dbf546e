/*
 * Looks up hrpi_employee rows for a collection of global person ids. Only rows with datastatus
 * "1", isdeleted "0" and iscurrentversion "1" are kept.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmployeeService {
    /**
     * The helper is bound to hrpi_employee once and shared by all static calls.
     */
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");


    /**
     * 根据人员ids 查询雇员
     * <p>此处使用【查询出来】的人员对象作为判断依据。如：A进入了入职申请单，那么他的雇员【也必须】能够被查询到</p>
     * @param personIds 人员ids
     * @return 雇员
     */
    public static DynamicObject[] getEmployeeByGlobalPersonId(Collection<Long> personIds) {
        QFilter globalFilter = new QFilter("globalperson", "in", personIds);
        // All four filters must hold together, so a person with several stored versions yields
        // only the row marked as the current version.
        return HRPI_EMPLOYEE_HELPER.loadDynamicObjectArray(new QFilter[]{globalFilter, new QFilter("datastatus", "=", "1")
                , new QFilter("isdeleted", "=", "0"), new QFilter("iscurrentversion", "=", "1")});

    }

}
