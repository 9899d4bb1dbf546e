// Stand-in for the platform class: notes data locks to be released when the request ends.
package kd.bos.mutex;

import standin.Store;

/** Registrations are kept in memory for the run; nothing in the stand-in ends a request, so none is released. */
public class AutoReleaseLock {
    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String dataObjId, String entityKey, String operationKey) {
        Store.scratch("AutoReleaseLock").put(entityKey + "/" + dataObjId, operationKey);
    }
}
