// Stand-in for the platform class: takes data locks for forms and operations through DataMutex.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {
    /** No mutex groups are configured in a run, so every operation of an entity is in the group "default". */
    public static String getMutexGroupId(String entityKey, String operationKey) {
        return "default";
    }

    public static boolean require(IFormView view, MutexLockInfo info, StringBuilder errMsg) {
        return DataMutex.create().require(info, errMsg);
    }

    public static boolean require(MutexLockInfo info, StringBuilder errMsg) {
        return DataMutex.create().require(info, errMsg);
    }
}
