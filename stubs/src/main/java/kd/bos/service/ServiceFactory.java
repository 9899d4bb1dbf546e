// Stand-in for the platform class: the platform's own services by name.
package kd.bos.service;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {
    private static final Map<String, String> SERVICES = Map.of("IMessageService", "standin.MessageSender",
            "PermissionService", "kd.bos.permission.api.PermissionService$Granted");

    public static Object getService(String name) {
        String className = SERVICES.get(name);
        return className == null ? null : TypesContainer.getOrRegisterSingletonInstance(className);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) getService(type.getSimpleName());
    }
}
