package kd.hr.hom.business.application.service.rule;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;
import kd.hr.hom.business.application.service.hbp.MultiEntityRowData;

/**
 * <p>导入校验规则</p>
 *
 */
public interface IMultiImportValidatorService {

    /**
     * 录用导入模版校验
     * @param tempId 模版标识
     * @param rowDataList 循环数据
     * @param logger 消息提示
     */
    void validate(String tempId, List<MultiEntityRowData> rowDataList, ImportLogger logger);

}
