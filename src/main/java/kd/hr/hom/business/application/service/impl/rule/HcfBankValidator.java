/*
 * Validates imported candidate bank card rows. After the inherited base checks, each row entity is
 * copied into a fresh hom_canbankcard_i object with the same id, and the batch goes through the
 * platform save operation with import, validate-only, rights and data-permission flags. Save
 * errors are mapped back through the id to the import row they came from and written to the row
 * log.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
* 功能：银行卡导入校验规则
* 场景：候选人银行卡导入，多行导入的一般校验入口
* @see HcfMultiRowCommonValidator
*/
public class HcfBankValidator extends HcfMultiRowCommonValidator {
    /**
     * Rows without an entity are left out of both the id map and the save batch. If two rows share
     * an id, the map keeps the first row.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);
        Map<Long, ImportBillData> idToBillDataMap = billDataList.stream()
                .filter(bd -> getOpEntity(bd) != null)
                .collect(Collectors.toMap(bd -> getOpEntity(bd).getLong("id"), bd -> bd, (k1, k2) -> k1));

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_canbankcard_i");
        List<DynamicObject> homBankDys = new ArrayList<>(billDataList.size());
        for (ImportBillData billData : billDataList) {
            DynamicObject rowDataDy = getOpEntity(billData);
            if (rowDataDy == null) {
                continue;
            }
            // Setting the id after the copy makes each save message's pk value match a key in
            // idToBillDataMap.
            DynamicObject homBankDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(rowDataDy, homBankDy);
            homBankDy.set("id", rowDataDy.getLong("id"));
            homBankDys.add(homBankDy);
        }

        OperateOption operateOption;
        OperationResult operationResult;
        // 保存校验
        operateOption = OperateOption.create();
        // fromOperation marks the call as an import. The other two flags skip the rights and
        // data-permission checks.
        operateOption.setVariableValue("fromOperation", "import");
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // Only run the save validation; nothing is persisted at this stage.
        operateOption.setVariableValue("onlyvalidate", "true");
        operationResult = OperationServiceHelper.executeOperate(
                "save",
                "hom_canbankcard_i",
                homBankDys.toArray(new DynamicObject[0]),
                operateOption);
        // On success nothing is written. Base validation messages are the only row output.
        if (operationResult.isSuccess()) {
            return;
        }
        // 保存失败则将失败信息写入对应行的导入日志，以行内提示的方式，告诉用户校验结果
        operationResult.getAllErrorOrValidateInfo().forEach(validateInfo -> {
            // Messages whose pk matches no row are dropped without logging.
            if (validateInfo.getPkValue() == null) {
                return;
            }
            long pkId = Long.parseLong(validateInfo.getPkValue().toString());
            ImportBillData billData = idToBillDataMap.get(pkId);
            if (billData != null) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), validateInfo.getMessage());
            }
        });
    }
}
