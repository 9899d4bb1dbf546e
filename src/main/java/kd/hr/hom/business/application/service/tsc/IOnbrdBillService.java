/*
 * Declares onboarding bill operations: creating a bill once a candidate's initial info is
 * validated, updating it, finding a candidate's latest valid bill, and generating a bill from a
 * personnel change request DTO. Lookup by bill number is marked deprecated.
 */
package kd.hr.hom.business.application.service.tsc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.tsc.OnboardReqDTO;

/**
 * <p>入职单服务类</p>
 *
 * 
 */
public interface IOnbrdBillService {

	/**
	 * Resolves the registered implementation from ServiceFactory.
	 */
	public static IOnbrdBillService getInstance() {
		return ServiceFactory.getService(IOnbrdBillService.class);
	}


	/**
	 * 候选人初始信息校验完成，创建入职单
	 *
	 * @param onbrdBillObj
	 */
	public void createOnbrdBill(DynamicObject onbrdBillObj);

	/**
	 * 更新入职单信息
	 *
	 * @param onbrdBillObj
	 */
	public void updateOnbrdBill(DynamicObject onbrdBillObj);

	/**
	 * 根据候选人id获取该候选人最新的有效入职单
	 *
	 * @param candidateId
	 * @return
	 */
	public DynamicObject getOnbrdBillByCandidateId(Long candidateId);

	/**
	 * 根据入职单号获取入职单
	 *
	 * @param onbrdBillNo
	 * @return
	 */
	@Deprecated
	public DynamicObject getOnbrdBillByBillNo(String onbrdBillNo);

	/**
	 * 发起人事异动接收处理方法
	 *
	 * @param reqDTO
	 * @return OnbrdBill
	 */
	public DynamicObject generateOnbrdBill(OnboardReqDTO reqDTO);


}
