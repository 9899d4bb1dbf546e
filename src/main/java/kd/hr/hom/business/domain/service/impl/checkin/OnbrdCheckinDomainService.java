/*
 * Resets onboarding bills matched by a filter after an overdue check-in: it loads the bills,
 * clears their booked dates, cities and check-in state, sets them back to waiting for reservation
 * and saves them together.
 */
package kd.hr.hom.business.domain.service.impl.checkin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.checkin.IOnbrdCheckinDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

public class OnbrdCheckinDomainService implements IOnbrdCheckinDomainService {

	@Override
	public void overdueCheckin(QFilter qFilter) {
		// A null filter does nothing, so no call can load and reset every bill.
		if(qFilter == null) {
			return;
		}
		DynamicObject[] preEnrollObjs = IOnbrdBillDomainService.getInstance().findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",new QFilter[] {qFilter});
		for(DynamicObject preEnrollObj:preEnrollObjs) {
			// Dates are set to null and city references to 0L, so the bill keeps no earlier
			// booking.
			preEnrollObj.set("preeneffectdate", null);
			preEnrollObj.set("preenonbrdtcity", 0L);
			preEnrollObj.set("b_effectivedate", null);
			preEnrollObj.set("onbrdtcity", 0L);
			preEnrollObj.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
			// Check-in status and exception cause are set to a single space rather than null.
			preEnrollObj.set("checkinstatus", " ");
			preEnrollObj.set("exceptioncause", " ");
			preEnrollObj.set("ischeckinexception","0");
		}
		// All changed bills are saved in one call after the loop.
		OnbrdBillRepository.saveOnbrdBillInfos(preEnrollObjs);
	}

}
