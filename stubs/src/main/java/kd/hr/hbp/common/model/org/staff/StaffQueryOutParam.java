// Stand-in for the platform class: the staffing service's answer for one candidate: allowed or not, with the reasons.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.List;

public class StaffQueryOutParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean allow;
    private List<String> reasonList;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public List<String> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<String> reasonList) {
        this.reasonList = reasonList;
    }

    @Override
    public String toString() {
        return "StaffQueryOutParam{"
                + "allow=" + allow
                + ", reasonList=" + reasonList
                + "}";
    }
}
