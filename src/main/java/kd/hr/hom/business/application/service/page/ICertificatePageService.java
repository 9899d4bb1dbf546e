package kd.hr.hom.business.application.service.page;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 证件信息页面处理service
 */
public interface ICertificatePageService {


    /**
     * 证件类型 - 证件号码 校验
     * @param cerObj
     * @param creNum
     */
    public boolean validateCreNumber(DynamicObject cerObj, String creNum);

    /**
     * covertMap 获取证件类型id出
     */
    public Map<Long, Long> getCreTypeIdMap(Long tenantId);

    /**
     * 日期字段校验（必填和完整性）
     * @param cerObj
     */
    public String validateDateField(DynamicObject cerObj);

    /**
     * 判断证件是否重复
     * @param cerObj
     * @param flag
     */
    public Set<Long> judgeCertificateIfDuplicate(DynamicObject cerObj, String flag,Long certIdFromPagePersonId);

}
