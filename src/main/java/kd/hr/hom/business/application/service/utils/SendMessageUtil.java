/*
 * Sends onboarding notifications through the HR message service, turning person ids into platform
 * user ids and narrowing recipients by an optional SMS whitelist read from developer parameters.
 * sendMessageWithUrl loads the onboarding bills in one batch, picks a template for each row,
 * builds a MessageDTO with buildBaseMessageDTO, attaches a handler URL and passes it to
 * sendMessage. The sendMessageByTemplate overloads resolve user ids with getBosUserIdsByPersonIds,
 * then filter them with getFilterIds before sending. The whitelist is read again on every filter
 * call, so calls share no state beyond the logger.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hpfs.IDevParamConfigExternalService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.MessageDTO;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hpfs.business.message.HRMessageRequest;
import kd.sdk.hr.hpfs.business.message.HRMessageResult;
import kd.sdk.hr.hpfs.business.message.IHRMessageService;

/**
 * @Description 发送消息工具类
 */
public class SendMessageUtil {

	private static final Log LOG = LogFactory.getLog(SendMessageUtil.class);

	/**
	 * 发送信息（邮件/信息）包含url
	 *
	 * @param dys                       dys
	 * @param personIds                 personIds
	 * @param ruleEngineSceneNumberEnum ruleEngineSceneNumberEnum
	 */
	public static void sendMessageWithUrl(DynamicObject[] dys, List<Long> personIds,
										  RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {

		// Collecting into a set means one query loads each bill once, even when several rows point
		// at the same onboarding bill.
		Set<Long> onbrdIds = Stream.of(dys).map(dynamicObject -> dynamicObject.getLong("onbrdid.id")).collect(Collectors.toSet());

		QFilter qFilter = new QFilter("id", "in", onbrdIds);
		// One batch query for all rows; the empty string is passed as the select-field argument.
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("", new QFilter[]{qFilter});
		//按入职单id建立映射
		Map<Long, DynamicObject> onbrdBillMap = Stream.of(onbrdBills)
				.collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill,
						(oldValue, newValue) -> newValue));

		// Each row is handled on its own: a skipped or template-less row does not stop the rest of
		// the loop.
		for (DynamicObject dy : dys) {
			//检查任务开关
			if (dy.containsProperty("taskswitch") && "2".equals(dy.getString("taskswitch"))) {
				LOG.info("SendMessageUtil.sendMessageWithUrl end,need not send message");
				continue;
			}
			String buNumber = dy.getString("onbrdid.org.number");
			LOG.info("sendMessageWithUrl_buNumber:{}", buNumber);
			// The lookup key is the same onbrdid.id that built the query, so every row should find
			// the bill loaded above.
			DynamicObject onbrdBill = onbrdBillMap.get(dy.getLong("onbrdid.id"));
			String billNo = onbrdBill.getString("billno");
			// The template is chosen per row from the org number, the scene and the bill; a null
			// or empty result means this row sends nothing.
			String templateNumber = ServiceFactory.getService(ISendMessageService.class).getTextMessageTemplateNumber(buNumber, ruleEngineSceneNumberEnum, onbrdBill);
			long bizId = dy.getLong("id");
			LOG.info("sendMessageWithUrl_templateNumber:{}", null == templateNumber ? "null" : templateNumber);
			if (HRStringUtils.isNotEmpty(templateNumber)) {
				// The URL is set on the DTO after the base build, so sendMessage forwards it as
				// the content URL.
				String handlerUrl = IActivityDomainService.getInstance().buildHandlerUrl(dy, dy.getLong("onbrdid.id"));
				LocaleString localeStringTag = ResManager.getLocaleString("通知", "SendMessageUtil_0", "hr-hom-business");
				// The same personIds list goes to every row; bizId is the row id, which
				// buildBaseMessageDTO also uses as the nested bill id. The boolean returned by
				// sendMessage is ignored.
				MessageDTO messageDto = buildBaseMessageDTO(bizId, templateNumber, personIds, billNo, localeStringTag);
				messageDto.setContentUrl(handlerUrl);
				SendMessageUtil.sendMessage(messageDto);
			}
		}
	}

	/**
	 * 根据消息模板获取消息内容发送消息
	 *
	 * @param messageTextMap 消息提示
	 * @param url            url
	 * @param userIds        用户id
	 * @param templateDyn    模板对象
	 */
	@Deprecated
	public static void sendMessageByTemplate(Map<String, String> messageTextMap, String url,
											 List<Long> userIds, DynamicObject templateDyn) {
		LOG.info("SendMessageUtil.sendMessageByTemplate start");
		MessageInfo message = new MessageInfo();
		message.setMessageType(templateDyn.getString("msgtype"));
		message.setNotifyType(templateDyn.getString("msgchannel"));
		// Keys match case-insensitively by suffix, so "mailTitle" sets the title and "SMSContent"
		// sets the content; other keys are ignored, and if two keys match the later one in
		// iteration order wins.
		for (Map.Entry<String, String> entry : messageTextMap.entrySet()) {
			String key = entry.getKey().toLowerCase(Locale.ENGLISH);
			if (key.endsWith("title")) {
				message.setMessageTitle(new LocaleString(entry.getValue()));
			} else if (key.endsWith("content")) {
				message.setMessageContent(new LocaleString(entry.getValue()));
			}
		}
		if (HRStringUtils.isNotEmpty(url)) {
			message.setContentUrl(url);
		}
		//人员id转成用户id
		List<Long> bosUserIdsByPersonIds = getBosUserIdsByPersonIds(userIds);
		if (bosUserIdsByPersonIds == null) {
			return;
		}
		// With the whitelist on, users not listed are dropped; an empty result ends the call
		// without sending.
		List<Long> filterIds = getFilterIds(bosUserIdsByPersonIds);
		if (HRCollUtil.isEmpty(filterIds)) {
			return;
		}
		message.setUserIds(filterIds);
		message.setSendTime(new Date());
		// The message is sent as a single-element batch through the workflow message center, not
		// the HR message service used elsewhere.
		MessageCenterServiceHelper.batchSendMessages(Collections.singletonList(message));
	}

	/**
	 * 根据消息模板获取消息内容发送消息
	 *
	 * @param bizId          业务数据id
	 * @param messageTextMap 消息提示
	 * @param url            url
	 * @param userIds        用户id
	 * @param templateDyn    模板对象
	 * @param params         扩展参数
	 */
	public static void sendMessageByTemplate(Long bizId, Map<String, String> messageTextMap, String url,
											 List<Long> userIds, DynamicObject templateDyn, Map<String, Object> params) {
		String templateNumber = templateDyn.getString("number");
		//人员id转成用户id
		List<Long> bosUserIds = getBosUserIdsByPersonIds(userIds);
		if (null == bosUserIds) {
			return;
		}
		List<Long> filterIds = getFilterIds(bosUserIds);
		if (HRCollUtil.isEmpty(filterIds)) {
			return;
		}
		// The request carries the template number, the filtered user ids, the URL and the extra
		// params under app id "hom"; the send result is not checked.
		HRMessageRequest request = HRMessageRequest.builder()
				.appId("hom")
				.bizDataId(bizId)
				.templateNumber(templateNumber)
				.receiverUserIds(filterIds)
				.contentUrl(url)
				.extraParams(params)
				.build();
		IHRMessageService.getInstance().send(request);
	}

	/**
	 * Returns ("1", raw list) only when sms_whitelist_enable parses as true, which
	 * Boolean.parseBoolean accepts only for "true" in any case; "yes", null or any other value
	 * gives ("0", "").
	 */
	public static Tuple<String, String> smsWhiteList() {
		IDevParamConfigExternalService externalService = IDevParamConfigExternalService.getInstance();
		String configValue = externalService.getValueByKey("sms_whitelist_enable");
		LOG.info("###SendMessageUtil.smsWhiteList getValueByKey, [sms_whitelist_enable] is:{}", configValue);
		boolean whitelistEnable = Boolean.parseBoolean(configValue);
		if (whitelistEnable) {
			String smsWhiteListStr = externalService.getValueByKey("sms_whitelist_str");
			// The whitelist string may still be null or empty here; the filter methods treat that
			// as no filtering.
			return Tuple.create("1", smsWhiteListStr);
		} else {
			return Tuple.create("0", "");
		}
	}

	/**
	 * 判断消息渠道是否在配置项允许的渠道中
	 *
	 * @param channel 消息渠道
	 * @return boolean
	 */
	public static boolean getMsgChannel(String channel) {
		// A missing channel is never allowed.
		if (HRStringUtils.isEmpty(channel)) {
			return false;
		}
		String messageChannel = ServiceFactory.getService(IHomConfigService.class).getConfVal("message_channel", "");
		LOG.info("SendMessageUtil.getMsgChannel messageChannel:{}", messageChannel);
		// If message_channel is not configured, every non-empty channel is accepted.
		if (HRStringUtils.isEmpty(messageChannel)) {
			return true;
		}
		// Matching is exact with no trimming: with config "sms, email", the channel "email" fails
		// because the stored entry is " email".
		String[] split = messageChannel.split(",");
		return Arrays.asList(split).contains(channel);
	}

	/**
	 * 根据短信白名单filter
	 *
	 * @param idList idList
	 * @return List<Long>
	 */
	public static List<Long> getFilterIds(List<Long> idList) {
		Tuple<String, String> sysWhiteListConfig = smsWhiteList();
		// The input comes back unchanged when it is empty, the whitelist is disabled, or the
		// whitelist string is empty.
		if (HRCollUtil.isEmpty(idList) || !HRStringUtils.equals(sysWhiteListConfig.item1, "1")
				|| HRStringUtils.isEmpty(sysWhiteListConfig.item2)) {
			return idList;
		}
		String item2 = sysWhiteListConfig.item2;
		List<String> split = Arrays.asList(item2.split(","));
		// Ids are compared as decimal strings against the comma-split entries: whitelist
		// "1001,1002" with ids [1001, 2001] gives [1001]. Null ids are dropped.
		List<Long> result = idList.stream().filter(id -> !HRObjectUtils.isEmpty(id)).filter(id
				-> split.contains(id.toString())).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(result)) {
			// An empty outcome is returned as a new mutable empty list, which the senders treat as
			// "no recipients".
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * 根据短信白名单filter
	 *
	 * @param strList strList
	 * @return List<String>
	 */
	public static List<String> getFilterStrList(List<String> strList) {
		Tuple<String, String> sysWhiteListConfig = smsWhiteList();
		if (HRCollUtil.isEmpty(strList) || !HRStringUtils.equals(sysWhiteListConfig.item1, "1")
				|| HRStringUtils.isEmpty(sysWhiteListConfig.item2)) {
			return strList;
		}
		String item2 = sysWhiteListConfig.item2;
		List<String> split = Arrays.asList(item2.split(","));
		// Same rules as getFilterIds, applied to strings such as phone numbers or emails with
		// exact equality; empty entries are dropped before matching.
		List<String> result = strList.stream().filter(id -> !HRObjectUtils.isEmpty(id)).filter(split::contains).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(result)) {
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * 根据 人员ID 获取 用户ID
	 *
	 * @param personIds 人员ID
	 * @return userIds 用户ID
	 */
	public static List<Long> getBosUserIdsByPersonIds(List<Long> personIds) {
		// Remote call to the hrpi employee service with the person ids and an empty string as its
		// second argument; the result is cast unchecked to a list of DynamicObject.
		List<DynamicObject> dynamicObjects = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService(
				"hrpi",
				"IHRPIEmployeeService",
				"queryUsersByEmployeeIds", new Object[]{personIds, ""});
		if (dynamicObjects == null || dynamicObjects.isEmpty()) {
			// A null or empty reply becomes an empty list, so callers get an empty list rather
			// than null from this path.
			return Collections.emptyList();
		}
		// Reads each row's "user" field as a long; order and duplicates follow the service reply.
		return dynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("user"))
				.collect(Collectors.toList());
	}

	public static String buildURL(DynamicObject dynamicObject, Map<String, String> params) {
		String contentUrl = UrlService.getDomainContextUrl();
		Map<String, String> parameterMap = new HashMap<>();
		// cooperationId comes from the object id, but putAll runs after it, so a "cooperationId"
		// entry in params replaces it.
		parameterMap.put("cooperationId", String.valueOf(dynamicObject.getLong("id")));
		parameterMap.putAll(params);
		// HashMap iteration decides the pair order: id 5 with params {a=1} yields either
		// "cooperationId=5&a=1" or "a=1&cooperationId=5" after "<context>/?".
		String paramString = parameterMap.entrySet().stream()
				.map(entry -> String.format(Locale.ROOT, "%s=%s", entry.getKey(), entry.getValue()))
				.collect(Collectors.joining("&"));
		return String.format(Locale.ROOT, "%s/?%s", contentUrl, paramString);
	}

	/**
	 * 发送 message
	 *
	 * @param messageDto messageDto
	 * @return boolean 是否发送成功
	 */
	public static boolean sendMessage(MessageDTO messageDto) {

		List<Long> receiverBosUserIds = messageDto.getReceiverBosUserIds();

		List<String> phones = messageDto.getPhonesFromParams();
		List<String> emails = messageDto.getEmailsFromParams();

		String templateNumber = messageDto.getTemplateNumber();

		// A message with no user ids, phones or emails counts as sent and returns true without
		// calling the service.
		if (HRCollUtil.isEmpty(receiverBosUserIds) && HRCollUtil.isEmpty(phones)
				&& HRCollUtil.isEmpty(emails)) {
			LOG.warn("###SendMessageUtil.sendMessage bosUserIds && emails && phones is empty!");
			return true;
		}

		// A blank template number also returns true without sending.
		if (HRStringUtils.isBlank(templateNumber)) {
			return true;
		}
		// Each receiver list may be empty on its own; all DTO fields, including the title, the
		// content and the localized tag, go to the service as they are.
		HRMessageRequest request = HRMessageRequest.builder()
				.appId("hom")
				.bizDataId(messageDto.getBizDataId())
				.templateNumber(templateNumber)
				.receiverUserIds(receiverBosUserIds)
				.receiverPhones(phones)
				.receiverEmails(emails)
				.contentUrl(messageDto.getContentUrl())
				.title(messageDto.getTitle())
				.content(messageDto.getContent())
				.messageTag(messageDto.getLocaleStringTag())
				.nestBillNo(messageDto.getNestBillNo())
				.nestBillId(messageDto.getNestBillId())
				.extraParams(messageDto.getParams())
				.build();
		HRMessageResult result = IHRMessageService.getInstance().send(request);
		// Only this path reports the service's own success flag.
		return result.isSuccess();
	}

	/**
	 * 构建基础messageDto
	 *
	 * @param bizDataId      业务数据id
	 * @param templateNumber templateNumber
	 * @param userIds        用户id集合
	 * @param nestBillNo     单据编号
	 * @param msgTag         消息标记
	 * @return messageDto
	 */
	public static MessageDTO buildBaseMessageDTO(Long bizDataId, String templateNumber,
												 List<Long> userIds,
												 String nestBillNo, String msgTag) {
		MessageDTO messageDto = new MessageDTO();
		// The ids are stored as given and must already be platform user ids, since sendMessage
		// passes them on as receivers.
		messageDto.setReceiverBosUserIds(userIds);
		messageDto.setBizDataId(bizDataId);
		messageDto.setTag(msgTag);
		messageDto.setTemplateNumber(templateNumber);
		messageDto.setNestBillNo(nestBillNo);
		// The nested bill id is always the business data id, while the bill number comes from the
		// caller.
		messageDto.setNestBillId(bizDataId);
		return messageDto;
	}

	/**
	 * 构建基础messageDto，消息标记为多语言文本
	 *
	 * @param bizDataId      业务数据id
	 * @param templateNumber templateNumber
	 * @param userIds        用户id集合
	 * @param nestBillNo     单据编号
	 * @param msgTag         消息标记
	 * @return messageDto
	 */
	public static MessageDTO buildBaseMessageDTO(Long bizDataId, String templateNumber,
												 List<Long> userIds,
												 String nestBillNo, ILocaleString msgTag) {
		// Delegates with an empty plain tag, then sets the localized tag, so the DTO carries both
		// tag fields.
		MessageDTO messageDto = buildBaseMessageDTO(bizDataId, templateNumber, userIds, nestBillNo, "");
		messageDto.setLocaleStringTag(msgTag);
		return messageDto;
	}


}
