/*
 * Declares the shared operations that forms and lists perform on 入转调 task records: loading one or
 * many records, saving them singly or in bulk, taking locks, opening linked pages and transferring
 * tasks to other handlers. Callers get an implementation through getInstance rather than
 * constructing one. activityCheck and transferTask both take a list of task ids, a list of allowed
 * status values and an operateFlag, and return a Map<String, Object>. handleTransfer accepts a map
 * of that same type along with the form view.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IActivityCommonInfoService {

    /**
     * Looks up the implementation by passing this interface's class to ServiceFactory.getService.
     * The method keeps no reference of its own, so every call goes back to the factory.
     */
    static IActivityCommonInfoService getInstance() {
        return ServiceFactory.getService(IActivityCommonInfoService.class);
    }

    /**
     * Takes one Long id and returns a single record, unlike the two getActivityInfo overloads,
     * which return arrays.
     */
    DynamicObject getActivityDetail(Long collectId);

    void updateDataOne(DynamicObject dynData);

    /**
     * Array counterpart of updateDataOne, for saving several records in one call.
     */
    void updateDatas(DynamicObject[] dynData);

    /**
     * The tab id and the binding entity name arrive as plain strings alongside the plugin that
     * handles the transfer.
     */
    void showTransfer(IFormView formView, IFormPlugin transferPlugin, String tabId, String bindingEntity);

    /**
     * Returns a boolean so the caller can branch on whether the lock identified by lockType and
     * lockId was obtained for this view.
     */
    boolean require(IFormView formView, String lockType, String lockId);

    void linkLoad(IFormView formView, String activityId, Long homId);

    /**
     * The Boolean operateFlag is boxed, so a caller can pass null as well as true or false.
     */
    Map<String, Object> activityCheck(List<Long> ids, List<String> statusList, Boolean operateFlag);

    /**
     * Extends the activityCheck inputs with the current tab key, the ids already being handled and
     * an activity process string. Its Map<String, Object> result has the same type that
     * handleTransfer accepts.
     */
    Map<String, Object> transferTask(IFormView formView, String curTabKey, List<Long> ids,
                                    List<String> statusList, List<Long> beingHandlerIds, String activityProcess, Boolean operateFlag);

    void handleTransfer(IFormView formView, Map<String, Object> resultMap);

    /**
     * 入转调的待办任务在工作台提交后, 同步修改入转任务的处理人
     **/
    void activityCommit(List<Long> activityIds);

    /**
     * Filter-based lookup; the overload below takes a list of ids instead of query filters.
     */
    DynamicObject[] getActivityInfo(QFilter[] filters);

    /**
     * 获取当前选中的数据
     *
     * @param listView 调用方列表视图
     * @return 当前选中的数据列表
     */
    List<Long> getKeyList(IListView listView);

    DynamicObject[] getActivityInfo(List<Long> ids);

    /**
     * List-level counterpart of require, taking the list view and a lock type but no lock id.
     */
    boolean getBatchLock(IListView listView, String lockType);

    /**
     * 通过当前页面获取入转调任务id
     */
    Long getActivityId(IFormView view);

    Long getId(IFormView view);
}
