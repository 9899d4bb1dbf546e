/*
 * Fills in derived fields on batches of onboarding bill objects and pushes ID-card data back to
 * candidate records. initOnbrdCommonInfo drives a fixed sequence. It trims text, detects rehires
 * by certificate number and numbers new bills. It then resolves company, HR business unit, work
 * places, transfer date, job hierarchy and job level and grade defaults. Each step may read fields
 * an earlier step wrote. Most steps first gather keys across the whole list and fetch related
 * records in one batch call, then write back per bill through maps keyed by bill id, org boid or
 * job id.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.domain.odc.service.BizMserviceInvokeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.business.infrastructure.client.AdminOrgService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.enums.InitTypeEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.hrmp.hrpi.business.infrastructure.utils.LunarcalendarUtil;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hbpm.business.repository.PositionHrRepository;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.common.constants.PosTypeConstants;

/**
 * 初始化Onbrdinfo字段服务
 */
public class OnbrdInfoInitService implements IOnbrdInfoInitService {
    /**
     * Shared by all instances; logs the start and end of a run and failures that are logged
     * instead of thrown.
     */
    private static final Log LOG = LogFactory.getLog(OnbrdInfoInitService.class);


    /**
     * Works on the objects returned by getBizData, in wrapper order, so the list passed on lines
     * up one-to-one with the wrappers whose count is logged at the end.
     */
    @Override
    public void initFieldValue(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        LOG.info("Start initializing OnbrdBillInfos, initType:" + initType);
        List<DynamicObject> onbrdBillInfos = onbrdBillWrapperList.stream().map(HomCommonWrapper::getBizData)
                .collect(Collectors.toList());
        // 初始化onbrdinfo通用信息
        initOnbrdCommonInfo(onbrdBillInfos, initType);
        LOG.info("End initializing OnbrdBillInfos, length:" + onbrdBillWrapperList.size());
    }


    // 初始化onbrdinfo通用信息
    @Override
    public void initOnbrdCommonInfo(List<DynamicObject> onbrdBillList, String initType) {
        // A null or empty list returns before any remote lookup. The steps below depend on their
        // order: company and relationship lookups read the admin org, the contract place copies
        // the work place filled just before it, and setJobLevelGradeScm reads the grade and level
        // picked by setJobLevelGradeWhenOnlyOne.
        if (HRCollUtil.isEmpty(onbrdBillList)) {
            return;
        }
        // 数据格式化
        formatFieldValue(onbrdBillList);
        // 根据证件号判断是否为老员工返聘,然后初始化老员工信息
        setValueByJudgeFormerEmployee(onbrdBillList, initType);
        // 初始化入转调单号
        setBillNo(onbrdBillList, initType);
        // 初始化入转调公司
        setCompany(onbrdBillList);
        // 初始化职务关系
        initRelationshipManagement(onbrdBillList);
        // 初始化工作地
        setWorkPlaceByAdminOrg(onbrdBillList);
        // 设置合同地，如果合同工作地为空，则和工作地保持一致
        setContractLocation(onbrdBillList);
        // 初始化异动日期
        calculateTransDate(onbrdBillList);
        // 初始化岗位人力工作信息-职务类别、序列、族
        initJobInfos(onbrdBillList);
        // 当存在一个（仅一个）对应的职等or职级默认带出该值
        setJobLevelGradeWhenOnlyOne(onbrdBillList);
        // 初始化序列时需要根据职等or职级初始化
        setJobLevelGradeScm(onbrdBillList);
        // 设置任职信息里的岗位类别和岗位状态
        setPostypeInfo(onbrdBillList);
    }

    /**
     * 设置任职信息里的岗位类别和岗位状态
     *
     * @param onbrdBillList 入职申请单
     */
    private void setPostypeInfo(List<DynamicObject> onbrdBillList) {
        // 若为空时，初始化岗位类别为 专职，岗位状态为 在岗
        for (DynamicObject onbrdiInfo : onbrdBillList) {
            // Only an empty value is replaced, so a type already on the bill survives; the id key
            // is written, so no base data object has to be loaded here.
            if (HRObjectUtils.isEmpty(onbrdiInfo.get("ba_po_postype"))) {
                onbrdiInfo.set("ba_po_postype_id", PosTypeConstants.FULL_TIME_EMPLOYMENT_CATEGORY);
            }
            if (HRObjectUtils.isEmpty(onbrdiInfo.get("ba_po_posstatus"))) {
                // Same rule for the post status: a non-empty status is kept, an empty one gets the
                // fixed id 1010.
                onbrdiInfo.set("ba_po_posstatus_id", 1010L);
            }
        }
    }

    /**
     * Trims the localized name and the employee number in place, so later matching and numbering
     * see no stray spaces; for example " E001 " becomes "E001".
     */
    private void formatFieldValue(List<DynamicObject> onbrdBillList) {
        for (DynamicObject onbrdBill : onbrdBillList) {
            ILocaleString name = onbrdBill.getLocaleString("ba_em_name");
            // The name is touched only when it holds a non-null value for the current locale, and
            // only that locale's value is trimmed; the edited locale string is then set back on
            // the bill.
            if (name != null && !name.isEmpty() && name.getLocaleValue() != null) {
                name.setLocaleValue(name.getLocaleValue().trim());
                onbrdBill.set("ba_em_name", name);
            }
            String employeeNo = onbrdBill.getString("ba_em_empnumber");
            // A null employee number stays null rather than becoming an empty string.
            if (employeeNo != null) {
                onbrdBill.set("ba_em_empnumber", employeeNo.trim());
            }
        }
    }

    /**
     * Bill numbers are generated only for new import and OpenAPI creation; for other init types
     * billno is left as given.
     */
    private void setBillNo(List<DynamicObject> onbrdBillList, String initType) {
        if (InitTypeEnum.ONBRD_NEW_IMPORT.getValue().equals(initType)
                || InitTypeEnum.ONBRD_NEW_OPENAPI.getValue().equals(initType)) {
            // 单据号 根据编码规则生成
            String[] billNos = this
                    .getBatchNumberByCodeRule("hom_onbrdbillbase", "", onbrdBillList.size(),
                            onbrdBillList.toArray(new DynamicObject[0]));
            // index starts at the count of numbers returned and is decremented before use, so
            // numbers are handed out from the end backwards: with three bills and numbers A, B, C,
            // the first bill gets C, the second B and the third A.
            int index = billNos.length;
            // A short batch is only logged, with the two sizes as arguments; the run continues.
            if (index != onbrdBillList.size()) {
                LOG.warn("Fail to getBatchNumber for onbrdbill, onbrdBillInfos:{}, billNos:{}",
                        onbrdBillList.size(), index);
            }
            for (DynamicObject onbrdBill : onbrdBillList) {
                // Because the decrement comes first, a bill that already has a billno still uses
                // up a number, and once the numbers run out the remaining bills get none; with two
                // numbers for three bills the third bill is skipped.
                if (--index < 0) {
                    continue;
                }
                // A billno already on the bill is kept.
                if (!HRStringUtils.isEmpty(onbrdBill.getString("billno"))) {
                    continue;
                }
                onbrdBill.set("billno", billNos[index]);
            }
        }
    }

    /**
     * @see kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService#initBillInfo(List, String)
     */
    @Override
    @Deprecated
    public void initBillInfo(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {

    }

    /**
     * 初始化公司
     *
     * @param onbrdBillList
     */
    private void setCompany(List<DynamicObject> onbrdBillList) {
        // 公司信息默认为行政组织所挂组织公司信息
        Map<Long, DynamicObject> orgCompanyDyMap = this.getOrgAcompanyDyMap(onbrdBillList.toArray(new DynamicObject[0]));
        // Company comes from the map built by getOrgAcompanyDyMap, keyed by bill id; a bill whose
        // admin org has no company gets a null company.
        for (DynamicObject onbrdBill : onbrdBillList) {
            Long onbrdBillId = onbrdBill.getLong("id");
            DynamicObject companyVidDy = orgCompanyDyMap.get(onbrdBillId);
            onbrdBill.set("acompany", companyVidDy);
            // acompanybo holds the company's boid and falls back to 0 rather than null when no
            // company was found.
            onbrdBill.set("acompanybo", Objects.nonNull(companyVidDy) ? companyVidDy.getLong("boid") : 0L);
        }
    }

    /**
     * Two passes: the first gathers work place numbers that need a lookup so they are fetched in
     * one query, the second assigns them. A work place is written only when the bill has a
     * ba_po_workplace property that is still empty, the admin org names a work place, and the
     * fetched record is flagged ispermanworkplace.
     */
    private void setWorkPlaceByAdminOrg(List<DynamicObject> onbrdBillList) {
        // A set, so admin orgs sharing a work place put its number into the query once.
        Collection<String> baseLocNumbers = new HashSet<>();
        for (DynamicObject onbrdBill : onbrdBillList) {
            DynamicObject adminOrg = onbrdBill.getDynamicObject("ba_po_adminorg");
            if (HRObjectUtils.isEmpty(adminOrg)) {
                continue;
            }
            DynamicObject baselocDyo = adminOrg.getDynamicObject("workplace");
            // 如果行政组织中工作地不为空 且申请单中固定工作地为空 给固定工作地赋值
            if (!Objects.isNull(baselocDyo) && onbrdBill.containsProperty("ba_po_workplace")) {
                if (Objects.isNull(onbrdBill.get("ba_po_workplace"))) {
                    baseLocNumbers.add(baselocDyo.getString("number"));
                }
            }
        }
        // Requests the ispermanworkplace field so the second pass can test the flag; the result is
        // keyed by number.
        Map<String, DynamicObject> workPlaceMap = IBaseDataDomainService.getInstance().getBaseDataInfoByNumber("hbss_workplace", baseLocNumbers,
                "ispermanworkplace");
        for (DynamicObject onbrdBill : onbrdBillList) {
            DynamicObject adminOrg = onbrdBill.getDynamicObject("ba_po_adminorg");
            if (HRObjectUtils.isEmpty(adminOrg)) {
                continue;
            }
            DynamicObject baselocDyo = adminOrg.getDynamicObject("workplace");
            // 如果行政组织中工作地不为空 且申请单中固定工作地为空 给固定工作地赋值
            if (!Objects.isNull(baselocDyo) && onbrdBill.containsProperty("ba_po_workplace")) {
                if (Objects.isNull(onbrdBill.get("ba_po_workplace"))) {
                    // Looked up by the same number used when collecting; a work place that was not
                    // found or is not permanent leaves the field empty.
                    DynamicObject baseDyo = workPlaceMap.get(baselocDyo.getString("number"));
                    if (!Objects.isNull(baseDyo) && baseDyo.getBoolean("ispermanworkplace")) {
                        onbrdBill.set("ba_po_workplace", baseDyo);
                    }
                }
            }
        }
    }

    /**
     * Copies the fixed work place into the contract work place only when that place is flagged as
     * a contract work place and the contract place is still empty, so a contract place already
     * chosen is kept.
     */
    private void setContractLocation(List<DynamicObject> onbrdBillList) {
        for (DynamicObject onbrdBill : onbrdBillList) {
            DynamicObject baseLocDy = onbrdBill.getDynamicObject("ba_po_workplace");
            DynamicObject contractLocDy = onbrdBill.getDynamicObject("ba_po_ctrworkplace");
            if (!Objects.isNull(baseLocDy)) {
                // 如果工作地是合同地 但是合同地为空（单据带出的）默认等于固定工作地（主动选不为空）
                if (baseLocDy.containsProperty("iscontractworkplace")) {
                    if (baseLocDy.getBoolean("iscontractworkplace") && Objects.isNull(contractLocDy)) {
                        onbrdBill.set("ba_po_ctrworkplace", baseLocDy);
                    }
                }
            }
        }
    }

    private void calculateTransDate(List<DynamicObject> onbrdBillList) {
        for (DynamicObject onbrdBill : onbrdBillList) {
            // Recomputed on every run from the bill's current fields, replacing any transdate
            // already present.
            onbrdBill.set("transdate", DateUtils.setTransDate(onbrdBill));
        }
    }

    /**
     * 初始化职务管理关系信息
     *
     * @param onbrdBillList 入转调单
     */
    private void initRelationshipManagement(List<DynamicObject> onbrdBillList) {
        // Admin org boids across the batch, deduplicated so the repository is queried once.
        Set<Long> adminorgBoIdSet = onbrdBillList.stream().map(onbrd -> onbrd.getLong("ba_po_adminorg.boid"))
                .collect(Collectors.toSet());

        // Keyed by boid and used below for both the managing admin org bo and the position admin
        // org bo.
        Map<Long, DynamicObject> adminOrgBoidToMap = AdminOrgHrRepository.getInstance()
                .getDynByIds(adminorgBoIdSet);

        // HR业务组织
        Map<Long, DynamicObject> hrBuOrgMap = this.getHRBuOrgMap(onbrdBillList.toArray(new DynamicObject[0]));

        // The current request org is the default for org and ajobscmorg; initJobInfos later clears
        // ajobscmorg and refills it only from job data.
        long orgId = RequestContext.get().getOrgId();
        for (DynamicObject onbrdBill : onbrdBillList) {
            if (HRObjectUtils.isEmpty(onbrdBill.get("org"))) {
                onbrdBill.set("org", orgId);
            }
            if (HRObjectUtils.isEmpty(onbrdBill.get("ajobscmorg"))) {
                onbrdBill.set("ajobscmorg", orgId);
            }
            Long onbrdBillId = onbrdBill.getLong("id");
            // HR business unit per bill id from getHRBuOrgMap; null when the admin org is missing
            // or has no unit.
            onbrdBill.set("ba_a_org", hrBuOrgMap.get(onbrdBillId));
            // The managing admin org always mirrors the position admin org, overwriting any
            // earlier value.
            onbrdBill.set("ba_a_manageadminorg", onbrdBill.get("ba_po_adminorg"));
            onbrdBill.set("ba_a_manageadminorgbo", adminOrgBoidToMap.get(onbrdBill.getLong("ba_po_adminorg.boid")));
            onbrdBill.set("ba_po_adminorgbo", adminOrgBoidToMap.get(onbrdBill.getLong("ba_po_adminorg.boid")));
        }
    }

    /**
     * Two passes. The first copies the position's job onto the bill, gathers job ids and position
     * boids, and clears ajobscmorg, jobfamily, jobclass and jobseq. After one batch query for job
     * relation info and one for positions, the second pass refills those fields from the job and
     * sets the job scheme and position bo.
     */
    private void initJobInfos(List<DynamicObject> onbrdBillList) {
        List<Long> jobIds = new ArrayList<>(onbrdBillList.size());
        Set<Long> positionBoIds = new HashSet<>(onbrdBillList.size());
        /*
         *处理岗位数据，如果岗位不为空，则用岗位中的职务信息来组装
         **/
        List<Long> jobIdList = onbrdBillList.stream().map(dyn -> dyn.getLong("ba_po_position.job.id"))
                .collect(Collectors.toList());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject[] jobs = hrBaseServiceHelper
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", jobIdList)});
        // Keyed by job id so a position's job can be swapped for its full job record.
        Map<Long, DynamicObject> idToJobDynMap = Arrays.stream(jobs)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        for (DynamicObject onbrdBill : onbrdBillList) {
            DynamicObject positionDy = onbrdBill.getDynamicObject("ba_po_position");
            DynamicObject jobDy = onbrdBill.getDynamicObject("ba_po_job");
            if (!HRObjectUtils.isEmpty(positionDy)) {
                positionBoIds.add(onbrdBill.getLong("ba_po_position.boid"));
                if (!HRObjectUtils.isEmpty(positionDy.getDynamicObject("job"))) {
                    // The position's job replaces any job picked directly on the bill.
                    onbrdBill.set("ba_po_job",
                            idToJobDynMap.get(positionDy.getLong("job.id")));
                    jobIds.add(positionDy.getLong("job.id"));
                }
            }
            // Bills without a position fall back to the job chosen on the bill.
            if (HRObjectUtils.isEmpty(positionDy) && !HRObjectUtils.isEmpty(jobDy)) {
                jobIds.add(jobDy.getLong("id"));
            }
            // Cleared for every bill so earlier values, including the default org from
            // initRelationshipManagement, do not remain; they are set again below only from job
            // relation data.
            onbrdBill.set("ajobscmorg", null);
            onbrdBill.set("jobfamily", null);
            onbrdBill.set("jobclass", null);
            onbrdBill.set("jobseq", null);
        }
        // The presized empty map stays when no job ids were gathered, so the lookups below find
        // nothing instead of failing.
        Map<Long, Map<String, Object>> jobRelationInfoMap = new HashMap<Long, Map<String, Object>>(jobIds.size());
        if (!HRCollUtil.isEmpty(jobIds)) {
            jobRelationInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(jobIds);
        }
        Map<Long, DynamicObject> positionMap = Maps.newHashMapWithExpectedSize(positionBoIds.size());
        if (positionBoIds.size() > 0) {
            positionMap = PositionHrRepository.getInstance().getDynByIds(positionBoIds);
        }
        for (DynamicObject onbrdBill : onbrdBillList) {
            // Read after the first pass, so this is the position's job when the bill has a
            // position.
            long jobId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBill, "ba_po_job");
            DynamicObject positionDy = onbrdBill.getDynamicObject("ba_po_position");
            if (!HRObjectUtils.isEmpty(positionDy)) {
                // The position's job scheme is the default; it is replaced below when the job has
                // exactly one scheme.
                onbrdBill.set("ajobscm", positionDy.get("jobscm"));
                onbrdBill.set("ba_po_positionbo", positionMap.get(positionDy.getLong("boid")));
            }
            // A bill with no job, or a job without relation data, keeps the fields cleared in the
            // first pass.
            if (!HRMapUtils.isEmpty(jobRelationInfoMap.get(jobId))) {
                Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(jobId);
                // 设置管理编制职务序列
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobscmorg", jobRelationInfo.get("createOrg"));
                // 设置职务序列
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobseq",
                        jobRelationInfo.get("jobseq"));
                // 设置职务族
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobfamily",
                        jobRelationInfo.get("jobfamily"));
                // 设置职务类
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobclass",
                        jobRelationInfo.get("jobclass"));
                // 如果序列仅有一个，带出岗位序列
                DynamicObjectCollection jobscms = (DynamicObjectCollection) jobRelationInfo.get("jobscms");
                if (!CollectionUtils.isEmpty(jobscms)) {
                    // 获取职务序列
                    if (jobscms.size() == 1) {
                        // A single scheme is unambiguous and is taken; with two or more, the value
                        // from the position, or none, stays.
                        onbrdBill.set("ajobscm", jobscms.get(0).get("fbasedataid"));
                    }
                }
            }
        }

    }

    /**
     * 当存在一个（仅一个）对应的职等或者职级，默认带出该值
     *
     * @param onbrdBillList 入转调单
     */
    private void setJobLevelGradeWhenOnlyOne(List<DynamicObject> onbrdBillList) {
        // Bills with a position are queried by position id and bills without one by job id; each
        // remote lookup is skipped when its id list is empty.
        List<Long> jobIds = new ArrayList<>(onbrdBillList.size());
        List<Long> positionIds = new ArrayList<>(onbrdBillList.size());
        for (DynamicObject onbrdBill : onbrdBillList) {
            DynamicObject positionDy = onbrdBill.getDynamicObject("ba_po_position");
            DynamicObject jobDy = onbrdBill.getDynamicObject("ba_po_job");
            if (!HRObjectUtils.isEmpty(positionDy)) {
                positionIds.add(onbrdBill.getLong("ba_po_position.id"));
            }
            if (HRObjectUtils.isEmpty(positionDy) && !HRObjectUtils.isEmpty(jobDy)) {
                jobIds.add(jobDy.getLong("id"));
            }
        }
        Map<Long, Object> jobInfoByPosMap = new HashMap<>();
        if (positionIds.size() > 0) {
            jobInfoByPosMap = BizMserviceInvokeService.getInstance()
                    .queryJobLevelAndJobGradeByPositionIds(positionIds);
        }
        Map<Long, Map<String, Object>> jobInfoByJobMap = new HashMap<>();
        if (jobIds.size() > 0) {
            jobInfoByJobMap = BizMserviceInvokeService.getInstance().getJobLevelGradeRangeInfoByJobIds(jobIds);
        }
        for (DynamicObject onbrdBill : onbrdBillList) {
            // An id with no entry in a map leaves levelGradeMap or jobInfoMap null, and the
            // branches below handle null.
            long positionId = onbrdBill.getLong("ba_po_position.id");
            long jobId = onbrdBill.getLong("ba_po_job.id");
            Map<String, Object> levelGradeMap = (Map<String, Object>) jobInfoByPosMap.get(positionId);
            Map<String, Object> jobInfoMap = jobInfoByJobMap.get(jobId);
            long joblevelscmId = onbrdBill.getLong("joblevelscm.id");
            long jobgradescmId = onbrdBill.getLong("jobgradescm.id");
            // Level and grade schemes are defaulted from the job only when neither is set, so
            // setting just one of them keeps the existing choice. jobInfoMap is filled only from
            // job ids of bills without a position.
            if (joblevelscmId == 0 && jobgradescmId == 0 && jobInfoMap != null) {
                joblevelscmId = getLongValOfCustomParam(jobInfoMap.get("joblevelScmid"));
                jobgradescmId = getLongValOfCustomParam(jobInfoMap.get("jobgradeScmid"));
                // The job's create org overrides ajobscmorg only for a bill with a job and no
                // position.
                if (positionId == 0L && jobId != 0L) {
                    onbrdBill.set("ajobscmorg", jobInfoMap.get("createOrg"));
                }
                // Written through the _id keys; a scheme missing from the job info becomes id 0
                // through getLongValOfCustomParam.
                onbrdBill.set(parseFieldKey("joblevelscm"), joblevelscmId);
                onbrdBill.set(parseFieldKey("jobgradescm"), jobgradescmId);
            }
            // 如果职等仅有一个，带出该职等
            List<DynamicObject> jobGrades = !ObjectUtils.isEmpty(levelGradeMap)
                    && !ObjectUtils.isEmpty(levelGradeMap.get("jobGradeData"))
                    ? (List<DynamicObject>) levelGradeMap.get("jobGradeData") :
                    new ArrayList<DynamicObject>();
            if (CollectionUtils.isEmpty(jobGrades) && jobInfoMap != null) {
                jobGrades = (List<DynamicObject>) jobInfoMap.get("jobgradeRanges");
            }
            // 获取职等范围
            if (!CollectionUtils.isEmpty(jobGrades)) {
                // One grade is taken as the default; with several, ajobgrade stays as it was.
                if (jobGrades.size() == 1) {
                    onbrdBill.set("ajobgrade", jobGrades.get(0));
                }
            }
            // 如果职级仅有一个，带出该职级
            List<DynamicObject> jobleves = !ObjectUtils.isEmpty(levelGradeMap)
                    && !ObjectUtils.isEmpty(levelGradeMap.get("jobLevelData"))
                    ? (List<DynamicObject>) levelGradeMap.get("jobLevelData") :
                    new ArrayList<DynamicObject>();
            if (CollectionUtils.isEmpty(jobleves) && jobInfoMap != null) {
                jobleves = (List<DynamicObject>) jobInfoMap.get("joblevelRanges");
            }
            // 获取职级范围
            if (!CollectionUtils.isEmpty(jobleves)) {
                // Same rule for the level: only a single candidate level is filled in.
                if (jobleves.size() == 1) {
                    onbrdBill.set("ajoblevel", jobleves.get(0));
                }
            }
        }

    }

    /**
     * Turns a value that may be a Long, a DynamicObject or something else into a long id: null
     * gives 0, 5L gives 5, a DynamicObject gives its id, the string "12" gives 12, and a
     * non-numeric string throws NumberFormatException.
     */
    private static long getLongValOfCustomParam(Object object) {
        if (object == null) {
            return 0;
        }
        if (object instanceof Long) {
            return (Long) object;
        }
        if (object instanceof DynamicObject) {
            return ((DynamicObject) object).getLong("id");
        }
        return Long.parseLong(object.toString());
    }


    /**
     * Builds the id key of a reference field so an id can be set directly; for example
     * "jobgradescm" becomes "jobgradescm_id".
     */
    private String parseFieldKey(String fieldKey) {
        return fieldKey + "_id";
    }

    /**
     * 将职等自动带入职等序列，将职级自动带入职级序列
     *
     * @param onbrdBillList
     */
    private void setJobLevelGradeScm(List<DynamicObject> onbrdBillList) {
        // Relies on the grade and level picked in setJobLevelGradeWhenOnlyOne, which must run
        // first.
        for (DynamicObject onbrdBill : onbrdBillList) {

            // 如果职等只维护一个值，则默认带入
            DynamicObject jobgradeNew = onbrdBill.getDynamicObject("ajobgrade");
            if (jobgradeNew != null && jobgradeNew.containsProperty("jobgradescm")) {
                List<Long> jobgradescmNew = this.getMulDynamicObjectFieldIdList(jobgradeNew, "jobgradescm");
                // A grade with no schemes clears the bill's grade scheme, one scheme is written by
                // id, and with two or more the current value is kept.
                if (jobgradescmNew.size() == 0) {
                    onbrdBill.set("jobgradescm", null);
                } else if (jobgradescmNew.size() == 1) {
                    onbrdBill.set(parseFieldKey("jobgradescm"), jobgradescmNew.get(0));
                }
            }

            // 如果职级只维护一个值，则默认带入
            DynamicObject joblevelNew = onbrdBill.getDynamicObject("ajoblevel");
            if (joblevelNew != null && joblevelNew.containsProperty("joblevelscm")) {
                List<Long> joblevelscmNew = this.getMulDynamicObjectFieldIdList(joblevelNew, "joblevelscm");
                // Same three cases for the level scheme: none clears it, one sets it, several keep
                // the current value.
                if (joblevelscmNew.size() == 0) {
                    onbrdBill.set("joblevelscm", null);
                } else if (joblevelscmNew.size() == 1) {
                    onbrdBill.set(parseFieldKey("joblevelscm"), joblevelscmNew.get(0));
                }
            }

        }
    }

    /**
     * Returns the non-zero base data ids held in a multi-select field. It returns an empty list,
     * never null, when the entity is null, lacks the field, or the field is not a
     * DynamicObjectCollection; entries with id 0 are dropped.
     */
    private List<Long> getMulDynamicObjectFieldIdList(DynamicObject entity, String fieldName) {
        List<Long> result = new ArrayList<>();
        if (entity == null) {
            return result;
        }
        if (!entity.containsProperty(fieldName)) {
            return result;
        }
        Object fieldValue = entity.get(fieldName);
        if (fieldValue == null) {
            return result;
        }
        if (!(fieldValue instanceof DynamicObjectCollection)) {
            return result;
        }
        DynamicObjectCollection fieldValues = (DynamicObjectCollection) fieldValue;
        return fieldValues.stream().filter(dyn -> dyn.getLong("fbasedataid.id") != 0L)
                .map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toList());
    }


    @Override
    @Deprecated
    public void initJobInfos(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {

    }

    /**
     * Maps each bill id to the HR business unit org for its admin org. Admin org boids are
     * collected, each paired with the business type from a fixed base data record and sent in one
     * HRMP call, and the returned unit ids are loaded as admin org objects. Bills without an admin
     * org are absent from the result; bills whose org has no unit map to null.
     */
    @Override
    public Map<Long, DynamicObject> getHRBuOrgMap(DynamicObject[] onbrdBillInfos) {
        Map<Long, DynamicObject> hrBuOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        Map<Long, Long> onbrdAdminOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        Set<Long> adminorgIdSet = Sets.newHashSetWithExpectedSize(onbrdBillInfos.length);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            // 获取行政组织
            DynamicObject aadminOrg = onbrdBillInfo.getDynamicObject("ba_po_adminorg");
            if (!HRObjectUtils.isEmpty(aadminOrg)) {
                Long orgID = aadminOrg.getLong("boid");
                adminorgIdSet.add(orgID);
                onbrdAdminOrgMap.put(onbrdBillId, orgID);
            }
        }

        // 1.获取入转调业务对应的组织
        DynamicObject bussinessType = IBaseDataDomainService.getInstance().getBaseDataInfoById("hrcs_bussinesstype", BaseDataIdConstants.HRCS_BUSSINESSTYPE_1010, "bussinesstype");
        // When the business type record is missing, 0 is sent as the single type id, so the call
        // still carries one entry per org.
        Set<Long> bussinessTypeIds = ImmutableSet.of(bussinessType == null ? 0L : bussinessType.getLong("bussinesstype.id"));
        // 获取对应组织的业务组织id
        Map<Long, Set<Long>> orgId2BusinessType = adminorgIdSet.stream().collect(Collectors.toMap(adminorgId -> adminorgId, adminorgId -> bussinessTypeIds, (oldValue, newValue) -> newValue));
        // The result is cast to a list of maps holding adminOrgId and hrBuId, with 1010L passed as
        // the second argument.
        List<Map<String, Long>> queryHrBuResultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[] {orgId2BusinessType, 1010L});
        // If two results name the same admin org, the later hrBuId wins.
        Map<Long, Long> adminHRBuOrgMap = queryHrBuResultList.stream().collect(
                Collectors.toMap(hrBuInfoMap -> hrBuInfoMap.get("adminOrgId"),
                        hrBuInfoMap -> hrBuInfoMap.get("hrBuId"), (oldValue, newValue) -> newValue));

        // 查询HR业务组织
        Set<Long> hrBuId = new HashSet<>(adminHRBuOrgMap.values());
        DynamicObject[] hrBuOrgList = AdminOrgService.findAdminOrgById(hrBuId);
        // Records with a repeated id keep the first one.
        Map<Long, DynamicObject> hrBuOrgMapping = Arrays.stream(hrBuOrgList)
                .collect(Collectors.toMap(data -> data.getLong("id"), data -> data, (k1, k2) -> k1));

        for (Map.Entry<Long, Long> entry : onbrdAdminOrgMap.entrySet()) {
            Long orgID = entry.getValue();
            // getOrDefault with null acts like get; a null unit id finds no entry, so the bill
            // maps to null.
            Long hrBuOrg = adminHRBuOrgMap.getOrDefault(orgID, null);
            hrBuOrgMap.put(entry.getKey(), hrBuOrgMapping.get(hrBuOrg));
        }
        return hrBuOrgMap;
    }

    /**
     * Same lookup keyed differently. It takes the admin org id rather than the boid, keys the
     * result by admin org number, and returns the unit id instead of a loaded org object. Bills
     * with the same org number share one entry.
     */
    @Override
    public Map<String, Long> getHRBuOrgMapNew(List<DynamicObject> onbrdBillInfos) {
        Map<String, Long> hrBuOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.size());
        Map<String, Long> onbrdAdminOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.size());
        Set<Long> adminorgIdSet = Sets.newHashSetWithExpectedSize(onbrdBillInfos.size());
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            // 获取行政组织
            DynamicObject aadminOrg = onbrdBillInfo.getDynamicObject("ba_po_adminorg");
            if (HRObjectUtils.isEmpty(aadminOrg)) {
                continue;
            }
            Long orgID = aadminOrg.getLong("id");
            adminorgIdSet.add(orgID);
            onbrdAdminOrgMap.put(aadminOrg.getString("number"), orgID);
        }

        // 1.获取入转调业务对应的组织
        DynamicObject bussinessType = IBaseDataDomainService.getInstance().getBaseDataInfoById("hrcs_bussinesstype", BaseDataIdConstants.HRCS_BUSSINESSTYPE_1010, "bussinesstype");
        Set<Long> bussinessTypeIds = ImmutableSet.of(bussinessType == null ? 0L : bussinessType.getLong("bussinesstype.id"));
        // 获取对应组织的业务组织id
        Map<Long, Set<Long>> orgId2BusinessType = adminorgIdSet.stream().collect(Collectors.toMap(adminorgId -> adminorgId, adminorgId -> bussinessTypeIds, (oldValue, newValue) -> newValue));
        List<Map<String, Long>> queryHrBuResultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[] {orgId2BusinessType, 1010L});
        Map<Long, Long> adminHRBuOrgMap = queryHrBuResultList.stream().collect(
                Collectors.toMap(hrBuInfoMap -> hrBuInfoMap.get("adminOrgId"),
                        hrBuInfoMap -> hrBuInfoMap.get("hrBuId"), (oldValue, newValue) -> newValue));

        for (Map.Entry<String, Long> entry : onbrdAdminOrgMap.entrySet()) {
            Long orgID = entry.getValue();
            Long hrBuOrg = adminHRBuOrgMap.getOrDefault(orgID, null);
            hrBuOrgMap.put(entry.getKey(), hrBuOrg);
        }
        return hrBuOrgMap;
    }

    /**
     * Resolves each bill's company: all admin org boids go into one RPC returning company ids,
     * those are loaded once from haos_adminorghrf7, and each bill id maps to its company object or
     * null.
     */
    private Map<Long, DynamicObject> getOrgAcompanyDyMap(DynamicObject[] onbrdBillInfos) {
        Map<Long, DynamicObject> obdBillCompanyDyMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        List<Long> adminOrgBoIds = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("ba_po_adminorg.boid"))
                .collect(Collectors.toList());
        Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance()
                .getCompanyMapWithAdminorgByRPC(adminOrgBoIds);
        // Distinct company ids; with none, the base data query is skipped and the empty map yields
        // null companies.
        Set<Long> companyIds = orgCompanyMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet());
        Map<Long, DynamicObject> companyDyMaps = new HashMap<>(companyIds.size());
        if (HRCollUtil.isNotEmpty(companyIds)) {
            companyDyMaps = IBaseDataDomainService.getInstance().getBaseDataInfoByIds("haos_adminorghrf7", companyIds,
                    "");
        }
        for (DynamicObject onbrdBill : onbrdBillInfos) {
            Long aadminOrgId = onbrdBill.getLong("ba_po_adminorg.boid");
            Long companyId = orgCompanyMap.get(aadminOrgId);
            DynamicObject companyDy = companyDyMaps.get(companyId);
            obdBillCompanyDyMap.put(onbrdBill.getLong("id"), companyDy);
        }
        return obdBillCompanyDyMap;
    }

    /**
     * 校验是否老员工
     */
    private Map<String, DynamicObject> isFormerEmployee(List<DynamicObject> onrdBillList) {
        // Groups certificate numbers by certificate type id, skipping bills with no type or an
        // empty number, because the lookup takes one type per call; for example two ID-card bills
        // and one passport bill lead to two calls.
        Map<Long, Set<String>> typeAndNumberMap = onrdBillList.stream().filter(
                        dy -> dy.get("certificatetype") != null)
                .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("certificatenumber")))
                .collect(Collectors.groupingBy(
                        dy -> dy.getLong("certificatetype.id"), Collectors.mapping(
                                dy -> dy.getString("certificatenumber"), Collectors.toSet())));
        Map<String, Map<String, Object>> allResultMap = new HashMap<>();
        // One remote call per certificate type, merged into one map keyed by certificate number; a
        // number returned under two types keeps the later entry.
        typeAndNumberMap.forEach((k, v) -> {
            Map<String, Map<String, Object>> resultMap =
                    IHomToHrpiAppService.getInstance().isFormerEmployeeByCreNumberAndCreType(new ArrayList<>(v), k);
            allResultMap.putAll(resultMap);
        });
        // Employee ids come from bb_em_tid in each result; an empty set ends the method with an
        // empty map.
        Set<Object> employeeIds =
                allResultMap.values().stream().map(map -> map.get("bb_em_tid")).collect(Collectors.toSet());
        if (HRCollUtil.isEmpty(employeeIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] employeeDys = HRBaseServiceHelper.create("hrpi_employeenewf7query")
                .loadDynamicObjectArray(employeeIds.toArray());
        // Loaded employees keyed by id; a repeated id keeps the first record.
        Map<Long, DynamicObject> employeeMap = Arrays.stream(employeeDys)
                .collect(Collectors.toMap(employeeDy -> employeeDy.getLong("id"), employeeDy -> employeeDy, (o, n) -> o));
        Map<String, DynamicObject> formerEmployeeMap = new HashMap<>(employeeMap.size());
        allResultMap.forEach((k, v) -> {
            // A result whose employee was not loaded maps its number to null, which the caller
            // treats as no match.
            DynamicObject employeeDy = employeeMap.get(v.get("bb_em_tid"));
            formerEmployeeMap.put(k, employeeDy);
        });
        return formerEmployeeMap;
    }

    /**
     * 根据证件号判断是否为老员工返聘,然后初始化老员工信息
     */
    private void setValueByJudgeFormerEmployee(List<DynamicObject> onrdBillList, String initType) {

        // Rehire detection runs only for new import and OpenAPI creation.
        if (!InitTypeEnum.ONBRD_NEW_IMPORT.getValue().equals(initType) && !InitTypeEnum.ONBRD_NEW_OPENAPI.getValue().equals(initType)) {
            return;
        }
        Map<String, DynamicObject> formerEmployeeMap = isFormerEmployee(onrdBillList);
        for (DynamicObject onbrdBill : onrdBillList) {
            String certificateNumber = onbrdBill.getString("certificatenumber");
            // A bill counts as a rehire only when its certificate number matched a loaded employee
            // record.
            if (!HRStringUtils.isEmpty(certificateNumber) && formerEmployeeMap.get(certificateNumber) != null) {
                DynamicObject employeeDy = formerEmployeeMap.get(certificateNumber);
                // Marks the bill with the again view type and links the former employee; ba_em_tid
                // gets that employee's id, or 0 when the employee is empty.
                onbrdBill.set("viewtype", ViewTypeEnum.AGAIN.getCode());
                onbrdBill.set("bb_em_tid", employeeDy);
                onbrdBill.set("ba_em_tid", HRObjectUtils.isEmpty(employeeDy) ? 0L : employeeDy.getLong("id"));
                // 入转调分录子事件规则
                if (null != onbrdBill.get("bb_em_tid") && null != onbrdBill.get("affaction")) {
                    // 人员信息
                    if (onbrdBill.getDynamicObject("affaction").getBoolean("createnewpersoninfo")) {
                        onbrdBill.set("bb_em_chgtype", null);
                        onbrdBill.set("ba_em_chgtype", "2");
                    } else {
                        onbrdBill.set("bb_em_chgtype", "3");
                        onbrdBill.set("ba_em_chgtype", "0");
                    }
                    // 任职信息
                    if (onbrdBill.getDynamicObject("affaction").getBoolean("createnewassign")) {
                        onbrdBill.set("bb_a_chgtype", null);
                        onbrdBill.set("ba_a_chgtype", "2");
                    } else {
                        onbrdBill.set("bb_a_chgtype", "3");
                        onbrdBill.set("ba_a_chgtype", "0");
                    }
                }

                // 根据再入职规则初始化工号
                DynamicObject onbrdBillCopy = HRBaseServiceHelper.create("hom_onbrdinfo").generateEmptyDynamicObject();
                DynamicObjectUtils.copy(onbrdBill, onbrdBillCopy);
                Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(onbrdBillCopy);
                List<Map<String, Object>> ruleResult =
                        OnbrdAgainRuleUtils.getRuleResult(inputParams, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_SUCCEED.getSceneNumber(), onbrdBillCopy);
                // 工号初始化
                if (!CollectionUtils.isEmpty(ruleResult)) {
                    // Only the first rule result is used; its automatic, service_age and number
                    // entries set the rehire schemes.
                    Map<String, Object> rule = ruleResult.get(0);
                    onbrdBill.set("automaticinfo", rule.get("automatic"));
                    onbrdBill.set("serviceagescheme", rule.get("service_age"));
                    onbrdBill.set("employeenoscheme", rule.get("number"));

                    // 维护新老工号
                    if (!HRObjectUtils.isEmpty(employeeDy)) {
                        LOG.info("###set newemployeeno by lastFile, lastFileId:{}", employeeDy.getLong("id"));
                        // The old employee number is always kept on the before side, and it
                        // becomes the new number only when the rule's number scheme equals the
                        // old-number scheme value.
                        String oldNumber = employeeDy.getString("empnumber");
                        onbrdBill.set("bb_em_empnumber", oldNumber);
                        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(rule.get("number"))) {
                            onbrdBill.set("newemployeeno", oldNumber);
                            onbrdBill.set("ba_em_empnumber", oldNumber);
                        }

                    }

                }
                // Covers the whole list and runs once for each matched rehire bill.
                setAppremoverel(onrdBillList);
            }
        }
    }

    private void setAppremoverel(List<DynamicObject> onrdBillList) {
        // Nothing is set unless the sihc switch reports true.
        Boolean enableSihc = enableSihc();
        if (!enableSihc) {
            return;
        }
        for (DynamicObject onbrdBill : onrdBillList) {
            if (onbrdBill.containsProperty("appdispatchnum")) {
                String appdispatchnum = onbrdBill.getString("appdispatchnum");
                // For each bill with a dispatch number, the appointment or removal entry for the
                // linked employee and that number is attached only when exactly one matches; zero
                // or several leave the field unset.
                if (enableSihc && HRStringUtils.isNotEmpty(appdispatchnum)) {
                    // 根据人员id和单据编号查询唯一对应的任免分录数据
                    DynamicObject[] appointRemovErels = IHomToHrpiAppService.getInstance()
                            .queryAppointRemovErels(onbrdBill.getLong("bb_em_tid.id"), appdispatchnum);
                    if (appointRemovErels.length == 1) {
                        onbrdBill.set("appremoverel", appointRemovErels[0]);
                    }
                }

            }
        }
    }


    /**
     * 是否启用sihc
     *
     * @return 查询失败时返回false
     */
    public Boolean enableSihc() {
        // Starts as false, so a failing service call leaves the feature off; the exception is
        // logged, not thrown.
        Boolean enableSihc = false;
        try {
            enableSihc = (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService",
                    "enableSihc", new Object[] {});
        } catch (Exception e) {
            LOG.error(e);
        }
        return enableSihc;
    }

    /**
     * 获取批量编号(多组织)
     *
     * @param entityNumber
     * @param orgID        组织ID
     * @param dataInfos    数据对象
     * @param count        数量
     * @return 批量编号
     */
    @Override
    public String[] getBatchNumberByCodeRule(String entityNumber, String orgID, int count,
                                             DynamicObject[] dataInfos) {
        // With no usable data object, a blank object of the entity's type is built, because the
        // code rule needs one object to evaluate; only the first object is used for the whole
        // batch.
        if (dataInfos == null || dataInfos.length == 0 || null == dataInfos[0]) {
            dataInfos = new DynamicObject[] {
                    new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber))};
        }

        DynamicObject dataInfo = dataInfos[0];
        return CodeRuleServiceHelper.getBatchNumber(entityNumber, dataInfo, orgID, count);
    }

    @Override
    public String getNumberByCodeRule(String entityNumber, String orgID, DynamicObject dataInfo) {
        // Asks for a batch of one and returns an empty string when nothing came back.
        String[] numbers = this.getBatchNumberByCodeRule(entityNumber, orgID, 1, new DynamicObject[] {dataInfo});
        if (HRArrayUtils.isEmpty(numbers)) {
            LOG.info("getNumberByCodeRule is empty!entityNumber:{},orgID:{}", entityNumber, orgID);
            return "";
        }
        return numbers[0];
    }

    @Override
    public String[] getNumberByCodeRules(DynamicObject dynamicObject, String orgID, int count) {
        // The entity number is taken from the object's own type, so the caller passes only the
        // object.
        return CodeRuleServiceHelper.getBatchNumber(dynamicObject.getDataEntityType().getName(),
                dynamicObject, orgID, count);
    }


    /**
     * 同步新增数据到候选人信息
     *
     * @param rowDataWrapperList BizData 入转调
     */
    @Override
    public void syncInfoToHcf(List<HomCommonWrapper> rowDataWrapperList) {
        // Empty input means no queries and nothing saved.
        if (CollectionUtils.isEmpty(rowDataWrapperList)) {
            return;
        }

        IHcfDataDomainService hcfDataDomainService = IHcfDataDomainService.getInstance();
        // Candidate ids from each bill's candidate reference, used for one combined query.
        List<Long> candidateIds = rowDataWrapperList.stream()
                .map(rowDataWrapper -> rowDataWrapper.getBizData().getLong("candidate.id"))
                .collect(Collectors.toList());
        // 查询候选人基本信息和证件信息
        Map<String, String> entityFieldsMap = Maps.newHashMapWithExpectedSize(2);
        entityFieldsMap.put("hcf_candidate", "");
        entityFieldsMap.put("hcf_cancre", "");
        // One query loads both the candidate base record and its certificate records, keyed by
        // candidate id and then by entity name.
        Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps =
                IHomToHcfAppService.getInstance().queryCandidateMap(candidateIds, entityFieldsMap);
        Map<Long, DynamicObject> canBaseInfoMap = getCanBaseInfoMap(candidateInfoMaps);
        Map<Long, DynamicObject> canMainCreInfoMap = getCanMainCreInfoMap(candidateInfoMaps);
        // The default nationality and the two sex records are loaded once for the whole batch.
        DynamicObject nationalityChina = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_nationality",
                BaseDataIdConstants.HBSS_NATIONALITY_1010, "number");
        DynamicObject sexMan = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_sex",
                BaseDataIdConstants.HBSS_SEX_1010, "number");
        DynamicObject sexWoman = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_sex",
                BaseDataIdConstants.HBSS_SEX_1020, "number");

        DynamicObjectCollection baseInfoCollection = new DynamicObjectCollection();
        DynamicObjectCollection creInfoCollection = new DynamicObjectCollection();
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBill = rowDataWrapper.getBizData();
            Long candidateId = onbrdBill.getLong("candidate.id");
            DynamicObject canBaseInfo = canBaseInfoMap.get(candidateId);
            DynamicObject mainCreInfo = canMainCreInfoMap.get(candidateId);
            DynamicObject certificateType = onbrdBill.getDynamicObject("certificatetype");
            IDCardInfo idCardInfo = null;
            if (!HRObjectUtils.isEmpty(certificateType)) {
                long cerTypeNum = certificateType.getLong("id");
                // Only the ID-card certificate type is parsed; other types leave idCardInfo null
                // and skip the base info sync.
                if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD == cerTypeNum) {
                    idCardInfo = IDCardUtils.parse(onbrdBill.getString("certificatenumber"));
                }
            }
            // 如果证件类型为身份证才给下面的字段赋值
            if (idCardInfo != null) {
                DynamicObject newCanBaseInfo;
                // A candidate with no base record gets a new object carrying only its id;
                // otherwise the stored record is loaded in full.
                if (canBaseInfo == null) {
                    newCanBaseInfo = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_candidate"));
                    newCanBaseInfo.set("id", candidateId);
                } else {
                    newCanBaseInfo = IHomToHcfAppService.getInstance().getById(candidateId, "hcf_candidate");
                }
                // Fields are filled only when empty, so existing candidate data wins, and the bill
                // then takes whatever value the candidate ends up with.
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "nationality", nationalityChina);
                onbrdBill.set("nationality", newCanBaseInfo.get("nationality"));
                // The parsed gender picks the record: true gives sexMan, false gives sexWoman.
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "gender",
                        idCardInfo.getGender() ? sexMan : sexWoman);
                onbrdBill.set("gender", newCanBaseInfo.get("gender"));
                LOG.info("newCanBaseInfo-birthday:" + newCanBaseInfo.get("birthday"));
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "birthday", idCardInfo.getBirthDay());
                // The lunar birthday is derived from the same ID-card birth date and is also
                // filled only when empty.
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "lunarcalendarbirthday",
                        LunarcalendarUtil.getLunarcalendarBirthday(idCardInfo.getBirthDay()));
                baseInfoCollection.add(newCanBaseInfo);
            }

            // 如果主要证件不为空，则同步主要证件到候选人证件信息
            if (mainCreInfo != null) {
                // The main certificate is reloaded, relinked to the candidate by id, and its
                // number overwritten with the bill's certificate number.
                DynamicObject newMainCreInfo = IHomToHcfAppService.getInstance().getById(mainCreInfo.getLong("id"),
                        "hcf_cancre");
                newMainCreInfo.set("id", mainCreInfo.getLong("id"));
                newMainCreInfo.set("candidate", candidateId);
                newMainCreInfo.set("number", onbrdBill.get("certificatenumber"));
                creInfoCollection.add(newMainCreInfo);
            }
        }

        Map<String, Collection<DynamicObject>> hcfEntityInfosMap = Maps.newHashMapWithExpectedSize(2);
        hcfEntityInfosMap.put("hcf_candidate", baseInfoCollection);
        hcfEntityInfosMap.put("hcf_cancre", creInfoCollection);
        LOG.info("baseInfoCollection.size():" + baseInfoCollection.size());
        // Both collections are passed in one call, even when one of them is empty.
        hcfDataDomainService.saveHcfAttachedData(hcfEntityInfosMap);
    }

    private Map<Long, DynamicObject> getCanBaseInfoMap(
            Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps) {
        // Candidates with no base record are dropped, and the first base record is taken for each
        // candidate.
        return candidateInfoMaps.entrySet().stream().filter(entry -> {
            Map<String, DynamicObjectCollection> entityMap = entry.getValue();
            boolean isNoData =
                    CollectionUtils.isEmpty(entityMap) || CollectionUtils.isEmpty(entityMap.get("hcf_candidate"));
            return !isNoData;
        }).collect(Collectors.toMap(Map.Entry::getKey,
                entry -> entry.getValue().get("hcf_candidate").get(0),
                (oldValue, newValue) -> newValue));
    }

    private Map<Long, DynamicObject> getCanMainCreInfoMap(
            Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps) {
        // The certificate flagged ismajor is chosen, and the first certificate is used when none
        // is flagged.
        return candidateInfoMaps.entrySet().stream().filter(entry -> {
            Map<String, DynamicObjectCollection> entityMap = entry.getValue();
            boolean isNoData = CollectionUtils.isEmpty(entityMap) || CollectionUtils.isEmpty(entityMap.get("hcf_cancre"));
            return !isNoData;
        }).collect(Collectors.toMap(Map.Entry::getKey, entry -> {
            // 处理主要证件
            DynamicObjectCollection creDyCollection = entry.getValue().get("hcf_cancre");
            DynamicObject mainCreDy = creDyCollection.get(0);
            for (DynamicObject dynamicObject : creDyCollection) {
                if (dynamicObject.getBoolean("ismajor")) {
                    mainCreDy = dynamicObject;
                    break;
                }
            }
            return mainCreDy;
        }, (oldValue, newValue) -> newValue));
    }


    /**
     * 设置岗位信息
     *
     * @param onbrdBill       入转调
     * @param positionInfoMap 岗位信息
     */
    private void setJobInfoByPositionInfoMap(DynamicObject onbrdBill, DynamicObject positionInfoMap) {
        // Ids are read through HOMObjectUtils.getLongValOfCustomParam, so the map entries may hold
        // objects or raw ids.
        onbrdBill.set("ajobscmorg_id", HOMObjectUtils.getLongValOfCustomParam(positionInfoMap.get("org")));
        onbrdBill.set("ajobscm_id", HOMObjectUtils.getLongValOfCustomParam(positionInfoMap.get("jobscm")));
        onbrdBill.set("ba_po_job_id",
                HOMObjectUtils.getLongValOfCustomParam(positionInfoMap.get("job")));
        // The job is written twice: first by id, then with the job value itself.
        onbrdBill.set("ba_po_job", positionInfoMap.get("job"));
        // 默认职务序列、职务族
        onbrdBill.set("jobseq_id",
                HOMObjectUtils.getLongValOfCustomParam(positionInfoMap.get("job.jobseq")));
        onbrdBill.set("jobfamily_id",
                HOMObjectUtils.getLongValOfCustomParam(positionInfoMap.get("job.jobfamily")));
    }

    /**
     * Sets ajobscmorg from createOrg when it is not empty, and the job scheme only when the job
     * has exactly one scheme.
     */
    private void setJobInfoByJobInfoMap(DynamicObject onbrdBill, Map<String, Object> jobInfoMap) {
        // 设置管理编制职务序列
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobscmorg", jobInfoMap.get("createOrg"));
        // 默认岗位序列
        DynamicObjectCollection jobscms = (DynamicObjectCollection) jobInfoMap.get("jobscms");
        if (!CollectionUtils.isEmpty(jobscms)) {
            // 获取职务序列
            if (jobscms.size() == 1) {
                onbrdBill.set("ajobscm", jobscms.get(0).get("fbasedataid"));
            }
        }
    }
}
