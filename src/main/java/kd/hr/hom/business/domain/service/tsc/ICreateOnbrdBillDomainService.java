/*
 * Declares creating an onboarding application from a talent-pool person and fully updating it on
 * one-click apply or pre-onboarding confirmation; implementations are obtained through
 * getInstance.
 */
package kd.hr.hom.business.domain.service.tsc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * @Description 入职申请创建更新领域服务接口
 */
public interface ICreateOnbrdBillDomainService {
	/**
	 * 取入职申请领域层默认实现
	 *
	 * @return 默认实现
	 */
	static ICreateOnbrdBillDomainService getInstance() {
		// Delegates to ServiceFactory keyed by this interface's Class.
		return ServiceFactory.getService(ICreateOnbrdBillDomainService.class);
	}

	/**
	 * 由人才库人员创建入职申请
	 */
	void createOnbrdBill(DynamicObject billObjDy);
	/**
	 *  一键申请、预入职确认 全量更新人员信息
	 *  @param billObjDy 人员实体
	 */
	void updateOnbrdBill(DynamicObject billObjDy);
}
