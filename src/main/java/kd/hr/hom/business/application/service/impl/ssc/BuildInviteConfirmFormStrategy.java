/*
 * Turns an invite action chosen on the onboarding invite list into what the caller shows next: a
 * confirmation map, a success notification map, or a result form parameter. switchStrategy reads
 * actionId from params and picks a handler. Single-record actions load invite send bills for
 * idList and check them one at a time. Batch actions read the person ids the caller passed in
 * params, carry out the sends or reminders, and build a result form with counts. All loading goes
 * through IOnbrdInviteDomainService, and the messaging and result-form helpers go through
 * InviteUtil.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.InviteUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：封装确认框参数
 */
public class BuildInviteConfirmFormStrategy implements IBuildShowFormStrategyService {

    private static final Log LOG = LogFactory.getLog(BuildInviteConfirmFormStrategy.class);

    private static final String ID_LIST = "idList";
    private static final String ACTION_ID = "actionId";

    /**
     * Expects a String under actionId; a null actionId makes the String switch throw
     * NullPointerException. An actionId outside the four cases reaches the empty default and
     * returns null. idList is read for every action but only the two single-record cases use it.
     */
    @Override
    public Object switchStrategy(Long billId, Map<String, Object> params) {
        String actionId = (String) params.get(ACTION_ID);
        List<Long> idList = (List<Long>) params.get(ID_LIST);
        switch (actionId) {
            case "sendinvite":
                return this.dealOnBrdSendInviteConfirm(idList);
            case "remindlogin":
                return this.dealOnBrdRemindLoginConfirm(idList);
            // The batch cases take their ids from JSON arrays in params, not from idList.
            case "sendinvitemulti":
                LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-remindloginmulti-satrt");
                return this.dealOnBrdSendInviteSuccess(params);
            case "remindloginmulti":
                LOG.info("OnbrdInviteOperateListPlugin-closedCallBack-remindloginmulti-satrt");
                return this.dealOnBrdRemindLoginSuccess(params);
            default:
        }
        return null;
    }

    /**
     * Loads bills for the JSON array under fitpersonid and counts every loaded bill as a success,
     * with the fail count fixed at 0. For example, 3 ids that match 3 bills give 3 successes and 0
     * failures. The export rows are built with the marker "2", and handleRemindInfo runs only
     * after the form parameter has been built.
     */
    private Object dealOnBrdRemindLoginSuccess(Map<String, Object> params) {
        JSONArray flowPersonId = (JSONArray) params.get("fitpersonid");
        DynamicObject[] inviteSendBillObjs = ServiceFactory.getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(flowPersonId.toArray(new Object[]{}));
        List<Long> successId = Arrays.stream(inviteSendBillObjs).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

        int successOpCount = successId.size();
        int failOpCount = 0;
        String successOperation = ResManager.loadKDString("操作成功", "OnbrdConfirmPlugin_14", "hr-hom-formplugin");
        String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin");

        FormShowParameter formShowParameter = InviteUtil.getInstance().getResultFormShowParameter(successOpCount,
                successOperation, failOpCount, failOperation, InviteUtil.getInstance().getExportDataListWithConfirmCount(inviteSendBillObjs, "2"));
        InviteUtil.getInstance().handleRemindInfo(inviteSendBillObjs, successId);
        return formShowParameter;
    }

    /**
     * isexcludehassend is unboxed to a primitive boolean, so a missing key throws
     * NullPointerException. When it is true only waitsendid is used; otherwise every id in
     * flowpersonid is used.
     */
    private Object dealOnBrdSendInviteSuccess(Map<String, Object> params) {
        JSONArray flowPersonId = (JSONArray) params.get("flowpersonid");
        JSONArray waitSendId = (JSONArray) params.get("waitsendid");
        boolean isExcludeHasSend = (boolean) params.get("isexcludehassend");
        Long[] ids;
        if (isExcludeHasSend) {
            ids = waitSendId.toArray(new Long[0]);
        } else {
            ids = flowPersonId.toArray(new Long[0]);
        }
        DynamicObject[] inviteSendBillObjs = ServiceFactory.getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(ids);

        // If no bill matches, nothing is sent and the caller gets null instead of a result form.
        if (HRArrayUtils.isEmpty(inviteSendBillObjs)) {
            return null;
        }
        DynamicObject[] successIdObjs = ServiceFactory.getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(ids);


        // Sends short messages, then mail, then starts workflow, all for the same loaded bills.
        InviteUtil.getInstance().sendShort(successIdObjs);
        InviteUtil.getInstance().sendMail(successIdObjs);
        InviteUtil.getInstance().workflow(successIdObjs);


        // The success count is the number of bills loaded, so 5 ids matching 4 bills report 4
        // successes and 1 failure.
        int successOpCount = successIdObjs.length;
        int failOpCount = ids.length - successOpCount;
        String successOperation = ResManager.loadKDString("操作成功", "OnbrdConfirmPlugin_14", "hr-hom-formplugin");
        String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin");

        return InviteUtil.getInstance().getResultFormShowParameter(successOpCount,
                successOperation, failOpCount, failOperation, InviteUtil.getInstance().getExportDataListWithConfirmCount(successIdObjs, "1"));
    }

    /**
     * Only a single matched bill goes through the checks below; zero or several bills fall through
     * to the remind-login form built by InviteUtil.
     */
    private Object dealOnBrdRemindLoginConfirm(List<Long> idList) {
        DynamicObject[] inviteSendBillObjs = ServiceFactory.getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(idList.toArray());
        if (inviteSendBillObjs.length == 1) {
            DynamicObject inviteSendBillObj = inviteSendBillObjs[0];
            String sendStatus = inviteSendBillObj.getString("sendstatus");
            DynamicObject onbrdObj = inviteSendBillObj.getDynamicObject("onbrd");
            String enrollStatus = onbrdObj.getString("enrollstatus");

            // The checks run in a fixed order: enrollment ended or broken off, invite not yet
            // sent, then already logged in. The first failing check throws KDBizException with a
            // localized message, and no message is sent.
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus) || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                throw new KDBizException(
                        ResManager.loadKDString("该待入职人员已入职/已终止入职，无法发送提醒登录消息。",
                                "OnbrdInviteOperateListPlugin_13", "hr-hom-formplugin"));
            } else {
                if (SendStatusEnum.WAIT_SEND.getValue().equals(sendStatus)) {
                    throw new KDBizException(
                            ResManager.loadKDString("请先操作“发送邀约”。", "OnbrdInviteOperateListPlugin_23", "hr-hom-formplugin"));
                } else {
                    String loginStatus = inviteSendBillObj.getString("loginstatus");
                    if (LoginStatusEnum.HAS_LOGIN.getValue().equals(loginStatus)) {
                        throw new KDBizException(
                                ResManager.loadKDString("该待入职人员已完成入职服务平台登录，无需发送登录提醒消息。", "OnbrdInviteOperateListPlugin_14", "hr-hom-formplugin"));
                    } else {
                        // Only when the result's success entry is Boolean.TRUE is the remind info
                        // updated and a notification returned; a missing or false entry throws the
                        // result's message text.
                        Map<String, Object> resultMap = IOnbrdInviteDomainService.getInstance().sendShortInfo(onbrdObj, RuleEngineSceneNumberEnum.LOGIN_REMIND_MESSAGE);
                        if (Boolean.TRUE.equals(resultMap.get("success"))) {
                            IOnbrdInviteDomainService.getInstance().updateRemindInfo(inviteSendBillObj);
                            return this.showSuccessNotification(
                                    ResManager.loadKDString("提醒登录成功", "BuildInviteConfirmFormStrategy_0", "hr-hom-business"));
                        } else {
                            throw new KDBizException(String.valueOf(resultMap.get("message")));
                        }
                    }
                }
            }
        } else {
            return InviteUtil.getInstance().getRemindloginFormShowParameter(inviteSendBillObjs, null);
        }
    }

    /**
     * A single bill either stops with an exception, returns an OK-only confirm holding a not-fit
     * message, sends right away on a first send, or asks before sending again. Several or zero
     * bills go to the batch send-invite form.
     */
    private Object dealOnBrdSendInviteConfirm(List<Long> onbrdIdList) {
        DynamicObject[] inviteSendBillObjs = ServiceFactory.getService(IOnbrdInviteDomainService.class).getInviteSendBillObjs(onbrdIdList.toArray());
        // The onbrd ids keep the order of the loaded bills and are used only on the multi-bill
        // path.
        Long[] onbrdIds = Arrays.stream(inviteSendBillObjs).map(billObj -> billObj.getLong("onbrd.id")).toArray(Long[]::new);

        if (inviteSendBillObjs.length == 1) {
            DynamicObject inviteSendBillObj = inviteSendBillObjs[0];
            DynamicObject onbrdObj = inviteSendBillObj.getDynamicObject("onbrd");
            if (IOnbrdInviteDomainService.getInstance().isEndOnbrd(inviteSendBillObj)) {
                throw new KDBizException(
                        ResManager.loadKDString("此待入职人员已入职/已终止入职，不可发送入职邀约。",
                                "OnbrdInviteOperateListPlugin_11", "hr-hom-formplugin"));
            } else {
                Map<Long, String> messageMap = Maps.newHashMapWithExpectedSize(1);
                // notFitData fills messageMap keyed by bill id, so the message is looked up with
                // this bill's id.
                IOnbrdInviteDomainService.getInstance().notFitData(ImmutableList.of(inviteSendBillObj), messageMap);
                String message = messageMap.get(inviteSendBillObj.getLong("id"));
                if (StringUtils.isNotBlank(message)) {
                    return this.showOkConfirm(message);
                } else {

                    String sendStatus = inviteSendBillObj.getString("sendstatus");
                    // Only a bill still waiting to be sent is sent without asking; any other send
                    // status gets the OK/Cancel re-send confirm.
                    if (SendStatusEnum.WAIT_SEND.getValue().equals(sendStatus)) {
                        // 更新邀约数据
                        IOnbrdInviteDomainService.getInstance().updateInviteDatas(new DynamicObject[]{inviteSendBillObj});
                        // Short message and email go out after the invite data update, and the
                        // consent task for the onbrd object starts last.
                        IOnbrdInviteDomainService.getInstance().sendShortAndEmail(inviteSendBillObj);

                        InviteUtil.getInstance().batchConsentTaskWithThreadPool(onbrdObj);
                        return this.showSuccessNotification(ResManager.loadKDString("发送邀约成功", "OnbrdInviteOperateListPlugin_17", "hr-hom-formplugin"));
                    } else {
                        return this.showOkCancelConfirm(ResManager.loadKDString("已向该入职员工发送过邀约消息，请确认再次发送？", "OnbrdInviteOperateListPlugin_20", "hr-hom-formplugin"));
                    }
                }
            }
        } else {
            return InviteUtil.getInstance().getSendInviteFormShowParameter(inviteSendBillObjs, onbrdIds, null);
        }
    }

    /**
     * 显示确定/取消确认框
     */
    private Object showOkCancelConfirm(String message) {
        // Same shape as the OK-only confirm, plus operationKey sendinvite_hstc and
        // callBackEventStatus Yes for the caller's callback.
        Map<String, Object> result = new HashMap<>(8);
        result.put("showtype", "30");
        result.put("operationKey", "sendinvite_hstc");
        result.put("formId", "hom_invitesendbill");
        result.put("message", message);
        result.put("option", MessageBoxOptions.OKCancel);
        result.put("callBackEventStatus", MessageBoxResult.Yes);
        return result;
    }

    private Object showSuccessNotification(String message) {
        // A notification map carries only showtype "10" and the message.
        Map<String, Object> result = new HashMap<>(8);
        result.put("showtype", "10");
        result.put("message", message);
        return result;
    }

    private Object showOkConfirm(String message) {
        // An OK-only confirm has no operationKey or callback status, so it only shows the message.
        Map<String, Object> result = new HashMap<>(8);
        result.put("showtype", "30");
        result.put("formId", "hom_invitesendbill");
        result.put("message", message);
        result.put("option", MessageBoxOptions.OK);
        return result;
    }
}
