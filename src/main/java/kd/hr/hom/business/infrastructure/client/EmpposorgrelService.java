/*
 * Finds, for each employee id, the hrpi_empposorgrel record with the latest start date, loading
 * only the employee, workcalendar and startdate fields.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpposorgrelService {
	private static final Log LOG = LogFactory.getLog(EmpposorgrelService.class);

	private static final HRBaseServiceHelper HRPI_EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

	/**
	 * 查询员工任职信息
	 *
	 * @param employeeIds 员工id
	 * @return hrpi档案查询结果
	 */
	public static Map<Long, DynamicObject> findLastEmpposorgrel(Collection<Long> employeeIds) {
		// Empty input returns an empty map at once, so no query runs with an empty "in" list.
		if (employeeIds.isEmpty()) {
			return new HashMap<>(0);
		}
		Map<Long, DynamicObject> resultMap = new HashMap<>(employeeIds.size());
		QFilter qFilter = new QFilter("employee", "in", employeeIds);
		String selectField = "employee, workcalendar, startdate";
		// Rows come back ordered by startdate descending, so each employee's newest row is
		// normally seen first.
		DynamicObject[] empposorgrels = HRPI_EMPPOSORGREL_HELPER.load(selectField, new QFilter[]{qFilter}, "startdate desc");
		for (DynamicObject empposorgrel : empposorgrels) {
			Long employeeId = empposorgrel.getLong("employee.id");
			// A row is kept if the employee has none yet or its start date is strictly later; for
			// example, rows starting on day 9 then day 5 keep the day-9 row, and equal start dates
			// keep the first one seen.
			if (!resultMap.containsKey(employeeId) || resultMap.get(employeeId).getDate("startdate").compareTo(empposorgrel.getDate("startdate")) < 0) {
				resultMap.put(employeeId, empposorgrel);
			}
		}
		// Logs the requested ids after the query has run, not the chosen records.
		LOG.info("EmpposorgrelService.findLastEmpposorgrel employeeIds:{}", employeeIds);
		return resultMap;
	}

}
