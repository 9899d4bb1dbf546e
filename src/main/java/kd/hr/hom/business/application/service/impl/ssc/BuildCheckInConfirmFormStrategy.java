/*
 * Opens the modal pages of the check-in confirmation flow, choosing the page from the actionId
 * entry in params. For the button action it loads the selected onboarding bills. A single bill is
 * checked against the verifyCertCount quota and its status, then goes to the one-person confirm
 * page. Several bills are checked together and open either the count page, when some fail, or the
 * multi page. The count action reopens the multi page from ids carried in params, and the multi
 * action locks the bills, runs the batch confirmation, releases the locks and returns the result
 * page.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdCommonAppServiceImpl;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.utils.OnbrdConfirmCheckinUtil;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

import org.apache.commons.lang3.StringUtils;

public class BuildCheckInConfirmFormStrategy implements IBuildShowFormStrategyService {

    private static final Log LOGGER = LogFactory.getLog(BuildCheckInConfirmFormStrategy.class);

    private static final String ONBRD_ID_LIST = "onbrdIdList";
    private static final String FIT_IDS = "fitIds";

    private static final String ALLPERSON = "allperson";

    private static final String ACTION_ID = "actionId";
    private static final String ACTION_BTN_CONFIRMCHECKIN = "btn_confirmcheckin";
    private static final String ACTION_HOM_ONBRDCONFIRMCOUNT = "hom_onbrdconfirmcount";
    private static final String ACTION_HOM_ONBRDCONFIRMMULTI = "hom_onbrdconfirmmulti";

    private static final String CHILD_VIEW_DATA_OBJECT = "childViewDataObject";

    /**
     * One service instance serves every request, for loading bills, the single-bill rule check and
     * the batch confirmation. It is the only instance field, so the strategy keeps no per-request
     * state between calls.
     */
    private OnbrdConfirmAppServiceImpl onbrdConfirmAppService = new OnbrdConfirmAppServiceImpl();

    @Override
    public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {

        // A switch on a null String throws NullPointerException, so callers must always supply
        // actionId. The other entries are only read by the branch that uses them.
        String actionId = (String) params.get(ACTION_ID);
        List<Long> onbrdIdList = (List<Long>) params.get(ONBRD_ID_LIST);
        List<Object> fitIds = (List<Object>) params.get(FIT_IDS);

        switch (actionId) {
            case ACTION_BTN_CONFIRMCHECKIN:
                return this.dealOnBrdConfirmCheckin(onbrdIdList);
            case ACTION_HOM_ONBRDCONFIRMCOUNT:
                // String.valueOf followed by parseInt accepts either an Integer or a numeric
                // String. For example, 5 or "5" both give 5, and a missing key gives 0.
                Integer allPerson = Integer.parseInt(String.valueOf(params.getOrDefault(ALLPERSON, "0")));
                return this.showOnBrdConfirmPageWithMultiData(allPerson, fitIds);
            case ACTION_HOM_ONBRDCONFIRMMULTI:
                // 准备传入数据
                Object childViewDataObject = params.get(CHILD_VIEW_DATA_OBJECT);
                // Only a DynamicObjectCollection starts the confirmation. Any other value,
                // including null, returns null and opens no page.
                if (childViewDataObject instanceof DynamicObjectCollection) {
                    return this.showOnBrdResultPage((DynamicObjectCollection) childViewDataObject);
                }
                return null;
            default:
                return null;
        }
    }


    /**
     * 处理入职确认
     */
    private FormShowParameter dealOnBrdConfirmCheckin(List<Long> onbrdIdList) {

        // An empty or null selection fails here, before any lookup is made.
        if (CollectionUtils.isEmpty(onbrdIdList)) {
            throw new KDBizException(
                    ResManager.loadKDString("请选择要入职的人员。", "BuildConfirmCheckInFormStrategy_0",
                            "hr-hom-business"));
        }
        // Null ids are dropped before the lookup, so the array can be shorter than the list.
        Long[] onbrdIdArray = onbrdIdList.stream().filter(Objects::nonNull).toArray(Long[]::new);
        // 获取入职信息
        DynamicObject[] onbrdBillInfos = this.onbrdConfirmAppService.getOnbrdBillsForShowPage(onbrdIdArray);
        // This is thrown only when none of the ids match a stored bill. A partial match carries on
        // with the bills that were found.
        if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
            // 数据库中找不到对应记录
            throw new KDBizException(
                    ResManager.loadKDString("数据库中找不到对应记录。", "BuildConfirmCheckInFormStrategy_1", "hr-hom-business"));
        }
        // 单个数据判断增币数，再执行操作
        if (onbrdBillInfos.length == 1) {
            // 0 如果增币数为0，无法进行该操作
            Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46",
                    "hom_onbrdpersonlist", 1);
            // An empty result is logged as the text null, so the log call does not depend on the
            // map's content.
            LOGGER.info("###checkCertCountForOnbrdConfirm.HRCertCommonHelper.verifyCertCount:{}",
                    HRMapUtils.isEmpty(verifyResult) ? "null" : verifyResult.toString());

            String verifyCertInfoType = verifyResult.get("infoType");
            // A FORBIDDEN result for a count of 1 returns the helper's prompt form instead of an
            // error. The status and rule checks below are then skipped.
            if (HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType)) {
                return HRCertCommonHelper.getFormShowParameter(verifyCertInfoType, null, null);
            }

            // The bill must be both WAIT_ONBRD and SYNCH_WAIT. Any other combination throws, after
            // the quota check has already passed.
            if (OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(onbrdBillInfos[0].getString("enrollstatus"))
                    && SynchStatusEnum.SYNCH_WAIT.getValue().equals(onbrdBillInfos[0].getString("synchstatus"))) {
                // This runs the service's rule check for this action. A present message aborts
                // with that text as the error.
                Optional<String> onbrdConfirmErrorMsg = this.onbrdConfirmAppService
                        .getOnbrdConfirmErrorMsg(onbrdBillInfos[0], ACTION_BTN_CONFIRMCHECKIN);
                if (onbrdConfirmErrorMsg.isPresent()) {
                    throw new KDBizException(onbrdConfirmErrorMsg.get());
                }
                return this.onbrdConfirmAppService.onBrdConfirmshowParamPageWithOneData(onbrdBillInfos[0], null, ACTION_BTN_CONFIRMCHECKIN);
            } else {
                throw new KDBizException(ResManager.loadKDString("只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。", "BuildConfirmCheckInFormStrategy_2",
                        "hr-hom-business"));
            }
        }
        // Two or more bills reach the batch path, where each failure is recorded per bill in a map
        // instead of being thrown.
        return this.dealOnBrdConfirmPageWithMultiData(onbrdBillInfos);
    }


    private FormShowParameter dealOnBrdConfirmPageWithMultiData(DynamicObject[] onbrdBillInfos) {
        // 1 判断满足入职确认条件
        List<Object> fitIds = new ArrayList<>(onbrdBillInfos.length);
        IOnbrdConfirmValidatorService validatorService = new OnbrdConfirmValidatorService();
        // The validator returns a map keyed by bill id, where an empty Optional means the bill
        // passed. The status loop below overwrites entries for bills with the wrong status, so a
        // bill that fails both checks shows only the status reason.
        Map<Long, Optional<String>> checkResultMap = validatorService.checkIfIsEligibleOnboard(onbrdBillInfos,
                ACTION_BTN_CONFIRMCHECKIN);
        Arrays.stream(onbrdBillInfos).forEach(dynamicObject ->
        {
            // 入职状态需为“入职流程中”且同步结果为“未同步”
            if (!OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(dynamicObject.getString("enrollstatus"))
                    || !SynchStatusEnum.SYNCH_WAIT.getValue().equals(dynamicObject.getString("synchstatus"))) {
                checkResultMap.put(dynamicObject.getLong("id"), Optional.of(ResManager.loadKDString("只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。",
                        "OnbrdConfirmPlugin_33", "hr-hom-formplugin")));
            }
        });
        // 2 判断增币数
        if (this.checkCertCountForOnbrdConfirm(onbrdBillInfos.length)) {
            // Fit ids come from the map entries, not from the array, so only bills with an empty
            // Optional count. When the quota check fails, this loop is skipped and fitIds stays
            // empty, so every bill is treated as unfit.
            for (Map.Entry<Long, Optional<String>> entry : checkResultMap.entrySet()) {
                if (!entry.getValue().isPresent()) {
                    fitIds.add(entry.getKey());
                }
            }
        }

        // 3 根据符合条件的人数，判断是否需要弹出选项页
        if (onbrdBillInfos.length > fitIds.size()) {
            // Any unfit bill opens the count page. For example, 5 selected with 3 fit shows 3 fit
            // and 2 unfit with their reasons. When all bills fit, the multi page opens directly
            // with nofitnum 0.
            return this.showOnBrdConfirmPageWithCount(onbrdBillInfos, fitIds, checkResultMap);
        }

        return this.showOnBrdConfirmPageWithMultiData(onbrdBillInfos.length, fitIds);
    }

    /**
     * 多人（大于1）情况下 弹出显示页面
     */
    private FormShowParameter showOnBrdConfirmPageWithCount(DynamicObject[] onbrdBillInfos, List<Object> fitIds, Map<Long, Optional<String>> checkResultMap) {
        // 1 进入提示页面，1）提示符合条件人员个数，不符合人员个数


        // 符合条件的人员
        int fitPersonCount = fitIds.size();

        // The count page receives the fit, unfit and total counts, and the fitIds used by the next
        // step. It also gets an export header and one row per bill, and the localized name serves
        // as both the file name and the caption.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // "hom_onbrdconfirmcount" 批量入职确认提示页面
        formShowParameter.setFormId("hom_onbrdconfirmcount");
        //符合条件的人员个数
        formShowParameter.setCustomParam("fitperson", fitPersonCount);
        //不符合条件的人员个数
        formShowParameter.setCustomParam("nofitperson", onbrdBillInfos.length - fitPersonCount);
        //选择人员的总个数
        formShowParameter.setCustomParam("allperson", onbrdBillInfos.length);
        // 参加下一步操作的入职单据
        formShowParameter.setCustomParam("fitIds", fitIds);

        // 1 table header
        List<HRExportHeadObject> headDataList = OnbrdConfirmCheckinUtil.getHeadDataListWithConfirmCount();
        formShowParameter.setCustomParam("headdatalist", headDataList);
        // 2 data
        List<Map<String, Object>> templateExportDataList = this.getExportDataListWithConfirmCount(onbrdBillInfos, checkResultMap);
        // Rows keep the order of onbrdBillInfos, so every selected bill appears whether or not it
        // is fit.
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        //定义文件名字
        String name = ResManager.loadKDString("确认报到", "OnbrdConfirmAppServiceImpl_3", "hr-hom-business");
        formShowParameter.setCustomParam("excelname", name);
        formShowParameter.setCaption(name);

        return formShowParameter;
    }


    /**
     * 批量（大于1）情况下 弹出显示页面
     */
    private FormShowParameter showOnBrdConfirmPageWithMultiData(int countSelected, List<Object> fitIds) {
        // 1 进入下一页面，根据表格中确认状态，点击确认报到按钮，还是不符合确认报到条件 只点击关闭按钮

        FormShowParameter formShowParameter = new FormShowParameter();
        // nofitnum is countSelected minus fitIds.size(). When reached from the count action,
        // countSelected is allperson, so allperson 5 with 3 fitIds gives 2.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // "hom_onbrdconfirmmulti" 入职确认结果反馈页面，在这里进行最终入职确认
        formShowParameter.setFormId("hom_onbrdconfirmmulti");
        // 条件人员序列化
        formShowParameter.setCustomParam("fitIds", fitIds);
        formShowParameter.setCaption(ResManager.loadKDString("批量确认报到", "OnbrdConfirmPlugin_29", "hr-hom-formplugin"));
        //不符合条件的个数
        formShowParameter.setCustomParam("nofitnum", countSelected - fitIds.size());

        return formShowParameter;
    }

    /**
     * Excel导出 入职确认数据集合
     */
    private List<Map<String, Object>> getExportDataListWithConfirmCount(DynamicObject[] onbrdBillInfos, Map<Long, Optional<String>> checkResultMap) {
        List<Map<String, Object>> exportdatalist = new ArrayList<>(onbrdBillInfos.length);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            // A bill with no entry in the map is treated as confirmable, because its reason is
            // null and it gets the yes text.
            Optional<String> canNotConfirmReasonOp = checkResultMap.getOrDefault(onbrdBillInfo.getLong("id"), Optional.empty());
            Map<String, Object> personInfoMap = this.convertDynamicObjectToMapForExcel(onbrdBillInfo, canNotConfirmReasonOp.orElse(null));
            exportdatalist.add(personInfoMap);
        }
        return exportdatalist;
    }

    private Map<String, Object> convertDynamicObjectToMapForExcel(DynamicObject onbrdBillInfo, String canNotConfirmReason) {
        Map<String, Object> onbrdBillInfoMap = new HashMap<>();
        try {
            // The generic conversion fills every field first, and the lines below overwrite
            // selected keys with display values. Any conversion failure is rethrown as
            // KDBizException carrying only the original message.
            onbrdBillInfoMap = HRDynamicObjectUtils.convertDynamicObjectToMap(onbrdBillInfo);
        } catch (Exception exception) {
            throw new KDBizException(exception.getMessage());
        }

        // 姓名
        onbrdBillInfoMap.put("ba_em_name", onbrdBillInfo.getLocaleString("ba_em_name").getLocaleValue());
        // 入职日期
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        // A present date is replaced with a year/month/day string. When the date is null, the key
        // keeps whatever the conversion put there.
        if (Objects.nonNull(effectDate)) {
            onbrdBillInfoMap.put("b_effectivedate", HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
        }
        // 工号
        onbrdBillInfoMap.put("candidatenumber", onbrdBillInfoMap.get("candidatenumber"));
        // 是否符合入职条件
        String iseligibleonboard = onbrdBillInfo.getBoolean("iseligibleonboard") ? ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin")
                : ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin");
        // The stored boolean is replaced by localized yes or no text for the export.
        onbrdBillInfoMap.put("iseligibleonboard", iseligibleonboard);

        // 是否可以执行确认报到
        if (StringUtils.isNotBlank(canNotConfirmReason)) {
            // A non-blank reason marks the row as not confirmable. The canNotConfirmReason key is
            // set only in this case, so rows that can be confirmed lack that key.
            onbrdBillInfoMap.put("ifCanDoConfirm", ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin"));
            onbrdBillInfoMap.put("canNotConfirmReason", canNotConfirmReason);
        } else {
            onbrdBillInfoMap.put("ifCanDoConfirm", ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin"));
        }

        return onbrdBillInfoMap;
    }

    /**
     * Passes the whole batch size as the requested count. It returns true unless infoType equals
     * FORBIDDEN, so any other value, or a missing infoType, counts as allowed.
     */
    private boolean checkCertCountForOnbrdConfirm(int count) {
        // 0 增币数量判断
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46",
                "hom_onbrdpersonlist", count);
        LOGGER.info("###checkCertCountForOnbrdConfirm.HRCertCommonHelper.verifyCertCount: {}",
                HRMapUtils.isEmpty(verifyResult) ? "null" : verifyResult.toString());
        String verifyCertInfoType = verifyResult.get("infoType");
        return !HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
    }

    /**
     * 入职反馈结果页面
     */
    private FormShowParameter showOnBrdResultPage(DynamicObjectCollection dynamicObjectCollection) {
        List<Map<String, Object>> operationResultList = new ArrayList<>();
        if (!HRObjectUtils.isEmpty(dynamicObjectCollection)) {
            // 获取入职单据id
            List<Long> onbrdBillIds = dynamicObjectCollection.stream().map(onbrdBill -> {
                return onbrdBill.getLong("id");
            }).collect(Collectors.toList());
            // 加锁
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
            // batchRequire returns a flag per id under the hom_onbrdinfo and doconfirm keys. The
            // flags are split into failed and acquired lists so that only the acquired locks are
            // released later.
            Map<Long, Boolean> batchRequireResult = homDataMutexService.batchRequire(onbrdBillIds, "hom_onbrdinfo", "doconfirm");
            // 失败的单据id
            List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(s -> !s.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            // 成功的单据id
            List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
            // The finally block releases exactly the acquired locks, even when the lock message
            // check or the confirmation throws.
            try {
                // Ids whose lock failed are passed to mutexMsgWithOnbrdBill, and an unsuccessful
                // answer aborts the whole batch with its errMsg. When the answer is successful,
                // the confirmation below still receives the full collection.
                if (!CollectionUtils.isEmpty(failLockIds)) {
                    // 提示部分加锁失败
                    Map<String, Object> multexRes = new OnbrdCommonAppServiceImpl().mutexMsgWithOnbrdBill(failLockIds, ResManager.loadKDString("确认入职", "OnbrdConfirmPlugin_5", "hr-hom-formplugin"));
                    Boolean success = (Boolean) multexRes.get("success");
                    if (!success) {
                        throw new KDBizException((String) multexRes.get("errMsg"));
                    }
                }
                //执行批量确认报到
                Long userId = RequestContext.get().getCurrUserId();
                DynamicObject[] onbrdBillSimpleInfoList = dynamicObjectCollection.toArray(new DynamicObject[0]);
                // Each returned map describes one bill and carries an isSuccess value that the
                // loop below reads.
                operationResultList = this.onbrdConfirmAppService.doComfirmWithSimpleInfo(userId, onbrdBillSimpleInfoList, ACTION_BTN_CONFIRMCHECKIN);
            } finally {
                homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", "doconfirm");
            }
        }

        // 批量操作结果
        int successOpCount = 0;
        // isSuccess is read through toString and parseBoolean, so a Boolean true and the string
        // "true" both count. It is then replaced by yes or no text for display. For example, 4
        // results with 3 true give 3 successes and 1 failure.
        for (Map<String, Object> operationResult : operationResultList) {
            if (Boolean.parseBoolean(operationResult.get("isSuccess").toString())) {
                successOpCount++;
                operationResult.put("isSuccess", ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin"));
            } else {
                operationResult.put("isSuccess", ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin"));
            }
        }
        // 调用方法 显示操作结果
        String successOperation = ResManager.loadKDString("操作成功", "OnbrdConfirmPlugin_14", "hr-hom-formplugin");
        String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin");
        // An empty or null collection skips locking and confirmation and reaches here with 0
        // successes and 0 failures.
        return new OnbrdConfirmAppServiceImpl().showOnBrdResultPage(successOpCount, successOperation, operationResultList.size() - successOpCount, failOperation, operationResultList);
    }
}
