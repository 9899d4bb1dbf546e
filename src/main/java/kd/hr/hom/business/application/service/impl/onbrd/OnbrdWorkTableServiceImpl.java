/*
 * Counts and lists onboarding bills for workbench cards chosen by a type code, and builds the
 * query filters those pages use. A type code goes through PAGE_MAP to a page number for the
 * permission check, and through getQFiltersByType to a status filter built by getStatusQFilter.
 * The count and id queries then add the data-permission filter from getDataPermissionFilter, and
 * counts also add the org filter from getPermQFilter. getWarningConut narrows the listed bill ids
 * to active records whose activity matches EXCEPTION_MAP and whose task status is not TOASSIGN.
 * Search filters combine field equality with hrcs grant filters and the user's authorized orgs.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

import org.apache.commons.lang3.time.DateUtils;

public class OnbrdWorkTableServiceImpl implements IOnbrdWorkTableService {
    private static final Log LOG = LogFactory.getLog(OnbrdWorkTableServiceImpl.class);

    /**
     * 入职登记信息ServiceHelper
     */
    private static final HRBaseServiceHelper onbrdHelp = new HRBaseServiceHelper("hom_onbrdbillbase");

    /**
     * Helper over hom_active, read only by getWarningConut to fetch activity records by onbrdid.
     */
    private static final HRBaseServiceHelper activeInfoHelp = new HRBaseServiceHelper("hom_active");

    /**
     * Activity id that getWarningConut counts per type code; only "5" and "6" have an entry, and
     * both map to the CHECKININFO activity.
     */
    private static final Map<String, Long> EXCEPTION_MAP = ImmutableMap.<String, Long>builder()
        .put("5", ActivityNumberEnum.CHECKININFO.getId())
        .put("6", ActivityNumberEnum.CHECKININFO.getId())
        .build();
    /**
     * Page number per type code, used for the page permission check and passed to getPermQFilter;
     * "2" to "4" and "9" share one page, and "5" to "8" share another.
     */
    private static final Map<String, String> PAGE_MAP = ImmutableMap.<String, String>builder()
        .put("1", "hom_personwaitstart")
        .put("2", "hom_personwaitonbrd")
        .put("3", "hom_personwaitonbrd")
        .put("4", "hom_personwaitonbrd")
        .put("5", "hom_collaborationdetail")
        .put("6", "hom_collaborationdetail")
        .put("7", "hom_collaborationdetail")
        .put("8", "hom_collaborationdetail")
        .put("9", "hom_personwaitonbrd")
        .build();

    /**
     * Returns 0 without querying when the user lacks permission on the type's page or the type has
     * no filter. Otherwise it counts bills matching the status filter, the org permission filter
     * and, inside getOnbrdBillInfo, the data-permission filter. Example: type "4" checks
     * hom_personwaitonbrd and counts bills waiting for onboarding and check-in whose effective
     * date falls today.
     */
    @Override
    public Integer getConutForTable(Map<String, Object> map, String type) {
        String appId = (String) map.get("bizappid");
        boolean flag = IOnbrdCommonAppService.getInstance().checkPermission(PAGE_MAP.get(type), "47150e89000000ac", appId);
        LOG.info("getConutForTable_page:{},flag:{}", PAGE_MAP.get(type) ,flag);
        if(!flag){
            return 0;
        }
        QFilter filter = getQFiltersByType(map, type);
        if (Objects.isNull(filter)) {
            return 0;
        }
        // The org permission filter is added only when non-empty, so a user with all-org
        // permission and no grant filter is limited by the status filter alone.
        QFilter permQFilter = getPermQFilter(PAGE_MAP.get(type), "QXX0001");
        if (!HRObjectUtils.isEmpty(permQFilter)) {
            filter = filter.and(permQFilter);
        }
        return getOnbrdBillInfo(filter);
    }

    /**
     * Uses the same status and data-permission filters as the count but does no page permission
     * check and adds no org filter; no rows gives an empty list.
     */
    @Override
    public List<Long> getOnbsIdForTable(Map<String, Object> map, String type) {
        QFilter filter = getQFiltersByType(map, type);
        DynamicObject[] dynamicObjects = getOnbrdsInfo(filter);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return new ArrayList<>();
        }
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Counts warnings for a type by taking the bill ids from getOnbsIdForTable and reading their
     * hom_active rows under the org permission filter. A row counts when its activity equals the
     * type's EXCEPTION_MAP entry and its activity instance status is not TOASSIGN. Returns 0 when
     * permission fails or no ids match.
     */
    @Override
    public Integer getWarningConut(Map<String, Object> map, String type) {
        String appId = (String) map.get("bizappid");
        LOG.info("###OnbrdWorkTableServiceImpl.getWarningConut type:{}", type);
        if(!IOnbrdCommonAppService.getInstance().checkPermission(PAGE_MAP.get(type), "47150e89000000ac", appId)){
            return 0;
        }
        LOG.info("###OnbrdWorkTableServiceImpl.getWarningConut getOnbsIdForTable");
        List<Long> onbIds = getOnbsIdForTable(map, type);
        if (HRCollUtil.isEmpty(onbIds)) {
            return 0;
        }
        LOG.info("###OnbrdWorkTableServiceImpl.getWarningConut type:{},onbIds:{}", type, onbIds);
        QFilter qFilter = new QFilter("onbrdid", "in", onbIds);
        QFilter permQFilter = getPermQFilter(PAGE_MAP.get(type), "QXX0001");
        if (!HRObjectUtils.isEmpty(permQFilter)) {
            qFilter = qFilter.and(permQFilter);
        }
        int count = 0;
        DynamicObject[] activeInfoBodys =
            activeInfoHelp.query("id,activityins,onbrdid,activityins,activity", qFilter.toArray());
        for (DynamicObject activeInfoBody : activeInfoBodys) {
            String actInsTaskStatus = activeInfoBody.getString("activityins.taskstatus");
            Long actId = activeInfoBody.getDynamicObject("activity").getLong("id");
            // Each matching active row adds one, so a bill with several matching rows is counted
            // several times.
            if (!ActivityStatusEnum.TOASSIGN.getValue().equals(actInsTaskStatus)
                && EXCEPTION_MAP.get(type).equals(actId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取入职登记数据条数
     */
    public int getOnbrdBillInfo(QFilter filter) {
        // The data-permission filter is passed in the filter array beside the caller's filter, so
        // every count is limited by it.
        return onbrdHelp.count("hom_onbrdbillbase", new QFilter[] {filter, getDataPermissionFilter()});
    }

    @Override
    public QFilter getDataPermissionFilter() {
        // Builds the current user's data-permission filter with org for hom_onbrdinfo, passing
        // isLookUp as false in the custom parameters.
        long userId = RequestContext.get().getCurrUserId();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("isLookUp", Boolean.FALSE);
        return permissionService.getDataPermWithOrg(userId, "1WXB5G9/BL46", "hom_onbrdinfo", customParams);
    }

    /**
     * 获取入职登记数据
     */
    public DynamicObject[] getOnbrdsInfo(QFilter filter) {
        // Uses the same filters as getOnbrdBillInfo but returns rows carrying only the id field.
        return onbrdHelp.query("id", new QFilter[] {filter, getDataPermissionFilter()});
    }

    /**
     * 根据类型获取对应的过滤器
     */
    private QFilter getQFiltersByType(Map<String, Object> map, String type) {
        // Any type without a case here, including "7" to "9" that do appear in PAGE_MAP, yields
        // null, which getConutForTable turns into a count of 0.
        switch (type) {
            case "1":
                return getStatusQFilter(map, OnbrdStatusEnum.WAIT_START.getValue(), null, false);
            case "2":
                // Type "2" adds a pre-enrollment status of WAIT_RESERVATION instead of a check-in
                // status.
                QFilter statusQFilter = getStatusQFilter(map, OnbrdStatusEnum.WAIT_ONBRD.getValue(), null, false);
                return statusQFilter
                    .and(new QFilter("preenrollstatus", "=", PreEnrollStatusEnum.WAIT_RESERVATION.getValue()));
            case "3":
                return getStatusQFilter(map, OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    CheckinStatusEnum.WAIT_CHECKIN.getValue(), false);
            // 待入职页面上今日预计入职的人员
            case "4":
                return getStatusQFilter(map, OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    CheckinStatusEnum.WAIT_CHECKIN.getValue(), true);
            // Types "5" and "6" build identical filters; when the map carries an ExceptionCause
            // list, both are further narrowed by exception cause.
            case "5":
                return getStatusQFilter(map, OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    CheckinStatusEnum.CHECKIN_EXCEPTION.getValue(), false);
            case "6":
                return getStatusQFilter(map, OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    CheckinStatusEnum.CHECKIN_EXCEPTION.getValue(), false);
            default:
                return null;
        }
    }

    /***
     * @description: 根据状态返回查询过滤器
     * @return: kd.bos.orm.query.QFilter
     */
    @Override
    public QFilter getStatusQFilter(Map<String, Object> map, String onbrdStatus, String checkinStatus, boolean isDate) {
        // Starts from enrollstatus and ANDs further conditions: admin org boids from the map's
        // "adminorgids", the check-in status when non-empty, exception causes only when the
        // check-in status is CHECKIN_EXCEPTION, and today's date window when isDate. A null map
        // skips both map-based conditions.
        QFilter onbrdStatusFilter = new QFilter("enrollstatus", "=", onbrdStatus);
        if (!Objects.isNull(map) && !Objects.isNull(map.get("adminorgids"))) {
            List<Long> adminorgids = (List<Long>)map.get("adminorgids");
            QFilter adminorgFilter = new QFilter("ba_po_adminorg.boid", "in", adminorgids);
            onbrdStatusFilter = onbrdStatusFilter.and(adminorgFilter);
        }

        if (!HRStringUtils.isEmpty(checkinStatus)) {
            QFilter checkinstatusFilter = new QFilter("checkinstatus", "=", checkinStatus);
            onbrdStatusFilter = onbrdStatusFilter.and(checkinstatusFilter);
        }

        if (CheckinStatusEnum.CHECKIN_EXCEPTION.getValue().equals(checkinStatus) && !Objects.isNull(map)
            && !Objects.isNull(map.get("ExceptionCause"))) {
            List<String> list = (List<String>)map.get("ExceptionCause");
            QFilter exceptionCauseFilter = new QFilter("exceptioncause", "in", list);
            onbrdStatusFilter = onbrdStatusFilter.and(exceptionCauseFilter);
        }
        // The two bounds form the half-open range [today, today + 1 day), so only bills effective
        // on the current day match.
        if (isDate) {
            QFilter effectdateFilterMax =
                new QFilter("b_effectivedate", "<", DateUtils.addDays(KDDateUtils.today(), 1));
            QFilter effectdateFilterMin = new QFilter("b_effectivedate", ">=", DateUtils.addDays(KDDateUtils.today(), 0));
            onbrdStatusFilter = onbrdStatusFilter.and(effectdateFilterMax);
            onbrdStatusFilter = onbrdStatusFilter.and(effectdateFilterMin);
        }
        return onbrdStatusFilter;
    }

    @Override
    public QFilter getSearchFilter(List<String> nameList, String text, boolean nameIsLike, boolean carIsLike) {
        // ORs an equality condition on each named field against text; an empty field list or empty
        // text returns null.
        QFilter qFilter = null;
        if (CollectionUtils.isEmpty(nameList) || HRStringUtils.isEmpty(text))
            return qFilter;
        for (String str : nameList) {
            if (null == qFilter) {
                qFilter = new QFilter(str, "=", text);
            }else {
                qFilter.or(new QFilter(str, "=", text));
            }
        }
        return qFilter;
    }

    @Override
    public QFilter getAllSearchFilter(List<String> nameList, String text, boolean nameIsLike, boolean carIsLike, String sourceAppId) {
        // The search filter is ANDed with the hrcs grant filter for hom_onbrdinfo; either may be
        // null, and with no search text the grant filter alone becomes the base.
        QFilter searchFilter = getSearchFilter(nameList, text, nameIsLike, carIsLike);
        //hrcs的集团级授权默认qfilter
        QFilter dataResult = IHomToHrcsAppService.getInstance().getDataResult("hom_onbrdinfo", "QXX0001");
        if (searchFilter == null) {
            searchFilter = dataResult;
        } else {
            if (dataResult != null)
                searchFilter.and(dataResult);
        }
      //hrcs的角色/职责/业务组织授权返回的hasPermOrgResult的用户有权限的orgs集合
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAuthorizedBizOrg(RequestContext.getOrCreate().getCurrUserId(), "25", sourceAppId, "hom_apphome", "47150e89000000ac");
        // An org condition is added only when the user lacks all-org permission on hom_apphome for
        // sourceAppId; an empty authorized-org list matches no org, and the result is null when no
        // part applies.
        if (hasPermOrgResult != null && !hasPermOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
            if (hasPermOrgs == null) {
                hasPermOrgs = new ArrayList<>();
            }
            QFilter orgQFilter = new QFilter("org", "in", hasPermOrgs);
            searchFilter = searchFilter == null ? orgQFilter : searchFilter.and(orgQFilter);
            LOG.info("hasPermOrgs:{}", hasPermOrgs);
        }
        return searchFilter;
    }

    @Override
    public DynamicObject[] getDynamicObjects(QFilter qFilter) {
        // A null filter returns an empty array without querying; unlike getOnbrdsInfo, no
        // data-permission filter is added.
        if (Objects.isNull(qFilter)) {
            return new DynamicObject[0];
        }
        return onbrdHelp.query("id", new QFilter[] {qFilter});
    }

    @Override
    public Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        // Copies the cached adminorgids list into a new map under the key getStatusQFilter reads;
        // a null cache gives an empty map, so no admin org condition is applied.
        if (Objects.isNull(pageCache)) {
            return new HashMap<>();
        }
        List<Long> adminorgids = pageCache.get("adminorgids", List.class);
        Map<String, Object> map = new HashMap<>();
        map.put("adminorgids", adminorgids);
        return map;
    }

    @Override
    public QFilter getPermQFilter(String entityNumber, String permNumber) {
        // Starts from the hrcs grant filter for the entity and permission, then ANDs an org
        // in-filter unless the user has all-org permission; returns null when neither applies.
        QFilter dataResult = IHomToHrcsAppService.getInstance().getDataResult(entityNumber, permNumber);
        HasPermOrgResult orgResult = IHomToHrcsAppService.getInstance().getAllPermOrgs(entityNumber, permNumber);
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            dataResult = HRObjectUtils.isEmpty(dataResult) ? new QFilter("org", "in", hasPermOrgs) :
                dataResult.and(new QFilter("org", "in", hasPermOrgs));
        }
        return dataResult;
    }

}
