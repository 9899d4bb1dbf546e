// Stand-in for the platform interface: a plug-in that handles one business event.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
