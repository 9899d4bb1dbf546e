// Stand-in for the platform class: publishes a message to an MQ queue; publishes go to the outbox.
package kd.hr.hbp.business.servicehelper;

import standin.Outbox;

public class HRProducerServiceHelper {
    public static void publish(String region, String queue, Object message) {
        Outbox.add("mq.publish", "region", region, "queue", queue, "message", message);
    }
}
