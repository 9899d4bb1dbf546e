/*
 * Declares the information-collection services: required-field lookup per info group, conversion
 * of group configuration records into InfoGroupConfigEntity, submit-progress calculation and
 * syncing, candidate notifications, and workbench queries and counts. transferDynToEntity has
 * three overloads. The plain one takes only the configuration record, and the other two add either
 * a collectId or an info group number. getSubmitPro computes progress for one configuration and
 * collect id as a String, while the sync methods return nothing and work from a collect id, a
 * candidate id or one info group. The workbench methods take a table name, a page id or type, and
 * a list of plugin ids.
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Declares no getInstance accessor, unlike the activity and common services.
 */
public interface ICollectService {

    /**
     * 获取全部必填项
     *
     * @param groupNumbers 入转调单是否启用信息组必填设置
     * @return 必填项key-value为：group-fields
     */
    Map<String, Set<String>> getAllMustInputField(Set<String> groupNumbers);

    /**
     * 初始化信息采集基础字段
     */
    void initBaseCollectGroupConfig();

    /**
     * 转化信息组配置对象为实体类
     *
     * @param configEntry 信息组配置对象
     * @return InfoGroupConfigEntity
     */
    InfoGroupConfigEntity transferDynToEntity(DynamicObject configEntry);


    /**
     * 追加信息组配置对象扩展参数
     *
     * @param configEntry 信息组配置对象
     * @return InfoGroupConfigEntity
     */
    InfoGroupConfigEntity transferDynToEntity(DynamicObject configEntry, Long collectId);

    /**
     * Takes no arguments, so it returns every info group rather than a subset chosen by collect id
     * or number.
     */
    List<InfoGroupEntity> getAllInfoGroupEntity();

    /**
     * Third transferDynToEntity overload. It selects by info group number string instead of
     * appending collect-specific parameters.
     */
    InfoGroupConfigEntity transferDynToEntity(DynamicObject configDy, String infoGroupNum);

    /**
     * 计算所有必须的信息是否采集完成
     *
     * @param config 信息组配置
     * @return 提交的进度
     */
    String getSubmitPro(InfoGroupConfigEntity config, Long collectId);

    /**
     * 以该单据的基本信息组内容为基础，同步单据的提交进度
     *
     * @param collectId 单据ID
     */
    void syncSubmitPro(Long collectId);

    /**
     * 同步一个信息组数据完成进度
     */
    void syncInfoGroupStatus(InfoGroupEntity infoGroupEntity, Long colId, Long conId);

    /**
     * 基于候选人ID同步提交进度
     *
     * @param candidateId 候选人ID
     */
    void syncSubmitProByCandidateId(Long candidateId);

    /**
     * 发送通知
     *
     * @param candidateId 候选人Id
     */
    void noticeCandidate(Long candidateId);

    /**
     * 发送通知-批量
     */
    void noticeCandidate(DynamicObject[] candidateArr);

    /**
     * 不验证条件-直接发送通知(关闭offer流程使用)
     *
     * @param candidateArr 候选人
     */
    void noticeCandidateWithoutCond(DynamicObject[] candidateArr);

    /**
     * 发送通知
     */
    void sendNoticeCandidate(Long candidateId, Date collectLimitDate, Date currentDate);

    /**
     * 获取待处理的信息采集数量
     *
     * @param pageId 数据主键
     * @return 待处理的信息采集数量
     */
    Integer workTableCollectCountNum(String tableName, String pageId, List<Long> plugInIds);

    /**
     * 人员信息采集发送通知和获取待办对象
     *
     * @param pageId 唯一标识
     * @param isSend 是否通知标识
     */
    void workTableSendNotice(String tableName, String pageId, List<Long> plugInIds, Boolean isSend);

    /**
     * 判断人员信息采集信息和入转调任务单信息是否有改变
     *
     * @param activityObj 入转调任务单信息
     * @return 信息是否改变
     */
    boolean isCollectActivityChange(DynamicObject activityObj);

    /**
     * 判断入转调对应的信息采集单是否存在
     *
     * @param activityObj 入转调任务单信息
     * @return 信息采集单是否存在
     */
    boolean isExistCollectActivity(DynamicObject activityObj);

    /**
     * 人员信息采集待办查询接口，提供给wpc查询待办数据
     *
     * @return 待处理的入职单
     */
    List<Long> workTableCollectOnbIds(String tableName, String type, List<Long> plugInIds);

    /**
     * Searches the caller's field list for a Long id. The declaration leaves the result open when
     * no field matches or the list is empty.
     */
    InfoGroupEntity.InfoGroupField findInfoGroupFieldById(List<InfoGroupEntity.InfoGroupField> fields, Long fieldIdNum);

}
