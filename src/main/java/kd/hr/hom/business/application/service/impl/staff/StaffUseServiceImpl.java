/*
 * Builds the parameters that onboarding sends to a remote staff service for onboarding bills held
 * as DynamicObject instances, and reads that service's replies. Each bill becomes a query or use
 * parameter built from its org, position, job, labor relation type and effective date. It also
 * carries dynamic dimensions, whose field mapping comes from queryStaffDynamicdimension, and an
 * optional override field named by the "staff_adminorg" developer parameter. Edits are found by
 * reloading stored bills with getSelectProperties and comparing them against the fields from
 * getDimensionSet, so those two must cover the same fields. IStaffOnbrdExtPlugin extensions can
 * skip a bill or adjust its parameter, and configuration is fetched again on every call.
 */
package kd.hr.hom.business.application.service.impl.staff;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.hom.business.args.onbrd.OccupyStaffOrNotEventArgs;
import kd.sdk.hr.hom.business.args.onbrd.StaffUseInParamExtendEventArgs;
import kd.sdk.hr.hom.business.extpoint.onbrd.IStaffOnbrdExtPlugin;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

import org.apache.commons.lang3.time.DateUtils;

public class StaffUseServiceImpl implements IStaffUseService {
    private final Log LOG = LogFactory.getLog(StaffUseServiceImpl.class);

    /**
     * Compared against the opCode argument: OPCODE_NEW selects plain occupation in
     * getStaffUseParamsForTCC, where any other code is handled as an edit, and OPCODE_UPDATE marks
     * query parameters as updates.
     */
    public static final String OPCODE_NEW = "NEW";
    public static final String OPCODE_UPDATE = "UPDATE";
    /**
     * 查询字段集合
     */
    private static final Set<String> SELECT_PROPERTIES_SET = Collections.unmodifiableSet(
            Sets.newHashSet("id", "ba_em_name", "ba_em_empnumber", "billno", "candidate", "ba_po_adminorg",
                    "ba_po_position", "ba_po_job", "ajoblevel", "ba_e_laborreltype", "b_effectivedate",
                    "viewtype", "bb_em_tid", "createtime", "affaction", "perchgstatus"));
    /**
     * 默认维度键值
     */
    private static final Set<String> DIMENSION_FIELDS = ImmutableSet.of("ba_po_adminorg", "ba_po_position", "ba_po_job", "ajoblevel", "ba_e_laborreltype", "b_effectivedate");

    /**
     * Returns the remote query result per bill, keyed by candidate id. The map is empty when no
     * bill needs a query, when the call reports failure or when no data comes back. A transport
     * failure is rethrown as a KDBizException carrying a retry message.
     */
    @Override
    public Map<Long,StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] onbrdBills, String opCode){
        // 获取员工编制查询参数
        List<StaffQueryInParam> staffQueryInParams = getStaffUseInParamForQuery(onbrdBills, opCode);
        if (HRCollUtil.isEmpty(staffQueryInParams)) {
            return Collections.emptyMap();
        }

        // 调用HAOS查询编制信息
        StaffResponse<Map<String, StaffQueryOutParam>> staffResponse;
        try {
            staffResponse = (StaffResponse<Map<String, StaffQueryOutParam>>) HRMServiceHelper.invokeHRMPService(
                    "haos", "IHAOSStaffService", "getStaffUseInfoDetail", new Object[]{staffQueryInParams});
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("调用编制服务异常，请稍后重试。", "StaffUseServiceImpl_9", "hr-hom-business", new Object[0]));
        }

        // A non-success or empty reply is only logged and yields an empty map, so validateStaffUse
        // then reports no refusal for any bill.
        if(!staffResponse.isSuccess() || CollectionUtils.isEmpty(staffResponse.getData())){
            LOG.warn("###StaffUseServiceImpl.queryStaffUseInfos, staffResponse:{}", staffResponse);
            return new HashMap<>();
        }
        Map<String,StaffQueryOutParam> dataMap = staffResponse.getData();
        // The first character of each response key is dropped and the rest is parsed as a long, so
        // a key whose remaining characters are "1001" becomes 1001. A non-numeric remainder throws
        // NumberFormatException, and when two keys parse to the same id the later entry wins.
        return dataMap.entrySet().stream()
                .collect(Collectors.toMap(
                        entry-> Long.parseLong(entry.getKey().substring(1)),
                        Map.Entry::getValue,
                        (oldValue, newValue) -> newValue
                ));
    }

    /**
     * 构造编制查询入参
     * @param onbrdBills 入职对象集合
     * @param opCode 操作类型
     * @return 编制查询入参
     */
    private List<StaffQueryInParam> getStaffUseInParamForQuery(DynamicObject[] onbrdBills, String opCode){
        // Sized to the bill count, though bills vetoed by a plugin are left out, so the list can
        // end up shorter or empty.
        List<StaffQueryInParam> staffQueryInParams = new ArrayList<>(onbrdBills.length);
        // 获取动态维度字段映射 业务单据字段
        List<Map<String, String>> dimension = queryStaffDynamicdimension();
        // 获取参数设置中设置的管理部门、 如果不为空、则占用方案传的管理部门为该字段对应的值
        String staffAdminOrg = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("staff_adminorg");
        boolean extendStaff = !HRStringUtils.isBlank(staffAdminOrg);
        int dimensionSize = dimension == null || dimension.isEmpty() ? 0 : dimension.size();

        // One proxy is created and reused for every bill in the loop.
        HRPluginProxy<IStaffOnbrdExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IStaffOnbrdExtPlugin.class, "kd.sdk.hr.hom.business.extpoint.onbrd.IStaffOnbrdExtPlugin", null);

        for(DynamicObject onbrdBill : onbrdBills){
            // 判断该入职单是否需要占用编制
            OccupyStaffOrNotEventArgs args = new OccupyStaffOrNotEventArgs(onbrdBill);
            hrPluginProxy.callReplace(plugin -> {
                plugin.onOccupyStaffOrNot(args);
                return null;
            });
            // Only an explicit FALSE skips the bill; TRUE and null both continue, and the same
            // value is later sent under "isOccupyStaff".
            Boolean result = args.isResult();
            LOG.info("IStaffOnbrdExtendService.occupyStaff={}", result);
            if (Boolean.FALSE.equals(result)) {
                LOG.warn("IStaffOnbrdExtendService.occupyStaffOrNot, onbrdid:{}", onbrdBill.getLong("id"));
                continue;
            }

            StaffQueryInParam staffQueryInParam = new StaffQueryInParam();
            // Any opCode other than OPCODE_UPDATE leaves the update flag at its default.
            if(HRStringUtils.equals(OPCODE_UPDATE, opCode)){
                staffQueryInParam.setUpdate(true);
            }
            staffQueryInParam.setCandidateId(onbrdBill.getLong("candidate.id"));
            staffQueryInParam.setOrgTeamId(getOrgTeamId(onbrdBill, staffAdminOrg));
            staffQueryInParam.setPositionId(getPositionId(onbrdBill));
            staffQueryInParam.setJobId(getJobId(onbrdBill, onbrdBill.getDynamicObject("ba_po_position")));
            staffQueryInParam.setLaborRelTypeId(onbrdBill.getLong("ba_e_laborreltype.id"));
            Date effectDate = onbrdBill.getDate("b_effectivedate");
            // A missing effective date falls back to the current time, so the query is made as of
            // now.
            staffQueryInParam.setEffDate(effectDate == null ? new Date() : effectDate);

            // other参数：1、动态维度数据 2、是否占用编制
            Map<String, Object> other = Maps.newHashMapWithExpectedSize(2);
            other.put("isOccupyStaff", result);
            if(dimensionSize != 0) {
                dimension.forEach(item -> other.put(item.get("staffdimension"), getDimensionValue(item.get("mapfield"), onbrdBill)));
            }
            staffQueryInParam.setOther(other);
            LOG.info("staffQueryInParam:{}",staffQueryInParam == null ? "" : staffQueryInParam.toString());
            staffQueryInParams.add(staffQueryInParam);
        }

        return staffQueryInParams;
    }

    /**
     * 获取编制组织ID
     * @param onbrdBill 入职对象
     * @param staffAdminOrg 参数中配置的管理部门字段
     * 默认取任职经历上的管理组织，如果参数中配置了管理部门，则取参数中配置的管理部门
     * @return 入职对象上配置的用于编制的组织 如 任职经历上的管理组织，用于编制的部门
     */
    private static Long getOrgTeamId(DynamicObject onbrdBill, String staffAdminOrg){
        // 默认取任职经历上的管理组织
        long orgTeamId = onbrdBill.getLong("ba_po_adminorg.boid");
        // 如果参数中配置了管理部门，则取参数中配置的管理部门
        if(!HRStringUtils.isBlank(staffAdminOrg) && onbrdBill.containsProperty(staffAdminOrg) && !HRObjectUtils.isEmpty(onbrdBill.getDynamicObject(staffAdminOrg))){
            // The configured field wins only when it names a property present on the bill and
            // holding a value. It then supplies that object's id, whereas the default reads the
            // boid of ba_po_adminorg. With a blank staff_adminorg the boid is always used.
            orgTeamId = onbrdBill.getLong(staffAdminOrg + ".id");
        }
        return orgTeamId;
    }

    /**
     * 获取岗位
     * @param onbrdBill 入职对象，从入职对象上取岗位id
     * @return 岗位
     */
    private static Long getPositionId(DynamicObject onbrdBill){
        // Sends the position's boid rather than its id, and 0 when the bill has no position, so 0
        // stands for none in the parameter.
        DynamicObject pos = onbrdBill.getDynamicObject("ba_po_position");
        if(!HRObjectUtils.isEmpty(pos)){
            return pos.getLong("boid");
        }else{
            return 0L;
        }
    }

    /**
     * 获取职务
     * @param onbrdBill 入职对象，从入职对象上取职务id
     * @param pos 岗位，岗位为空或isstandardpos为0时，取入职对象上的职务（ba_po_job）
     * @return 职务
     */
    private static Long getJobId(DynamicObject onbrdBill, DynamicObject pos){
        // With a position, the job is sent only when isstandardpos is "0" and the bill has a job,
        // so any other isstandardpos value yields 0 even when a job is filled. Without a position,
        // the bill's job id is used when present. Every other case returns 0.
        if(!HRObjectUtils.isEmpty(pos)){
            if(pos.getString("isstandardpos").equals("0")){
                if(!HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("ba_po_job"))){
                    return onbrdBill.getLong("ba_po_job.id");
                }
            }
        }else{
            if(!HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("ba_po_job"))) {
                return onbrdBill.getLong("ba_po_job.id");
            }
        }
        return 0L;
    }

    /**
     * 获取入职对象上动态维度字段值
     * @param mapField 动态维度映射字段
     * @param onbrdBill 入职对象
     * @return 入职对象上动态维度字段值
     */
    private Object getDimensionValue(String mapField, DynamicObject onbrdBill){
        LOG.info("StaffUseServiceImpl.getDimensionValue start mapField:{}", mapField);

        // Only the first segment of a dotted path is checked here, so for "a.b" just "a" must
        // exist on the bill. Deeper segments are resolved by the get call below.
        if(HRStringUtils.isEmpty(mapField) || !onbrdBill.containsProperty(mapField.split("\\.")[0])){
            LOG.info("StaffUseServiceImpl.getDimensionValue invalid mapField:{}", mapField);
            return null;
        }

        Object value = null;
        // A path the entity model cannot resolve raises ORMDesignException, which is logged and
        // treated as a missing value instead of failing the whole build.
        try {
            value = onbrdBill.get(mapField);
        } catch (ORMDesignException exception) {
            LOG.error("StaffUseServiceImpl.getDimensionValue invalid mapField", exception);
        }

        LOG.info("StaffUseServiceImpl.getDimensionValue mapField:{},value:{}", mapField, value);
        if(value == null){
            return null;
        }

        // Referenced objects are reduced to their id, and multi-select collections to a list of
        // ids read through "fbasedataid.id". Any other value, such as a string or date, is passed
        // on unchanged.
        if(value instanceof DynamicObject){
            return ((DynamicObject) value).get("id");
        }

        if(value instanceof MulBasedataDynamicObjectCollection){
            return ((MulBasedataDynamicObjectCollection)value)
                    .stream()
                    .map(item -> item.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
        }
        return value;
    }

    /**
     * For OPCODE_NEW every bill gives one occupy entry. For any other code the stored bills are
     * reloaded, and only bills whose dimension fields changed give a pair: the stored state
     * flagged before-change and the submitted state after-change, both flagged as updates. The
     * list is sized for two entries per bill to fit these pairs.
     */
    @Override
    public StaffUseParam getStaffUseParamsForTCC(DynamicObject[] onbrdBills, String opCode) {

        List<StaffUseInParam> allStaffUseInParams = new ArrayList<>(onbrdBills.length * 2);
        StaffUseParam staffUseParam = new StaffUseParam();
        // 新增触发编制占用
        if (HRStringUtils.equals(OPCODE_NEW, opCode)) {
            allStaffUseInParams.addAll(buildStaffUseInParams(onbrdBills, false, false));
        } else { // 编辑触发编制变更
            // 查询数据库的入职对象
            List<Long> onbrdBillIds = Stream.of(onbrdBills)
                    .map(onbrdBill -> onbrdBill.getLong("id"))
                    .collect(Collectors.toList());
            QFilter filter = new QFilter("id", "in", onbrdBillIds);
            // Loading with getSelectProperties ensures every field that
            // judgeIfChangedWithDimension compares is present on the stored copies.
            DynamicObject[] onbrdBillFromDBs = IOnbrdBillDomainService.getInstance()
                    .findOnbrdBills(getSelectProperties(), filter);
            List<Tuple<DynamicObject, DynamicObject>> changedList = getBillListChanged(onbrdBillFromDBs, onbrdBills);

            if (CollectionUtils.isEmpty(changedList)) {
                LOG.info("These datas no change, size:{}", onbrdBills.length);
            }else {
                // All before-change entries come first, then all after-change entries, each group
                // in changedList order. With no change the list stays empty and nothing is sent.
                allStaffUseInParams.addAll(buildStaffUseInParams(changedList.stream().map(tuple -> tuple.item1).toArray(DynamicObject[]::new), true, true));
                allStaffUseInParams.addAll(buildStaffUseInParams(changedList.stream().map(tuple -> tuple.item2).toArray(DynamicObject[]::new), false,true));
            }
        }

        staffUseParam.setStaffUseInParamList(allStaffUseInParams);
        return staffUseParam;
    }

    /**
     * 构造编制占用、编制预占参数
     * @param onbrdBills 入职对象集合
     * @param beforeChange 是否为变更前
     * @param update 是否编辑
     * @return 编制占用、编制预占参数集合
     */
    private List<StaffUseInParam> buildStaffUseInParams(DynamicObject[] onbrdBills, boolean beforeChange, boolean update) {
        List<StaffUseInParam> staffUseInParams = new ArrayList<>(onbrdBills.length);

        // 获取动态维度字段映射 业务单据字段
        List<Map<String, String>> dimension = queryStaffDynamicdimension();
        int dimensionSize = dimension == null || dimension.isEmpty() ? 0 : dimension.size();

        // 获取参数设置中设置的管理部门、 如果不为空、则占用方案传的管理部门为该字段对应的值
        String staffAdminOrg = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("staff_adminorg");

        //调用扩展插件
        HRPluginProxy<IStaffOnbrdExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IStaffOnbrdExtPlugin.class, "kd.sdk.hr.hom.business.extpoint.onbrd.IStaffOnbrdExtPlugin", null);

        for (DynamicObject onbrdBill : onbrdBills) {
            // 判断该入职单是否需要占用编制
            OccupyStaffOrNotEventArgs args = new OccupyStaffOrNotEventArgs(onbrdBill);
            hrPluginProxy.callReplace(plugin -> {
                plugin.onOccupyStaffOrNot(args);
                return null;
            });
            // The veto is asked separately for each bill passed in, and a vetoed bill gets no
            // entry in this group.
            Boolean result = args.isResult();
            LOG.info("IStaffOnbrdExtendService.occupyStaff={}", result);
            if (Boolean.FALSE.equals(result)) {
                LOG.warn("IStaffOnbrdExtendService.occupyStaffOrNot, onbrdid:{}", onbrdBill.getLong("id"));
                continue;
            }

            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setUpdate(update);
            staffUseInParam.setCandidateId(onbrdBill.getLong("candidate.id"));
            staffUseInParam.setOrgTeamId(getOrgTeamId(onbrdBill, staffAdminOrg));
            staffUseInParam.setPositionId(getPositionId(onbrdBill));
            staffUseInParam.setJobId(getJobId(onbrdBill, onbrdBill.getDynamicObject("ba_po_position")));
            staffUseInParam.setJobLevelId(onbrdBill.getLong("ajoblevel.id"));
            staffUseInParam.setLaborRelTypeId(onbrdBill.getLong("ba_e_laborreltype.id"));
            Date effectDate = onbrdBill.getDate("b_effectivedate");
            staffUseInParam.setEffDate(effectDate == null ? new Date() : effectDate);
            // Each entry is tagged with change event "1010_S" and the bill id, which a bill's
            // before-change and after-change entries share.
            staffUseInParam.setChangeEventNumber("1010_S");
            staffUseInParam.setBizBillId(onbrdBill.getLong("id"));
            staffUseInParam.setBeforeChange(beforeChange);

            // Without configured dimensions, other is left unset rather than set to an empty map,
            // and unlike the query parameters no "isOccupyStaff" value is added.
            if (dimensionSize != 0) {
                Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimensionSize);
                dimension.stream().forEach(item ->other.put(item.get("staffdimension"), getDimensionValue(item.get("mapfield"), onbrdBill)));
                staffUseInParam.setOther(other);
                LOG.info("StaffUseServiceImpl.buildStaffUseInParams set other end,{}", other);
            }

            // 扩展点
            StaffUseInParamExtendEventArgs staffArgs = new StaffUseInParamExtendEventArgs(staffUseInParam, onbrdBill);
            hrPluginProxy.callReplace(plugin -> {
                plugin.onSetStaffUseInParamExtend(staffArgs);
                return null;
            });

            staffUseInParams.add(staffUseInParam);
        }

        return staffUseInParams;
    }


    /**
     * Pairs each stored bill (item1) with the submitted bill of the same id (item2) and keeps the
     * pairs whose dimension fields differ. Submitted bills with no stored counterpart never
     * appear, and among duplicate submitted ids the last one is used.
     */
    @Override
    public List<Tuple<DynamicObject, DynamicObject>> getBillListChanged(DynamicObject[] oldOnbrdBills, DynamicObject[] newOnbrdBills) {
        List<Tuple<DynamicObject, DynamicObject>> changedList = new ArrayList<>(newOnbrdBills.length);
        Map<Long, DynamicObject> newOnbrdBillMap = Stream.of(newOnbrdBills)
                .collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"), onbrdBill -> onbrdBill, (oldValue, newValue) -> newValue));
        // 获取默认维度和动态维度的字段
        Set<String> dimensionSet = getDimensionSet();
        for (DynamicObject oldOnbrdBill : oldOnbrdBills) {
            DynamicObject newOnbrdBill = newOnbrdBillMap.get(oldOnbrdBill.getLong("id"));
            // 只要新老数据的字段新态维度中有一个字段值发生变化,则认为进行了数据变更
            if (judgeIfChangedWithDimension(oldOnbrdBill, newOnbrdBill, dimensionSet)) {
                changedList.add(Tuple.create(oldOnbrdBill, newOnbrdBill));
            }
        }

        LOG.info("changedList, size:{}", changedList.size());
        return changedList;
    }

    /**
     * Union of the dynamic mapfield paths, DIMENSION_FIELDS and the configured staff_adminorg
     * field, which together are the fields whose change triggers a staff update.
     */
    @Override
    public Set<String> getDimensionSet(){
        // 获取所有的动态维度映射业务字段
        Set<String> dimensionSet = getMapFieldSet();
        // 添加默认维度
        dimensionSet.addAll(DIMENSION_FIELDS);
        // 获取参数设置中设置的管理部门,为查询字段
        String staffAdminorg = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("staff_adminorg");
        if(!HRStringUtils.isBlank(staffAdminorg)){
            dimensionSet.add(staffAdminorg);
        }

        return dimensionSet;
    }

    /**
     * Returns a new mutable set on each call, which getDimensionSet and getSelectProperties rely
     * on when they add to it. Duplicate mapfield values collapse into one.
     */
    @Override
    public Set<String> getMapFieldSet(){
        // 获取所有的动态维度映射业务字段
        List<Map<String, String>> dimension = queryStaffDynamicdimension();
        Set<String> mapFieldSet = new HashSet<>(16);
        if(dimension != null && !dimension.isEmpty()){
            dimension.forEach(item -> mapFieldSet.add(item.get("mapfield")));
        }
        return mapFieldSet;
    }

    /**
     * Gives the comma-separated field list used to load bills: dynamic mapfield paths,
     * SELECT_PROPERTIES_SET, ba_po_adminorgbo, ba_po_positionbo and the configured admin-org
     * field. The set has no fixed order, so field order in the string can vary between calls, and
     * duplicates appear once.
     */
    @Override
    public String getSelectProperties() {
        // 获取动态维度字段映射的业务单据字段
        Set<String> selectProperties = getMapFieldSet();
        // 添加默认查询字段
        selectProperties.addAll(SELECT_PROPERTIES_SET);
        // 添加行政组织和岗位的bo字段
        selectProperties.addAll(Lists.newArrayList("ba_po_adminorgbo", "ba_po_positionbo"));
        // 获取参数设置中设置的管理部门,为查询字段
        String staffAdminOrg = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("staff_adminorg");
        if(!HRStringUtils.isBlank(staffAdminOrg)){
            selectProperties.add(staffAdminOrg);
        }
        return String.join(",", selectProperties);
    }

    /**
     * Returns true at the first dimension field whose values differ under the checks below, and
     * false when none differ. Fields that the submitted bill's entity lacks are skipped.
     */
    @Override
    public boolean judgeIfChangedWithDimension(DynamicObject oldOnbrdBill, DynamicObject newOnbrdBill, Set<String> dimensionSet) {
        boolean flag = false;
        // 数据实体类型
        Map<String, IDataEntityProperty> propertyMap = newOnbrdBill.getDataEntityType().getProperties().stream().
                collect(Collectors.toMap(IMetadata::getName, property -> property, (oldValue, newValue) -> newValue));
        for (String field : dimensionSet) {
            if (!newOnbrdBill.containsProperty(field.split("\\.")[0])) {
                continue;
            }
            Object oldValue, newValue;
            try {
                // A path that cannot be resolved is logged and skipped, so it can never mark a
                // change.
                oldValue = oldOnbrdBill.get(field);
                newValue = newOnbrdBill.get(field);
            } catch (ORMDesignException exception) {
                LOG.error("StaffUseServiceImpl.judgeIfChangedWithDimension invalid mapField", exception);
                continue;
            }
            // Empty on both sides counts as unchanged.
            if (HOMObjectUtils.isEmpty(oldValue) && HOMObjectUtils.isEmpty(newValue)) {
                continue;
            }
            IDataEntityProperty property = propertyMap.get(field);
            // 当业务字段为基础资料并且值为空时,设置为0
            if (property instanceof BasedataProp) {
                // For reference fields a null becomes 0L, so the checks below work on a non-null
                // value.
                oldValue = oldValue == null ? 0L : oldValue;
                newValue = newValue == null ? 0L : newValue;
            }
            // 基础资料字段id名称
            String fieldDyIdName = field + ".id";

            // 1. 新老数据中只有一个值为空,则认为值发生变化
            if (HOMObjectUtils.isEmpty(oldValue) ^ HOMObjectUtils.isEmpty(newValue)) {
                flag = true;
                break;
            }
            // 2. 基础资料类型字段的比较
            if ((oldValue instanceof DynamicObject || property instanceof BasedataProp) &&
                    oldOnbrdBill.getLong(fieldDyIdName) != newOnbrdBill.getLong(fieldDyIdName)) {
                flag = true;
                break;
            }
            // 3. 新老数据日期字段不在同一天,则认为发生变化
            if (oldValue instanceof Date && !DateUtils.isSameDay(oldOnbrdBill.getDate(field), newOnbrdBill.getDate(field))) {
                flag = true;
                break;
            }
            // 4. 新老数据字符串字段值不相等,则认为发生变化
            if (oldValue instanceof String && !HRStringUtils.equals(oldOnbrdBill.getString(field), newOnbrdBill.getString(field))) {
                flag = true;
                break;
            }
            // 5. 新老数据整数字段值不相等,则认为发生变化
            if (oldValue instanceof Integer && oldOnbrdBill.getInt(field) != newOnbrdBill.getInt(field)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Sends one occupy-on-effect entry per bill, tagged with change event "1020_S" and carrying
     * the ba_em_tid and ba_po_tid ids. Unlike buildStaffUseInParams, it asks no plugin, sets no
     * update or before-change flag and passes the effective date as is, even when null. A null or
     * empty list returns without a call.
     */
    @Override
    public void onbrdObjStaffEffectOccupy(List<DynamicObject> onbrdBills) {
        LOG.info("====onbrdObjStaffEffectOccupy_start===");
        if (onbrdBills == null || onbrdBills.isEmpty()) {
            LOG.info("====IOnbrdBillDomainService_cannot_find_onbrdbill===");
            return;
        }
        // Every failure inside, including a failed dimension lookup and a non-success reply, is
        // logged below and rethrown to the caller.
        try {
            LOG.info("====queryStaffDynamicdimension===");
            List<Map<String, String>> dimension = queryStaffDynamicdimension();
            LOG.info("====queryStaffDynamicdimension_result:{}===", dimension);
            String staffAdminOrg = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("staff_adminorg");
            LOG.info("====staffAdminOrg:{}===", staffAdminOrg);
            List<StaffUseInParam> allStaffUseInParams = new ArrayList<>(onbrdBills.size() * 2);
            // 构建入参
            StaffUseParam staffUseParam = new StaffUseParam();
            for (DynamicObject onbrdBillInfo : onbrdBills) {
                StaffUseInParam staffUseInParam = new StaffUseInParam();
                staffUseInParam.setCandidateId(onbrdBillInfo.getLong("candidate.id"));
                //员工Id（取ba_em_tid）、员工任职Id（取ba_po_tid）
                staffUseInParam.setEmployeeId(onbrdBillInfo.getLong("ba_em_tid"));
                staffUseInParam.setEmpposorgrelId(onbrdBillInfo.getLong("ba_po_tid.id"));
                staffUseInParam.setOrgTeamId(getOrgTeamId(onbrdBillInfo, staffAdminOrg));
                staffUseInParam.setPositionId(getPositionId(onbrdBillInfo));
                staffUseInParam.setJobId(getJobId(onbrdBillInfo, onbrdBillInfo.getDynamicObject("ba_po_position")));
                staffUseInParam.setJobLevelId(onbrdBillInfo.getLong("ajoblevel.id"));
                staffUseInParam.setLaborRelTypeId(onbrdBillInfo.getLong("ba_e_laborreltype.id"));
                staffUseInParam.setEffDate(onbrdBillInfo.getDate("b_effectivedate"));
                //业务单据id
                staffUseInParam.setBizBillId(onbrdBillInfo.getLong("id"));
                //异动事件
                staffUseInParam.setChangeEventNumber("1020_S");
                if (dimension != null && !dimension.isEmpty()) {
                    Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimension.size());
                    dimension.forEach(item -> other.put(item.get("staffdimension"), getDimensionValue(item.get("mapfield"), onbrdBillInfo)));
                    staffUseInParam.setOther(other);
                }
                allStaffUseInParams.add(staffUseInParam);
            }
            staffUseParam.setStaffUseInParamList(allStaffUseInParams);
            LOG.info("onbrdStaffEffectOccupy_start_invoke_staffEffectOccupy_param :{}", staffUseParam.toString());
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService(
                    "haos", "IHAOSStaffUseService", "staffEffectOccupy", new Object[]{staffUseParam});
            LOG.info("onbrdStaffEffectOccupy_start_invoke_staffEffectOccupy_response :{}", response);
            // A non-success reply prefers the service's own error message and falls back to a
            // generic retry text when that message is empty.
            if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                }
                throw new KDBizException(ResManager.loadKDString("调用编制服务异常，请稍后重试。", "TransferStaffServiceImpl_0", "hr-hom-business", new Object[0]));
            }
            LOG.info("onbrdStaffEffectOccupy_end_invoke_staffEffectOccupy");
        } catch (Exception exception) {
            LOG.error("fail_to_staffEffectOccupy");
            LOG.error(exception);
            throw exception;
        }
        LOG.info("====onbrdObjStaffEffectOccupy_end===");
    }

    /**
     * Loads the bills by id and asks the service to abort their occupation, sending only the
     * candidate id and bill id of each. Ids that match no stored bill are dropped, and if none
     * match no call is made.
     */
    @Override
    public void onbrdStaffAbortOccupy(List<Long> onbrdBills) {
        // 查询入职对象
        QFilter filter = new QFilter("id", "in", onbrdBills);
        DynamicObject[] onbrdBillInfos = IOnbrdBillDomainService.getInstance().findOnbrdBills(getSelectProperties(), filter);
        if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
            LOG.info("====sendMsgForOnbrdBreakUp cannot find onbrdbill:===");
            return;
        }
        // A KDBizException, which covers a non-success reply, is logged and rethrown; other
        // exceptions from the call, and any from the load above, reach the caller.
        try {
            List<StaffUseInParam> allStaffUseInParams = new ArrayList<>(onbrdBills.size() * 2);
            StaffUseParam staffUseParam = new StaffUseParam();
            for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
                StaffUseInParam staffUseInParam = new StaffUseInParam();
                staffUseInParam.setCandidateId(onbrdBillInfo.getLong("candidate.id"));
                staffUseInParam.setBizBillId(onbrdBillInfo.getLong("id"));
                allStaffUseInParams.add(staffUseInParam);
            }
            staffUseParam.setStaffUseInParamList(allStaffUseInParams);
            LOG.info("IHAOSStaffUseService start invoke staffAbortOccupy param :{}", staffUseParam.toString());
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService(
                    "haos", "IHAOSStaffUseService", "staffAbortOccupy", new Object[]{staffUseParam});
            if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                }
                throw new KDBizException(ResManager.loadKDString("调用编制服务异常，请稍后重试。", "TransferStaffServiceImpl_0", "hr-hom-business", new Object[0]));
            }
            LOG.info("IHAOSStaffUseService end invoke staffAbortOccupy");
        } catch (KDBizException exception) {
            LOG.error(exception);
            LOG.error("fail to staffAbortOccupy");
            throw exception;
        }
    }

    /**
     * Builds a before-change and an after-change entry for each stored bill from the same loaded
     * snapshot, both marked as updates, with the before-change group first. The groups come from
     * separate buildStaffUseInParams calls, so plugins are asked once per group for each bill.
     */
    @Override
    public StaffUseParam getStaffUseParamTCCBeforeOnbrd(List<Long> onbrdBillIds) {
        StaffUseParam staffUseParam = new StaffUseParam();
        List<StaffUseInParam> allStaffUseInParams = new ArrayList<>(onbrdBillIds.size() * 2);

        QFilter filter = new QFilter("id", "in", onbrdBillIds);
        DynamicObject[] onbrdBillFromDBs = IOnbrdBillDomainService.getInstance()
                .findOnbrdBills(getSelectProperties(), filter);
        allStaffUseInParams.addAll(buildStaffUseInParams(onbrdBillFromDBs, true, true));
        allStaffUseInParams.addAll(buildStaffUseInParams(onbrdBillFromDBs, false, true));
        staffUseParam.setStaffUseInParamList(allStaffUseInParams);
        return staffUseParam;
    }

    @Override
    public List<Map<String, String>> queryStaffDynamicdimension() throws KDBizException {
        final String errorMsg = ResManager.loadKDString("查询维度异常，请联系编制业务管理员处理。", "StaffUseServiceImpl_8",
                "hr-hom-business", new Object[0]);
        StaffResponse<List<Map<String, String>>> result;
        try {
            result = IHrmpExternalService.getInstance().queryStaffDynamicdimension("hom_onbrdinfo");
            LOG.info("queryStaffDynamicdimension end,result={}", result);
            if (!result.isSuccess()) {
                List<String> errorList = result.getErrorMsg();
                String errmsg = errorMsg;
                if (errorList != null && !errorList.isEmpty()) {
                    errmsg = errorList.get(0);
                }
                throw new KDBizException(errmsg);
            }
            return (List) result.getData();
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception in the block is rethrown as a KDBizException with the generic message.
            // Callers such as getStaffUseInParamForQuery therefore fail outright when the mapping
            // cannot be read.
            throw new KDBizException(errorMsg);
        }
    }

    /**
     * Returns, per bill id, the service's reasons for refusing the staff use, joined by "\r\n", so
     * reasons "A" and "B" give "A\r\nB". Bills the service allows, refuses without reasons or
     * omits get no entry, so an empty map means no refusal. When currObjs are given they are used
     * as is, and onbrdBillIds only sizes the map.
     */
    @Override
    public Map<Long, Optional<String>> validateStaffUse(Collection<Long> onbrdBillIds, String opCode, DynamicObject... currObjs) {
        Map<Long, Optional<String>> resultMap = Maps.newHashMapWithExpectedSize(onbrdBillIds.size());


        DynamicObject[] onbrdBillsFromDB;

        if (HRArrayUtils.isEmpty(currObjs)){
            QFilter idFilter = new QFilter("id", "in", onbrdBillIds);
            onbrdBillsFromDB = IOnbrdBillDomainService.getInstance()
                    .findOnbrdBills(getSelectProperties(), idFilter);
        }else{
            onbrdBillsFromDB = currObjs;
        }

        Map<Long,StaffQueryOutParam> queryOutParamMap = queryStaffUseInfos(onbrdBillsFromDB, opCode);
        for (DynamicObject onbrdBillInfo : onbrdBillsFromDB) {
            Long candidateId = onbrdBillInfo.getLong("candidate.id");
            // Results are keyed by candidate id, so bills sharing a candidate read the same
            // result.
            StaffQueryOutParam staffQueryOutParam = queryOutParamMap.get(candidateId);
            if (staffQueryOutParam != null && !staffQueryOutParam.isAllow() && !CollectionUtils.isEmpty(staffQueryOutParam.getReasonList())) {
                LOG.info("staffQueryOutParam:{}",staffQueryOutParam.toString());
                StringJoiner stringJoiner = new StringJoiner("\r\n");
                staffQueryOutParam.getReasonList().forEach(stringJoiner::add);
                resultMap.put(onbrdBillInfo.getLong("id"), Optional.of(stringJoiner.toString()));
            }
        }

        return resultMap;
    }

    /**
     * Turns a staff-call failure into a user tip. For a TCCTryException the cause chain is
     * searched for the first KDBizException, a KDBizException is used directly, and anything else
     * is only logged. The tip is the over-staffing text unless the found exception carries error
     * code "hrmp.haos.wrongParams", which switches it to the parameter-error text.
     */
    @Override
    public String getErrorTipWithException(Exception exception) {
        KDBizException kdBizException = null;
        if (exception instanceof TCCTryException) {
            Throwable throwable = exception;
            // Example: a TCCTryException caused by a RuntimeException caused by a KDBizException
            // with that code yields the parameter-error tip. A chain with no KDBizException runs
            // to a null cause and yields the default tip.
            do {
                throwable = throwable.getCause();
                if (throwable instanceof KDBizException) {
                    kdBizException = (KDBizException) throwable;
                    break;
                }
            } while (throwable != null);
        } else if (exception instanceof KDBizException) {
            kdBizException = (KDBizException) exception;
        } else {
            LOG.error(exception);
        }

        String errorTip = ResManager.loadKDString("超编异常，请联系编制业务管理员处理。", "StaffUseServiceImpl_6",
                "hr-hom-business", new Object[0]);
        if (kdBizException != null && kdBizException.getErrorCode() != null
                && HRStringUtils.equals("hrmp.haos.wrongParams", kdBizException.getErrorCode().getCode())) {
            errorTip = ResManager.loadKDString("参数错误，请联系编制业务管理员处理。", "StaffUseServiceImpl_7",
                    "hr-hom-business", new Object[0]);
        }
        return errorTip;
    }
}
