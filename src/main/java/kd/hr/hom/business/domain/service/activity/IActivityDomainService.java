/*
 * Declares the domain operations on 入转调 task records: filtered lookups by entity name, batch and
 * automatic consent, termination of tasks and their flow instances, sink-table syncing and
 * audit-flow checks. Consent comes in three forms. Two batchConsentTask overloads take the task
 * ids with either an ActivityNumberEnum or a raw long oprType, and autoConsentTask handles a
 * single task for a given user. All three return an OperationResult rather than throwing for a
 * whole batch. findActivityInfo returns one record and findActivityInfos returns an array, each
 * for an entity name and a single QFilter. isHasAuditFlow and isAuditNodeAllComplete both reduce a
 * task record to a boolean.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;

public interface IActivityDomainService {

    /**
     * Resolves the implementation through ServiceFactory.getService using this interface's class,
     * the same way the other services here are obtained.
     */
    static IActivityDomainService getInstance() {
        return ServiceFactory.getService(IActivityDomainService.class);
    }

    /**
     * 入转调任务单公共查询方法
     *
     * @param entityName 入转调单据类型
     * @param qFilter    查询过滤条件
     * @return 入转调任务单信息
     */
    DynamicObject findActivityInfo(String entityName, QFilter qFilter);

    /**
     * 批量同意任务
     *
     * @param listActivity   任务单id
     * @param activityNumber 入转调枚举
     */
    OperationResult batchConsentTask(List<Long> listActivity, ActivityNumberEnum activityNumber);

    /**
     * 批量同意任务
     *
     * @param listActivity 任务单id
     * @param oprType      入转调对应的LogicObjectEnum值
     */
    OperationResult batchConsentTask(List<Long> listActivity, long oprType);

    /**
     * 批量设置任务单无效并终止流程实例
     *
     * @param activityIds 需要作废的任务单id
     * @return 处理结果
     */
    OperationResult batchTerminateTask(List<Long> activityIds);

    /**
     * 根据 activityIds 批量设置流程实例无效
     *
     * @param activityIds 需要作废的流程实例(当前实例单据id值)
     */
    void batchTerminateFlow(List<Long> activityIds);

    /**
     * 单据审批的时候，根据审批通过与否选择性调用消息通知服务
     *
     * @param activityObj 入转调任务单据
     */
    void updateOne(DynamicObject activityObj);

    /**
     * 根据单据主键批量查询变更单
     *
     * @param entityName 入转调单据类型
     * @param qFilter    查询过滤条件
     * @return 无效入转调任务单集合
     */
    DynamicObject[] findActivityInfos(String entityName, QFilter qFilter);

    /**
     * 入转调的批量处理接口，供定时服务调用
     * <p>
     * handleDataPars: 流程单据下沉对应的一些必填或可选的参数
     *
     * @param handleDataPars 单据类路径等相关字段,不能为空
     * @param qFilter        批量查询的过滤条件,需要根据单据类型做兼容适配
     */
    void workflowToDealActivityData(Map<String, String> handleDataPars, QFilter qFilter);

    /**
     * 同步下沉表数据
     */
    void dealHcdmActivity(Long userId, Long oprType, Long dataId, int activityState);

    /**
     * The field to filter on is passed by name as a string, and the result is a list of Long ids.
     * An empty ids list is passed through as given.
     */
    List<Long> findWorkTableOnbrd(String filterField, List<Long> ids);

    /**
     * Builds a String from one task record and a user id; nothing in the interface ties it to the
     * consent or termination methods.
     */
    String buildHandlerUrl(DynamicObject activity, Long userId);

    /**
     * 根据入转调的流程实例id判断是否自动完成
     *
     * @param activityDy 包含了流程实例id的入转调任务信息
     * @return 单据流程节点是否审批完结
     */
    boolean isHasAuditFlow(DynamicObject activityDy);

    /**
     * 判断入转岗流程节点是否均审批完成
     *
     * @param activityDy 入转岗对象
     * @return 是否工作流节点全部审批完
     */
    boolean isAuditNodeAllComplete(DynamicObject activityDy);

    /**
     * 自动同意任务
     *
     * @param activityId     入转调任务id
     * @param userId         操作人id
     * @param activityNumber 入转调Enum
     * @return 是否操作完成
     */
    OperationResult autoConsentTask(Long activityId, Long userId, ActivityNumberEnum activityNumber);
}
