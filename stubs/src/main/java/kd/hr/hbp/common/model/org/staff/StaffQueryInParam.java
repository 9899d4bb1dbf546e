// Stand-in for the platform class: the question put to the staffing service for one onboarding bill (may the candidate take a place?).
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class StaffQueryInParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean update;
    private Long candidateId;
    private Long orgTeamId;
    private Long positionId;
    private Long jobId;
    private Long laborRelTypeId;
    private Date effDate;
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

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    @Override
    public String toString() {
        return "StaffQueryInParam{"
                + "update=" + update
                + ", candidateId=" + candidateId
                + ", orgTeamId=" + orgTeamId
                + ", positionId=" + positionId
                + ", jobId=" + jobId
                + ", laborRelTypeId=" + laborRelTypeId
                + ", effDate=" + effDate
                + ", other=" + other
                + "}";
    }
}
