/*
 * Adds default message helpers on top of IMsgParamService: a pre-send check on the template's
 * channel, a send that first looks up a msg_template row by number, and body rendering through
 * MessageTemplateParser.
 */
package kd.hr.hom.business.domain.service.msg;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.impl.common.MessageTemplateParser;
import kd.sdk.hr.hom.business.internal.onbrd.IMsgParamService;

/**
 * 消息参数
 *
 */
public interface MsgParamService extends IMsgParamService {

    /**
     * 发送前校验
     *
     * @param msgTpl 模板
     * @return true 发送，false 不发送
     */
    default boolean beforeCheck(DynamicObject msgTpl, DynamicObject batch) {
        // Sending goes ahead only when SendMessageUtil.getMsgChannel returns false for the
        // template's msgchannel string; this default ignores the batch argument.
        return !SendMessageUtil.getMsgChannel(msgTpl.getString("msgchannel"));
    }

    /**
     * 发送给用户
     *
     * @param targetMap 发送目标
     * @param templateNum 消息模板number
     * @param dynamicObject 线索单(发送实体据此单据获取模板)
     * @param actionUrlParameters url参数
     */
    default boolean sendMessage(Map<String, List<String>> targetMap,String templateNum,DynamicObject dynamicObject,Map<String,String> actionUrlParameters) {
        // The template lookup runs before the guard below, so a query is issued even when the call
        // then returns false.
        DynamicObject tempDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", templateNum);
        // A null bill or an empty template number ends the call with false; the looked-up tempDyn
        // itself is not checked here.
        if(Objects.isNull(dynamicObject) || HRStringUtils.isEmpty(templateNum)){
            return false;
        }
        // Hands the resolved template object to the overload that takes a template DynamicObject
        // instead of a number.
        return sendMessage(targetMap, tempDyn, dynamicObject,actionUrlParameters);
    }

    /**
     * 根据实体编码和template单据、模板配置单据获取发送消息
     *
     * @param tempDyn 消息模板
     * @param bizId 主实体Id
     * @return 正文map
     */
    default Map<String, String> getMessageText(DynamicObject tempDyn, Long bizId, Map<String, String> actionUrlParameters) {
        // Renders by the template's own number together with bizId and the URL parameters, also
        // passing the template object.
        return MessageTemplateParser.parserMessageTplNew(tempDyn.getString("number"),bizId, actionUrlParameters, tempDyn);
    }
}
