/*
 * Holds, per thread, the number of the business app a permission lookup runs for. The value is
 * put there by the app's own pages before they call into this module; the permission lookups read
 * it, fall back to "hom" when it is empty, and remove it so that a later call on the same pooled
 * thread does not see it.
 */
package kd.hr.hom.common.util;

/**
 * 线程变量：业务应用编码
 */
public class ThreadLocalUtil {

    private static final ThreadLocal<String> APP_NUMBER = new ThreadLocal<>();

    private ThreadLocalUtil() {
    }

    /**
     * @return 当前线程的业务应用编码，未设置时为 null
     */
    public static String get() {
        return APP_NUMBER.get();
    }

    /**
     * 设置当前线程的业务应用编码
     */
    public static void set(String appNumber) {
        APP_NUMBER.set(appNumber);
    }

    /**
     * 清除当前线程的业务应用编码
     */
    public static void remove() {
        APP_NUMBER.remove();
    }
}
