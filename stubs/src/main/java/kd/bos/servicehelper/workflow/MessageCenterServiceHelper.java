// Stand-in for the platform class: the message center; sent messages go to the outbox.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Outbox;

public class MessageCenterServiceHelper {
    public static void batchSendMessages(List<MessageInfo> messages) {
        for (MessageInfo message : messages) {
            Outbox.add("message", "messageType", message.getMessageType(), "notifyType", message.getNotifyType(),
                    "title", message.getMessageTitle(), "content", message.getMessageContent(),
                    "contentUrl", message.getContentUrl(), "userIds", message.getUserIds(),
                    "sendTime", message.getSendTime(), "params", message.getParams());
        }
    }
}
