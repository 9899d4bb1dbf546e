/*
 * Confirms or cancels reservations on onboarding bills by bill id. Confirmation loads the bills,
 * marks them reserved, puts them into the wait-for-check-in state and saves them. It then hands
 * task advancement and the confirmation message to a shared pool on other threads. Cancellation
 * sets the bills back to waiting for reservation and clears the reserved dates and cities before
 * saving, with no background work.
 */
package kd.hr.hom.business.domain.service.impl.reservation;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 入职申请单预约确认与取消
 */
public class ReservationService {

    private static final Log LOG = LogFactory.getLog(ReservationService.class);
    /**
     * One pool is shared by every call; each submitted job is given the caller's request context
     * so it runs under that context on the pool thread.
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool("ReservationService#&&==", 5, 100);

    /**
     * 预约确认：
     *       1、更新预约状态并保存
     *       2、异步流转预约任务并发送消息
     * @param idList
     */
    public static void reservationConfirm(List<Long> idList){
        // Null or empty input, and ids with no stored bill, both return without any change.
        if (CollectionUtils.isEmpty(idList)) return;
        QFilter idLongsFilter = new QFilter("id", "in", idList);
        DynamicObject[] reservationObjs = IOnbrdBillDomainService.getInstance().findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus", idLongsFilter);
        if (HRArrayUtils.isEmpty(reservationObjs)) return;
        Arrays.stream(reservationObjs).forEach(dy -> dy.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue()));
        // Any exception from setting the check-in state, saving or submitting jobs is only logged,
        // so the caller never sees a failure. Errors inside the background jobs happen on pool
        // threads and are not caught here.
        try {
            IOnbrdBillDomainService.getInstance().setWaitCheckin(reservationObjs);
            IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(reservationObjs);
            // The jobs are submitted only after the save returns, and they run independently, with
            // no ordering between the task step and the message.
            threadPool.execute(() -> {
                    IActivityDomainService.getInstance().batchConsentTask(idList, ActivityNumberEnum.APPOINTMENT);
            }, RequestContext.get());
            //发送预约确认消息
            threadPool.execute(() -> {
                ServiceFactory.getService(ISendMessageService.class).sendMessage(idList, RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT);
            }, RequestContext.get());
        } catch (Exception exception) {
            LOG.error("ReservationService_reservationConfirm:", exception);
        }
    }

    public static void reservationCancel(List<Long> idList){
        if (CollectionUtils.isEmpty(idList)) return;
        QFilter idLongsFilter = new QFilter("id", "in", idList);
        DynamicObject[] reservationObjs = IOnbrdBillDomainService.getInstance().findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus", idLongsFilter);
        if (HRArrayUtils.isEmpty(reservationObjs)) return;
        // Both the plain and the pre-enrollment date and city are cleared, so no values from the
        // earlier reservation remain.
        Arrays.stream(reservationObjs).forEach(dy -> {
            dy.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
            dy.set("b_effectivedate", null);
            dy.set("onbrdtcity", null);
            dy.set("preeneffectdate", null);
            dy.set("preenonbrdtcity", null);
        });
        // Unlike confirmation, a save failure here propagates to the caller, and no task or
        // message is triggered.
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(reservationObjs);
    }

}
