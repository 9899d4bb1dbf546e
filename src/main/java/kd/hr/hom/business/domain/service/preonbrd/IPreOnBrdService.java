/*
 * Declares pre-onboarding queries and checks. It reads single-identity and multi-identity
 * information records by id, validates lead bills for activity roles and overlapping import
 * periods into a Guava Table keyed by an integer and a string, and batch-checks listed fields for
 * emptiness. Implementations come from getInstance.
 */
package kd.hr.hom.business.domain.service.preonbrd;

import com.google.common.collect.Table;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 预入职相关服务接口
 *
 */
public interface IPreOnBrdService {
    /**
     * 获取默认实现
     */
    static IPreOnBrdService getInstance() {
        // Resolves the implementation mapped to IPreOnBrdService in ServiceFactory.
        return ServiceFactory.getService(IPreOnBrdService.class);
    }

    /**
     * 查询单身份信息
     *
     * @param normInfoEntity 单身份实体
     * @param normInfoId 信息ID
     * @return query
     */
    DynamicObject queryOne(String normInfoEntity, long normInfoId);

    /**
     * 查询多身份信息
     *
     *
     * @param enrollInfoEntity 多身份实体
     * @param normInfoIds 信息ID
     * @return query
     */
    DynamicObject[] query(String enrollInfoEntity, List<Long> normInfoIds);


    /**
     * 校验事务：
     * 1.批量校验并发送线索活动中角色
     * 2.批量校验导入时区间段是否重叠
     *
     * @param onbrdBills 待处理对象
     */
    Table<Integer, String, DynamicObject> validatePreOnbrd(DynamicObject[] onbrdBills);

    /**
     * 批量校验有效性（主要校验字段不为空）
     *
     * @param onbrdBills 需要处理的对象数组
     * @param fieldsArray 需要判空的字段
     * @return 解析处理的对象
     */
    Set<DynamicObject> batchValidField(List<DynamicObject> onbrdBills, List<String> fieldsArray);
}
