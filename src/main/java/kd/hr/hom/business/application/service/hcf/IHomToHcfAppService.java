/*
 * Declares reads, saves and deletes on candidate sub-entities chosen by entity number, keyed by
 * candidate id or by sub-row id. Single-row entities travel as one DynamicObject per candidate and
 * multi-row entities as a DynamicObjectCollection. The batch save methods take a map from
 * candidate id to that data and report back through a Map<String, Object>. queryCandidateMap is
 * the many-candidate form of getCandidate, with entityKeyMap naming each entity and the fields to
 * fetch. getMultiRowEntity has an overload that adds caller QFilters, and the two sync methods
 * each take a single person object.
 */
package kd.hr.hom.business.application.service.hcf;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Several methods answer with a loosely typed Map<String, Object>, so callers depend on the keys
 * the implementation fills rather than on a declared type.
 */
public interface IHomToHcfAppService {

	/**
	 * Resolves the implementation through ServiceFactory, keyed by this interface class, on every
	 * call; nothing is cached here.
	 */
	static IHomToHcfAppService getInstance() {
		return ServiceFactory.getService(IHomToHcfAppService.class);
	}

	/**
	 * 查询人才库子实体明细
	 * 
	 * @param candidateId
	 * @param entityKeyMap 具体的实体标识，key:实体标识，value:实体字段
	 * @return Map<String,DynamicObjectCollection> key:实体标识，value:实体数据
	 */
	Map<String,DynamicObjectCollection> getCandidate(Long candidateId,Map<String, String> entityKeyMap);

	/**
	 * 通过人才库映射关系获取人才库子实体数据
	 * @param candidateIds 人才库id
	 * @param entityKeyMap 具体的实体标识，key:实体标识，value:实体字段
	 * @return key:人才库id,value:人才库子实体
	 */
	Map<Long,Map<String,DynamicObjectCollection>> queryCandidateMap(List<Long> candidateIds, Map<String, String> entityKeyMap);

	/**
	 * @Description 获取单行数据
	 * @param candidateId
	 * @param entityNumber
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
	DynamicObject getSingleRowEntity(Long candidateId, String entityNumber);

	/**
	 * @Description 批量保存单行
	 * @param entityDataMap
	 * @param entityNumber
	 * @return java.util.Map
	 */
	Map<String, Object> saveSingleRowEntity(Map<Long, DynamicObject> entityDataMap, String entityNumber);

	/**
	 * @Description 获取多行数据
	 * @param candidateId
	 * @param entityNumber
	 * @return kd.bos.dataentity.entity.DynamicObjectCollection
	 */
	DynamicObjectCollection getMultiRowEntity(Long candidateId, String entityNumber);

	/**
	 * @Description 批量保存多行
	 * @param entityDataMap
	 * @param entityNumber
	 * @return java.util.Map
	 */
	Map<String, Object> saveMultiRowEntity(Map<Long, DynamicObjectCollection> entityDataMap, String entityNumber);

	/***
	 * @Description 根据【人】（上层）与【候选人】(基础资料)的关联关系，
	 * 将【候选人】的子实体进行保存
	 * @param candidateEntityMap  key：实体标识；value：实体数据
	 * @return java.util.Map
	 */
	Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> candidateEntityMap);

	/**
	 * @Description 根据【人】（上层）与【候选人】(基础资料)的关联关系将【候选人】的信息进行保存
	 * @param persons 【人】（上层）
	 * @return kd.bos.entity.operate.result.OperationResult
	 */
	OperationResult saveCandidateDataByOp(DynamicObject[] persons);

	/**
	 * @Description 根据子表id还有实体删除数据
	 * @param id
	 * @param entityNumber
	 * @return java.util.Map
	 */
	Map<String, Object> deleteById(Long id, String entityNumber);

	/**
	 * @Description 获取多行数据
	 * @param candidateId
	 * @param entityNumber
	 * @param qFilters
	 * @return kd.bos.dataentity.entity.DynamicObjectCollection
	 */
	DynamicObjectCollection getMultiRowEntity(Long candidateId, String entityNumber, QFilter[] qFilters);


	/**
	 * @Description 无时间轴根据子表id删除
	 * @param id
	 * @param entityNumber
	 * @return java.util.Map
	 */
	Map<String, Object> deleteByIdNoHis(Long id, String entityNumber);

	/**
	 * @Description 删除子实体
	 * @param entityNumber
	 * @param ids
	 * @return void
	 */
	void deleteRowEntity(String entityNumber, List<Long> ids);

	/**
	 * @Description 根据ID，获取子实体对象
	 * @param id
	 * @param entityNumber
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
    DynamicObject getById(Long id, String entityNumber);

	/**
	 * 人员同步到人才库信息
	 * @param person
	 */
	 void syncPerson2CandidateInfo(DynamicObject person);

	 /**
	 *  同步到人才库信息
	 * @param person
	 */
	 void syncPersonV2CandidateWithoutSaveBill(DynamicObject person);
}
