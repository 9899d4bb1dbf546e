/*
 * Turns onboarding workflow activity triggers into stored records for one onboarding bill: a
 * collect record in hom_collect, an invite-send bill in hom_invitesendbill, or status fields on
 * the bill itself. The collect triggers share buildCollectActivity, which reloads the bill and
 * asks the rule engine for a collect config. When the engine gives nothing usable, it falls back
 * to the default configured on a base-data property through setBaseDataDefaultValue. The invite
 * trigger resolves the welcome letter, guide, login scheme and message templates the same way,
 * saves the bill in its own transaction and may then send it at once. Each trigger stores the
 * workflow instance id on the record it touches and returns that record's id where it has one.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import com.google.common.collect.ImmutableSet;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.activity.IActivityManageService;
import kd.hr.hom.business.domain.service.collect.ICollectAiCertLogService;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.InviteMessageSendStatusEnum;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendModeEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.common.enums.WelcomeLetterSendStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * Holds no state beyond the logger; every trigger reads and writes records only through
 * HomCommonRepository and services obtained from ServiceFactory.
 */
public class ActivityManageServiceImpl implements IActivityManageService {

    private static final Log LOG = LogFactory.getLog(ActivityManageServiceImpl.class);

    /**
     * TEMPLATE_RESULT is the collect-record field set to "1" when the config came from the rule
     * engine and "0" when the property default was used; ONBOARD is the collect record's link
     * field to the bill.
     */
    public static final String TEMPLATE_RESULT = "templateresult", ONBOARD = "onboard";

    /**
     * 收资管理活动触发
     *
     * @param onbrdBillDyn 入职单对象
     * @param instanceId   流程实例id
     */
    @Override
    public long triggerCollectManageActivity(DynamicObject onbrdBillDyn, Long instanceId) {
        LOG.info(MessageFormat.format("triggerCollectManageActivity start id is {0}", onbrdBillDyn.getLong("id")));
        //删除之前创建的收资管理记录
        HomCommonRepository.deleteByFilter("hom_collect", new QFilter(ONBOARD, "=",
            onbrdBillDyn.getLong("id")));
        //生成收资管理对象
        DynamicObject collectActivity = buildCollectActivity(onbrdBillDyn);
        //group信息确认待发送
        collectActivity.set("collectstatus", CollectManageStatusEnum.SUBMIT.getStatus());
        collectActivity.set("sendtext", "0");
        collectActivity.set("createtime", new Date());
        collectActivity.set("modifytime", new Date());
        collectActivity.set("collectins", instanceId);
        // The earlier delete by bill id means a repeated trigger for the same bill leaves a single
        // collect record. The record is saved before the group status step, so that step sees a
        // stored record with its id.
        HomCommonRepository.updateDynamicObject("hom_collect", collectActivity);
        LOG.info(MessageFormat.format("triggerCollectManageActivity end id is {0}", onbrdBillDyn.getLong("id")));

        // Group status is derived from the record just saved, so this call must stay after the
        // update.
        ServiceFactory.getService(ICollectGroupStatusService.class).saveCollectGroupStatus(collectActivity);

        return collectActivity.getLong("id");
    }

    /**
     * 构造收资管理数据
     */
    public DynamicObject buildCollectActivity(DynamicObject onbrdBillDyn) {
        // Reloads the full bill by id, so the caller may pass a partial object. Every later read,
        // such as org and org.number, comes from this reloaded copy.
        onbrdBillDyn = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", onbrdBillDyn.get("id"));
        //创建收资管理记录
        DynamicObject collectActivity = new HRBaseServiceHelper("hom_collect").generateEmptyDynamicObject();
        collectActivity.set(ONBOARD, onbrdBillDyn.get("id"));
        collectActivity.set("billstatus", BillStatusEnum.SAVE.getCode());
        collectActivity.set("org", onbrdBillDyn.get("org"));
        // Creator and modifier are both the current request user.
        collectActivity.set("creator", RequestContext.getOrCreate().getCurrUserId());
        collectActivity.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        //反填收资模板
        IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
        Map<String, Object> map = new HashMap<>();
        map.put("onbrdbill", onbrdBillDyn);
        try {
            //获取收资配置模板
            Map<String, Object> resultResp = service.callRuleEngineResult(RuleEngineSceneNumberEnum.RULE_COLLECT_TEMPLATE.getSceneNumber(), onbrdBillDyn.getString("org.number"), map);
            // A null or empty response means no rule matched, so the property default config is
            // applied instead.
            if (HRObjectUtils.isEmpty(resultResp)) {
                setCollectConfigDefaultValue(collectActivity);
            } else {
                // The engine may return a config object or a config number. An object is reloaded
                // by primary key to get all its fields; anything else is looked up as a number.
                Object result = resultResp.get("result");
                DynamicObject dynamicObject;
                if (!HRObjectUtils.isEmpty(result) && result instanceof DynamicObject) {
                    dynamicObject = (DynamicObject) result;
                    LOG.debug("templateresult is {}", dynamicObject.toString());
                    dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_infocollectconfig", "", dynamicObject.getLong("id"));
                } else {
                    dynamicObject = HomCommonRepository.queryDynamicObjectByNumber("hom_infocollectconfig", "", result);
                }
                // When the lookup finds no config, the default is applied and templateresult ends
                // as "0" instead of "1".
                if (HRObjectUtils.isEmpty(dynamicObject)) {
                    setCollectConfigDefaultValue(collectActivity);
                } else {
                    collectActivity.set("collectconfig", dynamicObject);
                    // collectconfighis keeps the vid of the chosen config next to the config
                    // reference.
                    collectActivity.set("collectconfighis", dynamicObject.getLong("vid"));
                    collectActivity.set(TEMPLATE_RESULT, "1");
                }

                InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(dynamicObject);
                // submitpro is derived from the parsed config together with the bill id.
                collectActivity.set("submitpro", ServiceFactory.getService(ICollectService.class).
                    getSubmitPro(infoGroupConfigEntity, onbrdBillDyn.getLong("id")));
            }
        } catch (Exception ex) {
            // Any failure while resolving the template, including one from the rule engine call,
            // is logged and falls back to the default config. A record is therefore still
            // returned.
            setCollectConfigDefaultValue(collectActivity);
            LOG.error("invoke rule engine error", ex);
        }
        return collectActivity;
    }

    /**
     * 收资审批活动触发
     *
     * @param onbrdbillDyn 入职单对象
     * @param instanceId   流程实例id
     */
    @Override
    public long triggerCollectApproveActivity(DynamicObject onbrdbillDyn, Long instanceId) {
        DynamicObject dynamicObject;
        // TX.required joins a running transaction or opens one, so the lookup, the save and the
        // group status update commit or roll back together.
        TXHandle txHandle = TX.required();
        try {
            dynamicObject = HomCommonRepository.queryDynamicObject("hom_collect", "",
                    new QFilter(ONBOARD, "=", onbrdbillDyn.getLong("id")));

            //无收资记录则直接创建记录（无收资操作则直接发起审批）
            if (HRObjectUtils.isEmpty(dynamicObject)) {
                // With no collect record yet, approval starts without a collect step. A record
                // with rule-resolved config is built here and saved further down.
                dynamicObject = buildCollectActivity(onbrdbillDyn);
            }

            // 更新审批相关信息
            // step.2 将审批单的发起人、修改人输出给字段供活动使用,默认为同一个人
            dynamicObject.set("approvecreator", RequestContext.getOrCreate().getCurrUserId());//审批发起人
            dynamicObject.set("approvemodifier", RequestContext.getOrCreate().getCurrUserId());//审批修改人
            dynamicObject.set("approveins", instanceId);
            dynamicObject.set("approvecreatetime", new Date());
            dynamicObject.set("approvemodifytime", new Date());
            // step.3 执行“检查审批方式”判定需要审批的信息（若是为需要审批的则置为需要审批状态）
            // step.4 根据“审批方式”判定是否需要审批（若是不需要审批的则直接调用触发已处理）
            if (needApproveOrAccept(dynamicObject.getLong("collectconfig.id"), "1")) {
                // The approving path writes an AI certificate log for the bill and the collect
                // record.
                dynamicObject.set("approvestatus", CollectApproveStatusEnum.APPROVING.getStatus());
                ServiceFactory.getService(ICollectAiCertLogService.class).createAiCertLog(onbrdbillDyn, dynamicObject);
            } else {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                //直接审批通过
                dynamicObject.set("approvestatus", CollectApproveStatusEnum.REMIT.getStatus());
                ServiceFactory.getService(ICollectApproveLogService.class).remitApproveCollectLog(dynamicObject.getLong("id"));
                atomicBoolean.set(true);

                if (atomicBoolean.get()) {
                    //调用同意
                    IActivityDomainService.getInstance().batchConsentTask(Collections.singletonList(dynamicObject.getLong("onboard.id")), instanceId);
                }
            }
            // The save comes after the approve status is chosen, so the group status computed next
            // reads the final value.
            HomCommonRepository.updateDynamicObject("hom_collect", dynamicObject);
            //更新状态
            ServiceFactory.getService(ICollectGroupStatusService.class).saveCollectGroupStatus(dynamicObject);
            txHandle.commit();
        } catch (Exception e) {
            LOG.error("###ActivityManageServiceImpl.triggerCollectApproveActivity error:", e);
            // Any failure rolls back the whole transaction and returns 0 instead of a record id.
            txHandle.markRollback();
            return 0;
        } finally {
            txHandle.close();
        }

        return dynamicObject.getLong("id");
    }

    /**
     * 检查收资是否需要审批或确认返回true为需要，否则不需要
     *
     * @param collectConfigId 收资模板id
     * @return 是否需要审批或确认
     */
    private boolean needApproveOrAccept(Long collectConfigId, String type) {
        // A missing config is treated as needing approval or confirmation, so the result leans to
        // true.
        DynamicObject collectConfig = HomCommonRepository.queryDynamicObjectByPk("hom_infocollectconfig", "", collectConfigId);
        if (HRObjectUtils.isEmpty(collectConfig)) {
            return true;
        }
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(collectConfig);
        // Returns at the first group that has a matching field. Example: groups A (no flagged
        // fields) and B (one field flagged for approval) give true for type "1"; with no recheck
        // fields anywhere, another type gives false.
        for (InfoGroupEntity infoGroupEntity : infoGroupConfigEntity.getInfoGroupEntityList()) {
            if (checkApprOrAccept(type, infoGroupEntity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 need appr /2 need accept
     * 根据类型及信息项判断
     *
     * @param type            类型
     * @param infoGroupEntity 信息组对象
     * @return 是否需要审批或确认
     */
    private boolean checkApprOrAccept(String type, InfoGroupEntity infoGroupEntity) {
        for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
            // Any type other than "1" checks the recheck flag, so "2" and unknown values behave
            // alike.
            if (HRStringUtils.equals(type, "1")) {
                if (infoGroupField.isFieldApprove()) {
                    return true;
                }
            } else {
                if (infoGroupField.isFieldRecheck()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 收资管理确认
     *
     * @param onbrdbillDyn 入职单对象
     * @param instanceId   流程实例id
     */
    @Override
    public long triggerAcceptManageActivity(DynamicObject onbrdbillDyn, Long instanceId) {
        //获取收资记录
        DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect", "",
                new QFilter(ONBOARD, "=", onbrdbillDyn.getLong("id")));

        //无收资记录则直接创建记录（无收资即发起确认）
        if (HRObjectUtils.isEmpty(dyo)) {
            // As with approval, a missing collect record is built here so confirmation can start
            // without a collect step.
            dyo = buildCollectActivity(onbrdbillDyn);
        }

        //发起确认
        // step.2 将确认的发起人、修改人输出给字段供活动使用,默认为同一个人
        dyo.set("acceptcreator", RequestContext.getOrCreate().getCurrUserId());//确认发起人
        dyo.set("acceptmodifier", RequestContext.getOrCreate().getCurrUserId());//确认修改人
        dyo.set("acceptcreatetime", new Date());
        dyo.set("acceptmodifytime", new Date());
        dyo.set("accteptins", instanceId);
        dyo.set("acceptstatus", "10");
        // No transaction is opened here, so this save and the group status update below commit
        // separately.
        HomCommonRepository.updateDynamicObject("hom_collect", dyo);

        //更新状态
        ServiceFactory.getService(ICollectGroupStatusService.class).saveCollectGroupStatus(dyo);
        return dyo.getLong("id");
    }


    /**
     * 触发发邀请涵
     *
     * @param instanceId
     * @return 返回为实体id
     */
    @Override
    public long triggerInviteManageActivity(DynamicObject onbrdbillDyn, Long instanceId) {
        // The variable stays null only if the transaction block throws, and then the method exits
        // with KDBizException before reading it.
        DynamicObject onbrdInviteObj = null;
        // requiresNew gives the save its own transaction, committed before any send. The invite
        // bill therefore stays stored even when the later send fails.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 先删除，暂定存在多条，防止反复提交被加入多次
                long onBrdId = onbrdbillDyn.getLong("id");
                // Prior invite bills for this bill are removed first, so a repeated submit leaves
                // only one.
                HomCommonRepository.deleteByFilter("hom_invitesendbill", new QFilter("onbrd", "=", onBrdId));
                // 初始化邀请函发放实体
                onbrdInviteObj = initOnbrdInviteObj(onbrdbillDyn);
                onbrdInviteObj.set("creator", RequestContext.getOrCreate().getCurrUserId());
                onbrdInviteObj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
                // A single Date keeps createtime and modifytime equal.
                Date date = new Date();
                onbrdInviteObj.set("createtime", date);
                onbrdInviteObj.set("modifytime", date);
                onbrdInviteObj.set("inviteins", instanceId);
                onbrdInviteObj.set("sendstatus", SendStatusEnum.WAIT_SEND.getValue());
                onbrdInviteObj.set("welcomelettersendstatus", WelcomeLetterSendStatusEnum.WAIT_SEND.getValue());
                // 保存邀请函发放
                HomCommonRepository.saveDynamicObjects("hom_invitesendbill", new DynamicObject[]{onbrdInviteObj});
                txHandle.commit();
            } catch (Exception e) {
                txHandle.markRollback();
                // The failure is rolled back and rethrown as KDBizException that carries only the
                // original message.
                throw new KDBizException(e.getMessage());
            }
        }

        IHomConfigService configService = ServiceFactory.getService(IHomConfigService.class);
        // Auto-send stays off unless the auto_send_invite setting parses as true under
        // Boolean.parseBoolean, which ignores case.
        String autoSendInvite = configService.getConfVal("auto_send_invite", "false");
        if (Boolean.parseBoolean(autoSendInvite)) {
            // 自动发送邀请函消息
            DynamicObject inviteSendBillObj = HomCommonRepository.queryDynamicObjectByPk("hom_invitesendbill", null, onbrdInviteObj.getLong("id"));
            boolean result = IOnbrdInviteDomainService.getInstance().sendInvite(onbrdbillDyn, inviteSendBillObj);
            // Only a successful send marks the send, welcome letter and invite message statuses as
            // sent and stamps sendtime. On failure they stay waiting.
            if (result) {
                inviteSendBillObj.set("sendstatus", SendStatusEnum.HAS_SEND.getValue());
                inviteSendBillObj.set("sendtime", new Date());
                inviteSendBillObj.set("welcomelettersendstatus", WelcomeLetterSendStatusEnum.HAS_SEND.getValue());
                inviteSendBillObj.set("invitemessagesendstatus", InviteMessageSendStatusEnum.HAS_SEND.getValue());
                HomCommonRepository.updateDynamicObject("hom_invitesendbill", inviteSendBillObj);
            }
        }

        return onbrdInviteObj.getLong("id");
    }

    private DynamicObject initOnbrdInviteObj(DynamicObject onbrdbillDyn) {
        // The bill starts in manual send mode, not logged in and in saved bill status. Each
        // template comes from its own rule-engine scene and falls back to the default on the
        // matching hom_invitesendbill property.
        DynamicObject onbrdInviteObj = new HRBaseServiceHelper("hom_invitesendbill").generateEmptyDynamicObject();
        onbrdInviteObj.set("org", onbrdbillDyn.get("org"));
        onbrdInviteObj.set("onbrd", onbrdbillDyn);
        onbrdInviteObj.set("billstatus", BillStatusEnum.SAVE.getCode());
        onbrdInviteObj.set("sendmode", SendModeEnum.MANUAL_SEND.getValue());
        onbrdInviteObj.set("loginstatus", LoginStatusEnum.NO_LOGIN.getValue());

        Object welcomelettertpl = onbrdToRuleEngineResult(onbrdbillDyn, RuleEngineSceneNumberEnum.WELCOME_LETTER_TPL);
        // An empty result, including the blank string returned when the engine gives no response,
        // takes the property default.
        if (ObjectUtils.isEmpty(welcomelettertpl)) {
            setBaseDataDefaultValue(onbrdInviteObj, "hom_invitesendbill", "welcomelettertpl", "hom_welcomeletter");
        } else {
            onbrdInviteObj.set("welcomelettertpl", welcomelettertpl);
        }

        Object guidetpl = onbrdToRuleEngineResult(onbrdbillDyn, RuleEngineSceneNumberEnum.GUIDANCE_SCHEME);
        if (ObjectUtils.isEmpty(guidetpl)) {
            setBaseDataDefaultValue(onbrdInviteObj, "hom_invitesendbill", "guidetpl", "hom_guidscheme");
        } else {
            onbrdInviteObj.set("guidetpl", guidetpl);
        }
        // 适配反填安排登录绑定登录方案
        long onbrdbillId = onbrdbillDyn.getLong("id");
        // The bill's login config map is computed and saved before the login scheme is read from
        // it. A missing or 0 entry falls back to the hbss_loginconfig default.
        Map<Long, Long> onbrdLoginConfigIdMap = IOnbrdCommonAppService.getInstance().getOnbrdLoginConfigIdMap(ImmutableSet.of(onbrdbillId));
        IOnbrdCommonAppService.getInstance().saveOnbrdLoginConfig(onbrdbillId, onbrdLoginConfigIdMap);

        Long loginScheme = onbrdLoginConfigIdMap.get(onbrdbillDyn.getLong("id"));
        if (loginScheme == null || loginScheme == 0L) {
            setBaseDataDefaultValue(onbrdInviteObj, "hom_invitesendbill", "loginscheme", "hbss_loginconfig");
        } else {
            onbrdInviteObj.set("loginscheme", loginScheme);
        }

        Object sendInviteMessageTpl = onbrdToRuleEngineResult(onbrdbillDyn, RuleEngineSceneNumberEnum.HOMSCE_WELCOME_MESSAGE);
        // A String result is a template number resolved to its msg_template id. A blank number or
        // no match takes the default, a Long is used as the id, and any other type leaves the
        // field unset.
        if (sendInviteMessageTpl instanceof String) {
            // 如果是编码
            DynamicObject dynamicObject = HomCommonRepository.queryDynamicObject("msg_template", "id", new QFilter("number", "=", sendInviteMessageTpl));
            if (StringUtils.isBlank(sendInviteMessageTpl) || dynamicObject == null) {
                setBaseDataDefaultValue(onbrdInviteObj, "hom_invitesendbill", "sendinvitemessagetpl", "msg_template");
            } else {
                onbrdInviteObj.set("sendinvitemessagetpl", dynamicObject.getLong("id"));
            }
        } else if (sendInviteMessageTpl instanceof Long) {
            onbrdInviteObj.set("sendinvitemessagetpl", sendInviteMessageTpl);
        }

        Object loginRemindMessageTpl = onbrdToRuleEngineResult(onbrdbillDyn, RuleEngineSceneNumberEnum.LOGIN_REMIND_MESSAGE);
        if (loginRemindMessageTpl instanceof String) {
            // 如果是编码
            DynamicObject dynamicObject = HomCommonRepository.queryDynamicObject("msg_template", "id", new QFilter("number", "=", loginRemindMessageTpl));
            // Unlike the invite message template, an unresolved login-remind template is stored as
            // 0 rather than taking a default.
            onbrdInviteObj.set("loginremindmessagetpl", StringUtils.isBlank(loginRemindMessageTpl) || dynamicObject == null ? 0 : dynamicObject.getLong("id"));
        } else if (loginRemindMessageTpl instanceof Long) {
            onbrdInviteObj.set("loginremindmessagetpl", loginRemindMessageTpl);
        }

        onbrdInviteObj.set("invitemessagesendstatus", InviteMessageSendStatusEnum.WAIT_SEND.getValue());
        return onbrdInviteObj;
    }

    /**
     * Calls the given scene in the bill's org with the bill under key onbrdbill. When the response
     * is empty it returns "" rather than null, so callers get a blank String.
     */
    private Object onbrdToRuleEngineResult(DynamicObject onbrdbillDyn, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        LOG.info(MessageFormat.format("onbrdToRuleEngineResult-start onbrd is {0}", onbrdbillDyn.getLong("id")));
        IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
        Map<String, Object> map = new HashMap<>(2);
        map.put("onbrdbill", onbrdbillDyn);
        Map<String, Object> resultResp = service.callRuleEngineResult(ruleEngineSceneNumberEnum.getSceneNumber(), onbrdbillDyn.getString("org.number"), map);
        Object result = "";
        if (!HRObjectUtils.isEmpty(resultResp)) {
            result = resultResp.get("result");
        }
        LOG.info(MessageFormat.format("onbrdToRuleEngineResult-end result is {0}", result));
        return result;
    }

    /**
     * Takes the default from the collectconfig property of hom_collectmanagesub and always sets
     * templateresult to "0". collectconfighis is set only when a default config was actually
     * found.
     */
    private void setCollectConfigDefaultValue(DynamicObject pageDy) {
        DynamicObject cnfDy = setBaseDataDefaultValue(pageDy, "hom_collectmanagesub", "collectconfig", "hom_infocollectconfig");
        pageDy.set(TEMPLATE_RESULT, "0");
        if (cnfDy != null) {
            pageDy.set("collectconfighis", cnfDy.getLong("vid"));
        }
    }

    /**
     * Reads the default value configured on the named property of entityName's metadata and loads
     * that record from resultEntityName. The property must be a BasedataProp, because the cast is
     * unchecked.
     */
    private DynamicObject setBaseDataDefaultValue(DynamicObject pageDy, String entityName, String property, String resultEntityName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject entityDy = serviceHelper.generateEmptyDynamicObject();
        IDataEntityProperty iDataEntityProperty = entityDy.getDataEntityType().getProperties().get(property);
        FieldDefValue fieldDefValue = ((BasedataProp) iDataEntityProperty).getDefValue2();
        // With no default configured, the target property is cleared and null returned.
        if (fieldDefValue == null) {
            pageDy.set(property, null);
            return null;
        }
        // The default's id sits under "id" in the JSON function parameter. Only a String id is
        // used; any other type leaves the target property untouched and returns null.
        Object defValue = ((Map<String, Object>) SerializationUtils.fromJsonString(fieldDefValue.getFuncParameter(), Map.class)).get("id");
        if (defValue instanceof String) {
            // Example: a parameter {"id":"42"} parses to 42 and loads record 42. A parse failure
            // throws NumberFormatException to the caller.
            long idValue = Long.parseLong(String.valueOf(defValue));
            DynamicObject baseDy = HomCommonRepository.queryDynamicObjectByPk(resultEntityName, "", idValue);
            if (baseDy == null) {
                pageDy.set(property, null);
                return null;
            }
            // msg_template skips the enable check and stores the raw id string. Other entities
            // must have enable equal to "1" to be used; otherwise the property is cleared and null
            // returned.
            if ("msg_template".equals(resultEntityName)) {
                pageDy.set(property, defValue);
            } else {
                if (!"1".equals(baseDy.getString("enable"))) {
                    pageDy.set(property, null);
                    return null;
                }
                pageDy.set(property, baseDy);
            }
            return baseDy;
        }
        return null;
    }

    @Override
    public void triggerAppointmentManageActivity(DynamicObject onbrdbillDyn, Long instanceId) {
        // The appointment trigger only marks the bill as waiting for reservation, records the
        // instance id and saves the bill. No separate record is created, so nothing is returned.
        onbrdbillDyn.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
        onbrdbillDyn.set("preins", instanceId);
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(onbrdbillDyn);
    }

    @Override
    public void triggerCheckInActivity(DynamicObject onbrdbillDyn, Long instanceId) {
        // The check-in trigger follows the same pattern as the appointment trigger, setting the
        // check-in instance id and the waiting check-in status on the bill before saving it.
        onbrdbillDyn.set("checkinins", instanceId);
        onbrdbillDyn.set("checkinstatus", CheckinStatusEnum.WAIT_CHECKIN.getValue());
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(onbrdbillDyn);
    }
}
