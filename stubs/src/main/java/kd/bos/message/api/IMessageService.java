// Stand-in for the platform interface: the platform's sender of e-mails and short messages.
package kd.bos.message.api;

public interface IMessageService {
    void sendEmail(EmailInfo emailInfo);

    void sendShortMessage(ShortMessageInfo shortMessageInfo);
}
