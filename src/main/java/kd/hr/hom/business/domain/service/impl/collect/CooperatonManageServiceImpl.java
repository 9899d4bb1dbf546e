/*
 * Reads cooperation task records through CooperatonBillRepository, either one record by id or a
 * batch by a list of ids.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.cooperaton.CooperatonBillRepository;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;

/**
 * 协作任务实现类
 */
public class CooperatonManageServiceImpl implements ICooperationManageService {
    @Override
    public DynamicObject queryCooperationById(String selectProperties, Long cooperationId) {
        QFilter filter = new QFilter("id", "=", cooperationId);
        // Whatever queryOne yields for the id filter is returned as is, with only the fields in
        // selectProperties loaded.
        return CooperatonBillRepository.queryOne(selectProperties, new QFilter[] {filter});
    }

    /**
     * 根据协作任务Id获取协作任务及对应的流程实例Id
     */
    @Override
    public Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] idFilterArray = {idFilter};
        DynamicObject[] coopHandles = CooperatonBillRepository.query(selectFields, idFilterArray);
        // taskIds holds one activityins.id per returned record, in array order, so index i in both
        // parts of the tuple refers to the same task. Ids with no record add nothing to either
        // part.
        List<Long> taskIds = Arrays.stream(coopHandles)
            .map(item -> item.getLong("activityins.id")).collect(Collectors.toList());
        return Tuple.create(coopHandles, taskIds);
    }
}
