/*
 * Terminates onboarding bills in batches and builds the modal forms for the termination dialog and
 * its result page. `validateBreakupData` is meant to run before one of the `doSomethings` methods.
 * Each of those loads the bills through `queryOnbrdBillsForBreakup` and marks them terminated in
 * one transaction through `breakupOnBrd`. It then re-saves the linked candidates and queues
 * follow-up work on the shared thread pool: notices, releasing staff occupancy, and ending tasks
 * and workflow. The static `properties` list fixes which bill fields every query loads, so the
 * update, validation and export code can only use those fields.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.application.service.tsc.IBreakupOnbrdBillService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.ProcessStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hpfs.common.entity.ValidResult;
import kd.sdk.hr.hpfs.common.enums.TipTypeEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * Hr-hom-业务应用层：终止入职应用服务接口实现类
 */
public class OnbrdBreakupAppServiceImpl implements IOnbrdBreakupAppService {
    private static final Log LOG = LogFactory.getLog(OnbrdBreakupAppServiceImpl.class);
    /**
     * Shared by every instance and call. Work queued here runs after the caller has its answer, so
     * a failure in a queued task never changes the boolean that the `doSomethings` methods return.
     */
    private static final ThreadPool threadPool =  ThreadPools.newCachedThreadPool("OnbrdBreakupAppServiceImpl", 5, 1000);
    /**
     * The only bill fields loaded for termination. `breakupOnBrd` writes several of them,
     * `validateBreakupData` reads `processstatus` and `synchstatus`, and
     * `getTemplateExportDataList` reads the display fields. Any field added to that code must also
     * be added here.
     */
    private static final String properties = String.join(",",
            "id",
            "candidate",
            "enrollstatus",
            "processstatus",
            "breakupdate",
            "breakuptype",
            "breakupreason",
            "breakupremarks",
            "ba_em_name",
            "resumeno",
            "ba_em_empnumber",
            "b_effectivedate",
            "billstatus",
            "onbrdtype",
            "datasource",
            "offernumber",
            "offerid",
            "billno",
            "synchstatus");

    /**
     * 批量查询入职单，封装终止入职数据
     *
     * @param breakupOnbrdBillIds 拟终止的入职单单据id集合
     * @return 返回入职信息压缩后的动态类
     */
    @Override
    public DynamicObject[] queryOnbrdBillsForBreakup(List<Object> breakupOnbrdBillIds) {
        // Ids with no matching bill are simply absent from the result, so the returned array can
        // be shorter than the input list.
        QFilter qFilter = new QFilter("id", "in", breakupOnbrdBillIds);
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, new QFilter[]{qFilter});
    }

    /**
     * 终止入职操作逻辑
     *
     * @param onbrdBillArray 需要终止的入职单数组
     * @param breakupType    终止入职原类型
     * @param breakupReason  终止入职原因，类型 + 原因
     * @param breakupRemarks 终止入职备注
     * @return 放弃是否执行成功，true-成功  false-失败
     */
    @Override
    public boolean breakupOnBrd(DynamicObject[] onbrdBillArray, DynamicObject breakupType,
                                DynamicObject breakupReason, String breakupRemarks, DynamicObject[] collectArray) {
        // Stays true unless the catch block runs; there is no partial-success result.
        boolean flag = true;
        // The bill save and the collect-record update share this transaction. An exception in
        // either one marks the whole unit for rollback.
        TXHandle txHandle = TX.required();
        try {
            // The loop only changes the loaded objects in memory; nothing is stored until
            // `saveOnbrdBillInfos` runs after it.
            for (DynamicObject onbrdBill : onbrdBillArray) {
                // 入职单更新：1.入职状态-终止 2.单据状态-废弃 3.流程状态-结束流程 4.终止日期、终止类型、终止原因、终止备注
                onbrdBill.set("enrollstatus", OnbrdStatusEnum.BREAK_UP.toString());
                // 单据状态 ： 不修改审核未通过 给改成 废弃
                if(!BillStatusEnum.AUDIT_NO_PASS.getCode().equals(onbrdBill.get("billstatus"))){
                    // A bill already rejected in audit keeps that status; any other status, draft
                    // or approved for example, becomes discarded.
                    onbrdBill.set("billstatus", BillStatusEnum.DISCARD.getCode());
                }
                onbrdBill.set("processstatus", ProcessStatusEnum.END_PROCESS.getValue());
                onbrdBill.set("breakupdate", new Date()); // 终止入职时间
                // A missing type or reason is stored as `0L` rather than null, so the reference
                // field holds a zero id.
                onbrdBill.set("breakuptype", breakupType == null ? 0L : breakupType.getLong("id")); // 终止入职类型
                onbrdBill.set("breakupreason", breakupReason == null ? 0L : breakupReason.getLong("id")); // 终止入职原因
                onbrdBill.set("breakupremarks", breakupRemarks); // 终止入职备注
            }
            // 更新入职单信息
            IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(onbrdBillArray);
            // 更新采集记录的接受状态及接受状态修改时间
            if (!HRArrayUtils.isEmpty(collectArray)) {
                // `collectArray` is queried by the caller (records with a non-blank `acceptstatus`
                // linked to these bills). Each record gets the same status code and its own
                // timestamp.
                for (DynamicObject collect : collectArray) {
                    collect.set("acceptstatus", "40");
                    collect.set("acceptmodifytime", new Date());
                }
                // Runs in the same transaction as the bill save above, so the bills and the
                // collect records are stored together or not at all.
                HomCommonRepository.updateDynamicObjects("hom_collect", collectArray);
            }
        }
        catch (Exception throwable) {
            // Any exception is logged and turned into a false result instead of being thrown, so
            // callers must check the return value.
            flag = false;
            LOG.error(throwable);
            txHandle.markRollback();
            return flag;
        } finally {
            // Runs on every path, including the early return in the catch block, so the
            // transaction scope is always ended.
            txHandle.close();
        }
        return flag;
    }

    /**
     * 显示单据级“入职终止”页面
     *
     * @param formView       单据界面接口，用于唤起表单
     * @param onbrdIdArray   单据列表选中的单据id列表
     * @param closeCallBack  通用弹窗关闭回调类
     */
    @Override
    public void showOnbrdBreakupPage(IFormView formView, Long[] onbrdIdArray, CloseCallBack closeCallBack) {
        // Only `id` is loaded, because this query only checks that at least one selected bill
        // still exists.
        QFilter idFilter = new QFilter("id", "in", onbrdIdArray);
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("id", new QFilter[]{idFilter});
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            formView.showTipNotification(ResManager.loadKDString("数据库中找不到对应记录。", "OnbrdBreakupAppServiceImpl_0", "hr-hom-business", new Object[0]));
            return;
        }
        // The full selected id array is passed on, not only the ids that were found. The dialog
        // therefore receives every id as long as at least one record exists.
        FormShowParameter formShowParameter = onbrdBreakupShowParamPage(onbrdIdArray, closeCallBack);
        formView.showForm(formShowParameter);
    }

    /**
     * @description: 按入职单关联的候选人重新保存候选人数据
     * @param onbrdBillArray
     * @return: void
     */
    @Override
    public void syncPreserveStartDate(DynamicObject[] onbrdBillArray) {
        // get candidate's data
        IHcfDataDomainService hcfDataDomainService = IHcfDataDomainService.getInstance();
        // Candidate ids are taken from each bill's candidate reference; a bill's own fields are
        // not changed here.
        List<Long> candidateIds = Stream.of(onbrdBillArray).map(onbrdBill -> onbrdBill.getLong("candidate.id")).collect(Collectors.toList());
        String properties = new StringBuilder("id").append(",").append("name")
                .append(",").append("number").append(",").append("datasource").append(",")
                .append("entrynumber").append(",").append("appfileid").toString();

        QFilter qFilter = new QFilter("id", "in", candidateIds);
        // The returned map is read below by candidate number, so it is treated as keyed by number,
        // not by id.
        Map<String, DynamicObject> candidateMap = hcfDataDomainService.queryCandidate(properties, new QFilter[]{qFilter});
        // If no candidate is found, nothing is saved.
        if (CollectionUtils.isEmpty(candidateMap)) {
            return;
        }

        // assemble candidate's update data
        List<DynamicObject> candidateUpdateList = Lists.newArrayListWithExpectedSize(onbrdBillArray.length);
        for (DynamicObject onbrdBill : onbrdBillArray) {
            String candidateNumber = onbrdBill.getString("candidate.number");
            DynamicObject candidateDB = candidateMap.get(candidateNumber);
            // Bills whose candidate number has no entry in the map are skipped, so the save list
            // can be shorter than the bill array.
            if (HOMObjectUtils.isEmpty(candidateDB)) {
                continue;
            }
            // Builds a fresh `hcf_candidate` object from the loaded one, so the save writes back
            // only the six queried fields.
            DynamicObject candidateUpdate = HOMObjectUtils.copyHcfDynamicObject("hcf_candidate", candidateDB);
            candidateUpdateList.add(candidateUpdate);
        }
        // update candidate's data
        hcfDataDomainService.saveCandidateWithResult(candidateUpdateList.toArray(new DynamicObject[0]));
    }

    /**
     * @description: 终止入职做的事情
     * @param breakupOnbrdBillIds
     * @param breakupType
     * @param breakupReason
     * @param breakupRemarks
     * @return boolean
     */
    @Override
    public boolean doSomethingsWithBreakup(List<Object> breakupOnbrdBillIds, DynamicObject breakupType,
                                           DynamicObject breakupReason, String breakupRemarks, AbstractFormPlugin formPlugin) {
        // 封装入职信息
        DynamicObject[] onbrdBillArray = queryOnbrdBillsForBreakup(breakupOnbrdBillIds);
        // 查询接受状态不为空的采集记录
        QFilter filter = new QFilter("acceptstatus", "!=", " ").and("onboard", "in", breakupOnbrdBillIds);
        // Only collect records with a non-blank accept status that belong to the bills being
        // terminated are loaded. Their status is overwritten in `breakupOnBrd`.
        DynamicObject[] collectArray = HomCommonRepository.queryDynamicObjects("hom_collect", "acceptstatus,acceptmodifytime", filter);
        List<DynamicObject> allBillDynamicObjects = Lists.newArrayList(onbrdBillArray);
        List<DynamicObject> successBillDynamicObjects = new ArrayList<>();
        LOG.info("doSomethingsWithBreakup start baterminateOrDeleteTask breakupOnbrdBillIds.size:{}",breakupOnbrdBillIds.size());
        // Every element must be a `Long`. The cast happens before any update, so a wrong element
        // type fails the call before anything changes.
        final List<Long> onbrdIds =  breakupOnbrdBillIds.stream().map(Long.class::cast).collect(Collectors.toList());
        // All bills are updated in one transaction, so the outcome is all or nothing.
        boolean flag = breakupOnBrd(onbrdBillArray, breakupType, breakupReason, breakupRemarks, collectArray);
        if(flag){
            // Example: for three bills, success makes all three successful and none failed;
            // failure leaves this list empty, giving zero successful and three failed.
            successBillDynamicObjects = allBillDynamicObjects; // 终止成功时全部入职单视为成功
            // Runs after the transaction in `breakupOnBrd` has closed, so a failure here does not
            // undo the termination.
            syncPreserveStartDate(onbrdBillArray);
            List<DynamicObject> finalSuccessBillDynamicObjects = successBillDynamicObjects;
            threadPool.execute(() -> IBreakupOnbrdBillService.getInstance().sendBreakupOnbrdMsg(finalSuccessBillDynamicObjects));
            List<Long> successIds = successBillDynamicObjects.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
            // The caller's request context is passed along so the task runs under the same user
            // and tenant.
            threadPool.execute(() -> IStaffUseService.getInstance().onbrdStaffAbortOccupy(successIds), RequestContext.getOrCreate());
        }
        LOG.info("breakupOnBrdFinally flag:{}", flag);
        // Callers without a form (background or API callers) pass null and get no result page.
        if(formPlugin != null){
            showPageBreakupResult(allBillDynamicObjects, successBillDynamicObjects, formPlugin);
        }
        // Computed again outside the success branch. When termination failed it is empty, so the
        // queued tasks below still run but get no ids.
        List<Long> successIds = successBillDynamicObjects.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        LOG.info("dealShareTask successIds.size:{}", successIds.size());
        // Sends the termination notice through the rule-engine scene for each successful bill.
        threadPool.execute(()->ServiceFactory.getService(ISendMessageService.class).sendMessage(successIds, RuleEngineSceneNumberEnum.NOTICE_TERMINATION),RequestContext.getOrCreate());
        //异步终止流程和废弃工作流
        threadPool.execute(()->{
            LOG.info("batchTerminateTask start to abandon workflow successIds.size:{}",successIds.size());
            // A task-termination failure is caught and logged so that the flow termination below
            // is still attempted. Errors from `batchTerminateFlow` are not caught in this block.
            try{
                IActivityDomainService.getInstance().batchTerminateTask(successIds);
            }catch(Exception e){
                LOG.error("batchTerminateTask catch to abandon workflow:", e);
            }
            LOG.info("batchTerminateFlow start to abandon workflow successIds.size:{}",successIds.size());
            IActivityDomainService.getInstance().batchTerminateFlow(successIds);
            LOG.info("batchTerminateFlow success to abandon workflow successIds.size:{}",successIds.size());
        },RequestContext.getOrCreate());
        LOG.info("End breakupOnBrd successIds.size:{}",successIds.size());
        // The `terminate` operation runs only after a successful update.
        if(flag){
            LOG.info("operationService localInvokeOperation discard start onbrdIds.size:{}",onbrdIds.size());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperateOption operateOption = OperateOption.create();
            // These option variables ask the operation service to skip its right and
            // data-permission checks for this internal call.
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            // Uses the requested ids, not `successIds`. On success these can differ only by
            // requested ids that matched no bill.
            OperationResult operationResult = operationService.localInvokeOperation("terminate", "hom_onbrdinfo", onbrdIds.toArray(), operateOption);
            LOG.info("operationService localInvokeOperation discard end onbrdIds.size:{}",onbrdIds.size());
            // The operation result is only logged; a failed operation does not change the returned
            // flag.
            LOG.info("operationService localInvokeOperation result:{}", operationResult.isSuccess());
        }
        return flag;
    }

    /**
     * @description: 放弃入职做的事情
     * @param breakupOnbrdBillIds
     * @param breakupType
     * @param breakupReason
     * @param breakupRemarks
     * @return boolean
     */
    @Override
    public boolean doSomethingsWithRepeal(List<Object> breakupOnbrdBillIds, DynamicObject breakupType,
                                           DynamicObject breakupReason, String breakupRemarks) {
        // 封装入职信息
        DynamicObject[] onbrdBillArray = queryOnbrdBillsForBreakup(breakupOnbrdBillIds);
        // 查询接受状态不为空的采集记录
        QFilter filter = new QFilter("acceptstatus", "!=", " ").and("onboard", "in", breakupOnbrdBillIds);
        DynamicObject[] collectArray = HomCommonRepository.queryDynamicObjects("hom_collect", "acceptstatus,acceptmodifytime", filter);
        List<DynamicObject> allBillDynamicObjects = Lists.newArrayList(onbrdBillArray);
        List<DynamicObject> successBillDynamicObjects = new ArrayList<>();
        LOG.info("doSomethingsWithRepeal start baterminateOrDeleteTask breakupOnbrdBillIds.size:{}",breakupOnbrdBillIds.size());
        // Same update as termination. Compared with `doSomethingsWithBreakup`, this path shows no
        // result page and runs no `terminate` operation.
        boolean flag = breakupOnBrd(onbrdBillArray, breakupType, breakupReason, breakupRemarks, collectArray);
        if(flag){
            successBillDynamicObjects = allBillDynamicObjects; // 终止成功时全部入职单视为成功
            syncPreserveStartDate(onbrdBillArray);
            List<DynamicObject> finalSuccessBillDynamicObjects = successBillDynamicObjects;
            threadPool.execute(() -> IBreakupOnbrdBillService.getInstance().sendBreakupOnbrdMsg(finalSuccessBillDynamicObjects));
            List<Long> successIds = successBillDynamicObjects.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
            threadPool.execute(() -> IStaffUseService.getInstance().onbrdStaffAbortOccupy(successIds), RequestContext.getOrCreate());
        }
        LOG.info("breakupOnBrdFinally flag:{}", flag);
        // Empty when the update failed; the notice and workflow tasks below are still queued with
        // that empty list.
        List<Long> successIds = successBillDynamicObjects.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        LOG.info("dealShareTask successIds.size:{}", successIds.size());
        // Sends the same termination notice scene as the breakup path.
        threadPool.execute(()->ServiceFactory.getService(ISendMessageService.class).sendMessage(successIds, RuleEngineSceneNumberEnum.NOTICE_TERMINATION),RequestContext.getOrCreate());
        //异步终止流程和废弃工作流
        threadPool.execute(()->{
            LOG.info("batchTerminateTask start to abandon workflow successIds.size:{}",successIds.size());
            try{
                // A task-termination failure is logged and does not stop the flow termination that
                // follows.
                IActivityDomainService.getInstance().batchTerminateTask(successIds);
            }catch(Exception e){
                LOG.error("batchTerminateTask catch to abandon workflow:", e);
            }
            LOG.info("batchTerminateFlow start to abandon workflow successIds.size:{}",successIds.size());
            IActivityDomainService.getInstance().batchTerminateFlow(successIds);
            LOG.info("batchTerminateFlow success to abandon workflow successIds.size:{}",successIds.size());
        },RequestContext.getOrCreate());
        LOG.info("End breakupOnBrd successIds.size:{}",successIds.size());
        return flag;
    }

    /**
     * Turns the all-bills and successful-bills lists into result rows and counts, then opens the
     * result page.
     */
    @Override
    public void showPageBreakupResult(List<DynamicObject> allBills, List<DynamicObject> successBills, AbstractFormPlugin formPlugin){
        int sumPerson = allBills.size();
        int successPerson = successBills.size();
        // Failure count is the difference between the two lists. With the all-or-nothing update it
        // is either zero or the full count.
        int failPerson = sumPerson - successPerson;
        // Ids are compared as strings because the export rows store `id` through `getString`.
        Set<String> successIdList = successBills.stream().map(onbrdBill -> onbrdBill.getString("id")).collect(Collectors.toSet());
        List<HRExportHeadObject> headDataList = getHeadDataList();
        List<Map<String, Object>> templateExportDataList = getTemplateExportDataList(allBills);
        for (Map<String, Object> exportData : templateExportDataList) {
            String id = exportData.get("id").toString();
            // Each row gets a localized success or failure text under the key the last header
            // column uses.
            exportData.put("breakup_result", successIdList.contains(id) ? ResManager.loadKDString("操作成功", "OnbrdBreakupAppServiceImpl_2", "hr-hom-business", new Object[0]) : ResManager.loadKDString("操作失败", "OnbrdBreakupAppServiceImpl_3", "hr-hom-business", new Object[0]));
        }
        showPageBatchBreakupResult(successPerson, failPerson, templateExportDataList, headDataList, formPlugin);
    }

    /**
     * @description: 展示页面批量终止入职结果
     * @param successPerson
     * @param failPerson
     * @param headDataList
     * @param exportDataList
     * @param formPlugin
     * @return: void
     */
    @Override
    public void showPageBatchBreakupResult(int successPerson, int failPerson, List<Map<String, Object>> exportDataList,
                                           List<HRExportHeadObject> headDataList, AbstractFormPlugin formPlugin){
        // Opens as a modal so the user has to close the result page before continuing.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 导出的模板名称
        String excelName = ResManager.loadKDString("批量终止入职处理结果", "OnbrdBreakupAppServiceImpl_5", "hr-hom-business", new Object[0]);
        // The `hom_result` form reads the counts, texts, export name and the header and data lists
        // from these custom parameters.
        formShowParameter.setFormId("hom_result");
        formShowParameter.setCustomParam("hasoperation", Boolean.FALSE);
        // 入职记录成功数量
        formShowParameter.setCustomParam("successperson", String.valueOf(successPerson));
        // 入职操作成功文本
        formShowParameter.setCustomParam("successoperation", ResManager.loadKDString("操作成功", "OnbrdBreakupAppServiceImpl_2", "hr-hom-business", new Object[0]));
        // 入职记录失败数量
        formShowParameter.setCustomParam("failperson", String.valueOf(failPerson));
        // 入职操作失败文本
        formShowParameter.setCustomParam("failoperation", ResManager.loadKDString("操作失败", "OnbrdBreakupAppServiceImpl_3", "hr-hom-business", new Object[0]));
        formShowParameter.setCaption(ResManager.loadKDString("操作提示", "OnbrdBreakupAppServiceImpl_4", "hr-hom-business", new Object[0]));
        // 自定义参数
        formShowParameter.setCustomParam("excelname", excelName);
        // Header keys must match the keys in each export row, otherwise that column stays empty.
        formShowParameter.setCustomParam("headdatalist", headDataList);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);

        IFormView formView = formPlugin.getView();
        // The close callback is attached only when the view's app is not the one
        // `showParameterAppIdIsHstc` checks for, so only then is the plugin notified when
        // `hom_result` closes.
        if(!SSCCommonUtil.showParameterAppIdIsHstc(formView)){
            formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "hom_result"));
        }
        // 由父页面打开结果页面
        formView.getParentViewNoPlugin().showForm(formShowParameter);
        // The form is shown through the parent view, so the action is pushed to that parent for
        // the page to appear.
        formView.sendFormAction(formView.getParentViewNoPlugin());
    }

    /**
     * @description: 批量校验需要终止入职数据是否符合终止入职的条件
     * @param breakupOnbrdBillIds 拟终止的入职单id集合
     * @param dataEntity 终止表单数据实体 获取终止原因
     * @return key-入职单id value-校验结果对象
     */
    @Override
    public Map<Long, ValidResult> validateBreakupData(List<Object> breakupOnbrdBillIds, DynamicObject dataEntity) {
        // ==================数据初始化==============================
        Map<Long, ValidResult> resultMap = Maps.newHashMapWithExpectedSize(breakupOnbrdBillIds.size());
        // ==================实际业务逻辑校验==============================
        DynamicObject[] onbrdBillArray = IOnbrdBreakupAppService.getInstance().queryOnbrdBillsForBreakup(breakupOnbrdBillIds);
        // Only bills that were found are checked; ids with no bill get no entry in the result map.
        Stream.of(onbrdBillArray).forEach(onbrdBill -> {
            long id = onbrdBill.getLong("id");
            String processStatus = onbrdBill.getString("processstatus");
            String syncStatus = onbrdBill.getString("synchstatus");
            // 流程状态已结束
            if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
                String message = ResManager.loadKDString("流程状态已发生变更，不能重复执行操作；", "OnbrdBreakupEdit_16", "hr-hom-business", new Object[0]);
                resultMap.put(id, new ValidResult(id, TipTypeEnum.ERROR.getName(), message, false));
            }
            //同步状态
            else if (HRStringUtils.equals(SynchStatusEnum.SYNCH_DOING.getValue(), syncStatus)) {
                String message = ResManager.loadKDString("该拟入职人员已在同步中，无法操作终止。", "OnbrdBreakupEdit_17", "hr-hom-business", new Object[0]);
                resultMap.put(id, new ValidResult(id, TipTypeEnum.ERROR.getName(), message, false));
            }
        });
        DynamicObject breakupType = dataEntity.getDynamicObject("breakuptype"); // 终止入职原类型
        DynamicObject breakupReason = dataEntity.getDynamicObject("breakupreason"); // 终止入职原因，类型 + 原因
        // Reason and type are one check for the whole batch, since they come from the dialog and
        // not from each bill.
        if (breakupReason == null || breakupType == null) {
            String modelMessage =  ResManager.loadKDString("有内容未按要求填写：放弃原因。", "OnbrdBreakupEdit_3", "hr-hom-business", new Object[0]);
            for (DynamicObject onbrdBill : onbrdBillArray) {
                long id = onbrdBill.getLong("id");
                // `putIfAbsent` keeps any per-bill error already recorded. Example: bill A has an
                // ended process and bill B passes; with no reason entered, A keeps its error and B
                // gets the warning.
                resultMap.putIfAbsent(id, new ValidResult(id, TipTypeEnum.WARNING.getName(), modelMessage, false));
            }
        }
        // Bills that passed every check have no entry, so an empty map means the whole batch may
        // be terminated.
        return resultMap;
    }

    /**
     * 根据模板配置生成结果对象表头数据
     * @return 结果对象表头数据
     */
    private List<HRExportHeadObject> getHeadDataList(){
        // Keys match those filled by `getTemplateExportDataList` plus `breakup_result`, which
        // `showPageBreakupResult` adds; columns appear in this order.
        List<HRExportHeadObject> headDataList = new ArrayList<>(6);
        headDataList.add(new HRExportHeadObject("ba_em_name", ResManager.loadKDString("姓名", "OnbrdBreakupAppServiceImpl_6", "hr-hom-business", new Object[0])));
        headDataList.add(new HRExportHeadObject("resumeno", ResManager.loadKDString("简历编号", "OnbrdBreakupAppServiceImpl_7", "hr-hom-business", new Object[0])));
        headDataList.add(new HRExportHeadObject("ba_em_empnumber", ResManager.loadKDString("工号", "OnbrdBreakupAppServiceImpl_8", "hr-hom-business", new Object[0])));
        headDataList.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdBreakupAppServiceImpl_9", "hr-hom-business", new Object[0])));
        headDataList.add(new HRExportHeadObject("onbrdtype", ResManager.loadKDString("入职类型", "OnbrdBreakupAppServiceImpl_10", "hr-hom-business", new Object[0])));
        headDataList.add(new HRExportHeadObject("breakup_result", ResManager.loadKDString("操作结果", "OnbrdBreakupAppServiceImpl_11", "hr-hom-business", new Object[0])));
        return headDataList;
    }

    /**
     * 根据模板配置生成从入职单动态对象中提取对应key值返回，用于excel导出
     * @param onbrdBillList 入职单集合
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getTemplateExportDataList(List<DynamicObject> onbrdBillList) {
        // Builds one row per bill in list order, with the same keys as the header list plus the
        // `id` used for matching.
        List<Map<String, Object>> exportDataList = new ArrayList<>(onbrdBillList.size());
        for (DynamicObject dynamicObject : onbrdBillList) {
            Map<String, Object> exportData = new HashMap<>();
            exportData.put("id", dynamicObject.getString("id"));
            // The name is a multilingual value; only the current locale's text is exported, and a
            // missing name becomes an empty string.
            OrmLocaleValue name = (OrmLocaleValue) dynamicObject.get("ba_em_name");
            exportData.put("ba_em_name", name == null ? "" : name.getLocaleValue());
            exportData.put("resumeno", dynamicObject.get("resumeno"));
            exportData.put("ba_em_empnumber", dynamicObject.get("ba_em_empnumber"));
            exportData.put("b_effectivedate", dynamicObject.get("b_effectivedate"));
            // The onboarding type is a reference; its `name` is exported, or an empty string when
            // it is not set.
            DynamicObject onbrdType = dynamicObject.getDynamicObject("onbrdtype");
            exportData.put("onbrdtype", HRObjectUtils.isEmpty(onbrdType) ? "": onbrdType.getString("name"));
            exportDataList.add(exportData);
        }
        return exportDataList;
    }


    /**
     * 拼装终止入职页面参数
     * @param onbrdIdArray  拟终止入职单单据id数组
     * @param closeCallBack 通用弹窗关闭回调类
     * @return 布局表单
     */
    @Override
    public FormShowParameter onbrdBreakupShowParamPage(Long[] onbrdIdArray, CloseCallBack closeCallBack) {
        // Builds the dialog in edit mode. The `hom_onbrdbreakup` form reads the selected ids from
        // `breakup_onbrd_person_ids`, and the caller's callback is called when the dialog closes.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 显示类型为模态
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 布局表单id
        formShowParameter.setFormId("hom_onbrdbreakup");
        // 页面状态，新增编辑浏览
        formShowParameter.setStatus(OperationStatus.EDIT);
        // 传入拟终止入职单单据id数组,id传入弹窗表单页面
        formShowParameter.setCustomParam("breakup_onbrd_person_ids", onbrdIdArray);
        // 处理回调函数
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

}
