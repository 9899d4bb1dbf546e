/*
 * Matches each onboarding bill to an HR activity scheme through IHomToHrcsAppService, records each
 * matched bill's scheme id and "actschemeentry" rows, and passes the matched bills to
 * initActivityInfo inside one required transaction. sendOnbrdActivityPlanIdToWorkflow then starts
 * the "submit" workflow for every queried bill on a pooled thread, but only if the transactional
 * block raised no exception. initOnbrdActivity repeats the matching and initialization without the
 * workflow step or the error map. The rehire methods keep bills whose view type is AGAIN, build
 * rule-engine inputs, group them by buNumber and keep the first response row of each rule result
 * per bill id.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdStartUpProcessService;
import kd.hr.hom.common.enums.OBDUnifiedTaskTypeEnum;
import kd.hr.hom.common.enums.WorkflowSchemeStatusEnum;
import kd.hr.hom.common.util.SceneResultUtil;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * 入职启动流程服务
 */
public class OnbrdStartUpProcessService implements IOnbrdStartUpProcessService {

    private static final Log LOG = LogFactory.getLog(OnbrdStartUpProcessService.class);

    /**
     * Returns only the failures, as bill id to match error message. Entries added before an
     * exception stay in the returned map even though the transaction is rolled back.
     */
    @Override
    public Map<Long, String> sendOnbrdActivityPlanIdToWorkflow(List<Long> onbrdBillIds) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdBillIds.size());
        LOG.info(MessageFormat.format("sendOnbrdActivityPlanIdToWorkflow-start onbrdBillIds is {0}",
                String.valueOf(onbrdBillIds)));
        //根据id查询入职单据
        DynamicObject[] onbrdBills = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdinfo", "",
                onbrdBillIds.toArray(new Object[0]));

        // Stays true unless the transactional block throws, and it alone decides whether workflows
        // are triggered afterwards.
        AtomicBoolean flag = new AtomicBoolean(true);
        // successId holds only matched bills and is what initActivityInfo receives, while ids
        // below collects every loaded bill, matched or not, and drives the workflow triggering.
        List<Long> successId = new ArrayList<>(onbrdBillIds.size());
        //触发流程id
        List<Long> ids = new ArrayList<>(onbrdBillIds.size());
        // The handle is closed when the try-with-resources ends, and markRollback in the catch
        // turns that close into a rollback of what initActivityInfo wrote.
        try (TXHandle txHandle = TX.required()) {
            try {
                // All three maps are keyed by bill id. The first two are filled only for matched
                // bills, and the status map only for failed ones.
                Map<Long, DynamicObjectCollection> actSchemeEntryDysMap = new HashMap<>(onbrdBills.length);
                Map<Long, Long> activitySchemeMap = new HashMap<>(onbrdBills.length);
                Map<Long, String> workflowStatusSchemeMap = new HashMap<>(onbrdBills.length);
                // 匹配人事活动方案
                for (DynamicObject onbrdBill : onbrdBills) {
                    // The id goes into ids before matching, so a bill whose match fails still gets
                    // a workflow trigger later.
                    Long bill = onbrdBill.getLong("id");
                    //触发流程id
                    ids.add(bill);
                    // 匹配人事活动方案
                    Map<String, Object> activitySchemeFromWorkflow =
                            IHomToHrcsAppService.getInstance().getActivitySchemeFromWorkflow(onbrdBill,
                                    "actschemeentry.activity,actschemeentry.paramname,actschemeentry.paramnumber,actschemeentry.paramvalue");

                    // The cast unboxes the value, so a missing "success" entry throws here; the
                    // catch below then rolls back the whole batch.
                    boolean success = (boolean) activitySchemeFromWorkflow.get("success");
                    if (!success) {
                        // 记录匹配失败的单据id
                        resultMap.put(bill, (String) activitySchemeFromWorkflow.get("errorMsg"));
                        workflowStatusSchemeMap.put(bill, WorkflowSchemeStatusEnum.MATCH_FAIL.getValue());
                    }else {
                        Object data = activitySchemeFromWorkflow.get("data");
                        DynamicObject activitySchemeObj = null;
                        // A "data" value that is absent or not a DynamicObject is handled the same
                        // as no scheme found.
                        if (data instanceof DynamicObject) {
                            activitySchemeObj =  (DynamicObject)data;
                        }
                        if (activitySchemeObj == null) {
                            // 记录匹配失败的单据id
                            resultMap.put(bill, ResManager.loadKDString("未匹配到活动方案。"
                                    , "OnbrdStartUpProcessService_2", "hr-hom-business"));
                            workflowStatusSchemeMap.put(bill, WorkflowSchemeStatusEnum.MATCH_FAIL.getValue());
                        } else {
                            DynamicObjectCollection actSchemeEntryDys  = activitySchemeObj.getDynamicObjectCollection("actschemeentry");
                            //将中间表数据存储起来
                            actSchemeEntryDysMap.put(onbrdBill.getLong("id"), actSchemeEntryDys);
                            //人事活动方案ID
                            long activityScheme = activitySchemeObj.getLong("id");
                            // The scheme id and the entry rows share the bill id key, so
                            // initActivityInfo can pair them for each id in successId.
                            activitySchemeMap.put(onbrdBill.getLong("id"), activityScheme);

                            successId.add(bill);
                        }
                    }
                }
                // 人事活动方案流程中间表初始化活动单据
                if (!CollectionUtils.isEmpty(successId)) {
                    // Runs only when at least one bill matched. If none matched, the MATCH_FAIL
                    // statuses collected above are not passed anywhere.
                    IHomToHrcsAppService.getInstance().initActivityInfo(successId, activitySchemeMap, actSchemeEntryDysMap, workflowStatusSchemeMap);
                }
            } catch (Exception exp) {
                flag.set(false);
                txHandle.markRollback();
                // The exception is logged and swallowed: the caller gets resultMap instead of an
                // exception, and flag keeps workflows from being triggered.
                LOG.error(MessageFormat.format("sendOnbrdActivityPlanIdToWorkflow-exp is {0}", exp));
                for (Long onbrdBillId : onbrdBillIds) {
                    resultMap.putIfAbsent(onbrdBillId, exp.toString());
                }
            }
        }

        LOG.info(MessageFormat.format("End sendOnbrdActivityPlanIdToWorkflow-start onbrdBillIds is {0}",
                String.valueOf(onbrdBillIds)));
        //事务提交后异步触发流程
        if (flag.get()) {
            // The task runs on the HR_CERTUPDATETHREADPOOL pool with the caller's RequestContext
            // and OperationContext passed along. The method returns without waiting for it.
            HRThreadExecutorService.execute(() -> {
                LOG.info(MessageFormat.format("tryTriggerProcess-start fitIds is {0}", String.valueOf(ids)));
                // Each bill is triggered with its id as a string, the "submit" operation, the
                // "hom_onbrdinfo" entity and an empty parameter map; the result of
                // tryTriggerProcess is ignored.
                for (Long onbrdBillId : ids) {
                    // 单据id、提交操作标识、实体编码、流程参数
                    WorkflowServiceHelper.tryTriggerProcess(String.valueOf(onbrdBillId), "submit",
                            "hom_onbrdinfo", new HashMap<>(1));
                }
                LOG.info(MessageFormat.format("tryTriggerProcess-end fitIds is {0}", String.valueOf(ids)));
            }, OBDUnifiedTaskTypeEnum.HR_CERTUPDATETHREADPOOL, RequestContext.get(), OperationContext.get());
        }
        return resultMap;
    }


    /**
     * 批量获取已入职重聘单据的规则结果
     */
    public Map<Long,Map<String,Object>> batchGetRuleAgainOnbrdAdapter(DynamicObject[] onbrdBills) {
        // The result maps an onboarding info id to the first response row of the rehire-succeed
        // rule scene. It comes back empty for an empty array, when no bill is AGAIN, or when no
        // input params were built.
        Map<Long,Map<String,Object>> resultMap = Maps.newHashMapWithExpectedSize(onbrdBills.length);
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            return resultMap;
        }
        // Filled by peek during the stream below. Because it is a set, a bill listed twice is
        // queried only once.
        Set<Long> againOnbrdIds = new HashSet<>(onbrdBills.length);
        //1.筛选获取所有已入职重聘场景的单据id
        List<DynamicObject> againOnbrds = Arrays.stream(onbrdBills)
                .filter(dy -> ViewTypeEnum.AGAIN.getCode().equals(dy.getString("viewtype")))
                .peek(bill-> againOnbrdIds.add(bill.getLong("id")))
                .collect(Collectors.toList());

        // Only the collected ids are used from here on. The AGAIN bills are reloaded as
        // "hom_onbrdbilltpl" objects, and ReentryRuleService builds its inputs from those.
        if (CollectionUtils.isEmpty(againOnbrds)) {
            return resultMap;
        }
        //2 获取所有已入职重聘的单据
        DynamicObject[] againOnbrdArray = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbilltpl", "",
                againOnbrdIds.toArray());

        //3 批量获取入参
        List<Map<String, Object>> inputParamList = ReentryRuleService.getInstance().batchGetInputParams(againOnbrdArray);
        if (inputParamList.isEmpty()) {
            return resultMap;
        }
        LOG.info("batchGetRuleAgainOnbrdAdapter againOnbrdIds:{}", againOnbrdIds.toString());
        return batchAgainConnectionValue(inputParamList);
    }

    /**
     * 批量获取规则结果
     */
    private Map<Long,Map<String,Object>> batchAgainConnectionValue(List<Map<String, Object>> inputParams) {
        // Each buNumber group goes to the rule engine in one call with the HOMSCE_REBOARD_SUCCEED
        // scene. Results are paired with inputs by position: with inputs [A, B] and results [rA,
        // rB], A gets the first row of rA.
        Map<Long,Map<String,Object>> resultMap = Maps.newHashMapWithExpectedSize(inputParams.size());
        Map<String, List<Map<String, Object>>> inputParamMap = ReentryRuleService.getInstance().groupByBuNumber(inputParams);
        inputParamMap.forEach((buNumber,inputParamList)-> {
            List<Map<String, Object>> ruleResults = OnbrdAgainRuleUtils.bacthGetRuleResult(inputParamList, buNumber, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_SUCCEED.getSceneNumber());
            LOG.info("ruleResults = {}", ruleResults);
            // The loop runs over ruleResults, so if the engine returns fewer results than inputs,
            // the trailing inputs get no entry.
            for (int i = 0; i < ruleResults.size(); i++) {
                SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleResults.get(i));
                List<Map<String, Object>> respResultList = SceneResultUtil.getRespResultList(sceneResult);
                LOG.debug("respResultList = {}", respResultList);
                // 设置值
                if (!CollectionUtils.isEmpty(respResultList)) {
                    // Only the first response row is kept, and a null row adds nothing.
                    Map<String, Object> rule = respResultList.get(0);
                    // The "onbrdinfo" entry of the input at the same index holds the bill whose id
                    // becomes the key.
                    DynamicObject reboard = (DynamicObject) inputParamList.get(i).get("onbrdinfo");
                    if (rule != null) {
                        resultMap.put(reboard.getLong("id"), rule);
                    }
                }
            }
        });
        return resultMap;
    }

    /**
     * Performs the same matching and initialization as sendOnbrdActivityPlanIdToWorkflow. Failures
     * are only logged, nothing is returned, and no workflow is started.
     */
    @Override
    public void initOnbrdActivity(DynamicObject[] onbrdBills) {
        // Only matched bill ids are collected. Bills that fail matching are skipped by
        // initActivityInfo unless it reads them from the status map.
        List<Long> successId = new ArrayList<>(onbrdBills.length);
        try (TXHandle txHandle = TX.required()) {
            try {
                Map<Long, DynamicObjectCollection> actSchemeEntryDysMap = new HashMap<>(onbrdBills.length);
                Map<Long, Long> activitySchemeMap = new HashMap<>(onbrdBills.length);
                Map<Long, String> workflowStatusSchemeMap = new HashMap<>(onbrdBills.length);
                for (DynamicObject onbrdBill : onbrdBills) {
                    Long billId = onbrdBill.getLong("id");
                    // 匹配人事活动方案
                    Map<String, Object> activitySchemeFromWorkflow =
                            IHomToHrcsAppService.getInstance().getActivitySchemeFromWorkflow(onbrdBill,
                                    "actschemeentry.activity,actschemeentry.paramname,actschemeentry.paramnumber,actschemeentry.paramvalue");

                    // As in the other method, a missing "success" entry fails the unboxing and
                    // sends the whole batch to the rollback below.
                    boolean success = (boolean) activitySchemeFromWorkflow.get("success");
                    if (!success) {
                        // 记录匹配失败的单据id
                        LOG.warn("getActivitySchemeFromWorkflow is fail, {}", billId);
                        // Here a failure only logs the bill id; no message is kept for the caller.
                        workflowStatusSchemeMap.put(billId, WorkflowSchemeStatusEnum.MATCH_FAIL.getValue());
                    } else {
                        Object data = activitySchemeFromWorkflow.get("data");
                        DynamicObject activitySchemeObj = null;
                        if (data instanceof DynamicObject) {
                            activitySchemeObj = (DynamicObject) data;
                        }
                        if (activitySchemeObj == null) {
                            // 记录匹配失败的单据id
                            LOG.warn("activitySchemeObj is null, {}", billId);
                            workflowStatusSchemeMap.put(billId, WorkflowSchemeStatusEnum.MATCH_FAIL.getValue());
                        } else {
                            DynamicObjectCollection actSchemeEntryDys = activitySchemeObj.getDynamicObjectCollection("actschemeentry");
                            //将中间表数据存储起来
                            actSchemeEntryDysMap.put(onbrdBill.getLong("id"), actSchemeEntryDys);
                            //人事活动方案ID
                            long activityScheme = activitySchemeObj.getLong("id");
                            activitySchemeMap.put(onbrdBill.getLong("id"), activityScheme);

                            successId.add(billId);
                        }
                    }
                }
                // 人事活动方案流程中间表初始化活动单据
                if (!CollectionUtils.isEmpty(successId)) {
                    // Skipped when nothing matched, so in that case the MATCH_FAIL statuses are
                    // dropped as well.
                    IHomToHrcsAppService.getInstance().initActivityInfo(successId, activitySchemeMap, actSchemeEntryDysMap, workflowStatusSchemeMap);
                }
            } catch (Exception exp) {
                // The rollback covers everything written in this block. The exception is logged
                // with its stack trace and not rethrown, so callers cannot tell that
                // initialization failed.
                txHandle.markRollback();
                LOG.error("initOnbrdActivity is fail", exp);
            }
        }
    }
}
