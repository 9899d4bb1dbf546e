// Part of the platform stand-in: the MQ acker handed to a consumer; ack and deny go to the outbox.
package standin;

import kd.bos.mq.MessageAcker;

public class Acker implements MessageAcker {
    @Override
    public void ack(String messageId) {
        Outbox.add("mq.ack", "messageId", messageId);
    }

    @Override
    public void deny(String messageId) {
        Outbox.add("mq.deny", "messageId", messageId);
    }
}
