/*
 * Works out the buttons for the onboarding check-in page of a hom_onbrdcheckin activity. Buttons
 * appear only while the person is still waiting to onboard and has a check-in status, and which
 * ones appear depends on that status. The result always points at the hom_onbrdcheckinbody page.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdCheckinBtnViewStreategy extends AbstractBuildButtonViewService{

    private static final Log LOG = LogFactory.getLog(OnbrdCheckinBtnViewStreategy.class);

    @Override
    public Map<String, Object> buildButtonViewInfo(Long activityId) {

        // checkinins must be loaded so its id can show whether a check-in instance is linked.
        DynamicObject onbrdCheckinDy = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdcheckin", "checkinstatus,enrollstatus,checkinins", activityId);
        // A missing record and a record with no linked check-in instance (id 0) are treated alike:
        // both are logged and then rejected with the same not-found message the approval strategy
        // uses.
        if (HRObjectUtils.isEmpty(onbrdCheckinDy) || onbrdCheckinDy.getLong("checkinins.id") == 0) {
            LOG.warn("checkin activity not exist.activityId:{}", activityId);
            throw new KDBizException(
                    ResManager.loadKDString("入职活动在系统中不存在。", "OnbrdApproveBtnViewStrategy_4", "hr-hom-business"));
        }
        String checkinStatus = onbrdCheckinDy.getString("checkinstatus");
        String enrollStatus = onbrdCheckinDy.getString("enrollstatus");
        // Capacity 2 matches the most buttons any branch adds.
        List<Map<String, String>> buttons = new ArrayList<>(2);
        // Any other enrollment status, or a blank check-in status, returns an empty button list.
        if (StringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(),enrollStatus) && StringUtils.isNotBlank(checkinStatus)) {
            CheckinStatusEnum checkinStatusEnum = CheckinStatusEnum.getEnumByValue(checkinStatus);
            if (checkinStatusEnum == null) {
                return buildResultData(activityId, buttons, "hom_onbrdcheckinbody");
            }

            switch (checkinStatusEnum) {
                //待确认报到
                case CHECKIN_WAIT_CONFIRM:
                    // Waiting for confirmation offers confirm check-in followed by break off
                    // onboarding.
                    Map<String, String> confirmCheckinButton =  buildButtonInfo("barconfirmcheckin", "btn_confirmcheckin", ResManager.loadKDString("确认报到", "OnbrdCheckinBtnViewStreategy_1", "hr-hom-business"));
                    buttons.add(confirmCheckinButton);
                    Map<String, String> breakupButton =  buildButtonInfo("breakupap", "breakup", ResManager.loadKDString("终止入职", "OnbrdCheckinBtnViewStreategy_2", "hr-hom-business"));
                    buttons.add(breakupButton);
                    break;
                //待报到
                case WAIT_CHECKIN:
                    // Waiting for check-in offers only confirm check-in, with the same key and
                    // operation as above.
                    Map<String, String> confirmCheckinButton2 = buildButtonInfo("barconfirmcheckin", "btn_confirmcheckin", ResManager.loadKDString("确认报到", "OnbrdCheckinBtnViewStreategy_1", "hr-hom-business"));
                    buttons.add(confirmCheckinButton2);
                    break;
                //报到异常
                case CHECKIN_EXCEPTION:
                    // An exception status offers confirm not checked in first, then confirm
                    // checked in.
                    Map<String, String> confirmNotCheckinButton = buildButtonInfo("barcheckinoverdue", "btn_checkinoverdue", ResManager.loadKDString("确认未报到", "OnbrdCheckinBtnViewStreategy_3", "hr-hom-business"));
                    buttons.add(confirmNotCheckinButton);
                    Map<String, String> confirmHasCheckinButton = buildButtonInfo("barconfirmexception", "btn_confirmhascheckin", ResManager.loadKDString("确认已报到", "OnbrdCheckinBtnViewStreategy_4", "hr-hom-business"));
                    buttons.add(confirmHasCheckinButton);
                    break;
                default:
                    break;
            }
        }
        return buildResultData(activityId, buttons, "hom_onbrdcheckinbody");
    }
}
