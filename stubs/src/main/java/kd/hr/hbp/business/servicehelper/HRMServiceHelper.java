// Stand-in for the platform class: calls a service of another HR application; every call goes to the dispatcher.
package kd.hr.hbp.business.servicehelper;

import standin.Apps;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        return Apps.invoke(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object... args) {
        return Apps.invoke(app, service, method, args);
    }

    /** The first argument names the cloud the application belongs to; the application answers. */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return Apps.invoke(app, service, method, args);
    }
}
