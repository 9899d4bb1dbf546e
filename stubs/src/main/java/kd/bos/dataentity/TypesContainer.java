// Stand-in for the platform class: one instance per class name.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object getOrRegisterSingletonInstance(String className) {
        Object instance = INSTANCES.get(className);
        if (instance == null) {
            try {
                instance = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            INSTANCES.putIfAbsent(className, instance);
        }
        return INSTANCES.get(className);
    }
}
