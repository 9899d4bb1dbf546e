/*
 * Acquires and releases data locks on records of an entity for a given operation, one at a time or
 * in batches, through the platform's DataMutex and MutexHelper. Every successful acquisition is
 * also registered with AutoReleaseLock, while the release methods call DataMutex directly. Batch
 * methods turn Long ids into string keys for the lock service and parse the returned keys back to
 * Long.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class HomDataMutexServiceImpl implements IHomDataMutexService {
    private static final Log LOG = LogFactory.getLog(HomDataMutexServiceImpl.class);

    @Override
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        // Releases through DataMutex only, and no AutoReleaseLock call is made here.
        return DataMutex.create().release(dataObjId, entityKey, operationKey);
    }

    @Override
    public Map<Long, Boolean> batchRequire(Collection<Long> dataObjIdSet, String entityKey, String operationKey) {
        // Non-strict by default.
        return batchRequire(dataObjIdSet, entityKey, operationKey, false);
    }

    @Override
    public Map<Long, Boolean> batchRequire(Collection<Long> dataObjIdSet, String entityKey, String operationKey,
                                           boolean isStrict) {
        LOG.info("Start to batchRequire entityKey:{}", entityKey);
        // One group id, derived from the entity and the operation, is shared by every record in
        // the batch.
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);

        List<Map<String, Object>> dataList = new ArrayList<>(dataObjIdSet.size());
        for (Long dataObjId : dataObjIdSet) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(5);
            map.put("dataObjId", String.valueOf(dataObjId));
            map.put("entityKey", entityKey);
            map.put("operationKey", operationKey);
            map.put("groupId", groupId);
            map.put("isStrict", isStrict);
            dataList.add(map);
        }
        // The result is keyed by the same string ids put under dataObjId above, which is why they
        // are parsed back with Long.parseLong.
        Map<String, Boolean> batchRequireResult = DataMutex.create().batchrequire(dataList);
        LOG.info("End to batchRequire batchRequireResult:{}", batchRequireResult);
        // Only ids whose value is true are registered for automatic release, and false values are
        // returned unchanged. For example, results {"5": true, "6": false} register only 5 and
        // return {5=true, 6=false}.
        return batchRequireResult.entrySet().stream().peek(entry -> {
            if (entry.getValue() != null && entry.getValue()) {
                AutoReleaseLock.create().register(entry.getKey(), entityKey, operationKey);
            }
        }).collect(Collectors.toMap(entry -> Long.parseLong(entry.getKey()), Map.Entry::getValue));
    }

    @Override
    public Map<Long, Boolean> batchRelease(Collection<Long> dataObjIdSet, String entityKey, String operationKey) {
        LOG.info("Start to batchRelease entityKey:{}", entityKey);
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);
        // Same request shape as batchRequire, without the isStrict flag.
        List<Map<String, Object>> dataList = new ArrayList<>(dataObjIdSet.size());
        for (Long dataObjId : dataObjIdSet) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(5);
            map.put("dataObjId", String.valueOf(dataObjId));
            map.put("entityKey", entityKey);
            map.put("operationKey", operationKey);
            map.put("groupId", groupId);
            dataList.add(map);
        }
        Map<String, Boolean> batchReleaseResult = DataMutex.create().batchRelease(dataList);
        LOG.info("End to batchRelease :{}", batchReleaseResult);
        return batchReleaseResult.entrySet().stream().collect(Collectors.toMap(entry -> Long.parseLong(entry.getKey()), Map.Entry::getValue));
    }

	/**
	 * 申请锁
	 * 
	 * @param pkId 主键id
	 * @param entityName 实体名字
	 * @param view 当前view
	 * @param operationKey mutexlock注册时的operation
	 * @param isNeedView 是否需要view 1是，0否
	 * @return true 得到锁,false没得到
	 */
	@Override
	public boolean requireLock(String pkId,String entityName,IFormView view,String operationKey,boolean isStrict,String isNeedView) {
		LOG.info("HomDataMutexServiceImpl:pkid=:{},entityname:{},operationKey:{}",pkId,entityName,operationKey);
		StringBuilder errMsg=new StringBuilder();
		boolean result=true;
		MutexLockInfo lockInfo=new MutexLockInfo(pkId,null,null,entityName,operationKey,isStrict,"default");
		// The view-bound require is used only when isNeedView is "1" and a view is present;
		// otherwise the lock is requested without a view.
		if("1".equals(isNeedView) && view!=null) {
			result = MutexHelper.require(view, lockInfo, errMsg);
		}else {
			result = MutexHelper.require(lockInfo, errMsg);
		}
		// A failure message is shown whenever a view is given, even if isNeedView is not "1".
		if(!result && view!=null) {
			view.showTipNotification(errMsg.toString());
		}
		if(result) {
			// Only an acquired lock is registered for automatic release, keyed by pkId, entity
			// name and operation.
			AutoReleaseLock.create().register(pkId,entityName,operationKey);
		}
		return result;
	}
}
