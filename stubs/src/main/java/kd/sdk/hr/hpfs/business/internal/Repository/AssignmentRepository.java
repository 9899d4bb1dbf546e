// Stand-in for the platform class: reads assignments (hrpi_assignment) from the store.
package kd.sdk.hr.hpfs.business.internal.Repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AssignmentRepository {
    /** The primary assignments (isprimary = "1") of these employees (field employee). */
    public static DynamicObject[] queryPrimaryByEmployeeIds(List<Long> employeeIds, String selectProperties) {
        return Store.query("hrpi_assignment", new QFilter("employee", "in", employeeIds),
                new QFilter("isprimary", "=", "1")).toArray(new DynamicObject[0]);
    }
}
