/*
 * Declares lookups of base data and personnel-related reference data. These cover single and batch
 * reads by number or id with a caller-chosen field list, sex records, login configuration per
 * user, job level and grade data per job, admin-org and company mappings, change-action ids and
 * country area codes. Several methods are described as RPC calls to other services, and the Map
 * results are keyed by the ids or numbers passed in. isExists takes the caller's
 * HRBaseServiceHelper instead of an entity name, so the caller decides which entity is checked.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 人员相关数据获取接口
 */
public interface IBaseDataDomainService {

    /**
     * Obtains the implementation from ServiceFactory.getService with this interface's class. The
     * method holds no state.
     */
    static IBaseDataDomainService getInstance() {
        return ServiceFactory.getService(IBaseDataDomainService.class);
    }

    /**
     * 判断是否非法数据
     */
    boolean isExists(HRBaseServiceHelper helper, QFilter idFileter);

    /**
     * 假如是id则根据id拿到name
     *
     * @param value 传入的值
     * @return name
     */
    String getPermItemNameById(String value);

    /**
     * 根据变动申请编号查询变动申请数据
     *
     * @param chgactionNumber 变动申请编号
     * @param selectParams    查询字段
     * @return 变动申请数据
     */
    @Deprecated
    DynamicObject getHpfsChgactionByNumber(String chgactionNumber, String selectParams);

    /**
     * 基础资料-根据编码获取数据
     *
     * @param number       编码
     * @param entityName   表名
     * @param selectParams 查询字段
     * @return DynamicObject
     */
    DynamicObject getBaseDataInfoByNumber(String number, String entityName, String selectParams);

    /**
     * 基础资料-根据id获取数据
     *
     * @param entityName   表名
     * @param id           id
     * @param selectParams 查询字段
     * @return DynamicObject
     */
    DynamicObject getBaseDataInfoById(String entityName, Long id, String selectParams);

    /**
     * Batch form of getBaseDataInfoByNumber, keyed by number. Note the argument order differs:
     * here entityName comes first, while in the single-record overload the number comes first.
     */
    Map<String, DynamicObject> getBaseDataInfoByNumber(String entityName, Collection<String> numbers, String selectParams);

    /**
     * Batch form of getBaseDataInfoById, returning a map keyed by Long id. Ids with no record have
     * no entry the caller can rely on.
     */
    Map<Long, DynamicObject> getBaseDataInfoByIds(String entityName, Collection<Long> ids, String selectParams);

    /**
     * Same parameters as getEnableSexInfo below. That method is documented as reading enabled sex
     * data from base data, so the two are not interchangeable without checking the implementation.
     */
    DynamicObject getSexInfo(String sexCode, String entityCode);

    /**
     * 从基础资料获取性别
     *
     * @param sexCode    性别编码
     * @param entityCode 实体编码
     * @return 性别数据
     */
    DynamicObject getEnableSexInfo(String sexCode, String entityCode);

    /**
     * 根据id批量获取员工各系统数据
     *
     * @param userIds    用户id
     * @param entityCode 实体编码
     * @return 数据
     */
    Map<Long, DynamicObject> getLoginConfigById(Collection<Long> userIds, String entityCode);

    /**
     * 根据岗位列表获取岗位对应的职级职等
     *
     * @param postIds 岗位ID集合
     * @return 以岗位ID为key，职级职等信息对象列表为value的map
     */
    Map<Long, Map<String, List<DynamicObject>>> getJobLevelGradesByJobIds(List<Long> postIds);

    /**
     * 根据岗位id获取职级范围
     *
     * @param jobId 岗位ID
     * @return 岗位对应的职级范围
     */
    Map<String, Object> getJobLevelGradeRangeInfoByJobId(Long jobId);

    /**
     * 根据批量获取当前组织
     *
     * @param departments 组织ID集合
     */
    Map<Long, DynamicObject> queryAdminOrgInfos(List<Long> departments);

    /**
     * 根据任职经历级别的组织id来获取其所属的公司id(RPC调用)
     */
    public Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> conditionList);

    /**
     * 获取岗位族 岗位序列 岗位序列类别(RPC)
     *
     * @param params 岗位id集合
     * @return 返回信息
     */
    Map<String, Map<String, Object>> getJobLevelInfoByScmId(List<Map<String, Object>> params);

    /**
     * 获取岗位对于职等的信息(RPC)
     *
     * @param params 岗位等级适用范围及岗位对应的职级职等
     * @return 返回数据
     */
    Map<String, Map<String, Object>> getJobGradeInfoByScmId(List<Map<String, Object>> params);

    /**
     * 根据岗位ID集合，批量获取岗位适用范围
     */
    Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    /**
     * 查询基础配置-变动申请
     */
    List<Long> getChgActionIdsByHomMetadata();

    /**
     * 获取国家区号
     */
    Map<String, String> getCountriesAreacode();
}
