/*
 * Declares the checks run before an offer is confirmed on onboarding bills: loading the bills,
 * copying confirm-page values onto a bill, expiry checks against the entry or effective date,
 * status and data-permission eligibility, required-field and certificate-count checks, and a
 * re-check of the confirm operation. Most checks have a single-bill form and an array form, and
 * the array forms return maps with Long keys. By its documented contract,
 * takeConfirmPageInfoToTargetObject runs before validation of the same bill. For
 * checkEnableForDoComfirm, only the key set matters, because its values are documented as having
 * no business meaning.
 */
package kd.hr.hom.business.application.service.rule;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * <p>offer确认校验规则</p>
 * 
 */
public interface IOnbrdConfirmValidatorService {

	/**
	 * Resolves the implementation registered for this interface in ServiceFactory on each call, so
	 * callers hold no reference to a concrete class.
	 */
	public static IOnbrdConfirmValidatorService getInstance() {
		return ServiceFactory.getService(IOnbrdConfirmValidatorService.class);
	}

	/**
	 * 获取待校验的数据
	 *
	 * @param onbrdBillIds
	 * @return
	 */
	public DynamicObject[] getOnbrdBillForCheckValid(Collection<Long> onbrdBillIds);


	/**
	 * 提前将确认页面上的信息附到attachTable,再去校验
	 *
	 * @param obj
	 * @param billObj
	 */
	public void takeConfirmPageInfoToTargetObject(DynamicObject obj, DynamicObject billObj);


	/**
	 * 获取单条入职单校验结果
	 *
	 * @param bill
	 * @return
	 */
	public String checkOnbrdBillInfo(DynamicObject bill);

	/**
	 * @param bill
	 * @param companyLedgerTypeMap
	 * @param futureEffectMap
	 * @return
	 */
	public String checkOnbrdBillInfo(DynamicObject bill, Map<Long, String> companyLedgerTypeMap, Map<Long, Boolean> futureEffectMap);


	/**
	 * 校验是否过期，入职日期小于当前日期
	 *
	 * @param onbrdBill
	 * @return
	 */
	public boolean checkIfInvalidWithField(DynamicObject onbrdBill, String beffectivedateStr);

	/**
	 * 判断入职后的生效日期字段有没有早于现在的时间判断是否过期
	 *
	 * @param onbrdBill
	 * @param beffectivedateStr
	 * @return
	 */
	public boolean checkIfInvalidWithFieldByBeffectivedate(DynamicObject onbrdBill, String beffectivedateStr);

	/**
	 * 是否是可操作状态（未生效；已过期；已淘汰）
	 *
	 * @param onbrdBills
	 * @param opName
	 * @return 返回的map的key为id，value为input的x，该值无业务意义
	 */
	public Map<Long, String> checkEnableForDoComfirm(DynamicObject[] onbrdBills, String opName);


	/**
	 * offer确认可执行性校验
	 *
	 * @param onbrdBills
	 * @param opName     操作名称
	 * @return
	 */
	public Map<Long, Optional<String>> baseCheckIfIsEligible(DynamicObject[] onbrdBills, String opName,
															 boolean ifCheckDataRight);

	/**
	 * 校验用户数据权限
	 *
	 * @param onbrdBill
	 * @param opName
	 * @return
	 */
	public Optional<String> baseCheckIfIsEligible(DynamicObject onbrdBill, String opName, boolean ifCheckDataRight);


	/**
	 * 校验是否有上传证件，没有证件则有提醒&不允许下一步操作的提示框，点击是按钮做对应的操作
	 *
	 * @param certCount
	 * @return
	 */
	public boolean checkCertCountForOnbrdConfirm(IFormView view, int certCount, String opName);

	/**
	 * 对确认操作做校验，如果校验不通过，则原样返回
	 *
	 * @return
	 */
	public Map<Long, Map<String, Object>> reCheck(DynamicObject[] onbrdBills, String opName);

	/**
	 * 获取单据必填字段和相应的中文名称
	 *
	 * @param onbrdBill
	 */
	public Map<String, String> getRequiredFieldNameMap(DynamicObject onbrdBill);


	/**
	 * 获取必填字段校验信息
	 *
	 * @param requiredString
	 * @param opName
	 * @return
	 */
	public String emptyFiledCheck(List<String> requiredString, String opName, boolean ifCheckDataRight, DynamicObject bill);

	/**
	 * 获取校验单条入职单的校验结果
	 *
	 * @param onbrdBill
	 * @return
	 */
	public String checkIfInvalid(DynamicObject onbrdBill);

	/**
	 * 批量获取校验入职单的校验结果
	 *
	 * @return
	 */
	public Map<Long, String> batchCheckIfInvalid(DynamicObject[] onbrdBills);


	/**
	 * 判断入职日期（新设置的入职后生效日期）有没有早于现在时间判断是否过期
	 *
	 * @param onbrdBills
	 * @return
	 */
	public Map<Long, Boolean> batchCheckIfInvalidByBeffectivedate(DynamicObject[] onbrdBills, String operateKey);


	/**
	 * 获取未生效的人员配置
	 *
	 * @param onbrdBills
	 * @return
	 */
	public Map<Long, Boolean> getFutureEffectConfigMap(DynamicObject[] onbrdBills);

	/**
	 * 校验是否有权限以及是否已淘汰
	 *
	 * @param onbrdBill
	 * @param opName    操作名称
	 * @return
	 */
	public Optional<String> checkIfIsEligibleOnboard(DynamicObject onbrdBill, String opName);

	/**
	 * 校验是否有权限以及是否已淘汰
	 *
	 * @param onbrdBills
	 * @param opName
	 * @return
	 */
	public Map<Long, Optional<String>> checkIfIsEligibleOnboard(DynamicObject[] onbrdBills, String opName);


}
