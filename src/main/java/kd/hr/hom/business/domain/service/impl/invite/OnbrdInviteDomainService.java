/*
 * Supports the onboarding invitation workflow: it finds invitation rows for the onboarding work
 * table, sends batch login reminders and records them, builds welcome-letter email payloads,
 * checks SMS and email channel configuration, and sends a single invitation. Work-table counting
 * and reminding both start from workTableInviteOnbIds, which narrows invitation rows by activity,
 * permission and status. Sending goes through validateInvite, then sendShortAndEmail (email first,
 * then SMS), then hands completion of the activity task to a shared thread pool with the current
 * request context. Batch callers read the channel configuration once and reuse it per row, and
 * notFitData fills a caller-supplied id-to-reason map that validateInvite reads back.
 */
package kd.hr.hom.business.domain.service.impl.invite;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.util.HomUrlUtils;
import kd.hr.hom.common.entity.MessageDTO;
import kd.hr.hom.common.enums.InviteMessageSendStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.common.enums.WelcomeLetterSendStatusEnum;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.sdk.hr.hom.business.args.onbrd.AttachmentEventArgs;
import kd.sdk.hr.hom.business.extpoint.onbrd.IOnbrdInviteSupportAttachmentExtPlugin;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 入职管理-入职邀约表领域服务
 *
 */
public class OnbrdInviteDomainService implements IOnbrdInviteDomainService {
    private static final Log LOG = LogFactory.getLog(OnbrdInviteDomainService.class);
    /**
     * Only these two channel values pass the channel check in notFitData; rows whose invitation
     * template channel is anything else, including blank, are skipped there without a reason being
     * recorded.
     */
    private static final List<String> MSG_CHANNEL_TYPES = ImmutableList.of("sms", "email");
    /**
     * Shared static instance, used here only to obtain the work-table permission filter in
     * workTableInviteOnbIds.
     */
    private static final IOnbrdWorkTableService WORK_TABLE_SERVICE = new OnbrdWorkTableServiceImpl();
    /**
     * Key read from the login-config rule engine result in getEmailInfoMap.
     */
    private static final String LOGIN_TYPE = "logintype";
    /**
     * Shared by all instances; sendInvite submits the activity task completion here together with
     * the current RequestContext, so the caller returns before the task runs.
     */
    private static final ThreadPool threadPool =
            ThreadPools.newCachedThreadPool(OnbrdInviteDomainService.class.getName(), 5, 1000);
    /**
     * Attachment panel key used to pick the welcome letter's files out of bos_attachment.
     */
    private static final String ATTACHMENTPANELAP="attachmentpanelap";
    @Override
    public Integer workTableInviteCountNum(String enrollstatus, String sendstatus, String loginstatus,
        List<Long> adminorgids) {
        // In this class workTableInviteOnbIds never returns null, so the count is the list size,
        // which is 0 when nothing matches.
        List<Long> onboardId = workTableInviteOnbIds(enrollstatus, sendstatus, loginstatus, adminorgids);
        if (onboardId == null) {
            return 0;
        }
        return onboardId.size();
    }

    /**
     * Reads hom_onbrdinvite rows whose onboarding record is among those the activity service
     * returns for the enrollment status and admin orgs, and whose send and login status equal the
     * given values; only the onbrd field is selected.
     */
    private DynamicObject[] workTableInviteCollection(String enrollstatus, String sendstatus, String loginstatus,
            List<Long> adminorgids) {
        List<Long> onbrdIds = ServiceFactory.getService(IActivityDomainService.class).findWorkTableOnbrd(enrollstatus, adminorgids);
        QFilter sendQFilter = new QFilter("sendstatus", "=", sendstatus);
        QFilter loginQFilter = new QFilter("loginstatus", "=", loginstatus);
        QFilter conFilter = new QFilter("onbrd", "in", onbrdIds);
        return HomCommonRepository.queryDynamicObjects("hom_onbrdinvite", "onbrd", sendQFilter,
            conFilter, loginQFilter);
    }

    /**
     * Narrows in two steps: invitation rows matching the status filters, then hom_active rows for
     * those onboarding ids that belong to the induction-invitation activity, have an activity
     * instance, are not in the to-be-assigned task status and pass the permission filter. The
     * result holds one onboarding id per surviving activity row, so an id can repeat if several
     * activity rows match.
     */
    @Override
    public List<Long> workTableInviteOnbIds(String enrollstatus, String sendstatus, String loginstatus,
            List<Long> adminorgids) {
        DynamicObject[] inviteDyns = workTableInviteCollection(enrollstatus, sendstatus, loginstatus, adminorgids);
        // Returning early avoids querying hom_active with an empty id list.
        if (inviteDyns == null || inviteDyns.length == 0) {
            return new ArrayList<>();
        }
        // 获取入职管理ids
        List<Long> onboardId = Arrays.stream(inviteDyns).map(dy -> dy.getLong("onbrd.id")).collect(Collectors.toList());
        // 过滤条件：任务状态非待分配、行动为入职邀约、存在行动实例
        QFilter status = new QFilter("activityins.taskstatus", "!=", ActivityStatusEnum.TOASSIGN.getValue());
        QFilter onbFilter = new QFilter("onbrdid", "in", onboardId);
        QFilter activityTypeFilter = new QFilter("activity.id", "=", ActivityNumberEnum.INDUCTIONINVITATION.getId());
        // An activity instance id of 0 means no instance is linked, so such rows are excluded.
        QFilter activity = new QFilter("activityins", "!=", 0L);
        // 权限过滤
        QFilter perQFilter = WORK_TABLE_SERVICE.getPermQFilter("hom_collaborationdetail", "QXX0001");
        // The permission restriction is added only when the work-table service returns a filter;
        // with none, every matching activity row counts.
        if (!HRObjectUtils.isEmpty(perQFilter)) {
            onbFilter = onbFilter.and(perQFilter);
        }
        DynamicObject[] activityDyns = HomCommonRepository.queryDynamicObjects("hom_active", "onbrdid",
                status, onbFilter, activityTypeFilter, activity);
        // Ids are read through the onbrdid reference selected in the query above.
        return Arrays.stream(activityDyns).map(dy -> dy.getLong("onbrdid.id")).collect(Collectors.toList());
    }

    /**
     * Re-derives the onboarding ids through the work-table filters, then reloads the invitation
     * rows with the same send and login status and sends reminders for them. isall must not be
     * null because the if unboxes it; when true, only rows never reminded before (remindnum = 0)
     * are included.
     */
    @Override
    public void workTableInviteSendNotice(String enrollstatus, String sendstatus, String loginstatus,
        List<Long> adminorgids,Boolean isall) {
        List<Long> onbrdIds = workTableInviteOnbIds(enrollstatus, sendstatus, loginstatus, adminorgids);
        QFilter sendQFilter = new QFilter("sendstatus", "=", sendstatus);
        QFilter loginQFilter = new QFilter("loginstatus", "=", loginstatus);
        QFilter conFilter = new QFilter("onbrd", "in", onbrdIds);
        List<QFilter> list = new ArrayList<>();
        list.add(conFilter);
        list.add(loginQFilter);
        list.add(sendQFilter);
        // Example: isall true and two matching rows with remindnum 0 and 2 leaves only the first
        // to be reminded.
        if (isall){
            QFilter isAllQFilter = new QFilter("remindnum", "=", 0);
            list.add(isAllQFilter);
        }
        DynamicObject[] inviteDyns=
                HomCommonRepository.queryDynamicObjects("hom_onbrdinvite",  "",list.toArray(new QFilter[0]));
        // No matching rows means no reminder is sent and nothing is written.
        if (HRArrayUtils.isEmpty(inviteDyns)) {
            return;
        }
        sendNotice(inviteDyns);
    }

    /**
     * 批量发送登录提醒
     *
     * @param inviteDyns:待提醒登录的入职邀约数据包
     */
    private void sendNotice(DynamicObject[] inviteDyns) {
        // 按照组织分组
        Map<String, List<DynamicObject>> paramMap =
            Arrays.stream(inviteDyns).collect(Collectors.groupingBy(onbrdObj -> onbrdObj.getString("org.number")));
        // 获取入职邀约ids
        List<Long> ids = Arrays.stream(inviteDyns).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // 调用批量提醒入职邀约
        Map<String, Object> resultMap = ServiceFactory.getService(ISendMessageService.class).batchSendShortInfo(paramMap,
                RuleEngineSceneNumberEnum.LOGIN_REMIND_MESSAGE, ids);
        // 成功、失败计数
        int successOpCount = 0;
        int failOpCount = 0;
        List<Long> successIds = new ArrayList<>(ids.size());
        // The result map is expected to be keyed by invitation id as text, each value a map with a
        // success flag; only entries whose flag is exactly Boolean.TRUE have their key parsed back
        // to Long and kept, and a non-numeric key would throw NumberFormatException.
        for (Map.Entry<String, Object> stringObjectEntry : resultMap.entrySet()) {
            // Unchecked cast: a value that is not a map raises ClassCastException here.
            Map<String, Object> value = (Map<String, Object>)stringObjectEntry.getValue();
            // 如果发送成功
            if (Boolean.TRUE.equals(value.get("success"))) {
                // 成功数 +1
                successOpCount++;
                // 记录发送成功的id
                successIds.add(Long.valueOf(stringObjectEntry.getKey()));
            } else {
                failOpCount++;
            }
        }
        // 记录邀约接口每个发送成功后的提醒关联时间表一行分录
        List<DynamicObject> remindInfoObjs = new ArrayList<>(successIds.size());
        // Reloads the send-bill rows for the successful ids only, so the remind count below is
        // raised just for reminders that went out.
        DynamicObject[] inviteSendBillObjSuccessIds = getInviteSendBillObjs(successIds.toArray(new Object[0]));
        for (Long successId : successIds) {
            // One hom_remindinfo row per successful id, stamped with the current time and current
            // user.
            DynamicObject remindInfoObj = new HRBaseServiceHelper("hom_remindinfo").generateEmptyDynamicObject();
            remindInfoObj.set("inductioninvite", successId);
            remindInfoObj.set("reminddate", new Date());
            remindInfoObj.set("operator", RequestContext.get().getCurrUserId());
            remindInfoObjs.add(remindInfoObj);
        }
        // Saved as one batch; with no successes an empty array is passed.
        HomCommonRepository.updateDynamicObjects("hom_remindinfo", remindInfoObjs.toArray(new DynamicObject[remindInfoObjs.size()]));
        // 邀约接口表记录的提醒次数 +1
        for (DynamicObject inviteSendBillObj : inviteSendBillObjSuccessIds) {
            // Example: a row with remindnum 2 becomes 3; it is saved in the batch below, after the
            // reminder rows.
            inviteSendBillObj.set("remindnum", inviteSendBillObj.getInt("remindnum") + 1);
        }
        HomCommonRepository.updateDynamicObjects("hom_invitesendbill", inviteSendBillObjSuccessIds);
    }

    @Override
    public DynamicObject[] getInviteSendBillObjs(Object[] ids) {
        // Loads hom_invitesendbill rows by primary key with the listed properties: onboarding
        // fields, templates, login scheme, remind count and status fields that the send and remind
        // paths read.
        return HomCommonRepository.queryDynamicObjectByPks("hom_invitesendbill",
                "sendstatus,loginstatus,onbrd.id,onbrd.ba_em_name,onbrd.candidate.number,onbrd.ba_em_empnumber,"
                        + "onbrd.b_effectivedate,onbrd.enrollstatus,sendtime,phone,org.number,welcomelettertpl.mailtitle,"
                        + "welcomelettertpl.welcomecontent_tag,remindnum,sendinvitemessagetpl,guidetpl,"
                        + "loginscheme,loginremindmessagetpl,welcomelettersendstatus,invitemessagesendstatus,onbrd.phone",
                ids);
    }

    /**
     * Builds the email payload for one welcome letter: title, recipient lists, HTML content,
     * attachments and their names. Returns an empty map when the send bill has no welcome letter
     * template. The {url} placeholder is filled with a login link only when the content uses it, a
     * custom picture is prepended as an inline base64 image, and extension plugins may change the
     * attachments before they are put in the map.
     */
    @Override
    public Map<String, Object> getEmailInfoMap(DynamicObject inviteSendBillObj, DynamicObject onbrdObj) {
        String peremail = onbrdObj.getString("peremail");
        //邮件的正文内容替换
        DynamicObject welcomeLetterTplObj = inviteSendBillObj.getDynamicObject("welcomelettertpl");
        // No template means nothing to send; callers get an empty map rather than null.
        if (Objects.isNull(welcomeLetterTplObj)) {
            return new HashMap<>(0);
        }
        Map<String, Object> emailInfoMap = new HashMap<>(16);
        List<String> receiverList = new ArrayList<>(1);
        receiverList.add(peremail);
        // The letter is reloaded by the template's id to read title, content and picture setting.
        QFilter qFilter = new QFilter("id", "=", welcomeLetterTplObj.getLong("id"));
        // 查询欢迎信数据包
        DynamicObject welcomeLetterObj = HomCommonRepository.queryDynamicObject("hom_welcomeletter",
                "mailtitle,welcomecontent_tag,selectcustompicture", qFilter);
        // 邮件标题
        String mailTile = welcomeLetterObj.getString("mailtitle");
        // 邮件正文
        String welcomeContent = welcomeLetterObj.getString("welcomecontent_tag");
        // Turns {url} into {0} so the link can be inserted below by plain text replacement;
        // example: "Login at {url}" becomes "Login at {0}" and then "Login at " followed by the
        // link. The rest of the text, including quotes and other braces, is kept as it is.
        String msgTemplate = welcomeContent.replace("{url}", "{0}");
        LOG.info("=======str:{}======", msgTemplate);
        // 存在{0}占位值时用户自定义正文了{url}这个占位，此时才做{url}的替换
        if (msgTemplate.contains("{0}")) {
            Map<String, Object> params = new HashMap<>(2);
            // 登录连接
            LOG.info("==========onbrdObj.getString(url):{}=============", onbrdObj.getString("url"));
            //在进行url处理
            String url = HomUrlUtils.dealUrl(onbrdObj.getString("url"));
            LOG.info("==================url:{}=======================", url);
            String candidateId = onbrdObj.getString("candidate.id");
            // Runs the login-config rule engine scene for this single onboarding record; the
            // result is keyed by onboarding id and read back with that id.
            Map<Long,Map<String,Object>> longMapMap = IOnbrdCommonAppService.getInstance().onbrdToRuleEngineResult(new DynamicObject[]{onbrdObj},RuleEngineSceneNumberEnum.HOMSCE_LOGIN_CONGIF);
            Map<String,Object> ruleEngineMap = longMapMap.get(onbrdObj.getLong("id"));
            String logintype = "";
            // A matched rule can supply a login type and a language; the language is reloaded by
            // primary key and entity name to read its number into the link parameters.
            if (!HRMapUtils.isEmpty(ruleEngineMap)){
                LOG.warn("getEmailInfoMap.onbrdToRuleEngineResult, match ruleEngineMap success ruleEngineMap.size:{}",ruleEngineMap.size());
                // A missing login type becomes an empty string, so the join below uses only the
                // scheme's types.
                logintype = Optional.ofNullable(ruleEngineMap.get(LOGIN_TYPE)).orElseGet(() -> "").toString();
                DynamicObject languageDy = (DynamicObject)ruleEngineMap.get("language");
                if (!HRObjectUtils.isEmpty(languageDy)){
                    DynamicObject dbLanguageDy = BusinessDataServiceHelper.loadSingle(languageDy.getPkValue(),languageDy.getDataEntityType().getName(),"number");
                    params.put("language",dbLanguageDy.getString("number"));
                }
            }
            // 配置的登录方式
            DynamicObject loginConfig = inviteSendBillObj.getDynamicObject("loginscheme");
            // Splits the login scheme's comma list, drops blank items and rejoins; example:
            // ",a,,b" becomes "a,b".
            String configLoginTypeStr = Arrays.stream(Optional.ofNullable(loginConfig.getString("logintype")).orElseGet(() ->"").split(","))
                    .filter(i -> !HRStringUtils.isBlank(i)).collect(Collectors.joining(","));
            // Rule engine types come first; example: rule type "x" with scheme types "a,b" gives
            // "x,a,b", and no rule type gives just "a,b".
            logintype = HRStringUtils.isEmpty(logintype) ? configLoginTypeStr : logintype + "," +configLoginTypeStr;
            params.put("loginType", logintype);
            //整个url进行转换
            String safeLoginUrl =HomUrlUtils.dealUrl(IOnbrdCommonAppService.getInstance()
                    .transToSafeLoginUrl(url, "1060_S", candidateId, params));
            LOG.info("==================safeLoginUrl:{}=======================", safeLoginUrl);
            // ======3.替换参数======
            welcomeContent = msgTemplate.replace("{0}", String.valueOf(safeLoginUrl));
        }
        //处理图片
        //获取自定义图片
        String selectcustompicture  = welcomeLetterObj.getString("selectcustompicture");
        String imageData = null;
        try {
            if (StringUtils.isNotBlank(selectcustompicture)){
                // Values starting with http are passed as they are; any other non-blank value is
                // passed as its string form; both go to imageToBase64ByOnline.
                if (selectcustompicture.startsWith("http")){
                    imageData = FileServiceUtils.imageToBase64ByOnline(selectcustompicture);
                }else {
                    imageData = selectcustompicture+"";
                    imageData = FileServiceUtils.imageToBase64ByOnline(imageData);
                }
            }
        } catch (IOException exception) {
           LOG.error("FileServiceUtils.imageToBase64ByOnline error",exception);
        }
        // The picture is placed before the letter content as a centred img with a data:image/png
        // URI, width 100%, height 180px, max width 500px.
        if (StringUtils.isNotBlank(imageData)){
            String image = "<p style=\"margin-bottom: 12.0pt; text-align: center;\" align=\"center\"><img src=\""
                    + "data:image/png;base64,"
                    + imageData
                    + "\" style=\"width: 100%; height: 180px; max-width: 500px;\"></p>"
                    + welcomeContent;
            welcomeContent = image;
        }
        LOG.info(MessageFormat.format("FileServiceUtils.imageToBase64ByOnline {0}",welcomeContent));
        // All three recipient keys point to the same one-element list holding the candidate's
        // personal email.
        emailInfoMap.put("title", mailTile);
        emailInfoMap.put("receiver", receiverList);
        emailInfoMap.put("copyreceiver", receiverList);
        emailInfoMap.put("secretreceiver", receiverList);
        emailInfoMap.put("content", welcomeContent);
        //2)附件
        QFilter filter = new QFilter("finterid", "in", welcomeLetterObj.getString("id"))
                .and(new QFilter("fbilltype", "=", "hom_welcomeletter")
                        .and(new QFilter("fattachmentpanel", "=", ATTACHMENTPANELAP)));
        DynamicObject[] attachmentData = HomCommonRepository.queryDynamicObjects("bos_attachment",
                "ffileid,fattachmentname", filter);
        List<byte[]> attachments = new ArrayList<>(attachmentData.length);
        List<String> attachmentNames=new ArrayList<>(attachmentData.length);
        // Each file id is downloaded to bytes; bytes and names are added in the same order, so
        // index i of both lists describes one file.
        for (DynamicObject attachmentDatum : attachmentData) {
            String url = attachmentDatum.getString("ffileid");
            attachments.add(FileServiceUtils.urlToByte(url));
            attachmentNames.add(attachmentDatum.getString("fattachmentname"));
        }
        // Extension plugins implementing IOnbrdInviteSupportAttachmentExtPlugin receive the
        // onboarding id and both lists through onAddAttachment; the value callReplace returns is
        // ignored.
        HRPluginProxy<IOnbrdInviteSupportAttachmentExtPlugin > hrPluginProxy =
                HRPlugInProxyFactory.create(null, IOnbrdInviteSupportAttachmentExtPlugin.class, "kd.sdk.hr.hom.business.extpoint.onbrd.IOnbrdInviteSupportAttachmentExtPlugin", null);
        AttachmentEventArgs attachmentEventArgs=new AttachmentEventArgs(onbrdObj.getString("id"),attachments,attachmentNames);
        hrPluginProxy.callReplace(hrPlugin->{
            hrPlugin.onAddAttachment(attachmentEventArgs);
            return null;
        });
        // Read back from the event args after plugins ran, so any plugin change reaches the email.
        emailInfoMap.put("attachments", attachmentEventArgs.getAttachments());
        emailInfoMap.put("attachmentnames", attachmentEventArgs.getAttachmentNames());
        return emailInfoMap;
    }

    /**
     * 发送短信
     *
     * @param onbrdObj:入职人员数据包
     * @return:Map
     */
    @Override
    public Map<String, Object> sendShortInfo(DynamicObject onbrdObj, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        // The map always carries success and message keys.
        Map<String, Object> resultMap = new HashMap<>(3);
        // 获取匹配的短信内容参数
        String buNumber = onbrdObj.getString("org.number");
        String textMessageTemplateNumber =
            ServiceFactory.getService(ISendMessageService.class).getTextMessageTemplateNumber(buNumber,ruleEngineSceneNumberEnum,onbrdObj);
        // No template number for the org and scene means nothing is sent; success is false with a
        // localized reason.
        if (HRStringUtils.isEmpty(textMessageTemplateNumber)) {
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("message",
                    ResManager.loadKDString("规则引擎匹配消息模板失败，请联系管理员。", "OnbrdInviteDomainService_20", "hr-hom-business", new Object[0]));
            return resultMap;
        }
        // 手机号码
        String phone = onbrdObj.getString("phone");
        // 邮箱
        String email = onbrdObj.getString("peremail");
        long bizId = onbrdObj.getLong("id");
        // 入职单编号
        String billNo = onbrdObj.getString("billno");
        // The onboarding id is the business id and the bill number is passed along; one phone and
        // one personal email are set as recipient parameters.
        MessageDTO messageDto = SendMessageUtil.buildBaseMessageDTO(bizId, textMessageTemplateNumber, null, billNo, "");
        messageDto.setPhonesToParams(Collections.singletonList(phone));
        messageDto.setEmailsToParams(Collections.singletonList(email));
        // success is whatever sendMessage returns; message is null on this path.
        resultMap.put("success", SendMessageUtil.sendMessage(messageDto));
        resultMap.put("message", null);
        return resultMap;
    }



    /**
     * Sends the welcome letter email for one send bill, using the onboarding record nested in it.
     * The payload comes from getEmailInfoMap on the instance the service factory returns, and the
     * business id passed on is the send bill id, not the onboarding id.
     */
    @Override
    public boolean sendMail(DynamicObject inviteSendBillObj) {
        // 入职信息
        DynamicObject onbrdObj = inviteSendBillObj.getDynamicObject("onbrd");
        String buNumber = onbrdObj.getString("org.number");
        Long bizId = inviteSendBillObj.getLong("id");
        Map<String, Object> emailInfoMap = ServiceFactory.getService(IOnbrdInviteDomainService.class).getEmailInfoMap(inviteSendBillObj, onbrdObj);
        return ServiceFactory.getService(ISendMessageService.class).sendmail(buNumber, bizId, emailInfoMap, null);
    }

    /**
     * Records one reminder for the send bill, raises its remind count by one and shows a success
     * notification on the given view. Two separate saves run in order, the reminder row first,
     * then the send bill; the notification is shown only after both return.
     */
    @Override
    public void updateRemindInfo(DynamicObject inviteSendBillObj,IFormView view) {
        DynamicObject remindInfoObj = new HRBaseServiceHelper("hom_remindinfo").generateEmptyDynamicObject();
        remindInfoObj.set("inductioninvite", inviteSendBillObj.getLong("id"));
        remindInfoObj.set("reminddate", new Date());
        remindInfoObj.set("operator", RequestContext.get().getCurrUserId());
        HomCommonRepository.updateDynamicObject("hom_remindinfo", remindInfoObj);

        // 提醒后,提醒次数 +1
        inviteSendBillObj.set("remindnum", inviteSendBillObj.getInt("remindnum") + 1);
        HomCommonRepository.updateDynamicObject("hom_invitesendbill", inviteSendBillObj);
        view.showSuccessNotification(ResManager.loadKDString("提醒登录成功", "OnbrdInviteDomainService_21", "hr-hom-business", new Object[0]));
    }

    /**
     * Same reminder recording as the overload above, without a form view, for callers that have no
     * view to notify.
     */
    @Override
    public void updateRemindInfo(DynamicObject inviteSendBillObj) {
        DynamicObject remindInfoObj = new HRBaseServiceHelper("hom_remindinfo").generateEmptyDynamicObject();
        remindInfoObj.set("inductioninvite", inviteSendBillObj.getLong("id"));
        remindInfoObj.set("reminddate", new Date());
        remindInfoObj.set("operator", RequestContext.get().getCurrUserId());
        HomCommonRepository.updateDynamicObject("hom_remindinfo", remindInfoObj);

        // 提醒后,提醒次数 +1
        inviteSendBillObj.set("remindnum", inviteSendBillObj.getInt("remindnum") + 1);
        HomCommonRepository.updateDynamicObject("hom_invitesendbill", inviteSendBillObj);
    }

    /**
     * Marks each send bill as sent now and sets the welcome letter and invitation message statuses
     * only where their checks pass; a status that fails keeps its earlier value. Channel
     * configuration is read once before the loop, and all rows are saved in one batch at the end.
     */
    @Override
    public void updateInviteDatas(DynamicObject[] inviteSendBillObjs) {
        // 初始化邮件短信配置是否正常
        boolean validEmail = validEmail(new StringBuilder());
        boolean validSms = validSms(new StringBuilder());
        // 每条邀约的消息渠道(邮件/短信)
        Map<Long, String> messageTypeMap = Arrays.stream(inviteSendBillObjs)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> Optional
                        .ofNullable(item.getString("sendinvitemessagetpl.msgchannel")).orElse("")));
        for (DynamicObject inviteSendBillObj : inviteSendBillObjs) {
            // 发送状态置为已发送
            inviteSendBillObj.set("sendstatus", SendStatusEnum.HAS_SEND.getValue());
            // 记录发送时间
            inviteSendBillObj.set("sendtime", new Date());
            // 验证配置和邮箱是否合理
            boolean validEmailIsSuccessNew = validEmailIsSuccessNew(inviteSendBillObj, validEmail);
            boolean validSmsIsSuccessNew = validSmsIsSuccessNew(inviteSendBillObj, validSms);
            // 已发送：欢迎信发送状态
            if (validEmailIsSuccessNew) {
                inviteSendBillObj.set("welcomelettersendstatus", WelcomeLetterSendStatusEnum.HAS_SEND.getValue());
            }
            // 邀约短信及邮件发送状态-已发送，以实际发送信息为准
            boolean validMessageConfigIsSuccess = validMessageConfig(messageTypeMap, inviteSendBillObj,
                    validSmsIsSuccessNew, validEmailIsSuccessNew);
            if (validMessageConfigIsSuccess) {
                inviteSendBillObj.set("invitemessagesendstatus", InviteMessageSendStatusEnum.HAS_SEND.getValue());
            }
        }
        // 更新数据
        HomCommonRepository.updateDynamicObjects("hom_invitesendbill", inviteSendBillObjs);
    }


    /**
     * Checks the sms message channel record: it must exist, be enabled and have API url, template
     * code, client id and client secret filled. Each missing item is appended to message after a
     * common SMS prefix, and true is returned only when nothing is missing; the caller's builder
     * is only appended to, never cleared.
     */
    @Override
    public boolean validSms(StringBuilder message) {
        QFilter sms = new QFilter("number", "=", "sms");
        DynamicObject smsObj = HomCommonRepository.queryDynamicObject("msg_channel", "", sms);
        if (smsObj == null) {
            message.append(
                    ResManager.loadKDString("系统管理-消息平台-消息渠道：请配置短信信息；", "OnbrdInviteDomainService_0", "hr-hom-business", new Object[0]));
            return false;
        }
        // Collects every missing field so a single message reports them all.
        StringBuilder tmpMessage = new StringBuilder();
        if (!smsObj.getBoolean("enable")) {
            tmpMessage.append(ResManager.loadKDString("请选择启用渠道；", "OnbrdInviteDomainService_1", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(smsObj.getString("smsapiurl"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入短信接口；", "OnbrdInviteDomainService_2", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(smsObj.getString("smscode"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入短信模板；", "OnbrdInviteDomainService_3", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(smsObj.getString("clientid"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入客户ID；", "OnbrdInviteDomainService_4", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(smsObj.getString("clientsecret"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入客户密钥；", "OnbrdInviteDomainService_5", "hr-hom-business", new Object[0]));
        }
        // Example: a disabled channel with no client id gives the prefix followed by both reasons,
        // and false.
        if (StringUtils.isNotBlank(tmpMessage)) {
            message.append(ResManager.loadKDString("系统管理-消息平台-消息渠道-短信：", "OnbrdInviteDomainService_6", "hr-hom-business",
                    new Object[0])).append(tmpMessage);
            return false;
        }
        return true;
    }

    /**
     * Checks the email message channel record the same way as validSms: it must exist, be enabled
     * and have SMTP host, port, user name, password and sender account filled; missing items are
     * appended after the email prefix.
     */
    @Override
    public boolean validEmail(StringBuilder message) {
        QFilter email = new QFilter("number", "=", "email");
        DynamicObject emailObj = HomCommonRepository.queryDynamicObject("msg_channel", "", email);
        if (emailObj == null) {
            message.append(
                    ResManager.loadKDString("系统管理-消息平台-消息渠道：请配置邮件信息；", "OnbrdInviteDomainService_7", "hr-hom-business", new Object[0]));
            return false;
        }
        StringBuilder tmpMessage = new StringBuilder();
        if (!emailObj.getBoolean("enable")) {
            tmpMessage.append(ResManager.loadKDString("请选择启用渠道；", "OnbrdInviteDomainService_1", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(emailObj.getString("smtphost"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入邮件服务地址；", "OnbrdInviteDomainService_8", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(emailObj.getString("smtpport"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入邮件服务端口；", "OnbrdInviteDomainService_9", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(emailObj.getString("username"))) {
            tmpMessage.append(ResManager.loadKDString("请输入用户名；", "OnbrdInviteDomainService_10", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(emailObj.getString("password"))) {
            tmpMessage.append(ResManager.loadKDString("请输入密码。", "OnbrdInviteDomainService_11", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isBlank(emailObj.getString("fromaccount"))) {
            tmpMessage.append(
                    ResManager.loadKDString("请输入发件人账号；", "OnbrdInviteDomainService_12", "hr-hom-business", new Object[0]));
        }
        if (StringUtils.isNotBlank(tmpMessage)) {
            message.append(ResManager.loadKDString("系统管理-消息平台-消息渠道-邮件：", "OnbrdInviteDomainService_14", "hr-hom-business",
                    new Object[0])).append(tmpMessage);
            return false;
        }
        return true;
    }

    /**
     * Looks up the row's channel by id, blank when absent, and compares case-insensitively.
     * Example: channel "SMS" with validSms true returns true; channel "email" with validEmail
     * false returns false; any other channel always returns false.
     */
    @Override
    public boolean validMessageConfig(Map<Long, String> messageTypeMap, DynamicObject inviteSendBillObj,
        boolean validSms, boolean validEmail) {
        String messageType = messageTypeMap.getOrDefault(inviteSendBillObj.getLong("id"), "");
        LOG.info("###validMessageConfig messageType={},validSms={},validEmail={}", messageType, validSms, validEmail);
        // 邀约短信模板配置的渠道是短信渠道且短信渠道配置无异常
        if ("sms".equalsIgnoreCase(messageType) && validSms) {
            return true;
        }
        // 邀约短信模板配置的渠道是邮件渠道且邮件渠道配置无异常
        if ("email".equalsIgnoreCase(messageType) && validEmail) {
            return true;
        }
        return false;
    }

    /**
     * Returns the send bills that cannot be sent and puts one reason per bill id into messageMap;
     * bills that pass get neither. Checks run in order: login scheme present, at least one
     * template, channel is sms or email, a usable channel, then template and email-address details
     * per route.
     */
    @Override
    public List<DynamicObject> notFitData(List<DynamicObject> notEnrolledInfos, Map<Long, String> messageMap) {
        // 初始化邮件短信配置是否正常
        boolean validSms = validSms(new StringBuilder());
        boolean validEmail = validEmail(new StringBuilder());
        // 每条邀约的消息渠道(邮件/短信)
        Map<Long, String> messageTypeMap = notEnrolledInfos.stream()
                .collect(Collectors.toMap(info -> info.getLong("id"),
                        info -> Optional.ofNullable(info.getString("sendinvitemessagetpl.msgchannel")).orElse("")));
        // 不符合记录
        List<DynamicObject> notFits = Lists.newArrayListWithCapacity(notEnrolledInfos.size());
        for (DynamicObject inviteSendBillObj : notEnrolledInfos) {
            // A login scheme id of 0 means none is set; this is reported before any template
            // check.
            if (inviteSendBillObj.getLong("loginscheme.id") == 0L) {
                String message = ResManager.loadKDString("发送失败。未匹配到登录方案，入职人员将不能正常登录，请选择后重新发送。",
                        "OnbrdInviteDomainService_15", "hr-hom-business", new Object[0]);
                recordRows(messageMap, notFits, inviteSendBillObj, message);
                continue;
            }
            // 前置条件：
            // 1.欢迎信模板和邀约消息模板至少存在其一，若都没有则无法发送邮件/短信（过滤）
            // 2.仅欢迎信模板，则取欢迎信模版的邮件参数进行邮件发送，若配置不正常，则记录
            // 3.仅邀约消息模板，则取邀约消息模版的短信渠道参数进行短信发送，若配置不正常，则记录
            // 4.二者共存，则取邀约消息模版的渠道类型参数进行发送，若配置不正常，则记录
            long welcomeLetterTplId = inviteSendBillObj.getLong("welcomelettertpl.id");
            long sendInviteMessageTplId = inviteSendBillObj.getLong("sendinvitemessagetpl.id");
            // 邀约消息模板和欢迎信模板至少需要一个
            if (sendInviteMessageTplId == 0L && welcomeLetterTplId == 0L) {
                String message = ResManager.loadKDString("发送失败。未匹配到欢迎信模板及邀约信息模板，请任选其一后重新发送。",
                        "OnbrdInviteDomainService_16", "hr-hom-business", new Object[0]);
                recordRows(messageMap, notFits, inviteSendBillObj, message);
                continue;
            }
            // 邀约短信模板配置的渠道-类型
            String messageType = messageTypeMap.getOrDefault(inviteSendBillObj.getLong("id"), "");
            // 邀约消息模板的渠道必须为email或者sms
            if (!MSG_CHANNEL_TYPES.contains(messageType)) {
                continue;
            }
            // 邀约消息校验是否符合匹配规则
            boolean validMessageConfig = validMessageConfig(messageTypeMap, inviteSendBillObj, validSms, validEmail);
            // 邀约消息渠道不可用且邮件渠道也不可用
            if (!validMessageConfig && !validEmail) {
                if ("sms".equalsIgnoreCase(messageType)) {
                    String message = ResManager.loadKDString("发送失败。邮件、短信渠道均未正常配置，请配置后重新发送。",
                            "OnbrdInviteDomainService_17", "hr-hom-business", new Object[0]);
                    recordRows(messageMap, notFits, inviteSendBillObj, message);
                    continue;
                }
                String message = ResManager.loadKDString("发送失败。邮件渠道未正常配置，请配置后重新发送。",
                        "OnbrdInviteDomainService_19", "hr-hom-business", new Object[0]);
                recordRows(messageMap, notFits, inviteSendBillObj, message);
                continue;
            }
            // 是否存在邮件参数
            boolean emailValue = validEmailValue(inviteSendBillObj);
            // 欢迎信+邮件：欢迎信模板、邮件可用、邮件参数都存在才可以
            boolean validEmailIsSuccess = welcomeLetterTplId != 0L && validEmail && emailValue;
            // 邀约消息+短信：邀约信息模板、短信可用
            boolean validSmsIsSuccess = sendInviteMessageTplId != 0L && validSms;
            // 邀约消息+邮件：邀约信息模板、邮件可用、邮件参数都存在才可以
            boolean validEmailIsSuccess2 = sendInviteMessageTplId != 0L && validEmail && emailValue;
            // 邀约消息按用户选中的渠道类型校验
            boolean validMessageIsSuccess =
                    validMessageConfig(messageTypeMap, inviteSendBillObj, validSmsIsSuccess, validEmailIsSuccess2);
            // A reason is recorded only when neither the invitation route for the chosen channel
            // nor the welcome letter route works. Example: sms channel, invitation template set
            // and SMS usable makes validMessageIsSuccess true, so the bill fits even without a
            // personal email.
            if (!validMessageIsSuccess && !validEmailIsSuccess) {
                String message;
                String messageEmail = ResManager.loadKDString("发送失败。邮件渠道未正常配置，请配置后重新发送。", "OnbrdInviteDomainService_19",
                        "hr-hom-business", new Object[0]);
                String messageSms = ResManager.loadKDString("发送失败。短信渠道未正常配置，请配置后重新发送。", "OnbrdInviteDomainService_13",
                        "hr-hom-business", new Object[0]);
                String messageEmailInfo = ResManager.loadKDString("发送失败。邮箱信息未配置，请配置后重新发送。", "OnbrdInviteDomainService_18",
                        "hr-hom-business", new Object[0]);

                // With a welcome letter template the reason concerns email: missing address first,
                // otherwise the email channel.
                if (welcomeLetterTplId != 0) {
                    // 欢迎信模板：情况2（欢迎信（邮件））
                    if (!emailValue) {
                        // 欢迎信（邮件）+不存在邮件参数
                        message = messageEmailInfo;
                    } else {
                        // 欢迎信（邮件）+验证邮件不成功
                        message = messageEmail;
                    }
                } else {
                    // 欢迎信模板：情况3（邀约消息模板（短信 / 邮件））
                    if ("sms".equalsIgnoreCase(messageType)) {
                        // 邀约消息模板（短信）
                        message = messageSms;
                    } else {
                        // Email channel without a welcome letter template: a missing address is
                        // reported ahead of the channel configuration.
                        if (!emailValue) {
                            // 邀约消息模板（邮件）+不存在邮件参数
                            message = messageEmailInfo;
                        } else {
                            // 邀约消息模板（邮件）+验证邮件不成功
                            message = messageEmail;
                        }
                    }

                }
                recordRows(messageMap, notFits, inviteSendBillObj, message);
            }
        }
        return notFits;
    }

    /**
     * Stores the reason and the row together; every call in notFitData is followed by continue or
     * the loop end, so each row is recorded at most once per call.
     */
    private void recordRows(Map<Long, String> messageMap, List<DynamicObject> notFits, DynamicObject inviteSendBillObj,
        String message) {
        messageMap.put(inviteSendBillObj.getLong("id"), message);
        notFits.add(inviteSendBillObj);
    }

    /**
     * True when the nested onboarding record's personal email is non-blank; used by every email
     * route check.
     */
    private boolean validEmailValue(DynamicObject inviteSendBillObj) {
        DynamicObject onbrd = inviteSendBillObj.getDynamicObject("onbrd");
        // 员工邮箱
        String peremail = onbrd.getString("peremail");
        return StringUtils.isNotBlank(peremail);
    }

    /**
     * 是否结束入职
     * 
     * @param inviteSendBillObj
     * @return true/false
     */
    @Override
    public boolean isEndOnbrd(DynamicObject inviteSendBillObj) {
        // 校验入职状态-已入职/已终止不能发送
        String enrollStatus = inviteSendBillObj.getString("onbrd.enrollstatus");
        // Compares each enum's toString with the stored enrollment status; true for HAS_ONBRD or
        // BREAK_UP, false for any other value.
        if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike validSmsIsSuccessNew, queries the channel configuration on every call and appends any
     * problems to smsInfo; true needs a usable SMS channel and an invitation message template.
     */
    @Override
    public boolean validSmsIsSuccess(DynamicObject dynamicObject, StringBuilder smsInfo) {
        boolean sms = IOnbrdInviteDomainService.getInstance().validSms(smsInfo);
        // 邀约消息模板
        long sendInviteMessageTplId = dynamicObject.getLong("sendinvitemessagetpl.id");
        // 校验
        if (sms && sendInviteMessageTplId != 0L) {
            return true;
        }
        return false;
    }

    /**
     * 邮件验证
     * @param dynamicObject
     * @param emailInfo
     * @return
     */
    @Override
    public boolean validEmailIsSuccess(DynamicObject dynamicObject, StringBuilder emailInfo) {
        // Queries the email configuration on each call and appends problems to emailInfo; true
        // also needs a welcome letter template and a personal email.
        boolean email = IOnbrdInviteDomainService.getInstance().validEmail(emailInfo);
        // 欢迎信模板
        long welcomeLetterTplId = dynamicObject.getLong("welcomelettertpl.id");
        // 校验
        if (email && welcomeLetterTplId != 0L && validEmailValue(dynamicObject)) {
            return true;
        }
        return false;
    }

    /**
     * Takes a precomputed channel result so batch callers query the configuration once; true needs
     * that result and an invitation message template.
     */
    @Override
    public boolean validSmsIsSuccessNew(DynamicObject dynamicObject, boolean smsConfig) {
        // 邀约消息模板
        long sendInviteMessageTplId = dynamicObject.getLong("sendinvitemessagetpl.id");
        // 校验
        if (smsConfig && sendInviteMessageTplId != 0L) {
            return true;
        }
        return false;
    }

    /**
     * 邮件验证
     * @param dynamicObject
     * @param emailConfig
     * @return
     */
    @Override
    public boolean validEmailIsSuccessNew(DynamicObject dynamicObject, boolean emailConfig) {
        // 欢迎信模板
        long welcomeLetterTplId = dynamicObject.getLong("welcomelettertpl.id");
        // 校验
        if (emailConfig && welcomeLetterTplId != 0L && validEmailValue(dynamicObject)) {
            // Same rule as validEmailIsSuccess, but with the channel result passed in instead of
            // queried.
            return true;
        }
        return false;
    }

    /**
     * Validates, sends email and then SMS in the calling thread, then completes the
     * induction-invitation task asynchronously. Returns false without sending when validation
     * yields a reason; returns true once the task is submitted, before it runs. A send failure
     * propagates as KDBizException and the task is then never submitted.
     */
    @Override
    public boolean sendInvite(DynamicObject onBrdObj, DynamicObject inviteSendBillObj) {
        // "校验是否结束入职"+"检查匹配规则"
        String message = validateInvite(inviteSendBillObj);
        // An empty or absent reason means the bill passed both the end-of-onboarding and fit
        // checks.
        if (HRStringUtils.isNotEmpty(message)) {
            LOG.error("validateInvite message:{}", message);
            return false;
        }
        // 邮件+ 短信发送
        sendShortAndEmail(inviteSendBillObj);
        // 行动发送流程任务 异步
        threadPool.execute(() -> {
            // 完成代办
            IActivityDomainService.getInstance().autoConsentTask(onBrdObj.getLong("id"),
                inviteSendBillObj.getLong("inviteins.id"), ActivityNumberEnum.INDUCTIONINVITATION);
        }, RequestContext.get());
        // The asynchronous task uses the onboarding id and the send bill's inviteins id with the
        // current request context.
        return true;
    }

    /**
     * Email runs before SMS, both tagged with the request trace id for log correlation; a failure
     * in the email step throws before SMS is tried. Always returns an empty Optional.
     */
    @Override
    public Optional<String> sendShortAndEmail(DynamicObject inviteSendBillObj) {
        String traceId = RequestContext.get().getTraceId();
        handleSendEmail(inviteSendBillObj, traceId);
        handleSendShortInfo(inviteSendBillObj, traceId);
        return Optional.empty();
    }

    /**
     * 发送短信
     * @param inviteSendBillObj
     * @param traceId
     */
    private static void handleSendShortInfo(DynamicObject inviteSendBillObj, String traceId) {
        try {
            LOG.info(MessageFormat.format("sendShort start traceId: {0}", traceId));
            // 发送短信
            Map<Long, Long> bizIdAndMessageTplIdMap = Maps.newHashMapWithExpectedSize(1);
            long bizId = inviteSendBillObj.getLong("id");
            bizIdAndMessageTplIdMap.put(bizId, inviteSendBillObj.getLong("sendinvitemessagetpl.id"));
            Map<Long, List<String>> bizIdAndPhoneListMap = Maps.newHashMapWithExpectedSize(1);
            // ImmutableList.of rejects null, so a null phone raises an exception here, which the
            // catch below rethrows.
            bizIdAndPhoneListMap.put(bizId, ImmutableList.of(inviteSendBillObj.getString("onbrd.phone")));
            Map<Long, Long> bizIdAndOnbrdIdMap = Maps.newHashMapWithExpectedSize(1);
            bizIdAndOnbrdIdMap.put(bizId, inviteSendBillObj.getLong("onbrd.id"));
            ServiceFactory.getService(ISendMessageService.class).batchSendShortInfo(bizIdAndMessageTplIdMap,
                    bizIdAndPhoneListMap, bizIdAndOnbrdIdMap);
            LOG.info(MessageFormat.format("sendShort end traceId: {0}", traceId));
        } catch (Exception e) {
            LOG.error(e);
            // Any failure is logged and rethrown as KDBizException carrying only the message text.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 发送邮件
     * @param inviteSendBillObj
     * @param traceId
     */
    private static void handleSendEmail(DynamicObject inviteSendBillObj, String traceId) {
        try {
            DynamicObject onbrdBill = inviteSendBillObj.getDynamicObject("onbrd");
            String perEmail = onbrdBill.getString("peremail");
            String billNo = onbrdBill.getString("billno");
            LOG.info(MessageFormat.format("sendSEmail start traceId: {0}, billNo:{1}", traceId,
                billNo));
            // 获取系统里的消息发送白名单配置："是否启用、白名单地址"
            Tuple<String, String> sysWhiteListConfig = SendMessageUtil.smsWhiteList();
            // 1.非启用白名单；2.启用且白名单包含该邮箱，才允许发送
            if ("0".equals(sysWhiteListConfig.item1) || sysWhiteListConfig.item2.contains(perEmail)) {
                // Goes through getInstance so the registered implementation's sendMail and
                // getEmailInfoMap are used.
                boolean success = IOnbrdInviteDomainService.getInstance().sendMail(inviteSendBillObj);
                LOG.info("sendSEmail end traceId: {} success:{}", traceId, success);
            }
        } catch (Exception e) {
            // Failures are rethrown as KDBizException, which also stops the SMS step in
            // sendShortAndEmail.
            LOG.error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 校验是否可发送邮件短信
     * @param inviteSendBillObj
     * @return
     */
    private String validateInvite(DynamicObject inviteSendBillObj) {
        // 校验入职状态-已入职/已终止不能发送
        if (IOnbrdInviteDomainService.getInstance().isEndOnbrd(inviteSendBillObj)) {
            // The end-of-onboarding check comes first and returns at once, so notFitData never
            // runs for a finished or terminated onboarding.
            return ResManager.loadKDString("此待入职人员已入职/已终止入职，不可发送入职邀约。", "OnbrdInviteOperateListPlugin_11", "hr-hom-formplugin", new Object[0]);
        }
        Map<Long, String> messageMap = Maps.newHashMapWithExpectedSize(1);
        // notFitData runs for this single bill; the reason it records, or null when the bill fits,
        // is returned.
        IOnbrdInviteDomainService.getInstance().notFitData(ImmutableList.of(inviteSendBillObj), messageMap);
        return messageMap.get(inviteSendBillObj.getLong("id"));
    }
}
