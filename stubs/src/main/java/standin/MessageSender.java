// Part of the platform stand-in: the platform's message service (IMessageService); e-mails and short messages go to the outbox.
package standin;

import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;

public class MessageSender implements IMessageService {
    @Override
    public void sendEmail(EmailInfo emailInfo) {
        Outbox.add("email", "title", emailInfo.getTitle(), "receiver", emailInfo.getReceiver(),
                "contentMimeType", emailInfo.getContentMimeType(), "content", emailInfo.getContent(),
                "attachments", emailInfo.getAttachments(), "attachmentNames", emailInfo.getAttachmentNames());
    }

    @Override
    public void sendShortMessage(ShortMessageInfo shortMessageInfo) {
        Outbox.add("sms", "phone", shortMessageInfo.getPhone(), "message", shortMessageInfo.getMessage());
    }
}
