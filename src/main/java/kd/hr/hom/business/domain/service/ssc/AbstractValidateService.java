package kd.hr.hom.business.domain.service.ssc;

import java.util.Map;

/**
 * @Description 校验服务抽象类
 */
public abstract class AbstractValidateService {
	/**
     * 校验通过
     */
    public static final String SUCCESS = "success";

    /**
     * 校验
     *
     * @param operateType 业务类型
     * @param params 入参
     * @return 校验结果
     */
    public abstract Map<String, Object> doValidate(String operateType, Map<String, Object> params);
}
