/*
 * Scheduled job that flags onboarding bills as check-in exceptions when their expected effective
 * date has passed while they still wait for check-in and onboarding. It queries the matching
 * bills, changes four fields on each in memory, and saves them all in one call. A date parse
 * failure is logged and rethrown as KDException.
 */
package kd.hr.hom.business.application.service.impl.processing;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.ExceptionCauseEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/* 入职日期已过而单据仍保持在待入职时，将超期单据状态更新为异常，记录异常原因*/
public class EnrollCountOverdueTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(EnrollCountOverdueTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 获取当前日期，更新超期单据
        Date nowTime = new Date();
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so the comparison is
        // against today's midnight and a bill effective today is not yet selected.
        String nowDate = HRDateTimeUtils.format(nowTime, "yyyy-MM-dd");
        try {
            // 筛选待入职且生效日期小于当前日期的超期单据
            QFilter filterCheckinStatus = new QFilter("checkinstatus", "=", CheckinStatusEnum.WAIT_CHECKIN.getValue());
            QFilter filterEnrollDateLess = new QFilter("preeneffectdate", "<", HRDateTimeUtils.parseDate(nowDate));
            QFilter enrollStatus = new QFilter("enrollstatus", "=", OnbrdStatusEnum.WAIT_ONBRD.getValue());
            // All three conditions are combined onto filterCheckinStatus, which is the only filter
            // passed to the query.
            filterCheckinStatus.and(filterEnrollDateLess).and(enrollStatus);
            DynamicObject[] overdueObjs = IOnbrdBillDomainService.getInstance()
                .findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,"
                        + "nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",
                        new QFilter[] {filterCheckinStatus});

            for (DynamicObject overdueObj : overdueObjs) {
                // 将单据状态更新为异常
                overdueObj.set("checkinstatus", CheckinStatusEnum.CHECKIN_EXCEPTION.getValue());
                // 记录异常原因为超期未入职
                overdueObj.set("exceptioncause", ExceptionCauseEnum.NO_CHECKIN.getNumber());
                // 是否入职异常为是
                overdueObj.set("ischeckinexception", "1");
                // 未及时入职次数+1
                overdueObj.set("nocheckintimes", overdueObj.getInt("nocheckintimes") + 1);
            }

            // The whole array is saved in one call and is empty when nothing is overdue.
            OnbrdBillRepository.saveOnbrdBillInfos(overdueObjs);
        } catch (ParseException ex) {
            LOG.error(ex);
            throw new KDException(ex,
                    new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }

    }
}
