// Stand-in for the platform interface: the HR message service; getInstance() gives the platform's sender, whose sends go to the outbox.
package kd.sdk.hr.hpfs.business.message;

import standin.Outbox;

public interface IHRMessageService {
    HRMessageResult send(HRMessageRequest request);

    static IHRMessageService getInstance() {
        return request -> {
            Outbox.add("hrmessage", "request", request.getValues());
            return new HRMessageResult(true);
        };
    }
}
