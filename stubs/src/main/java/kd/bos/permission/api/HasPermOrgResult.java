// Stand-in for the platform class: the orgs a user has a permission in, or all orgs.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The orgs with the permission; read only when hasAllOrgPerm() is false. */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
