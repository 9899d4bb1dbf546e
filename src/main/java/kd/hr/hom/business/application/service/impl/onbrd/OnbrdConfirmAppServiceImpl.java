/*
 * Confirms onboarding or check-in for onboarding bills in batch and builds the modal form
 * parameters for the confirm and result pages. The batch path reloads each bill with a fixed
 * property list and runs the rule re-check. The bills that passed are split into chunks of at most
 * 1000. For each chunk, inside one transaction, it pre-occupies headcount and updates status,
 * dates and job fields, then saves. It then adjusts probation and org fields in a second save and
 * hands workflow completion to a shared thread pool. A single result map per bill, seeded by the
 * re-check, is mutated in place when a chunk fails.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hpfs.IDevParamConfigExternalService;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdConfirmAppService;
import kd.hr.hom.business.application.service.onbrd.IQueryVidService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.application.service.utils.OnbrdConfirmCheckinUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public class OnbrdConfirmAppServiceImpl implements IOnbrdConfirmAppService{
    /**
     * The bills processed by the batch confirm path are loaded with only these properties. The
     * fields read or written later on that path (position, effective date, probation, job scheme
     * org, level, grade and the statuses) all appear here, so a field newly used there needs
     * adding to this list.
     */
    private static final String SELECT_PROPERTIES = "id,billno,candidate,b_effectivedate,ba_po_adminorg,ba_po_job,validuntil,enrollstatus,checkinstatus,processstatus,"
            +"ba_em_name,resumeno,ba_em_empnumber,certificatetype,certificatenumber,peremail,iseligibleonboard,onbrdtype,ba_po_position,"
            +"transdate,isprobation,probationtime,perprobationtime,synchstatus,phone,onbrdtcity,affaction,"
            +"peremail,teacher,offernumber,datasource,candidatenumber,jobseq,jobfamily,jobclass,joblevelscm,"
            +"jobgradescm,ajobscm,ajobscmorg,ajoblevel,ajobgrade,acompany,automaticinfo,bb_em_tid,billstatus,isreplacenumber,viewtype,employeenoscheme,errmsg_tag,perchgbizinfo_tag,perchgstatus";

    private static final Log LOG = LogFactory.getLog(OnbrdConfirmAppServiceImpl.class);
    /**
     * Shared by all instances; it is used only to run the workflow step asynchronously after a
     * batch has been saved.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("OnbrdConfirmAppServiceImpl", 5, 1000);

    /**
     * 后台自动入职,进行单据数据处理
     *
     * @param userId 当前用户
     * @param onbrdBillSimpleInfo 入职待办和单据基础信息
     * @param operateKey 操作按钮标识
     * @return 返回执行结果
     */
    @Override
    public Map<String, Object> doComfirmWithSimpleInfo(Long userId,DynamicObject onbrdBillSimpleInfo,String operateKey) {
        // Delegates to the array variant so a single bill follows exactly the same re-check,
        // chunking and transaction path.
        List<Map<String, Object>> operationResultList =doComfirmWithSimpleInfo(userId,new DynamicObject[]{onbrdBillSimpleInfo},operateKey);
        Map<String, Object> operationResult = Maps.newHashMapWithExpectedSize(1);
        // With one input bill the re-check yields at most one entry, so the first element is that
        // bill's result; if the list is empty an empty map is returned rather than null.
        if(!CollectionUtils.isEmpty(operationResultList)) {
            operationResult = operationResultList.get(0);
        }
        return operationResult;
    }

    // 获取入职单据信息
    public DynamicObject[] getOnbrdBillInfoForDealing(Set<Long> onbrdBillIds){
        QFilter filter;
        // A single id uses an equality filter and several ids use an "in" filter; both select the
        // same rows, so only the query shape differs.
        if (onbrdBillIds.size() == 1) {
            filter = new QFilter("id", "=", onbrdBillIds.stream().findFirst().get());
        } else {
            filter = new QFilter("id", "in", onbrdBillIds.toArray(new Object[onbrdBillIds.size()]));
        }
        // Loads with SELECT_PROPERTIES, not the full bill, so only the listed fields are available
        // to the confirm steps.
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(SELECT_PROPERTIES, new QFilter[]{filter});
    }

    /**
     * 后台批量确认入职,进行批量数据操作
     * @param onbrdBillSimpleInfoList 入职待办和单据基础信息数组
     * @param operateKey 操作按钮标识码
     * @return 返回执行结果
     */
    @Override
    public List<Map<String, Object>> doComfirmWithSimpleInfo(Long userId,DynamicObject[] onbrdBillSimpleInfoList,String operateKey) {
        // onbrdBillInfoList转为Map
        Map<Long, DynamicObject> onbrdBillSimpleInfoMap = Maps.newHashMapWithExpectedSize(onbrdBillSimpleInfoList.length);
        // Keyed by id, so duplicate ids in the input collapse to the last one and each bill is
        // processed once; the simple infos are used only for their ids, since the detail bills are
        // reloaded below.
        for(DynamicObject simpleInfo: onbrdBillSimpleInfoList){
            onbrdBillSimpleInfoMap.put(simpleInfo.getLong("id"),simpleInfo);
        }
        Set<Long> onbrdBillIds = onbrdBillSimpleInfoMap.keySet();

        // 入职单据数组
        DynamicObject[] onbrdBillDetailInfoList = getOnbrdBillInfoForDealing(onbrdBillIds);
        List<DynamicObject> canConfirmSimpleList = new ArrayList<>(onbrdBillDetailInfoList.length);
        // The re-check result for every loaded bill is keyed by bill id and has at least "id" and
        // "isSuccess"; these same map objects become the returned list, so later failure marking
        // edits them in place.
        Map<Long, Map<String, Object>> allCheckResultMap = IOnbrdConfirmValidatorService.getInstance().reCheck(onbrdBillDetailInfoList,operateKey);
        List<Map<String,Object>> operationResultList = new ArrayList<>(allCheckResultMap.values());

        // 获取可以确认入职的单据
        for(DynamicObject onbrdBillDetailInfo: onbrdBillDetailInfoList){
            Long onbrdId = onbrdBillDetailInfo.getLong("id");
            Map<String,Object> reCheckResult = allCheckResultMap.get(onbrdId);
            // Only bills whose re-check reported success go on to confirmation; the rest keep
            // their re-check result unchanged in the returned list.
            if(Boolean.parseBoolean(reCheckResult.get("isSuccess").toString())){
                canConfirmSimpleList.add(onbrdBillDetailInfo);
            }else{
                LOG.info("Cannot confirm for onbrdBill : {}",onbrdId);
            }
        }

        // 若入职单数量超过1000,进行分批
        List<List<DynamicObject>> onbrdBillParts = new ArrayList<>(16);
        // Example: 2500 passing bills become chunks of 1000, 1000 and 500, each handled in its own
        // transaction, so a failure in one chunk does not undo the chunks already committed. With
        // 1000 or fewer, one chunk holds all of them, possibly an empty one, which the callee
        // returns from at once.
        if(canConfirmSimpleList.size() > 1000){
            onbrdBillParts = Lists.partition(canConfirmSimpleList,1000);
        }
        else{
            onbrdBillParts.add(canConfirmSimpleList);
        }
        // 遍历动态对象集合onbrdBillParts分批处理
        for(List<DynamicObject> onbrdBillsPart:onbrdBillParts){
            // 进行批量操作
            doSomethinsForOnboarding(userId,onbrdBillsPart,operationResultList,operateKey);
        }
        // Holds one map per re-checked bill, including those that failed the re-check and those
        // later marked failed by a chunk error.
        return operationResultList;
    }


    /**
     * 返回入职员工信息
     *
     * @param onbrdBillInfo 入职单据
     * @return 入职员工信息
     */
    @Override
    public Map<String, Object> getPersonInfoFeedbackMap(DynamicObject onbrdBillInfo) {
        // Returns a flat map for feedback display; values are taken directly from the bill except
        // where localized or formatted below.
        Map<String, Object> personInfoMap = new HashMap<>();
        personInfoMap.put("id", onbrdBillInfo.getString("id"));
        // 姓名
        OrmLocaleValue name = (OrmLocaleValue) onbrdBillInfo.get("ba_em_name");
        // The localized name is resolved for the current locale; a missing name becomes an empty
        // string rather than null.
        personInfoMap.put("ba_em_name", name == null ? "" : name.getLocaleValue());
        // 简历编号
        personInfoMap.put("resumeno",onbrdBillInfo.get("resumeno"));
        // 工号
        personInfoMap.put("ba_em_empnumber",onbrdBillInfo.get("ba_em_empnumber"));
        // 证件类型
        Object certificateType = onbrdBillInfo.get("certificatetype");
        // The certificate type may come back as a loaded base-data object or as a plain value;
        // only the object case is resolved to its localized name, otherwise the raw value is
        // passed through.
        if(certificateType instanceof DynamicObject){
            OrmLocaleValue certificateTypeName = (OrmLocaleValue) ((DynamicObject)certificateType).get("name");
            String localName = certificateTypeName == null? "": certificateTypeName.getLocaleValue();
            personInfoMap.put("certificatetype.name", localName);
        }else{
            personInfoMap.put("certificatetype.name", certificateType);
        }
        // 证件号码
        personInfoMap.put("certificatenumber", onbrdBillInfo.get("certificatenumber"));
        // 入职生效日期
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        // The date key is omitted when the effective date is null. For example, the fifth of March
        // 2024 is stored as "2024/03/05".
        if (Objects.nonNull(effectDate)) {
            personInfoMap.put("b_effectivedate", HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
        }
        return personInfoMap;
    }

    /**
     * 根据入职单据id确认入职，前台信息已经在确认页面修改，仅需进行入职单据简单处理
     *
     * @param canConfirmSimpleList 可以确认入职员工信息
     * @param operationResultList 操作结果
     * @param operateKey 操作按钮标识
     */
    @Override
    public void doSomethinsForOnboarding(List<DynamicObject> canConfirmSimpleList,List<Map<String, Object>> operationResultList,String operateKey) {
        // This variant only updates the bills, without headcount pre-occupation, an explicit
        // transaction or the async workflow step.
        if (CollectionUtils.isEmpty(canConfirmSimpleList)) {
            return;
        }
        List<Long> onbrdIds = canConfirmSimpleList.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        try {
            LOG.info("Start to update onbrdInfo to Hom DB , {}",canConfirmSimpleList.size());

            // 更新入职单据
            updateOnbrdInfoToHomDb(canConfirmSimpleList.toArray(new DynamicObject[0]),operateKey);
        } catch (Exception exception) {
            LOG.error(exception);
            LOG.info("Fail to update onbrdInfo to Hom DB");

            // 确认入职失败的处理
            String errorTip = exception.getMessage();
            // Only results that belong to this batch and still report success are flipped to
            // failed with the exception message; results already failed by the re-check keep their
            // own reason. Example: for ids 1, 2 and 3, with 2 having failed the re-check, only 1
            // and 3 get the new failure reason.
            operationResultList.stream().filter(operationResult->
                    onbrdIds.contains(Long.parseLong(operationResult.get("id").toString()))
                            && Boolean.parseBoolean(operationResult.get("isSuccess").toString())
            ).forEach(operationResult -> {
                operationResult.put("isSuccess", Boolean.FALSE);
                operationResult.put("failReason", errorTip);
            });
            return;
        }

        // The handler context is looked up from the first bill only, and only its trace id is
        // used, for logging.
        RequestContext requestContext = ActivityDomainService.getHandlerRequestContext(canConfirmSimpleList.get(0).getLong("id"));
        String asynTraceId = requestContext.getTraceId();
        LOG.info("dealShareTask:{}", asynTraceId);
        LOG.info("syn asynTraceId:{}",asynTraceId);

        // The list was checked as non-empty at the top of the method, so this condition is always
        // true here.
        if(!CollectionUtils.isEmpty(canConfirmSimpleList)){
            LOG.info("OnbrdConfirmServiceHelper Start to send onbrdInfo to Hers");
            syncAndUpdateOnbrd(canConfirmSimpleList);
        }
        LOG.info("OnbrdConfirmServiceHelper End doing confirm for onbrd");
    }


    @Override
    public void confirmOnBrdHandleWorkflow(List<DynamicObject> canConfirmSimpleList) {
        if(CollectionUtils.isEmpty(canConfirmSimpleList)){
            LOG.warn("canConfirmSimpleList is empty");
            return;
        }
        // 触发工作流动作
        LOG.info("OnbrdConfirmServiceHelper Start to batchConsentTask checkininfo canConfirmSimpleList.size:{}", canConfirmSimpleList.size());
        // Collects the ids in input order; duplicates are kept as given.
        List<Long> ids = Lists.newArrayListWithExpectedSize(canConfirmSimpleList.size());
        for (DynamicObject dynamicObject : canConfirmSimpleList) {
            ids.add(dynamicObject.getLong("id"));
        }
        // First completes the check-in info activity task for every bill; this always happens
        // regardless of the configuration flag read below.
        IActivityDomainService.getInstance().batchConsentTask(ids, ActivityNumberEnum.CHECKININFO);
        LOG.info("OnbrdConfirmServiceHelper end to batchConsentTask checkininfo ids.size:{}",ids.size());
        String businessValue = IDevParamConfigExternalService.getInstance().getValueByKey("hom_isfinishworkflow");
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
        // missing or other value leaves the workflows running after the consent step.
        boolean isFinishWorkFlow = Boolean.parseBoolean(businessValue);
        if (!isFinishWorkFlow){
            return;
        }
        LOG.info("batchTerminateTask start isFinishWorkFlow:{}",businessValue);
        // Tasks are terminated before the flows are abandoned.
        IActivityDomainService.getInstance().batchTerminateTask(ids);

        // 废弃工作流
        LOG.info("OnbrdConfirmServiceHelper start to abandon workflow ids.size:{}",ids.size());
        IActivityDomainService.getInstance().batchTerminateFlow(ids);
        LOG.info("OnbrdConfirmServiceHelper success to abandon workflow ids.size:{}",ids.size());
    }

    @Override
    public void userStaffPreOccupy(List<Long> onbrdIds) {
        LOG.info("IHAOSStaffUseService_start_userStaffPreOccupy onbrdIds.size:{}",onbrdIds.size());
        // 占用定编
        Long userId = RequestContext.getOrCreate().getCurrUserId();
        if (userId != -1) {
            StaffUseParam staffUseParam = IStaffUseService.getInstance().getStaffUseParamTCCBeforeOnbrd(onbrdIds);
            LOG.info("IHAOSStaffUseService_start_invoke_staffPreOccupy_param :{}",staffUseParam.toString());
            // Calls the headcount service remotely with parameters computed from the onboarding
            // ids; the response is cast to the generic API response type.
            HrApiResponse<Void> response = (HrApiResponse<Void>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffUseService", "staffPreOccupy", new Object[]{staffUseParam});
            // A null response and a failed response without a message both raise the same
            // localized message; a failed response with a message raises that message unchanged.
            if (response == null) {
                throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。", "OnbrdConfirmAppServiceImpl_4", "hr-hom-business", new Object[0]));
            } else if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                } else {
                    throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。", "OnbrdConfirmAppServiceImpl_4", "hr-hom-business", new Object[0]));
                }
            }
            LOG.info("IHAOSStaffUseService end invoke staffPreOccupy onbrdIds.size:{}",onbrdIds.size());
        }
    }

    @Override
    public void doSomethinsForOnboarding(Long userId,List<DynamicObject> canConfirmSimpleList, List<Map<String, Object>> operationResultList,String operateKey) {
        if (CollectionUtils.isEmpty(canConfirmSimpleList)) {
            return;
        }
        // Joins an existing transaction or opens a new one; every path through the try block ends
        // in close in the finally block.
        TXHandle txHandle = TX.required();
        List<Long> onbrdIds = canConfirmSimpleList.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        try {
            // 占用定编
            if (RequestContext.getOrCreate().getCurrUserId() != -1L) {
                StaffUseParam staffUseParam = IStaffUseService.getInstance().getStaffUseParamTCCBeforeOnbrd(onbrdIds);
                LOG.info("IHAOSStaffUseService start invoke staffPreOccupy param :{}",staffUseParam.toString());
                HrApiResponse<Void> response = (HrApiResponse<Void>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffUseService", "staffPreOccupy", new Object[]{staffUseParam});
                if (response == null) {
                    throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。", "OnbrdConfirmAppServiceImpl_4", "hr-hom-opplugin", new Object[0]));
                } else if (!response.isSuccess()) {
                    String errorMessage = response.getErrorMessage();
                    if (!HRStringUtils.isEmpty(errorMessage)) {
                        throw new KDBizException(errorMessage);
                    } else {
                        throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。", "OnbrdConfirmAppServiceImpl_4", "hr-hom-opplugin", new Object[0]));
                    }
                }

                LOG.info("IHAOSStaffUseService end invoke userId, {}",userId);
            }

            LOG.info("Start to update onbrdInfo to Hom DB , {}",canConfirmSimpleList.size());

            // 更新入职单据
            updateOnbrdInfoToHomDb(canConfirmSimpleList.toArray(new DynamicObject[canConfirmSimpleList.size()]), operateKey);
            // 提交事务
            txHandle.commit();
        } catch (Exception exception) {
            LOG.error(exception);

            // 回滚事务
            txHandle.markRollback();
            LOG.info("Fail to update onbrdInfo to Hom DB");

            // 确认入职失败的处理
            String errorTip = exception.getMessage();
            // Same in-place failure marking as the three-argument variant: only entries of this
            // chunk that are still successful are changed.
            operationResultList.stream().filter(operationResult->
                    onbrdIds.contains(Long.parseLong(operationResult.get("id").toString()))
                            && Boolean.parseBoolean(operationResult.get("isSuccess").toString())
            ).forEach(operationResult -> {
                operationResult.put("isSuccess", Boolean.FALSE);
                operationResult.put("failReason", errorTip);
            });
            return;
        }finally{
            // Always runs, whether the chunk committed, rolled back or returned early.
            txHandle.close();
        }

        RequestContext requestContext = ActivityDomainService.getHandlerRequestContext(canConfirmSimpleList.get(0).getLong("id"));
        String asynTraceId = requestContext.getTraceId();
        LOG.info("dealShareTask:{}", asynTraceId);
        LOG.info("syn asynTraceId:{}",asynTraceId);

        if(!CollectionUtils.isEmpty(canConfirmSimpleList)){
            LOG.info("OnbrdConfirmServiceHelper Start to send onbrdInfo to Hers , {}",canConfirmSimpleList.size());
            // Runs after the transaction has closed, so its save is not undone by the rollback
            // above and a failure here is not written into the result maps.
            syncAndUpdateOnbrd(canConfirmSimpleList);
        }

        // Passing the current request context makes the async task run under the caller's user and
        // tenant; the chunk's bills are already committed, so a workflow failure cannot roll them
        // back.
        THREAD_POOL.execute(() -> confirmOnBrdHandleWorkflow(canConfirmSimpleList), RequestContext.get());
    }

    /**
     * 更新入职单据数据到本地中
     *
     * @param onbrdBillInfoList 入职单据信息
     * @param operateKey 操作按钮标识
     */
    private void updateOnbrdInfoToHomDb(DynamicObject[] onbrdBillInfoList,String operateKey) {
        // 当前用户处理中的联合入职任务对应的入职单id
        List<Long> onbrdIds=filterCheckOfTaskStatus(onbrdBillInfoList);
        for (DynamicObject onbrdBillInfo : onbrdBillInfoList) {
            LOG.debug("updateOnbrdInfoToHomDb_operateKey:{}, onbrdIds:{}, id:{}",operateKey, onbrdIds, onbrdBillInfo.getLong("id"));
            // 界面点报到,或当前用户处理中的联合入职任务
            if("btn_confirmcheckin".equals(operateKey) || onbrdIds.contains(onbrdBillInfo.getLong("id"))){
                // 是否已报到设置为已报到
                LOG.debug("====================checkinstatus======================");
                onbrdBillInfo.set("checkinstatus", CheckinStatusEnum.HAS_CHECKIN.toString());
            }
            // The transfer date is derived from the bill itself by DateUtils.setTransDate before
            // the sync status is computed.
            onbrdBillInfo.set("transdate", DateUtils.setTransDate(onbrdBillInfo));

            Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
            // An effective date up to and including the current time marks the bill as syncing
            // now; a future date marks it as waiting. For example, an effective date of yesterday
            // gives SYNCH_DOING and one of next week gives SYNCH_WAIT.
            onbrdBillInfo.set("synchstatus", HRDateTimeUtils.isBeforeOrEqualNow(effectDate) ? SynchStatusEnum.SYNCH_DOING.getValue() : SynchStatusEnum.SYNCH_WAIT.getValue());
            resetByAPositionVid(onbrdBillInfo);
        }
        // One save call writes every bill in the array after all fields have been set.
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(onbrdBillInfoList);
    }

    /**
     * Rebuilds the job fields from the bill's position. A bill without a position is left
     * untouched. When the position has no job, the job and all derived job fields are cleared.
     */
    private void resetByAPositionVid(DynamicObject bill) {
        DynamicObject baPoPosition = bill.getDynamicObject("ba_po_position");
        if (baPoPosition != null) {
            DynamicObject jobDy = baPoPosition.getDynamicObject("job");
            bill.set("ba_po_job", jobDy);
            if (null != jobDy) {
                Map<String, Object> jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobDy.getLong("id"));
                // The job scheme is taken from the position, not from the job's own info map.
                bill.set("ajobscm", baPoPosition.getLong("jobscm.id"));
                // If the job's level and grade range info is missing, the sequence, family and
                // class keep their previous values rather than being cleared.
                if (null != jobInfoMap) {
                    bill.set("jobseq", jobInfoMap.get("jobseq"));
                    bill.set("jobfamily", jobInfoMap.get("jobfamily"));
                    bill.set("jobclass", jobInfoMap.get("jobclass"));
                }
            } else {
                bill.set("ajobscm", null);
                bill.set("jobseq", null);
                bill.set("jobfamily", null);
                bill.set("jobclass", null);
            }

        }
    }

    /**
     * 获取入职单中是联合入职任务单据的单据集合
     * @param onbrdBillInfoList 入职单据
     * @return 返回任务处理和入职单对象的集合
     */
    private List<Long> filterCheckOfTaskStatus(DynamicObject[] onbrdBillInfoList){
        // Activities are looked up for all bills in one query, restricted to a single fixed
        // activity id.
        List<Long> ids= Arrays.stream(onbrdBillInfoList).map(row->row.getLong("id")).collect(Collectors.toList());
        QFilter qFilter=new QFilter("onbrdid","in",ids);
        qFilter.and("activity.id","in",ActivityNumberEnum.CHECKININFO.getId());                    //联合入职

        DynamicObject[] activityDyns =HomCommonRepository.queryDynamicObjects("hom_active"
                , "onbrdid,activityins.handlers,activityins.taskstatus", qFilter);

        Long currUserId = RequestContext.get().getCurrUserId();
        // Keeps an activity only if the current user id matches one of its handlers and its task
        // status equals the PROCESSING value. A null handler collection is treated as empty, so
        // such activities are dropped.
        List<Long>  filterIds=Arrays.stream(activityDyns).filter(row->{
            MulBasedataDynamicObjectCollection handlers=(MulBasedataDynamicObjectCollection)  Optional.ofNullable(row.get("activityins.handlers"))
                    .orElseGet(()->new MulBasedataDynamicObjectCollection());
            for (DynamicObject handler : handlers) {
                if(currUserId.equals(handler.getLong("fbasedataid_id"))){
                    return true;
                }
            }
            return false;
        }).filter(row->ActivityStatusEnum.PROCESSING.getValue().equals(row.getString("activityins.taskstatus")))
          .map(row->row.getLong("onbrdid.id")).collect(Collectors.toList());

        return filterIds;
    }

    /**
     * 按照入职单据数据向对应的候选人发送通知
     *
     * @param onbrdBillInfoList 入职单数据
     */
    @Deprecated
    public void sendMessageToCandidate(List<DynamicObject> onbrdBillInfoList) {
        // Sends the confirm notice only to bills whose onboarding type equals the fixed 1010 type
        // id; any exception is logged and swallowed, so a failed send never interrupts the caller.
        try {
            // 获取候选人的入职单ID集合
            List<Long> onbrdBillIds = onbrdBillInfoList.stream().filter(onbrdBill ->
                    BaseDataIdConstants.HBSS_ONBOARDTYPE_1010.equals(onbrdBill.getLong("onbrdtype.id")))
                    .map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(onbrdBillIds)) {
                LOG.warn("There don't need to sendMessage for Candidate onbrdBillInfoList.size:{}", onbrdBillInfoList.size());
                return;
            }
            ServiceFactory.getService(ISendMessageService.class).sendMessage(onbrdBillIds, RuleEngineSceneNumberEnum.NOTICE_CONFIRM);
        } catch (Exception exception) {
            LOG.error(exception);
        }
    }

    /**
     * Runs after the chunk transaction, changes every bill in place and saves all of them in one
     * call.
     */
    private static List<DynamicObject> syncAndUpdateOnbrd(List<DynamicObject> onbrdBillInfoList) {
        List<DynamicObject> syncSuccessOnbrds = new ArrayList<>(16);
        // 保存数据入职单据
        IOnbrdBillDomainService onbrdService = IOnbrdBillDomainService.getInstance();

        for (DynamicObject onbrd : onbrdBillInfoList) {
            boolean isprobation = onbrd.getBoolean("isprobation");
            // A bill without probation has its probation period reset to 0 and its text form
            // cleared before saving.
            if (!isprobation) {
                onbrd.set("probationtime", 0);
                onbrd.set("perprobationtime", "");
            }

            long ajobscmorgId = onbrd.getLong("ajobscmorg.id");
            DynamicObject ajobLevel = onbrd.getDynamicObject("ajoblevel");
            DynamicObject ajobGrade = onbrd.getDynamicObject("ajobgrade");
            // The job scheme org is filled only when it is empty and a level or grade is set. It
            // is taken as the current version of the position's org, looked up by that org's boid.
            // Without a position the org stays empty.
            if (HOMObjectUtils.isEmptyWithDynamicObjectField(ajobscmorgId) && (!HRObjectUtils.isEmpty(ajobGrade) || !HRObjectUtils.isEmpty(ajobLevel))) {
                DynamicObject positionDy = onbrd.getDynamicObject("ba_po_position");
                if (Objects.nonNull(positionDy)) {
                    long orgBoId = positionDy.getLong("org.id");
                    DynamicObject adminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(orgBoId, "id");
                    onbrd.set("ajobscmorg", adminOrgDy);
                }
            }

        }
        onbrdService.saveOnbrdBillInfos(onbrdBillInfoList.toArray(new DynamicObject[0]));

        return syncSuccessOnbrds;
    }

    @Override
    public DynamicObject[] getOnbrdBillsForShowPage(Long[] onbrdBillIdArray) {
        QFilter filter;
        // Same single-versus-many filter choice as getOnbrdBillInfoForDealing, but this loads
        // whole bills rather than the fixed property list, as the page reads modifytime among
        // other fields.
        if(onbrdBillIdArray.length == 1) {
            filter = new QFilter("id", "=", onbrdBillIdArray[0]);
        } else {
            filter = new QFilter("id", "in", onbrdBillIdArray);
        }
        return IOnbrdBillDomainService.getInstance().loadOnbrdBills(new QFilter[]{filter});
    }


    @Override
    public void showOnBrdConfirmPageWithOneData(IFormView formView, DynamicObject onbrdBillInfo, CloseCallBack closeCallBack,String operateKey){
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置弹窗的样式为弹框
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_onbrdconfirmsingle");
        formShowParameter.setStatus(OperationStatus.EDIT);
        // 将单据信息一一传递
        Map<String, Object> onbrdBillInfoMap = new HashMap<>(16);
        // A conversion failure is only logged and the page is opened with the empty map, so it
        // still receives the id, caption and modify time set below.
        try {
            onbrdBillInfoMap = HRDynamicObjectUtils.convertDynamicObjectToMap(onbrdBillInfo);
        } catch (Exception exception) {
            LOG.error(exception);
        }
        formShowParameter.setCustomParams(onbrdBillInfoMap);
        // 将ID作为参数传递
        formShowParameter.setCustomParam("id", onbrdBillInfo.getString("id"));
        if("btn_confirmcheckin".equals(operateKey)){
            formShowParameter.setCaption(ResManager.loadKDString("确认报到", "OnbrdConfirmAppServiceImpl_3", "hr-hom-business", new Object[0]));
        } else{
            formShowParameter.setCaption(ResManager.loadKDString("确认入职", "OnbrdConfirmAppServiceImpl_1", "hr-hom-business", new Object[0]));
        }
        // Passes the last modify time as epoch milliseconds; the bill must have a modifytime
        // value, since getTime is called on it directly.
        formShowParameter.setCustomParam("modifytime_long", onbrdBillInfo.getDate("modifytime").getTime());
        formShowParameter.setCloseCallBack(closeCallBack);
        formView.showForm(formShowParameter);
    }

    @Override
    public void changeBoIdToVid(List<DynamicObject> onBrdBills ){
        // A null or empty list only logs a warning; otherwise each bill is converted in place one
        // by one.
        if (CollectionUtils.isEmpty(onBrdBills)) {
            LOG.warn("onBrdBills is empty");
            return;
        }

        // 入职单批量进行处理
        onBrdBills.forEach(this::changeBoidToVid);
    }

    /**
     * 如果是boid，修改为对应版本
     *
     * @param onbrdBillInfo 入职单据
     */
    @Override
    public void changeBoidToVid(DynamicObject onbrdBillInfo) {
        // 处理多版本问题
        String billno = onbrdBillInfo.getString("billno");
        Long compId = onbrdBillInfo.getLong("acompany.id");
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        Long jobId = onbrdBillInfo.getLong("ba_po_job.id");
        LOG.info("###OnbrdConfirmAppServiceImpl before changeBoidToVid, billno:{},compId:{},jobId:{},effectDate:{}",billno,compId,jobId,effectDate);
        // Reads the boids of the company and job before overwriting them, then replaces both
        // fields with the version ids valid at the bill's effective date.
        Long compBoid = HOMObjectUtils.getBoid(onbrdBillInfo.getDynamicObject("acompany"));
        Long aJobBoid = HOMObjectUtils.getBoid(onbrdBillInfo.getDynamicObject("ba_po_job"));
        // 入职主体
        IQueryVidService queryVidService = IQueryVidService.getInstance();
        Long aCompId = queryVidService.queryOrgVid(compBoid,effectDate);
        // 任职经历的职位
        Long aJobId = queryVidService.queryJobVid(aJobBoid,effectDate);
        onbrdBillInfo.set("acompany",aCompId);
        onbrdBillInfo.set("ba_po_job",aJobId);
        LOG.info("###OnbrdConfirmAppServiceImpl after changeBoidToVid, aCompId:{},aJobId:{}",aCompId,aJobId);
    }

    /**
     * 升级暗岗信息
     * @param datas 入职单
     */
    @Override
    public void upgradeDarkPosition(List<DynamicObject> datas) {
    }

    /**
     * 获取单条入职单确定报错信息
     * @param onbrdBillInfo 入职单据
     * @return 校验失败信息 如果为空则校验成功
     */
    @Override
    public Optional<String> getOnbrdConfirmErrorMsg(DynamicObject onbrdBillInfo, String operateKey) {
        // A new validator is created on each call; an empty Optional means the bill passed the
        // check for the given operation.
        return new OnbrdConfirmValidatorService().checkIfIsEligibleOnboard(onbrdBillInfo, operateKey);
    }

    @Override
    public FormShowParameter showOnBrdResultPage(Integer successOpCount,
                                                 String successOperation,
                                                 Integer failOpCount,
                                                 String failOperation,
                                                 List<Map<String, Object>> templateExportDataList){
        // 显示操作结果提示页面
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置弹窗的样式,成功提示以及错误提示均为弹框
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 提示信息
        String excelName = ResManager.loadKDString("操作提示", "OnbrdConfirmPlugin_17", "hr-hom-formplugin", new Object[0]);
        // 如果没有失败的操作
        if (failOpCount == 0) {
            formShowParameter.setFormId("hom_result_success");
        } else if (successOpCount == 0) {
            formShowParameter.setFormId("hom_result_fail");
        } else {
            formShowParameter.setFormId("hom_result_all");
            excelName = ResManager.loadKDString("操作提示", "OnbrdConfirmPlugin_17", "hr-hom-formplugin", new Object[0]);
        }
        // Counts are inserted into the localized "%s人" pattern, so 3 successes become "3人" in that
        // locale.
        formShowParameter.setCustomParam("successperson", String.format(ResManager.loadKDString("%s人", "OnbrdConfirmPlugin_18", "hr-hom-formplugin", new Object[0]), successOpCount.toString()));
        formShowParameter.setCustomParam("successoperation", successOperation);
        formShowParameter.setCustomParam("failperson", String.format(ResManager.loadKDString("%s人", "OnbrdConfirmPlugin_18", "hr-hom-formplugin", new Object[0]), failOpCount.toString()));
        formShowParameter.setCustomParam("failoperation", failOperation);
        formShowParameter.setCaption(excelName);
        formShowParameter.setCustomParam("excelname", excelName);
        // The export header and data lists let the result page offer the per-person operation
        // results as an export.
        List<HRExportHeadObject> headDataList = OnbrdConfirmCheckinUtil.getHeadDataListWithOpResult();
        formShowParameter.setCustomParam("headdatalist", headDataList);
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        return formShowParameter;
    }

    /**
     * 把单据对象转换为map，传到前台使用
     */
    @Override
    public FormShowParameter onBrdConfirmshowParamPageWithOneData(DynamicObject onbrdBillInfo, CloseCallBack closeCallBack, String operateKey){
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置弹窗的样式为弹框
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_onbrdconfirmsingle");
        formShowParameter.setStatus(OperationStatus.EDIT);
        // 将单据信息一一传递
        Map<String, Object> onbrdBillInfoMap = new HashMap<>(16);
        try {
            // On conversion failure the error is logged and the empty map is kept, so the returned
            // parameters still carry the id, caption and modify time.
            onbrdBillInfoMap = HRDynamicObjectUtils.convertDynamicObjectToMap(onbrdBillInfo);
        } catch (Exception exception) {
            LOG.error(exception);
        }
        formShowParameter.setCustomParams(onbrdBillInfoMap);
        // 将ID作为参数传递
        formShowParameter.setCustomParam("id", onbrdBillInfo.getString("id"));
        if("btn_confirmcheckin".equals(operateKey)){
            formShowParameter.setCaption(ResManager.loadKDString("确认报到", "OnbrdConfirmAppServiceImpl_3", "hr-hom-business", new Object[0]));
        } else{
            formShowParameter.setCaption(ResManager.loadKDString("确认入职", "OnbrdConfirmAppServiceImpl_1", "hr-hom-business", new Object[0]));
        }
        // The bill must carry a modifytime value; it is passed as epoch milliseconds.
        formShowParameter.setCustomParam("modifytime_long", onbrdBillInfo.getDate("modifytime").getTime());
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }
}
