// Stand-in for the platform interface: the permission service; in a run every user has every data permission.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    /** The data-permission filter of the user on the entity. */
    QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);

    /** The implementation the platform's ServiceFactory hands out under "PermissionService". */
    class Granted implements PermissionService {
        /** Restricts nothing: every stored record has an id. */
        @Override
        public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber,
                Map<String, Object> customParams) {
            return QFilter.isNotNull("id");
        }
    }
}
