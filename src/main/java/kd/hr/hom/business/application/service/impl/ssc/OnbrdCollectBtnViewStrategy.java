/*
 * Builds the buttons for the information-collection activity widget. It loads hom_collect by
 * activity id with its onboarding reference and collection status. The enroll status of the linked
 * onboarding record decides whether the collection status matters. While waiting to onboard,
 * SUBMIT gives submit, one-click reminder and close, FINISH gives close only, and other statuses
 * give none. Onboarded or broken-up records get close alone. The returned page id always comes
 * from the collection status.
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
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdCollectBtnViewStrategy extends AbstractBuildButtonViewService {
    @Override
    public Map<String, Object> buildButtonViewInfo(Long activityId) {
        DynamicObject collectDy = HomCommonRepository
                .queryDynamicObjectByPk("hom_collect", "onboard,collectstatus", activityId);

        // 校验是否存在入职活动，不存在则提示
        if (HRObjectUtils.isEmpty(collectDy)) {
            throw new KDBizException(ResManager.loadKDString("入职活动在系统中不存在。",
                    "OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
        }
        // 获取活动任务的入职状态，收集状态，来构建挂件展示按钮
        String enrollStatus = collectDy.getString("onboard.enrollstatus");
        String collectStatus = collectDy.getString("collectstatus");
        OnbrdStatusEnum onbrdStatusEnum = OnbrdStatusEnum.getOnbrdStatusEnumByValue(enrollStatus);
        List<Map<String, String>> buttons = new ArrayList<>();
        // The switch needs a non-null value, so enrollStatus must map to an OnbrdStatusEnum.
        switch (onbrdStatusEnum) {
            case WAIT_ONBRD:
                buttons = getButtonInfoBreakUpOnBrdByCollectstatus(collectStatus);
                break;
            case HAS_ONBRD:
            case BREAK_UP:
                buttons.add(buildCommonCloseButton());
                break;
            default:
                break;
        }
        // getPageId is called on the collection status enum for every enroll status, so
        // collectstatus must resolve to a CollectManageStatusEnum even when it played no part in
        // choosing the buttons.
        return buildResultData(activityId, buttons,
                CollectManageStatusEnum.valueByStatus(collectStatus).getPageId());
    }

    /**
     * Resolves the collection status again on its own. SUBMIT gives three buttons ending with
     * close, FINISH gives close alone, and any other value gives an empty list.
     */
    private List<Map<String, String>> getButtonInfoBreakUpOnBrdByCollectstatus(String collectstatus) {
        List<Map<String, String>> buttonList = new ArrayList<>();
        CollectManageStatusEnum collectstatusEnum = CollectManageStatusEnum.valueByStatus(collectstatus);
        switch(collectstatusEnum){
            case SUBMIT:
                buttonList.add(buildButtonInfo("submit", "donothing_submit",
                        ResManager.loadKDString("提交", "OnbrdCollectBtnViewStrategy_0",
                                "hr-hom-business", new Object[] {})));
                buttonList.add(buildButtonInfo("notice", "donothing_notice",
                        ResManager.loadKDString("一键提醒", "OnbrdCollectBtnViewStrategy_1",
                                "hr-hom-business", new Object[] {})));
                buttonList.add(buildCommonCloseButton());
                break;
            case FINISH:
                buttonList.add(buildCommonCloseButton());
                break;
            default:
                break;
        }
        return buttonList;
    }
}
