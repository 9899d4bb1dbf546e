/*
 * Builds the buttons for the invitation activity widget. It loads hom_invitesendbill by activity
 * id and requires both the bill and its invite activity reference to exist. It then asks the
 * onboarding domain service whether the linked onboarding bill has enrolled. Before enrollment it
 * offers save, send invitation and remind login. After enrollment the list is empty. Both cases
 * return with the hom_invitesendbill page.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;

public class OnbrdInviteBtnViewStrategy extends AbstractBuildButtonViewService {

	private static final Log LOG = LogFactory.getLog(OnbrdInviteBtnViewStrategy.class);

	@Override
	public Map<String, Object> buildButtonViewInfo(Long activityId) {
		// 查询邀约单，获取入职单与邀约活动
		DynamicObject onbrdCheckinDy = HomCommonRepository.queryDynamicObjectByPk("hom_invitesendbill", "onbrd,inviteins", activityId);
		// 校验是否存在邀约活动，不存在则提示
		if (HRObjectUtils.isEmpty(onbrdCheckinDy) || onbrdCheckinDy.getLong("inviteins.id") == 0) {
			// The activity id is logged before the exception, because the localized message does
			// not include it.
			LOG.warn("checkin activity not exist.activityId:{}", activityId);
			throw new KDBizException(ResManager.loadKDString("入职活动在系统中不存在。", "OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
		}
		Long onbrdId = onbrdCheckinDy.getLong("onbrd.id");
		// Only the enrollment state of the linked onboarding bill decides the buttons; no status
		// on the invitation bill itself is consulted.
		boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
		List<Map<String,String>> buttons = new ArrayList<>(2);
		if(!isEnroll) {
			Map<String,String> saveInviteButton = buildButtonInfo("bar_save",
					"save", ResManager.loadKDString("保存",
							"OnbrdInviteBtnViewStreategy_1", "hr-hom-business",new Object[]{}));
			buttons.add(saveInviteButton);
			Map<String,String> sendinviteButton = buildButtonInfo("sendinvite",
					"sendinvite", ResManager.loadKDString("发送邀约",
							"OnbrdInviteBtnViewStreategy_2", "hr-hom-business",new Object[]{}));
			buttons.add(sendinviteButton);
			Map<String,String> remindloginpButton = buildButtonInfo("remindlogin",
					"remindlogin", ResManager.loadKDString("提醒登录",
							"OnbrdInviteBtnViewStreategy_3", "hr-hom-business",new Object[]{}));
			buttons.add(remindloginpButton);
		}

		return buildResultData(activityId, buttons,"hom_invitesendbill");
	}

}
