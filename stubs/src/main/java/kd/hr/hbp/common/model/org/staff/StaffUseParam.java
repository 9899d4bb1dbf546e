// Stand-in for the platform class: the staff uses sent to the staffing service in one call.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.List;

public class StaffUseParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<StaffUseInParam> staffUseInParamList;

    public List<StaffUseInParam> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    public void setStaffUseInParamList(List<StaffUseInParam> staffUseInParamList) {
        this.staffUseInParamList = staffUseInParamList;
    }

    @Override
    public String toString() {
        return "StaffUseParam{"
                + "staffUseInParamList=" + staffUseInParamList
                + "}";
    }
}
