// Stand-in for the platform class: one staff use (occupation of a place) sent to the staffing service.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class StaffUseInParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean update;
    private Long candidateId;
    private Long employeeId;
    private Long empposorgrelId;
    private Long orgTeamId;
    private Long positionId;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Date effDate;
    private String changeEventNumber;
    private Long bizBillId;
    private boolean beforeChange;
    private Map<String, Object> other;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return laborRelTypeId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public String getChangeEventNumber() {
        return changeEventNumber;
    }

    public void setChangeEventNumber(String changeEventNumber) {
        this.changeEventNumber = changeEventNumber;
    }

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public boolean isBeforeChange() {
        return beforeChange;
    }

    public void setBeforeChange(boolean beforeChange) {
        this.beforeChange = beforeChange;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    @Override
    public String toString() {
        return "StaffUseInParam{"
                + "update=" + update
                + ", candidateId=" + candidateId
                + ", employeeId=" + employeeId
                + ", empposorgrelId=" + empposorgrelId
                + ", orgTeamId=" + orgTeamId
                + ", positionId=" + positionId
                + ", jobId=" + jobId
                + ", jobLevelId=" + jobLevelId
                + ", laborRelTypeId=" + laborRelTypeId
                + ", effDate=" + effDate
                + ", changeEventNumber=" + changeEventNumber
                + ", bizBillId=" + bizBillId
                + ", beforeChange=" + beforeChange
                + ", other=" + other
                + "}";
    }
}
