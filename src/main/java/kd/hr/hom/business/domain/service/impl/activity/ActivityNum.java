/*
 * Groups the fixed lookup data used by onboarding activity pages: which activity item types need
 * handling, which bill statuses each tab queries, which pages count as handling pages, and how
 * each bill status folds into one of three status numbers. All four constants are immutable Guava
 * collections, built once when the class loads and shared by every caller.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * STATUS_NUMBER_MAP folds five statuses into three numbers: to-assign, processing and rejected all
 * become statusnumber001, completed becomes statusnumber002 and terminated becomes
 * statusnumber003. STATUS_MAP keys are tab identifiers, and a tab missing from it gets null from
 * get. ImmutableMap.Builder rejects duplicate keys when build runs, so a repeated key fails class
 * loading.
 */
public class ActivityNum {

	/**
	 * 需要办理的活动事项类型
	 */
	public static final List<Long> HANDLE_ID_LIST = new ImmutableList.Builder<Long>()
			.add(ActivityNumberEnum.APPOINTMENT.getId())
			.add(ActivityNumberEnum.CHECKININFO.getId())
			.add(ActivityNumberEnum.DATAACCEPTANCE.getId())
			.add(ActivityNumberEnum.INDUCTIONINVITATION.getId())
			.add(ActivityNumberEnum.INFOAUDIT.getId())
			.add(ActivityNumberEnum.INFOCOLLECTION.getId())
			.build();
	
	
	/**
	 * 不同页签对应的查询的活动事项单状态
	 */
	public static final Map<String,List<String>> STATUS_MAP = new ImmutableMap.Builder<String, List<String>>()
			.put("hom_activeall_layout",           Arrays.asList(ActivityStatusEnum.PROCESSING.getValue(), ActivityStatusEnum.REJECTED.getValue()))
			.put("hom_collaborationall_lay",   Arrays.asList(ActivityStatusEnum.PROCESSING.getValue(), ActivityStatusEnum.REJECTED.getValue(), ActivityStatusEnum.TOASSIGN.getValue()))	
			.put("hom_activehandling_l",           Collections.singletonList(ActivityStatusEnum.PROCESSING.getValue()))
			.put("hom_collaborationing_lay",   	   Collections.singletonList(ActivityStatusEnum.PROCESSING.getValue()))	
			.build();
	
	
	/**
	 * 办理页面标识
	 */
	public static final List<String> HANDLE_PAGE = new ImmutableList.Builder<String>()
			.add("hom_activeall_layout").add("hom_activehandling_l")
			.add("hom_activehandle").add("hom_activecompleted_l").add("hom_activeterminated_l")
			.build();
	
	
	/**
	 * 活动事项单状态映射：
	 * 1、待指派、已驳回状态的都当作待办理
	 * 2、所有状态进行映射
	 *
	 */
	public static final Map<String, String> STATUS_NUMBER_MAP = new ImmutableMap.Builder<String, String>()
			.put(ActivityStatusEnum.TOASSIGN.getValue(), "statusnumber001")
			.put(ActivityStatusEnum.PROCESSING.getValue(), "statusnumber001")
			.put(ActivityStatusEnum.COMPLETED.getValue(), "statusnumber002")
			.put(ActivityStatusEnum.REJECTED.getValue(), "statusnumber001")
			.put(ActivityStatusEnum.TERMINATED.getValue(), "statusnumber003")
			.build();	
}
