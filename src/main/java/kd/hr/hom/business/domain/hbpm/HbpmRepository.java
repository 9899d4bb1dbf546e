/*
 * Calls the queryPosition and queryJobLevelGradeRangeAndScmOfPositionVersion operations of the
 * hbpm IPositionService through HRMServiceHelper and casts each untyped result to HrApiResponse.
 */
package kd.hr.hom.business.domain.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

public class HbpmRepository {
    private static final String HBPM = "hbpm";
    private static final String IPOSITIONSERVICE = "IPositionService";
    private static final String QUERYPOSITION = "queryPosition";
    private static final String QUERYJOBLEVELGRADERANGEANDSCMOFPOSITIONVERSION = "queryJobLevelGradeRangeAndScmOfPositionVersion";

    public static HrApiResponse<List<DynamicObject>> getHrIposition(List<Long> ids){
        Object invokeHRMPService = HRMServiceHelper
            .invokeHRMPService(HBPM, IPOSITIONSERVICE, QUERYPOSITION, new Object[]{ids, "orgdesignbu"});
        // The cast is unchecked: a result of another class fails here with ClassCastException,
        // while mismatched generic contents surface only when read.
        return (HrApiResponse<List<DynamicObject>>)invokeHRMPService;
    }

    public static HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> ids){
        // The current time is passed as the second argument and is taken fresh on every call.
        Object invokeHRMPService = HRMServiceHelper
            .invokeHRMPService(HBPM, IPOSITIONSERVICE, QUERYJOBLEVELGRADERANGEANDSCMOFPOSITIONVERSION,
                new Object[] {ids, new Date()});
        return (HrApiResponse<Map<String, Object>>)invokeHRMPService;
    }
}
