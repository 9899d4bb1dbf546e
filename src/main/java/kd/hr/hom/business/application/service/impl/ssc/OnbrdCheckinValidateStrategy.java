/*
 * Checks that an onboarding record has a check-in appointment activity and a check-in status the
 * enum recognizes. It loads the record by the id passed under onbrdId. Any failure throws a
 * KDBizException with a localized message. On success it returns an empty map, so callers learn
 * the result only from whether an exception was thrown.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ssc.AbstractValidateService;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

/**
 * description: 入职活动是否预约业务校验
 *
 */
public class OnbrdCheckinValidateStrategy extends AbstractValidateService {

	private static final String ONBRD_ID = "onbrdId";

	@Override
	public Map<String, Object> doValidate(String validateKey, Map<String, Object> params) {
		// params must carry onbrdId as a Long; unboxing the value needs it to be present and
		// non-null.
		long onbrdId = (Long) params.get(ONBRD_ID);
		DynamicObject onbrdCheckinDy = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdcheckin", "checkinstatus,enrollstatus,checkinins", onbrdId);
		// 校验是否存在入职预约活动，不存在则提示
		if (HRObjectUtils.isEmpty(onbrdCheckinDy) || onbrdCheckinDy.getLong("checkinins.id") == 0) {
			throw new KDBizException(ResManager.loadKDString("入职活动在系统中不存在。", "OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
		}
		String checkinStatus = onbrdCheckinDy.getString("checkinstatus");
		// A stored status that CheckinStatusEnum does not know gives null here, and the next check
		// rejects it.
		CheckinStatusEnum checkinStatusEnum = CheckinStatusEnum.getEnumByValue(checkinStatus);
		// 以前的数据兼容，提示重新生成入职预约信息
		if (checkinStatusEnum == null) {
			throw new KDBizException(ResManager.loadKDString("此前候选人未按入职预约信息进行报到，需重新进行入职预约。", "OnbrdCheckinValidateStrategy_0", "hr-hom-business", new Object[0]));
		}
		return Collections.emptyMap();
	}
}
