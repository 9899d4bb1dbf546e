/*
 * Declares domain operations on onboarding application bills. It covers lookups by id or QFilter
 * conditions, single and batch saving, deletion by primary keys, and enrolment checks by bill ids
 * or by talent-pool person id. It also covers operability and audit-status checks, certificate,
 * phone and email uniqueness checks, setting the wait-for-check-in status, counting by filters,
 * and cadre-information validation during import. Implementations are obtained through
 * getInstance. The checks return results in different shapes. isEnrolled(Object[]) collapses
 * several bills into one boolean, while isEnrolledInfos returns the enrolled bills themselves.
 * validateCertNum yields an optional message, and certInfoUniqCheck returns a count where a value
 * above zero means the certificate already exists. By its documentation, isAuditPass returns true
 * when the bill was not submitted for audit or did not pass, so callers should rely on that
 * description rather than the method name.
 */
package kd.hr.hom.business.domain.service.onbrd;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.DataDiv;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @Description 入职申请领域服务接口
 */
public interface IOnbrdBillDomainService {

	/**
	 * 取入职申请领域层默认实现
	 *
	 * @return 默认实现
	 */
	static IOnbrdBillDomainService getInstance() {
		// Resolves the implementation mapped to IOnbrdBillDomainService in ServiceFactory; the
		// interface keeps no instance of its own.
		return ServiceFactory.getService(IOnbrdBillDomainService.class);
	}

	/**
	 * 根据id获取对应的入职申请单
	 *
	 * @param entityId 查询实体
	 * @param onbrdBillId 入职申请单id
	 * @return 入职申请单
	 */
	DynamicObject findOnbrdBillById(String entityId, Object onbrdBillId);

	/**
	 * 批量获取入职申请单
	 *
	 * @param entityId 查询实体
	 * @param qFilters 查询条件
	 * @return 动态对象对象集合
	 */
	DynamicObject[] findOnbrdBills(String entityId, QFilter... qFilters);

	/**
	 * 根据查询条件获取最新的入职申请单
	 *
	 * @param qFilters 查询条件
	 * @return 动态对象对象数组
	 */
	DynamicObject[] loadOnbrdBills(QFilter[] qFilters);


	/**
	 * queryOriginArray
	 *
	 * @param entityNumber entity
	 * @param filter QFilter filters
	 * @return DynamicObject
	 */
	DynamicObject[] queryOriginalArray(String entityNumber, QFilter[] filter);

	/**
	 * 获取单个数据，如果有多条，取第一条
	 *
	 * @param selectProperties selectProperties
	 * @param qFilters qFilters
	 * @return 动态对象
	 */
	DynamicObject findOnbrdBill(String selectProperties, QFilter[] qFilters);

	/**
	 * 保存入职申请单
	 *
	 * @param onbrdBill 入职申请单
	 */
	Object saveOnbrdBillInfo(DynamicObject onbrdBill);

	/**
	 * 批量保存入职申请单
	 *
	 * @param onbrdBills 入职申请单集合
	 */
	Object[] saveOnbrdBillInfos(DynamicObject[] onbrdBills);

	/**
	 * 根据主键ids删除入职申请单
	 *
	 * @param onbrdBillPks 入职申请单主键
	 *  @return 删除数量
	 */
	int deleteByPkIds(Collection<Long> onbrdBillPks);

	/**
	 * 根据入职申请单id，判断是否已入职
	 *
	 * @param onbrdBillId 入职申请单id
	 * @return true-已入职
	 */
	boolean isEnrolled(Long onbrdBillId);

	/**
	 * 根据人员id和入职申请状态进行查询,判断是否是入职申请状态  是:没有找到相关线索，不需要更新,直接返回
	 *
	 * @param talentid 人才库人员id
	 * @return 没有找到相关线索
	 */
	boolean isEnrolledByCandidateId(Long talentid);

	/**
	 * 根据人员人才库id获取入职申请id  返回最新的入职申请id
	 *
	 * @param talentId 人员id
	 * @return 入职申请ID
	 */
	Long getOnBrdByCandidateId(Long talentId);

	/**
	 * 判断候选人线索是否可操作（编辑等）
	 *
	 * @param onbrdBillId 入职申请主键
	 * @return true 可以 false 不可以
	 */
	boolean isCanOperate(Long onbrdBillId);

	/**
	 * 判断入职申请单是否已入职
	 *
	 * @param onbrdBillIds 入职申请单集合
	 * @return 是否已入职
	 */
	boolean isEnrolled(Object[] onbrdBillIds);

	/**
	 * 判断入职申请单是否已入职
	 *
	 * @param onbrdBillIds  入职申请单集合
	 * @return 已入职的入职申请单
	 */
	DynamicObject[] isEnrolledInfos(Object[] onbrdBillIds);

	/**
	 * 生成查看入职申请界面
	 *
	 * @param onbrdBillId 入职申请单id
	 * @param view iFormView
	 * @param fieldKeys 字段集合
	 * @return true-副确认界面
	 */
	boolean generateViewForEnrollStatus(Long onbrdBillId, IFormView view, String... fieldKeys);

	/**
	 * 验证证件号码是否重复，校验规则:
     * 1.导入数据中，身份证号码在同一个导入数据中是否重复
     * 2.是否导入的证件号码在系统中已经存在
     * 3.非导入的背景信息表单是不允许操作(新增、修改)
	 *
	 * @param personid 人员id
	 * @param certType  证件类型 0:身份证
	 * @param certNumber  证件号码
	 * @return 校验证件号码是否重复
	 */
	Optional<String> validateCertNum(Long personid, String certType, String certNumber);

	/**
	 * 更新状态（简历中拖拽生成线索或点击预入职/预录用、从消息中心和主页待办事项点击预入职确认、线索数据调用工作流生成入职中申请表）
	 *
	 * @param onbrdBills 入职申请数组
	 */
	void setWaitCheckin(DynamicObject[] onbrdBills);

	/**
	 * 证件信息是否存在
	 *
	 * @param certificatetype 证件类型
	 * @param certificatenum 证件号码
	 * @param personId  人才信息ID
	 * @return 证件信息是否存在 >0 存在
	 */
	int certInfoUniqCheck(String certificatetype, String certificatenum, Long personId, IFormView view);

	/**
	 * 新增、修改、导入，手机号码和邮箱不能重复 手机号校验编码、+号
	 *
	 * @param infoGroup
	 * @param onbrdId
	 * @return 比较结果
	 */
	boolean phoneAndEmailUniqCheck(InfoGroupEntity infoGroup, long onbrdId, IFormView view);

	/**
	 * 入职独立版本 线索是否已经通过审核
	 *
	 * @return true-表示没有提交审核或者审核不通过
	 */
	boolean isAuditPass(DynamicObject onbrdBill);

	/**
	 * 是否保存状态
	 *
	 * @param onbDataEntity 入职申请
	 */
	boolean isSaveStatus(DynamicObject onbDataEntity);

	/**
	 * 根据QFilter获取数量
	 *
	 * @param qFilters
	 * @return 数量
	 */
	int getCount(QFilter[] qFilters);

	/**
	 * 导入时校验干部证信息
	 *
	 * @param isBatch 是否批量导入
	 * @param dataInfo 导入数据
	 * @param dataType 导入数据类型
	 * @return
	 */
	DataDiv<Object> validateImportCadreInfo(boolean isBatch, JSONObject dataInfo, String dataType);
}
