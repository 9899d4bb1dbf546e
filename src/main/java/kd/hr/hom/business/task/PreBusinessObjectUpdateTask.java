/*
 * Upgrades the hom_preonbrdbasebill bill, whose upgraded fields sit on the rows of entryentity
 * rather than on the header. upgradeVid first walks every entry of every bill to collect the .boid
 * values of aadminorg, acompany and aposition. It then builds one org map and one position map for
 * the whole batch. Each entry field is rewritten through setFieldToVid, using that entry's own
 * b_effectivedate.
 */
package kd.hr.hom.business.task;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

/**
 * @ClassName PreBusinessObjectUpdateTask
 * @Description 入职申请单业务对象升级任务类
 */
public class PreBusinessObjectUpdateTask extends AbstractUpgradeBoidTask {
	/**
	 * 获取实体
	 *
	 * @return 返回实体标识
	 */
	@Override
	public String getBillEntity() {
		return "hom_preonbrdbasebill";
	}

	/**
	 * 获取单据体需要升级的业务对象字段
	 *
	 * @return 返回单据体标识与字段列表的映射
	 */
	@Override
	public Map<String, List<String>> getEntryFieldListMap() {
		Map<String, List<String>> map =  new HashMap<>();
		// Only entryentity is upgraded, with the three fields that upgradeVid passes to
		// setFieldToVid.
		map.put("entryentity", Arrays.asList("aadminorg", "acompany", "aposition"));
		return map;
	}

	/**
	 * 获取单据体需要升级的业务对象字段
	 *
	 * @return 返回字段字符串
	 */
	@Override
	public String getBillFiledStr() {
		// The paths carry the entryentity prefix because the fields are on entry rows, so
		// b_effectivedate is read per entry, not per bill.
		return "entryentity.b_effectivedate, entryentity.aadminorg, entryentity.acompany, entryentity.aposition"
				+ ", entryentity.aadminorgbo, entryentity.acompanybo, entryentity.apositionbo";
	}

	@Override
	public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
		Set<Long> allAdminorgBoidSet = new HashSet<>();
		Set<Long> allPositionBoidSet = new HashSet<>();
		for (DynamicObject dy : batchDyArr) {
			DynamicObjectCollection entryBEmpposDyArr = dy.getDynamicObjectCollection("entryentity");
			entryBEmpposDyArr.forEach(entryBEmpposDy ->{
				allAdminorgBoidSet.add(entryBEmpposDy.getLong("aadminorg.boid"));
				// Company boids share the admin org set because, in the second loop, both are
				// resolved against the org map.
				allAdminorgBoidSet.add(entryBEmpposDy.getLong("acompany.boid"));
				allPositionBoidSet.add(entryBEmpposDy.getLong("aposition.boid"));
			});

		}
		Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
		Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidSet);
		Arrays.stream(batchDyArr).forEach(bill ->{
			DynamicObjectCollection entryBPoPositionDyColl = bill.getDynamicObjectCollection("entryentity");
			// Bills without an entryentity collection are skipped in this pass.
			if (entryBPoPositionDyColl != null) {
				entryBPoPositionDyColl.forEach(dy ->{
					Date bEffectivedate = dy.getDate("b_effectivedate");
					setFieldToVid(dy, "aadminorg", bEffectivedate, boidAndAdminorgDyMap);
					setFieldToVid(dy, "acompany", bEffectivedate, boidAndAdminorgDyMap);
					setFieldToVid(dy, "aposition", bEffectivedate, boidAndpositionDyMap);
				});
			}
		});
		return batchDyArr;
	}

	/**
	 * Reads the field's boid, resolves it with getVidByBoid for the given date and map, and stores
	 * the result back into the same field of the entry row.
	 */
	private void setFieldToVid(DynamicObject bill, String propertyName, Date bEffectivedate, Map<Long,List<DynamicObject>> boidAndDyMap){
		long boid = bill.getLong(propertyName + ".boid");
		long vid = getVidByBoid(boid, bEffectivedate, boidAndDyMap);
		bill.set(propertyName, vid);
	}
}
