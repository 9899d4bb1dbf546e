/*
 * Provides shared services for onboarding bills: format checks for phone, email, bank account and
 * certificate number, required-field and effective-date checks, duplicate-value searches among
 * unsynced bills, permission checks for the current user, and per-bill edit locks. Most methods
 * load bills through IOnbrdBillDomainService with a QFilter on ids or field values, then return
 * maps keyed by bill id. Lock methods pair a platform data mutex with per-bill JSON records in
 * HRAppCache, so each require call for a child page needs a matching release. Login-URL methods
 * chain a rule-engine lookup, login-config base data and a remote short-URL service.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.infrastructure.client.EmpentrelService;
import kd.hr.hom.common.enums.AcceptManageEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * Holds no instance state; lock bookkeeping lives in HRAppCache regions named by the static keys
 * below, so every instance sees the same records.
 */
public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {
  private static final Log LOG = LogFactory.getLog(OnbrdCommonAppServiceImpl.class);

  /**
   * App-cache region holding, per bill id, a JSON of child-page acquisition times plus a "user"
   * entry for the hom_onbrdinfo lock; written by tryRequireLockWithOnbrdBill and cleared by
   * releaseLockWithOnbrdBill.
   */
  private static final String KEY_DATAMUTEX_ONBRDBILL = "hom:DataMutex:onbrdbill";
  /**
   * Region recording, per bill id, the user who opened the first child page under the
   * hom_onbrdinfo lock; it is removed together with the bill entry on full release.
   */
  private static final String KEY_DATAMUTEX_USERID = "hom:DataMutex:userId";
  /**
   * Counterpart of KEY_DATAMUTEX_ONBRDBILL for the hom_checkinbilltpl lock; its JSON holds only
   * child-page timestamps and never a "user" entry.
   */
  private static final String KEY_DATAMUTEX_CHECK = "hom:DataMutex:check";
  /**
   * User-id region for the hom_checkinbilltpl lock, filled when the first child page takes that
   * lock.
   */
  private static final String KEY_DATAMUTEX_CHECK_USERID = "hom:DataMutex-check:userId";
  /**
   * Fields loaded by getActivityInsInfoMap: the bill link, the scheme and, for each entry, its
   * activity, instance and time fields.
   */
  private static final String PROPERTIES_ACTIVITYINFO =
      "id,onbrd,activityscheme,"
          + "entryentity.activity,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline";

  /**
   * Projection for the bills returned by batchValidField, so callers can show which stored bill
   * clashes on which value.
   */
  public static final String SELECT_PROPERTIES = "billno,candidate.number,certificatenumber,phone,peremail,certificatetype,certificatetype.id";
  /**
   * Wider projection for batchValidSingleField, adding the employee number and the bb_em_tid
   * reference that method can match on.
   */
  public static final String SELECT_PROPERTIES1 = "billno,candidate.number,certificatenumber,phone,peremail,ba_em_empnumber,bb_em_tid,bb_em_tid.id,certificatetype,certificatetype.id";

  /**
   * Shows the errMsg from mutexMsgWithOnbrdBill as an error notification on the form. When that
   * call reports success nothing is shown, and the method returns nothing, so callers cannot tell
   * from it whether a message appeared.
   */
  @Override
  public void showMutexMsgWithOnbrdBill(
      IFormView formView, Collection<Long> onbrdBillIds, String opName) {
    Map<String, Object> mutexRes = mutexMsgWithOnbrdBill(onbrdBillIds, opName);
    Boolean success = (Boolean) mutexRes.get("success");
    if (!success) {
      formView.showErrorNotification((String) mutexRes.get("errMsg"));
    }
  }

  /**
   * Builds a map with a Boolean "success" and, on failure, an "errMsg". Success is true only when
   * the ids match no bill; any match gives false, with every matched name in the message, and no
   * lock state is read here. Example: bills named A and B give the list "A,B", which is formatted
   * into the message together with opName.
   */
  @Override
  public Map<String, Object> mutexMsgWithOnbrdBill(Collection<Long> onbrdBillIds, String opName) {
    Map<String, Object> result = new HashMap<>(16);
    QFilter qFilter = new QFilter("id", "in", onbrdBillIds);
    DynamicObject[] onbrdBills =
        IOnbrdBillDomainService.getInstance()
            .findOnbrdBills(
                "ba_em_name", new QFilter[] {qFilter});
    // Empty input, or ids that match no bill, count as no conflict.
    if (HRArrayUtils.isEmpty(onbrdBills)) {
      result.put("success", true);
      return result;
    }
    StringBuilder nameStr = new StringBuilder();
    Stream.of(onbrdBills)
        .forEach(
            onbrdBill ->
                nameStr
                    .append(onbrdBill.getLocaleString("ba_em_name").getLocaleValue())
                    .append(','));
    // The array is non-empty here, so there is always a trailing comma to drop.
    String name = nameStr.substring(0, nameStr.length() - 1);

    result.put("success", false);
    result.put(
        "errMsg",
        ResManager.loadKDString(
            "%1$s的信息正在被编辑，无法执行“%2$s”操作。", "OnbrdCommonAppServiceImpl_0", "hr-hom-business",
            new Object[] {name, opName}));
    return result;
  }

  /**
   * Recomputes iseligibleonboard for each bill id, writes it onto the loaded bills, saves them all
   * in one call and returns the same values keyed by id. The inputs come from three places: the
   * bill's preenrollstatus, the entries of its activity overview, and the collect, approve and
   * accept statuses of its hom_collect record.
   */
  @Override
  public Map<Long, Boolean> refreshOnbrdCondition(Long[] onbrdIds) {
    LOG.info("Start refreshOnbrdCondition");
    // Null or empty input returns an empty map, with no query and no save.
    if (HRArrayUtils.isEmpty(onbrdIds)) {
      return new HashMap<>();
    }
    Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(onbrdIds.length);
    QFilter qFilter = new QFilter("id", "in", onbrdIds);
    String properties =
        new StringBuilder("iseligibleonboard")
            .append(',')
            .append("preenrollstatus")
            .toString();
    DynamicObject[] onbrdInfos =
        IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, new QFilter[] {qFilter});

    QFilter onbrdFilter = new QFilter("onbrd", "in", onbrdIds);
    DynamicObject[] activityOverviewDys =
        IActivityDomainService.getInstance()
            .findActivityInfos(
                "id,onbrd.id,activityscheme,"
                    + "entryentity.activity,entryentity.activityins,entryentity.taskstatus,entryentity.createtime,"
                    + "entryentity.latestdeadline,"
                    + "entryentity.bindbizbillid",
                onbrdFilter);
    // One overview per bill is expected; if several share a bill, the merge function keeps the
    // last one in the array.
    Map<Long, DynamicObject> activityInfoMap =
        Stream.of(activityOverviewDys)
            .collect(
                Collectors.toMap(
                    (activityInfo) -> {
                      return activityInfo.getDynamicObject("onbrd").getLong("id");
                    },
                    (activityInfo) -> {
                      return activityInfo;
                    },
                    (oldValue, newValue) -> {
                      return newValue;
                    }));
    // The same last-wins rule applies to duplicate ids in this map and the three hom_collect maps
    // below; a bill with no hom_collect record gets null for those statuses.
    Map<Long, String> appointStatusMap =
        Stream.of(onbrdInfos)
            .collect(
                Collectors.toMap(
                    (onbrdBill) -> {
                      return onbrdBill.getLong("id");
                    },
                    (onbrdBill) -> {
                      return onbrdBill.getString("preenrollstatus");
                    },
                    (oldValue, newValue) -> {
                      return newValue;
                    }));
    // hom_collect links to the bill through onboard, so the three maps built from it are keyed by
    // onboard.id.
    DynamicObject[] collectActivitys =
        HomCommonRepository.queryDynamicObjects(
            "hom_collect",
            "onboard,collectstatus,approvestatus,acceptstatus",
            new QFilter("onboard", "in", onbrdIds));
    Map<Long, String> collectStatusMap =
        Stream.of(collectActivitys)
            .collect(
                Collectors.toMap(
                    (collectInfo) -> {
                      return collectInfo.getLong("onboard.id");
                    },
                    (collectInfo) -> {
                      return collectInfo.getString("collectstatus");
                    },
                    (oldValue, newValue) -> {
                      return newValue;
                    }));
    Map<Long, String> approveStatusMap =
        Stream.of(collectActivitys)
            .collect(
                Collectors.toMap(
                    (collectInfo) -> {
                      return collectInfo.getLong("onboard.id");
                    },
                    (collectInfo) -> {
                      return collectInfo.getString("approvestatus");
                    },
                    (oldValue, newValue) -> {
                      return newValue;
                    }));
    Map<Long, String> acceptanceStatusMap =
        Stream.of(collectActivitys)
            .collect(
                Collectors.toMap(
                    (collectInfo) -> {
                      return collectInfo.getLong("onboard.id");
                    },
                    (collectInfo) -> {
                      return collectInfo.getString("acceptstatus");
                    },
                    (oldValue, newValue) -> {
                      return newValue;
                    }));

    for (DynamicObject onbrdBill : onbrdInfos) {
      Long onbrdId = onbrdBill.getLong("id");
      DynamicObject activityOverviewDy = activityInfoMap.get(onbrdId);
      // A bill with no activity overview has no activity gates and is marked eligible.
      if (HRObjectUtils.isEmpty(activityOverviewDy)) {
        onbrdBill.set("iseligibleonboard", Boolean.TRUE);
        result.put(onbrdId, Boolean.TRUE);
      } else {
        DynamicObjectCollection entryEntityDys =
            activityOverviewDy.getDynamicObjectCollection("entryentity");
        Boolean isEligibleOnboard =
            isEligibleOnboard(
                entryEntityDys,
                appointStatusMap.get(onbrdId),
                collectStatusMap.get(onbrdId),
                approveStatusMap.get(onbrdId),
                acceptanceStatusMap.get(onbrdId));
        onbrdBill.set("iseligibleonboard", isEligibleOnboard);
        result.put(onbrdId, isEligibleOnboard);
      }
    }
    // Saves every loaded bill, including those whose flag did not change.
    IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(onbrdInfos);
    LOG.info("End refreshOnbrdCondition");
    return result;
  }

  /**
   * Returns an error message for a malformed phone, or empty when the phone is blank or valid. The
   * number is first parsed, then its telephone part is checked against the country list the parser
   * returned. A null result, a failed parse, a "code" of false or any exception all give the
   * format message; a missing "code" counts as a pass.
   */
  @Override
  public Optional<String> validatePhone(String phone) {
    if (HRStringUtils.isEmpty(phone)) {
      return Optional.empty();
    }
    String validateErrorMsg =
        ResManager.loadKDString(
            "“联系电话”格式不正确，请修改。", "OnbrdCommonAppServiceImpl_7", "hr-hom-business", new Object[0]);
    try {
      TelephoneParseResult telephoneParseResult = I18nServiceHelper.parseTelephone(phone);
      if (telephoneParseResult == null || !telephoneParseResult.isSuccess()) {
        LOG.info("Fail I18nServiceHelper.parseTelephone");
        return Optional.of(validateErrorMsg);
      }
      Map<String, String> validateResult =
          I18nServiceHelper.verifyTelephoneNumberFormat(
              telephoneParseResult.getTelephone(),
              telephoneParseResult.getCountryList().toArray(new String[0]));

      if (validateResult == null
          || !Boolean.parseBoolean(validateResult.getOrDefault("code", Boolean.TRUE.toString()))) {
        LOG.info("Fail I18nServiceHelper.verifyTelephoneNumberFormat");
        return Optional.of(validateErrorMsg);
      }
    } catch (Exception exception) {
      // Exceptions from the i18n service are logged and reported as a format error, so callers
      // never see them.
      LOG.error(exception);
      return Optional.of(validateErrorMsg);
    }
    // Length is checked only after the format checks pass, so a 31-character number that also
    // fails parsing gets the format message rather than this one.
    if (phone.length() > 30) {
      String msg =
          ResManager.loadKDString(
              "字段“联系电话”输入长度超出限定范围[0，30]，请修改。",
              "OnbrdCommonAppServiceImpl_2",
              "hr-hom-business",
              new Object[0]);
      return Optional.of(msg);
    }
    return Optional.empty();
  }

  /**
   * 校验联系电话格式与长度
   *
   * @param phone 电话
   * @param fieldName 字段名称
   * @return Optional<String>
   */
  @Override
  public Optional<String> validatePhone(String phone, String fieldName) {
    if (HRStringUtils.isEmpty(phone)) {
      return Optional.empty();
    }
    // Same checks and order as the one-argument overload; only the format message differs, naming
    // fieldName through MessageFormat, while the length message still names the contact phone
    // field.
    String validateErrorMsg =
        MessageFormat.format(
            ResManager.loadKDString(
                "{0}格式错误，请重新填写;", "OnbrdCommonAppServiceImpl_11", "hr-hom-business", new Object[0]),
            fieldName);
    try {
      TelephoneParseResult telephoneParseResult = I18nServiceHelper.parseTelephone(phone);
      if (telephoneParseResult == null || !telephoneParseResult.isSuccess()) {
        LOG.info("Fail I18nServiceHelper.parseTelephone");
        return Optional.of(validateErrorMsg);
      }
      Map<String, String> validateResult =
          I18nServiceHelper.verifyTelephoneNumberFormat(
              telephoneParseResult.getTelephone(),
              telephoneParseResult.getCountryList().toArray(new String[0]));

      if (validateResult == null
          || !Boolean.parseBoolean(validateResult.getOrDefault("code", Boolean.TRUE.toString()))) {
        LOG.info("Fail I18nServiceHelper.verifyTelephoneNumberFormat");
        return Optional.of(validateErrorMsg);
      }
    } catch (Exception exception) {
      LOG.error(exception);
      return Optional.of(validateErrorMsg);
    }
    if (phone.length() > 30) {
      String msg =
          ResManager.loadKDString(
              "字段“联系电话”输入长度超出限定范围[0，30]，请修改。",
              "OnbrdCommonAppServiceImpl_2",
              "hr-hom-business",
              new Object[0]);
      return Optional.of(msg);
    }
    return Optional.empty();
  }

  /**
   * Accepts only a whole string of 13 to 19 digits, because matches() must consume all of it.
   * Example: "12345678901234" (14 digits) passes, while a 12-digit value or one with a dash or
   * space fails with the message.
   */
  @Override
  public Optional<String> checkAccount(String account) {
    Pattern pattern = Pattern.compile("\\d{13,19}");
    Matcher isNum = pattern.matcher(account);
    if (!isNum.matches()) {
      String msg =
          ResManager.loadKDString(
              "银行账号应为13-19位数字，请修改。", "OnbrdCommonAppServiceImpl_21", "hr-hom-business", new Object[0]);
      return Optional.of(msg);
    }
    return Optional.empty();
  }

  /**
   * 校验邮箱格式与长度
   *
   * @param email 邮箱
   * @param emailName 邮箱字段名称
   * @return Optional<String>
   */
  @Override
  public Optional<String> validateEmail(String email, String emailName) {
    if (HRStringUtils.isEmpty(email)) {
      return Optional.empty();
    }
    // Length is tested before format, so an address over 100 characters always reports the length
    // limit, even if it is also malformed.
    if (email.length() > 100) {
      String msg =
          MessageFormat.format(
              ResManager.loadKDString(
                  "字段“{0}”输入长度超出限定范围[0，100]。",
                  "CollectFieldVerifyServiceImpl_20",
                  "hr-hom-business",
                  new Object[0]),
              emailName);
      return Optional.of(msg);
    }
    // The format rule is the platform StringUtils.isEmail check; both messages name the field
    // through emailName.
    if (!StringUtils.isEmail(email)) {
      String msg =
          MessageFormat.format(
              ResManager.loadKDString(
                  "字段“{0}”格式错误，请重新填写。",
                  "CollectFieldVerifyServiceImpl_21",
                  "hr-hom-business",
                  new Object[0]),
              emailName);
      return Optional.of(msg);
    }

    return Optional.empty();
  }

  /**
   * Delegates the rule for the given certificate type to a new CertificatePageServiceImpl on each
   * call; any false result maps to one generic message.
   */
  @Override
  public Optional<String> validateCertificateNum(
      DynamicObject credentialsType, String credentialsNumber) {
    boolean isPass =
        new CertificatePageServiceImpl().validateCreNumber(credentialsType, credentialsNumber);

    if (!isPass) {
      String msg =
          ResManager.loadKDString(
              "证件号码格式有误，请重新填写。", "OnbrdCommonAppServiceImpl_5", "hr-hom-business", new Object[0]);
      return Optional.of(msg);
    }
    return Optional.empty();
  }

  /**
   * Uses the hom app id as the permission scope.
   */
  @Override
  public boolean checkPermission(String entityNum, String permItemId) {
    return checkPermission(entityNum, permItemId, "hom");
  }

  /**
   * Checks the right of the current request user on the entity and permission item within appId.
   */
  @Override
  public boolean checkPermission(String entityNum, String permItemId, String appId) {
    Long userId = RequestContext.get().getCurrUserId();
    return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
  }

  /**
   * Looks up the permission item id from its number through the hrcs service, then checks it under
   * the hom app through the interface singleton rather than this instance.
   */
  @Override
  public boolean checkPermissionByNum(String entityId, String permNumber) {
    return IOnbrdCommonAppService.getInstance()
        .checkPermission(entityId, IHomToHrcsAppService.getInstance().getPermPermitemId(permNumber));
  }

  /**
   * Checks under the app id of the form's own show parameter. A pass is logged with entity, item
   * and user. On failure the entity caption and the permission item name are looked up, and the
   * message built from them is logged as a warning, shown on the form, and followed by a false
   * return.
   */
  @Override
  public boolean checkPermissionAndShowTips(String entityNum, String permItemId, IFormView formView) {

    String appId = formView.getFormShowParameter().getAppId();
    if (checkPermission(entityNum, permItemId, appId)) {
      LOG.info(
          new StringBuilder()
              .append("checkPermission pass ")
              .append(entityNum)
              .append(',')
              .append(permItemId)
              .append(',')
              .append(RequestContext.get().getCurrUserId())
              .toString());
      return true;
    } else {
      String entityName =
          FormMetadataCache.getFormConfig(entityNum).getCaption().getLocaleValue();
      String permItemName = IBaseDataDomainService.getInstance().getPermItemNameById(permItemId);
      String msg =
          String.format(
              ResManager.loadKDString(
                  "没有“%1$s”功能的“%2$s”操作权限，请联系管理员。",
                  "OnbrdCommonAppServiceImpl_8",
                  "hr-hom-business",
                  new Object[0]),
              entityName, permItemName);
      LOG.warn(msg);
      formView.showErrorNotification(msg);
      return false;
    }
  }

  /**
   * Takes the platform mutex on hom_onbrdinfo with operation modify for this bill, then records
   * the child page's acquisition time in the bill's JSON in the cache. When no JSON exists yet,
   * this is the first child page and the current user is also written to the user-id region. Every
   * call overwrites "user" with the current user. Null or zero ids never lock. Each successful
   * call should be paired with releaseLockWithOnbrdBill for the same childPageNum.
   */
  @Override
  public boolean tryRequireLockWithOnbrdBill(
      Long onbrdId, IFormView formView, String childPageNum) {
    if (onbrdId == null || onbrdId == 0) {
      return false;
    }
    boolean flag =
        IHomDataMutexService.getInstance()
            .requireLock(
                onbrdId.toString(), "hom_onbrdinfo", formView, "modify", false, "1");
    if (flag) {
      IHRAppCache cache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_ONBRDBILL);
      JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
      if (jsonObject == null || jsonObject.isEmpty()) {
        jsonObject = new JSONObject();
        IHRAppCache userIdCache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_USERID);
        userIdCache.put(onbrdId.toString(), RequestContext.get().getCurrUserId());
      }
      // Several child pages of one bill share the lock as keys of one JSON, e.g. {pageA: t1,
      // pageB: t2, user: u}.
      jsonObject.put(childPageNum, System.currentTimeMillis());
      jsonObject.put("user", RequestContext.get().getCurrUserId());
      cache.put(onbrdId.toString(), jsonObject);
      LOG.info(new StringBuilder(childPageNum).append(" Require_lock_cache_childview:").append(onbrdId).toString());
    }
    return flag;
  }

  /**
   * Removes this child page from the bill's JSON and releases the platform mutex only when no keys
   * remain. If the JSON exists, the current user must equal the recorded "user"; a missing "user",
   * a missing current user or a different user returns false with nothing changed. With no JSON at
   * all, the method goes straight to clearing both cache regions and releasing the mutex.
   */
  @Override
  public boolean releaseLockWithOnbrdBill(Long onbrdId, String childPageNum) {
    IHRAppCache cache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_ONBRDBILL);
    JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
    Long userId = null;
    if (jsonObject != null && !jsonObject.isEmpty()) {
      if (!(jsonObject.get("user") == null)) {
        userId = Long.valueOf(jsonObject.get("user").toString());
      }
      Long currUserId = RequestContext.get().getCurrUserId();
      // compareTo compares the two Long ids by value.
      if (userId == null || currUserId == null || currUserId.compareTo(userId) != 0) {
        return false;
      }
      // "user" is removed with the last child page, so only other child pages' keys can keep
      // the lock held.
      jsonObject.remove(childPageNum);
      if (jsonObject.size() == 1) {
        jsonObject.remove("user");
      }
      LOG.info(new StringBuilder(childPageNum).append(" remove_lock_cache_childview:").append(onbrdId).toString());
      cache.put(onbrdId.toString(), jsonObject);
    }
    if (jsonObject != null && !jsonObject.isEmpty()) {
      LOG.info(new StringBuilder("cannot release_lock_by_allchildview:").append(onbrdId).toString());
      return false;
    }
    // Once no child page remains, both cache regions are cleared before the platform mutex is
    // released, and the mutex service's answer is returned.
    cache.remove(onbrdId.toString());
    IHRAppCache userIdCache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_USERID);
    userIdCache.remove(onbrdId.toString());
    LOG.info(new StringBuilder("release_lock_by_allchildview:").append(onbrdId).toString());
    return IHomDataMutexService.getInstance()
        .release(onbrdId.toString(), "hom_onbrdinfo", "modify");
  }

  /**
   * Loads the activity overviews of the given bills and, for each one, keeps the instance of the
   * first entry whose activity id equals activityId and whose activityins is filled. Bills with no
   * overview or no such entry are only logged and are left out of the map. If several overviews
   * point at one bill, the later one in the array replaces the earlier.
   */
  @Override
  public Map<Long, DynamicObject> getActivityInsInfoMap(
      Collection<Long> onbrdIds, Long activityId) {
    Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
    QFilter onbrdFilter = new QFilter("onbrd", "in", onbrdIds);
    DynamicObject[] activityOverviewDys =
        IActivityDomainService.getInstance()
            .findActivityInfos(PROPERTIES_ACTIVITYINFO, onbrdFilter);
    for (DynamicObject activityOverviewDy : activityOverviewDys) {
      Long onbrdId = activityOverviewDy.getDynamicObject("onbrd").getLong("id");
      DynamicObject activityInsDy = getActivityInsDy(activityOverviewDy, activityId);

      if (HRObjectUtils.isEmpty(activityInsDy)) {
        LOG.info(
            new StringBuilder(onbrdId.toString())
                .append(" activityInsDy is empty ")
                .append(activityOverviewDy.getString("id"))
                .toString());
      } else {
        resultMap.put(onbrdId, activityInsDy);
      }
    }

    return resultMap;
  }

  /**
   * Scans entries in order. An entry for the right activity with an empty instance is logged and
   * skipped, so a later entry for the same activity can still match; null is returned when none
   * does.
   */
  private DynamicObject getActivityInsDy(DynamicObject activityOverviewDy, Long activityId) {
    DynamicObjectCollection entryEntityDys =
        activityOverviewDy.getDynamicObjectCollection("entryentity");

    for (DynamicObject entryEntityDy : entryEntityDys) {
      Long entryActivityId = entryEntityDy.getLong("activity.id");

      if (activityId.equals(entryActivityId)) {
        DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
        LOG.info(
            new StringBuilder("activityId:")
                .append(activityId)
                .append(",entryActivityId:")
                .append(entryActivityId)
                .toString());
        if (HRObjectUtils.isEmpty(activityInsDy)) {
          LOG.info(
              new StringBuilder("entryEntityId:")
                  .append(entryEntityDy.getString("id"))
                  .append(" activityInsDy is empty:")
                  .append(entryEntityDy.getString("activityins_id"))
                  .toString());
        } else {
          return activityInsDy;
        }
      }
    }

    return null;
  }

  /**
   * Maps each bill id to the taskstatus of its instance for activityId, as found by
   * getActivityInsInfoMap; bills without an instance are absent.
   */
  @Override
  public Map<Long, String> getActTaskStatusMap(Collection<Long> onbrdIds, Long activityId) {
    Map<Long, DynamicObject> activityInsInfoMap = getActivityInsInfoMap(onbrdIds, activityId);
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
    for (Map.Entry<Long, DynamicObject> entry : activityInsInfoMap.entrySet()) {
      DynamicObject activityInsDy = entry.getValue();
      if (HRObjectUtils.isEmpty(activityInsDy)) {
        LOG.info("activityInsDy is empty");
      } else {
        resultMap.put(entry.getKey(), activityInsDy.getString("taskstatus"));
      }
    }
    return resultMap;
  }

  /**
   * Single-bill form of getActTaskStatusMap; it returns null when the bill has no instance for the
   * activity.
   */
  @Override
  public String getActTaskStatus(Long onbrdId, Long activityId) {
    Map<Long, String> actTaskStatusMap =
        getActTaskStatusMap(ImmutableSet.of(onbrdId), activityId);

    return actTaskStatusMap.get(onbrdId);
  }

  /**
   * Builds six independent decimal digits from SecureRandom as text, so the code always has
   * exactly six characters and keeps leading zeros, e.g. "004271".
   */
  @Override
  public String getPhoneVerifyCode() {
    SecureRandom random = new SecureRandom();
    StringBuilder verifyCode = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      verifyCode.append(random.nextInt(10));
    }
    return verifyCode.toString();
  }

  /**
   * Chains getOnbrdLoginConfigIdMap, one rule-engine call per bill, with one batch lookup of the
   * login config's "number", giving bill id to config number. Bills for which the rule engine gave
   * no result are missing from the first map and so from this one.
   */
  @Override
  public Map<Long, String> getMobLoginConfigMap(Collection<Long> onbrdIds) {
    Map<Long, String> mobLoginConfigMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
    Map<Long, Long> onbrdLoginConfigIdMap = getOnbrdLoginConfigIdMap(onbrdIds);
    Map<Long, DynamicObject> loginConfigInfoMap =
            IBaseDataDomainService.getInstance()
            .getLoginConfigById(onbrdLoginConfigIdMap.values(), "number");

    for (Map.Entry<Long, Long> entry : onbrdLoginConfigIdMap.entrySet()) {
      DynamicObject loginConfig = loginConfigInfoMap.get(entry.getValue());

      mobLoginConfigMap.put(entry.getKey(), loginConfig.getString("number"));
    }

    return mobLoginConfigMap;
  }

  /**
   * Loads whole bills (null properties) because each bill is passed to the rule engine as
   * "onbrdbill", with the business unit taken from org.number. The response's "result" entry is
   * read as the login-config object and its id is stored per bill. Empty responses and exceptions
   * are logged and that bill is skipped, so one failing bill does not stop the rest.
   */
  @Override
  public Map<Long, Long> getOnbrdLoginConfigIdMap(Collection<Long> onbrdIds) {
    QFilter qFilter = new QFilter("id", "in", onbrdIds);
    DynamicObject[] onbrdBills =
        IOnbrdBillDomainService.getInstance().findOnbrdBills(null, new QFilter[] {qFilter});
    Map<Long, Long> onbrdLoginConfigIdMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
    IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
    for (DynamicObject onbrdBill : onbrdBills) {
      String buNumber = onbrdBill.getString("org.number");
      Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
      map.put("onbrdbill", onbrdBill);
      try {
        Map<String, Object> resultResp =
            service.callRuleEngineResult(
                RuleEngineSceneNumberEnum.HOMSCE_LOGIN_CONGIF.getSceneNumber(), buNumber, map);
        if (HRObjectUtils.isEmpty(resultResp)) {
          LOG.error("规则引擎获取登录配置方案失败");
          continue;
        }
        DynamicObject loginConfig = (DynamicObject) resultResp.get("result");

        onbrdLoginConfigIdMap.put(onbrdBill.getLong("id"), loginConfig.getLong("id"));
      } catch (Exception exception) {
        LOG.error("规则引擎获取登录配置方案失败", exception);
      }
    }
    return onbrdLoginConfigIdMap;
  }

  /**
   * General form of the same loop: runs the given rule-engine scene for each bill and keeps the
   * whole response map by bill id. Empty responses are logged as warnings, and a bill whose call
   * throws is skipped after logging.
   */
  @Override
  public Map<Long, Map<String, Object>> onbrdToRuleEngineResult(
          DynamicObject[] onbrdBills, RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {

    Map<Long, Map<String, Object>> onbrdLoginConfigIdMap =
            Maps.newHashMapWithExpectedSize(onbrdBills.length);
    IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
    for (DynamicObject onbrdBill : onbrdBills) {
      String buNumber = onbrdBill.getString("org.number");
      Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
      map.put("onbrdbill", onbrdBill);
      try {
        Map<String, Object> resultResp =
                service.callRuleEngineResult(ruleEngineSceneNumberEnum.getSceneNumber(), buNumber, map);
        if (HRObjectUtils.isEmpty(resultResp)) {
          LOG.warn("规则引擎获取登录配置方案失败");
          continue;
        }

        onbrdLoginConfigIdMap.put(onbrdBill.getLong("id"), resultResp);
      } catch (Exception exception) {
        LOG.error("规则引擎获取登录配置方案失败", exception);
      }
    }
    return onbrdLoginConfigIdMap;
  }

  /**
   * The keys of mobLoginConfigMap are bill ids and its values are login-config numbers. For each
   * bill found, a mobile guest URL is built from the current account id, that number and the
   * bill's candidate id, with an empty final argument. Ids that match no bill are left out of the
   * result.
   */
  @Override
  public Map<Long, String> getMobLoginUrls(Map<Long, String> mobLoginConfigMap) {
    Map<Long, String> mobLoginUrlMap = Maps.newHashMapWithExpectedSize(mobLoginConfigMap.size());
    QFilter qFilter = new QFilter("id", "in", mobLoginConfigMap.keySet());
    String properties =
        new StringBuilder("id")
            .append(',')
            .append("candidate")
            .toString();
    DynamicObject[] onbrdBills =
        IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, new QFilter[] {qFilter});
    for (DynamicObject onbrdBill : onbrdBills) {
      Long onbrdBillId = onbrdBill.getLong("id");
      String loginConfigNumber = mobLoginConfigMap.get(onbrdBillId);
      String accountId = RequestContext.get().getAccountId();
      String bizUserId = onbrdBill.getString("candidate.id");
      LOG.info(new StringBuilder("loginConfigNumber:").append(loginConfigNumber).toString());
      mobLoginUrlMap.put(
          onbrdBill.getLong("id"),
          HrGuestUrlUtil.getMobileHtmlUrl(accountId, loginConfigNumber, bizUserId, ""));
    }

    return mobLoginUrlMap;
  }

  /**
   * Calls longToShortByConfig on IHBSSSafeUrlService of the hrmp/hbss service through
   * DispatchServiceHelper, logs the returned DTO and returns its safeUrl.
   */
  @Override
  public String transToSafeLoginUrl(
      String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId) {

    SafeUrlDTO safeUrlDTO =
        (SafeUrlDTO)
            DispatchServiceHelper.invokeBizService(
                "hrmp",
                "hbss",
                "IHBSSSafeUrlService",
                "longToShortByConfig",
                new Object[] {mobileHtmlUrl, safeTimeConfigNumber, candidateId});
    LOG.info(safeUrlDTO.toString());
    return safeUrlDTO.getSafeUrl();
  }

  /**
   * Same remote call through longToShortByConfigByArg, which passes args as a fourth parameter.
   */
  @Override
  public String transToSafeLoginUrl(
      String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId, Map<String, Object> args) {

    SafeUrlDTO safeUrlDTO =
                (SafeUrlDTO)
                        DispatchServiceHelper.invokeBizService(
                                "hrmp",
                                "hbss",
                                "IHBSSSafeUrlService",
                                "longToShortByConfigByArg",
                                new Object[] {mobileHtmlUrl, safeTimeConfigNumber, candidateId,args});
    LOG.info(safeUrlDTO.toString());
    return safeUrlDTO.getSafeUrl();
  }

  /**
   * 校验人员是否存在
   *
   * @param onbrdBills
   * @return
   */
  @Override
  public Map<Long, String> checkPersonIfExisted(DynamicObject[] onbrdBills) {
    // Fields compared against existing person data: certificate type and number, employee number,
    // personal email, phone and name. The matching and the tip texts come from
    // IHomToHrpiAppService.
    List<String> fieldList = new ArrayList<>(8);
    fieldList.add("certificatetype.id");
    fieldList.add("certificatenumber");
    fieldList.add("ba_em_empnumber");
    fieldList.add("peremail");
    fieldList.add("phone");
    fieldList.add("ba_em_name");
    return IHomToHrpiAppService.getInstance()
        .validAllPersonWithTip(Arrays.asList(onbrdBills), fieldList);
  }

  /**
   * Decides eligibility from the ordered activity entries; entries without an instance, or whose
   * task is TOASSIGN, are ignored. Appointment, collection, audit and acceptance each fail only
   * when their entry is counted and the matching external status is not the passing one. The
   * result is true only if a counted check-in entry is reached and every gate passed. Example:
   * appointment reserved, collection not FINISH, then check-in gives false; with no counted
   * check-in the result is always false.
   */
  private Boolean isEligibleOnboard(
      DynamicObjectCollection entryEntityDys,
      String appointStatus,
      String collectStatus,
      String approveStatus,
      String acceptanceStatus) {
    boolean checkinIfStarted = false;
    boolean appointmentIfPass = true;
    boolean collectionIfPass = true;
    boolean auditIfPass = true;
    boolean acceptanceIfPass = true;

    for (DynamicObject entryEntityDy : entryEntityDys) {
      DynamicObject activityDy = entryEntityDy.getDynamicObject("activity");
      Long activityId = activityDy.getLong("id");
      LOG.info(new StringBuilder("activityId:").append(activityId).toString());
      DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");

      if (HRObjectUtils.isEmpty(activityInsDy)) {
        continue;
      }

      String taskStatus = activityInsDy.getString("taskstatus");
      LOG.info(new StringBuilder("taskStatus:").append(taskStatus).toString());
      boolean waitAssign = HRStringUtils.equals(ActivityStatusEnum.TOASSIGN.getValue(), taskStatus);
      if (waitAssign) {
        continue;
      }

      // The gate flags start true, so an activity the scheme lacks never blocks eligibility.
      if (ActivityNumberEnum.APPOINTMENT.getId().equals(activityId)) {
        appointmentIfPass =
            HRStringUtils.equals(PreEnrollStatusEnum.HAS_RESERVATION.getValue(), appointStatus);
        continue;
      }

      if (ActivityNumberEnum.INFOCOLLECTION.getId().equals(activityId)) {
        collectionIfPass =
            HRStringUtils.equals(CollectManageStatusEnum.FINISH.getStatus(), collectStatus);
        continue;
      }

      if (ActivityNumberEnum.INFOAUDIT.getId().equals(activityId)) {
        auditIfPass =
            HRStringUtils.equals(CollectApproveStatusEnum.PASS.getStatus(), approveStatus);
        continue;
      }

      if (ActivityNumberEnum.DATAACCEPTANCE.getId().equals(activityId)) {
        acceptanceIfPass =
            HRStringUtils.equals(AcceptManageEnum.ACCEPTMANAGEPASS.getStatus(), acceptanceStatus);
        continue;
      }

      // The break means entries after the first counted check-in are never examined.
      if (ActivityNumberEnum.CHECKININFO.getId().equals(activityId)) {
        checkinIfStarted = true;
        break;
      }
    }
    return (checkinIfStarted
            && appointmentIfPass
            && collectionIfPass
            && auditIfPass
            && acceptanceIfPass)
        ? Boolean.TRUE
        : Boolean.FALSE;
  }

  /**
   * Finds bills for the given candidates that are in WAIT_START, WAIT_ONBRD or HAS_ONBRD and not
   * yet SYNCH_SUCCESS, and returns their candidate numbers separated by spaces, e.g. "C001 C002".
   * It returns null for an empty set or when nothing matches.
   */
  @Override
  public String validCandidate(Set<Long> candidateId) {
    if (CollectionUtils.isEmpty(candidateId)) {
      return null;
    }
    QFilter qFilter = new QFilter("candidate", "in", candidateId);
    Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
    enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
    qFilter
        .and("enrollstatus", "in", enrollStatusSet)
        .and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
    DynamicObject[] onbrdBillDBs =
        IOnbrdBillDomainService.getInstance()
            .findOnbrdBills(
                "candidate.number",
                new QFilter[] {qFilter});
    String candidateNumStr = null;
    if (!HRArrayUtils.isEmpty(onbrdBillDBs)) {
      StringBuilder candidateNums = new StringBuilder();
      for (DynamicObject onbrdBill : onbrdBillDBs) {
        candidateNums.append(onbrdBill.getString("candidate.number")).append(' ');
      }
      // trim drops the trailing space left by the loop.
      candidateNumStr = candidateNums.toString().trim();
    }
    return candidateNumStr;
  }

  /**
   * Looks for other unsynced bills, in the same three statuses and not SYNCH_SUCCESS, whose key
   * field equals value, and returns their candidate numbers separated by spaces. The page's own
   * bill is left out by id. It returns null for a blank value or no match, and an empty string
   * when the only match is the page's own bill.
   */
  @Override
  public String validPhoneAndNum(DynamicObject dynamicObjectPage, String key, String value) {
    if (HRStringUtils.isEmpty(value)) {
      return null;
    }
    QFilter qFilter;
    // bb_em_tid is a reference field, so value holds its id as text and is converted to Long for
    // the filter.
    if("bb_em_tid".equals(key)) {
      qFilter = new QFilter(key, "=", Long.valueOf(value)) ;
    }else {
      qFilter = new QFilter(key, "=", value) ;
    }
    Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
    enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
    qFilter
        .and("enrollstatus", "in", enrollStatusSet)
        .and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
    // A certificate number counts as a clash only within the page's certificate type, when the
    // page has one.
    if(key.equals("certificatenumber")){
      DynamicObject credentialsType = dynamicObjectPage.getDynamicObject("certificatetype");
      if(!HRObjectUtils.isEmpty(credentialsType)){
        qFilter.and("certificatetype", "=", credentialsType.getLong("id"));
      }
    }
    DynamicObject[] onbrdBillDBs =
            IOnbrdBillDomainService.getInstance()
            .findOnbrdBills(
                    "candidate.number",
                new QFilter[] {qFilter});
    String candidateNumStr = null;
    // count puts one space only between numbers, so the result has no leading or trailing space,
    // e.g. "C001 C002".
    int count = 0;
    if (!HRArrayUtils.isEmpty(onbrdBillDBs)) {
      StringBuilder candidateNums = new StringBuilder();
      for (DynamicObject onbrdBill : onbrdBillDBs) {
        if(onbrdBill.getLong("id") != dynamicObjectPage.getLong("id")){
          if(count == 0){
            candidateNums.append(onbrdBill.getString("candidate.number"));
          }else{
            candidateNums.append(' ').append(onbrdBill.getString("candidate.number"));
          }
          count++;
        }
      }
      candidateNumStr = candidateNums.toString();
    }
    return candidateNumStr;
  }

  /**
   * Reads key from the form's data entity, taking the id for the bb_em_tid reference, and asks
   * validPhoneAndNum for clashing candidate numbers. For peremail, ba_em_empnumber, phone,
   * certificatenumber and bb_em_tid, a tip for that field is shown and returned. Any other key
   * gives an empty message, so nothing is shown and empty is returned even when clashes exist.
   */
  @Override
  public Optional<String> vaildSameFieldByHom(String key, IFormView view) {
    DynamicObject onbrd = view.getModel().getDataEntity();
    String value = "";
    if("bb_em_tid".equals(key)){
      value = onbrd.getDynamicObject("bb_em_tid").getString("id");
    }else{
      value = onbrd.getString(key);
    }
    if (HRStringUtils.isEmpty(value)) {
      return Optional.empty();
    }
    String candidateNumStr = IOnbrdCommonAppService.getInstance().validPhoneAndNum(onbrd, key, value);
    if (HRStringUtils.isNotEmpty(candidateNumStr)) {
      String msg = "";
      if(key.equals("peremail")){
        msg = String.format(
                ResManager.loadKDString(
                        "“邮箱”与已有拟入职人员%s数据重复，请检查。", "OnbrdInfoEdit_17", "hr-hom-business", new Object[0]),
                candidateNumStr);
      }else if (key.equals("ba_em_empnumber")){
        msg =
                String.format(
                        ResManager.loadKDString(
                                "“工号”与已有拟入职人员%s数据重复，请检查。",
                                "OnbrdInfoEdit_14", "hr-hom-business", new Object[0]),
                        candidateNumStr);
      } else if (key.equals("phone")){
        msg = String.format(
                ResManager.loadKDString(
                        "“联系电话”与已有拟入职人员%s数据重复，请检查。", "OnbrdInfoEdit_16", "hr-hom-business", new Object[0]),
                candidateNumStr);
      }else if (key.equals("certificatenumber")){
        msg =
                String.format(
                        ResManager.loadKDString(
                                "“证件号码”与已有拟入职人员%s数据重复，请检查。",
                                "OnbrdInfoEdit_15", "hr-hom-business", new Object[0]),
                        candidateNumStr);
      }else if ("bb_em_tid".equals(key)){
        msg =
                String.format(
                        ResManager.loadKDString(
                                "“姓名”与已有拟入职人员%s数据重复，请检查。",
                                "OnbrdInfoEdit_18", "hr-hom-business", new Object[0]),
                        candidateNumStr);
      }
      if (!HRStringUtils.isEmpty(msg)) {
          view.showTipNotification(msg);
          return Optional.of(msg);
      }
    }
    return Optional.empty();
  }

  /**
   * Delegates to batchValidField through the interface singleton, passing the arguments in that
   * method's order.
   */
  @Override
  public Set<DynamicObject> validSameFieldByHomForPre(List<String> validateFields, List<DynamicObject> onBrdList) {

    return IOnbrdCommonAppService.getInstance().batchValidField(onBrdList, validateFields);
  }

  /**
   * Same pattern as tryRequireLockWithOnbrdBill, but on hom_checkinbilltpl with operation save and
   * the check cache regions. The JSON holds only child-page timestamps, with no "user" key.
   */
  @Override
  public boolean tryRequireLockWithOnbrdCheck(
      Long onbrdId, IFormView formView, String childPageNum) {
    if (onbrdId == null || onbrdId == 0) {
      return false;
    }
    boolean flag =
        IHomDataMutexService.getInstance()
            .requireLock("" + onbrdId, "hom_checkinbilltpl", formView, "save", false, "1");
    if (flag) {
      IHRAppCache cache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_CHECK);
      JSONObject jsonObject = cache.get("" + onbrdId, JSONObject.class);
      if (jsonObject == null || jsonObject.isEmpty()) {
        jsonObject = new JSONObject();
        IHRAppCache userIdCache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_CHECK_USERID);
        userIdCache.put("" + onbrdId, RequestContext.get().getCurrUserId());
      }
      jsonObject.put(childPageNum, System.currentTimeMillis());
      cache.put("" + onbrdId, jsonObject);
      LOG.info(new StringBuilder(childPageNum).append(" Require_lock_cache_childview:").append(onbrdId).toString());
    }
    return flag;
  }

  /**
   * Removes the child page from the check-lock JSON without any user comparison. The platform
   * mutex is released, and both cache entries cleared, only when no other child page remains.
   */
  @Override
  public boolean releaseLockWithOnbrdCheck(Long onbrdId, String childPageNum) {
    IHRAppCache cache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_CHECK);
    JSONObject jsonObject = cache.get("" + onbrdId, JSONObject.class);
    if (jsonObject != null && !jsonObject.isEmpty()) {
      jsonObject.remove(childPageNum);
      LOG.info(new StringBuilder(childPageNum).append(" remove_lock_cache_childview:").append(onbrdId).toString());
      cache.put("" + onbrdId, jsonObject);
    }
    if (jsonObject != null && !jsonObject.isEmpty()) {
      LOG.info(new StringBuilder("cannot release_lock_by_allchildview:").append(onbrdId).toString());
      return false;
    }
    cache.remove("" + onbrdId);
    IHRAppCache userIdCache = HRAppCache.get(OnbrdCommonAppServiceImpl.KEY_DATAMUTEX_CHECK_USERID);
    userIdCache.remove("" + onbrdId);
    LOG.info(new StringBuilder("release_lock_by_allchildview:").append(onbrdId).toString());
    return IHomDataMutexService.getInstance()
        .release("" + onbrdId, "hom_checkinbilltpl", "save");
  }

  /**
   * Looks up the number for each login-config id in onbrdLoginConfigIdMap, which is keyed by bill
   * id, then builds the mobile URLs through getMobLoginUrls. The number and URL for onbrdbillId
   * are written onto the stored bill and saved. Returns the URL written, which is null when the
   * map had no entry for this bill.
   */
  @Override
  public String saveOnbrdLoginConfig(Long onbrdbillId, Map<Long, Long> onbrdLoginConfigIdMap) {
    IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
    String properties = new StringBuilder("loginconfig")
            .append(',')
            .append("url").toString();
    DynamicObject onbrdBillInfo = onbrdBillDomainService.findOnbrdBillById(properties, onbrdbillId);
    Map<Long, String> mobLoginConfigMap = Maps.newHashMapWithExpectedSize(ImmutableSet.of(onbrdbillId).size());
    Map<Long, DynamicObject> loginConfigInfoMap =
            IBaseDataDomainService.getInstance()
            .getLoginConfigById(onbrdLoginConfigIdMap.values(), "number");
    for (Map.Entry<Long, Long> entry : onbrdLoginConfigIdMap.entrySet()) {
      DynamicObject loginConfig = loginConfigInfoMap.get(entry.getValue());
      mobLoginConfigMap.put(entry.getKey(), loginConfig.getString("number"));
    }
    Map<Long, String> mobLoginUrlMap =
            IOnbrdCommonAppService.getInstance().getMobLoginUrls(mobLoginConfigMap);
    // loginconfig receives the config number, not its id.
    onbrdBillInfo.set("loginconfig", mobLoginConfigMap.get(onbrdbillId));
    onbrdBillInfo.set("url", mobLoginUrlMap.get(onbrdbillId));
    onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillInfo);
    return mobLoginUrlMap.get(onbrdbillId);
  }

  /**
   * Single-bill wrapper; it returns null when the bill has no effective-date error.
   */
  @Override
  public String validateEffectDateWithOrgField(DynamicObject onbrdBillInfo) {
    Map<Long, String> resultMap = validateEffectDateWithOrgField(new DynamicObject[]{onbrdBillInfo});
    return resultMap.get(onbrdBillInfo.getLong("id"));
  }

  /**
   * Runs the date check for department, position and job in that order, each pass adding the
   * field's display name to a list per bill, then joins the names with "、" into one message per
   * bill. Example: an effective date before the first effective dates of both the department and
   * the position gives one message naming both. Bills without errors are absent from the result.
   */
  @Override
  public Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBillInfos) {
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
    Map<Long, List<String>> errMsgListMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
    // 需要校验生效日期的基础资料字段
    validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "haos_adminorghrf7", Tuple.create("ba_po_adminorg", ResManager.loadKDString("入职部门", "OnbrdCommonAppServiceImpl_12", "hr-hom-business", new Object[0])), "firstbsed");
    validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "hbpm_positionhrf7", Tuple.create("ba_po_position", ResManager.loadKDString("岗位", "OnbrdCommonAppServiceImpl_13", "hr-hom-business", new Object[0])), "firstbsed");
    validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "hbjm_jobhr", Tuple.create("ba_po_job", ResManager.loadKDString("职位", "OnbrdCommonAppServiceImpl_15", "hr-hom-business", new Object[0])), "firstbsed");

    for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
      long onbrdId = onbrdBillInfo.getLong("id");
      List<String> errMsgList = errMsgListMap.get(onbrdId);
      if (errMsgList == null || errMsgList.isEmpty()) {
        continue;
      }
      String fieldStr = String.join("、", errMsgList);
      if (HRStringUtils.isNotEmpty(fieldStr)) {
        resultMap.put(onbrdId, String.format(ResManager.loadKDString("入职日期应晚于%s的生效日期。", "OnbrdCommonAppServiceImpl_16", "hr-hom-business", new Object[0]), fieldStr));
      }
    }

    return resultMap;
  }

  /**
   * Fetches the referenced base data for all bills in one query, reading firstbsedPropertyKey.
   * Position and job are alternatives: job is skipped when a position is filled, and position is
   * skipped when only a job is filled. Bills without b_effectivedate are skipped. A display name
   * is added when the effective date is a day before the base data's date, and the list is stored
   * back even when it is empty.
   */
  private void validateEffectDateWithOrgField(DynamicObject[] onbrdBillInfos, Map<Long, List<String>> errMsgListMap,
                                              String fieldEntityNumber, Tuple<String, String> orgField, String firstbsedPropertyKey) {
      String orgFieldKey = orgField.item1;
      String displayName = orgField.item2;
      Set<Long> baseDataIds = Stream.of(onbrdBillInfos)
              .map(onbrdBillInfo -> HOMObjectUtils.getDynamicObjectFieldBoId(onbrdBillInfo, orgFieldKey))
              .collect(Collectors.toSet());

      Map<Long, DynamicObject> baseDataInfoMap = IBaseDataDomainService.getInstance().getBaseDataInfoByIds(fieldEntityNumber, baseDataIds, firstbsedPropertyKey);

      for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
        DynamicObject pos = onbrdBillInfo.getDynamicObject("ba_po_position");
        DynamicObject job = onbrdBillInfo.getDynamicObject("ba_po_job");
        // 已填岗位时不校验职位；仅填职位时不校验岗位
        if (Objects.nonNull(pos) && "ba_po_job".equals(orgFieldKey)) {
          continue;
        }else if(Objects.isNull(pos) && Objects.nonNull(job) && "ba_po_position".equals(orgFieldKey)){
          continue;
        }
        long onbrdId = onbrdBillInfo.getLong("id");
        Date effectdate = onbrdBillInfo.getDate("b_effectivedate");
        if (effectdate == null) {
          continue;
        }
        List<String> errMsgList = errMsgListMap.get(onbrdId);
        // Reuses the list from earlier passes so that messages from all three fields collect on
        // one bill.
        if (errMsgList == null) {
          errMsgList = new ArrayList<>();
        }
        long baseDataId = HOMObjectUtils.getDynamicObjectFieldBoId(onbrdBillInfo, orgFieldKey);
        DynamicObject baseDataInfo = baseDataInfoMap.get(baseDataId);
        Date firstbsed = null;
        if (baseDataInfo != null) {
          firstbsed = baseDataInfo.getDate(firstbsedPropertyKey);
        }
        if (firstbsed != null && HRDateTimeUtils.dayBefore(effectdate, firstbsed)) {
          errMsgList.add(displayName);
        }
        errMsgListMap.put(onbrdId, errMsgList);
      }
  }

  /**
   * Reads the bb_em_tid value only to skip a blank reference, then runs the duplicate check for
   * that field through vaildSameFieldByHom.
   */
  @Override
  public Optional<String> validateF7Name(IFormView view) {
    DynamicObject dynamicObjectPage = view.getModel().getDataEntity();
    String name = dynamicObjectPage.getString("bb_em_tid");
    if (HRStringUtils.isEmpty(name)) {
      return Optional.empty();
    }
    return IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("bb_em_tid",view);
  }

  /**
   * Validates ba_em_empnumber and, as a side effect, sets isreplacenumber on dataEntity. If the
   * reentry rule allows replacement and the number has a holder, the switch decides: on, the flag
   * becomes "1" and a tip names the new name, old name and number, with no error; off, a duplicate
   * error is returned. Otherwise the last employment relation with this number must end before the
   * effective date. view may be null; then no tip is shown.
   */
  @Override
  public Optional<String> validNumber(DynamicObject dataEntity, IFormView view) {
    String number = dataEntity.getString("ba_em_empnumber");
    // 默认设置为0
    dataEntity.set("isreplacenumber", "0");
    if (StringUtils.isBlank(number)) {
      return Optional.empty();
    }
    boolean replaceNumber = ReentryRuleService.getInstance().isReplaceNumber(dataEntity);

    boolean replaceNumberSwitch =
        ReentryRuleService.getInstance().queryReplaceNumberSwitch();
    if (replaceNumber) {
      DynamicObject[] dynamicObjects =
          ReentryRuleService.getInstance().queryEmpentrelInfoByNumber(number);
      // No current holder of the number means nothing to replace or clash with.
      if (dynamicObjects == null || dynamicObjects.length == 0) {
        return Optional.empty();
      }
      if (replaceNumberSwitch) {
        // Null names become empty strings so the tip never prints "null"; only the first returned
        // record is named.
        String oldName = dynamicObjects[0].getString("name") == null ? "" : dynamicObjects[0].getString("name");
        String newName = dataEntity.getString("ba_em_name") == null ? "" : dataEntity.getString("ba_em_name");
        String msg =
            ResManager.loadKDString(
                "%1$s将取代%2$s的工号%3$s", "OnbrdInfoEdit_20", "hr-hom-business", new Object[0]);
        String format = String.format(Locale.ROOT, msg, newName, oldName, number).trim();
        dataEntity.set("isreplacenumber", "1");
        if (view != null) {
          view.showTipNotification(format);
        }
        return Optional.empty();
      } else {
        String msg =
            ResManager.loadKDString(
                "“工号”与系统已有数据重复，请重新输入。", "OnbrdInfoEdit_21", "hr-hom-business", new Object[0]);
        if (view != null) {
          view.showTipNotification(msg);
        }
        return Optional.of(msg);
      }
    }

    Map<String, DynamicObject> lastEmpByEmpNumber =
        EmpentrelService.findLastEmpentrelByempNumber(Collections.singleton(number));
    DynamicObject dynamicObject = lastEmpByEmpNumber.get(number);
    if (HRObjectUtils.isEmpty(dynamicObject)) {
      return Optional.empty();
    }
    // Without an effective date there is nothing to compare with the end date.
    if (HRObjectUtils.isEmpty(dataEntity.getDate("b_effectivedate"))) {
      return Optional.empty();
    }

    // dayBefore compares at day granularity; the end date is formatted as yyyy-MM-dd in the
    // message.
    if (HRDateTimeUtils.dayBefore(
        dataEntity.getDate("b_effectivedate"), dynamicObject.getDate("enddate"))) {
      String date =
          HRDateTimeUtils.format(dynamicObject.getDate("enddate"), "yyyy-MM-dd");
      String message =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "入职日期应晚于同工号人员的在职结束日期%s。",
                  "OnbrdCommonAppServiceImpl_20",
                  "hr-hom-business",
                  new Object[0]),
              date);
      return Optional.of(message);
    }
    return Optional.empty();
  }

  /**
   * Shows a tip and stops when the bill is missing. Otherwise it opens hom_onbrdpersoninfo in view
   * mode in a new main tab, with the bill id as primary key. The calling app id goes in as
   * checkRightAppId, and the bill and candidate ids as custom parameters.
   */
  @Override
  public void openOnbrdCandidateInfoPage(IFormView currView, DynamicObject onbrdBill) {
    if (HRObjectUtils.isEmpty(onbrdBill)) {
      String warnMsg =
          ResManager.loadKDString(
              "您要读取的入职办理单数据在系统中不存在，该数据可能已经被删除。",
              "OnbrdCommonAppServiceImpl_19",
              "hr-hom-business",
              new Object[0]);
      currView.showTipNotification(warnMsg);
      return;
    }
    Long onbrdId = onbrdBill.getLong("id");
    String name = onbrdBill.getString("ba_em_name");
    BillShowParameter showParameter = new BillShowParameter();
    showParameter.setCaption(
        String.format(
            ResManager.loadKDString(
                "入职人员信息-%s", "OnbrdCommonAppServiceImpl_17", "hr-hom-business", new Object[0]),
            name));
    showParameter.setFormId("hom_onbrdpersoninfo");
    showParameter.setCustomParam(
        "checkRightAppId", currView.getFormShowParameter().getAppId());
    // When an app home view exists, the page id is built from the form id, the bill id and the
    // home page id, so one bill gets the same page id under that home.
    IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
    if (parentView != null) {
      String appRootPageId = parentView.getPageId();
      String pageId = HOMObjectUtils.getUniquePageId("hom_onbrdpersoninfo", onbrdId, appRootPageId);
      showParameter.setPageId(pageId);
    }
    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setStatus(OperationStatus.VIEW);
    showParameter.setCustomParam("onbrdid", onbrdId.toString());
    showParameter.setPkId(onbrdId);
    showParameter.setCustomParam("candidateid", onbrdBill.getString("candidate.id"));
    currView.showForm(showParameter);
  }

  /**
   * Checks the fields required at start; the list comes from config key startup_must_input_fields,
   * falling back to the default list given here.
   */
  @Override
  public Map<Long, Optional<String>> startOnBrdValidateMustInputField(DynamicObject[] onBrdBills) {
    return validateMustInputField(onBrdBills, "startup_must_input_fields",
        "id,org,ba_em_name,phone,certificatetype,certificatenumber,managementscope,ba_po_adminorg,viewtype,isprobation,probationtime,perprobationtime,affaction,ba_e_laborreltype,ba_e_laborrelstatus,postype");
  }

  /**
   * Checks the fields required at confirmation, from config key confirm_must_input_fields or the
   * default list given here.
   */
  @Override
  public Map<Long, Optional<String>> confirmOnBrdValidateMustInputField(DynamicObject[] onBrdBills) {
    return validateMustInputField(onBrdBills, "confirm_must_input_fields",
        "org,phone,certificatetype,managementscope,ba_po_adminorg,viewtype,isprobation,probationtime,perprobationtime,affaction,ba_e_laborreltype,ba_e_laborrelstatus,ba_po_postype,ba_po_postype");
  }

  /**
   * 批量校验多个字段在未完成同步的入职办理单中是否存在重复数据
   * @param onBrdList DynamicObject 入职办理单详情集合
   * @param validateFields List 入职办理单需要校验的字段
   * @return 当前录入的的入职办理单中，已存在于系统的重复数据，尚未入职
   */
  @Override
  public Set<DynamicObject> batchValidField(List<DynamicObject> onBrdList, List<String> validateFields) {
    // Null, not an empty set, is returned when no fields are given.
    if(CollectionUtils.isEmpty(validateFields)){
      return null;
    }
    Set<DynamicObject> repeatBillDys =  new HashSet<>();
    for(String validateField : validateFields){
      // Empty values are left out so that the "in" filter only carries values that were filled.
      List<String> values = onBrdList.stream().filter(o -> !o.getString(validateField).isEmpty())
              .map(o -> o.getString(validateField))
              .collect(Collectors.toList());
      if (CollectionUtils.isEmpty(values)) {
        continue;
      }
      QFilter qFilter = new QFilter(validateField, "in", values);
      Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
      enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
      enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
      enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
      qFilter
              .and("enrollstatus", "in", enrollStatusSet)
              .and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
      DynamicObject[] onbrdBillDBs =
              IOnbrdBillDomainService.getInstance()
                      .findOnbrdBills(
                              SELECT_PROPERTIES, new QFilter[] {qFilter});
      // Unlike batchValidSingleField, the input bills are not removed, so a stored input bill in a
      // matching status can appear in the result.
      if(CollectionUtils.isNotEmpty(Arrays.asList(onbrdBillDBs))) {
        repeatBillDys.addAll(Arrays.asList(onbrdBillDBs));
      }
      // De-duplication runs after each field, so a bill that matches several fields is kept once.
      repeatBillDys = PreOnBrdCommonUtil.getDistinctDynamicObject(repeatBillDys);
    }
    return repeatBillDys;
  }

  /**
   * Queries unsynced bills in the three statuses whose validateField value matches any value from
   * onBrdList, then drops bills whose id is in onBrdList so that a bill never clashes with itself.
   * Returns null for a blank field name or when no input bill has a value.
   */
  @Override
  public Set<DynamicObject> batchValidSingleField(List<DynamicObject> onBrdList, String validateField){

    if(HRStringUtils.isEmpty(validateField)){
      return null;
    }
    Set<DynamicObject> repeatBillDys =  new HashSet<DynamicObject>();
    QFilter qFilter;
    // bb_em_tid is matched by reference id, leaving out bills whose id is 0.
    if("bb_em_tid".equals(validateField)){
      List<Long> values = onBrdList.stream().filter(o -> o.getLong("bb_em_tid.id") != 0L )
              .map(o -> o.getLong("bb_em_tid.id"))
              .collect(Collectors.toList());
      if (CollectionUtils.isEmpty(values)) {
        return null;
      }
      qFilter = new QFilter(validateField, "in", values);
    }else {
      List<String> values = onBrdList.stream().filter(o -> !o.getString(validateField).isEmpty())
              .map(o -> o.getString(validateField))
              .collect(Collectors.toList());
      if (CollectionUtils.isEmpty(values)) {
        return null;
      }
      qFilter = new QFilter(validateField, "in", values);
    }
    Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
    enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
    qFilter
            .and("enrollstatus", "in", enrollStatusSet)
            .and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
    // For certificate numbers the filter also limits matches to the certificate types found in the
    // input; types and numbers are matched as two separate sets, not as pairs.
    if(validateField.equals("certificatenumber")){
      Set<Long> certificatetypeIds = onBrdList.stream().filter(o -> o.getLong("certificatetype.id") != 0L)
              .map(o -> o.getLong("certificatetype.id"))
              .collect(Collectors.toSet());
      if(!kd.bos.orm.util.CollectionUtils.isEmpty(certificatetypeIds)) {
        qFilter.and("certificatetype","in",certificatetypeIds);
      }
    }

    DynamicObject[] onbrdBillDBs =
            IOnbrdBillDomainService.getInstance()
                    .findOnbrdBills(
                    SELECT_PROPERTIES1, new QFilter[] {qFilter});
    if(CollectionUtils.isNotEmpty(Arrays.asList(onbrdBillDBs))) {
      repeatBillDys.addAll(Arrays.asList(onbrdBillDBs));
    }
    repeatBillDys = PreOnBrdCommonUtil.getDistinctDynamicObject(repeatBillDys);
    List<Long> oldOnbrdBillIds = onBrdList.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    repeatBillDys = repeatBillDys.stream().filter(o -> !oldOnbrdBillIds.contains(o.getLong("id")))
            .collect(Collectors.toSet());
    return repeatBillDys;
  }

  /**
   * Same rule and message as the DynamicObject overload, with the certificate type given as JSON.
   */
  @Override
  public Optional<String> validateCertificateNum(JSONObject credentialsType, String certificatenumber) {
    boolean isPass =
            new CertificatePageServiceImpl().validateCreNumber(credentialsType, certificatenumber);

    if (!isPass) {
      String msg =
              ResManager.loadKDString(
                      "证件号码格式有误，请重新填写。", "OnbrdCommonAppServiceImpl_5", "hr-hom-business", new Object[0]);
      return Optional.of(msg);
    }
    return Optional.empty();
  }

  /**
   * 入职办理单必填校验
   *
   * @param onBrdBills 入职办理单集合
   * @param mustInputFieldConfigKey 必填配置key
   * @param mustInputFieldConfigDefaultVal 必填配置项默认值
   * @return Map<Long , Optional < String>> key-入职办理单id，val-校验结果
   */
  private Map<Long , Optional < String>> validateMustInputField(DynamicObject[] onBrdBills, String mustInputFieldConfigKey, String mustInputFieldConfigDefaultVal) {

    Map<Long , Optional < String>> resultMap = Maps.newHashMapWithExpectedSize(onBrdBills.length);
    Set<Long> idSet = Stream.of(onBrdBills).map(onBrdBill -> onBrdBill.getLong("id")).collect(Collectors.toSet());
    Set<String> enrollStatusSet = new HashSet<>();
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
    enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
    // Only WAIT_START and WAIT_ONBRD bills are loaded, so ids in other statuses get no entry and
    // are treated as passing.
    QFilter enrollStatusFilter = new QFilter("enrollstatus", "in", enrollStatusSet);
    QFilter idFilter = new QFilter("id", "in", idSet);
    // The config value is a comma-separated list of field keys, with the given default used when
    // it is not configured.
    String startupMustInputFields =
            ServiceFactory.getService(IHomConfigService.class).getConfVal(mustInputFieldConfigKey, mustInputFieldConfigDefaultVal);

    //系统给的必填字段增加查询字段
    Set<String> defaultQueryFieldSet = Sets.newHashSet("isprobation", "viewtype", "ba_po_position", "ba_po_job");

    // The defaults are always queried, so isprobation is available for the probation checks below
    // even when it is not configured.
    Set<String> startupMustInputFieldSet = Arrays.stream(startupMustInputFields.split(",")).collect(Collectors.toSet());
    startupMustInputFieldSet.addAll(defaultQueryFieldSet);
    String selectProperties = startupMustInputFieldSet.stream().collect(Collectors.joining(","));
    DynamicObject[] onBrdBillsFromDB =
            IOnbrdBillDomainService.getInstance().findOnbrdBills(selectProperties, new QFilter[]{enrollStatusFilter, idFilter});
    // The check walks only the configured list, not the added defaults, so viewtype or isprobation
    // are required only when configured.
    String[] split = startupMustInputFields.split(",");
    Arrays.stream(onBrdBillsFromDB).forEach(dynamicObject -> {

      List<String> errorMsgField = new ArrayList<>();
      Arrays.stream(split).forEach(property -> {
        // 岗位、职位字段不在此处校验
        property = property.trim();
        if (property.equals("ba_po_job") || property.equals("ba_po_position")) {
          return;
        }
        // Fields are looked up on the entity type, so a configured key the bill does not have is
        // logged and ignored rather than failing.
        IDataEntityProperty dataEntityProperty = dynamicObject.getDataEntityType().getProperties().get(property);

        if (dataEntityProperty == null) {
          LOG.warn("not exists property {}", property);
          return;
        }

        if (!HRObjectUtils.isEmpty(dataEntityProperty.getValue(dynamicObject))) {
          return;
        }

        // 如果是试用期或者每期试用期的时候，需要校验是否勾选了是否试用期
        if (property.equals("probationtime") || property.equals("perprobationtime")) {
          Boolean isprobation = dynamicObject.getBoolean("isprobation");

          // With isprobation false, an empty probationtime or perprobationtime adds nothing.
          if (isprobation) {
            errorMsgField.add(dataEntityProperty.getDisplayName().getLocaleValue());
          }

        } else {
          errorMsgField.add(dataEntityProperty.getDisplayName().getLocaleValue());
        }
      });

      // Bills with every required field filled get no map entry; missing names are joined with "、"
      // into one message per bill.
      if (!CollectionUtils.isEmpty(errorMsgField)) {
        String errorMsg =
                MessageFormat.format(ResManager.loadKDString("请按要求填写“{0}” 。" , "OnbrdCommonAppServiceImpl_18", "hr-hom-business", new Object[0]),
                        String.join("、",errorMsgField)) ;
        resultMap.put(dynamicObject.getLong("id") , Optional.of(errorMsg));
      }
    });

    return resultMap;
  }

}
