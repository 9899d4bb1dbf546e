/*
 * Fills the direct superior and department head fields of the current form by calling the hrpi
 * superior-relation service. It also turns enabled change actions from hpfs_chgaction into
 * per-action lists of allowed base data. Superior lookups key both the request and the reply by a
 * freshly generated id. Head lookups send the form's administrative organization ids together with
 * the current date. Change-rule lookups unwrap a wrapped result and flatten its data into id lists
 * and comma-joined name tips.
 */
package kd.hr.hom.business.application.service.impl.hpfs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.service.impl.hpfs.helper.DirectLeaderHelper;
import kd.sdk.hr.hpfs.utils.ChgApiDataReturnUtils;

public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

	private final Log LOG = LogFactory.getLog(PersonFileIntegrateServiceImpl.class);
	
	
	/**
	 * Clears and locks ba_su_superior before the lookup, so a failed lookup leaves the field empty
	 * and read-only; the error is only logged and the user sees no message.
	 */
	@Override
	public void getLeader(IFormView view) {
		try {
			view.getModel().setValue("ba_su_superior", null);
			view.setEnable(Boolean.FALSE, new String[]{"ba_su_superior"});
			setLeader(view);
		} catch(Exception exp) {
			LOG.error("===getLeader===", exp);
		}
	}
	
	private void setLeader(IFormView view) {
		// The generated id names no saved employee; it only labels this one entity in the request,
		// and the reply is keyed by the same id, which is how the leaders are found below.
		long dummyId = ORM.create().genLongId("hrpi_employee");
		DynamicObject dataEntity = view.getModel().getDataEntity();
		Map<DynamicObject, Long> dynVsIdMap = Maps.newLinkedHashMapWithExpectedSize(1);
		dynVsIdMap.put(dataEntity, dummyId);
		List<Map<String, Object>> paramList = DirectLeaderHelper.buildParamMap(new DynamicObject[]{dataEntity}, dynVsIdMap, false);
		Map<Long, List<Map<String, Object>>> leaderByRuleMap = getLeaderByRuleFromHRPI(paramList);
		LOG.info("===leaderByRuleMap:{}===", leaderByRuleMap);
		List<Map<String, Object>> leaderList = leaderByRuleMap.getOrDefault(dummyId, Lists.newArrayListWithExpectedSize(0));
		if(!CollectionUtils.isEmpty(leaderList)) {
			// Only each row's empposorgrel.id is kept, rows where it converts to null are dropped,
			// and the remaining ids fill the multi-value field.
			Long[] objs = leaderList.stream().map(item -> HRJSONUtils.getLongValOfCustomParam(item.get("empposorgrel.id"))).filter(Objects::nonNull)
					.toArray(Long[]::new);
			LOG.info("===leaderList:{}===", Arrays.toString(objs));
			view.getModel().setValue("ba_su_superior", objs);
		}
	}

	@Override
	public Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> paramList) {
		// Null or empty input returns an empty map with no remote call; otherwise the reply is
		// cast unchecked, so its shape rests on the service.
		if(CollectionUtils.isEmpty(paramList)) {
			return Maps.newHashMapWithExpectedSize(1);
		}
		return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
        		"hrpi", "IHRPIEmpSupRelService", "querySuperiors", new Object[]{paramList});
	}

	/**
	 * Sends the boid of each entity's ba_po_adminorg, skipping entities without one, and asks for
	 * the main heads as of now. Null, empty or organization-less input gives an empty list with no
	 * remote call; duplicate organizations are sent as they are.
	 */
	@Override
	public List<Map<String, Object>> getMainChargeInfoByOrg(DynamicObject[] dys) {
		if(dys == null || dys.length == 0) {
			return new ArrayList<>(1);
		}
		List<Long> orgIds = new ArrayList<>(dys.length);
		for(DynamicObject dy : dys) {
			DynamicObject orgDy = dy.getDynamicObject("ba_po_adminorg");
			if(orgDy != null) {
				Long orgId = orgDy.getLong("boid");
				orgIds.add(orgId);
			}
		}
		if(HRCollUtil.isEmpty(orgIds)) {
			return new ArrayList<>(1);
		}
		List<Map<String, Object>> orgList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
				"hrpi", "IHRPIEmpSupRelService", "queryMainChargeInfoByOrg", new Object[]{orgIds, new Date()});
		LOG.info("===orgList:{}===", orgList);
		return orgList;
	}

	/**
	 * Groups head rows by adminorg, so two rows with adminorg 100 and one with 200 give key 100
	 * with two rows and key 200 with one.
	 */
	@Override
	public Map<Long, List<Map<String, Object>>> getListMainChargeInfoByOrg(DynamicObject[] dys) {
		List<Map<String, Object>> mainChargeInfoByOrg = getMainChargeInfoByOrg(dys);
		if(CollectionUtils.isEmpty(mainChargeInfoByOrg)) {
			return new HashMap<>(1);
		}
		return mainChargeInfoByOrg.stream()
				.collect(Collectors.groupingBy(map -> (Long) map.get("adminorg")));
	}

	/**
	 * Unlike getLeader, a failure here is shown to the user as an error notification as well as
	 * logged, and the responsible field keeps its old value.
	 */
	@Override
	public void getResponsible(IFormView view) {
		try {
			DynamicObject dy = view.getModel().getDataEntity();
			if(dy != null) {
				List<Map<String, Object>> orgList = getMainChargeInfoByOrg(new DynamicObject[]{dy});
				setResponsible(view, orgList);
			}
		} catch(Exception exp) {
			view.showErrorNotification(ResManager.loadKDString("调用“获取部门负责人”接口失败。", "PersonFileIntegrateServiceImpl_3",
					"hr-hom-business", new Object[0]));
			LOG.error("===getResponsible error ===", exp);
		}
	}

	private void setResponsible(IFormView view, List<Map<String, Object>> orgList) {
		DynamicObject aposition = view.getModel().getDataEntity().getDynamicObject("ba_po_position");
		if(!CollectionUtils.isEmpty(orgList)) {
			LOG.info("===orgList:{}===", orgList);
			// Rows without an employee are skipped, so an organization with several heads fills
			// several entries.
			Object[] objs = orgList.stream().filter(org -> org.get("employee") != null).map(map -> map.get("employee")).toArray();
			view.getModel().setValue("responsible", objs);
		} else {
			// With no heads found, responsible is cleared, and for a standard position the
			// superior is cleared too; a non-standard position keeps its superior.
			view.getModel().setValue("responsible", null);
			if (Objects.nonNull(aposition) && aposition.getString("isstandardpos").equals("1")) {
				view.getModel().setValue("ba_su_superior", null);
			}
		}
	}

    /**
     * Maps each enabled change action id to its allowed base data inside a wrapped result. Null or
     * empty ids give a failure result with a message and no data, and ids matching no enabled
     * action give success with null data.
     */
    private Map<String, Object> getNewChgRuleByActionIds(List<Long> actionIds) {
        if (actionIds == null || actionIds.isEmpty()) {
			String errorMsg = ResManager.loadKDString("变动操作不能为空。", "ChgRuleService_0",
					"hr-hpfs-business", new Object[0]);
            return ChgApiDataReturnUtils.formatDataReturned(Boolean.FALSE, errorMsg, null);
        }
		DynamicObject[] chgActionDyArr = new HRBaseServiceHelper("hpfs_chgaction").query(
				"id,mulbillsource,mulpersonlaborreltype,mulpersonlaborrelstatus,mulemplaborreltype,mulemplaborrelstatus", new QFilter[]{new QFilter("id", "in", actionIds),
						new QFilter("enable", "=", "1")});
		if (chgActionDyArr == null || chgActionDyArr.length == 0) {
			return ChgApiDataReturnUtils.formatDataReturned(Boolean.TRUE, "", null);
		}
		// billsource is copied without status filtering, while the other four entries pass through
		// getCollect's enable checks.
		Map<Long, Map<String, Object>> chgActionDyMap = Arrays.stream(chgActionDyArr)
				.collect(Collectors.toMap(chgActionDy -> chgActionDy.getLong("id"), chgActionDy -> {
					Map<String, Object> valueMap = new HashMap<>(16);

					DynamicObjectCollection billSource = getCollect(chgActionDy, "mulbillsource", false);
					valueMap.put("billsource", billSource);

					DynamicObjectCollection plaborreltype = getCollect(chgActionDy, "mulpersonlaborreltype", true);
					valueMap.put("plaborreltype", plaborreltype);

					DynamicObjectCollection plaborrelstatus = getCollect(chgActionDy, "mulpersonlaborrelstatus", true);
					valueMap.put("plaborrelstatus", plaborrelstatus);

					DynamicObjectCollection laborRelType = getCollect(chgActionDy, "mulemplaborreltype", true);
					valueMap.put("ba_e_laborreltype", laborRelType);

					DynamicObjectCollection laborRelStatus = getCollect(chgActionDy, "mulemplaborrelstatus", true);
					valueMap.put("ba_e_laborrelstatus", laborRelStatus);
					return valueMap;
				}));
        return ChgApiDataReturnUtils.formatDataReturned(Boolean.TRUE, "", chgActionDyMap);
    }

	/**
	 * Returns a new collection of the base data referenced by a multi-select field; an empty field
	 * gives an empty collection. With checkEnable, an item is dropped when its type has a status
	 * other than C (any case) or an enable other than 1; a type lacking either property passes
	 * that test.
	 */
	private DynamicObjectCollection getCollect(DynamicObject chgActionDy, String mulDyField, boolean checkEnable) {
		DynamicObjectCollection mulDyCollection = chgActionDy.getDynamicObjectCollection(mulDyField);
		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
		if (HRCollUtil.isEmpty(mulDyCollection)) {
			return dynamicObjectCollection;
		}
		LOG.info("mulDyField: {}, size: {}", mulDyField, mulDyCollection.size());
		for (DynamicObject mulDy : mulDyCollection) {
			DynamicObject basedataDy = mulDy.getDynamicObject("fbasedataid");
			if(Objects.nonNull(basedataDy)) {
				if (checkEnable) {
					IDataEntityType dataEntityType = basedataDy.getDataEntityType();
					DataEntityPropertyCollection properties = dataEntityType == null ? null : dataEntityType.getProperties();
					if (null != properties) {
						if (properties.containsKey("status")) {
							if (!HRStringUtils.equalsIgnoreCase("C", basedataDy.getString("status"))) {
								LOG.info("data is invalid id: {}", basedataDy.getLong("id"));
								continue;
							}
						}
						if (properties.containsKey("enable")) {
							if (!HRStringUtils.equals("1", basedataDy.getString("enable"))) {
								LOG.info("data is disable  id:{}", basedataDy.getLong("id"));
								continue;
							}
						}
					}
				}
				dynamicObjectCollection.add(basedataDy);
			} else {
				// A row whose reference did not load is skipped, and its raw id is logged.
				Object basedataid = mulDy.get("fbasedataid_id");
				LOG.info("mulDyField: {}, basedataDy is null, basedataid:{}", mulDyField, basedataid);
			}
		}
		return dynamicObjectCollection;
	}

    /**
     * Missing or empty data, including the empty-ids failure case, gives an empty map rather than
     * an error; any exception is rethrown as a KDBizException with only the original message.
     */
    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> getChgRuleByActionIds(List<Long> actionIds) {
        LOG.info("getChgRuleByActionIds_actionIds:{}", actionIds == null ? "null" : actionIds.toString());
        try {
            Map<String, Object> res = getNewChgRuleByActionIds(actionIds);
            if(res.get("data") == null || ((Map)res.get("data")).isEmpty()) {
                return new HashMap<>(0);
            }
            return (Map<Long, Map<String, DynamicObjectCollection>>)res.get("data");
        } catch(Exception exception) {
            throw new KDBizException(exception.getMessage());
        }
    }

    /**
     * Returns two maps keyed by action id: the id list per field key, and the comma-joined names
     * for the same keys in the same order. An empty rule result gives two empty maps.
     */
    @Override
    public Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> getChgRuleInfo(List<Long> actionIds) {
        Map<Long, Map<String, DynamicObjectCollection>> chgRuleByActionIds = getChgRuleByActionIds(actionIds);
        if(chgRuleByActionIds == null || chgRuleByActionIds.isEmpty()) {
            return new Tuple<>(new HashMap<>(0), new HashMap<>(0));
        }
        Map<Long, Map<String, List<Long>>> chgMap = new HashMap<>(actionIds.size());
        Map<Long, Map<String, String>> tipsMap = new HashMap<>();
        setChgRuleMapInfo(chgRuleByActionIds, chgMap, tipsMap);
        return new Tuple<>(chgMap, tipsMap);
    }

    private void setChgRuleMapInfo(Map<Long, Map<String, DynamicObjectCollection>> chgRuleByActionIds,
                                   Map<Long, Map<String, List<Long>>> chgMap, Map<Long, Map<String, String>> tipsMap) {
        if(chgRuleByActionIds == null) {
            return;
        }
        chgRuleByActionIds.forEach((key, value)-> {
            Map<String, List<Long>> chg = new HashMap<>();
            Map<String, String> tips = new HashMap<>();
            setMapInfo(value, chg, tips);
            chgMap.put(key, chg);
            tipsMap.put(key, tips);
        });
    }

    /**
     * A key whose collection is empty, or whose rows all lack a Long id, is left out of both maps,
     * so chg and tips always share the same keys.
     */
    private void setMapInfo(Map<String, DynamicObjectCollection> dyMap, Map<String, List<Long>> chg, Map<String, String> tips) {
        if(dyMap == null || dyMap.isEmpty()) {
            return;
        }
        dyMap.forEach((key, value) -> {
            if(CollectionUtils.isEmpty(value)) {
                return;
            }
            List<Long> longs = new ArrayList<>(value.size());
            StringBuilder stringBuilder = new StringBuilder();
            setInfoFromCollection(value, longs, stringBuilder);
            if(stringBuilder.length() > 0) {
                // Drops the trailing comma, so id 1 named A and id 2 named B give ids [1, 2] and
                // the tip "A,B".
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                chg.put(key, longs);
                tips.put(key, stringBuilder.toString());
            }
        });
    }

    private void setInfoFromCollection(DynamicObjectCollection collection, List<Long> longs, StringBuilder stringBuilder) {
        if(CollectionUtils.isEmpty(collection)) {
            return;
        }
        collection.stream().forEach(dy -> {
            // Rows whose id is not a Long are skipped entirely, which keeps ids and names paired
            // one to one; a name that comes back null is appended as the text null.
            if(dy.get("id") instanceof Long) {
                longs.add(dy.getLong("id"));
                stringBuilder.append(dy.getString("name")).append(',');
            }
        });
    }
}
