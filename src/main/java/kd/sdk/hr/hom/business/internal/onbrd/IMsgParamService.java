/*
 * A message channel (such as sms or email) that sends a message template for a bill to the given
 * targets. Implementations are found by channel name through the service factory; the target map
 * holds the receivers per kind ("phone", "email").
 */
package kd.sdk.hr.hom.business.internal.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 消息渠道发送服务
 */
public interface IMsgParamService {

    /**
     * 发送消息
     *
     * @param targetMap   发送目标，key为phone、email
     * @param templateDyn 消息模板
     * @param bill        业务单据
     * @param paramMap    url参数
     * @return 是否发送成功
     */
    boolean sendMessage(Map<String, List<String>> targetMap, DynamicObject templateDyn, DynamicObject bill,
            Map<String, String> paramMap);
}
