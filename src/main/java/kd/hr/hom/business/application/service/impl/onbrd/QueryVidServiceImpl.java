/*
 * Looks up version ids for admin orgs and jobs by business id and effective date. Each result is
 * cached in an app cache keyed by date and boid. A cache miss queries the external hrmp service
 * and stores the result with 0 in place of a missing id, so a later lookup returns 0 from the
 * cache without calling the service again.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;
import kd.hr.hom.business.application.service.onbrd.IQueryVidService;

public class QueryVidServiceImpl implements IQueryVidService {

    private static final Log LOG = LogFactory.getLog(QueryVidServiceImpl.class);
    final static String DATE_FORMAT = "yyyyMMdd";
    static IHRAppCache ihrAppCache = HRAppCache.get("kd.hr.hom.business.application.onbrd.IQueryVidService");
    static IHrmpExternalService hrmpService = IHrmpExternalService.getInstance();

    @Override
    public Long queryOrgVid(Long boid, Date effectDate) {
        LOG.info("###QueryVidServiceImpl.queryOrgVid, boid:{},effectDate:{}", boid, effectDate);
        // A null boid or date returns 0 without touching the cache or the service.
        if (Objects.isNull(boid) || Objects.isNull(effectDate)) {
            return 0L;
        }
        String formatDate = HRDateTimeUtils.format(effectDate, DATE_FORMAT);
        // Org and job keys differ only by their prefix, so for the same date and boid the two
        // lookups never share a cache entry.
        String orgCacheKey = HRStringUtils.format("key:org:{}:{}", formatDate, boid);
        Long vid = ihrAppCache.get(orgCacheKey, Long.class);
        if (Objects.nonNull(vid)) {
            return vid;
        }
        Map<Long, DynamicObject> adminOrgMap =
            hrmpService.queryAdminOrgDetailInfoByBoidToMap(Collections.singletonList(boid), effectDate, "");
        DynamicObject deptMapInfo = adminOrgMap.get(boid);
        if (Objects.nonNull(deptMapInfo)) {
            // The vid is the id field of the org row found for this boid at the effective date.
            vid = (Long)deptMapInfo.get("id");
        }
        vid = Optional.ofNullable(vid).orElseGet(() -> 0L);
        ihrAppCache.put(orgCacheKey, vid);
        return vid;
    }

    @Override
    public Long queryJobVid(Long boid, Date effectDate) {
        LOG.info("###QueryVidServiceImpl.queryJobVid, boid:{},effectDate:{}", boid, effectDate);
        if (Objects.isNull(boid) || Objects.isNull(effectDate)) {
            return 0L;
        }
        String formatDate = HRDateTimeUtils.format(effectDate, DATE_FORMAT);
        String jobCacheKey = HRStringUtils.format("key:job:{}:{}", formatDate, boid);
        Long vid = ihrAppCache.get(jobCacheKey, Long.class);
        if (Objects.nonNull(vid)) {
            return vid;
        }
        HrApiResponse invokeResult = hrmpService.invokeQueryJobHisInfoByBoIdToMap(Collections.singletonList(boid), effectDate);
        // Only a response with code "200" and a non-empty data list sets vid; the first entry's id
        // is parsed from its string form, and a missing id gives 0.
        if (Objects.nonNull(invokeResult) && "200".equals(invokeResult.getCode())) {
            List<Map<String, ?>> hisDataList = (List<Map<String, ?>>)invokeResult.getData();
            if (HRCollUtil.isNotEmpty(hisDataList)) {
                Map<String, ?> hisData = hisDataList.get(0);
                Object id = hisData.get("id");
                vid = Objects.isNull(id) ? 0L : Long.parseLong(id.toString());
            }
        }
        vid = Optional.ofNullable(vid).orElseGet(() -> 0L);
        ihrAppCache.put(jobCacheKey, vid);
        return vid;
    }
}
