// Stand-in for the platform interface: confirms (ack) or refuses (deny) a consumed MQ message by its id.
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);
}
