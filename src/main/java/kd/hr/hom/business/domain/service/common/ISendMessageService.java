/*
 * Declares how employees and candidates are notified by short message, mail and platform message.
 * It covers choosing a text-message template through a RuleEngineSceneNumberEnum scene, sending to
 * one user or by template id, and batch sending from nested maps keyed by template and receiver.
 * Single sends return a boolean. Most batch sends return a Map<Long, Boolean> per Long key, while
 * batchSendShortInfo returns a result map or nothing depending on the overload. sendMessage is
 * overloaded four ways: a template code with a data string, a collection of ids, the nested map
 * below, and the MessageDTO-based sendMessageByTemplateNumber shares the purpose under a different
 * name.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.entity.MessageDTO;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 给员工发送消息接口
 */
public interface ISendMessageService {

    /**
     * 根据param获取对应的短信模板
     */
    String getTextMessageTemplateNumber(String sendType, RuleEngineSceneNumberEnum scene, DynamicObject data);

    /**
     * 根据param获取对应的短信模板
     */
    String getTextMessageTemplateNumber(String processConfig, RuleEngineSceneNumberEnum scene, Map<String, Object> param);


    /**
     * 基于入职单发送短消息
     */
    boolean sendTextMessageWithOnbrdBill(String num, DynamicObject bill, RuleEngineSceneNumberEnum sceneNumberEnum, Map<String, List<String>> params);

    /**
     * description:发短消息接口
     *
     * @param sendType        消息模板编码
     * @param userId          接收人id
     * @param sceneNumberEnum 规则引擎场景编码
     * @param params          消息模板中需要填充的变量对应值
     */
    boolean sendTextMessage(String sendType, Long userId, RuleEngineSceneNumberEnum sceneNumberEnum, Map<String, List<String>> params, Map<String, String> userTypeId);

    /**
     * description:通过消息模板ID发送短消息
     * tempId           消息模板ID
     * testId           接收人
     * sceneMap:
     * sendType:     流程配置编码
     * HOM_CANDIDATE 候选人
     * HOM_ONBRDBILL 入职单
     */
    boolean sendTextByTemplate(String tempId, Long testId, RuleEngineSceneNumberEnum sceneNumber, List<Long> customMsgIds, Map<String, String> sceneMap);

    /**
     * description:批量发送短信
     */
    Map<Long, Boolean> batchSendTextMessage(Map<String, Map<Long, Map<String, List<String>>>> smsMap, RuleEngineSceneNumberEnum mobileCollectNotify);

    /**
     * description: 批量发送短信
     * @return 发送结果
     */
    Map<String, Object> batchSendShortInfo(Map<String, List<DynamicObject>> candidateMap, RuleEngineSceneNumberEnum sceneNumberEnum, List<Long> failSendIds);

    /**
     * description: 批量发送短信
     */
    void batchSendShortInfo(Map<Long, Long> collectIds, Map<Long, List<String>> templateMap, Map<Long, Long> receiverMap);

    /**
     * description: 邮件服务
     */
    boolean sendmail(String sendType, Long userId, Map<String, Object> params, RuleEngineSceneNumberEnum sceneNumberEnum);

    /**
     * description: 批量邮件服务
     */
    void batchSendmail(Map<Long, Map<String, Object>> params);

    /**
     * description:设置消息参数，并调用消息platform发消息
     * billObj  业务单据
     */
    boolean sendMessageNew(DynamicObject billObj, RuleEngineSceneNumberEnum pageType);

    /**
     * description: 发送消息
     *
     * @param sendType 消息模版编码
     */
    boolean sendMessage(String sendType, String data);

    /**
     * 基于入职单发送消息
     */
    Map<Long, Boolean> sendMessage(Collection<Long> pkidList, RuleEngineSceneNumberEnum pageType);


    /**
     * Takes the bill records themselves rather than their ids, unlike the sendMessage overload
     * above that takes a collection of Long ids. It returns the same per-id Boolean map shape.
     */
    Map<Long, Boolean> batchSendMessage(List<DynamicObject> bills, RuleEngineSceneNumberEnum pageType);

    /**
     * The nested argument maps a Long to a list of maps, each from a Long to String key-value
     * pairs. The second parameter has the same enum type and name as in batchSendTextMessage, but
     * this method goes through the message path rather than the text-message path.
     */
    Map<Long, Boolean> sendMessage(Map<Long, List<Map<Long, Map<String, String>>>> smsMap, RuleEngineSceneNumberEnum mobileCollectNotify);

    /**
     * description: 基于入转调单据直接发送消息
     */
    void sendMessageByTemplateNumber(MessageDTO message);
}
