// Stand-in for the platform class: base of the HR MQ consumers; the platform hands each message to consumeMessage.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {
    public abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
