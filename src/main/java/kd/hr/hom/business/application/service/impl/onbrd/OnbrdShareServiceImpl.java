/*
 * Serves shared onboarding pages by looking up a strategy service by name and wrapping its result
 * in a uniform response map. getButtonViewByActivityId maps an activity number to a page enum,
 * then maps that enum to a button-view strategy name. validateData maps a validation key to a
 * validation strategy name. Both resolve the name through ServiceFactory and call the strategy.
 * They return success true with data, or success false with null data and a message when input is
 * missing, nothing matches, or the strategy throws KDBizException.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdShareService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.hr.hom.business.domain.service.ssc.AbstractValidateService;
import kd.hr.hom.common.enums.OnbrdSharePageEnum;

public class OnbrdShareServiceImpl implements IOnbrdShareService {

    /**
     * Page-to-strategy-name table. A page enum with no entry here has no strategy name to look up.
     */
    static EnumMap<OnbrdSharePageEnum, String> onbrdSharePageEnumMap = Maps.newEnumMap(OnbrdSharePageEnum.class);

    static {
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDAPPROVE , "OnbrdApproveBtnViewStrategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDCOLLECT , "OnbrdCollectBtnViewStrategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDCOLLABORATE , "OnbrdCollaborateBtnViewStrategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDCHECKIN , "OnbrdCheckinBtnViewStreategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDINVITEALL , "OnbrdInviteBtnViewStrategy");
    }

    /**
     * Validation keys accepted by validateData, currently only onbrd_checkin_status. The map is
     * wrapped as unmodifiable, so it cannot change after class loading.
     */
    private static final Map<String, String> ONBRD_VALIDATE_DATA_MAP;

    static {
        Map<String, String> map = Maps.newHashMap();
        map.put("onbrd_checkin_status", "OnbrdCheckinValidateStrategy");
        ONBRD_VALIDATE_DATA_MAP = Collections.unmodifiableMap(map);
    }

    private static final Log LOG = LogFactory.getLog(OnbrdShareServiceImpl.class);

    @Override
    public Map<String, Object> getButtonViewByActivityId(Map<String, Object> params) {
        LOG.info("###OOnbrdServiceImpl.getButtonViewByActivityId params:{}", params);
        Object activityId = params.get("activityId");
        Object activityNumber = params.get("activityNumber");
        // Both values are required: the activity number chooses the strategy, and the activity id
        // is passed to it.
        if(HRObjectUtils.isEmpty(activityId) || HRObjectUtils.isEmpty(activityNumber)){
            return buildResultFail("activityId || activityNumber is null");
        }
        // When no page enum is resolved from the number, the request fails before any service
        // lookup.
        OnbrdSharePageEnum onbrdSharePageEnum = OnbrdSharePageEnum.getOnbrdSharePageEnum(activityNumber.toString());
        if(HRObjectUtils.isEmpty(onbrdSharePageEnum)){
            return buildResultFail("activityNumber is not match");
        }
        AbstractBuildButtonViewService service = (AbstractBuildButtonViewService) ServiceFactory.getService(onbrdSharePageEnumMap.get(onbrdSharePageEnum));
        if(HRObjectUtils.isEmpty(service)){
            return buildResultFail("activityNumber is not match");
        }
        try {
            // activityId must already be a Long. Another type, such as an Integer or a String,
            // throws ClassCastException here, which the catch does not handle. Only KDBizException
            // becomes a failure response; other exceptions propagate.
            Map<String, Object> buttonViewInfoData = service.buildButtonViewInfo((Long) activityId);
            LOG.info("###OOnbrdServiceImpl.getButtonViewByActivityId buildButtonViewInfo:{}", buttonViewInfoData);
            return buildResultOk(buttonViewInfoData);
        } catch (KDBizException e) {
            LOG.error("###OnbrdShareServiceImpl.getButtonViewByActivityId.buildButtonViewInfo error:", e);
            return buildResultFail(e.getMessage());
        }
    }

    /**
     * Success responses carry only success and data, and data may itself be null or empty.
     */
    private Map<String, Object> buildResultOk(Map<String, Object> dataMap){
        Map<String, Object> responseMap = new HashMap<>(2);
        responseMap.put("success", true);
        responseMap.put("data", dataMap);
        return responseMap;
    }

    /**
     * Failure responses always include data as null and a message.
     */
    private Map<String, Object> buildResultFail(String failMsg){
        Map<String, Object> responseMap = new HashMap<>(2);
        responseMap.put("success", false);
        responseMap.put("data", null);
        responseMap.put("message", failMsg);
        return responseMap;
    }

    /**
     * 校验并返回检验数据
     *
     * @param validateKey : 校验策略的键，如 onbrd_checkin_status
     * @param params      : 形参:入参，实参：入参的Value。
     * @return success、data，失败时另含 message 错误信息描述
     */
    @Override
    public Map<String, Object> validateData(String validateKey, Map<String, Object> params) {
        LOG.info("###OOnbrdServiceImpl.validateData params:{}", params);
        if(StringUtils.isEmpty(validateKey)){
            return buildResultFail("validateKey is null");
        }
        // A key missing from the table has no strategy name, and an empty lookup result is
        // reported as not matched.
        AbstractValidateService service = (AbstractValidateService) ServiceFactory.getService(ONBRD_VALIDATE_DATA_MAP.get(validateKey));
        if(HRObjectUtils.isEmpty(service)){
            return buildResultFail("validateKey is not match");
        }
        try {
            // The key is passed on together with params, so the strategy can tell which validation
            // was requested. Only the size of the result is logged, or null when it is empty.
            Map<String, Object> validateInfoData = service.doValidate(validateKey, params);
            LOG.info("###OOnbrdServiceImpl.validateData.doValidate:{}", HRMapUtils.isEmpty(validateInfoData)?"null":validateInfoData.size());
            return buildResultOk(validateInfoData);
        } catch (KDBizException e) {
            LOG.error("###OnbrdShareServiceImpl.validateData.doValidate error:", e);
            return buildResultFail(e.getMessage());
        }
    }
}
