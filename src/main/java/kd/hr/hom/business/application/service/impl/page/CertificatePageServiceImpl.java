/*
 * Validation and sync helpers for candidate certificate data on onboarding pages. Two overloads
 * check a certificate number and apply the ID-card rule only when the type id equals the ID-card
 * constant. validateDateField checks the birth, issue and expiry dates against today.
 * judgeCertificateIfDuplicate finds the candidates that hold the same type and number in
 * hcf_cancre, and getCreTypeIdMap maps a candidate's certificate rows to their type ids.
 * synOnbrdCreNumber copies a certificate's type and number onto an onboarding bill and saves it.
 * The methods share no state.
 */
package kd.hr.hom.business.application.service.impl.page;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.page.ICertificatePageService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.util.IDCardUtils;

public class CertificatePageServiceImpl implements ICertificatePageService {

    private static final Log LOG = LogFactory.getLog(CertificatePageServiceImpl.class);
    /**
     * Comma-separated field list of the candidate certificate entity, covering the id, owner,
     * type, number, name, image and validity fields.
     */
    public static final String PROPERTIES_CANCRE = "id,candidate,credentialstype,number,ismajor,percardname,expirationdate,faceimage,reverseimage,createtime,isnofixedterm";

    /** 证件号码校验，证件类型为身份证时按身份证规则校验*/
    @Override
    public boolean validateCreNumber(DynamicObject credentialsType, String credentialsNumber) {
        // An empty number counts as valid here; only a number that is present gets checked.
        if (HRStringUtils.isEmpty(credentialsNumber)) {
            return true;
        }
        // 证件类型名称
        long creType = HRObjectUtils.isEmpty(credentialsType) ? 0L : credentialsType.getLong("id");
        // 验证身份证
        if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == creType) {
            // ID-card numbers are checked with the CN01 rule set, with null passed as the first
            // argument.
            if (!IDCardUtils.validIdentityCardNo(null, "CN01", credentialsNumber)) {
                return false;
            }
            return true;
        }
        // This line is reached only with a non-empty number, so every type other than ID card
        // always passes.
        return !HRStringUtils.isEmpty(credentialsNumber);
    }

    /** 查询候选人证件主键id与证件类型id的对应关系*/
    @Override
    public Map<Long, Long> getCreTypeIdMap(Long candidateId) {
        /** 证件表相关属性设置 */
        Map<String, String> entityFields = Maps.newHashMapWithExpectedSize(2);
        // Maps certificate row id to type id for one candidate; rows without a type map to 0, and
        // a null lookup result gives an empty map.
        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(16);
        entityFields.put("hcf_cancre", "credentialstype");
        Map<String, DynamicObjectCollection> map =
            IHomToHcfAppService.getInstance().getCandidate(candidateId, entityFields);
        if (map == null) {
            return result;
        }
        DynamicObjectCollection creCollection = map.get("hcf_cancre");
        for (DynamicObject certificateInfo : creCollection) {
            DynamicObject credentialsType = certificateInfo.getDynamicObject("credentialstype");
            Long creTypeId = HRObjectUtils.isEmpty(credentialsType) ? 0L : credentialsType.getLong("id");
            result.put(certificateInfo.getLong("id"), creTypeId);
        }
        return result;
    }

    /** 日期字段验证，错误返回错误信息字符串*/
    @Override
    public String validateDateField(DynamicObject certificateInfo) {
        // All three dates are truncated to the day, so the time of day never affects the
        // comparisons.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        StringBuilder errorMsg = new StringBuilder();
        Date birthDate = HRDateTimeUtils.truncateDate(certificateInfo.getDate("birthday"));
        // The birth date must be strictly before today, so a birthday of today fails.
        if (birthDate != null && !HRDateTimeUtils.dayBefore(birthDate, today)) {
            errorMsg.append(ResManager.loadKDString("出生日期应小于当前日期；", "CertificatePageServiceImpl_0",
                "hr-hom-business", new Object[0]));
        }
        Date issueDate = HRDateTimeUtils.truncateDate(certificateInfo.getDate("issuedate"));
        // The issue date may be today but not later than today.
        if (issueDate != null && HRDateTimeUtils.dayBefore(today, issueDate)) {
            errorMsg.append(ResManager.loadKDString("证件签发日期应小于等于当前日期；", "CertificatePageServiceImpl_1",
                "hr-hom-business", new Object[0]));
        }
        Date expirationDate = HRDateTimeUtils.truncateDate(certificateInfo.getDate("expirationdate"));
        // The expiry date may be today; only an earlier day fails.
        if (expirationDate != null && HRDateTimeUtils.dayBefore(expirationDate, today)) {
            errorMsg.append(ResManager.loadKDString("证件有效期应大于等于当前日期；", "CertificatePageServiceImpl_2",
                "hr-hom-business", new Object[0]));
        }
        // Messages are joined in check order, absent dates are skipped, and an empty string means
        // every present date passed.
        return errorMsg.toString();
    }

    @Override
    public Set<Long> judgeCertificateIfDuplicate(DynamicObject credentialsType, String credentialsNumber,
        Long currentPkId) {
        // credentialsType must not be null; the query matches every certificate row with the same
        // type id and number.
        QFilter qFilter = new QFilter("credentialstype", "=", credentialsType.getLong("id"));
        qFilter.and("number", "=", credentialsNumber);
        String hcfProperties = new StringBuilder("credentialstype").append(',')
            .append("number")
            .append(',')
            .append("candidate.id")
            .toString();
        DynamicObject[] creInfos = IHcfDataDomainService.getInstance().
            queryHcfRowEntity(
                "hcf_cancre",
                hcfProperties,
                new QFilter[] {qFilter});
        Set<Long> ids = new HashSet<>(creInfos.length);
        // With no current key, every matching row counts, so the result is the set of all
        // candidates owning a match.
        if (currentPkId == null) {
            if(HRArrayUtils.isEmpty(creInfos)) {
                return ids;
            }
            return Arrays.stream(creInfos).map(
                    creInfo -> creInfo.getLong("candidate.id")).collect(Collectors.toSet());
        }
        // Otherwise the row being edited is excluded: if rows 10 and 11 match and currentPkId is
        // 10, only row 11's candidate id is returned; several rows of one candidate give one id.
        for (DynamicObject creInfo : creInfos) {
            Long pkIdFromDB = creInfo.getLong("id");
            if (currentPkId.longValue() != pkIdFromDB.longValue()) {
                ids.add(creInfo.getLong("candidate.id"));
            }
        }
        return ids;
    }

    /**
     * Loads only the two certificate fields of the onboarding bill with this id, overwrites them
     * and saves; a null or 0 id, or a bill that is not found, is only logged and nothing changes.
     */
    public void synOnbrdCreNumber(Long onbrdId, DynamicObject cretificatecInfo) {
        if (onbrdId != null && onbrdId.longValue() != 0L) {
            String properties = new StringBuilder("certificatetype").append(",")
                .append("certificatenumber")
                .toString();
            QFilter qFilter = new QFilter("id", "=", onbrdId);
            IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
            DynamicObject onbrdBillInfo = onbrdBillDomainService.findOnbrdBill(properties, new QFilter[] {qFilter});
            if (onbrdBillInfo == null) {
                LOG.info("onbrdBillInfo == null");
                return;
            }
            if (cretificatecInfo == null) {
                LOG.info("cretificatecInfo==null");
                // A null certificate clears the bill, setting the type to 0 and the number to an
                // empty string.
                onbrdBillInfo.set("certificatetype", 0L);
                onbrdBillInfo.set("certificatenumber", "");
            } else {
                onbrdBillInfo.set("certificatetype", cretificatecInfo.getDynamicObject("credentialstype"));
                onbrdBillInfo.set("certificatenumber", cretificatecInfo.getString("number"));
                // Logs the certificate id and whether the copied number is empty.
                LOG.info(new StringBuilder(cretificatecInfo.getString("id")).append(" this cretificatec number is empty:")
                    .append(HRStringUtils.isEmpty(cretificatecInfo.getString("number")))
                    .toString());
            }
            onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillInfo);
            return;
        }
        LOG.info("onbrdId==null || onbrdId.longValue()==0L");
    }

    /**
     * 根据页面传入的证件类型校验证件号码，证件类型为身份证时按身份证规则校验
     */
    public boolean validateCreNumber(JSONObject credentialsType, String certificatenumber) {
        if (HRStringUtils.isEmpty(certificatenumber)) {
            return true;
        }
        // Same rule as the DynamicObject overload, for a type passed from the page as JSON; a
        // missing object or a missing id is treated as type 0.
        Long id = HRObjectUtils.isEmpty(credentialsType) ? null : credentialsType.getLong("id");
        // 证件类型名称
        long creType = id == null ? 0L : id;
        // 验证身份证
        if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == creType) {
            if (!IDCardUtils.validIdentityCardNo(null, "CN01", certificatenumber)) {
                return false;
            }
            return true;
        }
        return !HRStringUtils.isEmpty(certificatenumber);
    }
}
