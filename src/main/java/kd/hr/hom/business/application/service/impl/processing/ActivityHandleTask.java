/*
 * Scheduled job that reminds each handler of in-progress onboarding activities how many such tasks
 * they currently hold. execute first loads a fixed notification template; getTotalNum then queries
 * processing activities and counts tasks per handler through getNumMap and setNumMapInfo, and also
 * returns the first activity record found. getMessageContext uses that record's onboarding bill
 * and business unit to pick a text template whose body is a MessageFormat pattern. Each handler
 * then gets one message, built by sendMessageById with a link from getUrl. A missing template, no
 * matching records or an empty text ends the run without sending anything.
 */
package kd.hr.hom.business.application.service.impl.processing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.SendMessageUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.business.domain.service.impl.common.SendMessageServiceImpl;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.MessageDTO;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/** 入职协作-通知当前任务节点处理人待处理任务*/

public class ActivityHandleTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(ActivityHandleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Only this template's number is used, and it is stamped on every message. If it cannot be
        // found, the job returns before running any activity query.
        DynamicObject templateDyn = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", "OBD017");
        if (templateDyn == null) {
            LOG.info("ActivityHandleTask.execute templateDyn is null");
            return;
        }

        // 取人员对应的待处理任务总数
        Tuple<Map<Long, Integer>, DynamicObject> result = getTotalNum();
        // The map is empty when no processing activity matched; item2 is then null, so
        // getMessageContext returns null and the run ends below.
        Map<Long, Integer> totalMap = result.item1;

        // The template text is resolved once, from the first activity's bill, and shared by every
        // handler in this run.
        String templateMsg = getMessageContext(result.item2);
        LOG.info("ActivityHandleTask_TemplateMsg:{}",templateMsg);
        if (HRStringUtils.isEmpty(templateMsg)) {
            return;
        }


        LOG.info("ActivityHandleTask.execute totalMap:{}", totalMap);
        // One message per handler. For an entry {1001=3}, the template's {0} placeholder becomes
        // "3"; passing value.toString() keeps a count such as 1234 from being formatted with
        // grouping as 1,234.
        totalMap.forEach((userid, value) -> {
            // 发送人待处理任务总数
            String context = MessageFormat.format(templateMsg, value.toString());
            LocaleString localeStringTitle = ResManager.getLocaleString("入职协作处理提醒", "SendMessageUtil_4", "hr-hom-business");
            sendMessageById(localeStringTitle, context, userid, templateDyn);
        });
    }


    /**
     * 发消息
     */
    private void sendMessageById(LocaleString localeStringTitle, String content, Long userId, DynamicObject msgTemplate) {
        // Each call sends to a single receiver, so a handler never sees another handler's count.
        String number = msgTemplate.getString("number");
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        // 组装消息信息
        MessageDTO messageDTO = new MessageDTO();
        messageDTO.setTitle(localeStringTitle.toString());
        messageDTO.setContent(content);
        messageDTO.setReceiverBosUserIds(userIds);
        // The link opens the pending-task list filtered to processing status.
        messageDTO.setContentUrl(getUrl());
        messageDTO.setTemplateNumber(number);
        messageDTO.setLocaleStringTag(ResManager.getLocaleString("通知", "SendMessageUtil_0", "hr-hom-business"));
        SendMessageUtil.sendMessage(messageDTO);
        LOG.info("ActivityHandleTask.sendMessageById msgType");
    }

    /**
     * 短信文本
     */
    private String getMessageContext(DynamicObject activeinfobody) {
        // 无待处理任务时没有可用的单据
        if (activeinfobody == null) {
            return null;
        }

        // Both the bill id and its business unit number are read through the activity's onbrdid
        // reference.
        Long billId = activeinfobody.getLong("onbrdid.id");
        //根据入调单id获取业务单元
        String buNum = activeinfobody.getString("onbrdid.org.number");

        LOG.info("ActivityHandleTask_getMessageContext_buNum:{}",buNum);

        // 根据id获取单据实体DynamicObject
        QFilter qFilter = new QFilter("id", "=", billId);
        // The full bill is loaded so it can be passed, together with the business unit number and
        // the UNDO_NOTICE scene, to choose the text template number.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill("", new QFilter[]{qFilter});
        //根据业务单元获取到短信模板
        String textMessageTemplateNumber = new SendMessageServiceImpl().getTextMessageTemplateNumber(buNum, RuleEngineSceneNumberEnum.UNDO_NOTICE,onbrdBill);

        LOG.info("ActivityHandleTask_getMessageContext_textMessageTemplateNumber:{}",textMessageTemplateNumber);

        // No template number for this business unit means no message for anyone in this run.
        if (HRStringUtils.isEmpty(textMessageTemplateNumber)) {
            return null;
        }
        //获取到短信的文本内容
        //根据编码查询通知模板信息
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByNumber("msg_template", "", textMessageTemplateNumber);
        //校验消息模板，返回null，则调用方需要不发送消息
        if (dynamicObject == null) {
            return null;
        }

        String msgTemplate = dynamicObject.getString("commonlang");

        // The content field is preferred. When it is null or whitespace, emailContent is used
        // instead, so a template that carries only emailContent still yields text.
        JSONObject mObject = JSON.parseObject(msgTemplate);

        //通知模板的字段内容存放在commonlang且存成JSONObject
        return HRStringUtils.isBlank(mObject.getString("content")) ?mObject.getString("emailContent"):mObject.getString("content");

    }

    /**
     * 根据人员对应的待处理任务总数，返回Map
     * item1中key是人员id，value是任务数量
     * item2是获取业务单元的DynamicObject，是为了获取单据id
     *
     * @return result
     */
    private Tuple<Map<Long, Integer>, DynamicObject> getTotalNum() {
        Map<Long, Integer> map = new HashMap<>();
        // Three conditions are applied: the activity instance is processing, the activity id is
        // outside ActivityNum.HANDLE_ID_LIST, and an instance exists.
        QFilter qFilter = new QFilter("activityins.taskstatus", "=", ActivityStatusEnum.PROCESSING.getValue());
        QFilter typeFilter = new QFilter("activity.id", "not in", ActivityNum.HANDLE_ID_LIST);
        // 多个activityin记录
        QFilter activity = new QFilter("activityins", "!=", 0L);
        DynamicObject[] dynamicObjects = IActivityCommonInfoService.getInstance().getActivityInfo(new QFilter[]{qFilter, typeFilter,activity});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return new Tuple<>(map, null);
        }

        map = getNumMap(dynamicObjects);

        //根据dynamicObjects获取业务单元,只要是一个业务单元的数据即可
        Long billId = dynamicObjects[0].getLong("onbrdid.id");
        String buNum = dynamicObjects[0].getString("onbrdid.org.number");
        LOG.info("getTotalNum_buNmb:{},id:{}", buNum, billId);

        // Only the first record is returned, so its business unit alone decides the template used
        // for every handler.
        return Tuple.create(map, dynamicObjects[0]);
    }

    /**
     * 获取到个人与其待处理任务数的map
     *
     * @param dynamicObjects
     * @return map
     */
    private Map<Long, Integer> getNumMap(DynamicObject[] dynamicObjects) {
        Map<Long, Integer> numMap = new HashMap<>();
        // Counts accumulate across activities into one shared map that is filled in place.
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("activityins.handlers");
            setNumMapInfo(collection, numMap);
        });
        return numMap;
    }


    /**
     * 设置map中的值
     *
     * @param collection DynamicObjectCollection
     * @param numMap     map
     */
    private void setNumMapInfo(DynamicObjectCollection collection, Map<Long, Integer> numMap) {
        // Activities with no handlers contribute nothing.
        if (CollectionUtils.isEmpty(collection) || numMap == null) {
            return;
        }

        // The set removes repeated handler ids within one activity. For example, activity A with
        // handlers [7, 7, 9] and activity B with [7] give {7=2, 9=1}.
        Set<Long> userIds = new HashSet<>();
        collection.stream().forEach(userDy -> userIds.add(userDy.getLong("fbasedataid.id")));
        //求处理人待处理任务总数
        userIds.forEach(userId -> {
            Integer num = numMap.get(userId);
            if (num == null) {
                num = 1;
                numMap.put(userId, num);
            } else {
                num++;
                numMap.put(userId, num);
            }
        });
    }


    /**
     * 待办任务的访问地址url
     * @return String
     */
    private String getUrl() {
        String contentUrl = UrlService.getDomainContextUrl();
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("taskstatus", ActivityStatusEnum.PROCESSING.getValue());
        parameterMap.put("formId", "hom_activehandlelist");
        // Pairs are joined as key=value with "&". HashMap iteration gives no fixed order, so
        // taskstatus and formId may appear in either order after "/?".
        String paramString = parameterMap.entrySet().stream().map(entry -> String.format(Locale.ROOT, "%s=%s", entry.getKey(),
                entry.getValue())).collect(Collectors.joining("&"));
        return String.format(Locale.ROOT, "%s/?%s", contentUrl, paramString);
    }
}
