/*
 * Builds the buttons for the assist-onboarding activity widget. It loads the hom_active record by
 * activity id and reads its activity task status and finish date. A processing task with no finish
 * date gets a complete-handling button plus close. A processing task that already has a finish
 * date, or a completed or terminated task, gets close only. Any other status gets no buttons. The
 * list is returned through the inherited buildResultData with the hom_activehandle page.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * 协助入职活动挂件按钮展示策略
 */
public class OnbrdCollaborateBtnViewStrategy extends AbstractBuildButtonViewService {
    // 处理完成协助操作
    public static final String BAR_CONSENT_KEY = "consent";

    /**
     * Passed as the second argument to buildButtonInfo, with BAR_CONSENT_KEY as the first; both
     * hold the same text.
     */
    public static final String CONSENT_OP = "consent";

    @Override
    public Map<String, Object> buildButtonViewInfo(Long activityId) {
        DynamicObject collaborateDy = HomCommonRepository.queryDynamicObjectByPk("hom_active", "", activityId);
        // 校验是否存在入职活动，不存在则提示
        if (HRObjectUtils.isEmpty(collaborateDy)) {
			throw new KDBizException(ResManager.loadKDString("入职活动在系统中不存在。", "OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
        }
        // 获取活动任务的任务状态
        String taskStatus = collaborateDy.getString("activityins.taskstatus");
        ActivityStatusEnum taskStatusEnum = ActivityStatusEnum.getActivityStatusEnum(taskStatus);
        List<Map<String, String>> buttons = new ArrayList<>(2);
        // Switching on an enum needs a non-null value, so taskStatus must map to an
        // ActivityStatusEnum.
        switch (taskStatusEnum) {
            case PROCESSING:
                if (!HRObjectUtils.isEmpty(collaborateDy.getDate("finishdate"))) {
                    buttons.add(buildCommonCloseButton());
                } else {
                    // This replaces the list with a fresh one from the helper, so the list created
                    // above is not used in this branch.
                    buttons = getButtonInfoBreakUpOnBrdByTaskStatus();
                }
                break;
            case COMPLETED:
            case TERMINATED:
                buttons.add(buildCommonCloseButton());
                break;
            default:
                break;
        }
        return buildResultData(activityId, buttons, "hom_activehandle");
    }

    /**
     * Returns the consent button followed by the common close button, in that order.
     */
    private List<Map<String, String>> getButtonInfoBreakUpOnBrdByTaskStatus() {
        List<Map<String, String>> buttonList = new ArrayList<>();
        buttonList.add(buildButtonInfo(BAR_CONSENT_KEY,
                CONSENT_OP,
                ResManager.loadKDString("处理完成",
                        "OnbrdCollaborateBtnViewStrategy_1", "hr-hom-business", new Object[]{})));
        buttonList.add(buildCommonCloseButton());
        return buttonList;
    }
}
