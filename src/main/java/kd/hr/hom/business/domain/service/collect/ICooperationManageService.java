/*
 * Declares reads of cooperation task records: one by id, or a batch by ids together with the
 * activity instance id of each record found.
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 协作任务服务接口
 */
public interface ICooperationManageService {

    static ICooperationManageService getInstance() {
        return ServiceFactory.getService(ICooperationManageService.class);
    }

    /**
     * 根据id查询协作任务
     */
    DynamicObject queryCooperationById(String selectProperties, Long cooperationId);

    /**
     * 根据协作任务Id获取协作任务及对应的流程实例Id
     */
    Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids);
}
