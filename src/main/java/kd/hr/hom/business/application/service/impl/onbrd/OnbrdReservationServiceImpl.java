/*
 * Handles a candidate's reservation before arrival, its cancellation, and the check of whether the
 * current user may act on the appointment activity. Both doReservation and cancelReservation first
 * reload the bill and go on only while its enrollment status is waiting-for-onboarding. A
 * reservation writes the chosen date and city into the bill inside a required transaction. Then,
 * unless the org parameter routes reservations through confirmation, it advances the appointment
 * activity and, on success, sends the appointment notice. Errors are shown on the passed form view
 * and reported as false.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @Description 配置项-预报到处理实现
 */
public class OnbrdReservationServiceImpl implements IOnbrdReservationService {

	private static final Log LOG = LogFactory.getLog(OnbrdReservationServiceImpl.class);

	/**
	 * Fields loaded for both reservation and cancellation. Every field set or read on the bill in
	 * those paths must appear here, including org for the app parameter and handler for the
	 * activity task.
	 */
	private static final String PROPERTIES = "id,preenrollstatus,preeneffectdate,preenonbrdtcity,checkinstatus,b_effectivedate,onbrdtcity,validuntil,org,handler";

	@Override
	public boolean doReservation(IFormView formView, Long onbrdBillId, Date preEffectDate,
			DynamicObject preOnbrdCity) {
		// The status check rereads the bill instead of trusting the form, so a bill whose status
		// changed after the page opened is rejected with this message.
		boolean checkResult = checkBeforeReservation(onbrdBillId);
		if (checkResult) {
			return doSomethingsWithReservation(formView, onbrdBillId, preEffectDate, preOnbrdCity);
		} else {
			LOG.info("OnbrdReservationServiceImpl_doReservation_check_error onbrdBillId：{}", onbrdBillId);
			formView.showErrorNotification(
					ResManager.loadKDString("操作失败，入职状态已变更，请联系HR。", "OnbrdReservationServiceImpl_0", "hr-hom-business"));
		}
		return false;
	}

	@Override
	public boolean cancelReservation(IFormView formView, Long onbrdBillId) {
		boolean checkResult = checkBeforeReservation(onbrdBillId);
		if (checkResult) {
			return doCancelWithReservation(formView, onbrdBillId);
		} else {
			formView.showErrorNotification(
					ResManager.loadKDString("操作失败，入职状态已变更，请联系HR。", "OnbrdReservationServiceImpl_0", "hr-hom-business"));
			return false;
		}
	}

	/**
	 * 预报到、取消预报到操作前置校验
	 */
	private boolean checkBeforeReservation(Long onbrdBillId) {
		String properties = new StringBuilder("id").append(',')
				.append("enrollstatus").append(',')
				.append("checkinstatus").toString();
		QFilter qFilter = new QFilter("id", "=", onbrdBillId);
		DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[] {qFilter});
		// A missing bill is left to the later step, which reports that the data cannot be found.
		if (HRObjectUtils.isEmpty(onbrdBill)) {
			return true;
		}
		// Only the waiting-for-onboarding status passes. Any other status, including an empty one,
		// is logged and fails the check.
		String enrollStatus = onbrdBill.getString("enrollstatus");
		if (HRStringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(), enrollStatus)) {
			return true;
		}
		LOG.info("enrollStatus:{}", enrollStatus);
		return false;
	}

	/**
	 * 预报到：报到确认【接口实现逻辑】 1.更新入职办理表状态【各个环节】 2.业务轨迹流转【送达时间、操作人】 3.流程引擎CheckTask审批流转
	 * 4.触发规则引擎消息通知【邮件、短信、系统消息】
	 */
	private boolean doSomethingsWithReservation(IFormView formView, Long onbrdBillId, Date preEffectDate,
			DynamicObject preOnbrdCity) {
		// The required transaction covers loading and saving the bill. Every failure path below
		// marks it for rollback, so the fields saved here are discarded.
		try (TXHandle txHandle = TX.required()) {
			boolean isSuccess = true;
			try {
				IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
				QFilter qFilter = new QFilter("id", "=", onbrdBillId);
				DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBill(PROPERTIES, new QFilter[] {qFilter});
				if (HRObjectUtils.isEmpty(onbrdBill)) {
					LOG.info("cannot find onbrdBill onbrdBillId：{}", onbrdBillId);
					formView.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "OnbrdReservationServiceImpl_2", "hr-hom-business"));
					return false;
				}
				Long onbrdOrg = onbrdBill.getLong("org.id");
				// AppParam: 预报到是否需体现在工作办理页面
				Object reservationconfirmObj = HomAppConfigUtil.getHomAppParam("reservationconfirm", onbrdOrg);
				// A missing app parameter counts as false, so the reservation skips the
				// confirmation step and goes on to the activity flow.
				Boolean reservationconfirm = (reservationconfirmObj == null) ? Boolean.FALSE : (Boolean)reservationconfirmObj;
				LOG.info("OnbrdReservationServiceImpl_doSomethingsWithReservation:{}", reservationconfirm);

				// The old effective date is captured before it is overwritten, so the trail notice
				// can report both the old and the new date.
				Date effectDateOld = onbrdBill.getDate("b_effectivedate");

				// With confirmation enabled the status becomes waiting-for-confirmation; otherwise
				// the bill is marked reserved at once.
				onbrdBill.set("preenrollstatus",
						reservationconfirm ? PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue()
								: PreEnrollStatusEnum.HAS_RESERVATION.getValue());
				onbrdBill.set("preeneffectdate", preEffectDate);
				onbrdBill.set("preenonbrdtcity", preOnbrdCity.getLong("id"));
				// 将预计生效日期、预计入职城市,作为入职的生效日期和入职城市。仅记录在表单中，不对外做数据业务处理
				onbrdBill.set("b_effectivedate", preEffectDate);
				onbrdBill.set("onbrdtcity", preOnbrdCity.getLong("id"));
				// 同时变更验证截止日期
				onbrdBillDomainService.setWaitCheckin(new DynamicObject[] {onbrdBill});
				// 更新入职办理表
				onbrdBillDomainService.saveOnbrdBillInfo(onbrdBill);
				//如果预报到需体现在工作办理页面，就不用向员工推送预到办流程
				if (reservationconfirm) {
					// Returning here inside the try skips both the activity task and the
					// appointment message sent after the transaction block.
					return true;
				}

				String taskStatus = IOnbrdCommonAppService.getInstance().getActTaskStatus(onbrdBillId,ActivityNumberEnum.APPOINTMENT.getId());
				LOG.info("onbrdBillId:{}, taskStatus:{}", onbrdBillId.toString(), taskStatus);
				// 3.设置状态为待办时，流程引擎流转、触发消息通知、轨迹流转
				if (HRStringUtils.equals(ActivityStatusEnum.PROCESSING.getValue(), taskStatus)) {
					// 3.1 消息通知、轨迹流转
					DynamicObject handler = onbrdBill.getDynamicObject("handler");
					Tuple<Boolean, String> executeResult =
						executeActivityTask(onbrdBillId, preEffectDate, effectDateOld, handler);
					isSuccess = executeResult.item1;
					if (!isSuccess) {
						formView.showErrorNotification(executeResult.item2);
					}
				}
			} catch (Exception throwable) {
				// Any exception rolls back the bill update, and its message is shown to the user.
				txHandle.markRollback();
				LOG.error(throwable);
				formView.showErrorNotification(throwable.getMessage());
				isSuccess = false;
			}
			// A failed activity task also rolls back the bill changes. The appointment message
			// below is sent only after the transaction block closes on a path that reached its end
			// with isSuccess true.
			if (!isSuccess) {
				txHandle.markRollback();
				return false;
			}
		}
		// 预报到信息成功更新时发送消息
		ServiceFactory.getService(ISendMessageService.class).sendMessage(ImmutableList.of(onbrdBillId),
				RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT);
		return true;
	}

	/**
	 * Records the trail notice with the old and new effective dates, then consents the appointment
	 * task for this single bill. Returns the success flag and, on failure, a message for display.
	 * The TX.notSupported handle opened here is closed in finally whether or not a call throws.
	 */
	private Tuple<Boolean, String> executeActivityTask(Long onbrdBillId, Date preEffectDate, Date effectDateOld,
			DynamicObject handler) {
		boolean isSuccess;
		String errorInfo = null;
		// 轨迹消息通知和流程引擎操作发起不同事务
		TXHandle txHandle = TX.notSupported("executeActivityTask");
		try {
			LOG.info("not Tx, executeActivityTask onbrdBillId：{}", onbrdBillId);
			// 3.1轨迹
			ServiceFactory.getService(ICollectService.class).sendNoticeCandidate(onbrdBillId, preEffectDate,
					effectDateOld);
			// 3.2 流程引擎流转,并保持流程引擎与Activity状态同步：
			IActivityDomainService ins = IActivityDomainService.getInstance();
			OperationResult operationResult =
				ins.batchConsentTask(ImmutableList.of(onbrdBillId), ActivityNumberEnum.APPOINTMENT);
			isSuccess = operationResult.isSuccess();
			if (!isSuccess) {
				// Only the first error is reported. Its message is used, falling back to the error
				// code when the message is empty.
				OperateErrorInfo operateErrorInfo =	(OperateErrorInfo) operationResult.getAllErrorOrValidateInfo().get(0);
				errorInfo = HRStringUtils.isEmpty(operateErrorInfo.getMessage())?
					operateErrorInfo.getErrorCode():operateErrorInfo.getMessage();
				LOG.info(errorInfo);
			}
		} finally {
			if (txHandle != null) {
				txHandle.close();
			}
		}
		return Tuple.create(isSuccess, errorInfo);
	}

	/**
	 * 取消预报到：更新数据
	 */
	private boolean doCancelWithReservation(IFormView formView, Long onbrdBillId) {
		// Cancellation resets the status to waiting-for-reservation and clears the reservation
		// fields and the copied effective date and city, undoing what a reservation writes. It
		// does not touch the activity task or send any message.
		IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
		QFilter qFilter = new QFilter("id", "=", onbrdBillId);
		DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBill(PROPERTIES, new QFilter[] {qFilter});
		if (HRObjectUtils.isEmpty(onbrdBill)) {
			LOG.info("cannot find onbrdBill onbrdBillId：{}", onbrdBillId);
			formView.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "OnbrdReservationServiceImpl_2", "hr-hom-business"));
			return false;
		}

		// 1.更新入职办理表预到办理状态、生效日期、入职城市
		onbrdBill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
		onbrdBill.set("preeneffectdate", null);
		// City references are cleared with 0L, while the dates are cleared with null.
		onbrdBill.set("preenonbrdtcity", 0L);
		// 预报到生效日期和入职城市，初始化时也作为入职生效日期和城市
		onbrdBill.set("b_effectivedate", null);
		onbrdBill.set("onbrdtcity", 0L);
		onbrdBillDomainService.saveOnbrdBillInfo(onbrdBill);
		return true;
	}

	/**
	 * Grants access only when the current user is among the handlers of the bill's appointment
	 * activity instance.
	 */
	@Override
	public boolean validHandlers(Long onbrdBillId) {
		// 1.判断当前人员是否在工作办理的办理人内
		QFilter qFilter = new QFilter("onbrdid", "=", onbrdBillId);
		qFilter.and("activity", "=", ActivityNumberEnum.APPOINTMENT.getId());
		DynamicObject[] activityDetailInfo =
			IActivityCommonInfoService.getInstance().getActivityInfo(qFilter.toArray());
		if (HRArrayUtils.isEmpty(activityDetailInfo)) {
			LOG.info("###OnbrdReservationServiceImpl.validHandlers,activityDetailInfo is null onbrdBillId：{}", onbrdBillId);
			return false;
		}
		// Only the first matching activity row is examined. No row, or no linked activity
		// instance, means the user is not a handler.
		DynamicObject activityins = activityDetailInfo[0].getDynamicObject("activityins");
		if (HRObjectUtils.isEmpty(activityins)) {
			LOG.info("###OnbrdReservationServiceImpl.validHandlers,activityins is null onbrdBillId：{}", onbrdBillId);
			return false;
		}
		DynamicObjectCollection handlersDys =
			activityins.getDynamicObjectCollection("handlers");
		List<Long> handlerIds = handlersDys.stream()
			.map(handler -> handler.getLong("fbasedataid.id"))
			.collect(Collectors.toList());
		// An empty handler list also fails the check. For example, handlers [101, 102] with
		// current user 103 returns false.
		if (HRCollUtil.isEmpty(handlerIds) || !handlerIds.contains(RequestContext.get().getCurrUserId())) {
			return false;
		}
		return true;
	}
}
