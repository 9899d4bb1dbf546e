/*
 * Loads records of an entity named by the caller, through a new HRBaseServiceHelper built on each
 * call; when no field list is given it requests only the id field, so callers that need more data
 * must name the fields.
 */
package kd.hr.hom.business.domain.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HrpiRepository {
    private static final Log LOG = LogFactory.getLog(HrpiRepository.class);

    /**
     * 获取附属档案数据
     *
     * @param entityName     实体
     * @param selectProperties 查询字段
     * @param qFilters       过滤条件
     */
    public static DynamicObject[] queryHrpiAttachedData(String entityName, String selectProperties, QFilter[] qFilters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            selectProperties = "id";
        }
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper(entityName);
        return entityHelper.load(selectProperties, qFilters);
    }
}
