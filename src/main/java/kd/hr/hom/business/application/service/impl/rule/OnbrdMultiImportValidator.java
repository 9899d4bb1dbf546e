/*
 * Runs as a post-stage import validator over a batch of imported rows. Each ImportBillData is
 * wrapped with its "$dy" entity, its start row, the shared import log and a callback that writes
 * errors against that row's sheet and row range. The wrapped list then goes through the common
 * onboarding validator (defaults, format check, duplicate check) and finally to the info init
 * service with the new-import init type. Every step works on the same wrapper list, so values set
 * by an earlier step are visible to later ones.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.enums.InitTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 描述：入职人员多人导入校验器【多人入职导入】
 */
public class OnbrdMultiImportValidator extends AbstractValidateHandler implements Serializable {

    private static final Log LOG = LogFactory.getLog(OnbrdMultiImportValidator.class);

    /**
     * 校验器排序时机。
     * 一般的校验器，执行顺序为BEFORE。部分校验器可通过setValidatorRole设置为AFTER
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Returning AFTER moves this validator behind the default BEFORE-ordered validators.
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 校验，按照{@link ValidatorOrderEnum}决定校验的顺序
     *
     * @param billDataList 多条待导入数据
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        LOG.info("OnbrdMultiImportValidator validate start, size={}", billDataList == null ? 0 : billDataList.size());
        // A null list only logs size 0 and returns, while an empty list still runs through every
        // call below.
        if (billDataList == null) {
            return;
        }
        // The callback takes the log, the bill data and the messages, and writes them over
        // startIndex..endIndex of the row's sheet, so a multi-row record reports on its full span.
        List<HomCommonWrapper> rowDataWrapperList = billDataList.stream()
                .map(billData -> new HomCommonWrapper<>(
                        getOpEntity(billData),  // $dy
                        billData,
                        billData.getStartIndex(),
                        importLog,
                        (log, importBillData, errMsgs) -> log.writeRowLog(importBillData.getSheetName(),
                                importBillData.getStartIndex(),
                                importBillData.getEndIndex(), errMsgs)
                )).collect(Collectors.toList());


        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();

        // Defaults are filled in first, so the format and duplicate checks that follow see the
        // completed values.
        onbrdCommonValidator.setDefaultValueBeforeValidate(rowDataWrapperList);

        // 字段格式校验
        onbrdCommonValidator.validateDataFormat(rowDataWrapperList);

        //判断入职人员重复性
        onbrdCommonValidator.judgeIfDuplicate(rowDataWrapperList);

        // 初始化字段
        IOnbrdInfoInitService.getInstance().initFieldValue(rowDataWrapperList, InitTypeEnum.ONBRD_NEW_IMPORT.getValue());

    }

    private DynamicObject getOpEntity(ImportBillData billData) {
        // A missing "$dy" key yields a null entity in the wrapper, and a value of another type
        // fails the cast with ClassCastException.
        return (DynamicObject) billData.getData().get("$dy");
    }


}
