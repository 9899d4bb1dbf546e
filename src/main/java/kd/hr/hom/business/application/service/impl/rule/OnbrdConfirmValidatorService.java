/*
 * Validates onboarding bills before the confirm-onboarding and confirm-check-in operations and
 * turns each failure into a localized message. Single-bill checks such as checkIfInvalid and
 * checkOnbrdBillInfo query the external services once per bill. The batch variants first gather
 * shared data: invalid-field messages from batchCheckIfInvalid, per-organization future-effect
 * flags from getFutureEffectConfigMap, and organization end-date checks from the common app
 * service. They then loop over the bills and read those maps by bill id or org id. Results are
 * keyed by bill id, and an empty string or empty Optional means the bill passed. In reCheck and
 * checkIfIsEligibleOnboard, later checks overwrite earlier messages for the same bill, so their
 * call order decides which message is reported.
 */
package kd.hr.hom.business.application.service.impl.rule;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdConfirmAppService;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.util.OnbrdValidateUtils;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.enums.ProcessStatusEnum;
import kd.sdk.hr.common.plugin.perm.service.BizMserviceInvokeService;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Holds no per-call state, so one instance can serve any number of checks; everything a method
 * needs is passed in or fetched from the service singletons it calls.
 */
public class OnbrdConfirmValidatorService implements IOnbrdConfirmValidatorService {
    private final Log LOG = LogFactory.getLog(OnbrdConfirmValidatorService.class);
    /**
     * Entity key passed to the license capacity check in checkCertCountForOnbrdConfirm and
     * reCheck, so both count against the same onboarding person list.
     */
    private static String HOM_ONBRDPERSONLIST = "hom_onbrdpersonlist";

    /**
     * 定义需要用到的字段，后续需要新增字段的可以放到这里
     *
     * @return 字段String
     */
    private static StringBuilder getSelectPropsForValidate() {
        // 选择属性集
        StringBuilder selectProperties = new StringBuilder();
        // The id must stay in the list, because the batch checks key every result by the bill's
        // "id".
        selectProperties.append("id");
        // 拟录取事项
        selectProperties.append(',').append("candidate");
        // b_生效日期
        selectProperties.append(',').append("b_effectivedate");
        // ba_组织
        selectProperties.append(',').append("ba_po_adminorg");
        // ba_职位
        selectProperties.append(',').append("ba_po_job");
        // ba_岗位
        selectProperties.append(',').append("ba_po_position");

        selectProperties.append(',').append("enrollstatus");

        selectProperties.append(',').append("org");
        // Returns the builder rather than a String; getOnbrdBillForCheckValid calls toString() to
        // get the comma-separated property list.
        return selectProperties;
    }

    /**
     * 获取待校验的入职运营单据
     *
     * @param onbrdBillIds 入职单据id
     * @return 入职单据
     */
    @Override
    public DynamicObject[] getOnbrdBillForCheckValid(Collection<Long> onbrdBillIds) {
        // Filters by id only, so ids with no matching bill are simply absent from the returned
        // array.
        QFilter qFilter = new QFilter("id", "in", onbrdBillIds);
        String propertiesSelected = getSelectPropsForValidate().toString();
        // Only the properties listed in getSelectPropsForValidate are loaded, so any field read
        // later on these bills has to be added there first.
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(propertiesSelected,
            new QFilter[] {qFilter});
    }

    /**
     * 将待入职事项信息中的字段值，拿到目标数据中
     *
     * @param confirmPageInfo     待入职事项信息页面数据
     * @param targetOnbrdBillInfo 目标数据
     */
    @Override
    public void takeConfirmPageInfoToTargetObject(DynamicObject confirmPageInfo,
        DynamicObject targetOnbrdBillInfo) {
        // 入职日期
        targetOnbrdBillInfo.set("b_effectivedate", confirmPageInfo.get("b_effectivedate"));
    }

    /**
     * 校验入职日期是否已经到了
     *
     * @param onbrdBillDetailInfo     入职运营单数据
     * @param futureEffectConfigMap   组织是否允许未来生效的配置，key为组织id
     * @return 提示语，为空表示通过校验
     */
    private static String checkEffectDateIfLaterThanNow(DynamicObject onbrdBillDetailInfo,
        Map<Long, Boolean> futureEffectConfigMap) {
        // 入职日期
        Date effectDate = onbrdBillDetailInfo.getDate("b_effectivedate");
        // 今日
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        // A missing effective date blocks the operation outright, before any future-date logic
        // runs.
        if (Objects.isNull(effectDate)) {
            return ResManager.loadKDString("入职日期为空，不能执行确认入职操作。",
                "OnbrdConfirmValidatorService_16", "hr-hom-business", new Object[0]);
        }

        // Both dates are truncated to the day, so a bill dated today never counts as future
        // whatever its time part. A bill dated tomorrow is future unless the global skip switch is
        // on.
        if (HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), currentDate)
            && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
            // The map is keyed by organization id and filled by getFutureEffectConfigMap; an
            // organization missing from it counts as not allowing future effect. If future effect is
            // not allowed, the message forbids the operation; otherwise it only asks the user to
            // confirm again.
            if (!Boolean.TRUE.equals(futureEffectConfigMap.get(onbrdBillDetailInfo.getLong("org.id")))) {
                return ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_17", "hr-hom-business", new Object[0]);
            }
            return ResManager.loadKDString("还未到达约定的入职日期，请再次确认。",
                "OnbrdConfirmValidatorService_34", "hr-hom-business", new Object[0]);
        }

        // Null means the date check passed; callers test the result with isNotEmpty.
        return null;
    }

    /**
     * 检查指定字段对应的值是否失效
     *
     * @param onbrdBillInfo 入职运营单数据
     * @param fieldName     指定字段
     * @return true 失效，false 未失效
     */
    @Override
    public boolean checkIfInvalidWithField(DynamicObject onbrdBillInfo, String fieldName) {
        // 找到对应指定字段的值
        DynamicObject dynamicObject = onbrdBillInfo.getDynamicObject(fieldName);

        // 为空的话，表明未填，不判断
        // enable 对应 1 表示生效， 否则失效
        return !HRObjectUtils.isEmpty(dynamicObject) && !HRStringUtils
            .equals("1", dynamicObject.getString("enable"));
    }

    /**
     * 检查指定字段对应的值在入职日期是否失效
     *
     * @param onbrdBillInfo 入职运营单数据
     * @param fieldName     指定字段
     * @return true 失效，false 未失效
     */
    @Override
    public boolean checkIfInvalidWithFieldByBeffectivedate(DynamicObject onbrdBillInfo,
        String fieldName) {
        // 找到对应指定字段的值
        DynamicObject dynamicObject = onbrdBillInfo.getDynamicObject(fieldName);
        // 为空的话，表明未填，不判断
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            // An unfilled reference counts as not invalid, so blank fields are left to the
            // required-field checks.
            return false;
        }
        Date b_effectDate = onbrdBillInfo.getDate("b_effectivedate");
        // The history services are queried by the business-object id ("boid") of the referenced
        // record, not by its row id, so the version valid on the effective date is what gets
        // checked.
        Long boid = dynamicObject.getLong("boid");
        // 组织接口判断
        if (Objects.nonNull(b_effectDate) && "ba_po_position".equals(fieldName)) {
            //校验生效
            HrApiResponse<Map<String, Object>> invokeResult =
                IHrmpExternalService.getInstance()
                                    .invokeQueryPositionHis(Collections.singletonList(boid),
                                        b_effectDate, "enable");
            // Any non-200 response, or an empty history list, falls through to the final return
            // false, so a failed lookup treats the field as still valid. The first history entry
            // is the one examined; "0" in enable marks it invalid.
            if ("200".equals(invokeResult.getCode())) {
                Map<String, Object> dataMap = invokeResult.getData();
                @SuppressWarnings("unchecked")
                List<DynamicObject> hisDataList = (List<DynamicObject>) dataMap.get("hisdata");
                if (HRCollUtil.isNotEmpty(hisDataList)) {
                    DynamicObject hisData = hisDataList.get(0);
                    // enable 对应 1 表示生效， 否则失效
                    return HRStringUtils.equals("0", hisData.getString("enable"));
                }
            }
        } else if (Objects.nonNull(b_effectDate) && "ba_po_job".equals(fieldName)) {
            HrApiResponse invokeResult = IHrmpExternalService.getInstance()
                                                             .invokeQueryJobHisInfoByBoIdToMap(
                                                                 Collections.singletonList(boid),
                                                                 b_effectDate);
            // Job history comes back as a list of string maps rather than DynamicObjects, which is
            // why enable is read with get() here.
            if (invokeResult != null && "200".equals(invokeResult.getCode())) {
                List<Map<String, String>> hisDataList =
                    (List<Map<String, String>>) invokeResult.getData();
                if (HRCollUtil.isNotEmpty(hisDataList)) {
                    Map<String, String> hisData = hisDataList.get(0);
                    // enable 对应 1 表示生效， 否则失效
                    return HRStringUtils.equals("0", hisData.get("enable"));
                }
            }
        } else if (Objects.nonNull(b_effectDate) && "ba_po_adminorg".equals(fieldName)) {
            // The admin-org query returns a map keyed by boid, so the result is looked up with the
            // same boid that was sent.
            Map<Long, DynamicObject> adminOrgMap =
                IHrmpExternalService.getInstance()
                                    .queryAdminOrgDetailInfoByBoidToMap(
                                        Collections.singletonList(boid), b_effectDate, "");
            DynamicObject hisData = adminOrgMap.get(boid);
            if (Objects.nonNull(hisData)) {
                // enable 对应 1 表示生效， 否则失效
                return HRStringUtils.equals("0", hisData.getString("enable"));
            }
        }

        // Reached when the effective date is null, the field name is not one of the three
        // supported ones, or no history record was found; every such case reports the field as
        // valid.
        return false;
    }

    /**
     * 检测指定单据已失效字段
     *
     * @param onbrdBillInfo 入职运营单数据
     * @return 已失效字段的展示名称，以“/”分隔
     */
    @Override
    public String checkIfInvalid(DynamicObject onbrdBillInfo) {
        // The count only decides whether a "/" separator goes before the next display name.
        StringBuilder invalidMesage = new StringBuilder();
        int invalidCount = 0;
        // 需要判断是否失效的字段定义
        // key:字段标识，value：展示名称
        Map<String, String> fieldDisplayNameMap = ImmutableMap.<String, String>builder()
            .put("ba_po_position", ResManager.loadKDString("岗位", "OnbrdConfirmValidatorService_24", "hr-hom-business", new Object[0]))
            .put("ba_po_job",ResManager.loadKDString("职位", "OnbrdConfirmValidatorService_12", "hr-hom-business", new Object[0]))
            .put("ba_po_adminorg", ResManager.loadKDString("部门", "OnbrdConfirmValidatorService_13", "hr-hom-business", new Object[0])).build();

        // ImmutableMap keeps insertion order, so names always appear as position, job, department.
        // For example, if the position and the department are invalid on the effective date, the
        // result is "岗位/部门". If nothing is invalid, the result is an empty string.
        for (Map.Entry<String, String> entry : fieldDisplayNameMap.entrySet()) {
            if (checkIfInvalidWithFieldByBeffectivedate(onbrdBillInfo, entry.getKey())) {
                if (invalidCount > 0) {
                    // 追加分隔符
                    invalidMesage.append('/');
                }
                invalidMesage.append(entry.getValue());
                invalidCount++;
            }
        }
        return invalidMesage.toString();
    }

    /**
     * Batch version of checkIfInvalid: it runs one batch history query per field and merges the
     * results per bill into the same "/"-separated display names. Bills with no invalid field are
     * absent from the returned map rather than mapped to an empty string.
     */
    @Override
    public Map<Long, String> batchCheckIfInvalid(DynamicObject[] onbrdBillInfos) {
        // invalidMap holds each bill's message built so far, and checkIntMap counts how many names
        // it already contains, so the separator goes only between names.
        Map<Long, String> invalidMap = new HashMap<>(onbrdBillInfos.length);
        Map<Long, Integer> checkIntMap = new HashMap<>(onbrdBillInfos.length);
        // 需要判断是否失效的字段定义
        // key:字段标识，value：展示名称
        Map<String, String> fieldDisplayNameMap = ImmutableMap.<String, String>builder()
            .put("ba_po_position", ResManager.loadKDString("岗位", "OnbrdConfirmValidatorService_24", "hr-hom-business", new Object[0]))
            .put("ba_po_job",ResManager.loadKDString("职位", "OnbrdConfirmValidatorService_12", "hr-hom-business", new Object[0]))
            .put("ba_po_adminorg", ResManager.loadKDString("部门", "OnbrdConfirmValidatorService_13", "hr-hom-business", new Object[0])).build();
        // Fields are visited in ImmutableMap insertion order. For example, if bill 7 has an
        // invalid position and an invalid department, the position pass stores "岗位" with count 1.
        // The department pass then sees count 1 and stores "岗位/部门".
        for (Map.Entry<String, String> entry : fieldDisplayNameMap.entrySet()) {
            Map<Long, Boolean> checkMap =
                batchCheckIfInvalidByBeffectivedate(onbrdBillInfos, entry.getKey());
            for (Map.Entry<Long, Boolean> checkEntry : checkMap.entrySet()) {
                StringBuilder invalidMesage = new StringBuilder();
                if (checkEntry.getValue()) {
                    // putIfAbsent starts the counter at 0 the first time a bill turns up invalid,
                    // so the get() just after it never returns null.
                    checkIntMap.putIfAbsent(checkEntry.getKey(), 0);
                    if (checkIntMap.get(checkEntry.getKey()) > 0) {
                        invalidMesage.append(invalidMap.get(checkEntry.getKey()));
                        invalidMesage.append('/');
                        invalidMesage.append(entry.getValue());
                    } else {
                        invalidMesage.append(entry.getValue());
                    }
                    // Raises this bill's count after each appended name, so every later field for
                    // the same bill is prefixed with "/".
                    checkIntMap.put(checkEntry.getKey(), checkIntMap.get(checkEntry.getKey()) + 1);
                    invalidMap.put(checkEntry.getKey(), invalidMesage.toString());
                }
            }
        }
        return invalidMap;
    }

    /**
     * 校验指定字段对应的值是否在入职生效时间有效
     *
     * @param onbrdBillInfos 入职运营单数据
     * @param fieldName      指定字段
     * @return key为单据id，value为 true 失效，false 未失效
     */
	@SuppressWarnings("unchecked")
	@Override
    public Map<Long, Boolean> batchCheckIfInvalidByBeffectivedate(
        DynamicObject[] onbrdBillInfos, String fieldName) {
        Map<Long, Boolean> resultMap = new HashMap<>(onbrdBillInfos.length);
        // Only bills that have both the referenced record and an effective date take part; all
        // others get no entry in the result map.
        List<DynamicObject> onbrdBillInfoList = Arrays.stream(onbrdBillInfos).filter(
            dynamicObject -> Objects.nonNull(dynamicObject.getDynamicObject(fieldName))
                && Objects.nonNull(dynamicObject.getDate("b_effectivedate")))
            .collect(Collectors.toList());
        // Returning early avoids calling the remote batch query with an empty boid map.
        if (CollectionUtils.isEmpty(onbrdBillInfoList)) {
            return resultMap;
        }
        // 组织boid和生效日期Map
        Map<Long, Set<Date>> boIdDateMap = new HashMap<>(16);
        onbrdBillInfoList.forEach(dy -> {
            Date effectDate = dy.getDate("b_effectivedate");
            // Reads the referenced record's boid through a dotted path, for example
            // "ba_po_job.boid".
            Long boId = dy.getLong(String.join(".", fieldName, "boid"));
            // A zero boid is left out of the query; its bill then finds no history entry and gets
            // no result.
            if (boId != 0) {
                if (!boIdDateMap.containsKey(boId)) {
                    boIdDateMap.put(boId, new HashSet<>(16));
                }
                // One record can be referenced by several bills with different dates, so every
                // distinct date is collected under its boid. This lets a single remote call return
                // the version valid on each date.
                boIdDateMap.get(boId).add(effectDate);
            }
        });
        // Each branch fetches a map of boid, then formatted date, then the record valid on that
        // date, and hands it to the same matcher. An unsupported field name leaves the result map
        // empty.
        if ("ba_po_position".equals(fieldName)) {
            // 批量取岗位单据
            Map<Long, Map<String, DynamicObject>> positionHisMap = BizMserviceInvokeService
                .getInstance().queryPositionHisWithBoIdDateMap(boIdDateMap, "enable");
            getBatchCheckDisableMap(onbrdBillInfoList, positionHisMap, resultMap, fieldName);
        } else if ("ba_po_job".equals(fieldName)) {
            // 批量取职位单据
            Map<Long, Map<String, DynamicObject>> jobHisMap = BizMserviceInvokeService.getInstance()
                .queryJobHisInfoByBoidAndDateToMap(boIdDateMap, "enable");

            getBatchCheckDisableMap(onbrdBillInfoList, jobHisMap, resultMap, fieldName);
        } else if ("ba_po_adminorg".equals(fieldName)) {
            // 批量取行政组织单据
            Map<Long, Map<String, DynamicObject>> orgHisMap = BizMserviceInvokeService.getInstance()
                .queryAdminOrgDetailInfoByBoIdToMap(boIdDateMap, "enable");

            getBatchCheckDisableMap(onbrdBillInfoList, orgHisMap, resultMap, fieldName);
        }

        return resultMap;
    }

    /**
     * 获取校验结果的方法
     *
     * @param bills   入职单据
     * @param hisMap  实体boid-生效日期-实体的Map
     * @param result  校验结果存储map,key:入职单据id,value:校验结果
     * @param boidKey 实体bo的key
     */
    private void getBatchCheckDisableMap(List<DynamicObject> bills,
        Map<Long, Map<String, DynamicObject>> hisMap, Map<Long, Boolean> result,
        String boidKey) {
        // An empty history map leaves the result map untouched, so no bill is reported in either
        // direction.
        if (!hisMap.isEmpty()) {
            bills.forEach(dy -> {
                Date effectDate = dy.getDate("b_effectivedate");
                // The bill's date is turned into a string key, because the inner history map is
                // keyed by date string.
                String dateKey = HRDateTimeUtils.formatDate(effectDate);
                Long id = dy.getLong("id");
                Long positionBoId = dy.getLong(String.join(".", boidKey, "boid"));
                // A bill is written to the result only when its boid came back from the query. It
                // is true only when a record exists for its date and that record's enable is "0";
                // a missing date entry yields false.
                if (hisMap.containsKey(positionBoId)) {
                    Map<String, DynamicObject> positionDateMap = hisMap.get(positionBoId);
                    DynamicObject position = positionDateMap.get(dateKey);
                    result.put(id, position != null && HRStringUtils
                        .equals("0", position.getString("enable")));
                }
            });
        }
    }

    /**
     * 根据入职事项信息，判断是否能进行确认入职
     *
     * @param onbrdBillSimpleInfo 待转入职单据关键信息，具备 b_effectivedate
     * @return 结果。如果为空，则代表没有问题，可以继续执行。
     */
    @Override
    public String checkOnbrdBillInfo(DynamicObject onbrdBillSimpleInfo) {
        // Single-bill variant: it computes invalid fields itself through checkIfInvalid and reads
        // the org's future-effect flag directly. The overload below reads both from maps prepared
        // in advance.
        Date effectDate = onbrdBillSimpleInfo.getDate("b_effectivedate");
        if (effectDate == null) {
            return ResManager.loadKDString("请选择入职日期。", "OnbrdConfirmValidatorService_6", "hr-hom-business", new Object[0]);
        }

        // Dates are not truncated here. Same-day is judged by DateUtils.isSameDay, which compares
        // calendar fields, so the time part does not matter for the first branch.
        Date currentDate = new Date();
        StringBuilder checkTips = new StringBuilder();
        // 判断是否失效
        String invalidMesage = checkIfInvalid(onbrdBillSimpleInfo);
        // 判断入职日期是否当前日期，返回提示语
        if (DateUtils.isSameDay(effectDate, currentDate)) {
            // 入职日期等于当日，且存在已失效数据，则提示请及时修改
            if (HRStringUtils.isNotEmpty(invalidMesage)) {
                // Today's date with invalid fields gives, for example, "岗位已失效，请及时修改。". Today's
                // date with nothing invalid leaves the tips empty, which means pass.
                checkTips.append(invalidMesage)
                    .append(ResManager.loadKDString("已失效，请及时修改。", "OnbrdConfirmValidatorService_7", "hr-hom-business", new Object[0]));
            }
        } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate)
            && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
            // 入职日期晚于当前日期，按组织是否允许未来生效给出提示
            if (!IHomToCvpAppService.getInstance()
                .enableFutureEffect(onbrdBillSimpleInfo.getLong("org.id"))) {
                checkTips.append(ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_17", "hr-hom-business", new Object[0]));
            } else {
                checkTips.append(ResManager.loadKDString("还未到达约定的入职日期，请再次确认。",
                        "OnbrdConfirmValidatorService_34", "hr-hom-business", new Object[0]));
            }
        } else {
            // 其余情况，先判断是否失效
            if (HRStringUtils.isNotEmpty(invalidMesage)) {
                // This else covers past dates, and future dates when the skip switch is on.
                // Invalid fields take priority and give the "earlier than today … invalid"
                // message.
                checkTips.append(ResManager.loadKDString("入职日期小于当前日期，",
                    "OnbrdConfirmValidatorService_9", "hr-hom-business", new Object[0])).append(invalidMesage)
                    .append(ResManager.loadKDString("已失效，请再次确认。", "OnbrdConfirmValidatorService_10", "hr-hom-business", new Object[0]));
            } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate)
                && OnbrdValidateUtils.isSkipEffectDateValidate()) {
                // Future date with the skip switch on and nothing invalid: the user is only asked
                // to confirm the later date.
                checkTips.append(ResManager.loadKDString("入职日期晚于当前日期，请再次确认。",
                    "OnbrdConfirmValidatorService_33", "hr-hom-business", new Object[0]));
            } else {
                // Past date with nothing invalid still returns a confirmation prompt, so only a
                // same-day date with no invalid fields returns an empty string.
                checkTips
                    .append(ResManager.loadKDString("入职日期早于当前日期，请再次确认。", "OnbrdConfirmValidatorService_11", "hr-hom-business", new Object[0]));
            }
        }

        // An empty string means the bill may proceed; anything else is a message to show the user.
        return checkTips.toString();
    }

    /**
     * 根据入职事项信息，判断是否能进行确认入职
     *
     * @param onbrdBillSimpleInfo   待转入职单据关键信息，具备 b_effectivedate
     * @param invalidResultMap      待转入职单据对应已失效字段
     * @param futureEffectConfigMap 组织是否允许未来生效的配置，key为组织id
     * @return 结果。如果为空，则代表没有问题，可以继续执行。
     */
    @Override
    public String checkOnbrdBillInfo(DynamicObject onbrdBillSimpleInfo,
        Map<Long, String> invalidResultMap, Map<Long, Boolean> futureEffectConfigMap) {
        // Same decision tree as the single-bill overload, but the invalid-field text comes from
        // invalidResultMap, keyed by this id. A bill absent from that map is treated as having
        // nothing invalid.
        long id = onbrdBillSimpleInfo.getLong("id");
        Date effectDate = onbrdBillSimpleInfo.getDate("b_effectivedate");
        if (effectDate == null) {
            return ResManager.loadKDString("请选择入职日期。", "OnbrdConfirmValidatorService_6", "hr-hom-business", new Object[0]);
        }

        // The future-effect flag is read from futureEffectConfigMap by "org.id" instead of calling
        // the config service for each bill.
        Date currentDate = new Date();
        StringBuilder checkTips = new StringBuilder();
        // 判断是否失效
        String invalidMesage = invalidResultMap.get(id);
        // 判断入职日期是否当前日期，返回提示语
        if (DateUtils.isSameDay(effectDate, currentDate)) {
            // 入职日期等于当日，且存在已失效数据，则提示请及时修改
            if (HRStringUtils.isNotEmpty(invalidMesage)) {
                checkTips.append(invalidMesage)
                    .append(ResManager.loadKDString("已失效，请及时修改。", "OnbrdConfirmValidatorService_7", "hr-hom-business", new Object[0]));
            }
        } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate)
            && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
            // 入职日期晚于当前日期，按组织是否允许未来生效给出提示
            if (!Boolean.TRUE.equals(futureEffectConfigMap.get(onbrdBillSimpleInfo.getLong("org.id")))) {
                checkTips.append(ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_17", "hr-hom-business", new Object[0]));
            } else {
                checkTips.append(ResManager.loadKDString("还未到达约定的入职日期，请再次确认。",
                        "OnbrdConfirmValidatorService_34", "hr-hom-business", new Object[0]));
            }
        } else {
            // 其余情况，先判断是否失效
            if (HRStringUtils.isNotEmpty(invalidMesage)) {
                checkTips.append(ResManager.loadKDString("入职日期小于当前日期，",
                    "OnbrdConfirmValidatorService_9", "hr-hom-business", new Object[0])).append(invalidMesage)
                    .append(ResManager.loadKDString("已失效，请再次确认。", "OnbrdConfirmValidatorService_10", "hr-hom-business", new Object[0]));
            } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate)
                && OnbrdValidateUtils.isSkipEffectDateValidate()) {
                checkTips.append(ResManager.loadKDString("入职日期晚于当前日期，请再次确认。",
                    "OnbrdConfirmValidatorService_33", "hr-hom-business", new Object[0]));
            } else {
                checkTips
                    .append(ResManager.loadKDString("入职日期早于当前日期，请再次确认。", "OnbrdConfirmValidatorService_11", "hr-hom-business", new Object[0]));
            }
        }

        return checkTips.toString();
    }

    /**
     * 校验入职流程状态和发起录用状态
     *
     * @param onbrdBillDetailInfos 入职运营单数据
     * @param operateKey           操作标识
     * @return key为单据id，value为错误信息，为空表示通过
     */
    @Override
    public Map<Long, String> checkEnableForDoComfirm(DynamicObject[] onbrdBillDetailInfos,
        String operateKey) {
        // Every bill gets an entry. The value is an empty string when all checks pass, otherwise
        // its messages joined by the platform line separator.
        Map<Long, String> checkResultMap =
            Maps.newHashMapWithExpectedSize(onbrdBillDetailInfos.length);
        // The org config is fetched once for all bills, so checkEffectDateIfLaterThanNow can look
        // up each bill's organization without a remote call.
        Map<Long, Boolean> futureEffectConfigMap = IOnbrdConfirmValidatorService.getInstance()
            .getFutureEffectConfigMap(onbrdBillDetailInfos);
        // 校验流程和录用差异
        for (DynamicObject onbrdBillDetailInfo : onbrdBillDetailInfos) {
            Long onbrdId = onbrdBillDetailInfo.getLong("id");
            List<String> errorMsgs = new ArrayList<>();
            List<String> emptyFieldNames = new ArrayList<>();
            // 校验字段不能为空
            Map<String, String> checkIfEmptyFieldMap =
                getRequiredFieldNameMap(onbrdBillDetailInfo);
            // The loop stops at the first empty field it meets in HashMap iteration order, so at
            // most one field name reaches emptyFiledCheck here.
            for (Map.Entry<String, String> entry : checkIfEmptyFieldMap.entrySet()) {
                Object object = onbrdBillDetailInfo.get(entry.getKey());
                if (HRObjectUtils.isEmpty(object)) {
                    emptyFieldNames.add(entry.getValue());
                    break;
                }
            }
            if (!emptyFieldNames.isEmpty()) {
                errorMsgs.add(
                    emptyFiledCheck(emptyFieldNames, operateKey, false, onbrdBillDetailInfo));
            }
            // 校验是否审核通过状态
            if (!IOnbrdBillDomainService.getInstance().isAuditPass(onbrdBillDetailInfo)) {
                // A bill that is not audit-passed gets one of three messages: saved-status bills
                // get the status message, check-in gets the check-in wording, and every other
                // operation gets the confirm-onboarding wording.
                if (IOnbrdBillDomainService.getInstance().isSaveStatus(onbrdBillDetailInfo)) {
                    errorMsgs.add(ResManager.loadKDString("确认入职失败，请检查入职单据状态。", "OnbrdConfirmValidatorService_29", "hr-hom-business", new Object[0]));
                } else if ("btn_confirmcheckin".equals(operateKey)) {
                    errorMsgs.add(ResManager.loadKDString("确认报到失败，该拟入职人员未完成审批。",
                            "OnbrdConfirmValidatorService_26", "hr-hom-business", new Object[0]));
                } else {
                    errorMsgs.add(ResManager.loadKDString("确认入职失败，该拟入职人员未完成审批。",
                            "OnbrdConfirmValidatorService_27", "hr-hom-business", new Object[0]));
                }
            }
            // 校验入职日期的合法性
            String effectDateCheckResult =
                checkEffectDateIfLaterThanNow(onbrdBillDetailInfo, futureEffectConfigMap);
            if (HRStringUtils.isNotEmpty(effectDateCheckResult)) {
                errorMsgs.add(effectDateCheckResult);
            }
            // 校验流程状态
            String processStatus = onbrdBillDetailInfo.getString("processstatus");
            if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
                if ("btn_confirmcheckin".equals(operateKey)) {
                    errorMsgs.add(ResManager.loadKDString("入职流程已结束，不能执行确认报到操作。", "OnbrdConfirmValidatorService_23", "hr-hom-business", new Object[0]));
                } else {
                    errorMsgs.add(ResManager.loadKDString("入职流程已结束，不能执行确认入职操作。", "OnbrdConfirmValidatorService_22", "hr-hom-business", new Object[0]));
                }
            }
            // Messages from the empty-field, audit, date and process-status checks are joined in
            // that order, one per line.
            String errMsgsStr = String.join(System.lineSeparator(), errorMsgs);
            checkResultMap.put(onbrdId, errMsgsStr);
        }
        // 校验组织内结束日期
        Map<Long, String> validateEffectDateMap =
            IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBillDetailInfos);
        // The organization end-date results are appended after the bill's own messages, or used
        // alone when the bill had none. Only non-empty messages change the map.
        validateEffectDateMap.forEach((onbrdId, errMsg) -> {
            if (HRStringUtils.isNotEmpty(errMsg)) {
                String otherMsg = checkResultMap.get(onbrdId);
                checkResultMap.put(onbrdId,
                    HRStringUtils.isEmpty(otherMsg) ? errMsg : otherMsg + System.lineSeparator() + errMsg);
            }
        });
        return checkResultMap;
    }

    /**
     * Returns field key to display name. emptyFiledCheck uses the display names to choose which
     * hint each empty field gets.
     */
    @Override
    public Map<String, String> getRequiredFieldNameMap(DynamicObject onbrdBillDetailInfo) {
        // 校验字段不能为空
        Map<String, String> checkIfEmptyFieldMap = new HashMap<>();
        //入职日期
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdConfirmValidatorService_1", "hr-hom-business", new Object[0]));
        //工号
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "ba_em_empnumber", ResManager.loadKDString("工号", "OnbrdConfirmValidatorService_2", "hr-hom-business", new Object[0]));
        return checkIfEmptyFieldMap;
    }

    /**
     * Only records the key and its display name; the bill argument is not read.
     */
    private void getFieldName(DynamicObject onbrdBillDetailInfo,
        Map<String, String> checkIfEmptyFieldMap, String key, String displayName) {
        checkIfEmptyFieldMap.put(key, displayName);
    }

    /**
     * 确认入职，字段为空统一提示
     */
    @Override
    public String emptyFiledCheck(List<String> emptyFileds, String operateKey, boolean isMobile,
        DynamicObject onbrdBillDetailInfo) {
        // The template takes the field name(s) and a hint telling the user where to enter them.
        String kdString = ResManager.loadKDString("待入职人员的“%1$s”不能为空，%2$s。", "OnbrdConfirmValidatorService_14",
            "hr-hom-business", new Object[0]);
        String personHint = ResManager.loadKDString("请前往入职人员信息录入", "OnbrdConfirmValidatorService_30", "hr-hom-business", new Object[0]);
        String billHint = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business", new Object[0]);
        String billHintForList = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business", new Object[0]);
        String billHintForSingle = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business", new Object[0]);
        Map<String, String> nameMap = getRequiredFieldNameMap(onbrdBillDetailInfo);
        String result;
        // Outside check-in, the employee number gets its own sentence pointing to the bill detail
        // page, and any field matching the name mapped for "certificatenumber" gets the
        // personnel-entry hint. The remaining fields are grouped into one sentence.
        if (!"btn_confirmcheckin".equals(operateKey)) {
            ArrayList<String> list = new ArrayList<>();
            ArrayList<String> emptyList = new ArrayList<>();
            // Example for a non-check-in operation with ["入职日期", "工号"]: 工号 becomes the first line,
            // and 入职日期 goes into emptyList and becomes the second line after the loop.
            emptyFileds.forEach(emptyFiled -> {
                if (emptyFiled.equals(nameMap.get("certificatenumber"))) {
                    list.add(String.format(kdString, emptyFiled, personHint));
                } else if (emptyFiled.equals(nameMap.get("ba_em_empnumber"))) {
                    list.add(String.format(kdString, emptyFiled, billHint));
                } else {
                    emptyList.add(emptyFiled);
                }
            });
            if (emptyList.size() != 0) {
                list.add(String.format(kdString, String.join("、", emptyList),billHintForList));
            }
            // Lines are joined with "\n", not the platform separator that checkEnableForDoComfirm
            // uses.
            result = String.join("\n", list);
        } else {
            // For check-in every empty field goes into one sentence. On mobile the wording tells
            // the person that the items have not been generated yet and to contact onboarding
            // staff, instead of pointing to a page.
            if (isMobile) {
                result = String.format(ResManager.loadKDString("您的%s暂未生成，请联系入职服务人员处理。", "OnbrdConfirmValidatorService_19", "hr-hom-business", new Object[0]),
                    String.join("、", emptyFileds));
            } else {
                result = String.format(kdString, String.join("、", emptyFileds), billHintForSingle);
            }
        }
        return result;
    }

    /**
     * 校验待入职事项数据，是否能执行确认入职、确认报到、批量确认入职
     *
     * @param onbrdBillInfos 待转入职单据
     * @param operateKey     操作类型
     * @param isMobile       是否移动端
     * @return 是否可执行，和提示语，空代表可执行
     */
    @Override
    public Map<Long, Optional<String>> baseCheckIfIsEligible(DynamicObject[] onbrdBillInfos,
        String operateKey, boolean isMobile) {
        //返回值
        Map<Long, Optional<String>> checkResult =
            Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);

        //必填字段校验
        Map<Long, Optional<String>> validateMustInput =
            IOnbrdCommonAppService.getInstance().confirmOnBrdValidateMustInputField(onbrdBillInfos);
        //组织内结束日期进行校验
        Map<Long, String> validateEffectDateMap =
            IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBillInfos);
        // Everything the loop needs is fetched in bulk before it starts: required-field results,
        // org end-date results, invalid-field names and future-effect flags. Each bill then only
        // does map lookups.
        LOG.info("baseCheckIfIsEligible_validateEffectDateMap:{}", validateEffectDateMap);
        //已失效检测
        Map<Long, String> invalidResultMap =
            IOnbrdConfirmValidatorService.getInstance().batchCheckIfInvalid(onbrdBillInfos);
        LOG.info("baseCheckIfIsEligible_invalidResultMap:{}", invalidResultMap);
        //组织是否允许未来生效的配置
        Map<Long, Boolean> futureEffectConfigMap = IOnbrdConfirmValidatorService.getInstance()
            .getFutureEffectConfigMap(onbrdBillInfos);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            List<String> errMsglist = new ArrayList<>();
            //1.校验字段不能为空
            List<String> emptyFieldNames = new ArrayList<>();
            Map<String, String> checkIfEmptyFieldMap = getRequiredFieldNameMap(onbrdBillInfo);
            // Unlike checkEnableForDoComfirm, this loop does not stop at the first empty field, so
            // every empty required field is reported in one message.
            for (Map.Entry<String, String> entry : checkIfEmptyFieldMap.entrySet()) {
                Object object = onbrdBillInfo.get(entry.getKey());
                if (HRObjectUtils.isEmpty(object)) {
                    emptyFieldNames.add(entry.getValue());
                }
            }
            AtomicBoolean flag = new AtomicBoolean(true);
            if (!emptyFieldNames.isEmpty() && flag.get()) {
                // 通过一个方法处理所有为空字段
                errMsglist.add(
                    emptyFiledCheck(emptyFieldNames, operateKey, isMobile, onbrdBillInfo));
            }
            // The common service returns an Optional per bill; only a present value adds a
            // message, and a missing key is skipped.
            if (validateMustInput.containsKey(onbrdBillId)) {
                Optional<String> validateMustInputOptional = validateMustInput.get(onbrdBillId);
                if (validateMustInputOptional.isPresent()) {
                    errMsglist.add(validateMustInputOptional.get());
                }
            }
            //2.校验是否审核通过
            if (!IOnbrdBillDomainService.getInstance().isAuditPass(onbrdBillInfo)) {
                if (IOnbrdBillDomainService.getInstance().isSaveStatus(onbrdBillInfo)) {
                    errMsglist.add(ResManager.loadKDString("确认入职失败，请检查入职单据状态。", "OnbrdConfirmValidatorService_29", "hr-hom-business", new Object[0]));
                } else if ("btn_confirmcheckin".equals(operateKey)) {
                    errMsglist.add(ResManager.loadKDString("确认报到失败，该拟入职人员未完成审批。",
                            "OnbrdConfirmValidatorService_26", "hr-hom-business", new Object[0]));
                } else {
                    errMsglist.add(ResManager.loadKDString("确认入职失败，该拟入职人员未完成审批。",
                            "OnbrdConfirmValidatorService_27", "hr-hom-business", new Object[0]));
                }
            }
            //3.入职日期晚于当前日期时，按组织是否允许未来生效给出提示
            Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
            // Today is truncated to the day and the bill's date is truncated before comparing, so
            // only a strictly later calendar day counts as future. A null date skips this check;
            // the required-field check above already reports it.
            Date currentDate = HRDateTimeUtils.truncateDate(new Date());
            if (effectDate != null && HRDateTimeUtils
                .dayAfter(HRDateTimeUtils.truncateDate(effectDate), currentDate)
                && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
                if (!Boolean.TRUE.equals(futureEffectConfigMap.get(onbrdBillInfo.getLong("org.id")))) {
                    errMsglist.add(ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_20", "hr-hom-business", new Object[0]));
                } else {
                    errMsglist.add(ResManager.loadKDString("还未到达约定的入职日期，请再次确认。",
                            "OnbrdConfirmValidatorService_34", "hr-hom-business", new Object[0]));
                }
            }
            //4.入职日期晚于入职有效期提示
            Date validunitl = onbrdBillInfo.getDate("validuntil");
            // Example: effective date 2024-03-10 and validuntil 2024-03-05 gives the message with
            // "2024-03-05" filled in. Equal dates pass, as the message allows "早于或等于".
            if (effectDate != null && validunitl != null
                && HRDateTimeUtils.dayAfter(effectDate, validunitl)) {
                // The date is formatted as yyyy-MM-dd before it is put into the message.
                String format = HRDateTimeUtils.format(validunitl, "yyyy-MM-dd");
                String toastMsgForWxApp = ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。",
                    "OnbrdConfirmValidatorService_25", "hr-hom-formplugin", new Object[0]);
                errMsglist.add(String.format(toastMsgForWxApp, format));
            }
            //5.组织内结束日期
            String validateResultEffectDate = validateEffectDateMap.get(onbrdBillId);
            if (HRStringUtils.isNotEmpty(validateResultEffectDate)) {
                errMsglist.add(validateResultEffectDate);
            }
            //6.校验流程状态
            String processStatus = onbrdBillInfo.getString("processstatus");
            if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
                if ("btn_confirmcheckin".equals(operateKey)) {
                    errMsglist.add(ResManager.loadKDString("入职流程已结束，不能执行确认报到操作。", "OnbrdConfirmValidatorService_23", "hr-hom-business", new Object[0]));
                } else {
                    errMsglist.add(ResManager.loadKDString("入职流程已结束，不能执行确认入职操作。", "OnbrdConfirmValidatorService_22", "hr-hom-business", new Object[0]));
                }
            }
            //7.已失效检测
            String invalidResult = invalidResultMap.get(onbrdBillId);
            if (HRStringUtils.isNotEmpty(invalidResult)) {
                String suffix = ResManager.loadKDString("已失效，请调整。", "OnbrdConfirmValidatorService_28", "hr-hom-business", new Object[0]);

                errMsglist.add(invalidResult + suffix);
            }
            // All failures for a bill are joined with "\n". A bill with none maps to
            // Optional.empty(), which callers read as eligible.
            checkResult.put(onbrdBillId, errMsglist.isEmpty() ? Optional.empty()
                : Optional.of(String.join("\n", errMsglist)));

        }
        return checkResult;
    }



    /**
     * 校验入职事项数据，是否能执行确认入职、确认报到
     *
     * @param onbrdBillInfo 待转入职单据
     * @param operateKey    操作标识
     * @param isMobile      是否移动端
     * @return 是否可执行，和提示语，空代表可执行
     */
    @Override
    public Optional<String> baseCheckIfIsEligible(DynamicObject onbrdBillInfo, String operateKey,
        boolean isMobile) {
        // Wraps the batch check for a single bill. The result is looked up by the bill's id, so
        // the bill must have an id for the lookup to match.
        Map<Long, Optional<String>> checkResultMap = baseCheckIfIsEligible(
            new DynamicObject[] {onbrdBillInfo}, operateKey, isMobile);
        return checkResultMap.get(onbrdBillInfo.getLong("id"));
    }

    /**
     * 入职办理单界面，点击按钮时校验入职人员容量
     *
     * @param formView   视图
     * @param count      准备入职人数
     * @param operateKey 操作标识
     * @return true 允许继续操作，false 不允许继续操作
     */
    @Override
    public boolean checkCertCountForOnbrdConfirm(IFormView formView, int count, String operateKey) {
        // 容量校验
        Map<String, String> verifyResult =
            HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", HOM_ONBRDPERSONLIST, count);
        LOG.info("###checkCertCountForOnbrdConfirm.HRCertCommonHelper.verifyCertCount: {}",
            verifyResult);
        // verifyCertCount returns string values, so showMessage is parsed to a boolean. The info
        // type is compared with the FORBIDDEN enum name.
        String verifyCertInfoType = verifyResult.get("infoType");
        boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
        boolean isForbidden =
            HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
        // 按校验结果决定是否弹出提示
        if (ifShowMessage) {
            formView.showForm(
                HRCertCommonHelper.getFormShowParameter(verifyCertInfoType, null, null));
        }
        // The dialog is shown whenever showMessage is true, even for warnings that still allow the
        // operation. Only a FORBIDDEN result returns false and stops it.
        return !isForbidden;
    }

    /**
     * 执行重校验辅助方法
     *
     * @param onbrdBillDetailInfoList 入职单据明细信息
     * @param operateKey              操作
     * @return 每个运营单的校验结果
     */
    @Override
    public Map<Long, Map<String, Object>> reCheck(DynamicObject[] onbrdBillDetailInfoList,
        String operateKey) {
        // Result per bill: the map from getPersonInfoFeedbackMap plus "isSuccess", and
        // "failReason" when a check fails. Each later failing check overwrites failReason, so the
        // reported reason comes from the last failing check in the order capacity, base checks,
        // duplicate person, number and quit date, staff use.
        Map<Long, Map<String, Object>> allCheckResultMap =
            Maps.newHashMapWithExpectedSize(onbrdBillDetailInfoList.length);
        // 容量校验
        Map<String, String> verifyResult =
            HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", HOM_ONBRDPERSONLIST,
                onbrdBillDetailInfoList.length);
        LOG.info("###reCheck.HRCertCommonHelper.verifyCertCount: {}", verifyResult);
        String verifyCertInfoType = verifyResult.get("infoType");
        String verifyCertMessage = verifyResult.get("message");
        // The capacity check covers the whole batch at once, so a FORBIDDEN result marks every
        // bill as failed with the same message.
        for (DynamicObject onbrdBillDetailInfo : onbrdBillDetailInfoList) {
            // 相关信息处理
            Map<String, Object> resultMap =
                IOnbrdConfirmAppService.getInstance().getPersonInfoFeedbackMap(onbrdBillDetailInfo);
            // Every bill starts as successful; the checks below can only flip it to false and
            // never back.
            resultMap.put("isSuccess", true);
            allCheckResultMap.put(onbrdBillDetailInfo.getLong("id"), resultMap);
            // 校验容量结果
            if (HRStringUtils
                .equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType)) {
                resultMap.put("failReason", verifyCertMessage);
                resultMap.put("isSuccess", false);
            }
        }

        // 基础校验（单据状态、完成审批、入职日期）
        Map<Long, String> baseCheckResultMap =
            IOnbrdConfirmValidatorService.getInstance().checkEnableForDoComfirm(
                onbrdBillDetailInfoList, operateKey);
        // checkEnableForDoComfirm puts an entry for every bill, with an empty string for a pass,
        // so only non-empty messages mark failure.
        baseCheckResultMap.forEach((onbrdId, errMsg) -> {
            if (HRStringUtils.isNotEmpty(errMsg)) {
                Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                resultMap.put("failReason", errMsg);
                resultMap.put("isSuccess", false);
            }
        });
        // 当前操作数据与在职员工存在信息重复
        Map<Long, String> checkPersonResult =
            IOnbrdCommonAppService.getInstance().checkPersonIfExisted(onbrdBillDetailInfoList);
        checkPersonResult.forEach((onbrdId, fieldNames) -> {
            if (StringUtils.isNotEmpty(fieldNames)) {
                Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                // A fixed "no result from the person interface" value is turned into a
                // service-failure reason. Any other non-empty value is treated as the names of the
                // fields that duplicate an active employee.
                if (HRStringUtils.equals(
                    ResManager.loadKDString("人员接口未返回查询结果。", "OnbrdConfirmAppServiceImpl_7", "hr-hom-business", new Object[0]), fieldNames)) {
                    resultMap.put("failReason", ResManager.loadKDString("接口服务异常，无法校验人员唯一性。", "OnbrdConfirmAppServiceImpl_8", "hr-hom-business", new Object[0]));
                } else {
                    resultMap.put("failReason", String.format(
                        ResManager.loadKDString("当前操作数据的“%s”与在职员工存在信息重复，请修改。",
                            "OnbrdConfirmValidatorService_35", "hr-hom-business", new Object[0]), fieldNames));
                }
                resultMap.put("isSuccess", false);
            }
        });
        // 工号及生效日期校验
        AtomicInteger num = new AtomicInteger();
        // Each bill is wrapped with a running row index starting at 0, so the shared validators
        // can collect error messages per row.
        List<HomCommonWrapper> rowDataWrapperList =
            Arrays.stream(onbrdBillDetailInfoList).map(
                    entity -> new HomCommonWrapper(entity, entity, num.getAndIncrement(), this, null))
                .collect(Collectors.toList());
        // 工号
        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
        onbrdCommonValidator.validNumber(rowDataWrapperList);
        // 生效日期与离职日期之间的关系校验
        IValidEntryDateService.getInstance().validEntryDateOfQuitDateByMultiEntity(rowDataWrapperList);
        // Only wrappers that collected errors are kept, keyed by bill id. toMap would throw on two
        // wrappers with the same id, so the ids in the batch must be distinct.
        Map<Long, Queue<String>> msg = rowDataWrapperList.stream()
            .filter(rowData -> rowData.getErrorMsgNum() > 0)
            .collect(Collectors.toMap(rowData -> rowData.getBizData().getLong("id"),
                HomCommonWrapper::getErrorMsgs));
        for (Map.Entry<Long, Queue<String>> longQueueEntry : msg.entrySet()) {
            Map<String, Object> resultMap = allCheckResultMap.get(longQueueEntry.getKey());
            // Only the first queued message is used.
            resultMap.put("failReason", longQueueEntry.getValue().peek());
            resultMap.put("isSuccess", false);
        }
        // 编制占用校验
        Set<Long> onbrdBillIds = allCheckResultMap.keySet();
        // The staff-use check runs on every bill id in the batch, including ones that already
        // failed above.
        Map<Long, Optional<String>> validateStaffUseMap =
            IStaffUseService.getInstance().validateStaffUse(onbrdBillIds,
                "UPDATE");
        // 循环出错结果并追加
        validateStaffUseMap.forEach((onbrdId, validateStaffUseResult) -> {
            // A null result is skipped first, then only a present message marks the bill as
            // failed. isStaffUse is set so the cause can be told apart from the other failures.
            if (Optional.ofNullable(validateStaffUseResult).isPresent()) {
                if (validateStaffUseResult.isPresent()) {
                    Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                    resultMap.put("failReason", validateStaffUseResult.get());
                    resultMap.put("isSuccess", false);
                    resultMap.put("isStaffUse", true);
                }
            }
        });
        // Every input bill has an entry; read isSuccess to decide and failReason for the message
        // to show.
        return allCheckResultMap;
    }

    /**
     * 批量获取组织生效的配置
     * @param dataEntities 入职单据
     * @return 组织生效的配置
     */
    @Override
    public Map<Long, Boolean> getFutureEffectConfigMap(DynamicObject[] dataEntities) {
        // Empty input returns an immutable empty map, so callers must not add to the result.
        if (dataEntities == null || dataEntities.length == 0) {
            return Collections.emptyMap();
        }
        // key:orgId,value:isOpenToLimitDate
        Map<Long, Boolean> futureEffectConfigMap = new HashMap<>(dataEntities.length);
        // orgId集合
        Set<Long> orgIdSet =
            Arrays.stream(dataEntities).filter(dataEntity -> dataEntity.getDate("b_effectivedate") != null)
            .map(dataEntity -> dataEntity.getLong("org.id")).filter(orgId -> orgId != 0)
            .collect(Collectors.toSet());
        // Only organizations of bills that have an effective date and a non-zero org id are
        // queried, once per distinct organization. A batch of ten bills in two organizations makes
        // two config calls.
        for (long orgId : orgIdSet) {
            Boolean futureEffect =
                IHomToCvpAppService.getInstance().enableFutureEffect(orgId);
            futureEffectConfigMap.put(orgId, futureEffect);
        }
        LOG.info("futureEffectConfigMap:{}", futureEffectConfigMap);
        return futureEffectConfigMap;
    }

    /**
     * 判断员工是否符合入职规则
     *
     * @param onbrdBillInfo 入职单据
     * @param operateKey 操作标识
     */
    @Override
    public Optional<String> checkIfIsEligibleOnboard(DynamicObject onbrdBillInfo, String operateKey) {
        Long onbrdBillId = onbrdBillInfo.getLong("id");
        // Delegates to the batch version and picks this bill's result by its id.
        return checkIfIsEligibleOnboard(new DynamicObject[] {onbrdBillInfo}, operateKey).get(onbrdBillId);
    }

    /**
     * 判断员工是否符合入职规则
     *
     * @param onbrdBillInfos 入职单据
     * @param operateKey 操作标识
     * @return 校验结果
     */
    @Override
    public Map<Long, Optional<String>> checkIfIsEligibleOnboard(DynamicObject[] onbrdBillInfos, String operateKey) {
        // Combines base eligibility, duplicate-person, employee-number, virtual-organization,
        // quit-date and staff-use checks. Each later step replaces a bill's earlier result instead
        // of appending to it.
        Map<Long, Optional<String>> checkResult = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        // 当前操作数据与在职员工存在信息重复
        Map<Long, String> checkPersonIfExist =
            IOnbrdCommonAppService.getInstance().checkPersonIfExisted(onbrdBillInfos);
        // 基础校验
        Map<Long, Optional<String>> checkResultMap = baseCheckIfIsEligible(onbrdBillInfos, operateKey, false);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            // 当前操作数据与在职员工存在信息重复
            if (checkPersonIfExist != null && StringUtils
                .isNotEmpty(checkPersonIfExist.getOrDefault(onbrdBillId, ""))) {
                // A duplicate with an active employee replaces the base-check message for that
                // bill. Locale.ROOT keeps the formatting independent of the default locale. Bills
                // without a duplicate take the baseCheckIfIsEligible result.
                checkResult.put(onbrdBillId, Optional.of(String.format(Locale.ROOT,
                    ResManager.loadKDString("当前操作数据的“%s”与在职员工存在信息重复，请修改。", "OnbrdConfirmValidatorService_35", "hr-hom-business", new Object[0]),
                    checkPersonIfExist.get(onbrdBillId))));
            } else {
                checkResult.put(onbrdBillId, checkResultMap.get(onbrdBillId));
            }
        }
        // 工号、虚拟组织及生效日期校验
        AtomicInteger num = new AtomicInteger();
        // Same wrapper setup as reCheck, plus a virtual-organization check, so one bill can
        // collect messages from three validators in its queue.
        List<HomCommonWrapper> rowDataWrapperList =
            Arrays.stream(onbrdBillInfos).map(
                    entity -> new HomCommonWrapper(entity, entity, num.getAndIncrement(), this, null))
                .collect(Collectors.toList());
        // 工号
        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
        onbrdCommonValidator.validNumber(rowDataWrapperList);
        // 虚拟组织校验
        onbrdCommonValidator.validateVirtuallyOrg(rowDataWrapperList);
        // 生效日期与离职日期之间的关系校验
        IValidEntryDateService.getInstance().validEntryDateOfQuitDateByMultiEntity(rowDataWrapperList);
        Map<Long, Queue<String>> msg = rowDataWrapperList.stream()
            .filter(rowData -> rowData.getErrorMsgNum() > 0)
            .collect(Collectors.toMap(rowData -> rowData.getBizData().getLong("id"),
                HomCommonWrapper::getErrorMsgs));
        for (Map.Entry<Long, Queue<String>> longQueueEntry : msg.entrySet()) {
            // Only the first queued validator message is kept, and it overwrites whatever the
            // earlier steps put for that bill.
            checkResult.put(longQueueEntry.getKey(), Optional.ofNullable(longQueueEntry.getValue().peek()));
        }
        // 编制占用校验
        Set<Long> onbrdBillIds = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("id"))
            .collect(Collectors.toSet());
        // putAll replaces the entry of every bill id the staff-use service returns, including
        // empty Optionals, so for those bills the staff-use outcome is the final result.
        checkResult.putAll(IStaffUseService.getInstance().validateStaffUse(onbrdBillIds,
            "UPDATE"));
        // Bills missing from every step keep the value set in the first loop; an empty Optional
        // means eligible.
        return checkResult;
    }
}
