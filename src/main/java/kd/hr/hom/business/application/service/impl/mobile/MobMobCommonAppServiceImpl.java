/*
 * Serves the mobile onboarding portal by opening its pages, floating or inside a container panel,
 * with the onboarding bill id passed as the "onbrdid" custom parameter. Check-in confirmation
 * reads the bill and picks one of three outcomes from the error type, the audit result and an
 * org-level app switch: a check-in exception, a wait-for-confirmation state, or the submiteffect
 * operation followed by staff pre-occupation. Each outcome then replaces the current view with a
 * result page. Other methods find the bill's login config, fill it in and save it back when it is
 * empty, and use it to get the banner picture or the latest privacy statement version. The rest
 * fetch prompt texts from HRCS and check a candidate's phone or email against the stored contact
 * info.
 */
package kd.hr.hom.business.application.service.impl.mobile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.common.BaseDataRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.GuideEntity;
import kd.hr.hom.common.enums.ExceptionCauseEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

/**
 * hom 页面
 */
public class MobMobCommonAppServiceImpl implements IMobCommonAppService {

    private static final Log LOG = LogFactory.getLog(MobMobCommonAppServiceImpl.class);
    /**
     * Error type codes that doCheckinConfirm treats as a backward check-in: any of them is saved
     * as the exception cause and sends the user to the backward page, skipping the audit check.
     */
    private static final String ERROR_TYPE1 = "1";
    private static final String ERROR_TYPE2 = "2";
    private static final String ERROR_TYPE3 = "3";

    /**
     * Properties loaded before check-in state is rewritten; they cover every field that
     * updateWithExceptionCause and updateToWaitConfirm set before saving.
     */
    private static final String SELECT_PROPERTIES = "id,exceptioncause,checkinstatus,ischeckinexception,checkintype";

    @Override
    public void showPageWithOnbrdId(IFormView formView, Long onbrdId, String entityNum) {
        // Default caption, using the same resource key as the fallback in the four-argument
        // overload.
        String caption = ResManager.loadKDString("入职服务平台", "MobMobCommonAppServiceImpl_1", "hr-hom-business",
            new Object[0]);
        showPageWithOnbrdId(formView, onbrdId, entityNum, caption);
    }

    /**
     * Opens entityNum as a floating mobile form over formView. A null onbrdId leaves out the
     * onbrdid parameter, and an empty caption falls back to the default portal caption.
     */
    @Override
    public void showPageWithOnbrdId(IFormView formView, Long onbrdId, String entityNum, String caption) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(entityNum);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        if (HRStringUtils.isNotEmpty(caption)) {
            showParameter.setCaption(caption);
        } else {
            showParameter.setCaption(ResManager.loadKDString("入职服务平台", "MobMobCommonAppServiceImpl_1",
                "hr-hom-business", new Object[0]));
        }
        formView.showForm(showParameter);
    }

    /**
     * The new form is requested from formView first and formView is closed afterwards, so the user
     * cannot go back to the page that started the step.
     */
    @Override
    public void showPageNoBackWithOnbrdId(IFormView formView, Long onbrdId, String entityNum, String caption) {
        showPageWithOnbrdId(formView, onbrdId, entityNum, caption);
        formView.close();
    }

    @Override
    public void showHomePage(IFormView formView, Long onbrdId) {
        // 入职服务平台页面
        showPageWithOnbrdId(formView, onbrdId, "hom_homepage");
    }

    /**
     * Delegates with a null status, so neither the form status nor the operationStatus custom
     * parameter is set.
     */
    @Override
    public void showReservationPage(IFormView formView, Long onbrdId) {
        showReservationPage(formView, onbrdId, null);
    }

    /**
     * Opens the reservation form. The operation status is sent twice, as the form status and as
     * its enum name under operationStatus, so the opened form can read it either way.
     */
    @Override
    public void showReservationPage(IFormView formView, Long onbrdId, OperationStatus operationStatus) {
        // 跳转至预约信息填写页
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hom_mobreservation");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        if (operationStatus != null) {
            // f7走移动表单时，这个参数没什么用，需要走customParam获取即可，这里为了以后可能性不改，都加上
            showParameter.setStatus(operationStatus);
            showParameter.setCustomParam("operationStatus", operationStatus.name());
        }
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        // When the current view is itself the reservation form and has a parent, the new
        // reservation form is opened from the parent instead of being nested inside the current
        // one. sendFormAction then forwards the parent's queued show to the client during this
        // request.
        IFormView parentView = formView.getParentView();
        if (HRStringUtils.equals("hom_mobreservation", formView.getEntityId()) && parentView != null) {
            //避免套页满屏
            parentView.showForm(showParameter);
            formView.sendFormAction(parentView);
        } else {
            formView.showForm(showParameter);
        }
    }

    /**
     * Reads only checkinstatus, and shows nothing when the bill is missing. Any status other than
     * waiting for check-in, including exception or wait-confirm, opens the checked-in page.
     */
    @Override
    public void showCheckinPage(IFormView formView, Long onbrdId) {
        // 根据报到状态展示页面
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance()
            .findOnbrdBill("checkinstatus", new QFilter[] {qFilter});
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            return;
        }
        String checkinStatus = onbrdBillInfo.getString("checkinstatus");
        if (HRStringUtils.equals(CheckinStatusEnum.WAIT_CHECKIN.toString(),
            checkinStatus)) {
            // 等待报到
            showPageWithOnbrdId(formView, onbrdId, "hom_checkinwait");
        } else {
            // 报到成功
            showPageWithOnbrdId(formView, onbrdId, "hom_checkined");
        }
    }

    /**
     * The image and attachment list and the acceptance status go in as custom parameters, which is
     * how hom_datacheck receives them.
     */
    @Override
    public void shwowAcceptView(IFormView formView, List<AcceptManageEntity> imgAndAttachList, String acceptStatus,
        Long onbrdId) {
        // 展示资料接收，需要接受参数：资料图和附件、资料接收状态
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hom_datacheck");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("acceptentity", imgAndAttachList);
        showParameter.setCustomParam("status", acceptStatus);
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        formView.showForm(showParameter);
    }

    @Override
    public void showClickInfo(IFormView formView, Long onbrdId) {
        // 候选人报名中录入入职登记的手机号，点击控件实现电话、邮箱、QQ联系报到人员
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId("hom_collectphone_mob");
        // Marks the right as already granted, so the bill form opens without its own permission
        // check.
        showParameter.setHasRight(true);
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        formView.showForm(showParameter);
    }

    /**
     * Checks run in a fixed order: the bill exists, its status is still waiting, then the outcome
     * is chosen by errType. The getOnbrdBillsForShowPage lookup supplies checkinstatus, org.id and
     * the fields used by isAuditPass.
     */
    @Override
    public void doCheckinConfirm(IFormView formView, Long onbrdId, String errType) {
        LOG.info("Start to doCheckinConfirm");
        // 1.找不到入职信息
        DynamicObject[] onbrdBillInfos = new OnbrdConfirmAppServiceImpl().getOnbrdBillsForShowPage(
            new Long[] {onbrdId});
        // Missing bill: logs and returns without any page change or notification.
        if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
            LOG.info("cannot find onbrdBill");
            return;
        }
        // Only one id was requested, so only the first bill is used.
        DynamicObject simpleDynamicObject = onbrdBillInfos[0];
        // 2.终选态不是等待报到，报到状态已更改，请退出至首页重新进入
        if (!CheckinStatusEnum.WAIT_CHECKIN.getValue().equals(simpleDynamicObject.getString("checkinstatus"))) {
            // If the status is no longer waiting, nothing is written; the user only gets a
            // notification to start again from the home page.
            formView.showErrorNotification(
                    ResManager.loadKDString("报到状态已更改，请退出至首页重新进入。", "MobMobCommonAppServiceImpl_2", "hr-hom-business", new Object[0]));
            return;
        }
        try {
            // 3.判断是否动态更新状态
            Object obj = HomAppConfigUtil.getHomAppParam("checkinconfirm",
                Long.valueOf(simpleDynamicObject.getLong("org.id")));
            // A missing org-level checkinconfirm value counts as off. For example, with the switch
            // on and an audited bill, the bill goes to wait-confirm and the effect operation is
            // not run.
            Boolean isOpen = obj == null ? Boolean.FALSE : (Boolean) obj;
            LOG.info("HomAppConfig_Checkin：{}", isOpen);
            // errType must not be null here. For "1", "2" or "3", errType itself becomes the
            // exception cause; every other value, including an empty one, goes through the audit
            // check.
            if (errType.equals(ERROR_TYPE1) || errType.equals(ERROR_TYPE2) || errType.equals(ERROR_TYPE3)) {
                if (checkInBackward(formView, onbrdId, errType)) {
                    LOG.info("===============checkInBackward==========");
                    return;
                }
            } else if (IOnbrdBillDomainService.getInstance().isAuditPass(simpleDynamicObject)) {
                // 4.审批通过才允许报到
                if (isOpen) {
                    LOG.info("===============isOpen==========");
                    // Switch on: the bill only waits for confirmation, and no submit operation or
                    // staff occupation happens on this path.
                    updateToWaitConfirm(onbrdId);
                    showPageNoBackWithOnbrdId(formView, onbrdId, "hom_checkinsuccess", null);
                } else {
                    LOG.info("===============checkInSuccess==========");
                    checkInSuccess(formView, onbrdId, simpleDynamicObject);
                }
            } else {
                LOG.info("===============isAuditPass==========");
                // Audit not passed: the bill is recorded as an exception with cause
                // NO_COMPLETE_AUDIT, and the same result page as a successful check-in opens with
                // the default caption.
                updateWithExceptionCause(onbrdId, ExceptionCauseEnum.NO_COMPLETE_AUDIT.getNumber());
                showPageNoBackWithOnbrdId(formView, onbrdId, "hom_checkinsuccess", null);
            }
        } catch (KDException kdException) {
            // Only KDException is caught and shown as an error message; other runtime exceptions
            // reach the caller.
            LOG.error(kdException);
            formView.showErrMessage(kdException.getMessage(), " Fail to do doCheckinConfirm ! ");
        }
    }

    /**
     * Reloads the bill, marks it as a check-in exception with the given cause code and saves it.
     * It returns null when the bill cannot be found; checkInBackward treats that null as its abort
     * signal, and the audit and staff callers ignore the result.
     */
    private DynamicObject updateWithExceptionCause(Long onbrdId, String errType) {
        // 更新为报到异常，填写异常原因
        DynamicObject onbrdBillInfo = this.getOnbrdDynamicObject(onbrdId, SELECT_PROPERTIES);
        if (onbrdBillInfo == null) {
            return null;
        }
        onbrdBillInfo.set("exceptioncause", errType);
        // 更新为报到异常
        onbrdBillInfo.set("checkinstatus", CheckinStatusEnum.CHECKIN_EXCEPTION.getValue());
        // 设置为报到异常
        onbrdBillInfo.set("ischeckinexception", "1");
        onbrdBillInfo.set("checkintype", "1");
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(onbrdBillInfo);
        return onbrdBillInfo;
    }

    /**
     * Moves the bill to waiting-for-confirmation and clears the exception flag before saving;
     * returns null when the bill cannot be found.
     */
    private DynamicObject updateToWaitConfirm(Long onbrdId) {
        DynamicObject onbrdBillInfo = this.getOnbrdDynamicObject(onbrdId, SELECT_PROPERTIES);
        if (onbrdBillInfo == null) {
            return null;
        }
        onbrdBillInfo.set("checkinstatus", CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.getValue());
        // 设置为非报到异常
        onbrdBillInfo.set("ischeckinexception", "0");
        onbrdBillInfo.set("checkintype", "1");
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(onbrdBillInfo);
        return onbrdBillInfo;
    }

    /**
     * Looks up a single bill by id with only the listed properties, and logs and returns null when
     * nothing matches.
     */
    private DynamicObject getOnbrdDynamicObject(Long onbrdId, String selectProperties) {
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance()
            .findOnbrdBill(selectProperties, new QFilter[] {qFilter});
        if (Objects.isNull(onbrdBillInfo)) {
            LOG.info("onbrdBillInfo_null");
            return null;
        }
        return onbrdBillInfo;
    }

    /**
     * Returns true only when there was no bill to update, so the caller stops. Otherwise the
     * backward page opens with errType as its caption, so errType "2" shows the caption "2", and
     * the current view closes.
     */
    private boolean checkInBackward(IFormView formView, Long onbrdId, String errType) {
        DynamicObject onbrdBillInfo = updateWithExceptionCause(onbrdId, errType);
        if (Objects.isNull(onbrdBillInfo)) {
            LOG.info("onbrdBillInfo_null");
            return true;
        }
        showPageNoBackWithOnbrdId(formView, onbrdId, "hom_checkinbackward", errType);
        return false;
    }

    /**
     * Runs the submiteffect operation of hom_personwaitonbrd in-process for this bill. The
     * operate_key, right and data-permission variables are set on the option. Per-bill results
     * come back in customData under operation_result as a Base64-serialized list of maps.
     */
    private void checkInSuccess(IFormView formView, Long onbrdId, DynamicObject simpleDynamicObject) {
        LOG.info("========checkInSuccess========");
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("operate_key", "btn_confirmcheckin");
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        LOG.info("========checkInSuccess.operateOption:{}========", operateOption);

        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult = operationService.localInvokeOperation("submiteffect", "hom_personwaitonbrd",
            new Object[]{simpleDynamicObject.getLong("id")}, operateOption);
        LOG.info("========checkInSuccess.operationResult:{}========", operationResult);
        Map<String, String> customData = operationResult.getCustomData();
        LOG.info("========checkInSuccess.customData:{}========", customData);
        if (customData != null && customData.get("operation_result") != null) {
            // One id was submitted, so only the first result map is checked.
            List<Map<String, Object>> operationResultList =
                (List<Map<String, Object>>)SerializationUtils.deSerializeFromBase64(
                    customData.get("operation_result"));
            if (!operationResultList.isEmpty()) {
                Map<String, Object> resultMap = operationResultList.get(0);
                Boolean isSuccess = (Boolean)resultMap.get("isSuccess");
                // 操作失败且非占编问题时，提示失败原因并中止
                if (!isSuccess && resultMap.get("isStaffUse") == null) {
                    String failReason = resultMap.get("failReason").toString();
                    formView.showTipNotification(failReason);
                    return;
                }
            }
        }
        LOG.info("=======showPageNoBackWithOnbrdId========");
        // Staff occupation runs before the page switch, and its errors are swallowed inside it, so
        // the success page always opens after it.
        checkInStaffPreOccupy(onbrdId);
        showPageNoBackWithOnbrdId(formView, onbrdId, "hom_checkinsuccess", null);
    }

    /**
     * Two checks set staffTryFail: validateStaffUse for over-establishment, and the haos
     * staffPreOccupy call. Either failure marks the bill as a check-in exception with
     * OUTOF_STAFFUSE. The pre-occupy call still runs when validation has already failed.
     */
    private void checkInStaffPreOccupy(Long onbrdId) {
        try {
            boolean staffTryFail = false;
            //超编检查
            Map<Long, Optional<String>> validateStaffUseMap = IStaffUseService.getInstance()
                    .validateStaffUse(Collections.singleton(onbrdId), "UPDATE");
            LOG.info("=========validateStaffUseMap:{}=========", validateStaffUseMap);
            for (Map.Entry<Long, Optional<String>> validateResult : validateStaffUseMap.entrySet()) {
                Optional<String> validateStaffUseResult = validateResult.getValue();
                // An entry fails only when its Optional is non-null and holds a message; an empty
                // Optional means the bill is within quota.
                if (Optional.ofNullable(validateStaffUseResult).isPresent() && validateStaffUseResult.isPresent()) {
                    LOG.warn("===========validateStaffUseResult: {}================", validateStaffUseResult.get());
                    //超编，记为占编失败
                    staffTryFail = true;
                }
            }
            StaffUseParam staffUseParam = IStaffUseService.getInstance()
                    .getStaffUseParamTCCBeforeOnbrd(ImmutableList.of(onbrdId));
            LOG.info("IHAOSStaffUseService_start_invoke_staffPreOccupy_param :{}", staffUseParam.toString());
            // A null response and an unsuccessful response both count as failure; the error text
            // is only logged and never shown to the user.
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService("haos",
                    "IHAOSStaffUseService", "staffPreOccupy",
                    new Object[]{staffUseParam});
            LOG.info("IHAOSStaffUseService_start_invoke_staffPreOccupy_response :{}", response);
            if (response == null) {
                staffTryFail = true;
                LOG.error(ResManager.loadKDString("占编异常，请联系编制管理员。", "MobMobCommonAppServiceImpl_5", "hr-hom-business", new Object[0]));
            }
            if (response != null && !response.isSuccess()) {
                staffTryFail = true;
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    LOG.error(errorMessage);
                } else {
                    LOG.error(ResManager.loadKDString("占编异常，请联系编制管理员。", "MobMobCommonAppServiceImpl_5", "hr-hom-business", new Object[0]));
                }
            }
            LOG.info("checkInStaffPreOccupy_staffTryFail:{}", staffTryFail);
            if (staffTryFail) {
                LOG.info("checkInStaffPreOccupy_updateWithExceptionCause_start");
                updateWithExceptionCause(onbrdId, ExceptionCauseEnum.OUTOF_STAFFUSE.getNumber());
                LOG.info("checkInStaffPreOccupy_updateWithExceptionCause_end");
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed, so a failure here leaves the bill as the
            // submit operation left it and does not stop checkInSuccess.
            LOG.error("========================checkInStaffPreOccupy========================", e);
        }
    }

    /**
     * First rebuilds flexPanel with one child panel per row, then opens one form per row into its
     * child. Rows without guideconfig are skipped, which leaves their child panel empty.
     */
    @Override
    public void showViewByDyos(String flexPanel, IFormView formView, Long onbrdId, DynamicObjectCollection coll) {
        createShowPanel(flexPanel, coll.size(), formView);
        String checkinName;
        String checkinRemark;
        for (int index = 0; index < coll.size(); index++) {
            FormShowParameter showParameter = new FormShowParameter();
            DynamicObject dyo = coll.get(index);
            if (HRObjectUtils.isEmpty(dyo.getDynamicObject("guideconfig"))) {
                continue;
            }
            //获取每个部分返回的动态对象里guideconfig的缩略图、页签名称和页签说明，展示到相应panel
            String imgUrl = dyo.getDynamicObject("guideconfig").getString("selectabstractpicture");
            checkinName = dyo.getDynamicObject("guideconfig").getString("abstracttitle");
            checkinRemark = dyo.getDynamicObject("guideconfig").getString("simplename");
            // Remarks longer than 27 characters are cut to their first 27 characters plus "...",
            // so a 30-character remark shows 27 characters and the ellipsis.
            if (checkinRemark.length() > 27) {
                checkinRemark = checkinRemark.substring(0, 27) + "...";
            }
            // A panel key of mobilelap, in any letter case, shows the guide preview form; every
            // other key shows hom_homecheckin.
            if ("mobilelap".equalsIgnoreCase(flexPanel)) {
                showParameter.setFormId("hom_guidpreview");
            } else {
                showParameter.setFormId("hom_homecheckin");
            }
            // The last row's index is sent as a string with "last" appended, so with 3 rows index
            // 2 becomes "2last"; the other rows send plain integers.
            if (index == coll.size() - 1) {
                showParameter.setCustomParam("index", index + "last");
            } else {
                showParameter.setCustomParam("index", index);
            }
            showParameter.setCustomParam("imageap", imgUrl);
            showParameter.setCustomParam("checkinname", checkinName);
            showParameter.setCustomParam("checkinremark", checkinRemark);
            showParameter.setCustomParam("id", dyo.getLong("guideconfig.id"));
            if (onbrdId != null) {
                showParameter.setCustomParam("onbrdid", onbrdId);
            }
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The target key matches a child panel key built by createShowPanel; for example,
            // flexPanel "mobilelap" at index 1 targets "mobilelap1".
            showParameter.getOpenStyle().setTargetKey(flexPanel + index);
            showParameter.setStatus(OperationStatus.EDIT);
            formView.showForm(showParameter);
        }
    }

    /**
     * Opens the bottom navigation bar inside the panel named by panelKey.
     */
    @Override
    public void showNavigationbarView(IFormView formView, Long onbrdId, String panelKey) {
        // 展示底部导航栏页面
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hom_navigationbar");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(panelKey);
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        formView.showForm(showParameter);
    }

    /**
     * Passes the GuideEntity itself as a custom parameter to the detail form.
     */
    @Override
    public void showGuideDetail(IFormView formView, GuideEntity entity, Long onbrdId) {
        // 引导信息详情页
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hom_guidedetail");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("entity", entity);
        if (onbrdId != null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        formView.showForm(showParameter);
    }

    /**
     * Returns the banner picture of the bill's login config, or an empty string when the hbss
     * service returns null.
     */
    @Override
    public String getNavigationBarLogo(Long onbrdId) {
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        DynamicObject onbrdBillInfo =
            onbrdBillDomainService.findOnbrdBill("loginconfig", new QFilter[] {qFilter});
        // An empty login config is taken from getMobLoginConfigMap and saved to the bill, so later
        // calls read it straight from the bill.
        String loginConfigNumber = onbrdBillInfo.getString("loginconfig");
        if (HRStringUtils.isEmpty(loginConfigNumber)) {
            Map<Long, String> mobLoginConfigMap =
                IOnbrdCommonAppService.getInstance().getMobLoginConfigMap(ImmutableList.of(onbrdId));
            loginConfigNumber = mobLoginConfigMap.get(onbrdId);
            onbrdBillInfo.set("loginconfig", loginConfigNumber);
            onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillInfo);
        }
        LoginConfigDTO loginConfigDTO =
            (LoginConfigDTO)DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService",
                "getHrLoginConfig", new Object[] {loginConfigNumber});
        return loginConfigDTO == null ? "" : loginConfigDTO.getBannerPic();
    }

    /**
     * Reads an enabled prompt by id. It returns null when the prompt is missing or disabled, or
     * when HRCS returns nothing for it.
     */
    @Override
    public String getTipByHRCS(IFormView formView, Long id, String key) {
        // 1、根据提示文本id查询提示文本中的对象提示文本和动态选择提示内容
        HRBaseServiceHelper ERVICE_HELPER = new HRBaseServiceHelper("hrcs_prompt");
        // The enable filter means a disabled prompt is treated the same as a missing one.
        QFilter qFilter = new QFilter("id", "=", id).and("enable", "=", "1");
        DynamicObject[] dynamicObjects = ERVICE_HELPER.query("id,selectcontent", new QFilter[] {qFilter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {// 没有
            LOG.info("===getTipByHRCS_promptContentDy_nothing:{}===", id);
            return null;
        }
        Long promId = dynamicObjects[0].getLong("id");
        String selectContentType = dynamicObjects[0].getString("selectcontent");

        // 2、调用接口获取提示文本显示内容
        DynamicObject promptContentDy = IHomToHrcsAppService.getInstance().getTipByHRCS(promId);
        if (HRObjectUtils.isEmpty(promptContentDy)) {
            return null;
        }
        LOG.info("===getTipByHRCS promptContentDy:{}===", promptContentDy);

        // 3、数据回填（使用html控件展示）
        String content = "1".equals(selectContentType)// 1-系统提示 2-自定义提示
                ? promptContentDy.getString("syscontent") : promptContentDy.getString("promptcontent");
        // When a key is given, the control with that key is replaced by an HTML control showing
        // the chosen HTML content; with a null key, only the text is returned.
        if (key != null) {
            HtmlAp htmlAp = new HtmlAp();
            htmlAp.setKey(key);
            htmlAp.setHtmlContent(content);
            htmlAp.setDirection("column");
            formView.updateControlMetadata(key, htmlAp.createControl());
        }

        // Returns the plain-text version for the same choice: system text when selectcontent is
        // "1", custom text otherwise.
        String result = ("1".equals(selectContentType)) ? promptContentDy.getString("syscontenttext")// 1-系统提示文本
                : promptContentDy.getString("contenttext");// 2-自定义提示文本
        return result;
    }

    /**
     * Uses the same login-config fill-in as getNavigationBarLogo, and also reads the candidate;
     * the candidate id and config number go to the private overload.
     */
    @Override
    public Long getLastestVersionPrivacyId(Long onbrdBillId) {
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        String properties = new StringBuilder("candidate")
            .append(",")
            .append("loginconfig")
            .toString();
        DynamicObject onbrdBillInfo = onbrdBillDomainService.findOnbrdBill(properties, new QFilter[] {qFilter});
        String loginConfigNumber = onbrdBillInfo.getString("loginconfig");
        if (HRStringUtils.isEmpty(loginConfigNumber)) {
            Map<Long, String> mobLoginConfigMap =
                IOnbrdCommonAppService.getInstance().getMobLoginConfigMap(ImmutableList.of(onbrdBillId));
            loginConfigNumber = mobLoginConfigMap.get(onbrdBillId);
            onbrdBillInfo.set("loginconfig", loginConfigNumber);
            onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillInfo);
        }
        Long candidateId = onbrdBillInfo.getLong("candidate.id");
        return getLastestVersionPrivacyId(candidateId, loginConfigNumber);
    }

    @Override
    public void showPrivacyContent(IFormView formView, Long onbrdId, String targetPanelKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hbss_privacysign");
        // 设置弹窗打开方式
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The id is 0 when no privacy statement was found, and it is passed on as it is; the sign
        // button is hidden through hiddenBtn.
        formShowParameter.setCustomParam("privacyId", getLastestVersionPrivacyId(onbrdId));
        formShowParameter.setCustomParam("hiddenBtn", Boolean.TRUE.toString());
        if (HRStringUtils.isNotEmpty(targetPanelKey)) {
            formShowParameter.getOpenStyle().setTargetKey(targetPanelKey);
        }
        formView.showForm(formShowParameter);
    }

    /**
     * Returns 0L when the login config is missing, the privacy statement has no record, the
     * response code is not 200, or the data list is empty. Otherwise it returns the id of the
     * first data entry, or 0L when that id is null.
     */
    private Long getLastestVersionPrivacyId(Long candidateId, String loginConfigNumber) {
        // 获取登录配置相关信息
        String properties = new StringBuilder("number").append(',')
            .append("usertype")
            .append(',')
            .append("privacystmt")
            .toString();
        DynamicObject loginConfigInfo =
            IBaseDataDomainService.getInstance().getBaseDataInfoByNumber("hbss_loginconfig", loginConfigNumber,
                properties);
        if (HRObjectUtils.isEmpty(loginConfigInfo)) {
            return 0L;
        }
        // 获取隐私声明相关信息
        DynamicObject privacystmt = loginConfigInfo.getDynamicObject("privacystmt");
        QFilter qFilter = new QFilter("id", "=", privacystmt.getLong("id"));
        String privacyProperties = new StringBuilder("number").append(',')
            .append("form")
            .append(',')
            .append("locale")
            .toString();
        DynamicObject[] privacyInfos =
            BaseDataRepository.getPrivacyStatementInfos(privacyProperties, new QFilter[] {qFilter});
        if (HRArrayUtils.isEmpty(privacyInfos)) {
            return 0L;
        }
        DynamicObject privacyInfo = privacyInfos[0];
        // 调用服务查询新版本
        DynamicObject usertype = loginConfigInfo.getDynamicObject("usertype");
        // Request: the candidate id as a string, the id of the login config's user type, a group
        // that maps the privacy form number to a set holding one locale id, and system set to
        // false.
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(4);
        requestMap.put("user", candidateId.toString());
        requestMap.put("userType", usertype.getLong("id"));
        Map<String, Set<Long>> group = Maps.newHashMapWithExpectedSize(1);
        String formNumber = privacyInfo.getDynamicObject("form").getString("number");
        LOG.info(formNumber);
        group.put(formNumber,
            ImmutableSet.of(privacyInfo.getDynamicObject("locale").getLong("id")));
        requestMap.put("group", group);
        requestMap.put("system", Boolean.FALSE);
        Map<String, Object> responseMap =
            (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService",
                "getNewVersionPrivacy", new Object[] {requestMap});
        // The code is compared as text, so both an Integer 200 and the string "200" pass.
        if (!HRStringUtils.equals(responseMap.get("responseCode").toString(), "200")) {
            return 0L;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)responseMap.get("data");
        if (dataList == null || dataList.isEmpty()) {
            return 0L;
        }
        Map<String, Object> data = dataList.get(0);
        Long privacyId = HRJSONUtils.getLongValOfCustomParam(data.get("id"));
        return privacyId == null ? 0L : privacyId;
    }

    /**
     * Replaces the metadata of the key control with a column flex panel holding size children
     * keyed key0 to key(size-1), each full-width with an 8px top margin; a size of 0 leaves an
     * empty panel.
     */
    private void createShowPanel(String key, int size, IFormView formView) {
        FlexPanelAp headPanelAp = createColumnFlexPanel(key).build();
        HRFlexPanelAp.Builder flexPanelBuilder;
        for (int index = 0; index < size; index++) {
            flexPanelBuilder = createColumnFlexPanel(key + index);
            flexPanelBuilder.setMarginTop("8px");
            flexPanelBuilder.setWidth("100%");
            headPanelAp.getItems().add(flexPanelBuilder.build());
        }
        formView.updateControlMetadata(key, headPanelAp.createControl());
    }

    /**
     * Shared column layout settings: items stretch across the panel, start at the top, and the
     * panel neither grows nor shrinks.
     */
    private HRFlexPanelAp.Builder createColumnFlexPanel(String key) {
        return new HRFlexPanelAp.Builder(key).setDirection("column")
            .setJustifyContent("flex-start")
            .setAlignItems("stretch")
            .setGrow(0)
            .setShrink(0);
    }

    /**
     * Returns null at the first missing step: the id, the bill, or its check-in city.
     */
    @Override
    public DynamicObject getOnbrdtCity(Long onbrdBillId) {
        if (Objects.isNull(onbrdBillId)) {
            return null;
        }
        // 查询入职单上的报到地点
        DynamicObject onbrdBillInfo = this.getOnbrdDynamicObject(onbrdBillId, "onbrdtcity");
        if (onbrdBillInfo == null) {
            return null;
        }
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        if (Objects.isNull(onbrdtCity)) {
            LOG.info("onbrdtCity_null");
            return null;
        }
        // Loads the full hom_placeentry record whose id is the city's id on the bill, not just the
        // reference stored on the bill.
        QFilter qFilter1 = new QFilter("id", "=", onbrdtCity.getLong("id"));
        HRBaseServiceHelper HOM_PLACEENTRY_HELPER = new HRBaseServiceHelper("hom_placeentry");
        return HOM_PLACEENTRY_HELPER.loadDynamicObject(qFilter1);
    }

    /**
     * Returns false for an empty userId; otherwise userId must parse as a long after trimming.
     */
    @Override
    public boolean checkUserIdAndPhone(String userId, String phone) {
        if (HRStringUtils.isEmpty(userId)) {
            LOG.info("userId cannot be empty");
            return false;
        }
        // A number without a dash gets a dash after +86 before the exact comparison, for example
        // "+8612345" becomes "+86-12345". A number without +86 and without a dash stays as it is.
        if (!phone.contains("-")) {
            phone = phone.replace("+86", "+86-");
        }
        Long candidateId = Long.parseLong(userId.trim());
        return checkCandidateIdAndPhone(candidateId, phone);
    }

    /**
     * Exact string match against the single contact row of the candidate; if there is no row, the
     * result is false.
     */
    private boolean checkCandidateIdAndPhone(Long candidateId, String phone) {
        String properties = new StringBuilder("phone")
            .append(',').append("candidate")
            .toString();
        Map<Long, DynamicObject> queryResult =
            IHcfDataDomainService.getInstance().querySingleRowEntity(ImmutableSet.of(candidateId),
                "hcf_cancontactinfo", properties);
        // 根据候选人id查到一行联系人信息
        DynamicObject contactInfo = queryResult.get(candidateId);
        // 联系人信息存在且提交电话一致认为校验通过
        return (!HRObjectUtils.isEmpty(contactInfo)) && HRStringUtils.equals(phone,
                contactInfo.getString("phone"));
    }

    /**
     * Works like the phone check but compares peremail exactly, without any normalisation.
     */
    @Override
    public boolean checkUserIdAndEmail(String userId, String email) {
        if (HRStringUtils.isEmpty(userId)) {
            LOG.info("userId cannot be empty");
            return false;
        }
        Long candidateId = Long.parseLong(userId.trim());
        String properties = "peremail,candidate";
        Map<Long, DynamicObject> queryResult =
            IHcfDataDomainService.getInstance().querySingleRowEntity(ImmutableSet.of(Long.parseLong(userId.trim())),
                "hcf_cancontactinfo", properties);
        // 根据候选人id查到一行联系人信息
        DynamicObject contactInfo = queryResult.get(candidateId);
        // 联系人信息存在且提交邮箱一致认为校验通过
        return (!HRObjectUtils.isEmpty(contactInfo)) && HRStringUtils.equals(email,
                contactInfo.getString("peremail"));
    }
}
