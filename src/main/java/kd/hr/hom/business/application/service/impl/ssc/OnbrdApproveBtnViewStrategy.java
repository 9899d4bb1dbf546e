/*
 * Works out which action buttons the approval page of an onboarding collect activity shows. The
 * choice rests on two fields of the hom_collect record: the onboarder's enrollment status first,
 * then the approval status. The button maps come from the base class helpers and are wrapped by
 * buildResultData together with the page id tied to the approval status.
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
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdApproveBtnViewStrategy extends AbstractBuildButtonViewService {

    /**
     * Each button pairs a page key with an operation name; all three operations carry the
     * donothing_ prefix.
     */
    private static final String APPROVE_PASS_KEY = "approvepass";
    private static final String APPROVE_PASS_OP = "donothing_approvepass";

    private static final String APPROVE_REJECT_KEY = "approvereject";
    private static final String APPROVE_REJECT_OP = "donothing_approvereject";

    private static final String APPROVE_FAIL_KEY = "approvefail";
    private static final String APPROVE_FAIL_OP = "donothing_approvefail";

    @Override
    public Map<String, Object> buildButtonViewInfo(Long activityId) {

        // Only onboard and approvestatus are loaded; the enrollment status is read through the
        // onboard reference.
        DynamicObject collectDy = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "onboard,approvestatus", activityId);
        if (HRObjectUtils.isEmpty(collectDy)) {
            throw new KDBizException(
                    ResManager.loadKDString("入职活动在系统中不存在。", "OnbrdApproveBtnViewStrategy_4", "hr-hom-business"));
        }

        //入职状态
        String enrollStatus = collectDy.getString("onboard.enrollstatus");
        //审核状态
        String approveStatus = collectDy.getString("approvestatus");

        OnbrdStatusEnum onbrdStatusEnum = OnbrdStatusEnum.getOnbrdStatusEnumByValue(enrollStatus);
        List<Map<String, String>> buttons = new ArrayList<>();
        // Waiting onboarders get buttons by approval status, onboarded or broken-off ones get only
        // a close button, and any other status leaves the list empty.
        switch (onbrdStatusEnum) {
            case WAIT_ONBRD:
                buttons = this.getButtonInfoWaitOnBrdByAuditStatus(approveStatus);
                break;
            case HAS_ONBRD:
            case BREAK_UP:
                buttons.add(buildCommonCloseButton());
                break;
            default:
        }
        // The page id comes from the approval status even when the enrollment branch chose only a
        // close button.
        return buildResultData(activityId, buttons, CollectApproveStatusEnum.valueByStatus(approveStatus).getPageId());
    }


    /**
     * Buttons are added in display order. Approving gives pass, reject, fail and close. Reject
     * gives submit, notice and close. Pass, fail and remit give close only. Any other status gives
     * an empty list.
     */
    private List<Map<String, String>> getButtonInfoWaitOnBrdByAuditStatus(String approveStatus) {
        List<Map<String, String>> buttonList = new ArrayList<>();
        CollectApproveStatusEnum collectApproveStatusEnum = CollectApproveStatusEnum.valueByStatus(approveStatus);
        switch (collectApproveStatusEnum) {
            case APPROVING:
                buttonList.add(buildButtonInfo(APPROVE_PASS_KEY, APPROVE_PASS_OP, ResManager.loadKDString("审核通过", "OnbrdApproveBtnViewStrategy_0", "hr-hom-business")));
                buttonList.add(buildButtonInfo(APPROVE_REJECT_KEY, APPROVE_REJECT_OP, ResManager.loadKDString("驳回修改", "OnbrdApproveBtnViewStrategy_1", "hr-hom-business")));
                buttonList.add(buildButtonInfo(APPROVE_FAIL_KEY, APPROVE_FAIL_OP, ResManager.loadKDString("审核不通过", "OnbrdApproveBtnViewStrategy_2", "hr-hom-business")));
                buttonList.add(buildCommonCloseButton());
                break;
            case REJECT:
                buttonList.add(buildCommonSubmitButton());
                buttonList.add(buildButtonInfo("notice", "donothing_notice", ResManager.loadKDString("一键提醒", "OnbrdApproveBtnViewStrategy_3", "hr-hom-business")));
                buttonList.add(buildCommonCloseButton());
                break;
            case PASS:
            case FAIL:
            case REMIT:
                buttonList.add(buildCommonCloseButton());
                break;
            default:

        }
        return buttonList;
    }
}
