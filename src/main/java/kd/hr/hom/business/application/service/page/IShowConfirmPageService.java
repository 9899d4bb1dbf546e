package kd.hr.hom.business.application.service.page;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * <p>联调确认动态表单Service</p>
 *
 */
public interface IShowConfirmPageService {

    /**
     * 联调数据确认页面
     *
     * @param billPageId  单据标识
     * @param listPageId  列表标识
     * @param operateKey  操作标识
     * @param title       标题
     * @param caption     操作名称
     * @param status      状态
     * @param sourceType  数据结果来源类型
     * @param callBackId  回调page标识
     * @param rowDataList 联调数据
     * @param headList    列表表头
     * @return FormShowParameter
     */
    FormShowParameter getConfirmPage(String entityNumber, String billPageId, String listPageId,
                                     String operateKey, String title, String caption,
                                     String status, String sourceType, String callBackId,
                                     List<Map<String, Object>> rowDataList,
                                     List<HRExportHeadObject> headList, Object customParam);

}
