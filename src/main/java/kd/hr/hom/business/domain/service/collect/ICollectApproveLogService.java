/*
 * Declares the approval log of a collect activity (hom_collect).
 */
package kd.hr.hom.business.domain.service.collect;

public interface ICollectApproveLogService {

    /**
     * 免审：记录采集活动无需审批、直接通过
     *
     * @param collectId 采集活动id
     */
    void remitApproveCollectLog(long collectId);
}
