package kd.hr.hom.business.application.service.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;

/**
 * 入职工作表服务接口
 * <p>每个模块接入入职工作表时，需要在待处理任务数据源提供统计数量，搜索等接口实现</p>
 */
public interface IOnbrdWorkTableService {

    /***
     * 带条件查询的数量
     *
     * @param paramsMap
     * @param status
     * @return
     */
    Integer getConutForTable(Map<String, Object> paramsMap, String status);

    /***
     * 带条件查询的入职单id
     * @param paramsMap
     * @param status
     * @return
     */
    List<Long> getOnbsIdForTable(Map<String, Object> paramsMap, String status);

    /***
     * 有些需要统计异常预警的数据，显示在“更多筛选”中，统计
     * @param paramsMap
     * @param status
     * @return
     */
    Integer getWarningConut(Map<String, Object> paramsMap, String status);

    /**
     * 对searchFieldSet,进行构造qfilter
     *
     * @param searchFieldSet
     * @param searchKey
     * @param orPrecise
     * @param prefix
     * @return QFilter
     */
    QFilter getSearchFilter(List<String> searchFieldSet, String searchKey, boolean orPrecise, boolean prefix);

    /**
     * 对searchFieldSet,进行构造qfilter
     *
     * @param searchFieldSet
     * @param searchKey
     * @param orPrecise
     * @param prefix
     * @param name
     * @return QFilter
     */
    QFilter getAllSearchFilter(List<String> searchFieldSet, String searchKey, boolean orPrecise, boolean prefix, String name);

    /***
     * 通过查询条件qFilter，查询出对应入职申请表中信息（备注）
     * @param qFilter
     * @return
     */
    DynamicObject[] getDynamicObjects(QFilter qFilter);

    /**
     * 构建状态qFilter
     *
     * @param paramsMap
     * @param status
     * @param filterFiled
     * @param saveVerify
     * @return QFilter
     */
    QFilter getStatusQFilter(Map<String, Object> paramsMap, String status, String filterFiled, boolean saveVerify);

    /***
     * 缓存的字段存储为map
     *
     * @param pageCache
     * @return
     */
    Map<String, Object> getStringObjectMap(HRPageCache pageCache);

    /***
     * 获取权限数据，hr域展示部分处理，hom的数据做区分
     *
     * @param entityKey 实体key
     * @param permItemId 权限项
     * @return
     */
    QFilter getPermQFilter(String entityKey, String permItemId);

    /**
     * 获取权限数据，hr域展示部分处理，hom的数据做区分
     *
     * @return QFilter
     */
    QFilter getDataPermissionFilter();


}
