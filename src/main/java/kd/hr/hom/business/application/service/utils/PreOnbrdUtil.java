/*
 * Validates onboarding pre-processing data both from the form (a DynamicObject) and from import (a
 * JSONObject). It checks certificate number, phone and email format, verifies phone numbers in
 * batch, and decides whether a job-based entry is missing a valid job-system scheme. Format errors
 * are merged into one localized message, with an empty string meaning no error. The scheme checks
 * return true when the entry must be rejected. A single stateless shared instance serves all
 * callers.
 */
package kd.hr.hom.business.application.service.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ORMUtil;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdCommonAppServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

import org.apache.commons.lang3.ObjectUtils;

public class PreOnbrdUtil {
    private static final PreOnbrdUtil PRE_ONBRD_UTILS = new PreOnbrdUtil();

    public static PreOnbrdUtil getInstance() {
        return PRE_ONBRD_UTILS;
    }

    /**
     * 校验空及格式
     *
     * @param preApplyObject 入职预处理单据
     * @param phoneBool      手机号格式校验结果
     * @return String
     */
    public String checkFormat(DynamicObject preApplyObject, boolean phoneBool) {
        // The caller supplies the phone result, so this method only checks the certificate number
        // and email here. An empty email stays valid, because email defaults to true and is tested
        // only when present.
        StringBuilder errMsg = new StringBuilder();
        String peremail = preApplyObject.getString("peremail");
        boolean email = Boolean.TRUE;
        if (HRStringUtils.isNotEmpty(peremail)) {
            email = StringUtils.isEmail(peremail);
        }
        IOnbrdCommonAppService onbrdCommonAppService = new OnbrdCommonAppServiceImpl();
        Optional<String> numMsg = onbrdCommonAppService.validateCertificateNum(preApplyObject.getDynamicObject("certificatetype"),
                preApplyObject.getString("certificatenumber"));
        // A present Optional means the certificate validation produced a message, so presence is
        // the error flag. The merge call takes error flags: certificate, phone, email, and a
        // fourth that is never set.
        boolean cerBool = numMsg.isPresent();
        String mergeAttrName = PreOnBrdCommonUtil.getMergeAttrName(cerBool, !phoneBool, !email, false);
        if (HRStringUtils.isNotEmpty(mergeAttrName)) {
            return errMsg.append(mergeAttrName)
                    .append(ResManager.loadKDString("格式不正确，请修改。", "PreOnbrdUtil_0", "hr-hom-business",
                            new Object[0])).toString();
        }
        return "";
    }

    /**
     * 导入校验格式
     *
     * @param preApplyObject 入职预处理单据数据
     * @param phoneError     手机号格式校验结果
     * @return String
     */
    public String checkFormatForImport(JSONObject preApplyObject, boolean phoneError) {
        StringBuilder errMsg = new StringBuilder();
        IOnbrdCommonAppService onbrdCommonAppService = new OnbrdCommonAppServiceImpl();
        Optional<String> numMsg = onbrdCommonAppService.validateCertificateNum(preApplyObject.getJSONObject("certificatetype"),
                preApplyObject.getString("certificatenumber"));
        // Normalizes the area code to a leading plus. For example, "86" with phone code "12345"
        // becomes "+86-12345". That value is written back into the caller's JSON under "phone", so
        // the input object is changed. Email is not checked on import.
        String locationCode = preApplyObject.getString("locationcode");
        if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
            locationCode = "+" + locationCode;
        }
        String phoneCode = preApplyObject.getString("phonecode");
        preApplyObject.put("phone", locationCode + "-" + phoneCode);
        boolean cerBool = numMsg.isPresent();
        String mergeAttrName = PreOnBrdCommonUtil.getMergeAttrName(cerBool, !phoneError, Boolean.FALSE, Boolean.FALSE);
        if (HRStringUtils.isNotEmpty(mergeAttrName)) {
            return errMsg.append(mergeAttrName)
                    .append(ResManager.loadKDString("格式不正确，请修改。", "PreOnbrdUtil_0", "hr-hom-business",
                            new Object[0])).toString();
        }
        return "";
    }

    /**
     * 使用核心中的新校验方法
     *
     * @param phones 手机号
     * @return Map
     */
    public Map<String, Boolean> telephoneVerify(List<String> phones) {
        // Splits the input into two groups. Numbers whose area code (the text before the last "-")
        // is not a known country/area-code id are marked false without a service call. The rest go
        // to the batch verifier.
        Map<String, Boolean> telephoneVerifyResultMap = Maps.newHashMapWithExpectedSize(phones.size());
        List<Map<String, Object>> areaCodeInfos = Lists.newArrayListWithCapacity(phones.size());
        ORMUtil.getCountryAndAreaCode().values().forEach(areaCodeInfos::addAll);
        Set<Object> areaCodes = areaCodeInfos.stream().map(info -> info.get("id")).collect(Collectors.toSet());
        // Removes the rejected numbers from the caller's list in place. Afterwards the list holds
        // exactly what was sent for verification, which the index-based loop below relies on.
        phones.removeIf(phone1 -> {
            String areaCode = HRStringUtils.substringBeforeLast(phone1, "-");
            if (!areaCodes.contains(areaCode)) {
                telephoneVerifyResultMap.put(phone1, Boolean.FALSE);
                return true;
            }
            return false;
        });
        List<TelephoneVerifyResult> telephoneVerifyResults = I18nServiceHelper.batchVerifyTelephoneNumber(phones);
        // Pairs results with phones by position, so the verifier must return one result per input
        // in the same order. Duplicate phones collapse into one map key.
        for (int index = 0; index < telephoneVerifyResults.size(); index++) {
            String phone = phones.get(index);
            TelephoneVerifyResult telephoneVerifyResult = telephoneVerifyResults.get(index);
            telephoneVerifyResultMap.put(phone, telephoneVerifyResult.isVerifySuccess());
        }
        return telephoneVerifyResultMap;
    }

    /**
     * 如果职位与职务与体系方案不匹配，则无法生成入职申请单
     *
     * @param dynamicObjectPage 入职申请单单据
     * @return boolean
     */
    public boolean getJobscmIdsByJob(DynamicObject dynamicObjectPage) {
        // Form path; uses the non-import rule.
        return getImportJobscmIdsByJob(dynamicObjectPage, false);
    }

    /**
     * 如果职位与职务与体系方案不匹配，则无法生成入职申请单
     *
     * @param dynamicObjectPage 入职申请单单据
     * @return boolean
     */
    public boolean getImportJobscmIdsByJob(DynamicObject dynamicObjectPage, boolean importType) {
        // Returns true when the entry must be rejected for its job-system scheme. A filled
        // position skips the check, and so does an empty job. Otherwise the job's allowed scheme
        // ids are read from its "jobscm" collection.
        DynamicObject aJob = dynamicObjectPage.getDynamicObject("ba_po_job");
        DynamicObject aPosition = dynamicObjectPage.getDynamicObject("ba_po_position");
        if (!HRObjectUtils.isEmpty(aPosition)) {
            return false;
        }
        if (HRObjectUtils.isEmpty(aJob)) {
            return false;
        }
        DynamicObject ajobscm = dynamicObjectPage.getDynamicObject("ajobscm");
        DynamicObjectCollection jobscms = (DynamicObjectCollection) aJob.get("jobscm");
        Set<Long> jobscmIds = jobscms.stream().map(jobscm -> ((DynamicObject) jobscm.get("fbasedataid")).getLong("id"))
                .collect(Collectors.toSet());
        boolean isJobScm;
        // Import rule: reject when no scheme is given but the job has some, or when the given
        // scheme is not among the job's. Form rule: reject only when no scheme is given and the
        // job has some. For example, with job schemes {1,2} and a chosen scheme 3, import returns
        // true while the form returns false.
        if (importType) {
            if (ajobscm == null && CollectionUtils.isEmpty(jobscmIds)) {
                return false;
            }
            isJobScm = ajobscm == null || !jobscmIds.contains(ajobscm.getLong("id"));
        } else {
            isJobScm = ajobscm == null && !CollectionUtils.isEmpty(jobscmIds);
        }
        return isJobScm;
    }

    public boolean getImportJobscmIdsByPreOnbrd(JSONObject onbrdBillJson) {
        JSONObject aJob = onbrdBillJson.getJSONObject("ajob");
        JSONObject aPosition = onbrdBillJson.getJSONObject("aposition");
        return checkImportJobscm(onbrdBillJson, aJob, aPosition);
    }

    /**
     * Same import rule as above, applied to JSON keys "ajob", "aposition" and "ajobscm". Here the
     * job's allowed schemes come from the base-data domain service by job id, instead of from the
     * job object itself.
     */
    private boolean checkImportJobscm(JSONObject onbrdBillJson, JSONObject aJob, JSONObject aPosition) {
        if (!HRObjectUtils.isEmpty(aPosition)) {
            return false;
        }
        // A job without an id cannot be looked up, so it is treated as passing.
        if (HRObjectUtils.isEmpty(aJob) || aJob.getLong("id") == null) {
            return false;
        }
        JSONObject ajobscm = onbrdBillJson.getJSONObject("ajobscm");
        Map<String, Object> jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(aJob.getLong("id"));
        DynamicObjectCollection jobscms = (DynamicObjectCollection) jobInfoMap.get("jobscms");
        Set<Long> jobscmIds = jobscms.stream().map(jobscm -> ((DynamicObject) jobscm.get("fbasedataid")).getLong("id"))
                .collect(Collectors.toSet());
        if (ajobscm == null && CollectionUtils.isEmpty(jobscmIds)) {
            return false;
        }
        return ajobscm == null || !jobscmIds.contains(ajobscm.getLong("id"));
    }

    /**
     * 给出非空字段的错误提示
     *
     * @param onBrdList 入职申请单数据
     * @return String
     */
    public String getMustInputErrorMessage(List<DynamicObject> onBrdList) {
        // Builds one line per row that fails the form scheme rule. Row numbers are 1-based, and
        // each line ends with a newline.
        StringBuilder errorMessage = new StringBuilder();
        for (int i = 0; i < onBrdList.size(); i++) {
            DynamicObject entry = onBrdList.get(i);
            DynamicObject plaborrelStatus = entry.getDynamicObject("ba_e_laborrelstatus");
            // A row without labor relation status is skipped; messages for other rows are kept.
            if (ObjectUtils.isEmpty(plaborrelStatus)) {
                continue;
            }
            if (getJobscmIdsByJob(entry)) {
                errorMessage.append(String.format(ResManager.loadKDString("第%1$s行: 请填写职位体系方案", "PreOnbrdUtil_3", "hr-hom-business",
                        new Object[0]), i + 1)).append(ResManager.loadKDString("\n", "", "hr-hom-business", new Object[0]));
            }
        }
        // No failing row leaves the builder empty, and that is reported as an empty string.
        if (ObjectUtils.isEmpty(errorMessage)) {
            return "";
        }
        return errorMessage.toString();
    }
}
