/*
 * Static helpers that check re-entry onboarding bills against the rule engine and write the
 * results back onto the form. The single-bill paths (startSchema, startSchemaV2, preStartSchema,
 * startSchemaList) first check required fields and fill an employee number. They then call the
 * examine scene through getRuleResult and sort the returned rows into prohibit, risk or pass;
 * prohibit and risk open a modal tip page and stop the flow. Once the check passes,
 * reentryCheckHandleAndSetModel calls the succeed scene, copies its number, service_age and
 * automatic values into empty fields, and reports which ones it filled. The batch path groups
 * inputs by buNumber, sends one engine request per bill through the brm service and keeps the
 * first tip for each bill id. A generated number is cached under newemployeeno so that repeated
 * calls on the same view reuse it instead of drawing a new one.
 */
package kd.hr.hom.business.application.service.onbrd;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.SceneResultUtil;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hom.common.utils.RuleCodeUtils;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

/**
 * @Description 再入职人员信息录入界面规则判断工具
 *
 */
public class OnbrdAgainRuleUtils {

    /**
     * 未能通过
     */
    private static final String VALUE_N = "N";
    /**
     * Key in each rule-engine row. The value N means prohibit, any other non-null value means
     * risk, and rows without this key count for neither.
     */
    private static final String PERMISSION = "permission";
    /**
     * Key of the message text in each rule-engine row. The single-bill paths turn a missing value
     * into an empty string, while getCode keeps it as null.
     */
    private static final String TIPS = "tips";
    public static Log LOG = LogFactory.getLog(OnbrdAgainRuleUtils.class);
    /**
     * Form opened by showTips for both risk and prohibit results; only its caption changes.
     */
    private static final String HOM_REENTRYTIPS = "hom_reentrytips";
    /**
     * Form opened by showForbidTips, with the enterWay value passed on as a custom parameter.
     */
    private static final String HOM_AGAINFORBIDTIP = "hom_againforbidtip";
    /**
     * 再入职风险禁止提示页面-单据列表直接发起
     */
    public static final String HOM_AGAINRISKTIP = "hom_againrisktip";

    /**
     * 再入职风险禁止提示页面-单据保存再入职流程发起
     */
    public static final String HOM_AGAINRISKTIP_SAVE = "hom_againrisktip_save";
    /**
     * 再入职风险禁止提示页面-单据列表页发起
     */
    public static final String HOM_AGAINRISKTIP_SINGLELIST = "hom_againrisktip_singleList";

    /**
     * 再入职风险禁止提示页面-发起再入职
     */
    public static final String HOM_AGAINRISKTIP_STARTSCHEMA = "hom_againrisktip_startschema";
    /**
     * 忽略风险，并继续执行
     */
    public static final String OP_IGNOREANDCONTINUE = "ignoreandcontinue";

    /**
     * 是否保存
     */
    public static final String IS_SAVE = "issave";

    /**
     * 进入方式
     */
    public static final String ENTERWAY = "enterWay";
    /**
     * Returned by preStartSchema and startSchemaList when the rule check is not run, so callers
     * can tell it apart from the AgainCheckResultsEnum codes.
     */
    public static final String IS_SKIP = "isskip";
    public static final String LANGUAGE = "language";
    /**
     * Key under which each batch input map carries its bill. The bill id becomes the request
     * serialNumber and the key of the batch results.
     */
    public static final String ON_BRD_INFO = "onbrdinfo";
    public static final String COUNT = "count";
    public static final String EXIT_DURATION = "exit_duration";
    public static final String APPEARANCES = "appearances";
    public static final String TERMINATION_INFO = "terminationinfo";
    public static final String ASSIGNMENT = "assignment";
    public static final String EMP_ENT_REL = "empentrel";
    public static final String EMP_JOB_REL = "empjobbrel";
    public static final String PER_SER_LEN = "perserlen";
    public static final String EMP_POS_ORG_REL = "empposorgrel";

    /**
     * 再入职参数检查
     *
     * @param view
     * @param data
     */
    public static boolean checkParam(IFormView view, DynamicObject data) {
        // Collects the labels of the missing required fields, each followed by a comma, so that
        // one message can name them all.
        StringBuilder builder = new StringBuilder();
        if (Objects.isNull(data.get("bb_em_tid"))) {
            builder.append(ResManager.loadKDString("姓名", "AgainOnbrdInfoEdit_11", "hr-hom-business")).append(',');
        }
        if (Objects.isNull(data.get("org"))) {
            builder.append(ResManager.loadKDString("人事管理组织", "AgainOnbrdInfoEdit_2", "hr-hom-business")).append(',');
        }
        if (Objects.isNull(data.get("ba_po_adminorg"))) {
            builder.append(ResManager.loadKDString("入职部门", "AgainOnbrdInfoEdit_5", "hr-hom-business")).append(',');
        }
        if (Objects.isNull(data.get("ba_e_laborreltype"))) {
            builder.append(ResManager.loadKDString("用工关系类型", "AgainOnbrdInfoEdit_8", "hr-hom-business")).append(',');
        }
        // Position and job are alternatives: the check fails only when both are empty, and then
        // both labels are added.
        if (Objects.isNull(data.get("ba_po_position")) && Objects.isNull(data.get("ba_po_job"))) {
            builder.append(ResManager.loadKDString("岗位", "AgainOnbrdInfoEdit_21", "hr-hom-business")).append(',');
            builder.append(ResManager.loadKDString("职位", "AgainOnbrdInfoEdit_23", "hr-hom-business")).append(',');
        }
        if (builder.length() > 0) {
            // Removes the trailing comma. For example, a missing name and org give the list
            // "姓名,人事管理组织".
            builder.deleteCharAt(builder.length() - 1);
            // A configured tip, fetched by a fixed id, is appended after the field list. The
            // method shows the combined error and returns false, and the caller then skips number
            // generation and the rule check.
            String tipByHRCS = IMobCommonAppService.getInstance().getTipByHRCS(null, 1652270893646372864L, null);
            String msg = ResManager.loadKDString("请完善{0}等字段后", "AgainOnbrdInfoEdit_10", "hr-hom-business", builder.toString());
            view.showErrorNotification(msg + tipByHRCS);
            return false;
        }
        return true;
    }

    /**
     * Runs the examine scene for one bill and turns the returned rows into a result code. A single
     * prohibit row outranks any number of risk rows, and pass is returned when the engine returns
     * nothing or no row has a permission. When the form was opened with an enterWay parameter, the
     * method also caches the tips and opens the matching tip page. Without that parameter it only
     * returns the code and leaves any display to the caller.
     */
    public static String reentryLureCheckNew(Map<String, Object> inputParams, IFormView view, DynamicObject data) {
        List<Map<String, Object>> ruleResult = getRuleResult(inputParams, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_EXAMINE.getSceneNumber(), data);
        if (CollectionUtils.isEmpty(ruleResult)) {
            return AgainCheckResultsEnum.PASS.getCode();
        }
        List<String> warningList = new ArrayList<>(ruleResult.size());
        List<String> errorList = new ArrayList<>(ruleResult.size());

        // Rows without a permission value are skipped. For example,
        // [{permission:Y,tips:a},{permission:N,tips:b}] gives errorList [b] and warningList [a],
        // and the result is PROHIBIT.
        ruleResult.stream().filter(m -> m.get(PERMISSION) != null).forEach(m -> {
            String tips = m.get(TIPS) == null ? "" : (String) m.get(TIPS);
            if (VALUE_N.equals(m.get(PERMISSION))) {
                errorList.add(tips);
            } else {
                warningList.add(tips);
            }
        });
        // When the current form is hom_onbrdinfo, the tips are cached on its parent view;
        // otherwise they are cached on this form.
        IFormView parentView = view.getEntityId().equals("hom_onbrdinfo") ? view.getParentView() : view;

        HRPageCache pageCache = new HRPageCache(parentView);

        // enterWay comes from the custom parameters the form was opened with. An empty value means
        // no tip page is opened here.
        String enterWay = view.getFormShowParameter().getCustomParam(ENTERWAY);
        if (!CollectionUtils.isEmpty(errorList)) {
            if (HRStringUtils.isEmpty(enterWay)) {
                return AgainCheckResultsEnum.PROHIBIT.getCode();
            }
            // showTips reads tipsType from this page cache to choose between the risk caption and
            // the prohibit caption.
            pageCache.put("tipsType", AgainCheckResultsEnum.PROHIBIT.getCode());
            pageCache.put("tipslist", errorList);
            showForbidTips(view, enterWay);
            return AgainCheckResultsEnum.PROHIBIT.getCode();
        }
        // Warnings are considered only after the error branch has returned, so risk tips never
        // appear together with prohibit tips.
        if (!CollectionUtils.isEmpty(warningList)) {
            if (HRStringUtils.isEmpty(enterWay)) {
                return AgainCheckResultsEnum.RISK_TIP.getCode();
            }
            pageCache.put("tipsType", AgainCheckResultsEnum.RISK_TIP.getCode());
            pageCache.put("tipslist", warningList);
            showRiskTips(view, enterWay);
            return AgainCheckResultsEnum.RISK_TIP.getCode();
        }
        return AgainCheckResultsEnum.PASS.getCode();
    }


    /**
     * Applies the same classification as reentryLureCheckNew, but with no page or cache side
     * effects. It returns the code together with the tips that produced it, and null tips stay
     * null. A prohibit or risk code always comes with a non-empty list, while pass always comes
     * with an empty list.
     */
    private static Tuple<String, List<String>> getCode(List<Map<String, Object>> ruleResult) {
        if (CollectionUtils.isEmpty(ruleResult)) {
            return Tuple.create(AgainCheckResultsEnum.PASS.getCode(), Collections.emptyList());
        }
        List<String> warningList = new ArrayList<>(ruleResult.size());
        List<String> errorList = new ArrayList<>(ruleResult.size());

        ruleResult.stream().filter(m -> m.get(PERMISSION) != null).forEach(m -> {
            if (VALUE_N.equals(m.get(PERMISSION))) {
                errorList.add((String) m.get(TIPS));
            } else {
                warningList.add((String) m.get(TIPS));
            }
        });
        if (!CollectionUtils.isEmpty(errorList)) {
            return Tuple.create(AgainCheckResultsEnum.PROHIBIT.getCode(), errorList);
        }
        if (!CollectionUtils.isEmpty(warningList)) {
            return Tuple.create(AgainCheckResultsEnum.RISK_TIP.getCode(), warningList);
        }
        return Tuple.create(AgainCheckResultsEnum.PASS.getCode(), Collections.emptyList());
    }

    /**
     * 批量获取规则校验结果
     *
     * @param inputParams
     * @param buNumber
     * @return
     */
    public static Map<Long, Tuple<String, List<String>>> batchGetReentryCheckResult(List<Map<String, Object>> inputParams, String buNumber) {
        // All inputs in a group are sent in one batch call. Result i is matched to the bill in
        // input i, so the engine's results must come back in request order.
        List<Map<String, Object>> ruleResults = bacthGetRuleResult(inputParams, buNumber, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_EXAMINE.getSceneNumber());
        Map<Long, Tuple<String, List<String>>> resultMap = new HashMap<>();
        // An empty or missing engine response gives an empty map, which batchAagainCheck treats as
        // a group with no findings.
        if (CollectionUtils.isEmpty(ruleResults)) {
            return resultMap;
        }
        for (int i = 0; i < ruleResults.size(); i++) {
            // 解析结果
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleResults.get(i));
            List<Map<String, Object>> respResultList = SceneResultUtil.getRespResultList(sceneResult);

            // 解析结果对应的单据id
            DynamicObject reboard = (DynamicObject) inputParams.get(i).get("onbrdinfo");
            // Only responses with code 200 are added to the map. A failed bill is logged and left
            // out, so callers see no entry for it rather than a pass.
            if ("200".equals(sceneResult.getResponseCode())) {
                // 解析规则结果
                resultMap.put(reboard.getLong("id"), getCode(respResultList));
            } else {
                LOG.info("batchGetReentryCheckResult error:billId={}, errorMsg={}", reboard.getLong("id"), sceneResult.getErrorMsg());
            }
        }
        return resultMap;
    }


    /**
     * 批量再入职校验
     *
     * @param inputParamList 再入职批量校验上下文
     * @return 校验结果
     */
    public static Map<String, Object> batchAagainCheck(List<Map<String, Object>> inputParamList) {
        // 1、结果集初始化
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(inputParamList.size());
        // These two maps are shared by every buNumber group, so they collect bill ids from all
        // groups, each mapped to one tip text.
        Map<Long, Object> forbidMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Object> riskMap = Maps.newHashMapWithExpectedSize(16);
        // 2、入参按buNumber分组处理
        Map<String, List<Map<String, Object>>> inputParamMap = ReentryRuleService.getInstance().groupByBuNumber(inputParamList);
        inputParamMap.forEach((buNumber, inputParams) -> {
            // a) 从规则引擎，拿到再入职校验结果
            Map<Long, Tuple<String, List<String>>> newCheckResultMap = batchGetReentryCheckResult(inputParams, buNumber);
            LOG.debug("newCheckResultMap={}", newCheckResultMap);
            // A group with no usable results adds nothing. If every group is empty, the returned
            // map has no keys at all, rather than two empty maps.
            if (newCheckResultMap.isEmpty()) {
                return;
            }

            // b) 解析规则校验的结构
            inputParams.forEach(inputParam -> {
                DynamicObject onbrdBill = (DynamicObject) inputParam.get(ON_BRD_INFO);
                long billId = onbrdBill.getLong("id");
                Tuple<String, List<String>> newCheckResultTuple = newCheckResultMap.get(billId);
                // Bills whose engine call failed have no tuple and appear in neither map.
                if (newCheckResultTuple == null) {
                    return;
                }
                String newCheckResult = newCheckResultTuple.item1;
                if (HRStringUtils.equals(newCheckResult, AgainCheckResultsEnum.PROHIBIT.getCode())) {
                    // Only the first tip is kept for each bill. getCode returns PROHIBIT only with
                    // a non-empty list, so get(0) always finds an element here.
                    forbidMap.put(onbrdBill.getLong("id"), newCheckResultTuple.item2.get(0));
                    return;
                }
                // A risk result is recorded only when there is no prohibit result, because getCode
                // never returns both codes; pass results are not recorded at all.
                if (HRStringUtils.equals(newCheckResult, AgainCheckResultsEnum.RISK_TIP.getCode())) {
                    riskMap.put(onbrdBill.getLong("id"), newCheckResultTuple.item2.get(0));
                }
            });

            // c) 封装结果
            resultMap.put(AgainCheckResultsEnum.PROHIBIT.getCode(), forbidMap);
            // Each group puts the same shared map objects under the two codes again, so after the
            // last group both keys point to maps holding every group's entries.
            resultMap.put(AgainCheckResultsEnum.RISK_TIP.getCode(), riskMap);
        });
        return resultMap;
    }

    /**
     * 发起再入职前，校验规则引擎保存的结果与页面的值是否匹配
     */
    public static boolean checkResultBeforeStart(Map<String, Object> rule, DynamicObject pageData) {
        // 1、规则结果
        Object ruleNumber = rule.get("number");
        // The rule values are the raw objects from the succeed scene row, read under the same keys
        // that reentryCheckHandleAndSetModel copies into the form.
        Object ruleServiceAge = rule.get("service_age");
        Object ruleAuto = rule.get("automatic");

        // 2、页面值
        Object pageNumber = pageData.getString("employeenoscheme");
        Object pageServiceAge = pageData.getString("serviceagescheme");
        Object pageAuto = pageData.getString("automaticinfo");
        // Both the rule row and the page bill are logged so that a mismatch can be traced.
        LOG.info("rule=={},pageData=={}", rule, pageData);

        // All three pairs must match. A null on either side counts as a match, so a null rule
        // number and a page value of "1" still pass; otherwise the two toString values are
        // compared.
        return isFieldEquals(ruleNumber, pageNumber) && isFieldEquals(ruleServiceAge, pageServiceAge) && isFieldEquals(ruleAuto, pageAuto);
    }


    /**
     * 判断两个值是否相等，处理空值
     *
     * @param value1 值1
     * @param value2 值2
     * @return true-相等，false-不相等
     */
    public static boolean isFieldEquals(Object value1, Object value2) {
        // 场景：页面值undefined，规则结果空，为通过
        return value1 == null || value2 == null || HRStringUtils.equals(value1.toString(), value2.toString());
    }

    /**
     * @param inputParams 规则引擎入参
     * @param sceName     场景
     * @param data        本次再入职单据
     * @return 校验结果
     */
    public static List<Map<String, Object>> getRuleResult(Map<String, Object> inputParams, String sceName, DynamicObject data) {
        // Without a person on the bill, the engine is not called and an empty list is returned,
        // which every caller treats as pass.
        DynamicObject personfield = data.getDynamicObject("bb_em_tid");
        if (Objects.isNull(personfield)) {
            return new ArrayList<>(0);
        }
        LOG.info("AgainOnbrdInfoEdit_getRuleResult:{}", personfield.getLong("id"));
        IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
        // The bill's org number is passed as the engine organisation together with the scene and
        // the prepared inputs. The raw row list goes back to the caller for classification.
        List<Map<String, Object>> mapList = service.callRuleEngineResultList(sceName, data.getString("org.number"), inputParams);
        LOG.info("OnbrdAgainRuleUtils_getRuleResult:{}", mapList);
        return mapList;
    }

    /**
     * 批量获取规则引擎结果
     *
     * @param inputParams
     * @param buNumber    权限组织编码
     * @param sceneNumber 引擎场景编码
     * @return
     */
    public static List<Map<String, Object>> bacthGetRuleResult(List<Map<String, Object>> inputParams, String buNumber, String sceneNumber) {
        // Builds one request per input, with the bill id as serialNumber and the whole input map
        // as inputParams. All requests are sent in a single call to the brm service's
        // batchCallRuleEngine.
        List<Map<String, Object>> requestMapList = new ArrayList<>(inputParams.size());
        inputParams.forEach(m -> {
            Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
            requestMap.put("bizApp", "hom");
            requestMap.put("sceneNumber", sceneNumber);
            requestMap.put("buNumber", buNumber);
            // Each input map must carry its bill under onbrdinfo, otherwise this cast or getString
            // fails before any request is sent.
            requestMap.put("serialNumber", ((DynamicObject) m.get(ON_BRD_INFO)).getString("id"));
            if (!CollectionUtils.isEmpty(inputParams)) {
                requestMap.put("inputParams", m);
            }
            requestMapList.add(requestMap);
        });
        // The returned list is used by position, one scene result per request, in
        // batchGetReentryCheckResult.
        List<Map<String, Object>> sceneResultList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService",
                "batchCallRuleEngine", new Object[]{requestMapList});
        LOG.info("OnbrdAgainRuleUtils_getRuleResult:{}", sceneResultList);
        return sceneResultList;
    }

    /**
     * Hides the error and warning panels on the parent view before a new check. sendFormAction
     * pushes the parent's changes along with this view's response. A parent view is required.
     */
    private static void initTipsTool(IFormView view) {
        IFormView parentView = view.getParentView();
        parentView.setVisible(Boolean.FALSE, new String[]{"errorflexpanelap"});
        parentView.setVisible(Boolean.FALSE, new String[]{"rulewarnap"});
        parentView.setVisible(Boolean.FALSE, new String[]{"cerrorflexpanelap"});
        parentView.setVisible(Boolean.FALSE, new String[]{"cwarningflexpanelap"});
        view.sendFormAction(parentView);
    }

    /**
     * 生成工号
     *
     * @param view
     */
    private static void genCode(IFormView view, IDataModel model) {
        // A number generated earlier on this view is kept in the page cache under newemployeeno
        // and reused, so repeated calls never draw a second number from the coding rule.
        String newNumberCache = view.getPageCache().get("newemployeeno");
        if (HRStringUtils.isEmpty(newNumberCache)) {
            DynamicObject data = model.getDataEntity();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_employeeno");
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hom_onbrdbillbase");
            // Builds temporary employee-number and bill-base objects that carry only the labor
            // relation type, which is the context handed to the coding rule.
            DynamicObject dy = serviceHelper.generateEmptyDynamicObject();
            DynamicObject baseDy = baseServiceHelper.generateEmptyDynamicObject();
            LOG.info("genCode==ba_e_laborreltype:{}", data.getLong("ba_e_laborreltype.id"));
            baseDy.set("ba_e_laborreltype", data.get("ba_e_laborreltype"));
            dy.set("onbrdbill", baseDy);
            List<String> numberList = new ArrayList<>(1);
            // Asks the coding rule for one number. If it yields none, the field and the cache stay
            // unchanged and the next call tries again.
            RuleCodeUtils.codeRuleHandler(dy, numberList, 1, 1);
            if (!numberList.isEmpty()) {
                String newNumber = numberList.get(0);
                model.setValue("ba_em_empnumber", newNumber);
                view.getPageCache().put("newemployeeno", newNumber);
            }
        } else {
            // With a cached number, ba_em_empnumber is always reset to it, whatever the user may
            // have changed.
            model.setValue("ba_em_empnumber", newNumberCache);
            String newNumber = (String) model.getValue("newemployeeno");
            // newemployeeno is filled from the cache only when the new-number scheme is selected
            // and the field is still empty, so a number already in the field is kept.
            if (HRStringUtils.equals(model.getDataEntity().getString("employeenoscheme"), EmployeeNoSchemeEnum.NEW_EMPLOYEE_NO.getValue()) && HRStringUtils.isEmpty(newNumber)) {
                model.setValue("newemployeeno", newNumberCache);
            }
        }
    }

    /**
     * 缓存值到父页面
     *
     * @param dynamicObject
     * @param view
     */
    private static void putValueInCache(DynamicObject dynamicObject, IFormView view) {
        // The form's own open status is recorded, not the parent's.
        OperationStatus status = view.getFormShowParameter().getStatus();
        // Without a parent view nothing is cached.
        if (HRObjectUtils.isEmpty(view.getParentView())) {
            return;
        }
        IPageCache pageCache = view.getParentView().getPageCache();
        pageCache.put("status", status.toString());
        // The three scheme values are cached only in view status, while status and viewtype are
        // cached on every call.
        if (status.equals(OperationStatus.VIEW)) {
            pageCache.put("employeenoscheme", dynamicObject.getString("employeenoscheme"));
            pageCache.put("serviceagescheme", dynamicObject.getString("serviceagescheme"));
            pageCache.put("automaticinfo", dynamicObject.getString("automaticinfo"));
        }
        pageCache.put("viewtype", ViewTypeEnum.AGAIN.getCode());
    }

    /**
     * 发起再入职
     *
     * @param view 当前引发操作的视图
     * @return true-继续，false-不继续
     */
    public static boolean startSchema(IFormView view) {
        // Order matters here: panels are cleared, fields are checked, a number is generated, the
        // examine scene runs, and only after a pass are the scheme fields filled.
        IDataModel model = view.getModel();
        DynamicObject data = model.getDataEntity();

        initTipsTool(view);
        // Missing required fields show an error and return true, the continue value, without
        // running the rule check or filling the schemes.
        if (!checkParam(view, data)) {
            return true;
        }
        // The number is generated before the check, so it is already on the form if the flow stops
        // at a tip page.
        genCode(view, model);
        // 不是保存入口，需校验规则，otherwise跳过
        if (HRStringUtils.isEmpty(view.getParentView().getPageCache().get(IS_SAVE))) {
            // The issave flag on the parent cache marks a save entry, which skips the rule check
            // entirely.
            String enrollStatus = data.getString("enrollstatus");
            // 校验再入职校验规则
            if (!HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue())) {
                Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(data);
                String checkResult = reentryLureCheckNew(inputParams, view, data);
                // The code is stored on the bill and in the parent cache. Any code other than pass
                // returns false, and the tip page opened by reentryLureCheckNew takes over.
                model.setValue("againcheckresults", checkResult);
                view.getParentView().getPageCache().put("againcheckresults", checkResult);
                if (!AgainCheckResultsEnum.PASS.getCode().equals(checkResult)) {
                    return false;
                }
            }
        }
        // Reached on pass or on skip. It fills the three scheme fields from the succeed scene
        // where they are empty.
        reentryCheckHandleAndSetModel(view, model);
        return true;
    }

    /**
     * 发起再入职
     *
     * @param plugin 当前引发操作的视图
     * @return true-继续，false-不继续
     */
    public static boolean startSchemaV2(AbstractFormPlugin plugin, CloseCallBack closeCallBack) {
        // Unlike startSchema, this variant hides no panels and ignores the issave flag. It runs
        // the check only when the bill is waiting to start, and tips go through validateByRule
        // with the caller's close callback.
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        DynamicObject data = model.getDataEntity();
        // Missing fields show the error and return true, the same as in startSchema.
        if (!checkParam(plugin.getView(), data)) {
            return true;
        }

        genCode(view, model);
        String enrollStatus = data.getString("enrollstatus");
        // 校验再入职校验规则
        if (HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_START.getValue())) {
            String checkResult = OnbrdAgainRuleUtils.validateByRule(plugin, closeCallBack);
            // The code is stored on the bill only, not in the parent cache as startSchema does.
            model.setValue("againcheckresults", checkResult);
            if (!AgainCheckResultsEnum.PASS.getCode().equals(checkResult)) {
                return false;
            }
        }
        OnbrdAgainRuleUtils.reentryCheckHandleAndSetModel(view, model);
        return true;
    }

    /**
     * 发起再入职前规则判断
     *
     * @param view 视图
     * @param data 单据
     * @return 结果
     */
    public static String preStartSchema(IFormView view, DynamicObject data) {
        // 不是保存入口，需校验规则，otherwise跳过
        if (HRStringUtils.isEmpty(view.getParentView().getPageCache().get(IS_SAVE))) {
            // Runs the same check as startSchema but without generating a number or filling
            // schemes, and returns the raw code for the caller to act on.
            String enrollStatus = data.getString("enrollstatus");
            // 校验再入职校验规则
            if (!HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue())) {
                Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(data);
                return reentryLureCheckNew(inputParams, view, data);
            }
        }
        // The issave flag is removed whenever the check is skipped, so a save entry affects only
        // one call and the next start runs the check again.
        view.getParentView().getPageCache().remove(IS_SAVE);
        return IS_SKIP;
    }

    /**
     * 发起再入职前规则判断-无需异常跳过
     *
     * @param view   视图
     * @param data   单据
     * @param isSave 是否是保存
     * @return 结果
     */
    public static String startSchemaList(IFormView view, DynamicObject data, String isSave) {
        // 不是保存入口，需校验规则，otherwise跳过
        if (HRStringUtils.isEmpty(isSave)) {
            // Makes the same decision as preStartSchema, but the save flag is passed in instead of
            // read from the parent cache, and no cache entry is removed.
            String enrollStatus = data.getString("enrollstatus");
            // 校验再入职校验规则
            if (!HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue())) {
                Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(data);
                return reentryLureCheckNew(inputParams, view, data);
            }
        }
        return IS_SKIP;
    }

    /**
     * 再入职上下文变化，触发处理新数据并设置模型
     *
     * @param view  视图
     * @param model 模型
     */
    public static void reentryCheckHandleAndSetModel(IFormView view, IDataModel model) {
        // When all three schemes are already set there is nothing to fill, so the succeed scene is
        // not called.
        if (HRStringUtils.isNotEmpty(model.getDataEntity().getString("employeenoscheme"))
                && HRStringUtils.isNotEmpty(model.getDataEntity().getString("serviceagescheme"))
                && HRStringUtils.isNotEmpty(model.getDataEntity().getString("automaticinfo"))) {
            return;
        }
        DynamicObject data = model.getDataEntity();
        // Ensures an employee number exists before the employee-number scheme is applied below.
        OnbrdAgainRuleUtils.genCode(view, model);
        Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(data);
        // Uses the succeed scene, not the examine scene: its first row supplies the default scheme
        // values.
        List<Map<String, Object>> ruleResult = OnbrdAgainRuleUtils.getRuleResult(inputParams, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_SUCCEED.getSceneNumber(), data);
        LOG.info("reentryCheckHandleAndSetModel rule=={}", ruleResult);
        // startschema marks a form opened to start re-entry, which changes which messages are
        // shown and where.
        String isStartSchema = view.getFormShowParameter().getCustomParam("startschema");
        // With no matching rule, the user is told which empty fields need a manual choice, but
        // only when the form was opened with startschema.
        if (CollectionUtils.isEmpty(ruleResult)) {
            if (HRStringUtils.isEmpty(isStartSchema)) {
                return;
            }
            //没有匹配的再入职工号规则，请手动选择。
            String getMessage = OnbrdAgainRuleUtils.getAutoAgainMessageNoRule(model);
            // For example, with only the policy field set, the message names "工号、司龄".
            String autoAgainMessage = ResManager.loadKDString("没有适配的再入职{0}规则，请手动选择。", "OnbrdAgainRuleUtils_4", "hr-hom-business", getMessage);
            view.showTipNotification(autoAgainMessage);
            return;
        }
        // Only the first rule row is used, even when the engine returns several.
        Map<String, Object> rule = ruleResult.get(0);
        // Messages are computed before any field is filled, because getAutoAgainMessage looks for
        // empty model fields; computed afterwards, the fields would already be set and not listed.
        Tuple<String, String> getMessage = getAutoAgainMessage(model, rule, isStartSchema);
        // The employee-number scheme is copied only into an empty field, so a choice already on
        // the form is kept.
        OnbrdAgainRuleUtils.setFieldValueIfEmpty(model, "employeenoscheme", rule.get("number"));
        // Applies the rule's employee-number scheme with null as the old value. This stores the
        // previous number, and for the old-number scheme it copies that number into newemployeeno.
        OnbrdAgainRuleUtils.caseWhenEmpSchemeV2(null, rule.get("number"), view);
        // When the configured service-length start field is startdate, the service-age scheme is
        // left for the user and is not filled from the rule.
        String perSerLenStartDateField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("perserlen_startdate_field");
        if (!HRStringUtils.equals(perSerLenStartDateField, "startdate")) {
            OnbrdAgainRuleUtils.setFieldValueIfEmpty(model, "serviceagescheme", rule.get("service_age"));
        }
        OnbrdAgainRuleUtils.setFieldValueIfEmpty(model, "automaticinfo", rule.get("automatic"));
        // 缓存值到父页面
        OnbrdAgainRuleUtils.putValueInCache(data, view);
        // 根据规则为该再入职员工适配{0}规则，请在当前页面再入职相关参数进行查看结果。
        if (!HRObjectUtils.isEmpty(getMessage)) {
            // Messages go to the parent of hom_onbrdinfo, or to this view otherwise. The next line
            // falls back to this view when there is no parent.
            IFormView parentView = view.getEntityId().equals("hom_onbrdinfo") ? view.getParentView() : view;
            parentView = parentView == null ? view : parentView;
            // Without startschema, a non-empty list of filled fields is shown on the parent. For
            // forms not in add-new status it is also cached as autoAgainMessage.
            if (HRStringUtils.isEmpty(isStartSchema) && HRStringUtils.isNotEmpty(getMessage.item1)) {
                String autoAgainMessage = ResManager.loadKDString("已根据规则为该再入职员工适配{0}规则，请在当前页面再入职相关参数进行查看结果。", "OnbrdAgainRuleUtils_0", "hr-hom-business", getMessage.item1);
                OperationStatus status = view.getFormShowParameter().getStatus();
                if (!OperationStatus.ADDNEW.equals(status)) {
                    parentView.getPageCache().put("autoAgainMessage", autoAgainMessage);
                }
                parentView.showSuccessNotification(autoAgainMessage);
                // The notification is on the parent view, so it has to be pushed with this view's
                // response.
                view.sendFormAction(parentView);
            } else {
                // An empty list of filled fields clears any autoAgainMessage cached by an earlier
                // run.
                if (HRStringUtils.isEmpty(getMessage.item1)) {
                    parentView.getPageCache().remove("autoAgainMessage");
                }
                if (HRStringUtils.isNotEmpty(isStartSchema)) {
                    // With startschema, the success message is shown on this view instead of the
                    // parent and is not cached.
                    if (HRStringUtils.isNotEmpty(getMessage.item1)) {
                        String autoAgainMessage = ResManager.loadKDString("已根据规则为该再入职员工适配{0}规则，请在当前页面再入职相关参数进行查看结果。", "OnbrdAgainRuleUtils_0", "hr-hom-business", getMessage.item1);
                        view.showSuccessNotification(autoAgainMessage);
                    } else if (HRStringUtils.isNotEmpty(getMessage.item2)) {
                        String autoAgainMessage = ResManager.loadKDString("没有适配的再入职{0}规则，请手动选择。", "OnbrdAgainRuleUtils_4", "hr-hom-business", getMessage.item2);
                        view.showTipNotification(autoAgainMessage);
                    } else {
                        LOG.info("autoAgainMessage is null id :{}", data.getLong("id"));
                    }
                }
            }
        }
    }

    /**
     * 设置值 当前值==null并传入值!=null
     *
     * @param model  模型
     * @param key    字段标识
     * @param value  值
     */
    public static void setFieldValueIfEmpty(IDataModel model, String key, Object value) {
        // Keys that are not fields of the entity type are ignored, so callers can pass keys that a
        // form may lack.
        Map<String, IDataEntityProperty> allFields = model.getDataEntityType().getAllFields();
        if (allFields.containsKey(key)) {
            Object oldValue = model.getValue(key);
            // A non-empty current value is never overwritten, and an empty incoming value never
            // clears a field. For example, current null with value "1" sets "1", while current "2"
            // with value "1" keeps "2".
            if (!HOMObjectUtils.isEmpty(oldValue) || HOMObjectUtils.isEmpty(value)) {
                return;
            }
            model.setValue(key, value);
        }
    }

    /**
     * Lists the display names of whichever of the three scheme fields are still empty on the
     * model, joined with "、". The ImmutableMap keeps insertion order, so names always appear as
     * number, service age, policy.
     */
    private static String getAutoAgainMessageNoRule(IDataModel model) {
        // 生成信息
        List<String> noCatchMmessageList = new ArrayList<>(3);

        // 融合字段
        Map<Tuple<String, String>, String> fieldDisplayNameMap = ImmutableMap.<Tuple<String, String>, String>builder()
                .put(Tuple.create("employeenoscheme", "number"), ResManager.loadKDString("工号", "OnbrdAgainRuleUtils_1", "hr-hom-business"))
                .put(Tuple.create("serviceagescheme", "service_age"), ResManager.loadKDString("司龄", "OnbrdAgainRuleUtils_2", "hr-hom-business"))
                .put(Tuple.create("automaticinfo", "automatic"), ResManager.loadKDString("历史人员信息政策", "OnbrdAgainRuleUtils_3", "hr-hom-business"))
                .build();
        // 融合值
        for (Map.Entry<Tuple<String, String>, String> entry : fieldDisplayNameMap.entrySet()) {
            // 模型值为空
            if (HOMObjectUtils.isEmpty(model.getValue(entry.getKey().item1))) {
                noCatchMmessageList.add(entry.getValue());
            }
        }

        return String.join("、", noCatchMmessageList);
    }

    /**
     * 返回生成信息
     *
     * @param model 模型
     * @param rule  规则引擎返回的数据集
     * @return 生成信息
     */
    private static Tuple<String, String> getAutoAgainMessage(IDataModel model, Map<String, Object> rule, String isStartSchema) {
        // 生成信息
        List<String> catchMessageList = new ArrayList<>(3);
        // item1 lists fields the rule will fill. item2 is built only when startschema is set and
        // lists fields that neither the rule nor the model supplies.
        List<String> noCatchMmessageList = new ArrayList<>(3);

        // 融合字段
        Map<Tuple<String, String>, String> fieldDisplayNameMap = ImmutableMap.<Tuple<String, String>, String>builder()
                .put(Tuple.create("employeenoscheme", "number"), ResManager.loadKDString("工号", "OnbrdAgainRuleUtils_1", "hr-hom-business"))
                .put(Tuple.create("serviceagescheme", "service_age"), ResManager.loadKDString("司龄", "OnbrdAgainRuleUtils_2", "hr-hom-business"))
                .put(Tuple.create("automaticinfo", "automatic"), ResManager.loadKDString("历史人员信息政策", "OnbrdAgainRuleUtils_3", "hr-hom-business"))
                .build();
        // 融合值
        for (Map.Entry<Tuple<String, String>, String> entry : fieldDisplayNameMap.entrySet()) {
            // 规则值不为空且模型值为空
            if (!HOMObjectUtils.isEmpty(rule.get(entry.getKey().item2)) && HOMObjectUtils.isEmpty(model.getValue(entry.getKey().item1))) {
                // A field counts as filled by the rule only when the rule has a value and the
                // model field is still empty, matching what setFieldValueIfEmpty will do.
                catchMessageList.add(entry.getValue());
            }
            // A field with neither a rule value nor a model value goes to the list of fields the
            // user must choose manually.
            if (HRStringUtils.isNotEmpty(isStartSchema) && HOMObjectUtils.isEmpty(rule.get(entry.getKey().item2)) && HOMObjectUtils.isEmpty(model.getValue(entry.getKey().item1))) {
                noCatchMmessageList.add(entry.getValue());
            }
        }
        // Example: rule with only number, all model fields empty, startschema set gives ("工号",
        // "司龄、历史人员信息政策"). Without startschema, item2 is an empty string.
        return Tuple.create(String.join("、", catchMessageList), String.join("、", noCatchMmessageList));
    }

    /**
     * 当选择采用老工号，工号字段设默认值
     *
     * @param newVal
     * @param view
     */
    @Deprecated
    public static void caseWhenEmpScheme(Object newVal, IFormView view) {
        // Generates or restores the employee number before the scheme is applied, unlike
        // caseWhenEmpSchemeV2.
        IDataModel model = view.getModel();
        OnbrdAgainRuleUtils.genCode(view, model);
        // instanceof is false for null, so the whole method does nothing when no person is
        // selected.
        if (view.getModel().getValue("bb_em_tid") instanceof DynamicObject) {
            DynamicObject employeeDy = (DynamicObject) view.getModel().getValue("bb_em_tid");
            if (employeeDy == null) {
                return;
            }
            // The person's previous number becomes both oldemployeeno and bb_em_empnumber,
            // whatever scheme is chosen.
            String oldNumber = employeeDy.getString("empnumber");
            String newNumber = (String) model.getValue("newemployeeno");
            model.setValue("oldemployeeno", oldNumber);
            model.setValue("bb_em_empnumber", oldNumber);
            String newValue = newVal + "";
            // newemployeeno is enabled first and locked again only for the old-number scheme, so
            // switching away from it always unlocks the field.
            view.setEnable(true, new String[]{"newemployeeno"});
            // With the old-number scheme, the user is warned when a different number was already
            // in newemployeeno, and then it is replaced by the previous number.
            if (HRStringUtils.equals(newValue, EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
                if (StringUtils.isNotBlank(newNumber) && !HRStringUtils.equals(newNumber + "", oldNumber)) {
                    view.showTipNotification(ResManager.loadKDString("您选择继承工号，已清空工号数据并赋值前工号{0}。", "ReservationOnbrdPlugin_8", "hr-hom-formplugin", new Object[]{oldNumber}));
                }
                model.setValue("newemployeeno", oldNumber);
                model.setValue("ba_em_empnumber", oldNumber);
                view.setEnable(false, new String[]{"newemployeeno"});
            } else if (HRStringUtils.equals(newValue, EmployeeNoSchemeEnum.NEW_EMPLOYEE_NO.getValue())) {
                // With the new-number scheme, a cached generated number is restored only into an
                // empty field; with no cached number, a configured tip is shown instead.
                String newNumberCache = view.getPageCache().get("newemployeeno");
                if (!HRStringUtils.isEmpty(newNumberCache)) {
                    if (HRStringUtils.isEmpty(newNumber)) {
                        model.setValue("newemployeeno", newNumberCache);
                    }
                } else {
                    String tipByHRCS = IMobCommonAppService.getInstance().getTipByHRCS(null, 1652273215520792576L, null);
                    view.showTipNotification(tipByHRCS);
                }
            }
        }
    }

    /**
     * 再入职单据工号启用状态
     * @param oldVal   旧值
     * @param newVal   新值
     * @param view     视图
     */
    public static void caseWhenEmpSchemeV2(Object oldVal, Object newVal, IFormView view) {
        // Handles a change of the employee-number scheme from oldVal to newVal. Unlike
        // caseWhenEmpScheme, it neither generates numbers nor enables or locks fields.
        IDataModel model = view.getModel();
        // No person selected means nothing changes.
        if (model.getValue("bb_em_tid") instanceof DynamicObject) {
            DynamicObject employeeDy = (DynamicObject) view.getModel().getValue("bb_em_tid");
            String oldNumber = employeeDy.getString("empnumber");
            String newNumber = (String) model.getValue("newemployeeno");
            // The previous number is always stored, even when newVal matches neither scheme.
            model.setValue("oldemployeeno", oldNumber);
            model.setValue("bb_em_empnumber", oldNumber);
            // newVal + "" turns null into the text "null", which matches neither scheme and goes
            // to the last branch.
            String newValue = newVal + "";
            if (HRStringUtils.equals(newValue, EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
                if (StringUtils.isNotBlank(newNumber) && !HRStringUtils.equals(newNumber + "", oldNumber)) {
                    view.showTipNotification(ResManager.loadKDString("您选择继承工号，已清空工号数据并赋值前工号{0}。", "ReservationOnbrdPlugin_8", "hr-hom-formplugin", new Object[]{oldNumber}));
                }
                model.setValue("newemployeeno", oldNumber);
                // 继承工号，员工编号取前工号
                model.setValue("bb_em_empnumber", oldNumber);
            } else if (HRStringUtils.equals(newValue, EmployeeNoSchemeEnum.NEW_EMPLOYEE_NO.getValue())) {
                // 由继承旧工号改为新工号，清空新工号
                if (HRStringUtils.equals(String.valueOf(oldVal), EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
                    // 新工号
                    model.setValue("newemployeeno", null);
                    // 员工编号
                    model.setValue("bb_em_empnumber", null);
                } else if (HRObjectUtils.isEmpty(oldVal) && HRObjectUtils.isEmpty(model.getValue("newemployeeno"))) {
                    // From an unset scheme to the new-number scheme, the employee number is
                    // cleared only when no new number has been entered yet.
                    model.setValue("bb_em_empnumber", null);
                }
            } else {
                // Any other value, including a cleared scheme, undoes what the previous scheme
                // set: leaving the old-number scheme clears both number fields.
                if (HRStringUtils.equals(String.valueOf(oldVal), EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
                    // 新工号
                    model.setValue("newemployeeno", null);
                    // 员工编号
                    model.setValue("bb_em_empnumber", null);
                } else if (HRStringUtils.equals(String.valueOf(oldVal), EmployeeNoSchemeEnum.NEW_EMPLOYEE_NO.getValue())
                        && HRObjectUtils.isEmpty(model.getValue("newemployeeno"))) {
                    // Leaving the new-number scheme clears the employee number only when
                    // newemployeeno is empty.
                    model.setValue("bb_em_empnumber", null);
                }
            }
        }
    }

    /**
     * 显示风险或者禁止提示页面
     *
     * @param view
     */
    public static void showTips(IFormView view) {
        // The caption defaults to the risk title and switches to the prohibit title when the
        // cached tipsType equals the prohibit code. The same hom_reentrytips page opens in both
        // cases, modal and read-only.
        HRPageCache cache = new HRPageCache(view);
        String tipsType = cache.get("tipsType", String.class);
        FormShowParameter formShowParameter = new FormShowParameter();
        String pageName = ResManager.loadKDString("再入职风险提示", "TipCloseEdit_0", "hr-hom-business");
        if (AgainCheckResultsEnum.PROHIBIT.getCode().equals(tipsType)) {
            pageName = ResManager.loadKDString("禁止再入职原因", "TipCloseEdit_1", "hr-hom-business");
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId(HOM_REENTRYTIPS);
        formShowParameter.setCaption(pageName);
        view.showForm(formShowParameter);
    }

    /**
     * 显示禁止入职提示
     *
     * @param view
     * @param enterWay 进入方式
     */
    public static void showForbidTips(IFormView view, String enterWay) {
        // Opens the prohibit page modally in view status and passes enterWay on. No close callback
        // is set, so closing it triggers no follow-up action.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 禁止入职
        String pageName = ResManager.loadKDString("禁止入职", "OnbrdAgainRuleUtils_5", "hr-hom-business");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId(HOM_AGAINFORBIDTIP);
        formShowParameter.setCaption(pageName);
        formShowParameter.setCustomParam(ENTERWAY, enterWay);
        // For enterWay "2" the page opens on the parent view; any other value opens it on this
        // view.
        if ("2".equals(enterWay)) {
            view.getParentView().showForm(formShowParameter);
        } else {
            view.showForm(formShowParameter);
        }
    }

    /**
     * 显示风险提示页面
     *
     * @param view     视图
     * @param enterWay 进入方式
     */
    public static void showRiskTips(IFormView view, String enterWay) {
        // Opens the risk page and chooses who receives its close event from enterWay.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 风险入职
        String pageName = ResManager.loadKDString("风险入职", "OnbrdAgainRuleUtils_6", "hr-hom-business");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId(HOM_AGAINRISKTIP);
        formShowParameter.setCaption(pageName);
        formShowParameter.setCustomParam(ENTERWAY, enterWay);
        // Each enterWay value picks the plugin class and action key for the close callback. "2"
        // also opens on the parent and returns early, and any unlisted value falls back to the
        // list-page callback.
        if ("0".equals(enterWay)) {
            formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.personmange.OnbrdInfoEdit", HOM_AGAINRISKTIP));
        } else if ("1".equals(enterWay)) {
            formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.personmange.AgainOnbrdInfoEdit", HOM_AGAINRISKTIP_STARTSCHEMA));
        } else if ("2".equals(enterWay)) {
            formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPlugin", HOM_AGAINRISKTIP_SAVE));
            view.getParentView().showForm(formShowParameter);
            return;
        } else {
            formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.personmange.OnbrdStartupPlugin", HOM_AGAINRISKTIP_SINGLELIST));
        }
        view.showForm(formShowParameter);
    }

    /**
     * 校验规则（发起再入职前，开关等）
     *
     * @param plugin 当前引发操作的视图
     * @return AgainCheckResultsEnum（枚举值）
     */
    public static String validateByRule(AbstractFormPlugin plugin, CloseCallBack closeCallBack) {
        // Builds the inputs from the bill and runs the examine scene, applying the same
        // prohibit-over-risk rule as reentryLureCheckNew. The tips are handed to the v2 tip pages
        // directly instead of through the page cache.
        DynamicObject onbrdBill = plugin.getView().getModel().getDataEntity();
        Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(onbrdBill);
        List<Map<String, Object>> ruleResult = getRuleResult(inputParams, RuleEngineSceneNumberEnum.HOMSCE_REBOARD_EXAMINE.getSceneNumber(), onbrdBill);

        // No rows, including the case of a bill without a person, means pass, and no page is
        // shown.
        if (CollectionUtils.isEmpty(ruleResult)) {
            return AgainCheckResultsEnum.PASS.getCode();
        }
        List<String> warningList = new ArrayList<>(ruleResult.size());
        List<String> errorList = new ArrayList<>(ruleResult.size());
        ruleResult.stream().filter(m -> m.get(PERMISSION) != null).forEach(m -> {
            String tips = m.get(TIPS) == null ? "" : (String) m.get(TIPS);
            if (VALUE_N.equals(m.get(PERMISSION))) {
                errorList.add(tips);
            } else {
                warningList.add(tips);
            }
        });
        // Any prohibit row opens the prohibit page with only the error tips, even when warnings
        // also exist.
        if (errorList.size() > 0) {// 禁止再入职
            String pageName = ResManager.loadKDString("禁止入职", "OnbrdAgainRuleUtils_5", "hr-hom-business");
            OnbrdAgainRuleUtils.showAgainTips(plugin, pageName, "hom_againforbidtipv2", errorList, closeCallBack);
            return AgainCheckResultsEnum.PROHIBIT.getCode();
        }
        if (warningList.size() > 0) {// 风险提示
            String pageName = ResManager.loadKDString("风险入职", "OnbrdAgainRuleUtils_6", "hr-hom-business");
            // The risk page gets the caller's callback, so the calling plugin decides what happens
            // after the user reads the tips.
            OnbrdAgainRuleUtils.showAgainTips(plugin, pageName, "hom_againrisktipv2", warningList, closeCallBack);
            return AgainCheckResultsEnum.RISK_TIP.getCode();
        }
        return AgainCheckResultsEnum.PASS.getCode();
    }

    /**
     * Opens the given page modally in view status, with the tips as the tipslist custom parameter
     * and the caller's close callback, on the plugin's own view.
     */
    private static void showAgainTips(AbstractFormPlugin plugin, String pageName, String targetPage,
                                      List<String> msgList, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId(targetPage);
        formShowParameter.setCaption(pageName);
        formShowParameter.setCustomParam("tipslist", msgList);
        formShowParameter.setCloseCallBack(closeCallBack);
        plugin.getView().showForm(formShowParameter);
    }
}
