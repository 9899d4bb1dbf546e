/*
 * Checks imported candidate work-experience rows. After the inherited base checks, each row with
 * an entity has its startdate and enddate compared, and a row error is logged when the start is
 * later than the end.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
* 功能：候选人工作经历导入校验
* 场景：候选人工作经历导入时，校验开始日期不晚于结束日期
* @see HcfMultiRowCommonValidator
*/
public class HcfCanPreworkValidator extends HcfMultiRowCommonValidator {
    /**
     * The base checks run first, then the date order check, which only writes log messages and
     * never changes row data.
     */
    @Override
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        // 基础校验（标准字段及基础资料校验）
        super.validateCustom(billDataList, importLog);

        validateStartEndTime(billDataList, importLog, "startdate", "enddate");
    }

    /**
     * 校验开始日期要早于或等于结束日期
     * @param billDataList 数据列表
     * @param importLog 导入日志
     * @param startKey 开始时间key
     * @param endKey 结束时间key
     */
    private void validateStartEndTime(List<ImportBillData> billDataList, ImportLog importLog, String startKey, String endKey) {

        for (ImportBillData billData : billDataList) {
            DynamicObject eduExpFromExcel = getOpEntity(billData);
            if (eduExpFromExcel == null) {
                continue;
            }

            // The dates are compared only when the row's entity type declares both properties, so
            // entity types without these fields pass silently.
            if (!HRObjectUtils.isEmpty(eduExpFromExcel.getDynamicObjectType().getProperty(startKey)) && !HRObjectUtils.isEmpty(eduExpFromExcel.getDynamicObjectType().getProperty(endKey))) {
                Date startDate = eduExpFromExcel.getDate(startKey);
                Date endDate = eduExpFromExcel.getDate(endKey);
                // A missing date on either side skips the check, and equal dates pass. For
                // example, a start one day after its end gives compareTo > 0 and logs the error.
                if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
                    String errorMsg = ResManager.loadKDString("开始日期必须要早于或等于结束日期。", "HcfCanPreworkValidator_0",
                            "hr-hom-business", new Object[0]);
                    importLog.writeRowLog(
                            billData.getSheetName(),
                            billData.getStartIndex(),
                            billData.getEndIndex(),
                            errorMsg);
                }
            }
        }
    }
}
