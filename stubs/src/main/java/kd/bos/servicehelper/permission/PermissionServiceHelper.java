// Stand-in for the platform class: permission checks; in a run every user has every permission in all orgs.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    public static HasPermOrgResult getAuthorizedBizOrg(long userId, String orgViewType, String appId,
            String entityNumber, String permItemId) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
