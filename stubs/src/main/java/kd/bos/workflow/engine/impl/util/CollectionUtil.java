// Stand-in for the platform class: collection checks.
package kd.bos.workflow.engine.impl.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
