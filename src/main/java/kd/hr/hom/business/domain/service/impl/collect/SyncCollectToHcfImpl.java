/*
 * Helpers used when collected onboarding data is synced. One marks every info group of a config as
 * complete for a record. The other groups fields by page key into a map that the caller owns.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

public class SyncCollectToHcfImpl implements ISyncCollectToHcf {

	@Override
	public void completeCollect(InfoGroupConfigEntity infoGroupConfig, DynamicObject dataEntity) {
		// completeCollectGroup is called once per info group with a one-element list, not once
		// with all the group ids. The record id is read from the id property of dataEntity.
		infoGroupConfig.getInfoGroupEntityList().forEach(infoGroupEntity ->
				ServiceFactory.getService(ICollectGroupStatusService.class).completeCollectGroup(
						Collections.singletonList(infoGroupEntity.getInfoGroupId()), dataEntity.getLong("id")));
	}

	@Override
	public void fillEntityMap(Map<String, List<InfoGroupEntity.InfoGroupField>> entityMap,
						InfoGroupEntity.InfoGroupField field, String pageKey) {
		// 生成pageKey相同的实体Map
		List<InfoGroupEntity.InfoGroupField> fieldEntityList = entityMap.get(pageKey);
		// A missing or empty list is replaced by a new ArrayList, and a non-empty one is appended
		// to in place. Example: two fields with pageKey p end up as a two-element list under p.
		if (fieldEntityList == null || fieldEntityList.size() == 0) {
			fieldEntityList = new ArrayList<>();
		}
		fieldEntityList.add(field);
		entityMap.put(pageKey, fieldEntityList);
	}
}
