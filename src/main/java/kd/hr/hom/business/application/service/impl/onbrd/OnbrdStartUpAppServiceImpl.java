/*
 * Starts the onboarding process for one or more onboarding bills, in two phases. In the first
 * phase, showStartupConfirmPage loads the bills and runs the "startupsave" operation with the
 * onlyvalidate flag. It then applies re-hire rule checks to bills whose viewtype is the AGAIN
 * code, and shows either a yes/no dialog for a single bill or a confirm page with export rows for
 * several. In the second phase, closedCallBack runs the same validation again on the confirmed ids
 * and takes a "modify" data lock per bill. It then runs "startupsave" for real, releases the locks
 * in a finally block, sends the successful ids to workflow on a background pool, and shows the
 * result. Export rows built by convertDynamicObjectToMapForExcel carry a hidden boolean flag and
 * the bill id. setAgainRiskExcelData reads both later, so rows must exist before risk text is
 * filled in.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.impl.page.ShowConfirmPageServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdStartUpAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdStartUpProcessService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.ExportExcelUtil;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * 启动入职服务实现
 */
public class OnbrdStartUpAppServiceImpl implements IOnbrdStartUpAppService {
    /**
     * Logs a warning when a result page is built for a failed operation, and traces each stage of
     * closedCallBack with bill counts.
     */
    private static final Log LOG = LogFactory.getLog(OnbrdStartUpAppServiceImpl.class);
    // excel字段是否可以进行下一步
    private static final String EXCEL_FIELD_IFCANDOCONFIRM = "ifCanDoConfirm";
    // 标识字段，导出时获取不显示
    private static final String EXCEL_FIELD_IS_IFCANDOCONFIRM = "is_ifCanDoConfirm";
    // excel不能启动入职流程原因字段
    private static final String EXCEL_FIELD_CANNOTCONFIRMREASON = "canNotConfirmReason";
    // 启动入职保存校验
    private static final String STARTUP_SAVE = "startupsave";
    // 需要查询的关键字段
    private static final String PROPERTIES_SELECTED =
        "id,ba_em_name,resumeno,onbrdtype,ba_po_adminorg,certificatetype,certificatenumber,candidate,enrollstatus,checkinstatus,processstatus,"
            + "starttime,b_effectivedate,ba_po_adminorg,ba_po_position,ba_po_job,viewtype,againcheckresults,ba_em_empnumber,isreplacenumber,"
            + "employeenoscheme,phone,peremail,bb_em_tid,org";
    /**
     * Static pool shared by every instance, capped at 30 threads. In this class it runs only the
     * workflow hand-off after a successful startup, so the user's request does not wait for that
     * step.
     */
    private static final ThreadPool THREAD_POOL =
        ThreadPools.newFixedThreadPool(OnbrdStartUpAppServiceImpl.class.getSimpleName(), 30);

    /**
     * 展示启动入职流程确认页
     * 
     * @param onbrdIds
     *            入职单Ids
     * @param view
     *            启动入职流程页面
     * @param closeCallBack
     *            回调对象
     */
    @Override
    public void showStartupConfirmPage(Collection<Long> onbrdIds, IFormView view, CloseCallBack closeCallBack) {
        // Passes a null operate, so the single-bill path shows the confirm dialog directly and
        // skips the operate-driven re-hire schema check.
        this.showStartupConfirmPage(onbrdIds, view, closeCallBack, null);
    }

    /**
     * 展示启动入职流程确认页
     *
     * @param onbrdIds
     *            入职单Ids
     * @param view
     *            启动入职流程页面
     * @param closeCallBack
     *            回调对象
     * @param operate
     *            操作对象
     */
    @Override
    public void showStartupConfirmPage(Collection<Long> onbrdIds, IFormView view, CloseCallBack closeCallBack,
        AbstractOperate operate) {
        // 通过入职单Ids查询出入职单数据
        QFilter qFilter = new QFilter("id", "in", onbrdIds);
        // Loads only the fields in PROPERTIES_SELECTED. Ids with no matching row are simply absent
        // from the array, so later counts are based on the bills actually found.
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(PROPERTIES_SELECTED, new QFilter[] {qFilter});
        // When none of the ids exist, an error notification is shown and no dialog or page opens.
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            view.showErrorNotification(
                ResManager.loadKDString("数据库中找不到对应记录。", "OnbrdStartUpAppServiceImpl_0", "hr-hom-business", new Object[0]));
            return;
        }
        // Keyed by id because validation messages carry only a pk value. The map turns those
        // values back into bill objects for the error rows.
        Map<Long, DynamicObject> idToOnbrdDyMap =
            Arrays.stream(onbrdBills).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));

        // The app id of the calling form is passed as currbizappid, so the validation runs in the
        // same business app as the view.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
        // With onlyvalidate set, this call serves only as a dry run to sort bills into pass and
        // fail. closedCallBack later makes the same call without the flag to actually start the
        // process.
        operateOption.setVariableValue("onlyvalidate", String.valueOf(true));

        // 此处使用startupsave操作进行校验，免去重复校验
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult =
            operationService.localInvokeOperation(STARTUP_SAVE, "hom_personwaitstart", onbrdIds.toArray(new Long[0]), operateOption);

        // 保存校验结果在map中，id->校验结果
        Map<Long, Tuple<DynamicObject, String>> errorMap = new HashMap<>();
        // A bill can produce several messages. Only the first one per pk is kept, so each failing
        // bill yields exactly one row. Example: messages for bills 7, 7 and 9 give two entries,
        // and the second message for bill 7 is dropped.
        for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
            Long pkid = (Long)iOperateInfo.getPkValue();
            if (!errorMap.containsKey(pkid)) {
                DynamicObject onbrdBillDy = idToOnbrdDyMap.get(pkid);
                errorMap.put(pkid, Tuple.create(onbrdBillDy, iOperateInfo.getMessage()));
            }
        }
        // 定义启动入职流程验证结果-错误（不满足启动入职流程条件的入职单）list
        List<Tuple<DynamicObject, String>> errorBillList = new ArrayList<>(errorMap.values());

        // 1.只有1条入职单时，直接展示确认框，不展示确认页
        if (onbrdBills.length == 1) {
            // Single-bill case: errorMsg is null when validation passed, otherwise it is the
            // bill's first validation message.
            DynamicObject onbrdBill = onbrdBills[0];
            String errorMsg = errorBillList.isEmpty() ? null : errorBillList.get(0).item2;
            String viewType = onbrdBill.getString("viewtype");
            // The caller's close-callback action id is reused as the confirm callback id, so the
            // yes/no answer reaches the same handler the confirm page would have used.
            showSingleConfirmPage(view, closeCallBack.getActionId(), errorMsg, viewType, onbrdBill, operate);
            return;
        }

        // 定义启动入职流程验证结果-正确（满足启动入职流程条件的入职单）list
        List<Long> successIds =
            Arrays.stream(onbrdBills).filter(dy -> !errorMap.containsKey(dy.getLong("id"))).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());

        // 2.复聘规则校验，排除禁止启动的入职单
        List<DynamicObject> successBillList = new ArrayList<>(successIds.size());
        // Returns an empty map when no bill has the AGAIN view type. In that case forbidMap and
        // riskMap below are null, and every later use checks them with CollectionUtils.isEmpty
        // first.
        Map<String, Object> againCheckMap = getAgainCheckMap(onbrdBills);
        // Each result map goes from bill id to the rule's message object. PROHIBIT entries block
        // the start, while RISK_TIP entries only add a note to a passing row.
        Map<Long, Object> forbidMap = (Map<Long, Object>)againCheckMap.get(AgainCheckResultsEnum.PROHIBIT.getCode());
        Map<Long, Object> riskMap = (Map<Long, Object>)againCheckMap.get(AgainCheckResultsEnum.RISK_TIP.getCode());

        // 若存在禁止启动的入职单，排除这些入职单
        if (!CollectionUtils.isEmpty(forbidMap) && !CollectionUtils.isEmpty(successIds)) {
            // Bills blocked by the re-hire rule leave the success list even though they passed
            // startupsave. Example: with 5 bills, 1 validation failure and 1 prohibited bill, 3
            // ids stay here.
            successIds.removeIf(forbidMap::containsKey);
        }

        // Rebuilds the success bills in successIds order, so passing rows appear in the same order
        // as the ids handed to the confirm page.
        successIds.forEach(pkid -> {
            DynamicObject onbrdDy = idToOnbrdDyMap.get(pkid);
            successBillList.add(onbrdDy);
        });

        // 3.生成excel数据和表头，传入到结果确认页面
        List<HRExportHeadObject> excelHead = excelHeadGenerator();
        // 复聘规则禁止启动的入职单，也生成到excel中提示信息
        setAgainErrorExcelData(forbidMap, errorBillList, idToOnbrdDyMap);
        // Error rows come first and success rows follow. setAgainErrorExcelData must already have
        // added the prohibited bills, or they would not appear in the export.
        List<Map<String, Object>> excelDataList = excelDataListGenerator(errorBillList, successBillList);
        // Runs after the rows exist, because it finds each row by the hidden id entry and the pass
        // flag that the row builder sets.
        setAgainRiskExcelData(riskMap, excelDataList, idToOnbrdDyMap);

        // The same label is passed twice to the confirm page, alongside the fit and no-fit labels
        // and the export file name.
        String operation =
            ResManager.loadKDString("启动入职流程", "OnbrdStartUpAppServiceImpl_1", "hr-hom-business", new Object[0]);
        String fitCondition =
            ResManager.loadKDString("满足启动条件", "OnbrdStartUpAppServiceImpl_2", "hr-hom-business", new Object[0]);
        String noFitCondition =
            ResManager.loadKDString("不满足启动条件", "OnbrdStartUpAppServiceImpl_3", "hr-hom-business", new Object[0]);
        String excelName =
            ResManager.loadKDString("启动入职流程确定", "OnbrdStartUpAppServiceImpl_4", "hr-hom-business", new Object[0]);

        // The three counts go in as strings (total found, allowed to start, failed), together with
        // the export rows, the headers and the ids that may proceed.
        FormShowParameter confirmPage = (new ShowConfirmPageServiceImpl()).getConfirmPage(String.valueOf(onbrdBills.length), String.valueOf(successIds.size()),
            String.valueOf(errorBillList.size()), null, operation, operation, fitCondition, noFitCondition, excelName, excelDataList, excelHead, successIds);
        // The caller's close callback is attached, so closing the page returns control to the
        // caller, which is expected to call closedCallBack with the chosen ids.
        confirmPage.setCloseCallBack(closeCallBack);
        view.showForm(confirmPage);
    }

    /**
     * 复聘规则禁止启动的入职单，也生成到excel中提示信息
     *
     * @param forbidMap
     *            错误信息map
     * @param errorBillList
     *            错误入职单集合
     * @param idToOnbrdDyMap
     *            id和dynamicObject对应集合
     */
    private void setAgainErrorExcelData(Map<Long, Object> forbidMap, List<Tuple<DynamicObject, String>> errorBillList,
        Map<Long, DynamicObject> idToOnbrdDyMap) {
        // With no prohibited bills, the error list is left unchanged.
        if (CollectionUtils.isEmpty(forbidMap)) {
            return;
        }
        // Each prohibited bill becomes an error tuple, with String.valueOf of the rule's message
        // object as the reason shown in the export.
        forbidMap.forEach((pkid, value) -> {
            DynamicObject onbrdBill = idToOnbrdDyMap.get(pkid);
            if (errorBillList.stream().anyMatch(t -> t.item1 != null && t.item1.getLong("id") == pkid)) {
                return;
            }
            errorBillList.add(Tuple.create(onbrdBill, String.valueOf(value)));
        });
    }

    /**
     * 复聘规则校验
     *
     * @param onbrdBills
     *            入职单
     * @return 复聘规则校验结果map
     */
    private Map<String, Object> getAgainCheckMap(DynamicObject[] onbrdBills) {
        // Returned unchanged when there are no re-hire bills. Otherwise it is replaced whole by
        // the batch rule result.
        Map<String, Object> againCheckMap = Maps.newHashMapWithExpectedSize(16);
        // 复聘入职单id集合
        Set<Long> againOnbrdIds = new HashSet<>(onbrdBills.length);
        // Keeps only the bills whose viewtype equals the AGAIN code. Bills of other view types are
        // never passed to the re-hire rules.
        List<DynamicObject> againOnbrds = Arrays.stream(onbrdBills).filter(dy -> ViewTypeEnum.AGAIN.getCode().equals(dy.getString("viewtype")))
            .peek(bill -> againOnbrdIds.add(bill.getLong("id"))).collect(Collectors.toList());
        // An empty result here means callers find no PROHIBIT or RISK_TIP entry at all.
        if (CollectionUtils.isEmpty(againOnbrds)) {
            return againCheckMap;
        }
        // Builds one rule input per re-hire bill and checks them all in one batch call. The result
        // map is keyed by result code, and each code maps bill ids to messages.
        List<Map<String, Object>> inputParamList = ReentryRuleService.getInstance().batchGetInputParams(againOnbrds.toArray(new DynamicObject[0]));
        againCheckMap = OnbrdAgainRuleUtils.batchAagainCheck(inputParamList);
        return againCheckMap;
    }

    /**
     * 复聘规则校验为风险提示的入职单，在excel中填充风险原因
     *
     * @param riskMap
     *            风险项map
     * @param excelDataList
     *            excel内容集合
     * @param idToOnbrdDyMap
     *            id和dynamicObject对应集合
     */
    private void setAgainRiskExcelData(Map<Long, Object> riskMap, List<Map<String, Object>> excelDataList,
        Map<Long, DynamicObject> idToOnbrdDyMap) {
        // Walks every export row, both failing and passing, because risk text applies only to
        // passing re-hire rows.
        for (Map<String, Object> map : excelDataList) {
            // Reads back the Long id that convertDynamicObjectToMapForExcel stored; it is not an
            // export column.
            long pkid = (long)map.get("id");
            DynamicObject onbrdBill = idToOnbrdDyMap.get(pkid);
            // Bills that are not re-hire bills never receive risk text.
            if (!HRStringUtils.equals(onbrdBill.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
                continue;
            }

            // The hidden flag is TRUE only for rows built without an error message, that is, bills
            // that may start.
            boolean is_ifCanDoConfirm = (Boolean)map.get(EXCEL_FIELD_IS_IFCANDOCONFIRM);
            // 满足条件的，提示风险项，填充不能启动入职流程原因
            if (is_ifCanDoConfirm && !CollectionUtils.isEmpty(riskMap)) {
                // A failing row keeps its own reason. A passing re-hire bill with no risk entry
                // gets a null reason here, which clears the column.
                map.put(EXCEL_FIELD_CANNOTCONFIRMREASON, riskMap.get(pkid));
            }
        }
    }

    /**
     * 展示单数据启动入职流程确认页
     * 
     * @param view
     *            启动入职流程页面
     * @param callBackId
     *            回调id
     * @param errorMsg
     *            错误信息
     * @param viewType
     *            视图type
     * @param onbrdBill
     *            入职单DynamicObject
     * @param operate
     *            操作对象
     */
    private void showSingleConfirmPage(IFormView view, String callBackId, String errorMsg, String viewType,
        DynamicObject onbrdBill, AbstractOperate operate) {
        // The listener carries the caller's action id, so the dialog's answer is delivered under
        // that id.
        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(callBackId);
        // 满足启动
        if (HRStringUtils.isEmpty(errorMsg)) {
            // 复聘-进行复聘规则校验
            if (HRStringUtils.equals(viewType, ViewTypeEnum.AGAIN.getCode())) {
                // 复聘-进行复聘校验-单据操作
                if (operate != null) {
                    // 复聘-进行复聘校验-单据操作-保存
                    String isSave = operate.getOption().getVariableValue("issave", "");
                    // enterWay "3" is set on the view's show parameter before the operate-driven
                    // re-hire check reads the view.
                    view.getFormShowParameter().setCustomParam("enterWay", "3");
                    // isSave comes from the operate's "issave" variable, defaulting to empty. The
                    // returned code decides whether to continue: only the PASS code falls through
                    // to the confirm dialog below.
                    String checkResult = OnbrdAgainRuleUtils.startSchemaList(view, onbrdBill, isSave);
                    // 单据操作-校验-复聘规则校验
                    if (!AgainCheckResultsEnum.PASS.getCode().equals(checkResult)) {
                        // 需跳过确认时，直接启动
                        if ("isskip".equals(checkResult)) {
                            // The "isskip" outcome starts this single bill at once, skipping any
                            // dialog, through the same closedCallBack used after a confirmation.
                            new OnbrdStartUpAppServiceImpl().closedCallBack(view, ImmutableList.of((Long)onbrdBill.getLong("id")));
                        }
                        // Any non-PASS outcome, including "isskip", returns without showing the
                        // confirm dialog.
                        return;
                    }
                }
                // Reached for a re-hire bill when there is no operate, or when the operate-driven
                // rule check returned PASS.
                view.showConfirm(
                    ResManager.loadKDString("是否确认启动入职？", "OnbrdStartUpAppServiceImpl_21", "hr-hom-business", new Object[0]),
                    MessageBoxOptions.YesNo, callBackListener);
            } else {
                // First-time bills get a confirm text that states the start conditions are met.
                view.showConfirm(
                    ResManager.loadKDString("已满足启动条件，可启动入职流程，请确认是否继续？", "OnbrdStartUpAppServiceImpl_15", "hr-hom-business", new Object[0]),
                    MessageBoxOptions.YesNo, callBackListener);
            }
        } else {
            // A failing single bill gets a message box with a short title and the validation
            // message as detail, using the same listener id.
            this.showMessage(view,
                ResManager.loadKDString("不满足启动条件", "OnbrdStartUpAppServiceImpl_3", "hr-hom-business", new Object[0]), errorMsg,
                callBackListener);
        }
    }

    /**
     * 展示提醒信息
     * 
     * @param view
     *            启动页面
     * @param msg
     *            内容
     * @param detail
     *            详细信息
     * @param callBack
     *            回调信息
     */
    public void showMessage(IFormView view, String msg, String detail, ConfirmCallBackListener callBack) {
        // Builds the payload for the client-side "showMessage" action. The message type is always
        // the default type.
        Map<String, Object> jo = new HashMap<>();
        jo.put("msg", msg);
        jo.put("detail", detail);
        jo.put("messageType", MessageTypes.Default);
        // When a listener is given, its id goes into the payload. The listener is also serialized
        // into the page cache under "ConfirmCallBackListener." plus that id, pairing the client
        // message with its server-side listener. Without a listener, only the text is sent.
        if (callBack != null) {
            jo.put("id", callBack.getCallBackId());
            IPageCache cache = view.getService(IPageCache.class);
            cache.put("ConfirmCallBackListener." + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
        }
        view.getService(IClientViewProxy.class).addAction("showMessage", jo);
    }

    /**
     * 展示启动入职流程结果页(可导出excel，展示成功和失败的条数)
     * 
     * @param operationResult
     *            启动入职执行结果
     * @param validateErrMap
     *            校验执行结果
     * @return FormShowParameter：excel导出参数
     */
    @Override
    public FormShowParameter showResultPage(OperationResult operationResult,
        Map<Long, Optional<String>> validateErrMap) {
        // A failed operation is only logged. The result page is still built, so failures appear in
        // its counts and rows.
        if (operationResult != null && !operationResult.isSuccess()) {
            LOG.warn("showResultPage operationResult:{} ,getMessage:{}", operationResult.isSuccess(),
                operationResult.getMessage());
        }
        // 初始化成功和失败人数
        int successSize = 0;
        int failSize = 0;
        // 初始化错误信息和成功入职单的id集合
        List<IOperateInfo> allErrorInfo = new ArrayList<>();
        List<Object> successPkIds = new ArrayList<>();
        if (operationResult != null) {
            // 获取错误信息和成功id，并根据错误信息和成功id，分别获取成功和失败的人数
            allErrorInfo = operationResult.getAllErrorOrValidateInfo();
            successPkIds = operationResult.getSuccessPkIds();
            successSize = successPkIds.size();
            // Counts distinct bill ids among all error messages, not the messages themselves.
            // Example: messages for bills 1, 1 and 2 add 2 to failSize.
            failSize += allErrorInfo == null ? 0
                : allErrorInfo.stream()
                    .map(operateInfo -> HOMObjectUtils.getLongValOfCustomParam(operateInfo.getPkValue())).distinct()
                    .count();
        }

        // 处理校验错误信息
        if (validateErrMap == null) {
            // A null map is treated as empty, so only operation errors count.
            validateErrMap = new HashMap<>();
        }
        // Each bill that failed validation, or whose lock could not be taken, adds one. Example: 2
        // operation failures plus 3 validation failures give a fail count of 5.
        failSize += validateErrMap.size();

        // 成功信息和失败信息
        String successMsg = ResManager
            .loadKDString("“启动入职”操作成功。", "OnbrdStartUpAppServiceImpl_5", "hr-hom-business", new Object[0]);
        String failMsg = ResManager
            .loadKDString("“启动入职”操作失败。", "OnbrdStartUpAppServiceImpl_6", "hr-hom-business", new Object[0]);

        // excel名称
        String excelName =
            ResManager.loadKDString("启动入职流程", "OnbrdStartUpAppServiceImpl_7", "hr-hom-business", new Object[0]);
        // 生成表体和表头
        List<HRExportHeadObject> excelHead = excelHeadGenerator();
        // Builds export rows from three sources: the operation's errors, its successful ids and
        // the validation failures.
        List<Map<String, Object>> dataList = generateExcelDataList(allErrorInfo, successPkIds, validateErrMap);

        // Opens as a modal form in the "_submaintab_" target.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        // The hom_result form receives all of its content through these custom params: file name,
        // headers, rows, counts and the two status texts.
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("headdatalist", excelHead);
        formShowParameter.setCustomParam("exportdatalist", dataList);
        formShowParameter.setCustomParam("successperson", String.valueOf(successSize));
        formShowParameter.setCustomParam("successoperation", successMsg);
        formShowParameter.setCustomParam("failperson", String.valueOf(failSize));
        formShowParameter.setCustomParam("failoperation", failMsg);
        formShowParameter.setFormId("hom_result");
        formShowParameter.setCaption(
            ResManager.loadKDString("操作提示", "OnbrdStartUpAppServiceImpl_16", "hr-hom-business", new Object[0]));
        return formShowParameter;
    }

    /**
     * 确认后的回调方法，校验并执行启动入职流程
     * 
     * @param view
     *            view
     * @param successIds
     *            模拟校验成功的入职单id
     */
    @Override
    public OperationResult closedCallBack(IFormView view, List<Long> successIds) {
        // With no ids, returns null and shows nothing.
        if (CollectionUtils.isEmpty(successIds)) {
            return null;
        }

        // When the shared permission check for hom_personwaitstart fails, it returns null before
        // any data is read.
        boolean checkPermResult = IOnbrdCommonAppService.getInstance().checkPermissionAndShowTips("hom_personwaitstart", "24IKC8A2VZBP", view);
        if (!checkPermResult) {
            return null;
        }

        QFilter qFilter = new QFilter("id", "in", successIds);
        // An empty field list is used because the bills are loaded only to confirm they still
        // exist. All later steps work by id.
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("", new QFilter[] {qFilter});
        // If every bill was deleted after confirmation, it logs and returns null without showing
        // any result.
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            LOG.info("The data had been delete ! successIds.size:{}", successIds.size());
            return null;
        }

        // 服务端针对入职单重新又校验了下，所以要再校验下
        LOG.info("closedCallBack#start#validateData onbrdBills.size:{}", onbrdBills.length);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
        operateOption.setVariableValue("onlyvalidate", String.valueOf(true));

        // 此处使用startupsave操作进行校验，免去重复校验
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The same validate-only startupsave run as in showStartupConfirmPage, repeated because
        // bill states may have changed while the confirm page was open.
        OperationResult operationResult = operationService.localInvokeOperation(STARTUP_SAVE, "hom_personwaitstart", successIds.toArray(new Long[0]), operateOption);

        Map<Long, Optional<String>> validateDataResult = new HashMap<>(onbrdBills.length);
        // When validation succeeds, every loaded bill maps to an empty Optional, which means it
        // passed.
        if (operationResult.isSuccess()) {
            Arrays.stream(onbrdBills).forEach((onbrdBillDy) -> validateDataResult.put(onbrdBillDy.getLong("id"), Optional.empty()));
        } else {
            // Records only the first message per failing bill, matching the dedup done on the
            // confirm page.
            for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                Long pkid = (Long)operateInfo.getPkValue();
                if (!validateDataResult.containsKey(pkid)) {
                    validateDataResult.put(pkid, Optional.of(operateInfo.getMessage()));
                }
            }

            // Loaded bills with no message are marked as passed. Ids no longer in the database get
            // no entry unless a message names them.
            Arrays.stream(onbrdBills).filter((onbrdBillDy) -> !validateDataResult.containsKey(onbrdBillDy.getLong("id")))
                .forEach((onbrdBillDy) -> validateDataResult.put(onbrdBillDy.getLong("id"), Optional.empty()));
        }

        // 校验通过的id
        List<Long> validatePassedIds =
            validateDataResult.entrySet().stream().filter((entry) -> !entry.getValue().isPresent())
                .map(Map.Entry::getKey).collect(Collectors.toList());
        LOG.info("closedCallBack#end#validateData onbrdBills.size:{}", onbrdBills.length);

        // 校验失败的错误信息
        Map<Long, Optional<String>> validateErrMap =
            validateDataResult.entrySet().stream().filter((entry) -> entry.getValue().isPresent())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // 没有校验通过的id，页面上提示错误信息
        if (CollectionUtils.isEmpty(validatePassedIds)) {
            // When nothing passed, only the validation failures are shown (result page or
            // notification), and null is returned.
            showViewResultPage(view, null, validateErrMap);
            return null;
        }

        // 加锁
        IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
        LOG.info("closedCallBack#start#homDataMutexService validatePassedIds.size:{}", validatePassedIds.size());
        // Tries to take the "modify" lock on hom_onbrdinfo for each passing id. The result maps
        // each id to whether its lock was obtained.
        Map<Long, Boolean> batchRequireResult =
            homDataMutexService.batchRequire(validatePassedIds, "hom_onbrdinfo", "modify");
        List<Long> failLockIds = batchRequireResult.entrySet().stream().filter((entry) -> !entry.getValue())
            .map(Map.Entry::getKey).collect(Collectors.toList());
        String dataMutexFailMsg = ResManager.loadKDString("该单据信息正在编辑中，无法启动入职，请稍后再试。",
            "OnbrdStartUpAppServiceImpl_17", "hr-hom-business", new Object[0]);
        // Bills already locked elsewhere become validation failures with the "being edited" text,
        // so they appear on the result page. showMutexMsgWithOnbrdBill also reports them right
        // away.
        failLockIds.forEach((failLockId) -> validateErrMap.put(failLockId, Optional.of(dataMutexFailMsg)));
        IOnbrdCommonAppService.getInstance().showMutexMsgWithOnbrdBill(view, failLockIds, ResManager.loadKDString("启动入职流程",
            "OnbrdStartUpAppServiceImpl_1", "hr-hom-business", new Object[0]));

        // Only the locked ids continue to the real startup.
        List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(Map.Entry::getValue)
            .map(Map.Entry::getKey).collect(Collectors.toList());
        LOG.info("closedCallBack#end#homDataMutexService failLockIds.size：{}", failLockIds.size());

        // When no lock was obtained, it returns null without a result page; the mutex message
        // above is the only feedback.
        if (CollectionUtils.isEmpty(successLockIds)) {
            return null;
        }

        // Assigned inside the try block; if the operation throws, the exception propagates after
        // the finally block runs.
        OperationResult result;
        try {
            // 调用启动入职流程
            LOG.info("closedCallBack#start#localInvokeOperation successLockIds.size：{}", successLockIds.size());
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
            OperationServiceImpl operationServiceImpl = new OperationServiceImpl();
            // The real startupsave run, without onlyvalidate, on the locked ids only.
            result = operationServiceImpl.localInvokeOperation(STARTUP_SAVE, "hom_personwaitstart", successLockIds.toArray(new Long[0]), option);
            LOG.info("closedCallBack#end#localInvokeOperation successLockIds.size：{}", successLockIds.size());
        } finally {
            // Releases exactly the ids that were locked, even when the operation throws. Ids whose
            // lock failed were never taken and are not released.
            homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", "modify");
        }

        // 启动入职后将活动计划发送到workflow
        if (result != null) {
            // Successful pk values come back as Object, so each is parsed from its string form
            // into a Long.
            List<Long> successPkIds =
                result.getSuccessPkIds().stream().map(id -> Long.parseLong(id.toString())).collect(Collectors.toList());
            // The trace id is captured on the request thread and logged by the worker, linking the
            // background log line to this request.
            String originTraceId = RequestContext.getOrCreate().getTraceId();
            // The current RequestContext is handed to the pool with the task, so the workflow
            // hand-off runs under the caller's context after this method has returned.
            THREAD_POOL.execute(() -> {
                LOG.info("originTraceId:{}", originTraceId);
                (new OnbrdStartUpProcessService()).sendOnbrdActivityPlanIdToWorkflow(successPkIds);
            }, RequestContext.get());
            // 返回结果
            showViewResultPage(view, result, validateErrMap);
        }

        // Null means nothing was started. Otherwise it is the startup result, and the result page
        // has already been shown.
        return result;
    }

    /**
     * 展示执行结果
     *
     * @param view
     *            view
     * @param operationResult
     *            执行结果
     * @param validateErrMap
     *            校验失败的错误消息
     */
    private void showViewResultPage(IFormView view, OperationResult operationResult, Map<Long, Optional<String>> validateErrMap) {
        // On a list view the full result page opens and the list refreshes, so started bills
        // update their status in the list.
        if (view instanceof IListView) {
            FormShowParameter formShowParameter = showResultPage(operationResult, validateErrMap);
            view.showForm(formShowParameter);
            view.invokeOperation("refresh");
            return;
        }
        // On a form view, errors are shown as notifications instead. A failed operation shows its
        // first detailed message.
        if (operationResult != null && !operationResult.isSuccess()
            && !CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
            view.showErrorNotification(operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
        } else if (operationResult != null && !operationResult.isSuccess()
            && CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
            // A failure without detailed messages falls back to the operation's overall message.
            view.showErrorNotification(operationResult.getMessage());
        }
        if (validateErrMap != null && validateErrMap.size() > 0) {
            // Shows one validation failure. The map is a HashMap, so which failure comes first is
            // not fixed. Every value here is a present Optional.
            validateErrMap.values().stream().findFirst().get().ifPresent(view::showErrorNotification);
        }
    }

    /**
     * 生成excel表头信息
     * 
     * @return List<HRExportHeadObject>:excel表头集合(包括字段名，显示名称)
     */
    private List<HRExportHeadObject> excelHeadGenerator() {
        // Column order here is the export order. Each field key must match a key written by
        // convertDynamicObjectToMapForExcel. The hidden flag and id keys have no header, so they
        // are not exported.
        List<HRExportHeadObject> headdatalist = new ArrayList<>(16);
        headdatalist.add(new HRExportHeadObject("candidate.number",
            ResManager.loadKDString("拟入职人员编号", "OnbrdStartUpAppServiceImpl_8", "hr-hom-business", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ba_em_name",
            ResManager.loadKDString("姓名", "OnbrdStartUpAppServiceImpl_9", "hr-hom-business", new Object[0])));
        headdatalist.add(new HRExportHeadObject("onbrdtype",
            ResManager.loadKDString("入职类型", "OnbrdStartUpAppServiceImpl_10", "hr-hom-business", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ba_po_adminorg",
            ResManager.loadKDString("入职部门", "OnbrdStartUpAppServiceImpl_11", "hr-hom-business", new Object[0])));
        headdatalist.add(new HRExportHeadObject(EXCEL_FIELD_IFCANDOCONFIRM,
            ResManager.loadKDString("能否启动入职流程", "OnbrdStartUpAppServiceImpl_12", "hr-hom-business", new Object[0])));
        headdatalist.add(new HRExportHeadObject(EXCEL_FIELD_CANNOTCONFIRMREASON,
            ResManager.loadKDString("不能启动入职流程原因", "OnbrdStartUpAppServiceImpl_13", "hr-hom-business", new Object[0])));
        return headdatalist;
    }

    /**
     * 生成excel体信息
     * 
     * @param errorBillList
     *            不满足条件的入职单集合
     * @param successBillList
     *            满足条件的入职单集合
     * @return List<Map<String, Object>:excel所要呈现的数据集合
     */
    private List<Map<String, Object>> excelDataListGenerator(List<Tuple<DynamicObject, String>> errorBillList,
        List<DynamicObject> successBillList) {
        // Null lists are treated as empty, so a null successList from generateExcelDataList yields
        // rows for failures only.
        errorBillList = errorBillList == null ? new ArrayList<>() : errorBillList;
        successBillList = successBillList == null ? new ArrayList<>() : successBillList;
        // 存储excel导出的list
        List<Map<String, Object>> exportExcelList = new ArrayList<>();
        // 填充excel导出数据
        errorBillList.forEach((billTuple) -> {
            // The tuple's message becomes the failure reason, and the row is marked as not allowed
            // to start.
            Map<String, Object> personInfoMap =
                this.convertDynamicObjectToMapForExcel(billTuple.item1, billTuple.item2);
            exportExcelList.add(personInfoMap);
        });
        successBillList.forEach((bill) -> {
            // A null error turns this into a passing row with the "yes" text and no reason.
            Map<String, Object> personInfoMap = convertDynamicObjectToMapForExcel(bill, null);
            exportExcelList.add(personInfoMap);
        });
        return exportExcelList;
    }

    /**
     * 入职单dynamicObject转换为map类型（excel导出需要）
     * 
     * @param bill
     *            入职单
     * @param errorInfo
     *            错误信息（null为满足启动条件）
     * @return Map<String,Object>：转换结果
     */
    private Map<String, Object> convertDynamicObjectToMapForExcel(DynamicObject bill, String errorInfo) {
        Map<String, Object> map = new HashMap<>();
        // The id is kept for lookup by setAgainRiskExcelData and is not an export column.
        map.put("id", bill.getLong("id"));
        map.put("candidate.number", bill.getString("candidate.number"));
        map.put("ba_em_name", bill.getString("ba_em_name"));
        // Reference fields are written through ExportExcelUtil under the same key as their header
        // field, so their columns line up.
        ExportExcelUtil.updateDynamicObjectNameToMap(map, bill, "onbrdtype", "onbrdtype");
        ExportExcelUtil.updateDynamicObjectNameToMap(map, bill, "ba_po_adminorg", "ba_po_adminorg");
        // A null or empty message counts as passing. A failing row also gets its reason, while a
        // passing row gets none here.
        if (HRStringUtils.isNotEmpty(errorInfo)) {
            // The Boolean flag is the machine-readable twin of the localized yes/no text, so later
            // code does not depend on the translation.
            map.put(EXCEL_FIELD_IS_IFCANDOCONFIRM, Boolean.FALSE);
            map.put(EXCEL_FIELD_IFCANDOCONFIRM,
                ResManager.loadKDString("否", "OnbrdStartUpAppServiceImpl_19", "hr-hom-business", new Object[0]));
            map.put(EXCEL_FIELD_CANNOTCONFIRMREASON, errorInfo);
        } else {
            map.put(EXCEL_FIELD_IS_IFCANDOCONFIRM, Boolean.TRUE);
            map.put(EXCEL_FIELD_IFCANDOCONFIRM,
                ResManager.loadKDString("是", "OnbrdStartUpAppServiceImpl_18", "hr-hom-business", new Object[0]));
        }
        return map;
    }

    /**
     * 生成excel导出数据集合
     * 
     * @param allErrorInfo
     *            校验错误信息
     * @param successPkIds
     *            成功id集合
     * @param validateErrMap
     *            校验失败的消息
     * @return List<Map<String, Object>：excel导出数据集合
     */
    private List<Map<String, Object>> generateExcelDataList(List<IOperateInfo> allErrorInfo, List<Object> successPkIds,
        Map<Long, Optional<String>> validateErrMap) {
        // 新建DynamicObject集合存放满足的入职单
        List<DynamicObject> successList = null;
        // Successful bills are reloaded with the export fields. If none are found, successList
        // stays null and no passing rows appear.
        if (!CollectionUtils.isEmpty(successPkIds)) {
            // 填充excel导出成功数据入职单dynamicObject
            QFilter successIdFilter = new QFilter("id", "in", successPkIds);

            DynamicObject[] successArray =
                IOnbrdBillDomainService.getInstance().findOnbrdBills(PROPERTIES_SELECTED, new QFilter[] {successIdFilter});
            if (!HRArrayUtils.isEmpty(successArray)) {
                successList = Stream.of(successArray).collect(Collectors.toList());
            }
        }

        // 新建tuple集合，item1为入职单dynamicObject,item2为错误信息
        List<Tuple<DynamicObject, String>> errorBillList = new ArrayList<>();
        // 统计所有不满足启动入职流程条件的入职单id
        Set<Object> failPkIds = new HashSet<>();
        // Error pk values are normalized to long with getLongValOfCustomParam before they are
        // collected as failing ids.
        if (allErrorInfo != null && !allErrorInfo.isEmpty()) {
            failPkIds.addAll(allErrorInfo.stream()
                .map(operateInfo -> HOMObjectUtils.getLongValOfCustomParam(operateInfo.getPkValue()))
                .collect(Collectors.toSet()));
        }

        // Validation and lock failures are added, so one query below loads every failing bill.
        if (!CollectionUtils.isEmpty(validateErrMap)) {
            failPkIds.addAll(validateErrMap.keySet());
        }

        // 新建DynamicObject的map集合，id为键，DynamicObject为值
        QFilter failIdFilter = new QFilter("id", "in", failPkIds);
        // One query loads all failing bills together, whether their failure came from the
        // operation or from validation.
        DynamicObject[] failArray =
            IOnbrdBillDomainService.getInstance().findOnbrdBills(PROPERTIES_SELECTED, new QFilter[] {failIdFilter});
        // On a duplicate id the later object wins, so the map always builds.
        Map<Long, DynamicObject> failBillMap = Stream.of(failArray)
            .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (oldValue, newValue) -> newValue));
        // 根据errorInfo生成错误消息对应的tuple,item1为入职单dynamicObject,item2为错误信息
        if (allErrorInfo != null && !allErrorInfo.isEmpty()) {
            // Keeps only the first message per bill and logs the rest. Example: messages A then B
            // for bill 5 give one row with A.
            Set<Long> onbrdIdTempSet = new HashSet<>(allErrorInfo.size());
            allErrorInfo.forEach(operateInfo -> {
                long onbrdId = HOMObjectUtils.getLongValOfCustomParam(operateInfo.getPkValue());
                if (onbrdIdTempSet.contains(onbrdId)) {
                    LOG.info("That has duplicate onbrdId:{}, msg:{}", onbrdId, operateInfo.getMessage());
                    return;
                }
                onbrdIdTempSet.add(onbrdId);
                DynamicObject onbrdBill = failBillMap.get(onbrdId);
                // 填充excel导出失败数据入职单dynamicObject
                if (onbrdBill != null) {
                    errorBillList.add(Tuple.create(onbrdBill, operateInfo.getMessage()));
                } else {
                    LOG.info("The onbrdBill of failBillMap is null, onbrdId:{}", onbrdId);
                }
            });
        }

        // 处理校验错误信息
        if (!CollectionUtils.isEmpty(validateErrMap)) {
            // Each validation or lock failure becomes a row with its message. Only present
            // Optionals produce rows.
            validateErrMap.forEach(
                (key, value) -> value.ifPresent(errMsg -> Optional.ofNullable(failBillMap.get(key))
                    .ifPresent(bill -> errorBillList.add(Tuple.create(bill, errMsg)))));
        }

        // Failure rows come first, then successes, in the same layout as the confirm page export.
        return excelDataListGenerator(errorBillList, successList);
    }

    /**
     * 启动入职流程展示确认框
     * 
     * @param plugin
     *            插件
     * @param opKey
     *            操作key
     */
    @Override
    public void startUpShowConfirm(AbstractFormPlugin plugin, String opKey) {
        // Works on the form's in-memory data entity, so unsaved edits are what gets validated.
        DynamicObject onbrdBill = plugin.getView().getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        boolean success;
        // 复聘流程-复聘校验
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            // Re-hire bills go through the field check and then the re-hire rules. Other bills get
            // only the field check.
            success = this.validateAgainOnbrd(plugin, onbrdBill, opKey);
        } else {
            success = validateFirstOnbrd(plugin, onbrdBill, opKey);
        }
        // The confirm dialog appears only after a pass. opKey is its callback id, so the plugin's
        // confirm handler receives the answer under that operation key.
        if (success) {
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(opKey);
            plugin.getView().showConfirm(ResManager.loadKDString("已满足启动条件，可启动入职流程，请确认是否继续？",
                "OnbrdStartUpAppServiceImpl_15", "hr-hom-business", new Object[0]), MessageBoxOptions.YesNo,
                callBackListener);
        }
    }

    /**
     * 首次入职-校验字段必填
     * 
     * @param plugin
     *            KDFormPlugin对象
     * @param onbrdBill
     *            入职单
     * @param opKey
     *            操作
     * @return boolean：校验结果
     */
    private boolean validateFirstOnbrd(AbstractFormPlugin plugin, DynamicObject onbrdBill, String opKey) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("onlyvalidate", "true");
        // 忽略自定义校验
        operateOption.setVariableValue("ignoreValidation", "true");
        OperationServiceImpl operationService = new OperationServiceImpl();
        // Runs opKey on the in-memory entity rather than by id. With onlyvalidate and
        // ignoreValidation set, it serves only as a field check here.
        OperationResult operationResult = operationService.localInvokeOperation(opKey, new DynamicObject[] {onbrdBill}, operateOption);
        // On failure the operation result is shown on the view, and false stops the confirm
        // dialog.
        if (!operationResult.isSuccess()) {
            plugin.getView().showOperationResult(operationResult);
        }
        return operationResult.isSuccess();
    }

    /**
     * 复聘入职-校验字段必填
     *
     * @param plugin
     *            插件
     * @param onbrdBill
     *            入职单
     * @param opKey
     *            操作
     * @return boolean：校验结果
     */
    private boolean validateAgainOnbrd(AbstractFormPlugin plugin, DynamicObject onbrdBill, String opKey) {
        // The rule check runs only when the field check passed, so a bill with missing fields
        // never reaches the re-hire rules.
        boolean success = validateFirstOnbrd(plugin, onbrdBill, opKey);
        if (success) {
            // The rule check gets a CloseCallBack bound to the plugin and opKey. Only a PASS
            // result counts as success; any other result returns false, and startUpShowConfirm
            // shows no confirm dialog.
            String result = OnbrdAgainRuleUtils.validateByRule(plugin, new CloseCallBack(plugin, opKey));
            return AgainCheckResultsEnum.PASS.getCode().equals(result);
        }
        return false;
    }
}
