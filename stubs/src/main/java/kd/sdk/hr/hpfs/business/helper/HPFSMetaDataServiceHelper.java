// Stand-in for the platform class: questions about form metadata, answered by the person-file application.
package kd.sdk.hr.hpfs.business.helper;

import standin.Apps;

public class HPFSMetaDataServiceHelper {
    /**
     * Whether the form entityNumber inherits the template (tplNumber, metadata id tplId). Answered by the
     * run's reply for hpfs.HPFSMetaDataServiceHelper.isInhTpl; none given: false.
     */
    public static boolean isInhTpl(String tplNumber, String tplId, String entityNumber) {
        Object reply = Apps.invoke("hpfs", "HPFSMetaDataServiceHelper", "isInhTpl", tplNumber, tplId, entityNumber);
        return Boolean.TRUE.equals(reply) || "true".equals(String.valueOf(reply));
    }
}
