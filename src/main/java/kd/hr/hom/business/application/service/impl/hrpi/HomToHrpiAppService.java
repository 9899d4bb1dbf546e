/*
 * Links onboarding bills to the personnel (hrpi) and person-file (hpfs) services. The duplicate
 * check turns bill fields into check maps, calls the remote employee check, and turns the repeat
 * keys it returns into per-bill messages built from localized field labels. Results are keyed by a
 * string of compared field values, so the key built from a bill and the key built from the service
 * response must use the same fields, in the same order, with the same trimming. A second path
 * finds the teachers, direct leaders and organization heads of new hires, reads their contact rows
 * and passes them to the message service. The remaining methods wrap re-onboarding and appointment
 * lookups.
 */
package kd.hr.hom.business.application.service.impl.hrpi;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.impl.hpfs.helper.DirectLeaderHelper;
import kd.hr.hom.business.domain.hrpi.HrpiRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.sdk.hr.hom.business.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

public class HomToHrpiAppService implements IHomToHrpiAppService {
	private static final Log LOG = LogFactory.getLog(HomToHrpiAppService.class);
	/**
	 * Initial capacity of each per-person check map, which holds six entries: number, name, phone,
	 * cardno, cardtype and email.
	 */
	private static final int NUMBER_SEVEN = 7;
	/**
	 * Maps bill field names to the field names used by the hrpi check, for example
	 * "ba_em_empnumber" to "number". It is used to pick the response value that forms a result key
	 * and to decide which repeat keys appear in a message. A key name that is not listed here maps
	 * to null.
	 */
	public static final Map<String,String> homToHrpiMap=new ConcurrentHashMap<>(new ImmutableMap.Builder().put("phone","phone").put("ba_em_empnumber","number").put("peremail","email")
			.put("certificatenumber","cardno").put("certificatetype.id","cardtype").put("ba_em_name","name").build());
	/**
	 * 根据证件号码或联系电话匹配在职人员
	 *
	 * @param checkList 需要校验的人员集合
	 */
	@Override
	public List<Map<String, Object>> checkEmployeeByOpt(List<Map<String, Object>> checkList,
														String queryType) {
		// An empty or null list returns an empty list, so the remote service is never called with
		// nothing to check.
		if (CollectionUtils.isEmpty(checkList)) {
			return new ArrayList<>(1);
		}
		// Remote call into the hrpi employee service. Callers in this class pass "0" for a normal
		// onboarding check and "2" for a re-onboarding check. Each returned map is read for
		// "result", "checkhr", "checkbos" and the echoed person fields.
		return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService","checkEmployeeByOpt", new Object[]{checkList, queryType});
	}

	/**
	 * 根据证件号码或联系电话匹配在职人员
	 *
	 * @param checkList 需要校验的人员集合
	 * @return map key:keyName对应的值（keyName为空时为证件号码+联系电话）；value：校验结果
	 */
	@Override
	public Map<String, String> validPersonIsExist(List<Map<String, Object>> checkList,String keyName){
		// Defaults to a normal onboarding check, not a re-onboarding one.
		return validPersonIsExist(checkList,keyName,false);

	}
	@Override
	public Map<String, String> validPersonIsExist(List<Map<String, Object>> checkList,String keyName,boolean isReOnBrd) {
		if (CollectionUtils.isEmpty(checkList)) {
			return new HashMap<>(1);
		}
		LOG.info("===start checkPerson params=== checkList.size:{}",checkList.size());
		// Re-onboarding uses check type "2" and also changes how "checkbos" entries are counted in
		// handleCheckPersonResult.
		String checkType=isReOnBrd?"2":"0";
		final List<Map<String, Object>> checkPersonList = checkEmployeeByOpt(checkList,checkType);
		// An empty response gives an empty map, so callers cannot tell "no duplicates" from "no
		// answer". validOnePersonWithTip treats both as passing.
		if (CollectionUtils.isEmpty(checkPersonList)) {
			LOG.warn("checkPersonList is empty checkList.size:{}",checkList.size());
			return new HashMap<>(1);
		}
		Map<String, String> resMap = new HashMap<>(checkPersonList.size());
		String key;
		for (Map<String, Object> checkPersonMap : checkPersonList) {
            // With no key name, the key is card number followed by phone with no separator. For
            // example, cardno "A1" and phone "138" give "A1138". A missing value appears as the
            // text "null".
            if(HRStringUtils.isEmpty(keyName)){
                key=String.valueOf(checkPersonMap.get("cardno"))+checkPersonMap.get("phone");
            }else{
                key=String.valueOf(checkPersonMap.get(keyName));
            }
            // Each response row adds one entry to resMap. A later row with the same key replaces
            // the earlier one.
            handleCheckPersonResult(checkPersonMap, resMap, key,isReOnBrd);
        }
		return resMap;
	}
	@Override
	public Optional<String> validOnePersonWithTip(DynamicObject dy,String keyName) {
		// Wraps one bill in a single-element check list so the batch check can be reused. The
		// result is empty when the bill passes and holds a message when it duplicates an employee.
		List<Map<String, Object>> checkList = new ArrayList<>(2);
		Map<String, Object> tmpMap = new HashMap<>(NUMBER_SEVEN);
		tmpMap.put("number", dy.getString("ba_em_empnumber"));
		tmpMap.put("name", dy.getString("ba_em_name"));
		tmpMap.put("phone", dy.getString("phone"));
		// Without a certificate number, the card number is sent as "" and the card type as 0, so
		// the type is never compared on its own.
		if (!HRStringUtils.isEmpty(dy.getString("certificatenumber"))) {
			tmpMap.put("cardno", dy.getString("certificatenumber"));
			tmpMap.put("cardtype", dy.get("certificatetype")==null? 0: dy.getLong("certificatetype.id"));
		}else {
			tmpMap.put("cardno", "");
			tmpMap.put("cardtype", 0L);
		}
		tmpMap.put("email", dy.getString("peremail"));
		checkList.add(tmpMap);
		// A bill whose view type equals the AGAIN code is checked as a re-onboarding.
		String viewType = dy.getString("viewtype");
		boolean isReOnBrd= HRStringUtils.equals(viewType, ViewTypeEnum.AGAIN.getCode());
		// The bill field name is translated to its hrpi name because the result map is keyed by
		// the value read from the response under that name.
		Map<String,String> oneMap=validPersonIsExist(checkList,keyName==null?null:homToHrpiMap.get(keyName),isReOnBrd);
		if(CollectionUtils.isEmpty(oneMap)) {
			return Optional.empty();
		}else{
			LOG.info("=== validPersonIsExist map start=== oneMap.size:{}",oneMap.size());
			String key;
            // This key must equal the one validPersonIsExist built from the response. For example,
            // with keyName "phone" both sides use the phone value. With no keyName both sides use
            // certificate number plus phone.
            if(HRStringUtils.isEmpty(keyName)){
              key = dy.getString("certificatenumber")+dy.getString("phone");
            }else{
                key=dy.getString(keyName);
            }
            // "true" marks a row with no reportable duplicate. Any other value is the '-'
            // separated list of repeat keys.
            if(HRStringUtils.equals(oneMap.get(key),"true")) {
                return Optional.empty();
            }else{
                String value=oneMap.get(key);
				StringBuilder msgBulid=new StringBuilder();
				String msg=ResManager.loadKDString("与在职人员数据重复，请检查。", "HomToHrpi_0", "hr-hom-business");
				// Only the label that matches keyName is added before the fixed text "duplicates
				// an active employee". For example, repeat keys "phone-number-" with keyName
				// "phone" give only the phone label.
				buildValidPersonMsg(value,msgBulid, keyName==null?Collections.emptyList():Collections.singletonList(keyName));
				msgBulid.append(msg);
                return Optional.of(msgBulid.toString());
            }
        }
	}

	/**
	 * 通过证件号码和证件类型判断人员是否为前任员工
	 * @param credentialsNumbers	证件号码集合
	 * @param credentialsType		证件类型
	 */
	@Override
	public Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> credentialsNumbers, Long credentialsType) {
		// Delegates to the onboarding bill domain service. The result is returned unchanged.
		return IOnbrdBillDomainService.getInstance().isFormerEmployeeByCreNumberAndCreType(credentialsNumbers, credentialsType);
	}

	/**
	 * Returns bill id mapped to "" when the bill passes, or mapped to a message when it fails. The
	 * service is called at most twice: once for normal bills and once for re-onboarding bills.
	 */
	@Override
	public Map<Long, String> validAllPersonWithTip(List<DynamicObject> dys,List<String> keyNames) {
		//key--各校验字段值以'-'拼接
		if (CollectionUtils.isEmpty(dys)) {
			return new HashMap<>(1);
		}
		int size = dys.size();
		List<Map<String, Object>> onBrdCheckList = new ArrayList<>(size);
		List<Map<String, Object>> reOnBrdCheckList = new ArrayList<>(size);
		// A set removes duplicate field names. The same unchanged set is later copied into the
		// list used for the response keys, so both sides walk the fields in the same order.
		Set<String> fieldNameSet=new HashSet<>(keyNames);
		Map<Long,String> onBrdMap=new HashMap<>(size);
		for (DynamicObject dy:dys) {
			Map<String, Object> tmpMap = new HashMap<>(NUMBER_SEVEN);
			tmpMap.put("number", dy.getString("ba_em_empnumber"));
			tmpMap.put("name", dy.getString("ba_em_name"));
			tmpMap.put("phone", dy.getString("phone"));
			if (!HRStringUtils.isEmpty(dy.getString("certificatenumber"))) {
				tmpMap.put("cardno", dy.getString("certificatenumber"));
				tmpMap.put("cardtype", dy.get("certificatetype")==null?0L: dy.getLong("certificatetype.id"));
			}else {
				tmpMap.put("cardno", "");
				tmpMap.put("cardtype", 0L);
			}
			tmpMap.put("email", dy.getString("peremail"));
			// Builds the bill's match key from the requested fields, each trimmed if it is a
			// string and followed by '-'. For example, fields phone and certificatetype.id give
			// "138-0-" when there is no certificate number.
			StringBuilder builder=new StringBuilder();
			for (String str :fieldNameSet) {
				Object value = dy.get(str);
				// Without a certificate number the type is written as "0", matching the card type
				// 0 sent in the request. The type left on the bill is not used in that case.
				if(HRStringUtils.equals(str,"certificatetype.id")
						&& HRStringUtils.isEmpty(dy.getString("certificatenumber"))) {
					builder.append('0').append('-');
				}else {
					builder.append(value instanceof String ? value.toString().trim():value).append('-');
				}
			}
			String value=builder.toString();
			// The key is stored per bill id and not used for lookup until the service results come
			// back, so several bills with equal field values share one result.
			onBrdMap.put(dy.getLong("id"),value);
			String viewType = dy.getString("viewtype");
			boolean isReOnBrd=HRStringUtils.equals(viewType, ViewTypeEnum.AGAIN.getCode());
			if(isReOnBrd){
				reOnBrdCheckList.add(tmpMap);
			}else {
				onBrdCheckList.add(tmpMap);
			}
		}
		Map<String,String> resMap=new HashMap<>(size);
		// Both calls use the list form of validPersonIsExist, which builds the response key from
		// the same field order as the bill key.
		Map<String,String> onBrdResMap=validPersonIsExist(onBrdCheckList,new ArrayList<>(fieldNameSet),false);
		Map<String,String> reOnBrdResMap=validPersonIsExist(reOnBrdCheckList,new ArrayList<>(fieldNameSet),true);
		resMap.putAll(onBrdResMap);
		// Re-onboarding results are merged after normal ones, so a re-onboarding result wins when
		// both groups produce the same key.
		resMap.putAll(reOnBrdResMap);
		// When neither call returned anything, the result is an empty map rather than one error
		// per bill.
		if(CollectionUtils.isEmpty(resMap)) {
			return new HashMap<>(1);
		}
        Map<Long,String> returnMap=new HashMap<>(size);
		String errMsg;
		StringBuilder msgBulid;
		for (Map.Entry<Long,String> entry:onBrdMap.entrySet()) {
			String value=entry.getValue();
			Long onbrdId=entry.getKey();
			if("true".equals(resMap.get(value))) {
				returnMap.put(onbrdId,"");
			}else {
				errMsg=resMap.get(value);
				msgBulid=new StringBuilder();
				// A bill whose key is missing from the results gets a "person service returned no
				// result" message instead of field labels.
				if(HRStringUtils.isEmpty(errMsg)) {
					msgBulid.append(ResManager.loadKDString("人员接口未返回查询结果。","HomToHrpi_5","hr-hom-business"));
				}else {
					buildValidPersonMsg(errMsg,msgBulid, keyNames);
				}
				returnMap.put(onbrdId,msgBulid.toString());
			}
		}

        return returnMap;
    }

	@Override
	public Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> onbrdBills,List<String> fieldNames) {
		if (CollectionUtils.isEmpty(onbrdBills)) {
			return new HashMap<>(1);
		}
		// The phone, employee number and name fields are always checked, in addition to the
		// requested ones.
		Set<String> fieldNameSet= Sets.newHashSet("phone","ba_em_empnumber","ba_em_name");
		fieldNameSet.addAll(fieldNames);
		int size = onbrdBills.size();

		// The check itself runs inside PreOnBrdCommonUtil. Each returned map carries "result",
		// "checkhr" and "prepkid".
		List<Map<String, Object>> onBrdCheckList = PreOnBrdCommonUtil.genOnBrdCheckList(onbrdBills,fieldNameSet);

		Map<String,String> resultMap = new HashMap<>(onbrdBills.size());

		for (Map<String, Object> stringObjectMap : onBrdCheckList) {
			// Passing rows and rows with no hr repeat details are left out, so the result map only
			// holds bills that have a message.
			if (Boolean.TRUE.equals(stringObjectMap.get("result"))) {
				continue;
			}
			List<Map<String, String>> checkhr = (List<Map<String, String>>) stringObjectMap.get("checkhr");
			if (CollectionUtils.isEmpty(checkhr)) {
				continue;
			}
			StringBuilder msgBulid = new StringBuilder();
			// Repeat details are grouped by "repeatnumber", and each group adds one part to the
			// same message through getPersonRepeatMsg.
			Map<String, List<Map<String, String>>> groupByRepeatNumber = checkhr.stream().collect(Collectors.groupingBy(c -> c.get("repeatnumber")));
			LOG.info("checkAndTipByPersonFieldsForPre.groupByRepeatNumber：{}",groupByRepeatNumber);

			Collection<List<Map<String, String>>> listCollection = groupByRepeatNumber.values();
			for (List<Map<String, String>> check : listCollection) {
				msgBulid = PreOnBrdCommonUtil.getPersonRepeatMsg(msgBulid,check);
			}
			String prepkid = (String) stringObjectMap.get("prepkid");
			// Results are keyed by the bill's "prepkid", not by its id.
			resultMap.put(prepkid,msgBulid.toString());
			LOG.info("checkAndTipByPersonFieldsForPre.prepkid：{}",prepkid);
			LOG.info("checkAndTipByPersonFieldsForPre.msgBulid：{}",msgBulid.toString());
		}
		return resultMap;
	}


	/**
	 * Splits a repeat-key list such as "phone-number-" on '-' and appends the label for each key.
	 * With key names given, only the keys whose hrpi name matches one of them are appended. With
	 * an empty list, every key is appended.
	 */
	private void buildValidPersonMsg(String errMsg,StringBuilder msgBulid,List<String> keyNames) {
	    String[] strs = errMsg.split("-");
		Map<String,String> msgMap=buildMsgMap();
		for (String str :strs) {
			if (!CollectionUtils.isEmpty(keyNames)){
			    for (String keyName :keyNames) {
                    // Key names are bill field names, so they are translated before comparing with
                    // the hrpi repeat keys.
                    String hrpiKeyName=homToHrpiMap.get(keyName);
                    if (HRStringUtils.equals(str, hrpiKeyName)) {
                        msgBulid.append(msgMap.get(str));
                        break;
                    }
                }
			}else {
				msgBulid.append(msgMap.get(str));
			}
		}
	}
	@Override
	public Map<String, String> validPersonIsExist(List<Map<String, Object>> checkList,List<String> keyNames) {
		// Defaults to a normal onboarding check.
		return validPersonIsExist(checkList,keyNames,false);
	}
	@Override
	public Map<String, String> validPersonIsExist(List<Map<String, Object>> checkList,List<String> keyNames,boolean isReOnBrd) {
		if (CollectionUtils.isEmpty(checkList)) {
			return new HashMap<>(1);
		}
		LOG.info("===start checkPerson params===checkList.size:{}",checkList.size());
		String checkType=isReOnBrd?"2":"0";
		final List<Map<String, Object>> checkPersonList = checkEmployeeByOpt(checkList,checkType);
		if (CollectionUtils.isEmpty(checkPersonList)) {
			LOG.warn("checkPersonList is empty,checkList.size:{}",checkList.size());
			return new HashMap<>(1);
		}
		LOG.info("===end checkPerson ===checkPersonList.size:{}",checkPersonList.size());
		Map<String, String> resMap = new HashMap<>(checkPersonList.size());
		String key;
		for (Map<String, Object> checkPersonMap : checkPersonList) {
			// An empty key-name list falls back to the card number plus phone key used by the
			// single-key overload.
			if (CollectionUtils.isEmpty(keyNames)) {
				key = String.valueOf(checkPersonMap.get("cardno")) + checkPersonMap.get("phone");
			} else {
				StringBuilder builder = new StringBuilder();
				Object value;
				// Each key name is translated to its hrpi name and the response value is trimmed
				// and followed by '-'. This matches the bill-side key built in
				// validAllPersonWithTip.
				for (String str : keyNames) {
					String keyName = homToHrpiMap.get(str);
					value = checkPersonMap.get(keyName);
					builder.append(value instanceof String ? value.toString().trim():value).append('-');
				}
				key = builder.toString();
			}
			handleCheckPersonResult(checkPersonMap, resMap, key,isReOnBrd);
		}
		return resMap;
	}
	/**
	 * Turns one response row into a result entry. Hr repeats are always counted, while bos repeats
	 * are limited to enabled records during re-onboarding.
	 */
	private void handleCheckPersonResult(Map<String, Object> checkPersonMap, Map<String, String> resMap, String key,
										 boolean isReOnBrd) {
		LOG.info("isReOnBrd:{}", isReOnBrd);
		// The response must contain a boolean "result". Unboxing fails if it is missing.
		boolean res=(boolean)checkPersonMap.get("result");
		StringBuilder strBuild = new StringBuilder();
		checkRepeatKey(checkPersonMap,strBuild,"checkhr",false);
		checkRepeatKey(checkPersonMap,strBuild,"checkbos",isReOnBrd);
		String msg = strBuild.toString();
		// A row is stored as a failure only when the service reports false and at least one repeat
		// key was collected. A false result with no keys counts as "true".
		if (!res && !HRStringUtils.isEmpty(msg)) {
			resMap.put(key, msg);
		}else {
			resMap.put(key, "true");
		}
	}

	@Override
	public void sendMessageToLeaderAndTeacher(List<DynamicObject> dys) {
		if (CollectionUtils.isEmpty(dys)) {
			return;
		}
		// Every exception is caught and logged, so a messaging failure never reaches the caller
		// and nothing is rethrown.
		try {
			// 分别给入职人员的老师、上级和组织负责人发送消息
			List<Long> teacherIdList=new ArrayList<>(dys.size());
			Map<Long,List<Long>> teachOnbrdMap=new HashMap<>(dys.size());
			Map<Long,List<Long>> leaderOnbrdMap=new HashMap<>(dys.size());
			Map<Long,List<Long>> responOnbrdMap=new HashMap<>(dys.size());
			Map<DynamicObject,Long> dynVsIdMap=new HashMap<>(dys.size());
			List<DynamicObject> responOnbrdList=new ArrayList<>(dys.size());
			String selProp=new StringBuilder().append("phone").append(",")
					.append("employee.id").append(",").append("employee.name").append(",").append("peremail").append(",").append("sysname").toString();
			for (DynamicObject dy :dys) {
				DynamicObjectCollection teacherDy=dy.getDynamicObjectCollection("teacher");
				if (HRCollUtil.isNotEmpty(teacherDy)) {
					// Teacher ids are read from the multi-select base data field and recorded both
					// as a flat list and per bill id.
					List<Long> teacherIds=teacherDy.stream().map(x->x.getLong("fbasedataid.id")).collect(Collectors.toList());
					teacherIdList.addAll(teacherIds);
					teachOnbrdMap.put(dy.getLong("id"),teacherIds);
				}
				// Generates a new hrpi_employee id for each bill to serve as the lookup key in the
				// leader query. buildOnbrdLearMap maps the results back to bill ids through
				// dynVsIdMap.
				long dummyId = ORM.create().genLongId("hrpi_employee");
				dynVsIdMap.put(dy, dummyId);
				responOnbrdList.add(dy);
			}
			List<Map<String, Object>> paramList=DirectLeaderHelper.buildParamMap(dys.toArray(new DynamicObject[0]),dynVsIdMap,true);
			LOG.info("===sendMessageToLeaderAndTeacher getMainChargeInfoByOrg start=== responOnbrdList.size:{}",responOnbrdList.size());
			// Fetches organization heads for all bills. The returned map is keyed by admin org id,
			// which is read from each bill's ba_po_adminorg.
			Map<Long, List<Map<String, Object>>> responMap=IPersonFileIntegrateService.getInstance().getListMainChargeInfoByOrg(responOnbrdList.toArray(new DynamicObject[dys.size()]));
			LOG.info("===sendMessageToLeaderAndTeacher getMainChargeInfoByOrg end=== responOnbrdList.size:{}",responOnbrdList.size());
			if(!CollectionUtils.isEmpty(responMap) && !CollectionUtils.isEmpty(responOnbrdList) && !CollectionUtils.isEmpty(responMap)) {
				responOnbrdMap=bulidResponOnbrdMap(responOnbrdList,responMap);
				LOG.info("===sendMessageToLeaderAndTeacher bulidResponOnbrdMap:{}===",responOnbrdMap);
			}
			// The leader lookup runs only when DirectLeaderHelper produced parameters. Its results
			// are keyed by the generated ids.
			if (!CollectionUtils.isEmpty(paramList)) {
				LOG.info("===sendMessageToLeaderAndTeacher getLeaderByPositonIdHrpi start=== paramList.size",paramList.size());
				Map<Long, List<Map<String, Object>>> leaderMap= IPersonFileIntegrateService.getInstance().getLeaderByRuleFromHRPI(paramList);
				LOG.info("===sendMessageToLeaderAndTeacher paramList:{}; leaderMap: {} ",paramList,leaderMap);
				leaderOnbrdMap=buildOnbrdLearMap(leaderMap,dynVsIdMap);
				LOG.info("===sendMessageToLeaderAndTeacher buildOnbrdLearMap:{}===",leaderOnbrdMap);
			}
			// Each group gets one contact query and is sent only when at least one person has a
			// phone number.
			if (!CollectionUtils.isEmpty(teacherIdList) && !CollectionUtils.isEmpty(teachOnbrdMap)) {
				LOG.info("===teachOnbrPhoneMap start===");
				Map<Long,List<Map<Long,Map<String,String>>>> teachOnbrPhoneMap=buildOnbrdPhoneMap(teacherIdList,teachOnbrdMap,selProp);
				if (!CollectionUtils.isEmpty(teachOnbrPhoneMap)) {
					LOG.info("===teachOnbrPhoneMap end===");
					ServiceFactory.getService(ISendMessageService.class).sendMessage(teachOnbrPhoneMap, RuleEngineSceneNumberEnum.HOMSCE_TEACHER_MESSAGE);
				}
			}

			if (!CollectionUtils.isEmpty(leaderOnbrdMap)) {
				LOG.info("===leaderOnbrdMap start===");
				Map<Long,List<Map<Long,Map<String,String>>>> leaderOnbrdPhoneMap=buildOnbrdPhoneMap(leaderOnbrdMap,selProp);
				if (!CollectionUtils.isEmpty(leaderOnbrdPhoneMap)) {
					LOG.info("===leaderOnbrdPhoneMap end===");
					ServiceFactory.getService(ISendMessageService.class).sendMessage(leaderOnbrdPhoneMap,RuleEngineSceneNumberEnum.HOMSCE_LEADER_MESSAGE);
				}
			}

			if (!CollectionUtils.isEmpty(responOnbrdMap)) {
				LOG.info("===responOnbrdMap start===");
				Map<Long,List<Map<Long,Map<String,String>>>> responListMap=buildOnbrdPhoneMap(responOnbrdMap,selProp);
				if (!CollectionUtils.isEmpty(responListMap)) {
					LOG.info("===responListMap end===");
					ServiceFactory.getService(ISendMessageService.class).sendMessage(responListMap,RuleEngineSceneNumberEnum.HOMSCE_RESPONSIBLE_MESSAGE);
				}
			}
		} catch (Exception exp) {
            LOG.error("===sendMessageToLeaderAndTeacher===", exp);
        }
    }

	/**
	 * Maps each bill id to the employee ids of its leaders. It looks up the leader list under the
	 * id generated for that bill and skips entries whose "employee.id" cannot be read as a long.
	 */
	private Map<Long, List<Long>> buildOnbrdLearMap(Map<Long, List<Map<String, Object>>> leaderMap,Map<DynamicObject,Long> dynVsIdMap){
		Map<Long, List<Long>> responOnbrdMap = new HashMap<>(dynVsIdMap.size());
		for ( Map.Entry<DynamicObject,Long> onbrd :  dynVsIdMap.entrySet()) {
			Long key=onbrd.getValue();
			List<Map<String, Object>> learMap = leaderMap.get(key);
			if (HRCollUtil.isNotEmpty(learMap)) {
				List<Long> employeeId = learMap.stream().map(item -> HRJSONUtils.getLongValOfCustomParam(item.get("employee.id")))
						.filter(Objects::nonNull).collect(Collectors.toList());
				responOnbrdMap.put(onbrd.getKey().getLong("id"),employeeId);
			}
		}
		return responOnbrdMap;
	}
	/**
	 * Maps each bill id to the employee ids of its admin org's heads. Bills without an admin org
	 * are skipped, and only entries whose "employee" value is a Long are kept.
	 */
	private Map<Long, List<Long>> bulidResponOnbrdMap(List<DynamicObject> responOnbrdList,Map<Long,List<Map<String, Object>>> responMap) {
		Map<Long,List<Long>> responOnbrdMap=new HashMap<>(responOnbrdList.size());
		for (DynamicObject onbrd : responOnbrdList) {
			DynamicObject adminorgDy=onbrd.getDynamicObject("ba_po_adminorg");
			if (adminorgDy==null) {
				continue;
			}
			Long adminorgId=adminorgDy.getLong("id");
			List<Map<String,Object>> responList=responMap.get(adminorgId);
			if (!CollectionUtils.isEmpty(responList)) {
				responOnbrdMap.put(onbrd.getLong("id"),responList.stream().filter(map->map.get("employee") instanceof  Long).
						map(map->(Long) map.get("employee")).collect(Collectors.toList()));
			}
		}
		return responOnbrdMap;
	}
	/**
	 * Reads all contact rows for every person in the map with one query, then splits them per
	 * bill. Bills whose people have no phone number are left out.
	 */
	private Map<Long,List<Map<Long,Map<String,String>>>> buildOnbrdPhoneMap(Map<Long, List<Long>> leaderOnbrdMap,String selProp) {
		List<Long> personIdList = new ArrayList<>();
		for (Map.Entry<Long, List<Long>> entry : leaderOnbrdMap.entrySet()) {
			personIdList.addAll(entry.getValue());
		}
		DynamicObject[] personAttachList=HrpiRepository.queryHrpiAttachedData("hrpi_percontact",selProp
				,new QFilter[]{new QFilter("employee", "in",personIdList)});
		if (ArrayUtils.isEmpty(personAttachList)) {
			return new HashMap<>(1);
		}
		Map<Long,List<Map<Long,Map<String,String>>>> phoneMap=new HashMap<>(leaderOnbrdMap.size());
		for (Map.Entry<Long, List<Long>> entry : leaderOnbrdMap.entrySet()) {
			Long onbrdId=entry.getKey();
			List<Long> pesontTmpList = entry.getValue();
			List<Map<Long,Map<String,String>>> phoneList=buildPhoneList(personAttachList,pesontTmpList);
			if (!CollectionUtils.isEmpty(phoneList)) {
				phoneMap.put(onbrdId,phoneList);
			}
		}
		return phoneMap;
	}

	/**
	 * Each contact row with a non-empty phone whose employee is in the given list becomes its own
	 * single-entry map of person id to name, phone and email. Two rows for the same employee give
	 * two entries.
	 */
	private List<Map<Long,Map<String,String>>> buildPhoneList(DynamicObject[] personAttachList,List<Long> pesontTmpList) {
		List<Map<Long,Map<String,String>>> phoneList=new ArrayList<>();
		for (DynamicObject person :personAttachList) {
			Long personId=person.getLong("employee.id");
			String personName=person.getString("employee.name");
			String phone=person.getString("phone");
			String email=person.getString("peremail");
			if (!HRStringUtils.isEmpty(phone) && pesontTmpList.contains(personId)) {
				Map<Long,Map<String,String>> tmpMap=new HashMap<>(1);
				Map<String,String> concatMap=new HashMap<>(16);
				concatMap.put("name",personName);
				concatMap.put("phone",phone);
				concatMap.put("email",email);
				tmpMap.put(personId,concatMap);
				phoneList.add(tmpMap);
			}
		}
		return phoneList;

	}

	/**
	 * Same as the map-only overload, but the id list for the query is supplied by the caller. For
	 * teachers, that is the flat list gathered while reading the bills.
	 */
	private Map<Long,List<Map<Long,Map<String,String>>>>  buildOnbrdPhoneMap(List<Long> personIdList,Map<Long, List<Long>> onbrdMap,String selProp) {
		DynamicObject[] personAttachList=HrpiRepository.queryHrpiAttachedData("hrpi_percontact",selProp
				,new QFilter[]{new QFilter("employee", "in",personIdList)});
		if (ArrayUtils.isEmpty(personAttachList)) {
			return new HashMap<>(1);
		}
		Map<Long,List<Map<Long,Map<String,String>>>> phoneMap=new HashMap<>(onbrdMap.size());
		for (Map.Entry<Long, List<Long>> entry : onbrdMap.entrySet()) {
			Long onbrdId=entry.getKey();
			List<Long> pesonIdTmp = entry.getValue();
			List<Map<Long,Map<String,String>>> phoneList=buildPhoneList(personAttachList,pesonIdTmp);
			if (!CollectionUtils.isEmpty(phoneList)) {
				phoneMap.put(onbrdId,phoneList);
			}
		}
		return phoneMap;
	}

	/**
	 * Reads the list under "checkhr" or "checkbos" and appends its repeat keys. A missing list
	 * adds nothing, and the list is cast to ArrayList.
	 */
	private void checkRepeatKey(Map<String, Object> checkPersonMap,StringBuilder strBuild,String type,boolean isValidForbidden) {
		if(checkPersonMap.get(type) != null) {
			List<Map<String, Object>> checkResultList = (ArrayList<Map<String, Object>>) checkPersonMap.get(type);
			buildMsg(strBuild,checkResultList,isValidForbidden);
		}
	}
	private void buildMsg(StringBuilder strBuild, List<Map<String, Object>> checkResultList,boolean isValidForbidden){
		if (!CollectionUtils.isEmpty(checkResultList)) {
			String repeatKey;
			for (Map<String, Object> bosMap : checkResultList) {
				repeatKey = (String) bosMap.get("repeatkey");
				// Keys are deduplicated by searching the text built so far, so a key reported by
				// both checkhr and checkbos appears once.
				if (!strBuild.toString().contains(repeatKey)) {
					//isValidForbidden为true时，仅统计isforbidden==0（未停用）的记录
					if (isValidForbidden) {
						// "isforbidden" must be present whenever this filter is on, because
						// toString is called on it directly.
						if(HRStringUtils.equals(bosMap.get("isforbidden").toString(),"0")) {
							strBuild.append(repeatKey).append('-');
						}
					}else {
						strBuild.append(repeatKey).append('-');
					}
				}
			}
		}
	}

	/**
	 * Maps hrpi repeat keys to quoted, localized field labels. Only phone, number, email and
	 * cardno have labels.
	 */
	public static Map<String,String> buildMsgMap(){
		Map<String,String>  buildMap=new HashMap<>(4);
		buildMap.put("phone",ResManager.loadKDString("\"联系电话\"", "HomToHrpi_1", "hr-hom-business"));
		buildMap.put("number",ResManager.loadKDString("\"工号\"", "HomToHrpi_2", "hr-hom-business"));
		buildMap.put("email",ResManager.loadKDString("\"电子邮箱\"", "HomToHrpi_3", "hr-hom-business"));
		buildMap.put("cardno",ResManager.loadKDString("\"证件号码\"", "HomToHrpi_4", "hr-hom-business"));
		return buildMap;
	}

	/**
	 * 调用人员档案服务，获取再入职人员的信息
	 *
	 * @param employeeId 员工ID
	 */
	@Override
	public Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long employeeId) {
		LOG.info("###IHPFSPersonChgService.getHCFInfoForReOnboard params:{}", employeeId);
		// Remote call to the hpfs person change service. The result is cast without checks.
		return (Map<String, List<DynamicObject>>) HRMServiceHelper.invokeHRService("hpfs","IHPFSPersonChgService",
				"getHCFInfoForReOnboard", new Object[]{employeeId});
	}

	/**
	 * 根据员工ID和任免单号查询任免关系
	 */
	@Override
	public DynamicObject[] queryAppointRemovErels(Long employeeId, String appdispatchnum) {
		LOG.info("###HomToHrpiAppService.queryAppointRemovErels param employeeId:{},appdispatchnum:{}", employeeId,appdispatchnum);
		// Reads company, admin org, position, employee-position relation and job from appointment
		// records matching the employee and dispatch number. Records must also match the fixed
		// type status and position status filters and must not be deleted.
		String selectFields = "company,adminorgvid,positionvid,empposrel,jobvid";
		QFilter qFilters = new QFilter("employee.id", "=", employeeId)
				.and(new QFilter("appointdispatchnymber", "=",appdispatchnum))
				.and(new QFilter("appointtypestatus", "=", "1"))
				.and(new QFilter("isdeleted", "=",false))
				.and(new QFilter("posstatus.id", "=", 1010L));
		DynamicObject[] appointRemovErels = HrpiRepository.queryHrpiAttachedData("hrpi_appointremoverel", selectFields, new QFilter[] { qFilters });
		LOG.info("###HomToHrpiAppService.queryAppointRemovErels result appointRemovErels length is :{}", appointRemovErels.length);
		return appointRemovErels;
	}

	/**
	 * 调用人员档案服务，批量获取再入职人员的信息
	 *
	 * @param defaultChgActionId     默认异动类型
	 * @param listOnbrdInfoMap 员工ID(在职人员)和入职异动信息映射(如有)
	 * @return 按员工ID分组的结果，调用失败或参数为空时返回空map
	 */
	@Override
	public Map<Long, Map<String, Map<String, Object>>> listHCFInfoForReOnboard(Long defaultChgActionId, List<Map<String, Object>> listOnbrdInfoMap) {
		LOG.info("###HomToHrpiAppService.listHCFInfoForReOnboard param defaultChgActionId:{},listOnbrdInfoMap:{}"
				, defaultChgActionId, listOnbrdInfoMap==null?"null":listOnbrdInfoMap.toString());
		// An empty change action id or an empty data list returns an immutable empty map without
		// calling the service.
		if(HOMObjectUtils.isEmptyWithDynamicObjectField(defaultChgActionId) || HRCollUtil.isEmpty(listOnbrdInfoMap)){
			return Collections.emptyMap();
		}
		Map<String, Object> requestMap = new HashMap<>(2);
		requestMap.put("defaultChgActionId", defaultChgActionId);
		requestMap.put("onboardData", listOnbrdInfoMap);
		Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs","IHPFSPersonChgService",
				"listHCFInfoForReOnboard", new Object[]{requestMap});
		// Only an explicit false in "success" is treated as failure. Any other response returns
		// its "data" entry, cast to a map keyed by employee id.
		if(Boolean.FALSE.equals(result.get("success"))){
			LOG.warn("###HomToHrpiAppService.listHCFInfoForReOnboard, errorMsg:{}", result.get("msg"));
			return Collections.emptyMap();
		}
		return (Map<Long, Map<String, Map<String, Object>>>)result.get("data");
	}

	/**
	 * 获取单个再入职人员的信息
	 *
	 * @param employeeId 员工ID(在职人员)
	 * @param chgActionId 入职异动类型(如有)
	 */
	@Override
	public Map<String, Map<String, Object>> getHCFInfoForReOnboard(Long employeeId, Long chgActionId) {
		LOG.info("###IHPFSPersonChgService.getHCFInfoForReOnboard employeeId:{}, chgActionId:{}",employeeId, chgActionId);
		// Builds a one-entry batch request, using the same change action id both as the default
		// and on the row itself.
		List<Map<String, Object>> onboardData = new ArrayList<>();
		Map<String, Object> data = new HashMap<>(2);
		data.put("employeeId", employeeId);
		data.put("chgActionId", chgActionId);
		onboardData.add(data);
		Map<Long, Map<String, Map<String, Object>>> listHCFInfoMap = listHCFInfoForReOnboard(chgActionId, onboardData);
		if(HRMapUtils.isEmpty(listHCFInfoMap)){
			return Collections.emptyMap();
		}
		// Returns the entry for this employee, or null when the service answered but gave no data
		// for that id.
		return listHCFInfoMap.get(employeeId);
	}
}
