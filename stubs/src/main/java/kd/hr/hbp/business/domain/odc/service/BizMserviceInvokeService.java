// Stand-in for the platform class: calls the position and job applications for job level and grade data.
package kd.hr.hbp.business.domain.odc.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Apps;

/**
 * Each method is one call through the dispatcher; the reply is a JSON object keyed by id, whose keys
 * become Long here (records inside given as {"$entity": ...} / {"$record": ...}). No reply: an empty map.
 */
public class BizMserviceInvokeService {
    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    /** hbpm.IHBPMPositionService.queryJobLevelAndJobGradeByPositionIds: per position id, its job level and grade data. */
    public Map<Long, Object> queryJobLevelAndJobGradeByPositionIds(List<Long> positionIds) {
        return byId(Apps.invoke("hbpm", "IHBPMPositionService", "queryJobLevelAndJobGradeByPositionIds", positionIds));
    }

    /** hbjm.IHBJMJobService.getJobLevelGradeRangeInfoByJobIds: per job id, its level and grade range data. */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        byId(Apps.invoke("hbjm", "IHBJMJobService", "getJobLevelGradeRangeInfoByJobIds", jobIds))
                .forEach((id, value) -> result.put(id, (Map<String, Object>) value));
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Object> byId(Object reply) {
        Map<Long, Object> result = new LinkedHashMap<>();
        if (reply instanceof Map) {
            ((Map<Object, Object>) reply).forEach((key, value) -> result.put(Long.valueOf(String.valueOf(key)), value));
        }
        return result;
    }
}
