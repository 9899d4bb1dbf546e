package kd.hr.hom.business.domain.service.collect;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 信息采集完成提交状态
 **/
public interface ICollectGroupStatusService {

    /**
     * 1.单据新增-更新完成采集状态单据 2.已完成采集某组信息，再重新修改某组信息
     */
    void saveCollectGroupStatus(DynamicObject collectDy);

    /**
     * 提交时完成采集
     */
    void completeCollectGroup(List<Long> collectIds, Long userId);

    /**
     * 已完成的设置为撤销状态
     */
    void setCollectGroupUndo(List<Long> ids, Long userId);

    /**
     * 判断是否存在完成POP
     */
    Long getCompleteCollectGroup(Long collectId);

    /**
     * 批量更新状态
     */
    void setActiveStatusCompleted(String bdName, Long collectId);
}
