/*
 * Declares the initialisation steps for lead data. Person fields and job and employee information
 * are filled from talent data over lists of HomCommonWrapper, which pair the new and old entity.
 * Other methods resolve HR business-unit groups per organisation, generate bill numbers from
 * coding rules singly or in batches, and sync wrapped entities to the middle platform. initType is
 * passed through to say where person values are read from. initBillInfo is deprecated, while
 * initOnbrdCommonInfo works directly on bill DynamicObjects. The two getHRBuOrgMap variants return
 * different shapes: one maps an org id to the group object, the other maps a string key to the
 * group id.
 */
package kd.hr.hom.business.domain.service.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * @Description 线索初始化领域服务接口
 */
public interface IOnbrdInfoInitService {

	/**
	 * 取线索初始化领域层默认实现
	 *
	 * @return 默认实现
	 */
	static IOnbrdInfoInitService getInstance() {
		// Resolves the IOnbrdInfoInitService implementation through ServiceFactory, keyed by this
		// interface's Class.
		return ServiceFactory.getService(IOnbrdInfoInitService.class);
	}

	/**
	 * 根据人才信息初始化人员信息
	 *
	 * @param wrapperList 待处理对象
	 * @param initType  初始化类型
	 */
	void initFieldValue(List<HomCommonWrapper> wrapperList, String initType);

	/**
	 * 初始化工作信息和雇员信息
	 *
	 * @param wrapperList 待处理对象
	 * @param initType 初始化类型
	 */
	void initJobInfos(List<HomCommonWrapper> wrapperList, String initType);

	/**
	 * 获取orgid和人力业务组
	 *
	 * @param orgs
	 * @return Map<Long, DynamicObject> Key为orgid，Value为人力业务组
	 */
	Map<Long, DynamicObject> getHRBuOrgMap(DynamicObject[] orgs);

	/**
	 * 获取orgid和人力业务组
	 *
	 * @param bills
	 * @return Map<String, Long>  Value为人力业务组id
	 */
	Map<String, Long> getHRBuOrgMapNew(List<DynamicObject> bills);

	/**
	 * 日期通用批量号生成
	 *
	 * @param entityName 实体
	 * @param codeRuleNumber 编码规则
	 * @param count 批量生成数量
	 * @param bills 动态对象集合
	 * @return 单据编号
	 */
	String[] getBatchNumberByCodeRule(String entityName, String codeRuleNumber, int count, DynamicObject[] bills);

	/**
	 * 编码规则生成单据编号
	 *
	 * @param entityName 实体
	 * @param codeRuleNumber 编码规则
	 * @param bill 动态对象
	 * @return 单据编号
	 */
	String getNumberByCodeRule(String entityName, String codeRuleNumber, DynamicObject bill);

	/**
	 * 批量生成编号
	 *
	 * @param bill DynamicObject
	 * @param codeRuleNumber 编码规则编号
	 * @param count 数量
	 * @return
	 */
	String[] getNumberByCodeRules(DynamicObject bill, String codeRuleNumber, int count);

	/**
	 * 同步信息到中台
	 *
	 * @param wrapperList HomCommonWrapper对象 包含入职申请新实体和旧实体
	 */
	void syncInfoToHcf(List<HomCommonWrapper> wrapperList);

	/**
	 * 初始化线索数据其他字段
	 *
	 * @param wrapperList 线索新旧实体
	 * @param initType 初始化类型(取人才库人员相关逻辑走数据层类或初始化方案时，取其字段值时使用)
	 */
	@Deprecated
	void initBillInfo(List<HomCommonWrapper> wrapperList, String initType);

	/**
	 * 初始化线索单据（计算及取值）
	 *
	 * @param bills 线索数据
	 * @param initType 初始化类型(取人才库人员相关逻辑走数据层类或初始化方案时，取其字段值时使用)
	 */
	void initOnbrdCommonInfo(List<DynamicObject> bills, String initType);
}
