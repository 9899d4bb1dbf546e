/*
 * Provides the domain operations on proposed-onboarding bills. Reads, saves, deletes and counts
 * are passed to OnbrdBillRepository, and the remaining methods work out enrollment state, check-in
 * status and whether a certificate number, phone or email is already used. A bill whose
 * enrollstatus is HAS_ONBRD or BREAK_UP counts as enrolled in every enrollment check. Uniqueness
 * checks compare the entered value with other hom_onbrdbilltpl bills that are waiting to onboard,
 * onboarded or waiting to start and not successfully synchronized, leaving out the bill being
 * edited. The form-facing checks show at most one tip on the given view and return a code or flag
 * that tells the caller to stop.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.hcf.HcfRepository;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.infrastructure.client.EmpentrelService;
import kd.hr.hom.business.infrastructure.client.PercreService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.constant.OnbrdPersonFieldConstants;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdBillDomainService implements IOnbrdBillDomainService,
        kd.sdk.hr.hom.business.onbrd.IOnbrdBillDomainService {
    /** log */
    private static final Log LOG = LogFactory.getLog(OnbrdBillDomainService.class);
    /**
     * Result codes of certInfoUniqCheck: 0 when both checks pass, 2 when another onboarding bill
     * already uses the certificate, and 4 when the person validation in IHomToHrpiAppService
     * returns a tip.
     */
    private static final int CERT_VALIDATE = 0;
    private static final int CERT_VALUE_ERROR = 2;
    private static final int CERT_PERSON_VALUE_ERROR = 4;

    /**
     * 根据pk获取拟入职单
     * 
     * @param selectProperties
     *            字段集合
     * @param pk
     *            pk
     * @return 拟入职单DynamicObject
     */
    @Override
    public DynamicObject findOnbrdBillById(String selectProperties, Object pk) {
        return OnbrdBillRepository.findOnbrdBillById(selectProperties, pk);
    }

    /**
     * 查询拟入职单
     * 
     * @param selectProperties
     *            字段集合
     * @param filters
     *            过滤条件
     */
    @Override
    public DynamicObject[] findOnbrdBills(String selectProperties, QFilter... filters) {
        return OnbrdBillRepository.findOnbrdBills(selectProperties, filters);
    }

    @Override
    public DynamicObject[] loadOnbrdBills(QFilter[] filters) {
        return OnbrdBillRepository.loadDynamicObjectArray(filters);

    }

    /**
     * 查询多个原始单DY数组
     * 
     * @param selectProperties
     *            查询的字段
     * @param filters
     *            查询过滤条件
     * @return 原始单DY数组
     */
    @Override
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return OnbrdBillRepository.queryOriginalArray(selectProperties, filters);
    }

    /**
     * 查询拟入职单信息
     *
     * @param selectProperties
     *            字段集合
     * @param filters
     *            过滤条件
     * @return 单笔拟入职单DynamicObject
     */
    @Override
    public DynamicObject findOnbrdBill(String selectProperties, QFilter[] filters) {
        // Reuses the multi-row query. When the filter matches several bills only the first is
        // kept, and the filter sets no order, so callers should pass filters that match at most
        // one bill.
        DynamicObject[] onbrdBills = findOnbrdBills(selectProperties, filters);
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            return null;
        }
        // A null or empty result array returns null above, so index 0 is always present here.
        return onbrdBills[0];
    }

    /**
     * 保存拟入职单
     * 
     * @param dynamicObject
     *            拟入职单DynamicObject
     * @return 保存后的拟入职单Id
     */
    @Override
    public Object saveOnbrdBillInfo(DynamicObject dynamicObject) {
        return OnbrdBillRepository.saveOnbrdBillInfo(dynamicObject);
    }

    /**
     * 保存多笔拟入职单
     *
     * @param dynamicObjects
     *            拟入职单DynamicObject
     * @return 保存后的拟入职单Id
     */
    @Override
    public Object[] saveOnbrdBillInfos(DynamicObject[] dynamicObjects) {
        return OnbrdBillRepository.saveOnbrdBillInfos(dynamicObjects);
    }

    /**
     * 根据拟入职单id删除拟入职单
     * 
     * @param onbrdBillIds
     *            拟入职单id
     * @return 操作成功成功的条数
     */
    @Override
    public int deleteByPkIds(Collection<Long> onbrdBillIds) {
        if (CollectionUtils.isEmpty(onbrdBillIds)) {
            return 0;
        }
        return OnbrdBillRepository.deleteByPkIds(onbrdBillIds);
    }

    /**
     * 根据拟入职单id判断是否已入职
     *
     * @param onbrdId
     *            拟入职单id
     * @return 已入职或者放弃入职返回true，未入职返回false
     */
    @Override
    public boolean isEnrolled(Long onbrdId) {
        // Only enrollstatus is selected because nothing else is read. If no bill has this id, the
        // method falls through to false.
        DynamicObject onbrdBillInfo = findOnbrdBillById("enrollstatus", onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            String enrollStatus = onbrdBillInfo.getString("enrollstatus");
            // 已入职或者放弃入职
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                    || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据候选人id判断是否已入职
     *
     * @param candidateId
     *            候选人id
     * @return 已入职或者放弃入职返回true，未入职返回false
     */
    @Override
    public boolean isEnrolledByCandidateId(Long candidateId) {
        DynamicObject onbrdBillInfo =
            findOnbrdBill("enrollstatus", new QFilter[] {new QFilter("candidate", "=", candidateId)});
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            String enrollStatus = onbrdBillInfo.getString("enrollstatus");
            // 已入职或者放弃入职
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                    || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据候选人id获取拟入职单id
     *
     * @param candidateId
     *            候选人id
     * @return 拟入职单id
     */
    @Override
    public Long getOnBrdByCandidateId(Long candidateId) {
        DynamicObject onBrd = findOnbrdBill("id", new QFilter[] {new QFilter("candidate", "=", candidateId)});
        // Returns 0L rather than null when the candidate has no bill, so callers must treat 0 as
        // "no bill".
        return onBrd == null ? 0L : onBrd.getLong("id");
    }

    /**
     * 根据拟入职单id判断是否可以进行操作
     *
     * @param onbrdId
     *            拟入职单id
     * @return 已入职或者放弃入职返回true，否则返回false
     */
    @Override
    public boolean isCanOperate(Long onbrdId) {
        // Uses the same rule as isEnrolled(Long): true means the bill is already onboarded or
        // abandoned.
        DynamicObject onbrdBillInfo = findOnbrdBillById("enrollstatus", onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            String enrollStatus = onbrdBillInfo.getString("enrollstatus");
            // 已入职或者放弃入职
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                    || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据拟入职单id集合判断是否已入职
     *
     * @param onbrdIds
     *            拟入职单id数组
     * @return 已入职或者放弃入职返回true，未入职返回false
     */
    @Override
    public boolean isEnrolled(Object[] onbrdIds) {
        // The "in" filter takes the ids as given, and the enrollment test itself runs in memory
        // below.
        QFilter onbrdIdsFilter = new QFilter("id", "in", onbrdIds);
        DynamicObject[] onbrdBills = findOnbrdBills("enrollstatus", new QFilter[] {onbrdIdsFilter});

        Set<String> enrollStatusSet = new HashSet(onbrdBills.length);
        // 已入职或者放弃入职
        enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
        enrollStatusSet.add(OnbrdStatusEnum.BREAK_UP.toString());
        for (DynamicObject onbrdBill : onbrdBills) {
            enrollStatusSet.contains(onbrdBill.getString("enrollstatus"));
        }

        // True as soon as any returned bill is onboarded or abandoned. An empty result gives
        // false. For example, ids {1, 2} with statuses WAIT_ONBRD and BREAK_UP give true.
        return Arrays.stream(onbrdBills).filter(onbrdBill -> enrollStatusSet.contains(onbrdBill.getString("enrollstatus")))
            .findAny().isPresent();
    }

    /**
     * 根据拟入职单id集合查询已入职的拟入职单
     *
     * @param onbrdIds
     *            拟入职单id
     * @return 已入职或者放弃入职
     */
    @Override
    public DynamicObject[] isEnrolledInfos(Object[] onbrdIds) {
        QFilter onbrdIdsFilter = new QFilter("id", "in", onbrdIds);
        Set<String> enrollStatusSet = new HashSet(2);
        // 已入职或者放弃入职
        enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
        enrollStatusSet.add(OnbrdStatusEnum.BREAK_UP.toString());
        // Unlike isEnrolled(Object[]), the status test runs in the query, so only bills already
        // onboarded or abandoned come back. An empty array means none of the ids qualify.
        QFilter enrollStatusFilter = new QFilter("enrollstatus", "in", enrollStatusSet);
        return findOnbrdBills("enrollstatus", new QFilter[] {onbrdIdsFilter.and(enrollStatusFilter)});
    }

    /**
     *
     * 根据入职状态设置按钮是否可见
     *
     * @param onbrdId
     *            拟入职单id
     * @param view
     *            视图
     * @param btnStrs
     *            按钮字符串
     * @return 是否已入职
     */
    @Override
    public boolean generateViewForEnrollStatus(Long onbrdId, IFormView view, String... btnStrs) {
        // Goes through the registered service instance rather than this object, so whatever
        // implementation getInstance returns decides enrollment.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        IDataModel model = view.getModel();
        // The isenroll field is written only when the form's entity declares it. This lets the
        // same method serve forms whose model lacks that property.
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        if (isEnroll) {
            // The buttons are hidden only for an enrolled bill. The other branch does not make
            // them visible again.
            view.setVisible(Boolean.FALSE, btnStrs);
            // 设置已入职
            if (properties.containsKey("isenroll")) {
                model.setValue("isenroll", true);
            }

            return true;
        } else {
            // 设置未入职
            if (properties.containsKey("isenroll")) {
                model.setValue("isenroll", false);
            }
        }
        return false;
    }

    /**
     * 验证证件号码
     * 
     * @param certType
     *            证件类型
     * @param certNum
     *            证件号码
     * @return 错误信息, isPresent判断是否有错误
     */
    @Override
    public Optional<String> validateCertNum(Long applicationId, String certType, String certNum) {
        // Both values must be non-empty, or no check is made. certType must parse as a Long,
        // otherwise Long.valueOf throws NumberFormatException.
        if (!HRStringUtils.isEmpty(certNum) && !HRStringUtils.isEmpty(certType)) {
            QFilter qFilters =
                new QFilter("credentialstype.id", "=", Long.valueOf(certType)).and(new QFilter("number", "=", certNum));
            DynamicObject[] attachData =
                HcfRepository.queryRowEntity("hcf_cancre", "candidate,credentialstype,number", new QFilter[] {qFilters});
            if (HRArrayUtils.isEmpty(attachData)) {
                return Optional.empty();
            }
            // 仅查询待入职、已入职、待发起且未同步成功的拟入职单
            List<String> enrollStatusSet = Arrays.asList(OnbrdStatusEnum.WAIT_ONBRD.getValue(), OnbrdStatusEnum.HAS_ONBRD.getValue(),
                OnbrdStatusEnum.WAIT_START.getValue());
            QFilter filter = new QFilter("enrollstatus", "in", enrollStatusSet).and("synchstatus", "!=",
                SynchStatusEnum.SYNCH_SUCCESS.getValue());
            DynamicObject[] dynamicObjects =
                HomCommonRepository.queryDynamicObjects("hom_onbrdbilltpl", "phone,candidate", filter);
            // Keeps the candidates of active bills other than the one with id applicationId. That
            // bill is the one being edited, so it never clashes with itself.
            Set<Long> candidateIdList = Arrays.stream(dynamicObjects).filter(dynamicObject -> !applicationId.equals(dynamicObject.getLong("id"))).map(
                dynamicObject -> dynamicObject.getLong("candidate.id")).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(candidateIdList)) {
                return Optional.empty();
            }
            // Intersects the certificate holders with the active-bill candidates. For example,
            // certificate rows for candidates 11 and 12 and active candidates {12, 13} leave only
            // candidate 12's number in the message.
            String certificateOfCandidateNumber = Arrays.stream(attachData).filter(
                dynamicObject -> candidateIdList.contains(dynamicObject.getLong("candidate.id"))).map(
                dynamicObject -> dynamicObject.getString("candidate.number")).collect(Collectors.joining(" "));
            if (StringUtils.isBlank(certificateOfCandidateNumber)) {
                return Optional.empty();
            }
            // The joined candidate numbers fill the %s of the localized duplicate-certificate
            // message.
            return Optional.of(String.format(
                ResManager.loadKDString("“证件号码”与已有拟入职人员%s数据重复，请检查。", "OnbrdBillDomainService_3", "hr-hom-business", new Object[0]),
                certificateOfCandidateNumber));
        }
        return Optional.empty();
    }

    /**
     * 设置待签入状态
     * 
     * @param dynamicObjects
     *            拟入职对象数组
     */
    @Override
    public void setWaitCheckin(DynamicObject[] dynamicObjects) {
        // The check-in statuses are fetched in one query for all bills before the loop, rather
        // than one query per bill.
        Map<Long, String> checkinMap = getCheckinMap(dynamicObjects);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long onbrdId = dynamicObject.getLong("id");
            // Bills without an entry keep their current checkinstatus. Only bills whose check-in
            // activity is processing or terminated are changed.
            if (checkinMap.get(onbrdId) != null) {
                dynamicObject.set("checkinstatus", checkinMap.get(onbrdId));
            }
        }
    }

    /**
     * 校验联系电话、邮箱在拟入职单中的唯一性
     * 
     * @param currentInfoGroup
     *            信息组
     * @param params
     *            参数
     * @return 校验提示信息
     */
    private Map<String, String> validatePhoneAndEmailHomUniq(InfoGroupEntity currentInfoGroup, Map<String, Object> params,
            Long applicationId) {
        // Always returns a map. It is empty when there are no params, and otherwise holds exactly
        // the keys peremail and phone, each mapped to a message or a blank value.
        Map<String, String> validateHomUniqMap = Maps.newHashMapWithExpectedSize(4);
        if (CollectionUtils.isEmpty(params)) {
            return validateHomUniqMap;
        }

        // The other active bills are loaded once and shared by the email and phone checks below.
        List<DynamicObject> onBrdBillList = getFilterBrdBillList(applicationId);
        // 获取字段名称
        String phoneName = ServiceFactory.getService(ICollectService.class)
            .findInfoGroupFieldById(currentInfoGroup.getInfoGroupFieldList(), InfoGroupFieldConstants.CONTACT_PHONE).getFieldName();
        String emailName = ServiceFactory.getService(ICollectService.class)
            .findInfoGroupFieldById(currentInfoGroup.getInfoGroupFieldList(), InfoGroupFieldConstants.CONTACT_PEREMAIL)
            .getFieldName();

        // A key missing from params becomes "", and validEmail and validPhone return blank input
        // unchanged, so a field not filled in produces no message.
        String email = (String)params.getOrDefault("peremail", "");
        String emailUniqInfo = validEmail(onBrdBillList, email, emailName);
        validateHomUniqMap.put("peremail", emailUniqInfo);

        String phone = (String)params.getOrDefault("phone", "");
        String phoneUniqInfo = validPhone(onBrdBillList, phone, phoneName);
        validateHomUniqMap.put("phone", phoneUniqInfo);

        return validateHomUniqMap;
    }

    /**
     * Email is checked before phone, so when both fail only the email message is shown. The return
     * value tells the caller that a tip was displayed.
     */
    private boolean showTipUniq(Map<String, String> resultMap, IFormView view) {
        if (CollectionUtils.isEmpty(resultMap)) {
            return false;
        }

        String email = resultMap.get("peremail");
        if (StringUtils.isNotBlank(email)) {
            view.showTipNotification(email);
            return true;
        }

        String phone = resultMap.get("phone");
        if (StringUtils.isNotBlank(phone)) {
            view.showTipNotification(phone);
            return true;
        }

        return false;

    }

    @Override
    public int certInfoUniqCheck(String fieldcerttype, String fieldcertvalue, Long onboardId, IFormView view) {
        // The duplicate check against other onboarding bills runs first. A clash there returns
        // code 2 without running the person validation.
        Optional<String> certNumInfo = validateCertNum(onboardId, fieldcerttype, fieldcertvalue);
        if (certNumInfo.isPresent()) {
            view.showTipNotification(certNumInfo.get());
            return CERT_VALUE_ERROR;
        }
        if (StringUtils.isNotBlank(fieldcerttype) && StringUtils.isNotBlank(fieldcertvalue)) {
            // Builds a hom_onbrdbillbase object from the stored values of this bill. When the bill
            // is not found, only the fields set below are filled in.
            DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("hom_onbrdbillbase"));
            // 查询拟入职单信息并复制
            DynamicObject onbrdBillInfo = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbillbase",
                "certificatenumber,certificatetype,peremail,phone,ba_em_name,viewtype,ba_em_empnumber,candidatenumber", onboardId);
            if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
                HRDynamicObjectUtils.copy(onbrdBillInfo, dy);
            }
            dy.set("certificatenumber", fieldcertvalue);
            // The certificate type is read as an object from the form field named "field" plus the
            // CERT_TYPE id, not from the fieldcerttype string argument.
            DynamicObject fieldcerttypes = (DynamicObject) view.getModel().getValue("field" + InfoGroupFieldConstants.CERT_TYPE);
            dy.set("certificatetype", fieldcerttypes);
            Optional<String> personRes =
                IHomToHrpiAppService.getInstance().validOnePersonWithTip(dy, "certificatenumber");
            if (personRes.isPresent()) {
                view.showTipNotification(personRes.get());
                return CERT_PERSON_VALUE_ERROR;
            }
        }
        return CERT_VALIDATE;
    }

    @Override
    public boolean phoneAndEmailUniqCheck(InfoGroupEntity currentInfoGroup, long onboardId, IFormView view) {
        // Only phone and email fields that the current info group contains and the form has filled
        // in are checked.
        Map<String, Object> params = getParamsMap(currentInfoGroup, view);
        Map<String, String> resultMap = validatePhoneAndEmailHomUniq(currentInfoGroup, params, onboardId);
        // Returns true when a duplicate or format message was shown, so the caller can stop.
        // Otherwise the method ends with false.
        if (showTipUniq(resultMap, view)) {
            return true;
        }
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("hom_onbrdbillbase"));
        DynamicObject onbrdBillInfo;
        onbrdBillInfo = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbillbase",
                "certificatenumber,certificatetype,peremail,phone,ba_em_name,viewtype,ba_em_empnumber,candidatenumber", onboardId);
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            HRDynamicObjectUtils.copy(onbrdBillInfo, dy);
        }
        if (StringUtils.isNotBlank(params.get("phone"))) {
            dy.set("phone", params.get("phone"));
        }
        if (StringUtils.isNotBlank(params.get("peremail"))) {
            dy.set("peremail", params.get("peremail"));
        }
        return false;
    }

    /**
     * 是否审核通过
     * 
     * @param bill
     *            拟入职单信息
     * @return 是否审核通过
     */
    @Override
    public boolean isAuditPass(DynamicObject bill) {
        // Compares the bill's billstatus code with AUDIT_PASS. A bill with no billstatus therefore
        // gives false.
        return BillStatusEnum.AUDIT_PASS.getCode().equals(bill.getString("billstatus"));
    }

    /**
     * 是否是保存状态
     *
     * @param bill
     *            拟入职单信息
     * @return 是否是保存状态
     */
    @Override
    public boolean isSaveStatus(DynamicObject bill) {
        return BillStatusEnum.SAVE.getCode().equals(bill.getString("billstatus"));
    }

    /**
     * 获取当前信息组中填写的联系电话、邮箱
     * @param currentInfoGroup 信息组
     * @param view 视图
     * @return 参数map
     */
    private Map<String, Object> getParamsMap(InfoGroupEntity currentInfoGroup, IFormView view) {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(4);
        // Form fields are named "field" plus the info-group field id. A value is collected only
        // when the group holds that field and the value is not blank.
        if (currentInfoGroup.getInfoGroupFieldList().stream()
            .anyMatch(infoGroupField -> InfoGroupFieldConstants.CONTACT_PHONE.equals(infoGroupField.getFieldId()))) {
            String phoneValue = view.getModel().getDataEntity()
                .getString("field" + InfoGroupFieldConstants.CONTACT_PHONE);
            if (StringUtils.isNotBlank(phoneValue)) {
                params.put("phone", phoneValue);
            }
        }
        if (currentInfoGroup.getInfoGroupFieldList().stream()
            .anyMatch(infoGroupField -> InfoGroupFieldConstants.CONTACT_PEREMAIL.equals(infoGroupField.getFieldId()))) {
            String emailValue = view.getModel().getDataEntity()
                .getString("field" + InfoGroupFieldConstants.CONTACT_PEREMAIL);
            if (StringUtils.isNotBlank(emailValue)) {
                params.put("peremail", emailValue);
            }
        }
        return params;
    }

    /**
     * 手机号码校验
     *
     * @param onBrdBillList
     *            拟入职单对象列表
     * @param phone
     *            手机号码
     * @param phoneName
     *            手机号码字段名称
     * @return 校验结果
     */
    private String validPhone(List<DynamicObject> onBrdBillList, String phone, String phoneName) {
        // A blank phone is returned as it is, and the caller treats that as "no message".
        if (StringUtils.isBlank(phone)) {
            return phone;
        }

        // A format error is returned at once and takes precedence over the uniqueness check, so a
        // badly formed phone is never compared with other bills.
        Optional<String> validPhone = IOnbrdCommonAppService.getInstance().validatePhone(phone, phoneName);

        String phoneUniqInfo;
        if (validPhone.isPresent()) {
            phoneUniqInfo = validPhone.get();
        } else {
            // Joins the candidate numbers of every other active bill with the same phone. For
            // example, two matches give "C1 C2" in the message.
            String phoneOfCandidateNumber =
                onBrdBillList.stream().filter(dynamicObject -> StringUtils.isNotBlank(phone) && dynamicObject.getString(
                    "phone").equals(phone)).map(
                    dynamicObject -> dynamicObject.getString("candidatenumber")).collect(Collectors.joining(" "));
            // When nothing matches, the blank join result is returned instead of a message, and
            // showTipUniq skips blank values.
            phoneUniqInfo = StringUtils.isBlank(phoneOfCandidateNumber) ? phoneOfCandidateNumber
                : String.format(ResManager.loadKDString("“联系电话”与已有拟入职人员%s数据重复，请检查。",
                "OnbrdBillDomainService_1", "hr-hom-business", new Object[0]), phoneOfCandidateNumber);
        }
        return phoneUniqInfo;
    }

    /**
     * 邮箱校验
     * 
     * @param onBrdBillList
     *            拟入职单对象列表
     * @param email
     *            邮箱
     * @param emailName
     *            邮箱字段名称
     * @return 校验结果
     */
    private String validEmail(List<DynamicObject> onBrdBillList, String email, String emailName) {
        // Mirrors validPhone: blank input is returned unchanged, and the format check runs before
        // the uniqueness check.
        if (StringUtils.isBlank(email)) {
            return email;
        }

        Optional<String> validEmail = IOnbrdCommonAppService.getInstance().validateEmail(email, emailName);

        String emailUniqInfo;
        if (validEmail.isPresent()) {
            emailUniqInfo = validEmail.get();
        } else {
            // Matches peremail exactly as entered, so values that differ only in letter case are
            // treated as different.
            String emailOfCandidateNumber =
                onBrdBillList.stream().filter(dynamicObject -> StringUtils.isNotBlank(email) && dynamicObject.getString(
                    "peremail").equals(email)).map(
                    dynamicObject -> dynamicObject.getString("candidatenumber")).collect(Collectors.joining(" "));
            emailUniqInfo = StringUtils.isBlank(emailOfCandidateNumber) ? emailOfCandidateNumber
                : String.format(ResManager.loadKDString("“邮箱”与已有拟入职人员%s数据重复，请检查。",
                "OnbrdBillDomainService_0", "hr-hom-business", new Object[0]), emailOfCandidateNumber);
        }
        return emailUniqInfo;

    }

    /**
     * 获取除当前单据外的拟入职单列表
     * 
     * @return 拟入职单列表
     */
    private List<DynamicObject> getFilterBrdBillList(Long applicationId) {
        // 仅查询待入职、已入职、待发起且未同步成功的拟入职单
        List<String> enrollStatusSet = Arrays.asList(OnbrdStatusEnum.WAIT_ONBRD.getValue(), OnbrdStatusEnum.HAS_ONBRD.getValue(),
            OnbrdStatusEnum.WAIT_START.getValue());
        // Uses the same status and synchronization filter as validateCertNum, so all three
        // uniqueness checks compare against the same set of bills.
        QFilter filter = new QFilter("enrollstatus", "in", enrollStatusSet).and("synchstatus", "!=",
            SynchStatusEnum.SYNCH_SUCCESS.getValue());
        DynamicObject[] dynamicObjects =
            HomCommonRepository.queryDynamicObjects("hom_onbrdbilltpl",
                    "phone,peremail,certificatetype,certificatenumber,ba_em_empnumber,candidate,candidatenumber"
                    , filter);
        // An applicationId of 0 keeps every bill, which suits a bill that has no id yet. Any other
        // value drops the bill with that id, so editing a bill does not clash with its own stored
        // values.
        return Arrays.stream(dynamicObjects)
                .filter(dynamicObject -> applicationId == 0 || !applicationId.equals(dynamicObject.getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * 获取待签入map
     * 
     * @param dynamicObjects
     *            拟入职对象
     * @return 待签入map
     */
    private Map<Long, String> getCheckinMap(DynamicObject[] dynamicObjects) {
        // The bill ids are gathered into a set, so duplicate ids in the input produce a single
        // filter value.
        Set<Long> onbrdIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        // Only activities of the check-in activity are read, together with their task status and
        // owning bill id.
        QFilter activity = new QFilter("activity", "=", OnbrdPersonFieldConstants.ACTIVITY_CHECKIN_ID);
        QFilter onbrd = new QFilter("onbrdid", "in", onbrdIds);
        DynamicObject[] activityObjs = HomCommonRepository.queryDynamicObjects("hom_active", "activityins.taskstatus,onbrdid.id",
            activity.and(onbrd));
        Map<Long, String> waitCheckinMap = Maps.newHashMapWithExpectedSize(activityObjs.length);
        for (DynamicObject activityObj : activityObjs) {
            String taskstatus = activityObj.getString("activityins.taskstatus");
            long onbrdId = activityObj.getLong("onbrdid.id");
            // A processing or terminated check-in task maps the bill to WAIT_CHECKIN. If a bill
            // has several such rows, each one writes the same value.
            if (ActivityStatusEnum.PROCESSING.getValue().equals(taskstatus) || ActivityStatusEnum.TERMINATED.getValue()
                .equals(taskstatus)) {
                waitCheckinMap.put(onbrdId, CheckinStatusEnum.WAIT_CHECKIN.getValue());
            }
        }
        return waitCheckinMap;
    }

    @Override
    public int getCount(QFilter[] qFilter) {
        return OnbrdBillRepository.getCount(qFilter);
    }

    @Override
    public DataDiv<Object> validateImportCadreInfo(boolean isCadre, JSONObject cadreType, String appDispatchNum) {
        // Collects every rule that fails instead of stopping at the first. For example, a
        // non-cadre row with both a cadre type and a dispatch number gets two messages.
        DataDiv<Object> dataDiv = new DataDiv(null);
        // A cadre type is allowed only for cadres, and so is the appointment dispatch number
        // checked next.
        if (!isCadre && !HRObjectUtils.isEmpty(cadreType)) {
            dataDiv.getErrMsgs().add(
                ResManager.loadKDString("员工为干部时，才允许填写干部类别;", "OnbrdImportInitServiceImpl_29", "hr-hom-business", new Object[0]));
        }
        if (!isCadre && !HRStringUtils.isBlank(appDispatchNum)) {
            dataDiv.getErrMsgs().add(
                ResManager.loadKDString("员工为干部时，才允许填写任职发文文号;", "OnbrdImportInitServiceImpl_30", "hr-hom-business", new Object[0]));
        }
        // For a cadre the cadre type is required. A blank dispatch number is still accepted for a
        // cadre.
        if (isCadre && HRObjectUtils.isEmpty(cadreType)) {
            dataDiv.getErrMsgs().add(
                ResManager.loadKDString("员工为干部时，干部类别必填。", "OnbrdImportInitServiceImpl_31", "hr-hom-business", new Object[0]));
        }
        return dataDiv;
    }

    /**
     * 通过证件号码和证件类型判断人员是否为前任员工
     * A certificate holder is a former employee when the employee of the hrpi_percre record has
     * current hrpi_empentrel records and none of them is hired. The result is keyed by certificate
     * number; bb_em_tid holds the employee id. Numbers of active employees, of persons without an
     * employment relation and of unknown certificates are absent.
     *
     * @param credentialsNumbers 证件号码集合
     * @param credentialsType 证件类型
     * @return key:证件号码 value:bb_em_tid-员工id
     */
    @Override
    public Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> credentialsNumbers, Long credentialsType) {
        Map<String, Map<String, Object>> resultMap = Maps.newHashMap();
        if (credentialsType == null || credentialsNumbers == null || credentialsNumbers.isEmpty()) {
            return resultMap;
        }
        DynamicObject[] percres = PercreService.getPercreByTypeAndNumbers(credentialsType, credentialsNumbers);
        Set<Long> employeeIds = Arrays.stream(percres).map(percre -> percre.getLong("employee.id"))
                .filter(employeeId -> employeeId != 0L).collect(Collectors.toSet());
        if (employeeIds.isEmpty()) {
            return resultMap;
        }
        DynamicObject[] empentrels = EmpentrelService.findEmpentrel(employeeIds);
        Set<Long> hiredEmployeeIds = Arrays.stream(empentrels).filter(empentrel -> empentrel.getBoolean("ishired"))
                .map(empentrel -> empentrel.getLong("employee.id")).collect(Collectors.toSet());
        Set<Long> formerEmployeeIds = Arrays.stream(empentrels).map(empentrel -> empentrel.getLong("employee.id"))
                .filter(employeeId -> !hiredEmployeeIds.contains(employeeId)).collect(Collectors.toSet());
        for (DynamicObject percre : percres) {
            String number = percre.getString("number");
            Long employeeId = percre.getLong("employee.id");
            if (formerEmployeeIds.contains(employeeId) && !resultMap.containsKey(number)) {
                Map<String, Object> employeeMap = Maps.newHashMap();
                employeeMap.put("bb_em_tid", employeeId);
                resultMap.put(number, employeeMap);
            }
        }
        return resultMap;
    }
}
