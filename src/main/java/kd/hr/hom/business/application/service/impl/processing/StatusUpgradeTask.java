/*
 * Scheduled job that syncs two status fields on onboarding bills (hom_onbrdbilltpl) from the task
 * status of activity records in hom_active. updatePreStatus reads activities with one fixed
 * activity id and sets preenrollstatus; updateCheckinStatus reads another fixed id and sets
 * checkinstatus, marking an exception when the expected effective date has passed. Both follow the
 * same path: query activities linked to a bill, load those bills by id, match each activity to its
 * bill, then write every loaded bill back.
 */
package kd.hr.hom.business.application.service.impl.processing;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * preenrollstatus，checkinstatus预约、入职状态升级，及未入职异常判定
 */

public class StatusUpgradeTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The two updates touch different fields and load bills separately, so each write-back
        // carries only the fields it loaded.
        updatePreStatus();
        updateCheckinStatus();
    }

    private void updatePreStatus() {
        QFilter activity = new QFilter("activity", "=", ActivityNumberEnum.APPOINTMENT.getId());
        // Activities with no linked bill (id 0) are excluded, so every collected id refers to a
        // bill.
        QFilter onbrd = new QFilter("onbrdid", "<>", 0L);
        activity.and(onbrd);
        // 获取全部预约单据对应的入职单据
        DynamicObject[] reservationActivityObjs = HomCommonRepository.queryDynamicObjects("hom_active",
                "activityins.taskstatus,onbrdid", activity);
        // The set removes duplicate bill ids when several activity rows point to the same bill.
        Set<Long> onbrds = Arrays.stream(reservationActivityObjs).map(dynamicObject -> dynamicObject.getLong("onbrdid.id")).collect(Collectors.toSet());
        DynamicObject[] reservationOnbrdObjs = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbilltpl",
                "preenrollstatus", onbrds.toArray(new Object[0]));
        // Nested matching costs activities × bills lookups. The break after the first hit relies
        // on each bill id being loaded once.
        for (DynamicObject reservationActivityObj : reservationActivityObjs) {
            String taskstatus = reservationActivityObj.getString("activityins.taskstatus");
            for (DynamicObject reservationOnbrdObj : reservationOnbrdObjs) {
                long onbrdId = reservationActivityObj.getLong("onbrdid.id");
                if (onbrdId != reservationOnbrdObj.getLong("id")) {
                    continue;
                }
                // Processing or terminated sets waiting for reservation, and completed sets has
                // reservation. Any other task status leaves the field as loaded, yet the bill is
                // still written back.
                if (ActivityStatusEnum.PROCESSING.getValue().equals(taskstatus) || ActivityStatusEnum.TERMINATED.getValue().equals(taskstatus)) {
                    reservationOnbrdObj.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
                } else if (ActivityStatusEnum.COMPLETED.getValue().equals(taskstatus)) {
                    reservationOnbrdObj.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue());
                }
                break;
            }
        }
        // Every loaded bill is saved, including those whose field did not change.
        HomCommonRepository.updateDynamicObjects("hom_onbrdbilltpl", reservationOnbrdObjs);
    }

    private void updateCheckinStatus() {
        QFilter activity = new QFilter("activity", "=", ActivityNumberEnum.CHECKININFO.getId());
        QFilter onbrd = new QFilter("onbrdid", "<>", 0L);
        activity.and(onbrd);
        // 获取全部入职单据对应的入职单据
        DynamicObject[] reservationActivityObjs = HomCommonRepository.queryDynamicObjects("hom_active",
                "activityins.taskstatus,onbrdid", activity);
        Set<Long> onbrds = Arrays.stream(reservationActivityObjs).map(dynamicObject -> dynamicObject.getLong("onbrdid.id")).collect(Collectors.toSet());
        DynamicObject[] reservationOnbrdObjs = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbilltpl",
                "checkinstatus,preeneffectdate", onbrds.toArray(new Object[0]));
        for (DynamicObject reservationActivityObj : reservationActivityObjs) {
            String taskstatus = reservationActivityObj.getString("activityins.taskstatus");

            for (DynamicObject reservationOnbrdObj : reservationOnbrdObjs) {
                long onbrdId = reservationActivityObj.getLong("onbrdid.id");
                if (onbrdId != reservationOnbrdObj.getLong("id")) {
                    continue;
                }
                if (ActivityStatusEnum.PROCESSING.getValue().equals(taskstatus) || ActivityStatusEnum.TERMINATED.getValue().equals(taskstatus)) {
                    // 预期生效日期早于当日，入职状态更改为异常；否则设置为待入职
                    Date date = HRDateTimeUtils.truncateDate(new Date());
                    Date preeneffectdate = reservationOnbrdObj.getDate("preeneffectdate");
                    if (preeneffectdate != null && HRDateTimeUtils.dayAfter(date, preeneffectdate)) {
                        reservationOnbrdObj.set("checkinstatus", CheckinStatusEnum.CHECKIN_EXCEPTION.getValue());
                    } else {
                        reservationOnbrdObj.set("checkinstatus", CheckinStatusEnum.WAIT_CHECKIN.getValue());
                    }
                } else if (ActivityStatusEnum.COMPLETED.getValue().equals(taskstatus)) {
                    // A completed check-in activity sets has checked in, whatever the effective
                    // date.
                    reservationOnbrdObj.set("checkinstatus", CheckinStatusEnum.HAS_CHECKIN.getValue());
                }
                break;
            }
        }
        // As above, all loaded bills are written back in a single call.
        HomCommonRepository.updateDynamicObjects("hom_onbrdbilltpl", reservationOnbrdObjs);
    }

}
