/*
 * Declares how AI certification log sub-records are created from a collection record and saved
 * from a page under a caller-supplied OperateOption.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public interface ICollectAiCertLogService {
    /**
     * 创建AI认证子单-hcdm_collect_aicertlog
     */
    void createAiCertLog(DynamicObject collectDy, DynamicObject documentInfo);

    /**
     * 提供页面AI认证信息新增\修改时对于子单数据的保存操作
     *
     * @param aiCertLogCol 子单集合对象
     * @param option       操作方式标识
     */
    void saveAiCertLogFromPage(DynamicObject aiCertLogCol, OperateOption option);
}
