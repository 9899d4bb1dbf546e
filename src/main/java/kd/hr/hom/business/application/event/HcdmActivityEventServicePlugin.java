/*
 * Handles a business event for a new-hire process activity node by reading the activity id,
 * activity instance id, onboarding bill id and SLA from the event payload. It then hands these to
 * the activity domain service's salary-setting handler and returns a success result. The source
 * string is parsed as a JSON list of maps, and only the first element's "data" map is used.
 */
package kd.hr.hom.business.application.event;

import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;

/**
 * @description 新入职人员业务活动事件处理类
 */
public class HcdmActivityEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(HcdmActivityEventServicePlugin.class);


    /**
     * 新入职流程节点活动，按事件内容处理定薪业务活动
     */
    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {

        String source = kdBizEvent.getSource();
        LOG.info("HcdmActivityEventServicePlugin.handleEvent start , source: {}", source);

        // The source must be a non-empty JSON list: an empty list makes get(0) throw before any
        // work starts, and a missing "data" key leaves contentMap null, so the next reads fail.
        List<Map<String, Object>> params = (List) SerializationUtils.fromJsonStringToList(source, Map.class);
        Map<String, Object> contentMap = (Map<String, Object>) params.get(0).get("data");
        LOG.info("HcdmActivityEventServicePlugin.handleEvent.contentMap:[{}]",contentMap);

        Long activityId = HRJSONUtils.getLongValOfCustomParam(contentMap.get("activityId"));
        Long activityInsId = HRJSONUtils.getLongValOfCustomParam(contentMap.get("instanceId"));
        Long onBrdId = HRJSONUtils.getLongValOfCustomParam(contentMap.get("bizBillId"));

        // String.valueOf turns a missing "sla" into "null", so parseInt throws
        // NumberFormatException here; this sits outside the try, so it is not wrapped as
        // KDBizException.
        int sla = Integer.parseInt(String.valueOf(contentMap.get("sla")));
        try {
            IActivityDomainService.getInstance().dealHcdmActivity(onBrdId,activityId,activityInsId,sla);
        } catch (Exception e){
            // Any domain-service failure is rethrown with only its message, so the cause's stack
            // trace is not carried along.
            throw new KDBizException(e.getMessage());
        }
        return HRMServiceResult.success();
    }


}
