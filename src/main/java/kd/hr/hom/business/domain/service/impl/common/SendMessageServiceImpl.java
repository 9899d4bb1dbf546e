/*
 * Sends onboarding notifications (template SMS and email messages, plain mail and raw SMS) for
 * onboarding bills. Template paths first resolve a template number. A fixed scene map answers some
 * scenes directly, and the rule engine, fed the stored bill, answers the rest; an empty result
 * stops the send. With a number in hand, the code loads the msg_template record and asks
 * ServiceFactory for an IMsgParamService implementation keyed by its msgchannel value, which sends
 * if present; otherwise the HR message service or SendMessageUtil sends. Batch methods load bills
 * in one query and collect per-bill or per-record outcomes, while mail and raw SMS skip templates
 * entirely.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.MessageDTO;
import kd.sdk.hr.hom.business.internal.onbrd.IMsgParamService;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hpfs.business.message.HRMessageRequest;
import kd.sdk.hr.hpfs.business.message.HRMessageResult;
import kd.sdk.hr.hpfs.business.message.IHRMessageService;

/**
 * The only instance state is the scene map below; every collaborator is looked up per call through
 * ServiceFactory or a getInstance method.
 */
public class SendMessageServiceImpl implements ISendMessageService {
    private static final Log LOG = LogFactory.getLog(SendMessageServiceImpl.class);

    // 固定场景对应的消息模板编码，命中时不再调用规则引擎
    private final Map<RuleEngineSceneNumberEnum, String> RULE_ENGINE_SCENE_NUMBER_MAP = new ConcurrentHashMap<>(new ImmutableMap.Builder<RuleEngineSceneNumberEnum, String>()
            .put(RuleEngineSceneNumberEnum.COLLECT_NOTICE_MESSAGE, "OBD005")
            .put(RuleEngineSceneNumberEnum.COLLECT_TASK_NOTICE_MESSAGE, "OBD014")
            .put(RuleEngineSceneNumberEnum.COLLECT_APPROVE_PASS, "OBD006")
            .put(RuleEngineSceneNumberEnum.COLLECT_APPROVE_FAIL, "OBD007")
            .put(RuleEngineSceneNumberEnum.COLLECT_APPROVE_REJECT, "OBD008")
            .put(RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT, "OBD009")
            .put(RuleEngineSceneNumberEnum.MANAGE_NOTICE_TRANSFER, "OBD016")
            .put(RuleEngineSceneNumberEnum.DO_NOTICE_TRANSFER, "OBD015")
            .put(RuleEngineSceneNumberEnum.UNDO_NOTICE, "OBD017")
            .put(RuleEngineSceneNumberEnum.HOMSCE_CHECK_PASS_MESSAGE, "OBD018")
            .put(RuleEngineSceneNumberEnum.HOMSCE_CHECK_FAIL_MESSAGE, "OBD019")
            .build());

    /**
     * Reloads the bill by id from hom_onbrdbilltpl instead of passing the caller's object, so the
     * rule engine evaluates the stored bill under the key onbrdbill; onbrdBill must be non-null
     * and carry an id.
     */
    @Override
    public String getTextMessageTemplateNumber(String buNumber, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum, DynamicObject onbrdBill) {
        Map<String, Object> map = new HashMap<String, Object>(2);
        DynamicObject dbOnbrdBill = getOnbrdBillById(onbrdBill.getLong("id"));
        map.put("onbrdbill", dbOnbrdBill);
        return getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, map);
    }

    /**
     * Resolution order is the fixed map first, then the rule engine. For example
     * COLLECT_APPROVE_PASS returns OBD006 at once, while a scene missing from the map is sent to
     * the engine with buNumber and map. Returns the engine's result as text, or an empty string
     * when nothing resolves or the call throws.
     */
    @Override
    public String getTextMessageTemplateNumber(String buNumber, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum,Map<String, Object> map) {
        // 规则引擎获取短信模版
        String messageNumber = RULE_ENGINE_SCENE_NUMBER_MAP.get(ruleEngineSceneNumberEnum);
        // A mapped scene never reaches the rule engine, so buNumber and map have no effect for it.
        if (HRStringUtils.isNotEmpty(messageNumber)) {
            return messageNumber;
        }
        IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
        try {
        	// The scene number and business unit number select the rule; map supplies the facts
        	// the rule evaluates.
        	Map<String,Object> resultResp = service.callRuleEngineResult(ruleEngineSceneNumberEnum.getSceneNumber(), buNumber, map);
            if(!HRObjectUtils.isEmpty(resultResp)) {
            	Object result = resultResp.get("result");
            	// Any non-empty response counts as an answer; a response without a result key
            	// throws on toString, and the catch below turns that into an empty return.
            	return result.toString();
            }
        	LOG.error("规则引擎获取短信消息模板失败 messageNumber:{}", messageNumber);
        } catch (Exception exception) {
            LOG.error("规则引擎获取短信消息模板失败", exception);
        }
        // Empty string rather than null, so every caller can test with isEmpty and return false
        // without sending.
        return "";
    }

    /**
     * concatMap carries recipient lists under the keys phone and email. Returns false when no
     * template resolves, otherwise the success flag of whichever sender handles the message.
     */
    @Override
    public boolean sendTextMessageWithOnbrdBill(String buNumber, DynamicObject onbrdBill, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum, Map<String, List<String>> concatMap) {
        String textMessageTemplateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
        if (StringUtils.isEmpty(textMessageTemplateNumber)) {
            return false;
        }

        long bizId = onbrdBill.getLong("id");
        String billNo = onbrdBill.getString("billno");
        // The template record's msgchannel value picks the IMsgParamService implementation, so a
        // channel with its own implementation replaces the default send below.
        DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", textMessageTemplateNumber);
        IMsgParamService msgchannel = ServiceFactory.getImplService(IMsgParamService.class, templateDyn.getString("msgchannel"));

        if (!HRObjectUtils.isEmpty(msgchannel)) {
            // The channel service gets the caller's recipient map, the template record, the bill
            // and a fresh empty parameter map.
            return msgchannel.sendMessage(concatMap, templateDyn, onbrdBill, new HashMap<>());
        }

        // Default path: the HR message service sends under appId hom, linking the message to the
        // bill by id and bill number; a missing phone or email key passes a null list.
        HRMessageResult result = IHRMessageService.getInstance().send(HRMessageRequest.builder()
                .appId("hom")
                .bizDataId(bizId)
                .templateNumber(textMessageTemplateNumber)
                .receiverPhones(concatMap.get("phone"))
                .receiverEmails(concatMap.get("email"))
                .nestBillNo(billNo)
                .nestBillId(bizId)
                .build());
        return result.isSuccess();
    }

    /**
     * Loads the bill by id and checks that a template resolves before delegating; the delegate
     * then resolves the template again on its own.
     */
    @Override
    public boolean sendTextMessage(String buNumber, Long bizId, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum, Map<String, List<String>> concatMap,
        Map<String, String> paramMap) {

        QFilter qFilter = new QFilter("id", "=", bizId);
        // The filtered bill feeds template resolution, which in turn reloads it by its id.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill("", new QFilter[]{qFilter});

        String textMessageTemplateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
        if(StringUtils.isEmpty(textMessageTemplateNumber)){
            return false;
        }

        return sendTextMessageWithOnbrdBill(buNumber, onbrdBill, ruleEngineSceneNumberEnum, concatMap);
    }

    /**
     * Sends to employees by id rather than to phones or emails, filling template placeholders from
     * paramMap. Any exception during the send is logged and reported as false.
     */
    @Override
    public boolean sendTextByTemplate(String buNumber, Long bizId, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum, List<Long> userIds,
        Map<String, String> paramMap) {
        QFilter qFilter = new QFilter("id", "=", bizId);
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill("", new QFilter[]{qFilter});

        String textMessageTemplateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
        if(StringUtils.isEmpty(textMessageTemplateNumber)){
           return false;
        }
        try {
            HRMessageResult result = IHRMessageService.getInstance().send(HRMessageRequest.builder()
                    .appId("hom")
                    .bizDataId(bizId)
                    .templateNumber(textMessageTemplateNumber)
                    .receiverEmployeeIds(userIds)
                    .nestBillNo(onbrdBill.getString("billno"))
                    .nestBillId(bizId)
                    .templateParams(new HashMap<>(paramMap))
                    .build());
            return result.isSuccess();
        } catch (Exception e) {
            LOG.error("###SendMessageServiceImpl.sendTextByTemplate error:", e);
            return false;
        }
    }

    /**
     * listMap is keyed by business unit number, then bill id, then recipient kind (phone or email)
     * to addresses. For example {BU1: {10: {phone: [...]}}, BU2: {11: {...}}} loads bills 10 and
     * 11 in one query and resolves templates with BU1 for 10 and BU2 for 11. Returns one flag per
     * bill id; a bill listed under two units keeps the flag from the later iteration.
     */
    @Override
    public Map<Long, Boolean> batchSendTextMessage(Map<String, Map<Long, Map<String, List<String>>>> listMap,
        RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        if(listMap.isEmpty()){
            return new HashMap<>();
        }
        Map<Long, Boolean> result = new HashMap<>();

        // Sized by the number of business units, not bills; the set grows as ids are added.
        Set<Long> onbrdIds = new HashSet<>(listMap.size());
        listMap.values().forEach(onbrdMap -> onbrdIds.addAll(onbrdMap.keySet()));

        // All bill ids are fetched in a single in-query instead of one query per bill.
        QFilter qFilter = new QFilter("id", "in", onbrdIds);
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("", new QFilter[]{qFilter});

        // The merge function keeps the later object if an id appears twice, so collecting never
        // fails on a repeated key.
        Map<Long, DynamicObject> onbrdBillMap = Stream.of(onbrdBills).collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"),
                onbrdBill -> onbrdBill, (oldValue, newValue) -> newValue));

        for(Entry<String, Map<Long, Map<String, List<String>>>> stringMapEntry : listMap.entrySet()){
            String buNumber = stringMapEntry.getKey();
            Map<Long, Map<String, List<String>>> value = stringMapEntry.getValue();

            for(Entry<Long, Map<String, List<String>>> longListEntry: value.entrySet()){
                Long onbrdId = longListEntry.getKey();
                DynamicObject onbrdBill = onbrdBillMap.get(onbrdId);
                String textMessageTemplateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
                if(StringUtils.isEmpty(textMessageTemplateNumber)){
                    result.put(onbrdId, Boolean.FALSE);
                    LOG.info("###SendMessageServiceImpl.batchSendTextMessage textMessageTemplateNumber is empty! onbrdId:{}, ruleEngineSceneNumberEnum:{}",
                            onbrdId, ruleEngineSceneNumberEnum.getSceneNumber());
                    continue;
                }
                String billNo = onbrdBill.getString("billno");
                MessageDTO messageDto = SendMessageUtil.buildBaseMessageDTO(onbrdId, textMessageTemplateNumber, null, billNo, "");
                // getOrDefault supplies empty lists for a missing kind, so the HR request below
                // never receives a null receiver list.
                List<String> emailList = longListEntry.getValue().getOrDefault("email", new ArrayList<>());
                List<String> phoneList = longListEntry.getValue().getOrDefault("phone", new ArrayList<>());
                messageDto.setEmailsToParams(emailList);
                messageDto.setPhonesToParams(phoneList);

                DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", textMessageTemplateNumber);
                IMsgParamService msgchannel = ServiceFactory.getImplService(IMsgParamService.class, templateDyn.getString("msgchannel"));

                // Without a channel implementation the HR message service sends with the bill's id
                // and number.
                if (HRObjectUtils.isEmpty(msgchannel)) {
                    HRMessageResult msgResult = IHRMessageService.getInstance().send(HRMessageRequest.builder()
                            .appId("hom")
                            .bizDataId(onbrdId)
                            .templateNumber(textMessageTemplateNumber)
                            .receiverPhones(phoneList)
                            .receiverEmails(emailList)
                            .nestBillNo(billNo)
                            .nestBillId(onbrdId)
                            .build());
                    result.put(longListEntry.getKey(), msgResult.isSuccess());
                    continue;
                }
                // The channel service receives this bill's recipient map exactly as the caller
                // supplied it.
                result.put(longListEntry.getKey(), msgchannel.sendMessage(longListEntry.getValue(), templateDyn, onbrdBill, new HashMap<>()));
            }
        }
        return result;
    }

    /**
     * Loads the full bill by primary key; used wherever the rule engine needs the stored bill
     * rather than a partial object.
     */
    private DynamicObject getOnbrdBillById(Long bizId){
        return HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", bizId);
    }

    /**
     * @param paramMap
     *            key:buNumber;value:records referencing an onboarding bill through "onbrd"
     * @return result per record id
     */
    @Override
    public Map<String, Object> batchSendShortInfo(Map<String, List<DynamicObject>> paramMap, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum, List<Long> ids) {
        // Returns a map from each record's id string to a map with success and message. A record
        // whose template does not resolve gets success false with a localized rule-engine failure
        // message, and otherwise success carries the flag the send returned.
        HashMap<String, Object> resultMap = new HashMap<>(3);
        LOG.info("batchSendShortInfo-start");
        // Outer key is the business unit number used for template resolution of every record in
        // its list.
        Set<Entry<String, List<DynamicObject>>> entries = paramMap.entrySet();
        Iterator<Entry<String, List<DynamicObject>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<String, List<DynamicObject>> stringListEntry = iterator.next();
            String buNumber = stringListEntry.getKey();
            List<DynamicObject> value = stringListEntry.getValue();
            for(DynamicObject dynamicObject : value) {
            	// Each record reaches its bill through onbrd; the referenced object supplies phone
            	// and peremail, while the reloaded bill supplies id and billno and serves as
            	// rule-engine input.
            	DynamicObject onbrdObj = dynamicObject.getDynamicObject("onbrd");
            	DynamicObject dbOnbrdBill = getOnbrdBillById(onbrdObj.getLong("id"));
            	Map<String, Object> map = new HashMap<String, Object>(2);
            	map.put("onbrdbill", dbOnbrdBill);
                String textMessageTemplateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, map);
                if(StringUtils.isEmpty(textMessageTemplateNumber)) {
                	Map<String, Object> successHashMap = new HashMap<>(3);
                	String id = dynamicObject.getString("id");
                	successHashMap.put("success", false);
                	successHashMap.put("message", ResManager.loadKDString("匹配规则引擎失败;", "SendMessageServiceImpl_1", "hr-hom-business", new Object[0]));
                	resultMap.put(id, successHashMap);
                	continue;
                }
                String phone = onbrdObj.getString("phone");
                String email = onbrdObj.getString("peremail");
                long bizId = dbOnbrdBill.getLong("id");
                String billNo = dbOnbrdBill.getString("billno");
                Map<String, List<String>> concatMap = new HashMap<>();
                // singletonList wraps exactly one address and accepts null, so a bill without a
                // phone still yields a one-element list.
                concatMap.put("phone",Collections.singletonList(phone));
                concatMap.put("email",Collections.singletonList(email));
                DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", textMessageTemplateNumber);
                // A missing template record skips the record without writing any result, so the
                // caller sees no key for that id.
                if(HRObjectUtils.isEmpty(templateDyn)) {
                	LOG.warn("batchSendShortInfo-query-templateDyn is null , textMessageTemplateNumber:{}", textMessageTemplateNumber);
                	continue;
                }
                IMsgParamService msgchannel = ServiceFactory.getImplService(IMsgParamService.class, templateDyn.getString("msgchannel"));
                boolean sent;
                if (!HRObjectUtils.isEmpty(msgchannel)) {
                    // The channel service receives the referenced onbrd object rather than the
                    // reloaded bill.
                    sent = msgchannel.sendMessage(concatMap, templateDyn, onbrdObj, new HashMap<>());
                } else {
                    // Default path builds a message DTO tied to the bill id and number and sends
                    // it through SendMessageUtil.
                    MessageDTO messageDto = SendMessageUtil.buildBaseMessageDTO(bizId, textMessageTemplateNumber, null,
                            billNo, "");
                    messageDto.setEmailsToParams(Collections.singletonList(email));
                    messageDto.setPhonesToParams(Collections.singletonList(phone));
                    sent = SendMessageUtil.sendMessage(messageDto);
                }
                String id = dynamicObject.getString("id");
            	Map<String, Object> successHashMap = new HashMap<>(3);
            	successHashMap.put("success", sent);
            	successHashMap.put("message", null);
            	resultMap.put(id, successHashMap);
            }
        }
        LOG.info("batchSendShortInfo-end");
        return resultMap;
    }
    
    /**
     * The three maps share one business key, mapping it to a template id, a phone list and a bill
     * id. Templates are loaded in one query and the phone map drives the loop. Recipients come
     * from the bill's own phone and peremail, not from the phone lists, and nothing is returned.
     */
    @Override
    public void batchSendShortInfo(Map<Long, Long> bizIdAndMessageTplIdMap, Map<Long, List<String>> bizIdAndPhoneListMap, Map<Long, Long> bizIdAndOnbrdIdMap) {
        LOG.info("batchSendShortInfo-start");

        DynamicObject[] templateObjs = HomCommonRepository.queryDynamicObjectByPks("msg_template", "",
            bizIdAndMessageTplIdMap.values().toArray());
        // With no templates found nothing can be sent, so the method returns before reading the
        // other maps.
        if(templateObjs == null || templateObjs.length ==0){
            return;
        }

        // One entry per template id, so a business key can be turned into its template record in
        // two lookups.
        Map<Long, DynamicObject> templateObjsMap = Arrays.stream(templateObjs).collect(Collectors.toMap(templateObj -> templateObj.getLong("id"),
            templateObj -> templateObj));
        Iterator<Entry<Long, List<String>>> iterator = bizIdAndPhoneListMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Long, List<String>> longListEntry = iterator.next();
            // Business key to template id, then template id to record; a null at either step leads
            // to the skip below.
            DynamicObject dynamicObject = templateObjsMap.get(bizIdAndMessageTplIdMap.get(longListEntry.getKey()));

            if(Objects.isNull(dynamicObject)){continue;}
            String templateNumber = dynamicObject.getString("number");
            Long businessId = bizIdAndOnbrdIdMap.get(longListEntry.getKey());
            // The bill is loaded per entry with its own query, keyed by the bill id for this
            // business key.
            DynamicObject onbrdObj = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", businessId);
            String billNo = onbrdObj.getString("billno");
            MessageDTO messageDto = SendMessageUtil.buildBaseMessageDTO(businessId, templateNumber, null, billNo, "");
            String phone = onbrdObj.getString("phone");
            String email = onbrdObj.getString("peremail");
            LOG.info("===========onbrdObj.getString(url):{}==========",onbrdObj.getString("url"));
            Map<String,List<String>> concatMap = new HashMap<>();
            concatMap.put("phone",Collections.singletonList(phone));
            concatMap.put("email",Collections.singletonList(email));
            // The template is read again by number to obtain its msgchannel value.
            DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", templateNumber);
            IMsgParamService msgchannel = ServiceFactory.getImplService(IMsgParamService.class, templateDyn.getString("msgchannel"));
            if (!HRObjectUtils.isEmpty(msgchannel)) {
                msgchannel.sendMessage(concatMap,templateDyn, onbrdObj, new HashMap<>());
            } else {
                messageDto.setEmailsToParams(Collections.singletonList(email));
                messageDto.setPhonesToParams(Collections.singletonList(phone));
                SendMessageUtil.sendMessage(messageDto);
            }
        }
        LOG.info("batchSendShortInfo-end");
    }

    /**
     * Mail title, recipients and content come entirely from emailInfoMap; no template is resolved
     * on this path.
     */
    @Override
    public boolean sendmail(String buNumber, Long bizId, Map<String, Object> emailInfoMap, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        LOG.info(MessageFormat.format("sendmail-start-bizId is {0}", bizId));
        return sendMailInfo(emailInfoMap);
    }

    /**
     * Expected keys are title, receiver (list of addresses), content (HTML), attachments (list of
     * byte arrays) and attachmentnames. List keys holding other types are skipped, while a
     * non-String title or content throws inside the try and yields false. Returns false for an
     * empty map or any exception, and true once sendEmail returns.
     */
    private boolean sendMailInfo(Map<String, Object> emailInfoMap){
        try {
            if (CollectionUtils.isEmpty(emailInfoMap)) {
                return false;
            }
            EmailInfo emailInfo = new EmailInfo();
            emailInfo.setTitle((String) emailInfoMap.get("title"));
            // 设置收件人
            Object receiver = emailInfoMap.get("receiver");
            if (receiver instanceof List) {
                List<String> receiverList = (List)receiver;
                emailInfo.setReceiver(receiverList);
            }
            // Content is always sent as HTML, whatever the content text holds.
            emailInfo.setContentMimeType("HTML");
            // 设置html格式的邮件正文
            emailInfo.setContent((String)emailInfoMap.get("content"));
            Object attachments = emailInfoMap.get("attachments");
            if (attachments instanceof List) {
                List<byte[]> attachmentsList = (List)attachments;
                emailInfo.setAttachments(attachmentsList);
            }
            Object attachmentNames = emailInfoMap.get("attachmentnames");
            if (attachmentNames instanceof List) {
                emailInfo.setAttachmentNames((List<String>) attachmentNames);
            }
            ServiceFactory.getService(IMessageService.class).sendEmail(emailInfo);
            LOG.info("sendmail-end-resultMap success");
        } catch (Exception exception) {
            LOG.error("###sendMailInfo exception:",exception);
            return false;
        }
        return true;
    }

    /**
     * Each map is sent on its own; a failure is logged inside sendMailInfo and does not stop the
     * loop, and the map keys are not read.
     */
    @Override
    public void batchSendmail(Map<Long, Map<String, Object>> params) {
        LOG.info("batchSendmail-satrt");

        for (Entry<Long, Map<String, Object>> mapEntry : params.entrySet()) {
            sendMailInfo(mapEntry.getValue());
        }

        LOG.info("batchSendmail-end");
    }

    /**
     * item1 is 1 only when sms_whitelist_enable is 1 (default 0), and item2 then holds
     * sms_whitelist_str; otherwise the tuple is 0 and an empty string.
     */
    private Tuple<String,String> smsWhiteList(){
        String smsWhiteListEnable =  ServiceFactory.getService(IHomConfigService.class).getConfVal("sms_whitelist_enable","0");
        if("1".equals(smsWhiteListEnable)){
            String smsWhiteListStr = ServiceFactory.getService(IHomConfigService.class).getConfVal("sms_whitelist_str","");
            return Tuple.create("1",smsWhiteListStr);
        }
        return Tuple.create("0","");
    }


    /**
     * 发送消息
     *
     * @param dynamicObject 引用入职单（onboard）的数据
     * @return boolean
     */
    @Override
    public boolean sendMessageNew(DynamicObject dynamicObject, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        // Business unit, bill id, phone and email are read through onboard paths on the given
        // record, and the bill is then loaded by id for template resolution.
        String buNumber = dynamicObject.getString("onboard.org.number");
        Long bizId = dynamicObject.getLong("onboard.id");
        QFilter qFilter = new QFilter("id", "=", bizId);

        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill("", new QFilter[]{qFilter});
        String templateNumber = getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
        String billNo = onbrdBill.getString("billno");
        String phone = dynamicObject.getString("onboard.phone");
        DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "",
            templateNumber);
        String email = dynamicObject.getString("onboard.peremail");
        // An empty template number ends in false below without sending.
        if (!Objects.isNull(dynamicObject) && !HRStringUtils.isEmpty(templateNumber)) {
            String msgchannel = templateDyn.getString("msgchannel");
            IMsgParamService service = ServiceFactory.getImplService(IMsgParamService.class, msgchannel);
            if (HRObjectUtils.isEmpty(service)) {
                MessageDTO messageDto = SendMessageUtil.buildBaseMessageDTO(bizId, templateNumber, null, billNo, "");
                messageDto.setEmailsToParams(Collections.singletonList(email));
                messageDto.setPhonesToParams(Collections.singletonList(phone));
                return SendMessageUtil.sendMessage(messageDto);
            } else {
                // The channel service gets a recipient map keyed phone and email, each with one
                // address, plus the loaded bill.
                List<String> phoneList = new ArrayList<>();
                phoneList.add(phone);
                List<String> emailList = new ArrayList<>();
                emailList.add(email);
                Map<String, List<String>> targetMap = new HashMap<>();
                targetMap.put("phone", phoneList);
                targetMap.put("email", emailList);
                return service.sendMessage(targetMap, templateDyn, onbrdBill, new HashMap<>());
            }
        }
        return false;
    }

    @Override
    public Map<Long, Boolean> sendMessage(Map<Long, List<Map<Long, Map<String, String>>>> onbrdIdAndPhone,
        RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {

        // Input maps bill id to a list of maps from employee id to contact details, of which only
        // name is read. Bills load in one query, so an id without a bill gets no result entry.
        QFilter filter = new QFilter("id", "in", onbrdIdAndPhone.keySet());
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("", new QFilter[]{filter});

        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(onbrdIdAndPhone.size());
        for (DynamicObject onbrdBill : onbrdBills) {
            sendLeaderAndTeacherMsg(onbrdIdAndPhone, ruleEngineSceneNumberEnum, result, onbrdBill);
        }

        return result;
    }

    /**
     * Sends one template message per employee entry of this bill, filling personname and a
     * position label. The bill's flag is true only when every send for it succeeds, so one
     * failed recipient leaves the stored flag false.
     */
    private void sendLeaderAndTeacherMsg(Map<Long, List<Map<Long, Map<String, String>>>> onbrdIdAndPhone, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum,
                                         Map<Long, Boolean> result, DynamicObject onbrdBill) {
        String buNumber = onbrdBill.getString("org.number");
        Long bizId = onbrdBill.getLong("id");
        List<Map<Long, Map<String, String>>> onbrdIdAndPhoneList = onbrdIdAndPhone.get(bizId);
        if(!CollectionUtils.isEmpty(onbrdIdAndPhoneList)){

            for(Map<Long, Map<String, String>> phoneAndPerson : onbrdIdAndPhoneList){
                for(Entry<Long, Map<String, String>> entry : phoneAndPerson.entrySet()){
                    Map<String, String> concat = entry.getValue();
                    String personName = concat.get("name");

                    Map<String, String> params = new HashMap<>(3);
                    String positionName = Optional.ofNullable(onbrdBill.getString("ba_po_position.name")).orElse("");
                    // 未配置岗位时使用职位名称
                    String jobName = Optional.ofNullable(onbrdBill.getString("ba_po_job.name")).orElse("");
                    // A position name wins: positiontype gets the localized position label and
                    // positionname the position. Without it a job name is used with its own label,
                    // and with neither both keys are left out.
                    if (HRStringUtils.isNotEmpty(positionName)) {
                        String positionMsg = ResManager.loadKDString("岗位", "SendMessageServiceImpl_4", "hr-hom-business", new Object[0]);
                        params.put("positiontype", positionMsg);
                        params.put("positionname", positionName);
                    } else if (HRStringUtils.isEmpty(positionName) && HRStringUtils.isNotEmpty(jobName)) {
                        String positionMsg = ResManager.loadKDString("职位", "SendMessageServiceImpl_6", "hr-hom-business", new Object[0]);
                        params.put("positiontype", positionMsg);
                        params.put("positionname", jobName);
                    }
                    params.put("personname", personName);

                    // One employee id per send, so each recipient gets a separate request.
                    List<Long> userIds = ImmutableList.of(entry.getKey());
                    LOG.info("sendTextByTemplate start");
                    result.merge(bizId, sendTextByTemplate(buNumber, bizId, ruleEngineSceneNumberEnum, userIds, params), Boolean::logicalAnd);
                }

            }
        }
    }

    /**
     * 发送消息
     *
     * @param phone       接收消息的手机号码
     * @param messageContext 短信文本消息
     * @return boolean
     */
    @Override
    public boolean sendMessage(String phone, String messageContext) {
        // When the whitelist is on, a phone not found in the whitelist text is skipped yet
        // reported as true. Matching is String.contains on the raw config text, so a phone passes
        // whenever it occurs anywhere inside that text.
        try {
            ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
            shortMessageInfo.setMessage(messageContext);
            // ImmutableList.of throws on a null phone, which the catch turns into false.
            shortMessageInfo.setPhone(ImmutableList.of(phone));
            Tuple<String,String> sysWhiteListConfig =  smsWhiteList();
            if(HRStringUtils.equals(sysWhiteListConfig.item1, "1")){
                if(!sysWhiteListConfig.item2.contains(phone)){
                    return true;
                }
            }
            ServiceFactory.getService(IMessageService.class).sendShortMessage(shortMessageInfo);
        } catch (Exception exception) {
            LOG.error("sendTextMessageService exception", exception);
            return false;
        }
        return true;
    }

    @Override
    public Map<Long, Boolean> sendMessage(Collection<Long> onbrdIds, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
        // Loads bills for the given ids in one query and defers to batchSendMessage; ids without a
        // bill are absent from the result.
        QFilter qFilter = new QFilter("id", "in", onbrdIds);
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("", new QFilter[]{qFilter});
        return batchSendMessage(Arrays.asList(onbrdBills), ruleEngineSceneNumberEnum);
    }

    @Override
    public Map<Long, Boolean> batchSendMessage(List<DynamicObject> onbrdBills, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {

        // Recipients are each bill's own phone and peremail; a missing value yields an empty
        // list.
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(onbrdBills.size());

        for (DynamicObject onbrdBill : onbrdBills) {
            String buNumber = onbrdBill.getString("org.number");
            Long bizId = onbrdBill.getLong("id");
            List<String> phoneList = Stream.of(
                    onbrdBill.getString("phone")).filter(Objects::nonNull).collect(Collectors.toList());
            List<String> emailList = Stream.of(
                    onbrdBill.getString("peremail")).filter(Objects::nonNull).collect(Collectors.toList());

            Map<String, List<String>> concatMap = new HashMap<>();
            concatMap.put("phone", phoneList);
            concatMap.put("email", emailList);

            // The business unit comes from the bill's org number; the flag is the one
            // sendTextMessageWithOnbrdBill returns for this bill.
            result.put(bizId, sendTextMessageWithOnbrdBill(buNumber, onbrdBill, ruleEngineSceneNumberEnum, concatMap));
        }

        return result;
    }

    @Override
    public void sendMessageByTemplateNumber(MessageDTO messageDto) {
        // Sends a caller-built DTO as is, with no template resolution or channel lookup.
        SendMessageUtil.sendMessage(messageDto);
    }


}
