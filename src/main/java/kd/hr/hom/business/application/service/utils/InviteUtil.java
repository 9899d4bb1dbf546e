/*
 * Builds the modal form parameters and Excel export rows for the onboarding-invitation confirm,
 * remind-login confirm and result dialogs, and runs the follow-up work (workflow start, SMS,
 * email, reminder counters) on a shared static thread pool. The confirm builders sort the selected
 * invite bills into counts and id sets and put them into the form's custom parameters, under keys
 * such as FLOWPERSONID and WAITSENDID. They also build one export row per bill, whose feedback
 * text gives the reasons a bill is excluded. Every row uses the same keys as the header list, so
 * one header list serves all three dialogs. The asynchronous methods capture RequestContext.get()
 * on the calling thread and hand it to the pool with each task.
 */
package kd.hr.hom.business.application.service.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance fields; callers reach it through getInstance, and the only mutable shared
 * resource is the static pool.
 */
public class InviteUtil {

    private static final Log LOG = LogFactory.getLog(InviteUtil.class);

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final InviteUtil INVITE_UTILS = new InviteUtil();

    public static InviteUtil getInstance() {
        return INVITE_UTILS;
    }

    /**
     * Every task submitted by this class, from every caller, runs on this one static pool;
     * submission returns at once and the caller gets neither the result nor any exception.
     */
    private static final ThreadPool threadPool =
        ThreadPools.newCachedThreadPool("InviteUtil", 5, 1000);

    /**
     * Custom-parameter key under which the confirm dialog receives the set of invite bill ids that
     * passed all checks.
     */
    private static final String FLOWPERSONID = "flowpersonid";

    /**
     * Custom-parameter key for the subset of those ids whose send status is still waiting to send.
     */
    private static final String WAITSENDID = "waitsendid";

    /**
     * 入职邀约确认弹窗导出
     */
    private List<HRExportHeadObject> getHeadDataListWithConfirmCount() {
        // Ten columns are added, so the list grows past its initial capacity of 8; the order of
        // adds is the column order, and each key must match a key put by getExportDataListData.
        List<HRExportHeadObject> headDataList = new ArrayList<>(8);
        headDataList.add(new HRExportHeadObject("ba_em_name",
            ResManager.loadKDString("姓名", "OnbrdInviteOperateListPlugin_0", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("candidatenumber",
            ResManager.loadKDString("候选人编号", "OnbrdInviteOperateListPlugin_1", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("ba_em_empnumber",
            ResManager.loadKDString("工号", "OnbrdInviteOperateListPlugin_2", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("b_effectivedate",
            ResManager.loadKDString("入职日期", "OnbrdInviteOperateListPlugin_3", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("enrollstatus",
            ResManager.loadKDString("入职状态", "OnbrdInviteOperateListPlugin_4", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("sendstatus",
            ResManager.loadKDString("发送状态", "OnbrdInviteOperateListPlugin_5", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("welcomelettersendstatus", ResManager.loadKDString("欢迎信发送状态",
            "OnbrdInviteOperateListPlugin_21", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("invitemessagesendstatus", ResManager
            .loadKDString("邀约消息发送状态", "OnbrdInviteOperateListPlugin_22", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("loginstatus",
            ResManager.loadKDString("登录状态", "OnbrdInviteOperateListPlugin_6", "hr-hom-formplugin")));
        headDataList.add(new HRExportHeadObject("feedback",
            ResManager.loadKDString("校验反馈", "OnbrdInviteOperateListPlugin_7", "hr-hom-formplugin")));
        return headDataList;
    }

    /**
     * Builds rows with no reasons carried over from elsewhere; the remind-login dialog calls it
     * with type "2" to add the logged-in check.
     */
    public List<Map<String, Object>> getExportDataListWithConfirmCount(DynamicObject[] dynamicObjects,
        String type) {
        // One row per input object, in input order; an empty array yields an empty list.
        List<Map<String, Object>> exportdatalist = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A new builder for each row keeps one bill's reasons out of the next bill's feedback.
            StringBuilder feedback = new StringBuilder();
            getExportDataListWithConfirmCountInfo(type, exportdatalist, dynamicObject, feedback);
        }
        return exportdatalist;
    }

    /**
     * Variant used by the send-invite dialog; messageMap holds reasons from notFitData keyed by
     * invite bill id, and those reasons come before the checks added here.
     */
    private List<Map<String, Object>> getExportDataListWithConfirmCount(DynamicObject[] dynamicObjects,
        String type, Map<Long, String> messageMap) {
        List<Map<String, Object>> exportdatalist = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            StringBuilder feedback = new StringBuilder();
            // A bill without an entry gets null here, so nothing is prepended and only the
            // standard checks can add feedback.
            String message = messageMap.get(dynamicObject.getLong("id"));
            if (StringUtils.isNotBlank(message)) {
                feedback.append(message);
            }
            getExportDataListWithConfirmCountInfo(type, exportdatalist, dynamicObject, feedback);
        }
        return exportdatalist;
    }

    /**
     * Appends reasons in a fixed order: finished flow, then (type "2" only) already logged in,
     * then still waiting to send. Several reasons are concatenated into one string, and the
     * finished row is appended to exportdatalist. The onbrd reference must be non-null.
     */
    private void getExportDataListWithConfirmCountInfo(String type, List<Map<String, Object>> exportdatalist,
        DynamicObject dynamicObject, StringBuilder feedback) {
        // 入职流程已完成
        DynamicObject onbrdObj = dynamicObject.getDynamicObject("onbrd");
        String enrollStatus = onbrdObj.getString("enrollstatus");
        // Both the already-onboarded and the broken-off statuses count as a finished flow; the
        // check compares against the enum's toString value.
        if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
            || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
            feedback.append(ResManager.loadKDString("入职流程已完成。", "OnbrdInviteOperateListPlugin_9", "hr-hom-formplugin"));
        }

        // Type "1" from the send-invite path skips this check, because logging in only matters
        // when reminding people to log in.
        if ("2".equals(type)) {
            // 登录状态已登录
            String loginStatus = dynamicObject.getString("loginstatus");
            if (LoginStatusEnum.HAS_LOGIN.getValue().equals(loginStatus)) {
                feedback.append(ResManager.loadKDString("登录状态已登录",
                    "OnbrdInviteOperateListPlugin_16", "hr-hom-formplugin"));
            }
        }

        // 请先操作“发送邀约”。
        String sendStatus = dynamicObject.getString("sendstatus");
        // Applies to both types: a bill never sent cannot be reminded, and in the send-invite
        // export it is flagged the same way.
        if (SendStatusEnum.WAIT_SEND.getValue().equals(sendStatus)) {
            feedback.append(ResManager.loadKDString("请先操作“发送邀约”。",
                "OnbrdInviteOperateListPlugin_23", "hr-hom-formplugin"));
        }

        Map<String, Object> personInfoMap =
            getExportDataListData(dynamicObject, feedback.toString());
        exportdatalist.add(personInfoMap);
    }

    /**
     * Fills the keys named in the header list. The date is added only when present, so a row
     * without a date has no b_effectivedate key at all. Status codes become display names through
     * combo lookups, and an unknown code maps to null.
     */
    private Map<String, Object> getExportDataListData(DynamicObject dynamicObject, String feedback) {
        Map<String, Object> resultMap = new HashMap<>(16);
        DynamicObject onbrdInfoObj = dynamicObject.getDynamicObject("onbrd");
        resultMap.put("ba_em_name", onbrdInfoObj.getString("ba_em_name"));
        resultMap.put("candidatenumber", onbrdInfoObj.getString("candidate.number"));
        resultMap.put("ba_em_empnumber", onbrdInfoObj.getString("ba_em_empnumber"));
        Date effectDate = onbrdInfoObj.getDate("b_effectivedate");
        if (Objects.nonNull(effectDate)) {
            resultMap.put("b_effectivedate",
                HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
        }
        // Each of the five combo maps is fetched again for every row, so the cost grows with the
        // row count times five.
        Map<String, String> enrollStatusComboPropValueMap =
            ComboPropValueUtils.comboPropValue("hom_onbrdbilltpl",
                "enrollstatus");
        resultMap.put("enrollstatus",
            enrollStatusComboPropValueMap.get(onbrdInfoObj.getString("enrollstatus")));
        Map<String, String> sendStatusComboPropValueMap =
            ComboPropValueUtils.comboPropValue("hom_invitesendbill",
                "sendstatus");
        resultMap.put("sendstatus",
            sendStatusComboPropValueMap.get(dynamicObject.getString("sendstatus")));
        Map<String, String> welcomeLetterSendStatusMap =
            ComboPropValueUtils.comboPropValue("hom_invitesendbill",
                "welcomelettersendstatus");
        resultMap.put("welcomelettersendstatus",
            welcomeLetterSendStatusMap.get(dynamicObject.getString("welcomelettersendstatus")));
        Map<String, String> inviteMessageSendStatusMap =
            ComboPropValueUtils.comboPropValue("hom_invitesendbill",
                "invitemessagesendstatus");
        resultMap.put("invitemessagesendstatus",
            inviteMessageSendStatusMap.get(dynamicObject.getString("invitemessagesendstatus")));
        Map<String, String> loginStatusComboPropValueMap =
            ComboPropValueUtils.comboPropValue("hom_invitesendbill",
                "loginstatus");
        resultMap.put("loginstatus",
            loginStatusComboPropValueMap.get(dynamicObject.getString("loginstatus")));
        resultMap.put("feedback", feedback);
        return resultMap;
    }

    /**
     * 发送邀约弹出入职邀约确认窗口
     *
     * @param inviteSendBillObjs 操作数据
     */
    public FormShowParameter getSendInviteFormShowParameter(DynamicObject[] inviteSendBillObjs,
        Long[] onbrdIds, CloseCallBack closeCallBack) {
        // 已办理入职
        DynamicObject[] enrolledInfos =
            IOnbrdBillDomainService.getInstance().isEnrolledInfos(onbrdIds);
        // Ids of onboarding bills that are already enrolled; they are matched against each invite
        // bill's onbrd.id, not against the invite bill's own id.
        Set<Long> pkId = Arrays.stream(enrolledInfos).map(enrolledInfo -> enrolledInfo.getLong("id"))
            .collect(Collectors.toSet());
        List<DynamicObject> notEnrolledInfos =
            Arrays.stream(inviteSendBillObjs)
                .filter(inviteSendBillObj -> !pkId
                    .contains(inviteSendBillObj.getLong("onbrd.id")))
                .collect(Collectors.toList());
        // notFitData fills this map with reasons, which are later read back by invite bill id in
        // getExportDataListWithConfirmCount.
        Map<Long, String> messageMap = Maps.newHashMapWithExpectedSize(notEnrolledInfos.size());
        // 本次邀约不适用的数据
        List<DynamicObject> notFits = IOnbrdInviteDomainService.getInstance()
            .notFitData(notEnrolledInfos, messageMap);
        // After this removal the list holds only bills that are neither enrolled nor unfit; both
        // id sets below are derived from it.
        notEnrolledInfos.removeAll(notFits);
        // 本次邀约适用的数据
        Set<Long> flowPersonIdSet = notEnrolledInfos.stream()
            .map(notEnrolledInfo -> notEnrolledInfo.getLong("id")).collect(Collectors.toSet());
        // 本次邀约中待发送的
        Set<Long> waitSendIdSet = notEnrolledInfos.stream()
            .filter(notEnrolledInfo -> SendStatusEnum.WAIT_SEND.getValue()
                .equals(notEnrolledInfo.getString("sendstatus")))
            .map(enrolledInfo -> enrolledInfo.getLong("id")).collect(Collectors.toSet());
        // Counts example: 10 selected bills, 2 enrolled onboarding bills, 3 unfit, leaving 5 fit
        // bills of which 2 still wait to send. That gives allperson 10, endperson 2, nofitperson
        // 3, flowperson 5 and sendperson 3. endperson counts the enrolled onboarding records
        // returned for onbrdIds.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_onbrdinviteconfirm");
        formShowParameter.setCustomParam("allperson", inviteSendBillObjs.length);
        formShowParameter.setCustomParam("endperson", enrolledInfos.length);
        formShowParameter.setCustomParam("nofitperson", notFits.size());
        formShowParameter.setCustomParam("flowperson", flowPersonIdSet.size());
        // Fit bills that are no longer waiting to send; with 5 fit and 2 waiting this is 3.
        formShowParameter.setCustomParam("sendperson", flowPersonIdSet.size() - waitSendIdSet.size());
        formShowParameter.setCustomParam(FLOWPERSONID, flowPersonIdSet);
        formShowParameter.setCustomParam(WAITSENDID, waitSendIdSet);
        List<HRExportHeadObject> headDataList = this.getHeadDataListWithConfirmCount();
        String excelName = ResManager.loadKDString("入职邀约确认",
            "OnbrdInviteOperateListPlugin_8", "hr-hom-formplugin");
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        // The export covers every selected bill, including enrolled and unfit ones, so the
        // feedback column tells the user why each row is excluded.
        List<Map<String, Object>> templateExportDataList =
            this.getExportDataListWithConfirmCount(inviteSendBillObjs, "1", messageMap);
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

    /**
     * 跳转结果页面
     *
     * @param successOpCount 成功操作人次
     * @param successOperation 成功操作
     * @param failOpCount 失败操作人次
     * @param failOperation 失败操作
     * @param templateExportDataList excel数据
     * @return FormShowParameter
     */
    public FormShowParameter getResultFormShowParameter(Integer successOpCount,
        String successOperation, Integer failOpCount, String failOperation,
        List<Map<String, Object>> templateExportDataList) {
        // Both counts are unboxed, so neither may be null.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        String excelName =
            ResManager.loadKDString("操作确认", "OnbrdConfirmPlugin_16", "hr-hom-formplugin");
        // A failure count of 0 always selects the success form, even when the success count is
        // also 0. Examples: (3,0) gives success, (0,2) gives fail, and (3,2) gives the mixed form
        // with the alternate caption.
        if (failOpCount == 0) {
            formShowParameter.setFormId("hom_result_success");
        } else if (successOpCount == 0) {
            formShowParameter.setFormId("hom_result_fail");
        } else {
            formShowParameter.setFormId("hom_result_all");
            excelName =
                ResManager.loadKDString("操作提示", "OnbrdConfirmPlugin_17", "hr-hom-formplugin");
        }
        // The localized pattern takes one %s, filled with the count, so 3 becomes "3" followed by
        // the unit text.
        formShowParameter.setCustomParam("successperson", String.format(
            ResManager.loadKDString("%s人", "OnbrdConfirmPlugin_18", "hr-hom-formplugin"),
            successOpCount.toString()));
        formShowParameter.setCustomParam("successoperation", successOperation);
        formShowParameter.setCustomParam("failperson", String.format(
            ResManager.loadKDString("%s人", "OnbrdConfirmPlugin_18", "hr-hom-formplugin"),
            failOpCount));
        formShowParameter.setCustomParam("failoperation", failOperation);
        formShowParameter.setCaption(excelName);
        formShowParameter.setCustomParam("excelname", excelName);
        List<HRExportHeadObject> headDataList = this.getHeadDataListWithConfirmCount();
        formShowParameter.setCustomParam("headdatalist", headDataList);
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        return formShowParameter;
    }

    /**
     * 线程池异步提交单条入职邀约流程
     * 
     * @param onbrdObj 发送邀约单据
     */
    public void batchConsentTaskWithThreadPool(DynamicObject onbrdObj) {
        // Wraps the single bill id in a one-element list; the OperationResult from
        // batchConsentTask is discarded, so a failed start is visible only inside the task.
        threadPool.execute(() -> {
            IActivityDomainService.getInstance().batchConsentTask(
                Collections.singletonList(onbrdObj.getLong("id")),
                ActivityNumberEnum.INDUCTIONINVITATION);
        }, RequestContext.get());
    }

    public void sendShort(DynamicObject[] successIdObjs) {
        threadPool.execute(() -> {
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-shortInfo-satrt");
            // All three maps are keyed by invite bill id through Collectors.toMap, which throws
            // IllegalStateException when two objects share an id. That exception would end the
            // task before any SMS is sent.
            Map<Long, Long> bizIdAndMessageTplIdMap = Arrays.stream(successIdObjs)
                .collect(Collectors.toMap(inviteSendBillObj -> inviteSendBillObj.getLong("id"),
                    inviteSendBillObj -> inviteSendBillObj.getLong("sendinvitemessagetpl.id")));
            // Each bill contributes exactly one phone number, taken from its onboarding record.
            Map<Long, List<String>> bizIdAndPhoneListMap =
                Arrays.stream(successIdObjs).collect(Collectors.toMap(
                    inviteSendBillObj -> inviteSendBillObj.getLong("id"),
                    inviteSendBillObj -> ImmutableList
                        .of(inviteSendBillObj.getString("onbrd.phone"))));
            Map<Long, Long> bizIdAndOnbrdIdMap = Arrays.stream(successIdObjs)
                .collect(Collectors.toMap(successIdObj -> successIdObj.getLong("id"),
                    successIdObj -> successIdObj.getLong("onbrd.id")));
            // Receives the template, phone list and onboarding id of each bill, all joined by the
            // same bill id.
            ServiceFactory.getService(ISendMessageService.class).batchSendShortInfo(
                bizIdAndMessageTplIdMap, bizIdAndPhoneListMap, bizIdAndOnbrdIdMap);
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-shortInfo-end");
        }, RequestContext.get());

    }

    /**
     * 入职邀约提醒登录确认界面跳转
     * 
     * @param inviteSendBillObjs 操作数据
     * @param closeCallBack 关闭回调
     */
    public FormShowParameter getRemindloginFormShowParameter(DynamicObject[] inviteSendBillObjs,
        CloseCallBack closeCallBack) {
        // 本次提醒不适用的数据
        Set<Long> notFitPersonIdSet = new HashSet<>(inviteSendBillObjs.length);
        // A bill is unfit when its flow is finished. Otherwise it is unfit when the person has
        // already logged in or the invitation is still waiting to send. The finished check comes
        // first, so such bills never reach the login and send-status checks.
        for (DynamicObject inviteSendBillObj : inviteSendBillObjs) {
            String enrollStatus = inviteSendBillObj.getString("onbrd.enrollstatus");
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                // 入职流程完成
                notFitPersonIdSet.add(inviteSendBillObj.getLong("id"));
            } else {
                // 登录状态已登录、发送状态待发送不适用
                String loginStatus = inviteSendBillObj.getString("loginstatus");
                String sendStatus = inviteSendBillObj.getString("sendstatus");
                if (LoginStatusEnum.HAS_LOGIN.getValue().equals(loginStatus)
                    || SendStatusEnum.WAIT_SEND.getValue().equals(sendStatus)) {
                    notFitPersonIdSet.add(inviteSendBillObj.getLong("id"));
                }
            }
        }
        // 本次提醒适用的数据
        Set<Long> fitPersonIdSet = Arrays.stream(inviteSendBillObjs)
            .filter(inviteSendBillObj -> !notFitPersonIdSet
                .contains(inviteSendBillObj.getLong("id")))
            .map(inviteSendBillObj -> inviteSendBillObj.getLong("id")).collect(Collectors.toSet());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_remindloginconfirm");
        formShowParameter.setCustomParam("allperson", inviteSendBillObjs.length);
        // Example: 6 bills, 1 finished, 2 logged in or waiting, gives fitperson 3 and nofitperson
        // 3. The fit id set holds the same 3 ids.
        formShowParameter.setCustomParam("fitperson", inviteSendBillObjs.length - notFitPersonIdSet.size());
        formShowParameter.setCustomParam("nofitperson", notFitPersonIdSet.size());
        formShowParameter.setCustomParam("fitpersonid", fitPersonIdSet);
        List<HRExportHeadObject> headDataList = this.getHeadDataListWithConfirmCount();
        String excelName = ResManager.loadKDString("提醒登录确认",
            "OnbrdInviteOperateListPlugin_15", "hr-hom-formplugin");
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        List<Map<String, Object>> templateExportDataList =
            InviteUtil.getInstance().getExportDataListWithConfirmCount(inviteSendBillObjs, "2");
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

    /**
     * 初始化提醒登录信息
     *
     * @param inviteSendBillObjs inviteSendBillObjs
     * @param ids ids
     */
    public void handleRemindInfo(DynamicObject[] inviteSendBillObjs, List<Long> ids) {
        // 插入提醒信息
        List<DynamicObject> remindInfoObjs = new ArrayList<>(ids.size());
        // Reloads the invite bills by id; remindnum is incremented on these reloaded objects,
        // while the passed array is used only to group the SMS.
        DynamicObject[] inviteSendBillObjSuccessIds = ServiceFactory
            .getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(ids.toArray());
        for (Long successId : ids) {
            // One reminder record per id, stamped with the current time and the current user, and
            // linked to the invite bill through inductioninvite.
            DynamicObject remindInfoObj = new HRBaseServiceHelper("hom_remindinfo")
                .generateEmptyDynamicObject();
            remindInfoObj.set("inductioninvite", successId);
            remindInfoObj.set("reminddate", new Date());
            remindInfoObj.set("operator", RequestContext.get().getCurrUserId());
            remindInfoObjs.add(remindInfoObj);
        }
        // Reminder records and counters are saved synchronously before the SMS task is queued, so
        // they are written even if sending later fails.
        HomCommonRepository.updateDynamicObjects("hom_remindinfo",
            remindInfoObjs.toArray(new DynamicObject[remindInfoObjs.size()]));
        // 邀约单相应数据回写原单
        for (DynamicObject inviteSendBillObj : inviteSendBillObjSuccessIds) {
            // Increments the stored count by one each time a reminder is recorded; a bill reminded
            // twice goes from 0 to 2.
            inviteSendBillObj.set("remindnum",
                inviteSendBillObj.getInt("remindnum") + 1);
        }
        HomCommonRepository.updateDynamicObjects("hom_invitesendbill",
            inviteSendBillObjSuccessIds);
        // 发短信
        threadPool.execute(() -> {
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-remindloginmulti-threadPool-satrt");
            // Groups bills by organization number. Collectors.groupingBy throws
            // NullPointerException when the number is null, which would end the task before
            // sending.
            Map<String, List<DynamicObject>> paramMap = Arrays.stream(inviteSendBillObjs)
                .collect(Collectors.groupingBy(onbrdObj -> onbrdObj.getString("org.number")));
            // The grouped bills, the login-remind scene and the ids go to the message service
            // together.
            ServiceFactory.getService(ISendMessageService.class).batchSendShortInfo(paramMap,
                RuleEngineSceneNumberEnum.LOGIN_REMIND_MESSAGE, ids);
            LOG.info(
                "OnbrdInviteOperateListPlugin-closedCallBack-remindloginmulti-threadPool-satrt");
        }, RequestContext.get());

    }

    public void sendMail(DynamicObject[] successIdObjs) {
        threadPool.execute(() -> {
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-email-start");
            Map<Long, Map<String, Object>> emailInfoMaps = new HashMap<>(successIdObjs.length);
            // When item1 is "0", every non-blank email is accepted; otherwise only emails
            // contained in item2 are.
            Tuple<String, String> sysWhiteListConfig = SendMessageUtil.smsWhiteList();
            for (DynamicObject inviteSendBillObj : successIdObjs) {
                DynamicObject onbrdObj =
                    inviteSendBillObj.getDynamicObject("onbrd");
                String perEmail = onbrdObj.getString("peremail");

                // 筛选出符合条件的数据
                if (HRStringUtils.isBlank(perEmail)
                    || (!"0".equals(sysWhiteListConfig.item1)
                        && !sysWhiteListConfig.item2.contains(perEmail))) {
                    // Blank emails are always skipped, whatever the white-list setting.
                    continue;
                }

                // 创建符合条件的批次数据
                Long bizId = inviteSendBillObj.getLong("id");
                IOnbrdInviteDomainService inviteDomainService =
                    ServiceFactory.getService(IOnbrdInviteDomainService.class);
                Map<String, Object> emailInfoMap =
                    inviteDomainService.getEmailInfoMap(inviteSendBillObj, onbrdObj);
                // Each accepted bill's email data is keyed by invite bill id.
                emailInfoMaps.put(bizId, emailInfoMap);
            }
            // Called even when every bill was filtered out, in which case the map is empty.
            ServiceFactory.getService(ISendMessageService.class).batchSendmail(emailInfoMaps);
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-email-end");
        }, RequestContext.get());

    }


    /**
     * 消息触发工作流, 修改邀约单数据
     *
     * @param successIdObjs 本次邀约适用的数据
     */
    public void workflow(DynamicObject[] successIdObjs) {
        threadPool.execute(() -> {
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-workflow-start");
            List<Long> workflowIds = new ArrayList<>();
            for (DynamicObject inviteSendBillObj : successIdObjs) {
                DynamicObject onbrdObj =
                    inviteSendBillObj.getDynamicObject("onbrd");
                // Only bills whose in-memory status is still waiting to send start a workflow, and
                // it is started for their onboarding bill id. Bills already sent are only written
                // back below.
                if (SendStatusEnum.WAIT_SEND.getValue()
                    .equals(inviteSendBillObj.getString("sendstatus"))) {
                    workflowIds.add(onbrdObj.getLong("id"));
                }
            }
            // 触发工作流
            sendWorkflow(workflowIds);
            // 数据回写原单
            IOnbrdInviteDomainService.getInstance().updateInviteDatas(successIdObjs);
            LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-sendinvitemulti-workflow-end");
        }, RequestContext.get());
    }

    /**
     * 发送工作流
     *
     * @param workflowIds 入职单id
     */
    private void sendWorkflow(List<Long> workflowIds) {
        // The returned OperationResult is not used here.
        batchConsentTask(workflowIds);
    }


    /**
     * 批量发起入职邀约流程
     *
     * @param onbrdIds 入职单id
     * @return OperationResult
     */
    private OperationResult batchConsentTask(List<Long> onbrdIds) {
        // An empty id list returns a successful result without calling the activity service.
        if (CollectionUtils.isEmpty(onbrdIds)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(true);
            return operationResult;
        }
        return IActivityDomainService.getInstance().batchConsentTask(onbrdIds,
            ActivityNumberEnum.INDUCTIONINVITATION);
    }
}
