package kd.hr.hom.business.domain.service.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 线索启动流程领域服务接口
 */
public interface IOnbrdStartUpProcessService {
    /**
     * 发起线索活动发送到工作流进行处理
     *
     * @param onbrdActplanId  线索活动ID
     */
    Map<Long, String> sendOnbrdActivityPlanIdToWorkflow(List<Long> onbrdActplanId);

    /**
     * 初始化线索活动数据
     *
     * @param onbrdBills 关联的入职申请单
     */
    void initOnbrdActivity(DynamicObject[] onbrdBills);
}
