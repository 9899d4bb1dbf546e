/*
 * Declares lookups over position versions identified by vids; callers reach the implementation
 * only through getInstance, which ServiceFactory resolves from this interface type.
 */
package kd.hr.hom.business.domain.service.hbpm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHbpmDataDomainService {
    static IHbpmDataDomainService getInstance() {
        return ServiceFactory.getService(IHbpmDataDomainService.class);
    }

    /**
     * 根据获取的岗位vids，查询对应的显示的职位字段
     *
     * @param vids 岗位vids
     * @return Map<Long, Object> vid，岗位name
     **/
    Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> vids);


    /**
     * Loads the rows of the named entity for the given vids as a plain list.
     */
    List<DynamicObject> getHrIpositionByVids(String entityName, List<Long> vids);
}
