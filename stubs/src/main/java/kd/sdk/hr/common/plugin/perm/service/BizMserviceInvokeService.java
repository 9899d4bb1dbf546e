// Stand-in for the platform class: asks the position, job and organisation applications for the versions valid on given dates.
package kd.sdk.hr.common.plugin.perm.service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Apps;

/**
 * Each method is one call through the dispatcher with the boid-to-dates map and the select list. The reply
 * is a JSON object: boid -> date text ("yyyy-MM-dd") -> the version valid that day, given as
 * {"$entity": ..., "enable": ...}. Boid keys become Long here. No reply: an empty map.
 */
public class BizMserviceInvokeService {
    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    /** hbpm.IHBPMPositionService.queryPositionHisWithBoIdDateMap */
    public Map<Long, Map<String, DynamicObject>> queryPositionHisWithBoIdDateMap(Map<Long, Set<Date>> boIdDateMap,
            String selectProperties) {
        return byBoid(Apps.invoke("hbpm", "IHBPMPositionService", "queryPositionHisWithBoIdDateMap", boIdDateMap,
                selectProperties));
    }

    /** hbjm.IHBJMJobService.queryJobHisInfoByBoidAndDateToMap */
    public Map<Long, Map<String, DynamicObject>> queryJobHisInfoByBoidAndDateToMap(Map<Long, Set<Date>> boIdDateMap,
            String selectProperties) {
        return byBoid(Apps.invoke("hbjm", "IHBJMJobService", "queryJobHisInfoByBoidAndDateToMap", boIdDateMap,
                selectProperties));
    }

    /** haos.IHAOSAdminOrgService.queryAdminOrgDetailInfoByBoIdToMap */
    public Map<Long, Map<String, DynamicObject>> queryAdminOrgDetailInfoByBoIdToMap(Map<Long, Set<Date>> boIdDateMap,
            String selectProperties) {
        return byBoid(Apps.invoke("haos", "IHAOSAdminOrgService", "queryAdminOrgDetailInfoByBoIdToMap", boIdDateMap,
                selectProperties));
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Map<String, DynamicObject>> byBoid(Object reply) {
        Map<Long, Map<String, DynamicObject>> result = new LinkedHashMap<>();
        if (reply instanceof Map) {
            ((Map<Object, Object>) reply).forEach((boid, versions) -> {
                Map<String, DynamicObject> byDate = new LinkedHashMap<>();
                if (versions instanceof Map) {
                    ((Map<Object, Object>) versions).forEach((date, version) -> byDate.put(String.valueOf(date),
                            version instanceof DynamicObject ? (DynamicObject) version : null));
                }
                result.put(Long.valueOf(String.valueOf(boid)), byDate);
            });
        }
        return result;
    }
}
