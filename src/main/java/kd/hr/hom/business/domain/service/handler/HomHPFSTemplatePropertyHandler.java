/*
 * Adds per-person change data from onboarding bills to the change records held by
 * ChgRecordOpHelper, covering cadre, job relation, probation, tutor, service length and employee
 * basics. buildOpCustomPersonParams loads the bills' candidates in one query. It then finds each
 * bill's change record by its affrecord id and runs the setOp steps in a fixed order. Each step
 * either reuses a matching paramentry row or adds one, and writes the built entity into it as
 * JSON. The singleton's perSerLenStartDateField is written at the start of every batch and read
 * while service length is built. After the loop, setOpJobRel may replace the helper's whole
 * change-record map with the one a remote service returns.
 */
package kd.hr.hom.business.domain.service.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.common.util.DateUtils;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;
import kd.sdk.hr.hrpi.common.enums.EmployeeModelConfigTypeEnum;

/**
 * 构建HPFS变动记录属性对象
 */
public class HomHPFSTemplatePropertyHandler {

    private static final Log LOG = LogFactory.getLog(HomHPFSTemplatePropertyHandler.class);

    /**
     * One shared instance; every caller goes through getInstance, so the field below is shared by
     * all batches.
     */
    private static final HomHPFSTemplatePropertyHandler handler = new HomHPFSTemplatePropertyHandler();

    /**
     * Holds the business value for key perserlen_startdate_field. It is reassigned at the start of
     * each buildOpCustomPersonParams call and read only in setOpServiceTime, so that method sees
     * the value loaded for the current batch.
     */
    private String perSerLenStartDateField;

    /**
     * Private so that getInstance is the only way to obtain the handler.
     */
    private HomHPFSTemplatePropertyHandler() {
    }

    public static HomHPFSTemplatePropertyHandler getInstance() {
        return handler;
    }

    /**
     * 构造干部、岗位、试用期、导师、司龄、员工信息及任职资格变动
     */
    public void buildOpCustomPersonParams(DynamicObject[] dataEntities) {
        // 获取当前单据的变动记录
        Map<Long, DynamicObject> recordObjMaps = ChgRecordOpHelper.getChgRecords();
        // Candidate ids are collected into a set, so bills that share a candidate cause a single
        // load of that candidate.
        Set<Long> candidateIds = Arrays.stream(dataEntities).map(bill -> bill.getDynamicObject("candidate").getLong("id")).collect(Collectors.toSet());
        HRBaseServiceHelper appServiceHelper = new HRBaseServiceHelper("hcf_candidate");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        DynamicObject[] candidateInfo = appServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // If two loaded rows ever share an id, the merge function keeps the first one.
        Map<Long, DynamicObject> condidateIdDyMapping = Arrays.stream(candidateInfo).collect(Collectors.toMap(item -> item.getLong("id"), candidate -> candidate, (v1, v2) -> v1));

        // Fetched once per batch and passed to every parse and serialize call below, so all rows
        // use the same privacy settings.
        String privacyPropJson = ChgUtils.getPrivacyPropJson();
        // Must be set before the loop because setOpServiceTime reads this field instead of taking
        // a parameter.
        perSerLenStartDateField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("perserlen_startdate_field");
        for (DynamicObject dataEntity : dataEntities) {
            Long affRecordId = dataEntity.getLong("affrecord");
            DynamicObject assignment = this.getAssignment(dataEntity);
            DynamicObject employee = this.getEmployee(dataEntity);
            // Every setOp step below writes into this same record object, so later steps see rows
            // added by earlier ones. For example, setOpTeacherInfo checks whether paramentry is
            // empty after the cadre, job and probation steps may already have appended rows.
            DynamicObject recordObj = recordObjMaps.get(affRecordId);
            this.setOpCadreInfo(dataEntity, recordObj, employee, privacyPropJson);
            this.setOpJobInfo(dataEntity, recordObj, assignment, employee, privacyPropJson);
            // 设置试用期
            this.setOpProbationtimeBaseInfo(dataEntity, recordObj, assignment, employee, privacyPropJson);
            this.setOpTeacherInfo(dataEntity, recordObj, assignment, employee, privacyPropJson);
            this.setOpServiceTime(dataEntity, recordObj, assignment, employee, condidateIdDyMapping, privacyPropJson);
            this.setOpEmployeeInfo(dataEntity, recordObj, privacyPropJson);
        }

        // 任职资格变动
        setOpJobRel(dataEntities, recordObjMaps);
    }

    /**
     * Only bills with both ajoblevel and ajobgrade filled are sent. setOpJobInfo returns early
     * only when both are empty, so a bill with just one of them still gets an hrpi_empjobrel row
     * in the loop but is not sent here.
     */
    private void setOpJobRel(DynamicObject[] dataEntities, Map<Long, DynamicObject> recordObjMaps) {
        // 保留需要变动任职资格的单据
        DynamicObject[] changedBillDys = Arrays.stream(dataEntities)
                .filter(bill -> !HRObjectUtils.isEmpty(bill.getDynamicObject("ajoblevel")) && !HRObjectUtils.isEmpty(bill.getDynamicObject("ajobgrade")))
                .toArray(DynamicObject[]::new);
        LOG.info("HomHPFSTemplatePropertyHandler.setOpJobRel changedBillDys size:{}", changedBillDys.length);
        // With nothing to send, the change records stay exactly as the loop left them.
        if (changedBillDys.length == 0) {
            return;
        }

        // 构造入参，单据数据，变动记录，变动数据
        Map<String, Object> params = new HashMap<>(16);
        // The filtered bills and the current record map are passed under these keys, together with
        // fieldMapping when it is available.
        params.put("billData", changedBillDys);
        params.put("affRecordData", recordObjMaps);

        // 获取字段映射并补充单据字段
        Map<String, String> fieldMapping = (Map<String, String>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSJobPostChgService", "buildFieldMapping", new Object[]{});
        // A null mapping does not stop the call; the service is still invoked, only without the
        // fieldMapping key.
        if (fieldMapping == null) {
            LOG.warn("HomHPFSTemplatePropertyHandler.setOpJobRel: fieldMapping is null, skip params.put");
        } else {
            // Adds target-field to bill-field pairs for the job fields. For example, hrbu is read
            // from the bill field ajobscmorg, the same pairing opCreateJobInfo uses when it sets
            // hrbu.
            fieldMapping.put("jobclass", "jobclass");
            fieldMapping.put("hrbu", "ajobscmorg");
            fieldMapping.put("jobfamily", "jobfamily");
            fieldMapping.put("jobseq", "jobseq");
            fieldMapping.put("joblevelscm", "joblevelscm");
            fieldMapping.put("jobgradescm", "jobgradescm");
            params.put("fieldMapping", fieldMapping);
        }

        Object resultObj = HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSJobPostChgService", "handleEmpJobRel", new Object[]{params});
        // If the result is not a Map, or affRecordData is not a DynamicObject array, the helper's
        // change records are left untouched.
        if (resultObj instanceof Map) {
            Map<String, Object> resultMap = (Map<String, Object>)resultObj;
            Object newAffRecordObj = resultMap.get("affRecordData");
            if (newAffRecordObj instanceof DynamicObject[]) {
                DynamicObject[] affRecordArray = (DynamicObject[]) newAffRecordObj;
                // Null entries are dropped and the rest are keyed by id, keeping the first on
                // duplicates. The resulting map then replaces the helper's records as a whole.
                Map<Long, DynamicObject> newAffRecordMap = Arrays.stream(affRecordArray).filter(Objects::nonNull).collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (k1, k2) -> k1));
                ChgRecordOpHelper.setChgRecords(newAffRecordMap);
                LOG.info("HomHPFSTemplatePropertyHandler.setOpJobRel refresh affRecordMap from microservice, size={}", newAffRecordMap.size());
            }
        }
    }

    /**
     * Takes the employee from ba_em_tid when that field holds an object, falling back to bb_em_tid
     * when it is empty. Otherwise ba_em_tid holds a plain id, and an empty hrpi_employee object
     * carrying only that id is built instead.
     */
    private DynamicObject getEmployee(DynamicObject bill) {
        LOG.info("create employee ba_em_tid:{}, bb_em_tid:{}", bill.get("ba_em_tid"), bill.getLong("bb_em_tid.id"));
        if(bill.get("ba_em_tid") instanceof DynamicObject){
            LOG.info("=================create employee by obj==================");
            return HRObjectUtils.isEmpty(bill.getDynamicObject("ba_em_tid")) ? bill.getDynamicObject("bb_em_tid") : bill.getDynamicObject("ba_em_tid");
        }else{
            LOG.info("=================create employee by id==================");
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
            // A zero id falls back to the before-side id. For example, ba_em_tid = 0 and
            // bb_em_tid.id = 1001 give a shell with id 1001.
            employee.set("id", bill.getLong("ba_em_tid") == 0 ? bill.getLong("bb_em_tid.id") : bill.getLong("ba_em_tid"));
            return employee;
        }
    }

    /**
     * Same two-way resolution as getEmployee, applied to ba_a_tid and bb_a_tid for the
     * hrpi_assignment entity.
     */
    private DynamicObject getAssignment(DynamicObject bill) {
        LOG.info("create assignment data:{}", bill.get("ba_a_tid"));
        if(bill.get("ba_a_tid") instanceof DynamicObject){
            LOG.info("=================create assignment by obj==================");
            return  HRObjectUtils.isEmpty(bill.getDynamicObject("ba_a_tid")) ? bill.getDynamicObject("bb_a_tid") : bill.getDynamicObject("ba_a_tid");
        }else{
            LOG.info("=================create assignment by id==================");
            DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").generateEmptyDynamicObject();
            // A zero ba_a_tid falls back to bb_a_tid.id, as in getEmployee.
            assignment.set("id", bill.getLong("ba_a_tid") == 0 ? bill.getLong("bb_a_tid.id") : bill.getLong("ba_a_tid"));
            return assignment;
        }
    }

    /**
     * Builds the hrpi_perserlen after-data. It starts from an existing row's after-data when one
     * exists, and from a fresh object linked to the employee and assignment otherwise. It then
     * fills join dates and, for viewtype 2, the values carried over from the employee's earlier
     * service-length record.
     */
    private void setOpServiceTime(DynamicObject bill, DynamicObject chgRecord, DynamicObject assignment, DynamicObject employee, Map<Long, DynamicObject> canIdDyMapping, String privacyPropJson) {

        String chgEntityNum = "hrpi_perserlen";

        DynamicObjectCollection paramEntry = chgRecord.getDynamicObjectCollection("paramentry");
        // Looks for an existing hrpi_perserlen row in this record; whether it exists decides both
        // how perSerLen is seeded and, at the end, whether the row is updated or added.
        Optional<DynamicObject> perSerLenParamEntryItemOptional = ChgUtils.getParamEntryItem(paramEntry, chgEntityNum, null, null);
        LOG.debug("perSerLenParamEntryItemOptional:{}", perSerLenParamEntryItemOptional.isPresent());

        DynamicObject perSerLen = createDynamicObjectByEntityNum(chgEntityNum);
        // 如果之前存在该变动数据，则以该记录创建，否则创建一个
        if (perSerLenParamEntryItemOptional.isPresent()) {
            DynamicObject perSerLenParamEntryItem = perSerLenParamEntryItemOptional.get();
            String dataAfterTag = perSerLenParamEntryItem.getString("paramdataafter_tag");
            DynamicObject perSerLenFromChg = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord, dataAfterTag, chgEntityNum, privacyPropJson);
            HRDynamicObjectUtils.copy(perSerLenFromChg, perSerLen);
            // The copy also brings over the serialized id, so a newly generated id is set
            // afterwards.
            perSerLen.set("id", ORM.create().genLongId(chgEntityNum));
        } else {
            // 初始化控制字段
            perSerLen = createDynamicObjectByEntityNum(chgEntityNum);
            // Only a newly created row links the employee and assignment here and marks itself as
            // current data; a copied row keeps its own values.
            perSerLen.set("employee", employee);
            perSerLen.set("assignment", assignment);
            perSerLen.set("iscurrentdata", "1");
        }

        // 设置加入工作时间
        DynamicObject candidate = bill.getDynamicObject("candidate");
        long candidateId = candidate.getLong("id");
        // joinworktime is set only when the candidate was loaded; otherwise it keeps whatever the
        // seed object had.
        DynamicObject candidateInfo = canIdDyMapping.get(candidateId);
        if (candidateInfo != null) {
            perSerLen.set("joinworktime", candidateInfo.getDate("joinworktime"));
        }

        Date effectiveDate = bill.getDate("b_effectivedate");
        // The bill's effective date serves as joincomdate and, below, as startdate.
        perSerLen.set("joincomdate", effectiveDate);

        String viewType = bill.getString("viewtype");
        LOG.debug("viewType:{}", viewType);
        // viewtype 为 2 时，根据原司龄数据计算首次入职日期及是否连续司龄
        if (HRStringUtils.equals(viewType, "2")) {
            // These are the before-side ids, so the query below finds the service-length record of
            // the earlier employee and assignment.
            long bEmpId = bill.getLong("bb_em_tid.id");
            long bAssignmentId = bill.getLong("bb_a_tid.id");
            LOG.debug("bEmpId:{},bAssignmentId:{}", bEmpId, bAssignmentId);

            QFilter filter = new QFilter("employee", "=", bEmpId).and(new QFilter("assignment", "=", bAssignmentId));
            DynamicObject beforePerSenLen = RepositoryUtils.queryDynamicObject("hrpi_perserlen", String.join(",", "firstjoincomdate", "comsercount", "comserviceyear", "joincomsercount"), new QFilter[]{filter});
            // With no earlier record, the first join date falls back to the effective date.
            perSerLen.set("firstjoincomdate", beforePerSenLen == null ? effectiveDate : beforePerSenLen.getDate("firstjoincomdate"));
            // 如果缺省值为startdate，不计算连续司龄
            boolean isContinueServiceYear;
            // A config value of startdate turns continuity off whatever the scheme is; otherwise
            // serviceagescheme "2" turns it on. Examples: config "x" with scheme "2" gives true,
            // and config "startdate" with scheme "2" gives false.
            if (HRStringUtils.equals(perSerLenStartDateField, "startdate")) {
                isContinueServiceYear = false;
            } else {
                String serviceAgeScheme = bill.getString("serviceagescheme");
                isContinueServiceYear = HRStringUtils.equals(serviceAgeScheme, "2");
            }
            perSerLen.set("iscontinueserviceyear", isContinueServiceYear);
            // The earlier comsercount is carried into adjustcomtime, and adjuestjoincomtime is
            // always cleared on this path.
            perSerLen.set("adjustcomtime", beforePerSenLen == null ? null : beforePerSenLen.get("comsercount"));
            perSerLen.set("adjuestjoincomtime", null);
            LOG.debug("isContinueServiceYear:{}", isContinueServiceYear);
            if (isContinueServiceYear) {
                // 取上一期间的值
                perSerLen.set("comserviceadjyear", beforePerSenLen == null ? null : beforePerSenLen.get("comserviceyear"));
            } else {
                // Without continuity, all service counters are cleared rather than carried from
                // the seed object.
                perSerLen.set("comsercount", null);
                perSerLen.set("comserviceadjyear", null);
                perSerLen.set("comserviceyear", null);
                perSerLen.set("joincomsercount", null);
            }
        } else {
            // 其他情况首次入职日期取生效日期
            perSerLen.set("firstjoincomdate", effectiveDate);
        }
        // The record is open-ended, running from the effective date to the system's maximum date.
        perSerLen.set("startdate", effectiveDate);
        perSerLen.set("enddate", HRDateTimeUtils.getSysMaxDate());

        // 写入变动内容
        if (perSerLenParamEntryItemOptional.isPresent()) {
            DynamicObject chgRecordEntryItem = perSerLenParamEntryItemOptional.get();
            ChgUtils.setDataAfter(chgRecordEntryItem, perSerLen, privacyPropJson);
        } else {
            DynamicObject chgRecordEntryItem = paramEntry.addNew();
            String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode();
            String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_NOOVERLAP.getType();
            ChgUtils.buildChgRecordEntry(chgRecordEntryItem, "0", chgEntityNum, null, perSerLen, null, employeeModel, timelineModelType, privacyPropJson);
        }

    }

    /**
     * Replaces every hrpi_emptutor row in the record with one new row per tutor selected on the
     * bill's teacher field.
     */
    private void setOpTeacherInfo(DynamicObject bill, DynamicObject chgRecord, DynamicObject assignment, DynamicObject employee, String privacyPropJson) {
        DynamicObjectCollection paramEntry = chgRecord.getDynamicObjectCollection("paramentry");
        if (paramEntry.isEmpty()) {
            return;
        }
        List<Long> removeIds = new ArrayList<>(10);
        // 如果已经存在，删除之前的，全部替换
        for (int i = paramEntry.size() - 1; i >= 0; i--) {
            DynamicObject paramEntryItem = paramEntry.get(i);
            if (HRStringUtils.equals("hrpi_emptutor", paramEntryItem.getString("paramchgentity.number"))) {
                paramEntry.remove(i);
                removeIds.add(paramEntryItem.getLong("paramdataid"));
            }
        }
        LOG.info("removeIds:{}", removeIds);

        DynamicObjectCollection tutorDys = bill.getDynamicObjectCollection("teacher");
        // The bill's file mapping and the record's attparamentry are passed to
        // processTargetEntityMapping for each new tutor entity.
        DynamicObject fileMapping = ChgUtils.getBillFileMapManager(bill);
        DynamicObjectCollection attParamEntry = chgRecord.getDynamicObjectCollection("attparamentry");
        for (DynamicObject tutorDy : tutorDys) {
            DynamicObject entryItem = paramEntry.addNew();
            DynamicObject newTutorInfo = opCreateTutorInfo(chgRecord, entryItem, bill, tutorDy.getLong("fbasedataid.id"), privacyPropJson);
            setAssignment(newTutorInfo, assignment);
            setEmployee(newTutorInfo, employee);
            ChgUtils.processTargetEntityMapping(bill, newTutorInfo, fileMapping, attParamEntry, Boolean.FALSE);
            // Tutor rows use the employee-attach model and pass no timeline type, unlike the
            // assignment-attached entities.
            ChgUtils.buildChgRecordEntry(entryItem, "0", "hrpi_emptutor", null, newTutorInfo, null, EmployeeModelConfigTypeEnum.EMPLOYEE_ATTACH_MODEL.getCode(), null, privacyPropJson);
        }
    }

    // 创建导师信息
    private DynamicObject opCreateTutorInfo(DynamicObject chgRecord, DynamicObject entryItem, DynamicObject bill, Long tutorId, String privacyPropJson) {
        // createtime and relationstartdate both take the bill's effective date. The tutor itself
        // is an hrpi_employee shell that carries only the selected id.
        DynamicObject dataEntity = this.opCreateDynamicObject(chgRecord, entryItem, bill, "hrpi_emptutor", privacyPropJson);
        dataEntity.set("createtime", bill.getDate("b_effectivedate"));
        dataEntity.set("relationstartdate", bill.getDate("b_effectivedate"));

        DynamicObject tutorEmployee = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
        tutorEmployee.set("id", tutorId);
        dataEntity.set("tutor", tutorEmployee);
        return dataEntity;
    }

    // 试用期变动操作
    private void setOpProbationtimeBaseInfo(DynamicObject bill, DynamicObject recordObj, DynamicObject assignment, DynamicObject employee, String privacyProJson) {
        // Probation data is written only for bills flagged isprobation.
        if (!bill.getBoolean("isprobation")) {
            return;
        }
        DynamicObjectCollection entryEntity = recordObj.getDynamicObjectCollection("paramentry");
        // Reuses the record's first mode-0 hrpi_trialperiod row, or appends a new one.
        DynamicObject entryItem = getParamEntry(entryEntity, "hrpi_trialperiod").item2;
        DynamicObject newProbationtimeBaseInfo = OpCreateProbationtimeBaseInfo(recordObj, entryItem, bill, privacyProJson);
        setAssignment(newProbationtimeBaseInfo, assignment);
        setEmployee(newProbationtimeBaseInfo, employee);
        String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode();
        String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_OVERLAP.getType();
        // Probation rows are assignment-attached and use an overlapping interruption timeline.
        ChgUtils.buildChgRecordEntry(entryItem, "0", "hrpi_trialperiod", null, newProbationtimeBaseInfo, null, employeeModel, timelineModelType, privacyProJson);
    }

    // 创建试用期变动信息
    private DynamicObject OpCreateProbationtimeBaseInfo(DynamicObject chgRecord, DynamicObject entryItem, DynamicObject bill, String privacyPropJson) {
        // The trial starts on the effective date. Its expected end date comes from
        // DateUtils.setTransDate(bill), and trialstatus is set to "10".
        DynamicObject probationtimeBaseInfo = this.opCreateDynamicObject(chgRecord, entryItem, bill, "hrpi_trialperiod", privacyPropJson);
        probationtimeBaseInfo.set("probationunit", bill.get("perprobationtime"));
        probationtimeBaseInfo.set("iscurrentdata", "1");
        probationtimeBaseInfo.set("probation", bill.get("probationtime"));
        probationtimeBaseInfo.set("startdate", bill.get("b_effectivedate"));
        probationtimeBaseInfo.set("trialstartdate", bill.get("b_effectivedate"));
        probationtimeBaseInfo.set("probationunit", bill.get("perprobationtime"));
        probationtimeBaseInfo.set("preenddate", DateUtils.setTransDate(bill));
        probationtimeBaseInfo.set("probation", bill.get("probationtime"));
        probationtimeBaseInfo.set("trialstatus", "10");
        return probationtimeBaseInfo;
    }

    /**
     * Returns the first row whose change mode is "0" and whose change entity number matches. When
     * none matches, it appends a new row to the collection and returns that, so every call leaves
     * a row for the caller to fill. Callers use only item2.
     */
    private Tuple<Boolean, DynamicObject> getParamEntry(DynamicObjectCollection entryEntity, String number) {
        for (DynamicObject dynamicObject : entryEntity) {
            // 取变动方式为 0 且实体编码匹配的已有分录
            if ("0".equals(dynamicObject.getString("paramchgmode")) && dynamicObject.get("paramchgentity") != null && HRStringUtils.equals(number, dynamicObject.getDynamicObject("paramchgentity").getString("number"))) {
                return Tuple.create(Boolean.TRUE, dynamicObject);
            }
        }
        return Tuple.create(Boolean.TRUE, entryEntity.addNew());
    }

    // 变动岗位信息
    private void setOpJobInfo(DynamicObject bill, DynamicObject recordObj, DynamicObject assignment, DynamicObject employee, String privacyPropJson) {
        // Skipped only when both level and grade are empty; a bill with either one gets a
        // job-relation row.
        if (HRObjectUtils.isEmpty(bill.getDynamicObject("ajoblevel")) && HRObjectUtils.isEmpty(bill.getDynamicObject("ajobgrade"))) {
            return;
        }
        DynamicObjectCollection entryEntity = recordObj.getDynamicObjectCollection("paramentry");
        DynamicObject entryItem = getParamEntry(entryEntity, "hrpi_empjobrel").item2;
        DynamicObject newJobInfo = opCreateJobInfo(recordObj, entryItem, bill, privacyPropJson);
        setAssignment(newJobInfo, assignment);
        setEmployee(newJobInfo, employee);
        String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode();
        String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_OVERLAP.getType();
        ChgUtils.buildChgRecordEntry(entryItem, "0", "hrpi_empjobrel", null, newJobInfo, null, employeeModel, timelineModelType, privacyPropJson);
    }

    // 创建岗位信息变动
    private DynamicObject opCreateJobInfo(DynamicObject chgRecord, DynamicObject entryItem, DynamicObject bill, String privacyPropJson) {
        // Job data is copied from the bill's after-side fields. For example, joblevel comes from
        // ajoblevel, company from acompanybo, and chgaction from affaction.
        DynamicObject jobInfo = this.opCreateDynamicObject(chgRecord, entryItem, bill, "hrpi_empjobrel", privacyPropJson);
        jobInfo.set("orgrelseq", bill.get("ba_po_orgrelseq"));
        jobInfo.set("adminorg", bill.getDynamicObject("ba_po_adminorgbo"));
        jobInfo.set("jobclass", bill.getDynamicObject("jobclass"));
        jobInfo.set("joblevel", bill.getDynamicObject("ajoblevel"));
        jobInfo.set("jobscm", bill.getDynamicObject("ajobscm"));
        jobInfo.set("hrbu", bill.getDynamicObject("ajobscmorg"));
        jobInfo.set("jobseq", bill.getDynamicObject("jobseq"));
        jobInfo.set("jobgradescm", bill.getDynamicObject("jobgradescm"));
        jobInfo.set("jobgrade", bill.getDynamicObject("ajobgrade"));
        jobInfo.set("jobfamily", bill.getDynamicObject("jobfamily"));
        jobInfo.set("chgaction", bill.getDynamicObject("affaction"));
        jobInfo.set("joblevelscm", bill.getDynamicObject("joblevelscm"));
        jobInfo.set("company", bill.getDynamicObject("acompanybo"));
        jobInfo.set("position", bill.getDynamicObject("ba_po_positionbo"));
        jobInfo.set("job", bill.getDynamicObject("ba_po_job"));
        return jobInfo;
    }

    // 构造干部信息变动
    private void setOpCadreInfo(DynamicObject bill, DynamicObject recordObj, DynamicObject employee, String privacyPropJson) {
        DynamicObjectCollection entryEntity = recordObj.getDynamicObjectCollection("paramentry");
        // Cadre data is written only for bills flagged iscadre. The row is employee-attached with
        // a non-overlapping timeline, so no assignment is set on it.
        if (bill.getBoolean("iscadre")) {
            // 获取或新建变动分录
            DynamicObject entryItem = getParamEntry(entryEntity, "hrpi_empcadre").item2;
            DynamicObject newCadreInfo = opCreateCadreInfo(recordObj, entryItem, bill, privacyPropJson);
            setEmployee(newCadreInfo, employee);
            String employeeModel = EmployeeModelConfigTypeEnum.EMPLOYEE_ATTACH_MODEL.getCode();
            String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_NOOVERLAP.getType();
            ChgUtils.buildChgRecordEntry(entryItem, "0", "hrpi_empcadre", null, newCadreInfo, null, employeeModel, timelineModelType, privacyPropJson);
        }
    }

    // 创建干部变动信息
    private DynamicObject opCreateCadreInfo(DynamicObject chgRecord, DynamicObject entryItem, DynamicObject bill, String privacyPropJson) {
        DynamicObject cadreInfo = this.opCreateDynamicObject(chgRecord, entryItem, bill, "hrpi_empcadre", privacyPropJson);
        cadreInfo.set("cadretype", bill.get("cadretype"));
        cadreInfo.set("appremoverel", bill.get("appremoverel"));
        // empposorgrel takes the bill's ba_po_tid value.
        cadreInfo.set("empposorgrel", bill.get("ba_po_tid"));
        return cadreInfo;
    }

    // 修改员工信息
    private void setOpEmployeeInfo(DynamicObject bill, DynamicObject recordObj, String privacyPropJson) {
        // Only rewrites hrpi_employee rows that already exist in the record and never adds one.
        // Rows with empty after-data are skipped.
        String entityNumber = "hrpi_employee";
        DynamicObjectCollection entryEntity = recordObj.getDynamicObjectCollection("paramentry");
        for (DynamicObject dynamicObject : entryEntity) {
            if (dynamicObject.get("paramchgentity") != null && HRStringUtils.equals(entityNumber, dynamicObject.getDynamicObject("paramchgentity").getString("number"))) {
                String dynamicObjectString = dynamicObject.getString("paramdataafter_tag");
                if (HRStringUtils.isEmpty(dynamicObjectString)) {
                    continue;
                }
                try {
                    // Parses the existing employee after-data, overwrites name, headsculpture and
                    // gender from the bill, and serializes it back.
                    DynamicObject emp = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(recordObj, dynamicObjectString, entityNumber, privacyPropJson);
                    if (!HRObjectUtils.isEmpty(emp)) {
                        // 将基本信息转换为新信息
                        emp.set("name", bill.get("ba_em_name"));
                        emp.set("headsculpture", bill.get("picturefield"));
                        emp.set("gender", bill.get("gender"));
                        // 生成新的json
                        String dataAfter = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(emp, privacyPropJson);
                        dynamicObject.set("paramdataafter_tag", dataAfter);
                        // paramdataafter_tag keeps the full JSON, while paramdataafter keeps only
                        // its first 200 characters.
                        dynamicObject.set("paramdataafter", StringUtils.left(dataAfter, 200));
                    }
                } catch (Exception exception) {
                    // A parse or serialize failure is logged; that row keeps its old content and
                    // the loop moves on to the next row.
                    LOG.error(exception);
                }
            }
        }
    }

    /**
     * Sets the field only when the entity type declares it, so one helper serves entity types that
     * have an employee property and those that do not.
     */
    private void setEmployee(DynamicObject dynamicObject, DynamicObject employee) {
        if (dynamicObject.getDataEntityType().getProperties().containsKey("employee")) {
            dynamicObject.set("employee", employee);
        }
    }

    /**
     * Same guard as setEmployee, applied to the assignment property.
     */
    private void setAssignment(DynamicObject dynamicObject, DynamicObject assignment) {
        if (dynamicObject.getDataEntityType().getProperties().containsKey("assignment")) {
            dynamicObject.set("assignment", assignment);
        }
    }

    // 构造DataEntity
    private DynamicObject opCreateDynamicObject(DynamicObject chgRecord, DynamicObject dynamicObject, DynamicObject bill, String entityNumber, String privacyPropJson) {
        // Starts from the row's existing after-data when it parses, otherwise from a fresh object.
        // Then sets startdate to the bill's effective date and enddate to the system maximum date,
        // where the entity has those properties.
        DynamicObject dataEntity = createDynamicObject(chgRecord, dynamicObject, entityNumber, privacyPropJson);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // 设置开始日期
        if (properties.containsKey("startdate")) {
            dataEntity.set("startdate", bill.getDate("b_effectivedate"));
        }
        // 设置结束日期
        if (properties.containsKey("enddate")) {
            dataEntity.set("enddate", HRDateTimeUtils.getSysMaxDate());
        }
        return dataEntity;
    }

    // 直接读取变动数据，没有变动数据直接创建
    public static DynamicObject createDynamicObject(DynamicObject chgRecord, DynamicObject dynamicObject, String entityNum, String privacyPropJson) {
        // Falls back to a fresh object in three cases: no row is given, the row's after-data is
        // empty, or parsing fails or yields an empty object.
        if (dynamicObject == null) {
            return createDynamicObjectByEntityNum(entityNum);
        }
        String dynamicObjectString = dynamicObject.getString("paramdataafter_tag");
        LOG.debug("dynamicObjectString:{}", dynamicObjectString);
        // 如果为空，通过实体编码构造
        if (HRStringUtils.isEmpty(dynamicObjectString)) {
            return createDynamicObjectByEntityNum(entityNum);
        }
        try {
            DynamicObject newDycObj = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord, dynamicObjectString, entityNum, privacyPropJson);
            if (!HRObjectUtils.isEmpty(newDycObj)) {
                return newDycObj;
            }
        } catch (Exception exception) {
            LOG.error(exception);
        }
        return createDynamicObjectByEntityNum(entityNum);
    }

    // 通过实体编码构造
    private static DynamicObject createDynamicObjectByEntityNum(String entityNum) {
        // Builds a fresh instance from cached entity metadata. Every call draws a new long id for
        // that entity, even when the object is later discarded or its fields are overwritten.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        DynamicObject dataEntity = new DynamicObject(dataEntityType, null);
        long id = ORM.create().genLongId(entityNum);
        dataEntity.set("id", id);
        return dataEntity;
    }

}
