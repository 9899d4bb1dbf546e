/*
 * Declares keeping the hom_config multi-page list in step with the page ids of a multi-entity
 * info group.
 */
package kd.hr.hom.business.domain.service.base;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBdInfoGroupService {

    /**
     * 同步多页签信息组的页面标识到入职配置
     */
    void syncNumberToHomConfig(DynamicObject infoGroup);
}
