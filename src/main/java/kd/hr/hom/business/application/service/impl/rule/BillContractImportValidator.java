/*
 * Validates imported onboarding contract rows in stages. The inherited base checks run first, then
 * each row's organisation is checked for the contract_onbrd parameter, and if any row fails that
 * check nothing else runs. Otherwise the main contract number and each entryentity attachment
 * number are checked for blanks and duplicates, using one set shared by all rows, unless an
 * auto-numbering rule exists. Each row entity is then copied into a hlcm_billcontractinfo object
 * and the whole batch is sent to the platform save operation with the onlyvalidate flag. Its
 * errors are written back to the import log row that owns the matching id.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 功能：入职合同导入校验器，校验导入数据的合法性，包括基础数据校验和业务规则校验（如编码规则、附属协议等）
 * 场景：导入时对合同信息进行多行校验，支持新建和补录模式下的编码规则判断与校验
 *
 * @see HcfMultiRowCommonValidator
 */
public class BillContractImportValidator extends HcfMultiRowCommonValidator {
    private static final Log LOG = LogFactory.getLog(BillContractImportValidator.class);

    /**
     * The order matters. Contract numbers are checked, and possibly written onto the row entity,
     * before the copy loop, so values set there are already present when the entity is copied for
     * save validation. Rows whose getOpEntity is null are left out of both the id map and the save
     * batch.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);

        // One row under a disabled organisation is enough to stop number checks and save
        // validation for the whole batch. The base validation above has already run by then.
        if (interceptByContractParamDisabled(billDataList, importLog)) {
            return;
        }

        // 校验合同编码
        validateContractNumber(billDataList, importLog);

        // 构建"合同主键ID -> 导入数据"映射，用于通过 id 回写 validateInfo 到行级日志
        Map<Long, ImportBillData> idToBillDataMap = billDataList.stream()
                .filter(bd -> getOpEntity(bd) != null)
                .collect(Collectors.toMap(bd -> getOpEntity(bd).getLong("id"), bd -> bd, (k1, k2) -> k1));
        // A fresh empty hlcm_billcontractinfo object is built for each row and filled by copy, so
        // the save operation gets objects of its own entity type. The id is set again after the
        // copy so the pk value in each save message matches a key in idToBillDataMap.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_billcontractinfo");
        List<DynamicObject> contractDys = new ArrayList<>(billDataList.size());
        for (ImportBillData billData : billDataList) {
            DynamicObject rowDataDy = getOpEntity(billData);
            if (rowDataDy == null) {
                continue;
            }
            DynamicObject contractDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(rowDataDy, contractDy);
            contractDy.set("id", rowDataDy.getLong("id"));
            contractDys.add(contractDy);
        }

        // 保存校验
        OperateOption operateOption = OperateOption.create();
        // These flags ask save to run its validation only and to skip the rights and
        // data-permission checks.
        operateOption.setVariableValue("onlyvalidate", "true");
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // All rows go in one call. If every row lacked an entity, the array is empty.
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "save",
                "hlcm_billcontractinfo",
                contractDys.toArray(new DynamicObject[0]),
                operateOption);

        // 保存的校验没有通过
        if (!operationResult.isSuccess()) {
            LOG.info("validateCustom: contract save validate failed, errorCount={}", operationResult.getAllErrorOrValidateInfo().size());
            operationResult.getAllErrorOrValidateInfo().forEach(validateInfo -> {
                // The pk value is parsed back to a long so it can be looked up in idToBillDataMap.
                // If two rows shared an id, the map kept the first, so that row receives every
                // message for the id.
                if (validateInfo.getPkValue() == null) {
                    return;
                }
                long pkId = Long.parseLong(validateInfo.getPkValue().toString());
                ImportBillData billData = idToBillDataMap.get(pkId);
                if (billData != null) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            validateInfo.getMessage());
                } else {
                    // A message whose pk matches no row is only logged here and never reaches the
                    // import log.
                    LOG.warn("validateCustom: cannot map validateInfo to import row, pkId={}, message={}",
                            pkId, validateInfo.getMessage());
                }
            });
        }
    }

    /**
     * 功能：当参数“入职时维护合同”未启用时，对各组织下的导入数据写行级错误到导入日志，
     *       并拦截后续合同校验。
     *
     * @param billDataList 待导入的单据行数据列表
     * @param importLog    导入日志记录器，用于写入行级错误信息
     * @return true 表示已拦截，false 表示参数已启用或无需拦截
     */
    private boolean interceptByContractParamDisabled(List<ImportBillData> billDataList, ImportLog importLog) {
        // The loop does not stop at the first hit. Every row under a disabled organisation gets
        // its own row error, and the parameter is read again for each row.
        boolean intercepted = false;
        for (ImportBillData billData : billDataList) {
            // Rows with no data, and rows without $orgid below, are skipped and cannot cause
            // interception.
            if (billData == null || billData.getData() == null) {
                continue;
            }
            Long orgId = billData.getData().getLong("$orgid");
            if (orgId == null) {
                LOG.warn("interceptByContractParamDisabled: orgId is null, skip, sheet={}, row={}",
                        billData.getSheetName(), billData.getStartIndex());
                continue;
            }
            boolean contractEnabled = AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_onbrd");
            if (!contractEnabled) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("系统未启用【入职时维护合同】参数，导入模板中检测到【合同信息】Sheet 已填写数据。请先启用参数或清空【合同信息信息】Sheet 后重新导入。"
                                + "参数启用路径：核心人力云>核心人事基础服务>参数设置>公共参数>人事快速异动业务表单配置。", "BillContractImportValidator_4",
                                "hr-hom-business", new Object[0]));
                intercepted = true;
            }
        }
        return intercepted;
    }

    /**
     * 功能：校验合同编码
     * 逻辑：根据编码规则是否存在，校验合同编码是否为空、是否重复；补录数据不校验主合同编码
     * 场景：合同编码需要保证唯一性，且当系统不存在自动编码规则时，合同编号需从导入数据中取值并确保非空
     *
     * @param billDataList 待校验的单据行数据列表
     * @param importLog    导入日志记录器，用于写入校验失败的错误信息
     */
    private void validateContractNumber(List<ImportBillData> billDataList, ImportLog importLog) {

        // Both rule lookups run once per call: hlcm_contractcr for main contract numbers,
        // hlcm_contractfileothercr for attachment numbers.
        boolean existCodeRule = isCodeRuleExist("hlcm_contractcr");
        boolean existOtherCodeRule = isCodeRuleExist("hlcm_contractfileothercr");

        new ConcurrentHashMap<>(billDataList.size());
        // 编号校验
        Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();
        for (ImportBillData billData : billDataList) {
            DynamicObject contractDy = getOpEntity(billData);
            if (contractDy == null) {
                continue;
            }
            // 判断是否为补录数据（来自导入数据的$existing标记）
            boolean existingContract = this.isExistingContract(billData);

            // 主合同校验 仅新增入职生效
            if (!existingContract) {
                // For existing (supplementary) rows the main number is neither checked nor added
                // to the set, so it cannot clash with later rows.
                validateHeadContractNumber(billData, contractDy, importLog, existCodeRule, contractNumberSet);
            }

            validateEntryContractNumber(billData, contractDy, importLog, existOtherCodeRule, contractNumberSet, existingContract);
        }
    }

    /**
     * 功能：判断当前单据数据是否为补录入职数据
     * 逻辑：从导入数据中读取$existing标记，判断是否为补录入职
     * 场景：区分新建入职和补录入职，不同场景下编码规则处理不同
     *
     * @param billData 单据行数据
     * @return true-补录入职数据，false-非补录数据或标记不存在
     */
    private boolean isExistingContract(ImportBillData billData) {
        if (billData == null || billData.getData() == null) {
            return false;
        }
        // Only a Boolean TRUE counts. A missing flag, null, or a string "true" all give false.
        return Boolean.TRUE.equals(billData.getData().get("$existing"));
    }

    /**
     * 功能：校验主合同编码
     * 逻辑：编码规则存在时自动生成编码无需校验；规则不存在时校验编码是否为空，校验编码是否重复
     * 场景：新建入职且存在编码规则时自动生成，不存在编码规则时要求导入数据中提供编码
     *
     * @param billData        单据行数据
     * @param contractDy      导入的主合同动态对象
     * @param importLog       导入日志记录器
     * @param existCodeRule   编码规则是否存在
     * @param contractNumberSet 已校验的合同编码集合（用于重复检测）
     */
    private void validateHeadContractNumber(ImportBillData billData, DynamicObject contractDy, ImportLog importLog, boolean existCodeRule, Set<String> contractNumberSet) {
        // With a rule, the fixed number is written and the method returns. The row number is not
        // read or added to the set, so main numbers are not checked for duplicates in this mode.
        if (existCodeRule) {
            // 编码规则存在时动态设值，后续自动生成编号
            contractDy.set("contractnumber", "LDHT-20020231-00001");
            return;
        } else {
            String contractNumber = contractDy.getString("contractnumber");

            // An empty number logs the error and is not added to the set, so several blank rows
            // each get their own message.
            if (HRStringUtils.isEmpty(contractNumber)) {
                importLog.writeRowLog(
                        billData.getSheetName(),
                        billData.getStartIndex(),
                        billData.getEndIndex(),
                        ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "BillContractImportValidator_0",
                                "hr-hom-business", new Object[0]));
            } else if (contractNumberSet.contains(contractNumber)) {
                // A duplicate is reported on the later row only, and the set is left unchanged.
                importLog.writeRowLog(
                        billData.getSheetName(),
                        billData.getStartIndex(),
                        billData.getEndIndex(),
                        String.format(Locale.ROOT, ResManager.loadKDString("存在相同合同编号“%s”，请修改。", "BillContractImportValidator_1",
                                "hr-hom-business", new Object[0]), contractNumber));
            } else {
                contractNumberSet.add(contractNumber);
            }
        }
    }

    /**
     * 功能：校验其他附属协议编码
     * 逻辑：补录数据已填编码时仅加入重复校验集合；编码规则存在时自动生成；规则不存在时校验编码是否为空，校验编码是否重复
     * 场景：一同签署其他附属协议时，需校验附属协议编号的唯一性和非空性
     *
     * @param billData          单据行数据
     * @param contractDy        导入的主合同动态对象（包含entryentity子表）
     * @param importLog         导入日志记录器
     * @param existOtherCodeRule 其他附属协议编码规则是否存在
     * @param contractNumberSet 已校验的合同编码集合（用于重复检测）
     * @param existingContract 是否为补录数据
     */
    private void validateEntryContractNumber(ImportBillData billData, DynamicObject contractDy, ImportLog importLog, boolean existOtherCodeRule, Set<String> contractNumberSet, boolean existingContract) {
        // The entries are read before the sign flag so the not-signing branch can tell a filled
        // attachment sheet from an empty one.
        DynamicObjectCollection entries = contractDy.getDynamicObjectCollection("entryentity");
        boolean isSignOther = contractDy.getBoolean("issignother");
        // 不一同签署附属协议不需要校验
        if (!isSignOther) {
            // Not signing with no entries is valid. Not signing with entries logs one error for
            // the row, whatever the number of entries, and skips all attachment number checks.
            if (entries == null || entries.isEmpty()) {
                return;
            }
            // 不需要一同签署附属协议，却填写了
            importLog.writeRowLog(
                    billData.getSheetName(),
                    billData.getStartIndex(),
                    billData.getEndIndex(),
                    ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议”为“是”。", "BillContractImportValidator_2",
                            "hr-hom-business", new Object[0]));
            return;// 不再校验其他附属协议
        }
        // Signing with no entries returns without any error.
        if (entries == null || entries.isEmpty()) {
            // 需要一同签署附属协议，却没有填写
            return;
        }
        for (DynamicObject entry : entries) {
            String entryNumber = entry.getString("entrycontractnumber");
            // The branch order matters. An existing row with a filled number keeps the user's
            // value even when a rule exists, and it is added without a duplicate check. Later rows
            // can still clash with it. An existing row with a blank number falls through to the
            // rule or blank check below.
            if (existingContract && HRStringUtils.isNotEmpty(entryNumber)) {
                //补录数据且用户已填了编码才加入重复校验集合，补录模式下用户可能选择不填其他附属协议编码
                contractNumberSet.add(entryNumber);
                continue;
            } else if (existOtherCodeRule) {
                // 编码规则存在时动态设值，后续自动生成编号
                entry.set("entrycontractnumber", "LDHT-20020231-00001");
                // With a rule, the fixed number overwrites whatever was entered and nothing is
                // added to the set.
                continue;
            } else if (HRStringUtils.isEmpty(entryNumber)) {
                // The check runs per entry, so one row with three blank attachment numbers gets
                // three messages.
                importLog.writeRowLog(
                        billData.getSheetName(),
                        billData.getStartIndex(),
                        billData.getEndIndex(),
                        ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。", "BillContractImportValidator_3",
                                "hr-hom-business", new Object[0]));
            } else if (contractNumberSet.contains(entryNumber)) {
                // The duplicate check covers main numbers and attachment numbers already
                // collected, including earlier entries of the same row.
                importLog.writeRowLog(
                        billData.getSheetName(),
                        billData.getStartIndex(),
                        billData.getEndIndex(),
                        String.format(Locale.ROOT, ResManager.loadKDString("存在相同合同编号“%s”，请修改。", "BillContractImportValidator_1",
                                "hr-hom-business", new Object[0]), entryNumber));
            } else {
                contractNumberSet.add(entryNumber);
            }
        }
    }

    /**
     * 功能：判断自动编码规则是否存在
     * 逻辑：根据编码规则业务键查询编码规则服务是否存在对应的编码规则
     * 场景：合同编码生成时需要判断是否配置了自动编码规则，据此决定编码是否必录
     *
     * @param ruleEntity 编码规则业务键
     * @return true-编码规则存在，false-编码规则不存在
     */
    private boolean isCodeRuleExist(String ruleEntity) {
        // An empty object of the rule entity is built only to give CodeRuleServiceHelper.isExist a
        // data object for that entity key. The third argument is passed as null.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleEntity);
        DynamicObject emptyDy = helper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.isExist(ruleEntity, emptyDy, null);
    }
}
