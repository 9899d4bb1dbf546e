/*
 * Sends an onboarding notification as a text message through the workflow message center. It runs
 * the same beforeCheck and getMessageText steps as the email channel, then narrows the "phone"
 * targets by the SMS whitelist. A MessageInfo is built whose params merge the parsed template
 * parameters, the phone list and the caller's paramMap, and it is sent as a batch of one. A
 * skipped channel or an empty phone list returns true, and exceptions return false.
 */
package kd.hr.hom.business.domain.service.impl.msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.service.impl.common.MessageTemplateParser;
import kd.hr.hom.business.domain.service.impl.common.SendMessageServiceImpl;
import kd.hr.hom.business.domain.service.msg.MsgParamService;
import kd.sdk.hr.hom.common.annotation.Service;

@Service("sms")
public class SmsMsgParamServiceImpl implements MsgParamService {

    private static final Log LOG = LogFactory.getLog(SendMessageServiceImpl.class);

    @Override
    public boolean sendMessage(Map<String, List<String>> targetMap, DynamicObject templateDyn,
                               DynamicObject onbrdBill, Map<String, String> paramMap) {
        if (beforeCheck(templateDyn, onbrdBill)) {
            LOG.info("消息渠道禁用{0}", templateDyn.getString("msgchannel"));
            return true;
        }
        Map<String, String> messageTextMap;
        try {
            messageTextMap = getMessageText(templateDyn, onbrdBill.getLong("id"), paramMap);
        } catch (Exception e) {
            LOG.error(e);
            return false;
        }

        try {
            // 发送消息
            List<String> phoneList = targetMap.getOrDefault("phone", new ArrayList<>());
            // When item1 of the whitelist config equals "1", a phone survives only if item2
            // contains it as a substring; any other item1 lets every phone pass. Example: with
            // item1 "1" and item2 holding A but not B, the targets [A, B] become [A].
            Tuple<String, String> sysWhiteListConfig = SendMessageUtil.smsWhiteList();
            phoneList =
                phoneList.stream().filter(phone -> !HRStringUtils.equals(sysWhiteListConfig.item1, "1") || sysWhiteListConfig.item2.contains(phone))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(phoneList)) {
                return true;
            }

            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMessageContent(new LocaleString(messageTextMap.getOrDefault("content", "")));
            // The notify type is the template's own msgchannel value, so the message center routes
            // by the template setting.
            messageInfo.setNotifyType(templateDyn.getString("msgchannel"));
            Map<String, Object> inParams =
                MessageTemplateParser.parserMessageTplParam(templateDyn.getString("number"), onbrdBill.getLong("id"), new HashMap<>(), templateDyn);
            inParams.put("phone", phoneList);
            // putAll runs after the filtered list is stored, so a "phone" entry in paramMap
            // replaces the whitelisted phones.
            inParams.putAll(paramMap);
            // 处理特殊情况
            if (inParams.containsKey("phone")) {
                inParams.put("model_phone", inParams.get("phone"));
            }
            if (inParams.containsKey("email")) {
                inParams.put("model_email", inParams.get("email"));
            }
            messageInfo.setParams(inParams);
            MessageCenterServiceHelper.batchSendMessages(Collections.singletonList(messageInfo));
            return true;
        } catch (Exception e) {
            LOG.error("sendTextMessageService exception", e);
            return false;
        }
    }
}
