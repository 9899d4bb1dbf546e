/*
 * Assigns employee numbers from a code rule to onboarding bills whose org has the autogennumber
 * parameter set, and writes each number back onto its bill. It also stores in the form's page
 * cache both the generated numbers ("cacheautogennumber") and one recycle entry per bill
 * ("cacheautogennumberterm"). saveSuccessRecycleNumber and recycleNumber(view, ...) later read
 * those cache entries and hand unused numbers back through RuleCodeUtils.recycleNumber. That work
 * runs on a shared pool and skips numbers already stored on a hom_onbrdbillbase record.
 * generateNumber must therefore run on the same view first, or there is nothing to recycle.
 * showNumberNotMatchTips and showTipInfo notify the user when auto numbering is on but a bill
 * still has no number.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.sdk.hr.hom.common.utils.RuleCodeUtils;

public class GenerateNumberUtil {

	private static final Log LOG = LogFactory.getLog(GenerateNumberUtil.class);
	/**
	 * Shared by both recycle paths. Tasks submitted here finish after the calling method has
	 * returned, so callers see neither the outcome nor any exception of a recycle.
	 */
	private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("GenNumberUtil#&", 10, 1000);

	/**
	 * A missing parameter counts as false. The value is cast straight to boolean, so anything
	 * other than a Boolean throws ClassCastException.
	 */
	public static boolean isAutoGenNum(long orgId) {
		Object autoGenNumber = HomAppConfigUtil.getHomAppParam("autogennumber", orgId);
		return autoGenNumber != null && (boolean) autoGenNumber;
	}

	/**
	 *
	 * @param genDys  待生成工号的单据
	 * @param view
	 * @return 生成的工号列表
	 */
	public static List<String> generateNumber(IFormView view, DynamicObject[] genDys, String genNode) {
		// Null or empty input gives a new mutable empty list, never null.
		if (HRArrayUtils.isEmpty(genDys)) {
			return new ArrayList<>();
		}
		// Only bills with an empty ba_em_empnumber go on. For example, of three bills where one is
		// already numbered, two reach doGenerateNumber, and the numbered one keeps its value.
		List<DynamicObject> needGenDys = Arrays.stream(genDys)
				.filter(dy -> HRStringUtils.isEmpty(dy.getString("ba_em_empnumber"))).collect(Collectors.toList());
		if (needGenDys.isEmpty()) {
			return new ArrayList<>();
		}
		return doGenerateNumber(view, needGenDys, genNode);
	}

	/**
	 * The returned list holds only numbers that were actually produced, in bill order. It can be
	 * shorter than needGenDys when an org has auto numbering off or the rule yields nothing.
	 */
	private static List<String> doGenerateNumber(IFormView view, List<DynamicObject> needGenDys, String genNode) {
		List<Map<String, Object>> recycleInfoList = new ArrayList<>(needGenDys.size());
		List<String> numberList = new ArrayList<>(needGenDys.size());
		List<Long> pkIds = needGenDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		LOG.info("generateNumber_start, genNode:{}-->needGenCount-->{}-->pkIds-->{}", genNode, needGenDys.size(),
				pkIds);
		boolean hasFailed = false;
		List<String> failedNames = new ArrayList<>(needGenDys.size());
		for (DynamicObject onBrdDy : needGenDys) {
			long orgId = onBrdDy.getLong("org.id");
			// The parameter is read per bill, so a batch spanning several orgs is handled bill by
			// bill. Bills of orgs with the flag off get no number, no recycle entry and no failure
			// tip.
			boolean autoGenNumber = isAutoGenNum(orgId);
			if (!autoGenNumber) {
				continue;
			}
			List<String> currentNumberList = new ArrayList<>(1);
			// A new empty hom_employeeno object, with the bill attached under onbrdbill, is what
			// gets passed to the code rule for this one bill.
			HRBaseServiceHelper employeeNoServiceHelper = new HRBaseServiceHelper("hom_employeeno");
			DynamicObject employeeNoDy = employeeNoServiceHelper.generateEmptyDynamicObject();
			// 关联的单据
			employeeNoDy.set("onbrdbill", onBrdDy);
			String typeId = onBrdDy.getString("ba_e_laborreltype.id");
			// Both values are stored as strings. resolveBill later uses the labor relation type to
			// rebuild a bill when its id is no longer found in the database.
			Map<String, Object> cacheMap = new HashMap<>(4);
			cacheMap.put("ba_e_laborreltype", typeId);
			cacheMap.put("id", onBrdDy.getString("id"));
			// Requests one number; whatever the rule produces is appended to currentNumberList.
			RuleCodeUtils.codeRuleHandler(employeeNoDy, currentNumberList, 1, 1);
			if (CollectionUtil.isEmpty(currentNumberList)) {
				// 没生成到工号，仍记录回收信息，并记下失败单据的姓名
				cacheMap.put("ba_em_empnumber", "");
				recycleInfoList.add(cacheMap);
				failedNames.add(onBrdDy.getString("ba_em_name"));
				hasFailed = true;
				continue;
			}
			String number = currentNumberList.get(0);
			// Sets the number only on the caller's in-memory bill; nothing is saved here.
			onBrdDy.set("ba_em_empnumber", number);
			cacheMap.put("ba_em_empnumber", number);
			// 记录回收信息，存入缓存以便回收
			recycleInfoList.add(cacheMap);
			numberList.add(number);
		}
		LOG.info("generateNumber_end, successCount={}-->{}", numberList.size(), numberList);
		// Without a view nothing is cached and no tip is shown, so these numbers can later be
		// recycled only by passing bills to recycleNumber(List, DynamicObject[]). With a view,
		// each call overwrites the previous cache entries rather than adding to them.
		if (view != null) {
			// 生成回收缓存
			view.getPageCache().put("cacheautogennumberterm", SerializationUtils.toJsonString(recycleInfoList));
			// 缓存生成成功的工号
			view.getPageCache().put("cacheautogennumber", SerializationUtils.toJsonString(numberList));
			if (hasFailed) {
				if (needGenDys.size() == 1) {
					// 说明是单个调用，提示不需要名称
					failedNames = new ArrayList<>(4);
				}
				// Passing single=false lets showTipInfo list the names. For example, ["A","B"]
				// becomes "A、B" in front of the message, and an empty list leaves that prefix
				// blank.
				showTipInfo(view, failedNames,false);
			}
		}
		return numberList;
	}

	/**
	 * 通用的展示不能自动匹配工号规则的提示
	 */
	public static void showNumberNotMatchTips(DynamicObject[] billDys, List<Long> pkIds, String genNode, IFormView view, boolean parent) {
		// Checks passed-in bills together with hom_onbrdinfo records loaded by pkIds. Either
		// source may be null or empty.
		LOG.info("showNumberNotMatchTips, genNode:{}", genNode);
		List<DynamicObject> allDys = new ArrayList<>(16);
		if (HRArrayUtils.isNotEmpty(billDys)) {
			allDys.addAll(Arrays.asList(billDys));
		}
		if (CollectionUtils.isNotEmpty(pkIds)) {
			DynamicObject[] queryBillDys = HomCommonRepository.queryDynamicObjectByPks(
					"hom_onbrdinfo", "id,org,ba_em_empnumber", pkIds.toArray(new Long[0]));
			if (HRArrayUtils.isNotEmpty(queryBillDys)) {
				allDys.addAll(Arrays.asList(queryBillDys));
			}
		}
		// One bill whose org has auto numbering but whose number is still empty is enough to raise
		// a single generic tip that names no one.
		boolean autoGenNumberNotGen = false;
		for (DynamicObject billDy : allDys) {
			long orgId = billDy.getLong("org.id");
			boolean autoGenNumber = isAutoGenNum(orgId);
			String number = billDy.getString("ba_em_empnumber");
			if (autoGenNumber && HRStringUtils.isEmpty(number) ) {
				autoGenNumberNotGen = true;
			}
		}
		if (autoGenNumberNotGen) {
			IFormView showView = view;
			// With parent=true, the tip goes to the parent view when there is one and to view
			// otherwise. The matchnumberfailed flag is always written to view's own cache, not to
			// showView's.
			if (parent) {
				IFormView parentView = view.getParentView();
				if (parentView != null) {
					showView = parentView;
				}
			}
			// 标记工号匹配失败
			view.getPageCache().put("matchnumberfailed", "1");
			showTipInfo(showView, new ArrayList<>(), true);
		}
	}

	public static void showTipInfo(IFormView view, List<String> failedNames, boolean single) {
		// When single is true or there are no names, %s becomes an empty string; otherwise the
		// names are joined with "、".
		String namePart = single || CollectionUtils.isEmpty(failedNames) ? "" : String.join("、", failedNames);
		String caption = ResManager.loadKDString("%s未匹配到工号生成规则，请检查编码规则配置。",
				"GenNumberUtil_0", "hr-hom-formplugin", namePart);
		view.showTipNotification(caption);
	}

	/**
	 * 页面工号（pagenumber）与生成的工号不一致时回收生成的工号
	 * @param view
	 */
	public static void saveSuccessRecycleNumber(IFormView view) {
		// Only the first cached number is compared with the page cache's "pagenumber". If they
		// differ, including when pagenumber is missing, recycleNumber is called with a null set,
		// so every eligible cached number is returned, not only the first.
		String genAutoNumber = view.getPageCache().get("cacheautogennumber");
		if (HRStringUtils.isEmpty(genAutoNumber)) {
			return;
		}
		List<String> numberList = SerializationUtils.fromJsonString(genAutoNumber, List.class);
		if (CollectionUtils.isEmpty(numberList)) {
			return;
		}
		String number = view.getPageCache().get("pagenumber");
		String genNumber = numberList.get(0);
		LOG.info("回收工号_recycleNumber==numberList:{}-->{}", numberList, number);
		if (!HRStringUtils.equals(genNumber, number)) {
			// 异步回收
			recycleNumber(view, null);
		}
	}

	/**
	 * 直接回收单据上的工号
	 * @param billIds
	 */
	public static void recycleNumber(List<Long> billIds, DynamicObject[] billDys) {
		// Returns early only when both sources are empty; either one alone is enough to proceed.
		if (CollectionUtils.isEmpty(billIds) && HRArrayUtils.isEmpty(billDys)) {
			return;
		}
		List<DynamicObject> allDys = new ArrayList<>(16);
		if (HRArrayUtils.isNotEmpty(billDys)) {
			allDys.addAll(Arrays.asList(billDys));
		}
		if (CollectionUtils.isNotEmpty(billIds)) {
			DynamicObject[] queryBillDys = HomCommonRepository.queryDynamicObjectByPks(
					"hom_onbrdbillbase", "", null, billIds.toArray(new Object[0]));
			if (HRArrayUtils.isNotEmpty(queryBillDys)) {
				allDys.addAll(Arrays.asList(queryBillDys));
			}
		}
		if (CollectionUtils.isEmpty(allDys)) {
			return;
		}
		// This list is used only for logging; empty numbers are filtered inside the task.
		List<String> empNumberList = allDys.stream().map(dy -> dy.getString("ba_em_empnumber")).collect(Collectors.toList());
		LOG.info("删除回收工号_recycleNumber-->{}", empNumberList);
		HRBaseServiceHelper employeeNoServiceHelper = new HRBaseServiceHelper("hom_employeeno");
		// Each non-empty number on the bills is returned as it stands. Unlike doRecycleNumber,
		// this path does not check whether another bill already holds the number.
		THREAD_POOL.execute(() -> {
			for (DynamicObject billDy : allDys) {
				// 获取绑定的工号进行回收
				String number = billDy.getString("ba_em_empnumber");
				if (HRStringUtils.isNotEmpty(number)) {
					toRecycleNumber(employeeNoServiceHelper, number, billDy);
				}
			}
		});
	}

	/**
	 * 回收页面缓存中生成的工号
	 * @param view
	 * @param recycleNumberSet 参数为空为回收全部可回收的工号，不空时回收指定的工号集合
	 */
	public static void recycleNumber(IFormView view, Set<String> recycleNumberSet) {
		// A null or empty recycleNumberSet means every cached number is a candidate; otherwise
		// only numbers in the set are.
		String genAutoNumber = view.getPageCache().get("cacheautogennumber");
		if (HRStringUtils.isEmpty(genAutoNumber)) {
			return;
		}
		List<String> numberList = SerializationUtils.fromJsonString(genAutoNumber, List.class);
		if (numberList == null || numberList.isEmpty()) {
			return;
		}
		String genTerm = view.getPageCache().get("cacheautogennumberterm");
		List<Map<String, Object>> termList = HRStringUtils.isNotEmpty(genTerm) ?
				SerializationUtils.fromJsonString(genTerm, List.class) : new ArrayList<>();
		Map<String, Map<String, Object>> numberToTermMap = new HashMap<>(termList.size());
		List<Long> ids = new ArrayList<>(termList.size());
		// Every recycle entry adds its id to the query, including failed entries with an empty
		// number. An id that cannot be parsed becomes 0.
		for (Map<String, Object> map : termList) {
			Object pkIdObj = map.get("id");
			long pkId = getPkId(pkIdObj);
			ids.add(pkId);
			Object genNumber = map.get("ba_em_empnumber");
			if (genNumber instanceof String) {
				numberToTermMap.put((String) genNumber, map);
			}
		}
		DynamicObject[] dys = ids.isEmpty() ? new DynamicObject[0] :
				HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbillbase",
						"", null, ids.toArray(new Object[0]));
		Map<Long, DynamicObject> billMap = new HashMap<>(16);
		if (HRArrayUtils.isNotEmpty(dys)) {
			// If the query returns the same id twice, the merge function keeps the first object.
			billMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,
					(k1,k2) -> k1));
		}
		// 异步回收
		doRecycleNumber(numberList, recycleNumberSet, numberToTermMap, billMap);
	}

	private static void doRecycleNumber(List<String> numberList, Set<String> recycleNumberSet,
										Map<String, Map<String, Object>> numberToTermMap,
										Map<Long, DynamicObject> billMap) {
		HRBaseServiceHelper employeeNoServiceHelper = new HRBaseServiceHelper("hom_employeeno");
		HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hom_onbrdbillbase");
		// This in-use query runs on the calling thread before hand-off. For example, with cached
		// ["E1","E2"] and E1 already saved on a bill, only E2 is recycled.
		DynamicObject[] existDys = HomCommonRepository.queryDynamicObjects(
				"hom_onbrdbillbase", "ba_em_empnumber", new QFilter("ba_em_empnumber", "in", numberList.toArray()));
		Set<String> existNumbers = HRArrayUtils.isEmpty(existDys) ? new HashSet<>(0) :
				Arrays.stream(existDys).map(dy -> dy.getString("ba_em_empnumber")).collect(Collectors.toSet());
		LOG.info("回收工号_doRecycleNumber-->numberList:{}-->existNumbers:{}", numberList, existNumbers);
		// 已被单据使用的工号不回收
		THREAD_POOL.execute(() -> {
			for (String number : numberList) {
				// A number is dropped if it is outside a non-empty recycleNumberSet, and then
				// dropped if it is in use.
				if (CollectionUtils.isNotEmpty(recycleNumberSet) && !recycleNumberSet.contains(number)) {
					continue;
				}
				if (existNumbers.contains(number)) {
					continue;
				}
				// A number with no recycle entry resolves to a null bill and is recycled without
				// an onbrdbill link.
				Map<String, Object> recMap = numberToTermMap.get(number);
				DynamicObject billDy = resolveBill(recMap, billMap, billHelper);
				toRecycleNumber(employeeNoServiceHelper, number, billDy);
			}
		});
	}

	/**
	 * 回收工号
	 */
	private static void toRecycleNumber(HRBaseServiceHelper employeeNoServiceHelper, String number, DynamicObject billDy) {
		// Each recycle gets its own empty hom_employeeno object, and the bill is attached only
		// when one was resolved.
		DynamicObject employeeNoDy = employeeNoServiceHelper.generateEmptyDynamicObject();
		if (billDy != null) {
			employeeNoDy.set("onbrdbill", billDy);
		}
		RuleCodeUtils.recycleNumber(employeeNoDy, number);
	}

	/**
	 * 获取回收工号所需的入职单据，未查到时按劳动关系类型构造空单据
	 */
	private static DynamicObject resolveBill(Map<String, Object> recMap,
											 Map<Long, DynamicObject> billMap, HRBaseServiceHelper billHelper) {
		// Resolution order: first the bill loaded by the entry's id, then an empty
		// hom_onbrdbillbase object carrying only the labor relation type stored in the entry.
		if (recMap == null) {
			return null;
		}
		Object pkIdObj = recMap.get("id");
		DynamicObject existDy = billMap.get(getPkId(pkIdObj));
		if (existDy != null) {
			return existDy;
		}
		DynamicObject billDy = billHelper.generateEmptyDynamicObject();
		Object laborRelType = recMap.get("ba_e_laborreltype");
		// The type is stored as a String by doGenerateNumber; any other type leaves
		// ba_e_laborreltype unset on the empty bill.
		if (laborRelType instanceof String) {
			DynamicObject typeDy = HomCommonRepository.queryDynamicObjectByPk("hbss_laborreltype", null,
								Long.parseLong((String) laborRelType));
			billDy.set("ba_e_laborreltype", typeDy);
		}
		return billDy;
	}

	/**
	 * 转long类型的pkId
	 * @param pkIdObj
	 * @return
	 */
	private static long getPkId(Object pkIdObj) {
		// A String is parsed, a non-zero Long is used as is, and anything else, such as an
		// Integer, gives 0. For example, "123" gives 123, while "abc" logs the error and gives 0.
		// Because doGenerateNumber stores the id with getString, the String branch is the usual
		// path.
		try {
			if (pkIdObj instanceof String) {
				long pkId = Long.parseLong((String) pkIdObj);
				if (pkId != 0L) {
					return pkId;
				}
				return 0L;
			} else if (pkIdObj instanceof Long && (long) pkIdObj != 0L) {
				return (long) pkIdObj;
			}
			return 0L;
		} catch (Exception ex) {
			LOG.error("resolveBill_getPkId_error", ex);
			return 0L;
		}
	}
}
