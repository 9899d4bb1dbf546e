/*
 * Sends an onboarding notification by email. sendMessage first asks the inherited beforeCheck
 * whether to skip, then renders the text with getMessageText for the bill id. It keeps the
 * filtered "email" targets and packs title, recipients and body into a map, which sendMailInfo
 * turns into an EmailInfo for IMessageService. Failures return false instead of throwing, while a
 * skipped channel or an empty recipient list returns true.
 */
package kd.hr.hom.business.domain.service.impl.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.msg.MsgParamService;
import kd.sdk.hr.hom.common.annotation.Service;

@Service("email")
public class EmailMsgParamServiceImpl implements MsgParamService {

    private static final Log LOG = LogFactory.getLog(EmailMsgParamServiceImpl.class);

    @Override
    public boolean sendMessage(Map<String, List<String>> targetMap, DynamicObject templateDyn,
                               DynamicObject onbrdBill, Map<String, String> paramMap) {
        // A true beforeCheck result skips the channel, and returning true keeps that case from
        // counting as a send failure.
        if (beforeCheck(templateDyn, onbrdBill)) {
            LOG.info("消息渠道禁用{0}", templateDyn.getString("msgchannel"));
            return true;
        }

        Map<String, String> messageTextMap;
        // Rendering errors are logged and reported as false before any recipient work, so a
        // template that fails to render never reaches the mail service.
        try {
            messageTextMap = getMessageText(templateDyn, onbrdBill.getLong("id"), paramMap);
        } catch (Exception e) {
            LOG.error(e);
            return false;
        }

        // 发送邮件
        List<String> receiverList = targetMap.getOrDefault("email", new ArrayList<>());
        // 过滤收件人
        receiverList = SendMessageUtil.getFilterStrList(receiverList);

        // 不存在收件人则返回
        if (HRCollUtil.isEmpty(receiverList)) {
            return true;
        }

        Map<String, Object> emailInfoMap = new HashMap<>(16);
        // 标题
        emailInfoMap.put("title", messageTextMap.getOrDefault("emailTitle", ""));
        emailInfoMap.put("receiver", receiverList);
        emailInfoMap.put("copyreceiver", receiverList);
        emailInfoMap.put("secretreceiver", receiverList);
        emailInfoMap.put("content", messageTextMap.getOrDefault("emailContent", ""));
        return sendMailInfo(emailInfoMap);
    }

    /**
     * 发送邮件
     *
     * @param emailInfoMap 邮件实体信息
     */
    private boolean sendMailInfo(Map<String, Object> emailInfoMap) {
        // Any exception while building or sending the EmailInfo is caught and turned into false,
        // so callers only ever see a boolean outcome.
        try {
            if (CollectionUtils.isEmpty(emailInfoMap)) {
                return false;
            }
            EmailInfo emailInfo = new EmailInfo();
            emailInfo.setTitle((String) emailInfoMap.get("title"));
            Object receiver = emailInfoMap.get("receiver");
            // Values are checked with instanceof before casting, so an absent key or a value of
            // another type leaves that EmailInfo field unset instead of raising a
            // ClassCastException.
            if (receiver instanceof List) {
                List<String> receiverList = (List<String>) receiver;
                //设置接收人邮箱地址
                emailInfo.setReceiver(receiverList);
            }
            //设置邮件的内容格式
            emailInfo.setContentMimeType("HTML");
            //设置邮件的内容
            emailInfo.setContent((String) emailInfoMap.get("content"));

            Object attachments = emailInfoMap.get("attachments");
            if (attachments instanceof List) {
                List<byte[]> attachmentsList = (List<byte[]>) attachments;
                //设置邮件附件（数组格式，可添加多个）
                emailInfo.setAttachments(attachmentsList);
            }

            Object attachmentNames = emailInfoMap.get("attachmentnames");
            if (attachmentNames instanceof List) {
                // 附件名称
                emailInfo.setAttachmentNames((List<String>) attachmentNames);
            }
            //调用邮件服务接口发送邮件
            ServiceFactory.getService(IMessageService.class).sendEmail(emailInfo);
            // Only the map size is logged here, not the recipients or the content.
            LOG.info("sendmail-end-resultMap success emailInfoMap.size:{}", emailInfoMap.size());
            return true;
        } catch (Exception e) {
            LOG.error("sendMailInfo exception", e);
            return false;
        }
    }
}
