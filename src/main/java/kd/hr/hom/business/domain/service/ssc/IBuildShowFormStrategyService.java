/*
 * Lets implementations decide what to open for a bill: a form, a confirm box's data, or an empty
 * string. Every default does nothing useful until overridden.
 */
package kd.hr.hom.business.domain.service.ssc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * @Description 构建打开页面信息（通过后+主实体切换实现策略）
 */
public interface IBuildShowFormStrategyService {

    /**
     * 主备信息区别打开页面
     *
     * @param billId 单据ID
     * @param params 入参
     * @return FormShowParameter 或者  确认框的信息 或者 ""
     */
    default Object switchStrategy(Long billId, Map<String, Object> params){
        // The default always takes the form path, so an implementation overrides this to return
        // confirm data or an empty string instead.
        return buildFormShowParameter(billId, params);
    }

    /**
     * 打开页面信息
     *
     * @param billId 单据ID
     * @param params 入参
     * @return FormShowParameter
     */
    default FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params){
        // Returns null unless overridden, so switchStrategy also returns null by default.
        return null;
    }

    /**
     * 构建确认框的展示信息
     *
     * @param onboardId 线索ID
     * @param otherParams 备注信息
     * @return 信息
     */
    default Map<String, Object> buildConfirmShowParameter(Long onboardId, Map<String,Object> otherParams) {
        // Creates a fresh empty map on each call, so callers may add entries to it.
        return new HashMap<>(16);
    }
}
