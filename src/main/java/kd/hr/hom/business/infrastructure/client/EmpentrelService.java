/*
 * Reads hrpi_employmentrel-style records from hrpi_empentrel by employee through one static
 * helper. One query returns current records flagged not hired, newest start first. A second
 * returns all current records. A third returns, per employee number, the hired record with the
 * latest end date.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class EmpentrelService {

    private static final HRBaseServiceHelper HRPI_EMPENTREL_HELPER = new HRBaseServiceHelper("hrpi_empentrel");


    /**
     * 查询离职雇佣关系信息
     * @param employeeIds 员工id
     * @return hrpi档案查询结果
     */
    public static DynamicObject[] findQuiteEmpentrel(Collection<Long> employeeIds) {
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        // The ishired "0" condition together with the iscurrentdata "1" condition below narrows
        // results to current rows not flagged as hired, which the method documentation treats as
        // departures.
        qFilter.and(new QFilter("ishired", "=", "0"));
        qFilter.and(new QFilter("iscurrentdata","=","1"));

        String selectField = "startdate, enddate, employee, laborrelstatus";
        // Sorting by startdate descending puts each employee's most recent start first in the
        // array.
        return HRPI_EMPENTREL_HELPER.query(selectField, new QFilter[]{qFilter},"startdate desc");
    }


    /**
     * 查询雇佣关系信息
     * @param employeeIds 员工id
     * @return hrpi档案查询结果
     */
    public static DynamicObject[] findEmpentrel(Collection<Long> employeeIds) {
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        QFilter currentFilter = new QFilter("iscurrentdata", "=", "1");
        String selectField = "startdate, enddate, employee, laborrelstatus, ishired";
        // Unlike findQuiteEmpentrel, this query has no hired filter and no ordering, and it
        // selects ishired so the caller can tell hired rows apart.
        return HRPI_EMPENTREL_HELPER.query(selectField, new QFilter[]{qFilter, currentFilter});
    }

    /**
     * Returns one hired record per employee number, keyed by empnumber.
     */
    public static Map<String, DynamicObject> findLastEmpentrelByempNumber(Collection<String> empnumbers) {
        Map<String, DynamicObject> resultMap = new HashMap<>(16);
        QFilter qFilter = new QFilter("employee.empnumber", "in", empnumbers);
        QFilter isHiredFilter = new QFilter("ishired", "=", "1");
        String selectField = "startdate, enddate, employee, laborrelstatus, ishired";
        // The query orders by enddate descending, but the loop below keeps the latest end date
        // explicitly, so the result does not rest on that order alone.
        DynamicObject[] dynamicObjects = HRPI_EMPENTREL_HELPER.query(selectField, new QFilter[]{qFilter, isHiredFilter}," enddate desc");
        // 组织结果
        for (DynamicObject dynamicObject : dynamicObjects) {
            String number = dynamicObject.getString("employee.empnumber");
            if (resultMap.get(number) == null) {
                resultMap.put(number, dynamicObject);
            } else {
                DynamicObject dyc = resultMap.get(number);
                // A later row replaces the kept one only when HRDateTimeUtils.dayAfter reports its
                // end date after the kept end date; for example, rows ending on day 10 and day 20
                // for one number keep the day-20 row.
                if (HRDateTimeUtils.dayAfter(dynamicObject.getDate("enddate"), dyc.getDate("enddate"))) {
                    resultMap.put(number, dynamicObject);
                }
            }
        }
        return resultMap;
    }

}
