/*
 * Keeps import state across the calls of one request in the HR app cache, keyed by the current
 * request trace id. The "hom_import_new" region holds the ids of newly created candidates together
 * with the time of the first write. The "hom_import_wrappassed" region maps the candidate number
 * of each row that passed to that row's start index. Each put merges into whatever is already
 * cached under the same trace id, so repeated calls add to one entry instead of replacing it.
 */
package kd.hr.hom.business.application.service.impl.rule;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hom.business.application.service.rule.IOnbrdImportCacheService;

/**
 * 导入数据入职接口缓存服务
 */
public class OnbrdImportCacheService implements IOnbrdImportCacheService {

    private final static Log LOG = LogFactory.getLog(OnbrdImportCacheService.class);

    private final static String KEY_IMPORTNEWRECORD = "hom_import_new";
    private final static String KEY_IMPORTWRAPPASSED = "hom_import_wrappassed";

    /**
     * The first call for a trace id stores the creation time and the ids. Later calls append to
     * the stored list and leave the time unchanged.
     */
    @Override
    public void putNewCandidateIdsToCache(Set<Long> candidateIds) {
        // 缓存本次导入的空白人员id
        String traceId = RequestContext.get().getTraceId();
        LOG.info("traceId:{},candidateIds:{}", traceId, candidateIds);
        IHRAppCache cache = HRAppCache.get(KEY_IMPORTNEWRECORD);
        JSONObject jsonObject = cache.get(traceId, JSONObject.class);
        if (jsonObject == null || jsonObject.isEmpty()) {
            jsonObject = new JSONObject();
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("candidateIds", candidateIds);
        } else {
            // Appending to the cached list can add an id that is already there, so the cached ids
            // can contain repeats.
            List<Long> candidateIdsLast = jsonObject.getObject("candidateIds", List.class);
            candidateIdsLast.addAll(candidateIds);
            jsonObject.put("candidateIds", candidateIdsLast);
        }
        cache.put(traceId, jsonObject);
    }

    @Override
    public List<Long> getCurrentNewCandidateIds() {
        IHRAppCache cache = HRAppCache.get(KEY_IMPORTNEWRECORD);
        JSONObject jsonObject = cache.get(RequestContext.get().getTraceId(), JSONObject.class);
        List<Long> candidateIds = new ArrayList<>();
        if (jsonObject != null && !jsonObject.isEmpty()) {
            candidateIds = jsonObject.getObject("candidateIds", List.class);
        }
        LOG.info("candidateIds:{}", candidateIds);
        return candidateIds;
    }

    @Override
    public void putWrapPassedRelationInfoToCache(List<ImportBillData> onbrdBillRowdatas, ImportLogger importLOG) {
        // 缓存关联导入的候选人信息
        Set<Integer> checkFailedRows = importLOG.getLogCache().keySet();
        Map<String, Integer> passedRowdatasMap = onbrdBillRowdatas
                .stream()
                .filter(rowdata -> {
                    int rowNum = rowdata.getStartIndex();
                    return !checkFailedRows.contains(rowNum);
                })
                .collect(Collectors.toMap(rowdata -> {
                    // The candidate number is read from data → first entity key → "candidate" →
                    // "number". When two rows share a number, the later row's index wins.
                    JSONObject data = rowdata.getData().getJSONObject("data");
                    String entityName = data.keySet().iterator().next();
                    JSONObject onbrdBillJson = data.getJSONObject(entityName);
                    JSONObject candidateJson = onbrdBillJson.getJSONObject("candidate");
                    return candidateJson.getString("number");
                }, rowdata -> rowdata.getStartIndex(), (oldValue, newValue) -> newValue));
        String traceId = RequestContext.get().getTraceId();
        LOG.info("traceId:{},passedRowdatas:{}", traceId, passedRowdatasMap);
        IHRAppCache cache = HRAppCache.get(KEY_IMPORTWRAPPASSED);
        // The new numbers are merged into the map already cached for this trace id, and a repeated
        // number keeps the newer row index.
        Map<String, Integer> allRowdatasMap = cache.get(traceId, Map.class);
        if (CollectionUtils.isEmpty(allRowdatasMap)) {
            allRowdatasMap = passedRowdatasMap;
        } else {
            allRowdatasMap.putAll(passedRowdatasMap);
        }
        cache.put(traceId, allRowdatasMap);
    }

}
