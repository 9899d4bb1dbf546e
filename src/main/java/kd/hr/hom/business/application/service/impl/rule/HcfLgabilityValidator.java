/*
 * Runs the shared checks from the parent validator, then dry-runs the platform "save" operation on
 * hom_canlgability_i for every row that carries an entity, and writes any resulting messages back
 * onto the matching import rows. The parent's validate calls validateCustom after the candidate
 * check and before the duplicate check. Each row is rebuilt as a fresh object of the target entity
 * and keeps the row's id. That way, validation messages can be matched back to rows through an
 * id-to-row map.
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
 * 导入时对 hom_canlgability_i 执行保存校验（不落库），并把校验失败的信息写回行日志
 */
public class HcfLgabilityValidator extends HcfMultiRowCommonValidator {

    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 通用校验
        super.validateCustom(billDataList, importLog);
        // 按数据id查找对应的行数据
        Map<Long, ImportBillData> idToBillDataMap = billDataList.stream()
            .filter(billData -> getOpEntity(billData) != null)
            .collect(Collectors.toMap(billData -> getOpEntity(billData).getLong("id"), billData -> billData));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_canlgability_i");
        List<DynamicObject> homLgabilityDys = new ArrayList<>(billDataList.size());
        for (ImportBillData billData : billDataList) {
            DynamicObject rowDataDy = getOpEntity(billData);
            if (rowDataDy == null) {
                continue;
            }
            DynamicObject homLgabilityDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(rowDataDy, homLgabilityDy);
            // The id is set explicitly after the copy so that the pk value reported by the save
            // validation equals the key used in idToBillDataMap. Without it, the lookup below
            // would not find the row.
            homLgabilityDy.set("id", rowDataDy.getLong("id"));
            homLgabilityDys.add(homLgabilityDy);
        }
        OperateOption operateOption = OperateOption.create();
        // 标记操作来源为导入
        operateOption.setVariableValue("fromOperation", "import");
        // 跳过功能权限校验
        operateOption.setVariableValue("ishasright", "true");
        // 跳过数据权限校验，数据权限校验参数
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // 只执行保存校验，此阶段不落库
        operateOption.setVariableValue("onlyvalidate", "true");
        // Because of the onlyvalidate option, this call only produces validation results at this
        // stage and the objects built above are not persisted.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hom_canlgability_i",
            homLgabilityDys.toArray(new DynamicObject[0]), operateOption);
        if (operationResult.isSuccess()) {
            return;
        }
        operationResult.getAllErrorOrValidateInfo().forEach(validateInfo -> {
            // Messages without a pk value cannot be tied to a row, so they are dropped.
            if (validateInfo.getPkValue() == null) {
                return;
            }
            // The pk value is stringified and parsed as a long. A pk whose text is not numeric
            // would throw NumberFormatException here.
            long pkId = Long.parseLong(validateInfo.getPkValue().toString());
            ImportBillData billData = idToBillDataMap.get(pkId);
            if (billData != null) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    validateInfo.getMessage());
            }
        });
    }
}
