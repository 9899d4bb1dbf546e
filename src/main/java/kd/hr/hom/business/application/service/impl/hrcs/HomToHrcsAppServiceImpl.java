/*
 * Adapts onboarding operations to remote calls on the hrcs application, mostly through
 * HRMServiceHelper.invokeHRMPService with a service name and a method name. Transfer and assign
 * first resolve activity instances through ICooperationManageService and call the remote batch
 * operation with the instance ids. They then send notices asynchronously on a shared thread pool
 * that carries the caller's RequestContext. initActivityInfo builds activity overview records, one
 * entry row per scheme activity, and saves them in one batch. The permission methods read an app
 * number from ThreadLocalUtil and clear it, then resolve the app and permission item ids before
 * asking for data rules or permitted orgs.
 */
package kd.hr.hom.business.application.service.impl.hrcs;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.activity.ActivityRepository;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.enums.WorkflowSchemeStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.ThreadLocalUtil;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @Description: hom调用hrcs服务接口
 */
public class HomToHrcsAppServiceImpl implements IHomToHrcsAppService {
    private static final Log LOG = LogFactory.getLog(HomToHrcsAppServiceImpl.class);

    /**
     * 标识服务调用方式
     */
    private static final String IHRCS_ACTIVITY_SERVICE = "IHRCSActivityService";

    /**
     * 转办查询字段
     */
    private static final String TRANSFER_SELECT_FIELDS = "id,activityins,onbrdid,activity,bindbizbillid";

    /**
     * 标识服务调用方式
     */
    private static final String HRCS = "hrcs";
    /**
     * 标识服务调用方式
     */
    private static final String IHRCSSERVICE = "IHRCSService";

    /**
     * 异步发送消息线程池
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("HrcsAppService#&", 5, 1000);

    /**
     * ihrcs-赋权-服务接口调用
     */
    private static final String IHRCS_PERMISSION_SERVICE = "IHRCSDataPermissionService";

    //转办
    @Override
    public Tuple<Boolean, String> dealTransfer(List<Long> ids, Long userId, String description) {
        // msg starts as the failure text, so an early return without instances reports failure.
        String msg = ResManager.loadKDString("操作失败", "ActivityHandleServiceImpl_9", "hr-hom-business");
        Boolean isSuccess = Boolean.TRUE;
        try {
            // 1、根据主键集合获取可处理的活动集合
            // 查询活动实例对象对应的实体对象集合，以及活动集合对应的实例id集合
            Tuple<DynamicObject[], List<Long>> activityIns = getActivityIns(TRANSFER_SELECT_FIELDS, ids);
            // A null tuple means no instances were found for the given ids; nothing is called
            // remotely and FALSE is returned.
            if (activityIns == null) {
                LOG.warn("ActivityHandleServiceImpl.dealTransfer---NO HANDLERS userId:{}", userId);
                return Tuple.create(Boolean.FALSE, msg);
            }
            LOG.info("dealTransfer_batchTransferTask_star:{},userId:{}", activityIns.item2 == null ? "null" : activityIns.item2, userId);
            // 2、调用HRCS提供的批量转办实现
            OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchTransferTask",
                    new Object[]{activityIns.item2, userId, description == null ? "" : description});
            LOG.info("dealTransfer_end:{}", result == null ? "null" : result.toString());
            if (result != null && !result.isSuccess()) {
                return Tuple.create(Boolean.FALSE, msg);
            }
            // 3、发送抄送消息
            // 准备抄送提醒接收人：转办接收人
            List<Long> personList = new ArrayList<>();
            personList.add(userId);
            // Submitted after the remote call, so notices go out only when the transfer call
            // returned. item1 holds the loaded activity objects, and the only recipient is the new
            // handler userId.
            THREAD_POOL.execute(() -> {
                LOG.info("dealTransfer_sendMessageWithUrl_star userId:{}", userId);
                SendMessageUtil.sendMessageWithUrl(activityIns.item1, personList, RuleEngineSceneNumberEnum.DO_NOTICE_TRANSFER);
                LOG.info("dealTransfer_sendMessageWithUrl_star userId:{}", userId);
            }, RequestContext.get());

            msg = ResManager.loadKDString("操作成功", "ActivityHandleServiceImpl_8", "hr-hom-business");
        } catch (Exception ex) {
            isSuccess = Boolean.FALSE;
            // Any failure, including one in the remote call or in scheduling the notice, is
            // rethrown as KDBizException with the original message, so this path never returns a
            // FALSE tuple.
            throw new KDBizException(ex.getMessage());
        }
        return Tuple.create(isSuccess, msg);
    }

    //批量指派
    @Override
    public Tuple<Boolean, String> batchAssignTask(List<Long> ids, List<Long> userIds, String description) {
        // Same flow as dealTransfer, but with several target users, all of whom receive the
        // notice.
        String msg = ResManager.loadKDString("操作失败", "ActivityHandleServiceImpl_9", "hr-hom-business");
        Boolean isSuccess = Boolean.TRUE;
        try {
            // 1、根据主键集合获取可处理的活动集合
            Tuple<DynamicObject[], List<Long>> activityIns = getActivityIns(TRANSFER_SELECT_FIELDS, ids);
            if (activityIns == null) {
                LOG.info("ActivityHandleServiceImpl.dealTransfer---NO HANDLERS ids:{}", ids);
                return Tuple.create(Boolean.FALSE, msg);
            }
            LOG.info("batchAssignTask_batchAssignTask_star_ids:{},userId:{}", activityIns.item2 == null ? "null" : activityIns.item2, userIds);

            // 2、调用HRCS提供的批量指派实现
            OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchAssignTask",
                    new Object[]{activityIns.item2, userIds, description == null ? "" : description});
            LOG.info("batchAssignTask_batchAssignTask_end:{}", result == null ? "null" : result.toString());
            if (result != null && !result.isSuccess()) {
                return Tuple.create(Boolean.FALSE, msg);
            }

            // 3、发送抄送消息
            THREAD_POOL.execute(() -> {
                LOG.info("batchAssignTask_sendMessageWithUrl_star userIds:{}", userIds);
                // Uses a different notice scene than transfer and sends to every assigned user.
                SendMessageUtil.sendMessageWithUrl(activityIns.item1, userIds, RuleEngineSceneNumberEnum.MANAGE_NOTICE_TRANSFER);
                LOG.info("batchAssignTask_sendMessageWithUrl_star userIds:{}", userIds);
            }, RequestContext.get());

            msg = ResManager.loadKDString("操作成功", "ActivityHandleServiceImpl_8", "hr-hom-business");
        } catch (Exception ex) {
            throw new KDBizException(ex.getMessage());
        }

        return Tuple.create(isSuccess, msg);
    }

    /**
     * 查询活动集合的实例对象，以及活动对应的实例id集合
     *
     * @param selectFields 需要查询的字段
     * @param ids          id集合
     * @return 返回包含活动集合，以及活动实例id集合的元组对象
     */
    private Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids) {
        // Returns the service's tuple unchanged, which may be null; callers treat null as no
        // activities to handle.
        Tuple<DynamicObject[], List<Long>> handles = null;
        handles = ICooperationManageService.getInstance().getActivityIns(selectFields, ids);
        return handles;
    }

    @Override
    public DynamicObject getLatestActivityTask(Object bizBillId, Long activityId) {
        // Thin remote call whose result is cast to DynamicObject without checks.
        return (DynamicObject) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "getLatestActivityTask",
                new Object[]{bizBillId, activityId});
    }

    /**
     * 批量同意
     */
    @Override
    public OperationResult batchConsentTask(List<Long> taskIdList, String auditMessage) {
        // Two-argument form; the overload below inserts a userId between the task ids and the
        // message and reaches the remote method with that longer argument list.
        return (OperationResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchConsentTask",
                new Object[]{taskIdList, auditMessage});
    }

    /**
     * 批量同意,后台处理人员代理
     */
    @Override
    public OperationResult batchConsentTask(List<Long> taskIdList, Long userId, String auditMessage) {
        LOG.info("batchConsentTask taskIdList:{} userId:{} auditMessage:{}", taskIdList, userId, auditMessage);
        return (OperationResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchConsentTask",
                new Object[]{taskIdList, userId, auditMessage});
    }

    /**
     * 批量提前终止
     */
    @Override
    public OperationResult batchTerminateTask(List<Long> taskIdList, String auditMessage) {
        return (OperationResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchTerminateTask",
                new Object[]{taskIdList, auditMessage});
    }

    /**
     * 初始化活动总览信息
     */
    @Override
    public void initActivityInfo(List<Long> onbrdBillIds, Map<Long, Long> activitySchemeMap,
                                 Map<Long, DynamicObjectCollection> actSchemeEntryDysMap,
                                 Map<Long, String> workflowStatusSchemeMap) {
        LOG.info(MessageFormat.format("HomToHrcsAppServiceImpl.initActivityInfo-start onbrdBillIds is {0}", String.valueOf(onbrdBillIds)));
        // Overviews are built in memory and saved together at the end, so a failure while building
        // saves nothing.
        HRBaseServiceHelper activityOverviewHelper = new HRBaseServiceHelper("hom_activityoverview");
        RequestContext requestContext = RequestContext.get();
        DynamicObjectCollection activityOverviewObjs = new DynamicObjectCollection();

        // Every id in onbrdBillIds must be a key of actSchemeEntryDysMap, whose collection both
        // sets the total count and drives the entry rows. activitySchemeMap may lack an id, which
        // leaves the scheme null.
        for (int i = 0; i < onbrdBillIds.size(); i++) {
            DynamicObject activityOverviewObj = activityOverviewHelper.generateEmptyDynamicObject();
            //入职申请主键
            activityOverviewObj.set("onbrd", onbrdBillIds.get(i));
            //入职申请主键方案id
            activityOverviewObj.set("activityscheme", activitySchemeMap.get(onbrdBillIds.get(i)));
            //方案开始时间
            activityOverviewObj.set("schemestartdate", new Date());
            //方案结束时间
            activityOverviewObj.set("schemefinishdate", null);
            //活动总数量
            activityOverviewObj.set("totalactivitnum", actSchemeEntryDysMap.get(onbrdBillIds.get(i)).size());
            //待处理活动数量,需要refresh
            activityOverviewObj.set("waitactivitnum", 0);
            //已完成活动数量,需要refresh
            activityOverviewObj.set("finishactivitnum", 0);
            //已预警活动数量,需要refresh
            activityOverviewObj.set("earlywarnactivitnum", 0);
            //方案关联流程审批状态 默认成功
            activityOverviewObj.set("flowworkschemestatus",
                    workflowStatusSchemeMap
                            .getOrDefault(onbrdBillIds.get(i),
                                    WorkflowSchemeStatusEnum.MATCH_SUCCESS.getValue()));
            //创建人ID
            activityOverviewObj.set("creator", requestContext.getCurrUserId());
            //创建时间
            activityOverviewObj.set("createtime", new Date());
            //修改人ID
            activityOverviewObj.set("modifier", requestContext.getCurrUserId());
            //修改时间
            activityOverviewObj.set("modifytime", new Date());
            DynamicObjectCollection activityEntryDys =
                    activityOverviewHelper.generateEmptyEntryCollection(activityOverviewObj, "entryentity");
            // seq numbers the rows from zero in scheme order; a scheme with three activities gives
            // rows 0, 1 and 2 and a totalactivitnum of 3.
            int seq = 0;

            for (DynamicObject actSchemeEntryDy : actSchemeEntryDysMap.get(onbrdBillIds.get(i))) {
                DynamicObjectCollection paramConfigDys =
                        actSchemeEntryDy.getDynamicObjectCollection("paramconfig");
                DynamicObject activityEntryDy = activityEntryDys.addNew();
                activityEntryDy.set("seq", seq);
                activityEntryDy.set("activity", actSchemeEntryDy.get("activity"));
                // Every new row starts as not handled by a candidate.
                activityEntryDy.set("iscandidatehandle", "0");
                setOnrdLink(paramConfigDys, activityEntryDy);
                seq++;
            }

            activityOverviewObj.set("entryentity", activityEntryDys);
            // Inserting at index i keeps the overviews in the same order as onbrdBillIds.
            activityOverviewObjs.add(i, activityOverviewObj);
        }

        ActivityRepository.update(activityOverviewObjs.toArray(new DynamicObject[activityOverviewObjs.size()]));
        LOG.info(MessageFormat.format("HomToHrcsAppServiceImpl.initActivityInfo-end onbrdBillIds is {0}", String.valueOf(onbrdBillIds)));
    }

    /**
     * 设置入职申请链接
     */
    private void setOnrdLink(DynamicObjectCollection paramConfigDys, DynamicObject activityEntryDy) {
        // Copies the value of the onbrdlink parameter onto the entry row. With several such
        // parameters the last one wins; with none, the row's link stays unset.
        for (DynamicObject paramConfigDy : paramConfigDys) {
            if ("onbrdlink".equals(paramConfigDy.getString("paramnumber"))) {
                activityEntryDy.set("onbrdlink",
                        paramConfigDy.getString("paramvalue"));
            }
        }
    }

    /**
     * 获取提示内容
     */
    @Override
    public DynamicObject getTipByHRCS(Long promId) {
        return (DynamicObject) HRMServiceHelper.invokeHRMPService(HRCS, IHRCSSERVICE, "getPromptContent",
                new Object[]{promId});
    }

    /**
     * 根据id获取活动实例
     */
    @Override
    public DynamicObject getActivityInsById(String selectProperties, Long activityInsId) {
        return (DynamicObject) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "getActivityInsById",
                new Object[]{selectProperties, activityInsId});
    }

    /**
     * 获取数据范围；
     */
    @Override
    public QFilter getDataResult(String entityNumber, String permNumber) {
        long userId = RequestContext.get().getCurrUserId();
        // The app number is read and then removed from the thread-local, so a later call on the
        // same thread does not reuse it; an empty value falls back to "hom".
        String appName = ThreadLocalUtil.get();
        appName = HRStringUtils.isNotEmpty(appName) ? appName : "hom";
        ThreadLocalUtil.remove();
        // Either id may be null when no record matches the number, and it is passed on as is.
        String appId = getIdByNumber("bos_devportal_bizapp", appName);
        String permItemId = getPermPermitemId(permNumber);
        try {
            LOG.info("IHRCS_PERMISSION_SERVICE_getDataResult:{},{}", entityNumber, permNumber);
            // Asks hrcs for the current user's data rule on the entity; the empty map fills the
            // last argument of that remote method.
            QFilter qFilter = (QFilter) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERMISSION_SERVICE, "getDataRule",
                    new Object[]{userId, appId, entityNumber, permItemId, new HashMap<>()});
            LOG.info("IHRCS_PERMISSION_SERVICE_getDataRule_result:{}", HRObjectUtils.isEmpty(qFilter) ? "null" : qFilter.toString());
            return qFilter;
        } catch (Exception exception) {
            // Failures surface as KDBizException carrying the original message.
            throw new KDBizException(exception.getMessage());
        }
    }

    /**
     * 获取有权限的所有组织
     */
    @Override
    public HasPermOrgResult getAllPermOrgs(String entityNumber, String permNumber) {
        String appName = ThreadLocalUtil.get();
        // Resolves the app the same way as getDataResult, but clears the thread-local after the
        // lookup and calls the platform permission service directly instead of hrcs.
        String appId = getIdByNumber("bos_devportal_bizapp", HRStringUtils.isEmpty(appName) ? "hom" : appName);
        ThreadLocalUtil.remove();
        String permItemId = getPermPermitemId(permNumber);
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }

    /**
     * Looks up a record's id by its number in the given entity and returns null when nothing is
     * found.
     */
    private String getIdByNumber(String entityNum, String number) {
        DynamicObject dynamicObject = IBaseDataDomainService.getInstance().getBaseDataInfoByNumber(entityNum, number, "id");
        if (HOMObjectUtils.isEmpty(dynamicObject)) {
            return null;
        }
        return dynamicObject.getString("id");
    }

    @Override
    public String getPermPermitemId(String number) {
        return getIdByNumber("perm_permitem", number);
    }

    /**
     * 查询活动方案
     */
    @Override
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill, String selectProperties) {
        // Always returns a map: either the remote result unchanged, or a fallback with success
        // false and a no-scheme-matched message.
        Map<String, Object> result = new HashMap<>();
        try {
            Map<String, Object> getActivitySchemeFromWorkflow = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE,
                    "getActivitySchemeFromWorkflow", new Object[]{bill, selectProperties});
            // A null remote result and a thrown exception get the same fallback, but only the
            // exception is logged as an error.
            if (getActivitySchemeFromWorkflow == null) {
                result.put("success", false);
                result.put("errorMsg",
                        ResManager.loadKDString("未匹配到活动方案。", "ActivityHandleServiceImpl_10", "hr-hom-business"));
                return result;
            }
            LOG.info("getActivitySchemeFromWorkflow_result:{}", getActivitySchemeFromWorkflow);
            return getActivitySchemeFromWorkflow;
        } catch (Exception exception) {
            LOG.error("getActivitySchemeFromWorkflow_exception:", exception);
            result.put("success", false);
            result.put("errorMsg",
                    ResManager.loadKDString("未匹配到活动方案。", "ActivityHandleServiceImpl_10", "hr-hom-business"));
            return result;
        }
    }

    /**
     * 批量撤销
     */
    @Override
    public OperationResult batchRevocation(List<String> bizBillIds, Long userId) {
        // An empty id list returns a failed result with no message and makes no remote call.
        if (CollectionUtil.isEmpty(bizBillIds)) {
            LOG.warn("batchRevocation_bizBillIds_null userId:{}", userId);
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            return result;
        }
        LOG.info("batchRevocation_bizBillIds:{}", bizBillIds.toString());
        OperationResult result = new OperationResult();
        try {
            String traceId = RequestContext.get().getTraceId();
            LOG.info("batchRevocation_traceId start{},userId:{}", traceId, userId);
            // The remote return value is not read; the result reported is the freshly created
            // OperationResult, which changes only when the call throws.
            HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_ACTIVITY_SERVICE, "batchRevocation",
                    new Object[]{bizBillIds, userId});
            LOG.info("batchRevocation_traceId end {},userId:{}", traceId, userId);
            LOG.info("batchRevocation_bizBillIds_result_isSuccess:{}_msg:{}", result.isSuccess(), result.getMessage());
        } catch (Exception ext) {
            // Unlike transfer and assign, errors are not rethrown; they come back as a failed
            // result carrying the exception message.
            LOG.error("batchRevocation_bizBillIds_error", ext);
            result.setSuccess(false);
            result.setMessage(ext.getMessage());
        }
        return result;
    }
}
