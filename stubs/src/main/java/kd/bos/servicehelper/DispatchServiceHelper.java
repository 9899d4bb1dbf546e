// Stand-in for the platform class: calls a service of another application; every call goes to the dispatcher.
package kd.bos.servicehelper;

import standin.Apps;

public class DispatchServiceHelper {
    /** The first argument names the cloud the application belongs to; the application answers. */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return Apps.invoke(app, service, method, args);
    }
}
