/*
 * Declares candidate operations that each take an array of candidate DynamicObjects and return
 * void, so their effects show only in the passed objects or in stored data. The operations fill
 * candidates from a certificate number, ensure talent-pool links, and sync certificate, base,
 * contact and address data.
 */
package kd.hr.hom.business.application.service.hcf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hom.business.application.service.impl.hcf.CandidateInfoApplicationServiceImpl;

public interface ICandidateInfoApplicationService {

	/**
	 * Unlike the sibling interfaces, this binds directly to CandidateInfoApplicationServiceImpl
	 * through InstanceGenUtil.getSingletonInstance and casts the result, so swapping the
	 * implementation means changing this line.
	 */
	static ICandidateInfoApplicationService getInstance() {
		return (ICandidateInfoApplicationService) InstanceGenUtil.getSingletonInstance(CandidateInfoApplicationServiceImpl.class);
	}

	/**
	* @Description: 根据证件号码填充候选人信息
	* @param candidates
	* @return void
	*/
	void fillByCertNumber( DynamicObject[] candidates);

	/**
	 * @Description 确保人员在人才库存在
	 * @param candidates
	 * @return void
	 */
	void ensureCandidatesLinked(DynamicObject[] candidates);

	/**
	 * @Description 同步证件信息
	 * @param candidates
	 * @return void
	 */
	void synCanCertificate(DynamicObject[] candidates);

	/**
	 * @Description 同步基本信息
	 * @param candidates
	 * @return void
	 */
	void syncCanBaseInfo(DynamicObject[] candidates);

	/**
	 * @Description 同步联系方式信息
	 * @param candidates
	 * @return void
	 */
	void syncCanContactInfo(DynamicObject[] candidates);

	/**
	 * @Description 同步地址信息
	 * @param candidates
	 * @return void
	 */
	void syncCanAddressInfo(DynamicObject[] candidates);
}
