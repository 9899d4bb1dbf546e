/*
 * Backs the transfer and commit actions on onboarding activity records stored in the hom_active
 * entity, from either a list view or a single-record form. showTransfer and handleTransfer both
 * call setPageInfo to collect the selected ids and the allowed statuses, then call activityCheck
 * to test status, handler and shared-service linkage. On the way in, transfer locks are taken on
 * hom_collaborationdetail. handleTransfer releases them if the transfer fails. List views defer
 * the actual hand-off by putting the arguments in the page cache and raising a client callback,
 * while forms call the HR shared-service API directly.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @Description 活动通用信息服务
 */
public class ActivityCommonInfoServiceImpl implements IActivityCommonInfoService {
    private static final Log LOG = LogFactory.getLog(ActivityCommonInfoServiceImpl.class);
    /**
     * 活动实例基础对象
     */
    final static HRBaseServiceHelper BASE_SERVICE_HELPER = new HRBaseServiceHelper("hom_active");

    /**
     * Primary-key field name, used both in the select list and in the "in" filter of
     * getActivityInfo.
     */
    static final String ENTRY_ID = "id";
    /**
     * Shared select list for both getActivityInfo overloads, so every check, lock message and
     * commit sees exactly these properties of each activity row.
     */
    private static final String TRANSFER_SELECT_FIELDS = ENTRY_ID + ",activityins,activity,onbrdid,finishdate,modifier,modifytime";
    /**
     * Maps a rejected, completed or terminated task status to a localized label that ends in a
     * joining character; getFailTipMsg concatenates labels and strips the final character.
     */
    private static final Map<String, String> tipsMap;

    static {
        Map<String, String> map = new HashMap<>();
        map.put(ActivityStatusEnum.REJECTED.getValue(), ResManager.loadKDString("已驳回和", "ActivityCommonInfoServiceImpl_1", "hr-hom-business", new Object[0]));
        map.put(ActivityStatusEnum.COMPLETED.getValue(), ResManager.loadKDString("已完成和", "ActivityCommonInfoServiceImpl_2", "hr-hom-business", new Object[0]));
        map.put(ActivityStatusEnum.TERMINATED.getValue(), ResManager.loadKDString("已终止和", "ActivityCommonInfoServiceImpl_3", "hr-hom-business", new Object[0]));
        tipsMap = Collections.unmodifiableMap(map);
    }

    /**
     * Loads one hom_active row by primary key.
     */
    @Override
    public DynamicObject getActivityDetail(Long entryId) {
        return BASE_SERVICE_HELPER.loadSingle(entryId);
    }

    @Override
    public void updateDataOne(DynamicObject dynamicObject) {
        BASE_SERVICE_HELPER.updateDataOne(dynamicObject);
    }

    @Override
    public void updateDatas(DynamicObject[] dynamicObjects) {
        BASE_SERVICE_HELPER.updateDatas(dynamicObjects);
    }

    /**
     * Opens the transfer user-picker form (entryId is its form id) as a modal with a close
     * callback to the plugin. It does this only if the selection passes activityCheck and the
     * transfer locks are obtained. Otherwise it shows the failure reason and refreshes the view.
     * Returns silently when nothing is selected or resolved.
     */
    @Override
    public void showTransfer(IFormView view, IFormPlugin plugin, String callBackKey, String entryId) {
        AtomicReference<Boolean> isList = new AtomicReference<>();
        isList.set(Boolean.FALSE);
        List<Long> activityIds = new ArrayList<>();
        List<String> expectStatus = new ArrayList<>();
        // Fills isList, expectStatus and activityIds as out-parameters; the returned page id
        // decides whether the current user must be a handler.
        String page = setPageInfo(view, isList, expectStatus, activityIds);
        Boolean checkHandler = ActivityNum.HANDLE_PAGE.contains(page);
        //跳转用户选择界面
        if (activityIds.isEmpty()) {
            return;
        }
        // If none of the ids exist, activityCheck returns an empty map, so isSuccess is false and
        // getFailTipMsg falls through to the generic failure text.
        Map<String, Object> checkMap = activityCheck(activityIds, expectStatus, checkHandler);
        boolean isSuccess = Boolean.TRUE.equals(checkMap.get("IS_SUCCESS"));
        boolean statusSuccess = Boolean.TRUE.equals(checkMap.get("NO_ACCEPTED_HANDLER"));
        if (isSuccess || (!checkHandler && statusSuccess)) {
            // Locks are taken only after the checks pass, so a rejected selection never holds a
            // lock; a failed lock shows its own tip and stops here.
            if (!isRequire(view, isList.get())){
                return;
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(entryId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
            view.showForm(showParameter);
        } else {
            String operationName = ResManager.loadKDString("转交", "ActivityCommonInfoServiceImpl_4", "hr-hom-business", new Object[0]);
            String errorMsg = getFailTipMsg(checkMap, operationName, isList.get(), checkHandler);
            view.showErrorNotification(errorMsg);
            // Refreshes so the user sees the current status or handler that caused the rejection.
            view.invokeOperation("refresh");
        }

    }

    /**
     * Chooses batch locking for list selections and a single-record lock for forms; both use
     * hom_collaborationdetail with the "transfer" operation key.
     */
    private boolean isRequire(IFormView view, boolean isList) {
        if (isList) {
            IListView listView = (IListView) view;
            String opName = ResManager.loadKDString("转交", "ActivityCommonInfoServiceImpl_4", "hr-hom-business", new Object[0]);
            return getBatchLock(listView, opName);
        } else {
            return require(view, "hom_collaborationdetail", "transfer");
        }
    }

    /**
     * All-or-nothing batch lock over the selected rows. Example: rows 1, 2 and 3 are requested and
     * row 2 fails. Rows 1 and 3 are released again, a tip names row 2's onboarding person, and
     * false is returned. Returns true only when every row was locked, and false for an empty
     * selection.
     */
    @Override
    public boolean getBatchLock(IListView listView, String opName) {
        ListSelectedRowCollection selectRows = listView.getSelectedRows();
        if (selectRows == null || selectRows.size() == 0) {
            return false;
        }
        // Primary keys are converted through toString, so any key type whose text is a number is
        // accepted.
        List<Long> ids = selectRows.stream().map(selRow -> {
            return Long.valueOf(selRow.getPrimaryKeyValue().toString());
        }).collect(Collectors.toList());
        Map<Long, Boolean> batchRequireResult = IHomDataMutexService.getInstance().batchRequire(ids,
                "hom_collaborationdetail", "transfer", true);
        List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(entry -> !entry.getValue()).map(entry -> entry.getKey()).collect(Collectors.toList());
        List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(entry -> entry.getValue()).map(entry -> entry.getKey()).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(failLockIds)) {
            // Releasing the partial successes keeps a rejected batch from leaving some rows
            // locked.
            IHomDataMutexService.getInstance().batchRelease(successLockIds,
                    "hom_collaborationdetail", "transfer");
            String msg = getLockMsg(failLockIds, opName);
            listView.showTipNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * Builds the "data is being processed" tip from the onboarding person names of the rows that
     * could not be locked. Falls back to a generic message when none of the rows are found.
     */
    private String getLockMsg(List<Long> ids, String opName) {
        DynamicObject[] dynamicObjects = getActivityInfo(ids);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return ResManager.loadKDString("存在数据被编辑，不能进行操作。", "ActivityCommonInfoServiceImpl_5",
                    "hr-hom-business", new Object[0]);
        }
        StringBuilder nameStr = new StringBuilder();
        Arrays.stream(dynamicObjects).filter(dy -> {
            return dy.get("onbrdid") != null;
        }).forEach(dy -> {
            nameStr.append(dy.getString("onbrdid.ba_em_name") + ',');
        });
        // Removes the comma appended after the last name.
        nameStr.deleteCharAt(nameStr.length() - 1);
        return String.format(Locale.ROOT, ResManager.loadKDString("%1$s的数据正在被处理，无法执行“%2$s”操作。", "ActivityCommonInfoServiceImpl_6",
                "hr-hom-business", new Object[0]), nameStr.toString(), opName);
    }

    /**
     * Locks the record whose id comes from getActivityId, so the form must carry a cooperationId
     * parameter or a bill primary key.
     */
    @Override
    public boolean require(IFormView view, String entityName, String operKey) {
        return IHomDataMutexService.getInstance().requireLock(String.valueOf(this.getActivityId(view)), entityName, view, operKey, true, "1");
    }

    /**
     * Prefers the cooperationId custom parameter and otherwise uses the bill primary key. The cast
     * requires a BillShowParameter when the custom parameter is absent.
     */
    @Override
    public Long getActivityId(IFormView view) {
        Object entryId = view.getFormShowParameter().getCustomParam("cooperationId");
        if (entryId == null) {
            entryId = ((BillShowParameter) view.getFormShowParameter()).getPkId();
        }
        return HRJSONUtils.getLongValOfCustomParam(entryId);

    }


    /**
     * Same lookup as getActivityId but keyed on the "id" custom parameter.
     */
    @Override
    public Long getId(IFormView view) {
        Object pkId = view.getFormShowParameter().getCustomParam("id");
        if (pkId == null) {
            pkId = ((BillShowParameter) view.getFormShowParameter()).getPkId();
        }
        return HRJSONUtils.getLongValOfCustomParam(pkId);
    }

    /**
     * Opens the cooperation record as a new main tab with the caption "activity name-person name".
     * If the record no longer exists, it only shows a tip asking for a refresh.
     */
    @Override
    public void linkLoad(IFormView formView, String entryId, Long cooperationId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        DynamicObject onbrdDyObj = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activity.name", cooperationId);
        if (onbrdDyObj == null) {
            formView.showTipNotification(ResManager.loadKDString("入职状态已更新，请刷新页面后再重新操作。", "ActivityCommonInfoServiceImpl_21", "hr-hom-business", new Object[0]));
            return;
        }
        String name = onbrdDyObj.getString("onbrdid.ba_em_name");
        String activityName = onbrdDyObj.getString("activity.name");
        showParameter.setCaption(MessageFormat.format(ResManager.loadKDString("{0}-{1}", "ActivityCommonInfoServiceImpl_7", "hr-hom-business", new Object[0]), activityName, name));
        showParameter.setFormId(entryId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(cooperationId);
        // Passes the id both as pkId and as cooperationId, so getActivityId in the opened form
        // resolves it from the custom parameter.
        showParameter.setCustomParam("cooperationId", cooperationId);
        StringBuilder pageId = new StringBuilder();
        // The page id is parent page id + form id + "_hom_" + cooperation id. Example: parent
        // "p1", form "f", id 42 gives "p1f_hom_42", distinct per parent page, form and record.
        pageId.append(formView.getParentView().getPageId()).append(entryId).append('_').append("hom").append('_').append(cooperationId);
        showParameter.setPageId(pageId.toString());
        formView.showForm(showParameter);
    }


    /**
     * Checks each found activity and returns a result map. IS_SUCCESS is false when any row has an
     * unexpected status, a handler mismatch (only counted when checkHandler is true) or an
     * instance linked to the shared-service task switch. NO_ACCEPTED_STATUS, NO_ACCEPTED_HANDLER
     * and LINK_SSC_ACTIVITY_IDS carry the details. An empty map is returned when no rows are
     * found.
     */
    @Override
    public Map<String, Object> activityCheck(List<Long> activityBodyIds, List<String> expectStatus, Boolean checkHandler) {
        DynamicObject[] dynamicObjects = getActivityInfo(activityBodyIds);
        Map<String, Object> map = new HashMap<>();
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return map;
        }
        Set<String> set = new HashSet<>();
        List<Long> linkSscTaskActivityIds = new ArrayList<>();
        AtomicReference<Boolean> handlerIsChange = new AtomicReference<>();
        handlerIsChange.set(Boolean.FALSE);
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            // checkInfo also adds unexpected statuses to the set, and it throws when the activity
            // instance is missing. That keeps the activityIns dereference below from seeing null.
            if (!checkInfo(dynamicObject, expectStatus, set) && checkHandler) {
                handlerIsChange.set(Boolean.TRUE);
            }
            DynamicObject activityIns = dynamicObject.getDynamicObject("activityins");
            // The containsProperty guard avoids reading taskswitch from an instance object that
            // does not carry that property.
            if(activityIns.containsProperty("taskswitch")
                    && ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"))){
                linkSscTaskActivityIds.add(dynamicObject.getLong(ENTRY_ID));
            }
        });
        map.put("IS_SUCCESS", Boolean.TRUE);
        if (!CollectionUtils.isEmpty(set) || handlerIsChange.get() || !HRCollUtil.isEmpty(linkSscTaskActivityIds)) {
            map.put("IS_SUCCESS", Boolean.FALSE);
        }
        map.put("NO_ACCEPTED_STATUS", set);
        map.put("NO_ACCEPTED_HANDLER", handlerIsChange.get());
        map.put("LINK_SSC_ACTIVITY_IDS",linkSscTaskActivityIds);
        return map;
    }

    /**
     * Picks the single message to show, with this precedence: handler change (only when
     * checkHandler is true), then rejected statuses (worded for list or form), then shared-service
     * linkage, then a generic failure. Returns "Fail" for a null map.
     */
    public String getFailTipMsg(Map<String, Object> map, String operationName, Boolean isList, Boolean checkHandler) {
        if (Objects.isNull(map)) {
            return "Fail";
        }
        Boolean has_no_accepted_handler = Objects.nonNull(map.get("NO_ACCEPTED_HANDLER")) && (Boolean) map
                .get("NO_ACCEPTED_HANDLER");
        if (has_no_accepted_handler && checkHandler) {
            return ResManager.loadKDString("数据处理人已经发生变更，请刷新列表重试。", "ActivityCommonInfoServiceImpl_8",
                    "hr-hom-business", new Object[0]);
        }
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> status = Objects.isNull(map.get("NO_ACCEPTED_STATUS")) ? null : (Set<String>) map.get("NO_ACCEPTED_STATUS");
        if (null != status && !HRCollUtil.isEmpty(status)) {
            // Example: statuses {REJECTED, COMPLETED} append two labels, each ending in the
            // joining character. Deleting the last character yields "label1 + joiner + label2".
            // The label order follows the set's iteration order.
            status.forEach(str -> stringBuilder.append(tipsMap.get(str)));
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        if (!CollectionUtils.isEmpty(status) && Boolean.TRUE.equals(isList)) {
            return MessageFormat.format(ResManager.loadKDString("不支持{0}{1}的活动，请重选勾选", "ActivityCommonInfoServiceImpl_9",
                    "hr-hom-business", new Object[0]), operationName, stringBuilder.toString());
        } else if (!CollectionUtils.isEmpty(status) && Boolean.FALSE.equals(isList)) {
            return String.format(Locale.ROOT, ResManager.loadKDString("活动状态已发生变更，请刷新页面重试。",
                    "ActivityCommonInfoServiceImpl_10", "hr-hom-business", new Object[0]), operationName, stringBuilder);
        }
        if (!HRCollUtil.isEmpty((List<Long>) map.get("LINK_SSC_ACTIVITY_IDS"))){
            return ResManager.loadKDString("该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。",
                    "ActivityCommonInfoServiceImpl_20", "hr-hom-business", new Object[0]);
        }
        return ResManager.loadKDString("处理失败。", "ActivityCommonInfoServiceImpl_11", "hr-hom-business", new Object[0]);
    }

    @Override
    public DynamicObject[] getActivityInfo(List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            LOG.warn("getActivityInfo_is_null");
            return null;
        }
        QFilter filter = new QFilter(ENTRY_ID, "in", ids);
        return BASE_SERVICE_HELPER.query(TRANSFER_SELECT_FIELDS, new QFilter[]{filter});
    }

    /**
     * 校验处理人
     *
     * @param dy
     * @param expectStatus 校验状态
     * @param set
     * @return
     */
    private Boolean checkInfo(DynamicObject dy, List<String> expectStatus, Set<String> set) {
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject activityIns = dy.getDynamicObject("activityins");
        if (Objects.isNull(activityIns)) {
            throw new KDBizException(ResManager.loadKDString("活动实例不存在，请重新选择。",
                    "ActivityCommonInfoServiceImpl_12", "hr-hom-business", new Object[0]));
        }
        String status = activityIns.getString("taskstatus");
        if (!CollectionUtils.isEmpty(expectStatus) && !expectStatus.contains(status)) {
            set.add(status);
        }
        DynamicObjectCollection collection = activityIns.getDynamicObjectCollection("handlers");
        if (collection != null && collection.size() != 0) {
            // Compares as Long values through compareTo, avoiding reference comparison of boxed
            // ids.
            if (collection.stream().anyMatch(userDy -> userId.compareTo(Long.valueOf(userDy.getLong("fbasedataid.id"))) == 0)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Validates the recipients and re-runs activityCheck, because state may have changed since the
     * picker was opened. It then dispatches the hand-off. A failed check returns IS_SUCCESS false
     * with MSG; any dispatch exception is logged and rethrown as KDException rather than returned.
     */
    @Override
    public Map<String, Object> transferTask(IFormView view, String operationName, List<Long> activityBodyIds, List<String> expectStatus, List<Long> transferUserIds, String remakes, Boolean checkHandler) {
        // An empty recipient list is rejected before any lookup or dispatch.
        if (transferUserIds == null || transferUserIds.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("转交给 用户不能为空！",
                    "ActivityCommonInfoServiceImpl_17", "hr-hom-business", new Object[0]));
        }
        LOG.info("handleTransfer_transferTask_start transferUserIds.size:{}", transferUserIds.size());
        Map<String, Object> checkMap = activityCheck(activityBodyIds, expectStatus, checkHandler);
        Map<String, Object> resultMap = new HashMap<>();
        Boolean is_success = Objects.isNull(checkMap.get("IS_SUCCESS")) ? Boolean.FALSE : (Boolean) checkMap.get("IS_SUCCESS");
        Boolean status_success = Objects.isNull(checkMap.get("NO_ACCEPTED_HANDLER")) ? Boolean.FALSE : (Boolean) checkMap.get("NO_ACCEPTED_HANDLER");
        LOG.info("handleTransfer_transferTask_end");
        if (!is_success && (checkHandler || !status_success)) {
            Boolean isList = view instanceof IListView ? Boolean.TRUE : Boolean.FALSE;
            String errorMsg = getFailTipMsg(checkMap, operationName, isList, checkHandler);
            resultMap.put("IS_SUCCESS", Boolean.FALSE);
            resultMap.put("MSG", errorMsg);
            return resultMap;
        }
        try {
            // Handler pages transfer to the first recipient only via dealTransfer; other pages
            // assign all recipients via batchAssignTask.
            if (checkHandler) {
                asynDealTransfer(view, activityBodyIds, transferUserIds, remakes);
            } else {
                asynBatchAssignTask(view, activityBodyIds, transferUserIds, remakes);
            }
            resultMap.put("IS_SUCCESS", Boolean.TRUE);
            return resultMap;
        } catch (Exception exception) {
            LOG.error("ActivityCommonInfoServiceImpl_transferTask_error:", exception);
            resultMap.put("IS_SUCCESS", Boolean.FALSE);
            resultMap.put("MSG", exception.getMessage());
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()));
        }
    }

    /**
     * 异步转交
     *
     * @param view
     * @param activityBodyIds
     * @param transferUserIds
     * @param remakes
     */
    private void asynDealTransfer(IFormView view, List<Long> activityBodyIds, List<Long> transferUserIds, String remakes) {
        if (view instanceof IListView) {
            HRPageCache pageCache = new HRPageCache(view);
            pageCache.put("transferUserIds", transferUserIds);
            pageCache.put("activityBodyIds", activityBodyIds);
            pageCache.put("remakes", remakes);
            view.addClientCallBack("asynDealTransfer", 100);
        } else {
            try {
                IHomToHrcsAppService.getInstance().dealTransfer(activityBodyIds,transferUserIds.get(0),remakes);
            } catch (Exception e) {
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 异步分派
     *
     * @param view
     * @param activityBodyIds
     * @param transferUserIds
     * @param remakes
     */
    private void asynBatchAssignTask(IFormView view, List<Long> activityBodyIds, List<Long> transferUserIds, String remakes) {
        if (view instanceof IListView) {
            HRPageCache pageCache = new HRPageCache(view);
            pageCache.put("transferUserIds", transferUserIds);
            pageCache.put("activityBodyIds", activityBodyIds);
            pageCache.put("remakes", remakes);
            view.addClientCallBack("batchAssignTask", 100);
        } else {
            try {
                IHomToHrcsAppService.getInstance().batchAssignTask(activityBodyIds, transferUserIds, remakes);
            } catch (Exception e) {
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 转交激活处理人操作
     *
     * @param view
     * @param resultMap 接收参数Map
     */
    @Override
    public void handleTransfer(IFormView view, Map<String, Object> resultMap) {
        LOG.info("handleTransfer_check_start");
        List<Object> ids = (List<Object>) resultMap.get("personid");
        if (ids == null || ids.size() == 0) {
            LOG.info("handleTransfer_user_null");
            throw new KDBizException("handleTransfer_user_null");
        }
        List<Long> userIds = new ArrayList<>();
        ids.stream().forEach(obj -> {
            // Ids are converted through toString, so numeric strings and boxed numbers are both
            // accepted.
            userIds.add(Long.valueOf(obj.toString()));
        });
        String remakes = (String) resultMap.get("transferremake");
        String operationName = ResManager.loadKDString("转交", "ActivityCommonInfoServiceImpl_18", "hr-hom-business", new Object[0]);
        AtomicReference<Boolean> isList = new AtomicReference<>();
        isList.set(Boolean.FALSE);
        List<Long> activityIds = new ArrayList<>();
        List<String> expectStatus = new ArrayList<>();
        String page = setPageInfo(view, isList, expectStatus, activityIds);
        // Rebuilds the page context from the view rather than trusting resultMap, so the ids and
        // allowed statuses match the current selection.
        Boolean checkHandler = ActivityNum.HANDLE_PAGE.contains(page) ? Boolean.TRUE : Boolean.FALSE;
        LOG.info("handleTransfer_check_end");
        Map<String, Object> msgMap;
        try {
            msgMap = transferTask(view, operationName, activityIds, expectStatus, userIds, remakes, checkHandler);
        } catch (RuntimeException exception) {
            IHomDataMutexService.getInstance().batchRelease(activityIds, "hom_collaborationdetail", "transfer");
            throw exception;
        }
        if (Objects.nonNull(msgMap) && Objects.nonNull(msgMap.get("IS_SUCCESS"))) {
            Boolean isSuccess = (Boolean) msgMap.get("IS_SUCCESS");
            String msg = ResManager.loadKDString("转交成功", "ActivityCommonInfoServiceImpl_14", "hr-hom-business", new Object[0]);
            // List transfers run through a client callback, so only an "in progress, refresh
            // later" message can be shown here.
            if (isSuccess && isList.get()) {
                msg = ResManager.loadKDString("转交中，请稍后刷新数据。", "ActivityCommonInfoServiceImpl_13", "hr-hom-business", new Object[0]);
                view.showSuccessNotification(msg);
            } else if (!isSuccess) {
                // Releases by the same ids and entity/operation pair that getBatchLock or require
                // locked.
                IHomDataMutexService.getInstance().batchRelease(activityIds, "hom_collaborationdetail", "transfer");
                msg = (String) msgMap.get("MSG");
                LOG.error("handleTransfer_error:", msg);
                throw new KDBizException(msg);
            } else {
                view.showSuccessNotification(msg);
            }
        }
    }

    /**
     * Fills the out-parameters from the view. A list uses the bill form id as the page, its
     * selected keys, and the statuses configured for that form in ActivityNum.STATUS_MAP. A form
     * uses its own form id, the single id from getActivityId, and the "taskstatus" value held in
     * its page cache.
     */
    private String setPageInfo(IFormView view, AtomicReference<Boolean> isList,
                               List<String> expectStatus, List<Long> activityIds) {
        String page;
        if (view instanceof IListView) {
            isList.set(Boolean.TRUE);
            IListView listView = (IListView) view;
            expectStatus.addAll(ActivityNum.STATUS_MAP.get(listView.getBillFormId()));
            page = listView.getBillFormId();
            activityIds.addAll(this.getKeyList(listView));
        } else {
            Long entryId = this.getActivityId(view);
            page = view.getFormShowParameter().getFormId();
            activityIds.add(entryId);
            expectStatus.add(view.getPageCache().get("taskstatus"));
        }
        return page;
    }

    /**
     * @param view
     * @return java.util.List<java.lang.Long>
     * @description 获取选中的KEY
     */
    @Override
    public List<Long> getKeyList(IListView view) {
        List<Long> ids = new ArrayList<>();
        Object[] pkKeys = view.getSelectedRows().getPrimaryKeyValues();
        if (pkKeys == null || pkKeys.length == 0) {
            return ids;
        }
        Arrays.stream(pkKeys).forEach(key -> {
            ids.add((Long) key);
        });
        return ids;
    }

    @Override
    public void activityCommit(List<Long> activityIds) {
        //查询dynamicObjects ，获取活动对应的主键
        final DynamicObject[] dynamicObjects = this.getActivityInfo(activityIds);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            LOG.info("dynamicObjects_can_not_be_null");
            throw new KDBizException("dynamicObjects can not be null");
        }
        // The API works on activity instance ids, so each row's activityins.id is collected rather
        // than the activity row id.
        List<Long> taskIds = Arrays.stream(dynamicObjects).map(item -> item.getLong("activityins.id")).collect(Collectors.toList());
        StringBuilder errorStr = new StringBuilder();
        // 调用HR共享的api接口完成
        OperationResult operationResult = null;
        try {
            LOG.info("activityCommit_batchConsentTask_star");
            operationResult = IHomToHrcsAppService.getInstance().batchConsentTask(taskIds, "");
        } catch (Exception exception) {
            throw new KDBizException(exception.getMessage());
        }

        boolean success = operationResult != null && operationResult.isSuccess();
        LOG.info(MessageFormat.format("activityCommit->: ids:{0},msg:{1}", taskIds, operationResult != null ? operationResult.getMessage() : "not_msg"));

        // 按入职单分组活动编码
        if (success) {
            LOG.info("batchConsentTask success");
            // Groups activity numbers by onboarding bill id, creating each list on the first
            // activity seen for that bill.
            final Map<Long, List<String>> onbrdActivityNumberMap = Maps.newHashMapWithExpectedSize(activityIds.size());
            Stream.of(dynamicObjects).forEach(homActiveInfo -> {
                final long onbrdBillId = homActiveInfo.getLong("onbrdid.id");
                List<String> activityNumberList = onbrdActivityNumberMap.get(onbrdBillId);
                if (activityNumberList == null) {
                    activityNumberList = new ArrayList<>();
                }
                activityNumberList.add(homActiveInfo.getString("activity.number"));
                // 重新将key，value 放入onbrdActivityNumberMap
                onbrdActivityNumberMap.put(onbrdBillId, activityNumberList);
            });
        }
        if (!success) {
            errorStr.append(operationResult != null ? operationResult.getMessage() : "");
            throw new KDBizException(errorStr.toString());
        }
    }

    /**
     * Overload that lets the caller supply arbitrary filters while returning the same select list
     * as the id-based lookup.
     */
    @Override
    public DynamicObject[] getActivityInfo(QFilter[] qFilters) {
        return BASE_SERVICE_HELPER.query(TRANSFER_SELECT_FIELDS, qFilters);
    }
}
