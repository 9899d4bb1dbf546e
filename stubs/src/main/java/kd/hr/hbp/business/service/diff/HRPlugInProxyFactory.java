// Stand-in for the platform class: makes the proxy of an extension point; no extension plug-ins are installed in a run.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(Object owner, Class<T> type, String extPointName, Object filter) {
        return new HRPluginProxy<>();
    }
}
