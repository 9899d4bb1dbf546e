/*
 * Declares shared lookups that take and return loose Map<String, Object> payloads: the buttons to
 * show for an activity binding, and data validation chosen by an operation key.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * hom预制内部接口共享
 * 提供hom内部可公用接口方法
 * </br>
 *
 */
public interface IOnbrdShareService {

    /**
     * 获取服务实例
     *
     * @return
     */
    static IOnbrdShareService getInstance() {
        // Resolved through ServiceFactory by interface class; the interface keeps no instance.
        return ServiceFactory.getService(IOnbrdShareService.class);
    }

    /**
     * 根据绑定关系获取需要显示的按钮
     *
     * @param map
     * @return
     */
    Map<String, Object> getButtonViewByActivityId(Map<String, Object> map);

    /**
     * 根据操作，校验传入对应数据
     *
     * @param key
     * @param paras
     * @return
     */
    Map<String, Object> validateData(String key, Map<String, Object> paras);


}
