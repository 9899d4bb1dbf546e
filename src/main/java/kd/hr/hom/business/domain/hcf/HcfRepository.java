/*
 * Reads, saves and deletes candidate records and the extension entities linked to them. Plain
 * loads and deletes go through HRBaseServiceHelper, and checked saves go through the platform
 * "save" operation. Most extension entities point to a candidate through a "candidate" field, but
 * entities in BaseEntityConstants.ENTITY_NUMBER_SET are matched on their own id, and the query and
 * delete methods switch their filter field on that set. The batch save runs each entity's rows
 * through a validate-only save first and does the real save only when that pass succeeds. Results
 * mostly come back as maps with a "success" key rather than as exceptions.
 */
package kd.hr.hom.business.domain.hcf;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.common.constant.BaseEntityConstants;

public class HcfRepository {

	private static final Log LOG = LogFactory.getLog(HcfRepository.class);
	/**
	 * Dotted path to the candidate id on extension rows. It serves as the default filter field and
	 * as the grouping key when rows are read back per candidate.
	 */
	private static final String FIELD_CANDIDATEID = "candidate.id";

	/**
	 * Wraps one entity name and its rows into a one-element list, so the batch overload handles
	 * the single case and returns the same result keys.
	 */
	public static Map<String,Object> saveCandidateData(String hcfEntityName, DynamicObjectCollection collection) {
		Map<String, DynamicObjectCollection> map = new HashMap<>();
		map.put(hcfEntityName,collection);
		List<Map<String, DynamicObjectCollection>> list = new ArrayList<>(1);
		list.add(map);
		return HcfRepository.saveCandidateData(list);
	}

	public static Map<String, Object> saveCandidateData(List<Map<String, DynamicObjectCollection>> candidateInfoList) {
		Map<String, Object> resultMap = new HashMap<>(16);
		for(Map<String, DynamicObjectCollection> candidateMap : candidateInfoList){
			for (Map.Entry<String, DynamicObjectCollection> entry : candidateMap.entrySet()) {
				// A fresh map is made for each entity, so the data stored for a failed entity
				// holds only that entity's validation result.
				Map<String, OperationResult> prepareValidateOperationResult = new HashMap<>(32);
				String entryName = entry.getKey();
				DynamicObjectCollection dynamicObjectCollection = entry.getValue();
				// The validate-only pass fills prepareValidateOperationResult. On failure nothing
				// is saved for this entity, and the loop moves on to the next one.
				boolean validate = validateCandidateDynamicObjectCollection(entryName, dynamicObjectCollection, prepareValidateOperationResult);
				if(validate){
					// The real save throws KDBizException when its result is not successful. That
					// exception escapes this method, so the remaining entities are not processed.
					Map<String, OperationResult> operationResult = saveCandidateDynamicObjectCollection(entryName, dynamicObjectCollection);
					Map<String, Object> result = new HashMap<>(16);
					result.put("success", true);
					result.put("data", operationResult);
					// The pk ids are read under entryName because
					// saveCandidateDynamicObjectCollection keys its single result by the entity
					// name it was given.
					result.put("successPkIds", operationResult.get(entryName).getSuccessPkIds());
					resultMap.put(entryName,result);
					resultMap.putIfAbsent("success",true);
				}else{
					Map<String, Object> result = new HashMap<>(16);
					result.put("success", false);
					resultMap.put("success",false);
					result.put("data", prepareValidateOperationResult);
					resultMap.put(entryName,result);
				}
			}
		}
		return resultMap;
	}

	/**
	 * 直接使用操作进行数据保存
	 * @param dynamicObjects dynamicObject[]
	 */
	public static OperationResult saveCandidateDataByOp(DynamicObject[] dynamicObjects){
		// Unlike the collection save, this returns the OperationResult as is and never throws on a
		// failed result, so the caller must check isSuccess itself.
		OperationServiceImpl operationService = new OperationServiceImpl();
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", "true");
		operateOption.setVariableValue("skipCheckDataPermission", "true");
		return operationService.localInvokeOperation("save", dynamicObjects, operateOption);
	}

	/**
	 * 根据动态实体名称保存动态实体数据
	 * @param entityName entityName
	 * @param dynamicObjects dynamicObjects
	 * @return Map<String, OperationResult>
	 */
	private static Map<String, OperationResult> saveCandidateDynamicObjectCollection(String entityName, DynamicObjectCollection dynamicObjects) {
		Map<String, OperationResult> candidateOperationResultMap = new HashMap<>(32);
		// The collection is copied to an array because the operation call takes DynamicObject[].
		// An empty collection gives an empty array.
		DynamicObject[] dys = dynamicObjects.toArray(new DynamicObject[0]);
		OperationServiceImpl operationService = new OperationServiceImpl();
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", String.valueOf(true));
		operateOption.setVariableValue("skipCheckDataPermission","true");
		OperationResult candidateOperationResult = operationService.localInvokeOperation("save", dys, operateOption);
		// A failed real save becomes a KDBizException with a generic message. The detailed
		// OperationResult is not returned on this path.
		if(!candidateOperationResult.isSuccess()){
			throw new KDBizException(ResManager.loadKDString("校验不通过,请检查","HcfRepository_0",
					"hr-hom-business", new Object[0]));
		}
		candidateOperationResultMap.put(entityName, candidateOperationResult);
		return candidateOperationResultMap;
	}

	/**
	 * 保存前对动态实体数据进行校验
	 * @param entityName entityName
	 * @param dynamicObjects dynamicObjects
	 * @param validateOperationResult validateOperationResult
	 * @return boolean
	 */
	private static boolean validateCandidateDynamicObjectCollection(String entityName, DynamicObjectCollection dynamicObjects, Map<String, OperationResult> validateOperationResult) {
		boolean flag = true;
		OperationServiceImpl operationService = new OperationServiceImpl();
		DynamicObject[] dys = dynamicObjects.toArray(new DynamicObject[0]);
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", String.valueOf(true));
		// onlyvalidate is the one option that differs from the real save. Both calls run the same
		// "save" operation with the other option variables unchanged.
		operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
		operateOption.setVariableValue("skipCheckDataPermission","true");
		OperationResult candidateOperationResult = operationService.localInvokeOperation("save", dys, operateOption);
		if(!candidateOperationResult.isSuccess()){
			flag = false;
		}
		// The result is stored whether it passed or failed, so the caller can return the
		// validation messages on failure.
		validateOperationResult.put(entityName,candidateOperationResult);
		return flag;
	}

	/**
	 * deleteByIds：根据id集合删除拓展实体数据
	 * @param ids ids
	 * @param entityName entityName
	 * @return Map<Long, Map<String, Object>>
	 */
	public static Map<Long, Map<String, Object>> deleteByIds(Set<Long> ids, String entityName) {
		// ids must be non-null, because size() is called before anything else.
		LOG.info(entityName + ",ids.size():" + ids.size());
		Map<Long, Map<String, Object>> returnMap = Maps.newHashMapWithExpectedSize(ids.size());
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
		// All ids go to one delete call, and afterwards every id is reported as successful. The
		// returned map carries no per-id outcome from the delete itself.
		serviceHelper.delete(ids.toArray());
		ids.forEach(id -> returnMap.put(id, returnMapData(true, ResManager
				.loadKDString("操作成功！", "HcfRepository_2", "hr-hom-business", new Object[0]))));
		return returnMap;
	}

	/**
	 * 根据实体名称 id 获取动态实体数据
	 * @param id id
	 * @param entityName entityName
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
	public static DynamicObject getById(Long id, String entityName) {
		// Returns null for a blank entity name, a null id or id 0 instead of querying, so callers
		// must handle null.
		if (HRStringUtils.isEmpty(entityName) || id == null || id == 0) {
			return null;
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
		return hrBaseServiceHelper.loadOne(id);
	}

	/**
	 * 根据id删除拓展表实体数据
	 * @param id 拓展表数据id
	 * @param entityName 拓展表实体名
	 */
	public static Map<String, Object> deleteById(Long id, String entityName) {
		// This guard returns a failure map with a fixed, untranslated message rather than
		// throwing.
		if (StringUtils.isEmpty(entityName) || id == null || id.equals(0L)){
			return returnMapData(false, "no entityName or id is empty");
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
		serviceHelper.deleteOne(id);
		return returnMapData(true,
				ResManager.loadKDString("操作成功！", "HcfRepository_4", "hr-hom-business", new Object[0]));
	}

	/**
	 * 保存扩展实体数据
	 * @param entities：需要保存的数据
	 * @return
	 */
	public static Map<String, Object> saveSingleRowEntity(Map<Long, DynamicObject> entities, String entityNumber) {
		// A null or empty map returns a failure result before any transaction is opened.
		if (entities == null || entities.size() == 0) {
			return returnMapData(false, ResManager.loadKDString("没有需要保存的数据。", "HcfRepository_5",
					"hr-hom-business", new Object[0]));
		}
		// The save runs inside a TX.required handle that try-with-resources closes when the block
		// ends.
		try (TXHandle tx = TX.required()) {
			try {
				HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
				// Only the map's values are saved. Its Long keys play no part here.
				currHelper.save(entities.values().toArray(new DynamicObject[0]));
			} catch (KDBizException kdBizException) {
				// Only KDBizException is caught. It marks the transaction for rollback, and its
				// message becomes the failure result. Other exceptions propagate.
				tx.markRollback();
				return returnMapData(false, kdBizException.getMessage());
			}
		}
		return returnMapData(true,
				ResManager.loadKDString("操作成功！", "HcfRepository_7", "hr-hom-business", new Object[0]));
	}

	/**
	 * Returns an ImmutableMap, so callers cannot add keys to it. ImmutableMap.of rejects null
	 * values, so message must be non-null.
	 */
	private static Map<String, Object> returnMapData(boolean success, String message) {
		return ImmutableMap.of("success", success, "message", message);
	}

	/**
	 * 删除扩展实体数据
	 * @param entityName
	 * @param candidateIds
	 */
	public static void deleteRowEntity(String entityName, List<Long> candidateIds){
		// An empty list returns at once, and a null list throws NullPointerException here.
		if(candidateIds.size() == 0){
			return;
		}
		try (TXHandle txHandle = TX.required()) {
			try {
				// The candidate entity itself is filtered on id and every other entity on its
				// candidate field. For example, entity "hcf_bankcard" with ids [5, 7] loads the
				// rows whose candidate is 5 or 7.
				HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
				// 通过关联的候选人id查询扩展实体数据id
				DynamicObject[] dys = hrBaseServiceHelper.load(new QFilter[] { new QFilter(
						"hcf_candidate".equals(entityName) ? "id" : "candidate", "in", candidateIds) });
				// When nothing matched, the delete call is skipped entirely.
				if (dys.length > 0) {
					HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityName);
					// 根据id删除扩展实体数据
					currHelper.delete(Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("id")).toArray());
				}
			} catch (Exception exception) {
				// Any exception, including one from the load, marks the transaction for rollback,
				// is logged and is passed on to the caller as a KDBizException.
				txHandle.markRollback();
				LOG.error("deleteRowEntity info is exception:", exception);
				throw new KDBizException(exception.getMessage());
			}
		}
	}
	/**
	 * 获取候选人所有扩展行实体数据
	 *
	 * @param ids 候选人信息id集合
	 * @param entityFields 与候选人相关的拓展实体及字段集合，格式：{"hcf_bankcard":"bankcard"}
	 * @return key-id;value-map{key-entityName;value-拓展实体信息}
	 */
	public static Map<Long, Map<String, DynamicObjectCollection>> getCandidates(List<Long> ids, Map<String, String> entityFields) {
		// Null or empty ids or entityFields are rejected with a KDBizException before any query
		// runs.
		if(CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(entityFields)){
			throw new KDBizException(ResManager.loadKDString("参数为空", "HcfRepository_8", "hr-hom-business", new Object[0]));
		}
		Map<Long, Map<String, DynamicObjectCollection>> resultMapOfCandidateId = new HashMap<>(ids.size());
		try{
			for(Map.Entry<String, String> entity : entityFields.entrySet()){
				String entityName = entity.getKey();
				HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
				String qFilterField = FIELD_CANDIDATEID;
				// Entities in ENTITY_NUMBER_SET are keyed by their own id, so the candidate ids
				// filter them directly.
				if(BaseEntityConstants.ENTITY_NUMBER_SET.contains(entityName)){
					qFilterField = "id";
				}
				QFilter[] qFilters = {new QFilter(qFilterField,"in",ids)};
				String fields = entity.getValue();
				DynamicObject[] dynamicObjects;
				if(StringUtils.isEmpty(fields)){
					// An empty field list loads full objects instead of a projected query.
					dynamicObjects = helper.loadDynamicObjectArray(qFilters);
				}else{
					// The filter field is put in front because rows are grouped on it below. For
					// example, fields "bankcard" becomes "candidate.id,bankcard". The check is a
					// plain substring match on the field text.
					if(!fields.contains(qFilterField)){
						fields = qFilterField + "," + fields;
					}
					dynamicObjects = helper.query(fields, qFilters);
				}
				// A separate local is needed because qFilterField is reassigned, and the lambda
				// can only capture effectively final locals.
				String finalQFilterField = qFilterField;
				// key-候选人信息id  value-某个扩展表多条数据
				Map<Long, List<DynamicObject>> dyMapOfCandidateId = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getLong(finalQFilterField)));
				// 当前扩展表无candidateId 对应数据 直接跳过解析 以免空指针
				if(CollectionUtils.isEmpty(dyMapOfCandidateId)) {
					continue;
				}
				// Only candidates that have rows in this entity get an entry. A candidate id may
				// therefore be missing from the result, or may hold fewer entity keys than
				// entityFields.
				for (Long id : ids) {
					DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
					// 避免空指针
					if(dyMapOfCandidateId.get(id) == null){
						continue;
					}
					dynamicObjectCollection.addAll(dyMapOfCandidateId.get(id));
					// The per-candidate map is created on first use and then reused across later
					// entities, collecting one collection per entity name.
					Map<String, DynamicObjectCollection> result = resultMapOfCandidateId.get(id);
					if(CollectionUtils.isEmpty(result)){
						result = new HashMap<>(16);
						resultMapOfCandidateId.put(id,result);
					}
					result.put(entity.getKey(),dynamicObjectCollection);
				}
			}
			return resultMapOfCandidateId;
		}catch (Exception e){
			throw new KDBizException(ResManager.loadKDString("查询失败", "HcfRepository_9", "hr-hom-business", new Object[0]));
		}
	}

	/**
	 * 候选人query方法
	 * @param propertiesSelected properties
	 * @param qFilters 过滤条件
	 * @return
	 */
	public static DynamicObject[] queryCandidate(String propertiesSelected, QFilter[] qFilters) {
		// Fixes the entity to hcf_candidate. With empty properties, only id is loaded.
		return queryRowEntity("hcf_candidate", propertiesSelected, qFilters);
	}

	/**
	 * 动态query方法
	 * @param hcfEntityName
	 * @param hcfProperties
	 * @param qFilters
	 * @return
	 */
	public static DynamicObject[] queryRowEntity(String hcfEntityName, String hcfProperties, QFilter[] qFilters) {
		// Empty properties fall back to "id", so the loaded objects then hold just their primary
		// key.
		if (HRStringUtils.isEmpty(hcfProperties)) {
			hcfProperties = "id";
		}
		HRBaseServiceHelper hcfEntityHelper = new HRBaseServiceHelper(hcfEntityName);
		return hcfEntityHelper.load(hcfProperties, qFilters);
	}

	/**
	 * 根据候选人id集合查询扩展实体数据
	 * @param candidateIds
	 * @param hcfEntityName
	 * @param hcfProperties
	 * @return
	 */
	public static DynamicObject[] queryRowEntity(Collection<Long> candidateIds, String hcfEntityName, String hcfProperties) {
		// Uses the same field switch as getAttachedTabFilters, but with "in" over the whole
		// collection, for batch reads.
		QFilter qfilter = new QFilter("candidate", "in", candidateIds);
		if(BaseEntityConstants.ENTITY_NUMBER_SET.contains(hcfEntityName)){
			qfilter = new QFilter("id", "in", candidateIds);
		}
		return queryRowEntity(hcfEntityName, hcfProperties, new QFilter[] { qfilter });
	}

	/**
	 * 获取扩展实体数据-单行实体数据，根据候选人id和扩展实体名称获取
	 * @param id
	 * @param entityNumber
	 * @return
	 */
	public static DynamicObject getSingleRowEntity(Long id, String entityNumber) {
		// Uses the same filter choice as the multi-row readers. Id-keyed entities are read where
		// their own id equals the candidate id.
		HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
		return currHelper.loadDynamicObject(getAttachedTabFilters(entityNumber, id));
	}

	private static QFilter[] getAttachedTabFilters(String entityNumber, Long candidateId) {
		// Entities in ENTITY_NUMBER_SET share their id with the candidate, and all others link
		// through their candidate field. So an id of 12 gives either id = 12 or candidate = 12.
		if(BaseEntityConstants.ENTITY_NUMBER_SET.contains(entityNumber)){
			return new QFilter[]{new QFilter("id", "=", candidateId)};
		}
		return new QFilter[]{new QFilter("candidate", "=", candidateId)};
	}

	/**
	 * 获取扩展实体数据-多行实体数据，根据候选人id和扩展实体名称获取
	 * @param id
	 * @param entityNumber
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection getMultiRowEntity(Long id, String entityNumber) {
		HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
		DynamicObject[] query = currHelper.loadDynamicObjectArray(getAttachedTabFilters(entityNumber, id));
		DynamicObjectCollection collection = new DynamicObjectCollection();
		// The loaded array is copied into a new DynamicObjectCollection, the collection type this
		// class returns elsewhere.
		collection.addAll(Arrays.asList(query));
		return collection;
	}

	public static  DynamicObjectCollection getMultiRowEntity(Long id, String entityNumber, QFilter[] filters) {
		HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityNumber);
		QFilter[] attachedTabFilters = getAttachedTabFilters(entityNumber, id);
		// The candidate filter comes first and the caller's filters follow. All of them are
		// applied together in the one load.
		QFilter[] result = mergeArrays(attachedTabFilters, filters);
		DynamicObject[] query = currHelper.loadDynamicObjectArray(result);
		DynamicObjectCollection collection = new DynamicObjectCollection();
		collection.addAll(Arrays.asList(query));
		return collection;
	}
	public static <T> T[] mergeArrays(T[] array1, T[] array2) {
		// copyOf sizes the result and keeps array1's runtime component type. For example, lengths
		// 2 and 1 give a length-3 array, with array1 at indices 0–1 and array2 at index 2. A null
		// array throws NullPointerException.
		T[] result = Arrays.copyOf(array1, array1.length + array2.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	/**
	 * 获取某几个候选人的扩展实体数据-单行扩展实体数据，根据候选人id集合和扩展实体名称批量获取
	 * @param candidateIds
	 * @param hcfEntityName
	 * @param hcfProperties
	 * @return Map<Long, DynamicObject>
	 */
	public static Map<Long, DynamicObject> querySingleRowEntity(Collection<Long> candidateIds, String hcfEntityName, String hcfProperties) {
		DynamicObject[] singleRowDataCollection = queryRowEntity(candidateIds, hcfEntityName, hcfProperties);
		// Rows are keyed by candidate.id. If two rows share a candidate, the merge function keeps
		// the later one.
		return Stream.of(singleRowDataCollection).collect(
				Collectors.toMap(singleRowData -> singleRowData.getLong(FIELD_CANDIDATEID), singleRowData -> singleRowData, (oldValue, newValue) -> newValue));
	}

	/**
	 * 获取某几个候选人的扩展实体数据-多行扩展实体数据，根据候选人id集合和扩展实体名称批量获取
	 * @param candidateIds
	 * @param hcfEntityName
	 * @param hcfProperties
	 * @return Map<Long, DynamicObjectCollection>
	 */
	public static Map<Long, DynamicObjectCollection> queryMultiRowEntity(Collection<Long> candidateIds,
                                                                         String hcfEntityName, String hcfProperties) {
		DynamicObject[] multiRowDataCollection = queryRowEntity(candidateIds, hcfEntityName, hcfProperties);
		Map<Long, DynamicObjectCollection> multiRowDataMap = Maps
				.newHashMapWithExpectedSize(multiRowDataCollection.length);
		for (DynamicObject multiRowData : multiRowDataCollection) {
			// The grouping key is read from candidate.id on each row, not from the filter field
			// chosen above.
			Long candidateId = multiRowData.getLong(FIELD_CANDIDATEID);
			DynamicObjectCollection dynamicObjectCollection = multiRowDataMap.get(candidateId);
			// A missing entry gets a new collection. The put after it is repeated each time but
			// stores the same object after the first row.
			if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
				dynamicObjectCollection = new DynamicObjectCollection();
			}
			dynamicObjectCollection.add(multiRowData);
			multiRowDataMap.put(candidateId, dynamicObjectCollection);
		}
		return multiRowDataMap;
	}

	/**
	 * 根据id获取地址类型
	 * @param addressTypeId
	 * @return
	 */
	public static DynamicObject getAddressTypeById(Long addressTypeId) {
		HRBaseServiceHelper addressTypeServiceHelper = new HRBaseServiceHelper("hbss_addresstype");
		QFilter filter = new QFilter("id", "=", addressTypeId);
		String selectProperties = "id,number,name";
		// Loads only the id, number and name of the hbss_addresstype row, filtered on id alone.
		return addressTypeServiceHelper.loadOne(selectProperties, filter);
	}

}
