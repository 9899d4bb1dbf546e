/*
 * Reads and writes hom_activityoverview records through one static helper, with single-row and
 * multi-row methods that mirror each other. findActivityInfos takes a single filter and wraps it
 * in the one-element array the helper's query expects.
 */
package kd.hr.hom.business.domain.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ActivityRepository {
	
	private static final HRBaseServiceHelper HOM_ACTIVITYOVERVIEW_HELPER = new HRBaseServiceHelper("hom_activityoverview");
	
	public static DynamicObject findActivityInfo(String selectProperties, QFilter qFilter) {
		return HOM_ACTIVITYOVERVIEW_HELPER.loadOne(selectProperties, qFilter);
	}
	
	public static void updateOne(DynamicObject dynamicObject) {
		HOM_ACTIVITYOVERVIEW_HELPER.updateOne(dynamicObject);
	}
	
	public static DynamicObject[] findActivityInfos(String selectProperties, QFilter qFilter) {
		return HOM_ACTIVITYOVERVIEW_HELPER.query(selectProperties, new QFilter[] {qFilter});
	}
	
	public static void update(DynamicObject[] dynamicObjects) {
		HOM_ACTIVITYOVERVIEW_HELPER.update(dynamicObjects);
	}
}
