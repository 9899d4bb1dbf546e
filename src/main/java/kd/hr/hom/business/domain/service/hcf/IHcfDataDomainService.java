/*
 * Defines the operations that bring HCF candidate data into this module: syncing one candidate,
 * saving candidates and their attached rows, reading rows of HCF entities by filter or by id, and
 * deleting rows saved earlier. The query methods differ mainly in the key of the returned map: a
 * composed string, a Long id, or an id mapped to one object or to a collection of rows. Callers
 * obtain the implementation from getInstance, which asks ServiceFactory for the registered one.
 */
package kd.hr.hom.business.domain.service.hcf;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * HCF(hr招聘中心)公共服务
 */
public interface IHcfDataDomainService {
    static IHcfDataDomainService getInstance() {
        return ServiceFactory.getService(IHcfDataDomainService.class);
    }

    /**
     * 手动同步招聘中心数据到人事云，并保存到对应的实体中
     *
     * @param hcfCandadateId 招聘中心候选人id
     */
    void syncDataFormHcfToHom(Long hcfCandadateId);

    /**
     * 保存招聘中心候选人数据
     */
    public Map<String, Object> saveCandidateWithResult(DynamicObject[] candidates);


    /**
     * 保存候选人数据，返回map格式数据
     */
    public Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates);

    /**
     * Single-candidate form of saveCandidate; it returns one object instead of the map built by
     * the array form.
     */
    public DynamicObject saveCandidate(DynamicObject candidate);

    /**
     * Stores HCF data already gathered for one apply id, passed as a map keyed by string.
     */
    public void saveHcfToHom(Long applyId, Map<String, Object> hcfDataMap);

    /**
     * 根据id查询对应的主体地址
     */
    DynamicObject getAddressTypeById(Long id);

    /**
     * 返回key为（SourceID + ApplyId+ PositionId）的候选人数据
     *
     * @param hcfCandidateIProperties hcf候选人实体的属性id,SourceID,ApplyId,PositionId,Name...
     * @param qFilters                筛选条件
     * @return key为SourceID + ApplyId+ PositionId,value候选人动态对象
     */
    Map<String, DynamicObject> queryCandidate(String hcfCandidateIProperties, QFilter[] qFilters);

    /**
     * Works like queryCandidate, but keys each result by its Long id instead of the composed
     * SourceID, ApplyId and PositionId string.
     */
    Map<Long, DynamicObject> queryCandidateId(String properties, QFilter[] qFilters);

    /**
     * 根据条件查询hcf运行实体单据头中entryName子实体的数据
     *
     * @param entityName 运行实体
     * @param entryName  属性名
     * @param qFilters   过滤条件
     */
    DynamicObject[] queryHcfRowEntity(String entityName, String entryName, QFilter[] qFilters);

    /**
     * 根据条件查询hcf运行实体单据头中entryName子实体的数据
     * 该方法不允许存在有多个相同的的id查询出来
     *
     * @param entityName 运行实体
     * @param entryName  属性名
     * @param ids        id集合
     */
    DynamicObject[] queryHcfRowEntity(Collection<Long> ids, String entityName, String entryName);

    /**
     * For each HCF id, returns the attached collections grouped under string keys; applicantProps
     * maps string keys to string values and drives what is read.
     */
    Map<Long, Map<String, DynamicObjectCollection>> queryOrLoadHcfAttachedData(List<Long> hcfIds, Map<String, String> applicantProps);

    /**
     * 根据id查询hcf实体中的属性，将每一行的id作为key ，以及指定的属性的值作为value返回
     */
    Map<Long, DynamicObject> querySingleRowEntity(Collection<Long> ids, String entityName, String property);

    /**
     * Multi-row counterpart of querySingleRowEntity: each id maps to a whole collection of rows
     * rather than to one object.
     */
    Map<Long, DynamicObjectCollection> queryMultiRowEntity(Collection<Long> ids, String entityName, String property);


    /**
     * Saves rows of one named entity and reports the outcome as a string-keyed map.
     */
    public Map<String, Object> saveHcfAttachedData(String entityName, DynamicObject[] data);


    /**
     * Saves several groups of rows in one call, each collection under its own string key,
     * returning the same map-style result.
     */
    public Map<String, Object> saveHcfAttachedData(Map<String, Collection<DynamicObject>> dynObjectMap);

    /**
     * 根据id以及实体名称删除数据
     */
    Map<Long, Map<String, Object>> deleteByIds(Set<Long> toBeDeleted, String entityName);

    /**
     * 删除之前在人事云已经保存的数据
     */
    void deleteHcfAttachedData(String model, List<Long> keys);
}
