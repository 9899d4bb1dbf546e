/*
 * Upgrade task for the hom_onbrdinfo bill that rewrites seven header reference fields with values
 * from getVidByBoid. The three getters name the entity, the fields to load and the header fields
 * to upgrade. upgradeVid takes a batch of loaded bills and collects each field's ids across the
 * batch. It then builds one lookup map for the org-type fields and one for positions. Finally it
 * resolves every field of every bill against that bill's b_effectivedate.
 */
package kd.hr.hom.business.task;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * @ClassName BusinessObjectUpdateTask
 * @Description 入职信息表业务对象升级任务类
 */
public class BusinessObjectUpdateTask extends AbstractUpgradeBoidTask {
	/**
	 * 获取实体
	 *
	 * @return 返回实体标识
	 */
	@Override
	public String getBillEntity() {
		return "hom_onbrdinfo";
	}

	/**
	 * 获取需要升级的业务对象字段
	 *
	 * @return 返回字段字符串
	 */
	@Override
	public String getBillFiledStr() {
		// Loads b_effectivedate, which upgradeVid uses as the resolution date, plus each upgraded
		// field together with its bo companion field.
		return "b_effectivedate, acompany, acompanybo , ba_po_position, ba_po_positionbo, bb_po_position, bb_po_positionbo , bb_po_adminorg, bb_po_adminorgbo , ba_po_adminorg,"
				+ " ba_po_adminorgbo, ba_a_manageadminorg, ba_a_manageadminorgbo, bb_a_manageadminorg, bb_a_manageadminorgbo";
	}

	/**
	 * 获取单据头需要升级的业务对象字段
	 *
	 * @return 返回字段List
	 */
	@Override
	public List<String> getFieldList() {
		// These are the same seven fields that upgradeVid rewrites; a field added here also needs
		// handling in that method.
		return Lists.newArrayList("acompany", "ba_po_position", "bb_po_position", "bb_po_adminorg", "ba_po_adminorg"
				,"ba_a_manageadminorg", "bb_a_manageadminorg");
	}

	@Override
	public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
		// Each set holds the distinct .id values of one field over the batch, so a reference
		// shared by many bills is looked up only once.
		Set<Long> acompanyBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("acompany.id")).collect(Collectors.toSet());
		Set<Long> baPoPosition = Arrays.stream(batchDyArr).map(dy -> dy.getLong("ba_po_position.id")).collect(Collectors.toSet());
		Set<Long> bbPoPositionBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_po_position.id")).collect(Collectors.toSet());
		Set<Long> bbPoAdminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_po_adminorg.id")).collect(Collectors.toSet());
		Set<Long> baPoAdminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("ba_po_adminorg.id")).collect(Collectors.toSet());
		Set<Long> baAManageadminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("ba_a_manageadminorg.id")).collect(Collectors.toSet());
		Set<Long> bbAManageadminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_a_manageadminorg.id")).collect(Collectors.toSet());
		// The acompany ids join the admin org sets because the company is resolved from the same
		// org map; positions get a map of their own.
		Set<Long> allAdminorgBoidList = new HashSet<>(acompanyBoidList);
		allAdminorgBoidList.addAll(bbPoAdminorgBoidList);
		allAdminorgBoidList.addAll(baPoAdminorgBoidList);
		allAdminorgBoidList.addAll(baAManageadminorgBoidList);
		allAdminorgBoidList.addAll(bbAManageadminorgBoidList);
		Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidList);
		Set<Long> allPositionBoidList = new HashSet<>(bbPoPositionBoidList);
		allPositionBoidList.addAll(baPoPosition);
		Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidList);
		// Each field is read, resolved for the bill's own b_effectivedate and written back. Every
		// read happens before its own write, so the order of the fields in this loop does not
		// matter.
		Arrays.stream(batchDyArr).forEach(bill ->{
			long acompanyBoid = bill.getLong("acompany.id");
			Date bEffectivedate = bill.getDate("b_effectivedate");
			long acompanyVid = getVidByBoid(acompanyBoid, bEffectivedate, boidAndAdminorgDyMap);
			bill.set("acompany", acompanyVid);
			long baPoPositionBoid = bill.getLong("ba_po_position.id");
			long baPoPositionVid = getVidByBoid(baPoPositionBoid, bEffectivedate, boidAndpositionDyMap);
			bill.set("ba_po_position", baPoPositionVid);
			long bbPoPositionBoid = bill.getLong("bb_po_position.id");
			long bbPoPositionVid = getVidByBoid(bbPoPositionBoid, bEffectivedate, boidAndpositionDyMap);
			bill.set("bb_po_position", bbPoPositionVid);
			long bbPoAdminorgBoid = bill.getLong("bb_po_adminorg.id");
			long positionVid = getVidByBoid(bbPoAdminorgBoid, bEffectivedate, boidAndAdminorgDyMap);
			bill.set("bb_po_adminorg", positionVid);
			long baPoAdminorgBoid = bill.getLong("ba_po_adminorg.id");
			long bAPoAdminorgVid = getVidByBoid(baPoAdminorgBoid, bEffectivedate, boidAndAdminorgDyMap);
			bill.set("ba_po_adminorg", bAPoAdminorgVid);
			long bAAManageadminorgBoid = bill.getLong("ba_a_manageadminorg.id");
			long bAAManageadminorgVid = getVidByBoid(bAAManageadminorgBoid, bEffectivedate, boidAndAdminorgDyMap);
			bill.set("ba_a_manageadminorg", bAAManageadminorgVid);
			long bBAManageadminorgBoid = bill.getLong("bb_a_manageadminorg.id");
			long bBAManageadminorgVid = getVidByBoid(bBAManageadminorgBoid, bEffectivedate, boidAndAdminorgDyMap);
			bill.set("bb_a_manageadminorg", bBAManageadminorgVid);
		});
		// The batch is changed in place, and the same array is returned.
		return batchDyArr;
	}
}
