/*
 * Validates imported candidate education rows. After the inherited base checks, each row entity is
 * copied into a fresh hom_caneduexp_i object with the same id, and the batch is sent to the
 * platform save operation with the onlyvalidate flag. Save errors are mapped back through the id
 * to the originating import row and written to the row log.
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
* 功能：候选人教育经历导入校验规则
* 场景：导入候选人教育经历时对数据进行保存校验
* @see HcfMultiRowCommonValidator
*/
public class HcfEduExpValidator extends HcfMultiRowCommonValidator {
    /**
     * Rows without an entity are left out of both the id map and the save batch.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);

        // No merge function is given, so two rows with the same id make Collectors.toMap throw
        // IllegalStateException before any save validation runs.
        Map<Long, ImportBillData> idToBillDataMap = billDataList.stream()
                .filter(bd -> getOpEntity(bd) != null)
                .collect(Collectors.toMap(bd -> getOpEntity(bd).getLong("id"), bd -> bd));

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_caneduexp_i");
        List<DynamicObject> homCanEduExpDys = new ArrayList<>(billDataList.size());
        for (ImportBillData billData : billDataList) {
            DynamicObject rowDataDy = getOpEntity(billData);
            if (rowDataDy == null) {
                continue;
            }
            // Setting the id after the copy makes each save message's pk value match a key in
            // idToBillDataMap.
            DynamicObject homCanEduExpDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(rowDataDy, homCanEduExpDy);
            homCanEduExpDy.set("id", rowDataDy.getLong("id"));
            homCanEduExpDys.add(homCanEduExpDy);
        }

        OperateOption operateOption;
        OperationResult operationResult;
        // 保存校验
        operateOption = OperateOption.create();
        // The flags mark the call as an import, ask save to validate only, and skip the rights and
        // data-permission checks.
        operateOption.setVariableValue("fromOperation", "import"); // 内容来源
        operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operationResult = OperationServiceHelper.executeOperate(
                "save",
                "hom_caneduexp_i",
                homCanEduExpDys.toArray(new DynamicObject[0]),
                operateOption);
        // On success nothing is written. Only base validation messages reach the log.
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
