/*
 * Declares shared onboarding-bill utilities: lock handling with mutex messages, permission checks,
 * phone, email, account, certificate and name validation, activity task status lookups, mobile
 * login configuration and links, and required-field checks against pages. Single validators report
 * through Optional<String>. Batch validators report through a map keyed by the Long bill id or a
 * set of the objects that failed. Lock methods are declared in pairs, tryRequireLockWithOnbrdBill
 * with releaseLockWithOnbrdBill and tryRequireLockWithOnbrdCheck with releaseLockWithOnbrdCheck.
 */
package kd.hr.hom.business.application.service.onbrd;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public interface IOnbrdCommonAppService {

    /**
     * 获取service实例
     *
     * @return
     */
    static IOnbrdCommonAppService getInstance() {
        // Each call passes this interface's class to ServiceFactory.getService; the interface
        // holds no instance itself.
        return ServiceFactory.getService(IOnbrdCommonAppService.class);
    }

    /**
     * 在职申请单锁互斥展示页
     */
    void showMutexMsgWithOnbrdBill(IFormView view, Collection<Long> billIds, String operationKey);

    /**
     * 在职申请单锁互斥消息返回
     */
    Map<String, Object> mutexMsgWithOnbrdBill(Collection<Long> billIds, String operationKey);

    /**
     * 在职申请单刷新判断条件
     *
     * @param billIds 在职申请单FIDs
     * @return 在职申请单id为key, 是否可操作标记为value
     */
    Map<Long, Boolean> refreshOnbrdCondition(Long[] billIds);

    /**
     * 校验手机号
     *
     * @param mobile 手机号码
     * @return
     */
    Optional<String> validatePhone(String mobile);

    /**
     * 校验手机号，支持区号验证
     *
     * @param mobile
     * @param areaNumber
     * @return
     */
    Optional<String> validatePhone(String mobile, String areaNumber);

    /**
     * 校验用户名是否存在
     *
     * @param account 用户名
     * @return
     */
    Optional<String> checkAccount(String account);

    /**
     * Takes two Strings, person and mobile, and reports through Optional<String> in the same way
     * as the phone and account checks.
     */
    Optional<String> validateEmail(String person, String mobile);

    /**
     * 校验证件号码，检验预制的身份证类型号码，不做通用证件类型检验
     *
     * @param presetInfo
     * @param trim
     * @return
     */
    Optional<String> validateCertificateNum(DynamicObject presetInfo, String trim);

    /**
     * @param permItemId 权限项
     * @param operationKey 操作项
     * @return 权限是否通过
     * @see #checkPermission(String, String, String)
     */
    @Deprecated
    boolean checkPermission(String permItemId, String operationKey);

    /**
     * 入职应用权限校验
     *
     * @param permItemId 权限项
     * @param operationKey 操作项
     * @param billFormId  单据形态
     * @return 权限是否通过
     */
    boolean checkPermission(String permItemId, String operationKey, String billFormId);

    /**
     * 入职应用权限校验
     *
     * @param permItemId 权限项
     * @param operationKey 操作项
     * @return 权限是否通过
     */
    boolean checkPermissionByNum(String permItemId, String operationKey);

    /**
     * 权限校验，通过展示不通过提示
     *
     * @param permItemId 权限项
     * @param optName 操作项
     * @param view 展示提示的表单
     * @return
     */
    boolean checkPermissionAndShowTips(String permItemId, String optName, IFormView view);

    /**
     * 尝试获取在职申请单单据锁
     *
     * @param onbrdId 申请单FID
     * @param view
     * @param onbrdFormId 申请单单据形态
     * @return 成功返回true 失败返回false
     */
    boolean tryRequireLockWithOnbrdBill(Long onbrdId, IFormView view, String onbrdFormId);


    /**
     * 释放在职申请单锁 在职申请单FID
     *
     * @param onbrdId 在职申请单FID
     * @param optName 操作项
     * @return
     */
    boolean releaseLockWithOnbrdBill(Long onbrdId, String optName);

    /**
     * 获取活动实例信息
     *
     * @param onBrdId
     * @param processId
     */
    Map<Long, DynamicObject> getActivityInsInfoMap(Collection<Long> onBrdId, Long processId);

    /**
     * 获取活动任务状态
     *
     * @param onBrdIds
     * @param processId
     */
    Map<Long, String> getActTaskStatusMap(Collection<Long> onBrdIds, Long processId);


    /**
     * 获取活动任务状态
     *
     * @param onBrdId  在职申请单id
     * @param actiId    活动id
     */
    String getActTaskStatus(Long onBrdId, Long actiId);

    /**
     * 获取电话验证码
     */
    String getPhoneVerifyCode();

    /**
     * Maps each configuration id to a String. getMobLoginUrls accepts a Map of this same shape, so
     * this result can be passed straight in.
     */
    Map<Long, String> getMobLoginConfigMap(Collection<Long> configIds);

    /**
     * Maps each bill id to a configuration id. Its values() can feed the Collection<Long> that
     * getMobLoginConfigMap takes.
     */
    Map<Long, Long> getOnbrdLoginConfigIdMap(Collection<Long> onbrdIds);

    /**
     * Takes the id-to-String map from getMobLoginConfigMap and returns another Long-keyed String
     * map.
     */
    Map<Long, String> getMobLoginUrls(Map<Long, String> configMap);

    /**
     * Builds a URL String from a base URL, the mobile number and a random code. The overload below
     * adds a Map of access ids.
     */
    String transToSafeLoginUrl(String url, String mobileNum, String randomCode);
    String transToSafeLoginUrl(String url, String mobileNum, String randomCode, Map<String, Object> accessIdMap);

    /**
     * Checks a whole array at once and returns String results keyed by Long, the same shape as the
     * array form of validateEffectDateWithOrgField.
     */
    Map<Long, String> checkPersonIfExisted(DynamicObject[] onboards);

    /**
     * 校验手机号，证件号码是不是和原来保存时相同
     *
     * @param onbrd
     * @param phone
     * @param number
     * @return
     */
    String validPhoneAndNum(DynamicObject onbrd, String phone, String number);

    /**
     * Takes a Set, so duplicate candidate ids collapse before the check. It returns a single
     * String for the whole set rather than one per id.
     */
    String validCandidate(Set<Long> candidateIds);

    /**
     * Keys this lock by person id and a page key, not by bill id, so it is separate from
     * tryRequireLockWithOnbrdBill.
     */
    boolean tryRequireLockWithOnbrdCheck(Long personId, IFormView view, String pageKey);

    /**
     * Takes the person id and a String identifier. Pair it with tryRequireLockWithOnbrdCheck for
     * the same person id.
     */
    boolean releaseLockWithOnbrdCheck(Long personId, String identifier);

    /**
     * Saves configuration for one bill from a Long-to-Long map, the same shape
     * getOnbrdLoginConfigIdMap returns, and hands back a String.
     */
    String saveOnbrdLoginConfig(Long onboardId, Map<Long, Long> configMap);


    /**
     * 根据人员相同的字段校验表单必录
     *
     * @param pageKey
     * @param iFormView
     * @return
     */
    Optional<String> vaildSameFieldByHom(String pageKey, IFormView iFormView);


    /**
     * 根据人员相同的字段校验数据必录
     *
     * @param pageKeys
     * @param dybList
     * @return 返回未通过校验的数据
     */
    Set<DynamicObject> validSameFieldByHomForPre(List<String> pageKeys, List<DynamicObject> dybList);

    /**
     * Single-bill form; the array overload returns one such String per bill, keyed by Long.
     */
    String validateEffectDateWithOrgField(DynamicObject onboard);

    Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onboards);

    /**
     * Validates from the form view alone and reports through Optional<String>.
     */
    Optional<String> validateF7Name(IFormView iFormView);

    /**
     * Needs both the bill object and the view, unlike validateF7Name, which takes only the view.
     */
    Optional<String> validNumber(DynamicObject onboardbill, IFormView view);

    /**
     * 打开预入职候选人信息页面，查看详情
     * @param view
     * @param onboardBill
     */
    void openOnbrdCandidateInfoPage(IFormView view, DynamicObject onboardBill);

    /**
     * start 操作时校验预配信息下，必录字段(人员信息维护)
     * @param onboardbills
     * @return
     */
    Map<Long, Optional<String>> startOnBrdValidateMustInputField(DynamicObject[] onboardbills);

    /**
     * confirm 操作时校验预配信息下，必录字段(人员信息反馈)
     * @param onboardbills
     * @return
     */
    Map<Long, Optional<String>> confirmOnBrdValidateMustInputField(DynamicObject[] onboardbills);

    /***
     * 多个在职申请单校验必录字段
     * @param onboards
     * @param pages
     * @return
     */
    Set<DynamicObject> batchValidField(List<DynamicObject> onboards, List<String> pages);

    /**
     * 校验证件号码，检验预制的身份证类型号码，不做通用证件类型检验
     * @param identityinfo
     * @param trim
     * @return
     */
    Optional<String> validateCertificateNum(JSONObject identityinfo, String trim);

    /**
     * Takes the bills and a RuleEngineSceneNumberEnum scene. It returns, keyed by Long, one
     * Map<String, Object> of results per bill.
     */
    Map<Long, Map<String, Object>> onbrdToRuleEngineResult(DynamicObject[] dynamicObjects, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum);

    /**
     * 多个在职申请单校验单字段必录
     *
     * @param onboards
     * @param page
     * @return
     */
    Set<DynamicObject> batchValidSingleField(List<DynamicObject> onboards, String page);
}
