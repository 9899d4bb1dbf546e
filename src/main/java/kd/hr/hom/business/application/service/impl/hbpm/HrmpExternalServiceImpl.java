/*
 * Forwards queries about admin orgs, positions, jobs and staff dimensions to other HR applications
 * through HRMServiceHelper.invokeHRMPService. Each call names the target app, service interface
 * and method, and packs the arguments into an Object array in the order the remote method takes
 * them. Each result is cast to the interface's return type; Java checks only the raw type at
 * runtime, so the key and value types inside a returned map or response are not verified here.
 */
package kd.hr.hom.business.application.service.impl.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;

public class HrmpExternalServiceImpl implements IHrmpExternalService {
    private static final Log LOG = LogFactory.getLog(HrmpExternalServiceImpl.class);

    /**
     * Calls haos's batch admin-org query with the ids, check date and selectprofiles in that order
     * and returns its map as received.
     */
    @Override
    public Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> adminOrgBoIdList, Date checkDate,
                                                                       String selectprofiles) {
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap",
                new Object[]{adminOrgBoIdList, checkDate, selectprofiles});
    }

    /**
     * Positions come from hbpm, and the result stays wrapped in HrApiResponse rather than being
     * unwrapped to a bare map.
     */
    @Override
    public HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> positionBoIdList, Date checkDate,
                                                                     String selectprofiles) {
        return (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService",
                "queryPositionHis", new Object[]{positionBoIdList, checkDate, selectprofiles});
    }

    /**
     * Returns hbjm's raw HrApiResponse, so callers must read its data themselves.
     */
    @Override
    public HrApiResponse invokeQueryJobHisInfoByBoIdToMap(List<Long> jobBoId, Date checkDate) {
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobHisInfoByBoIdToMap", new Object[]{jobBoId, checkDate});
    }

    /**
     * Logs the ids and date before the hbjm call and the result after it; the map is returned as
     * received.
     */
    @Override
    public Map<Long, String> queryJobClassLongNameByJobAndBsedToMap(List<Long> jobBoId, Date checkDate) {
        LOG.info("queryJobClassLongNameByJobAndBsedToMap jobBoIds:{},date:{}", jobBoId, checkDate);
        Map<Long, String> result = (Map<Long, String>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobClassLongNameByJobAndBsedToMap", new Object[]{jobBoId, checkDate});
        LOG.info("queryJobClassLongNameByJobAndBsedToMap result:{}", result);
        return result;
    }

    /**
     * Single-argument call to haos's staff service, with the page key and the response both
     * logged.
     */
    @Override
    public StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String pageKey) {
        LOG.info("queryStaffDynamicdimension pageKey:{}", pageKey);
        StaffResponse<List<Map<String, String>>> result = (StaffResponse<List<Map<String, String>>>) HRMServiceHelper
                .invokeHRMPService("haos", "IHAOSStaffService", "queryStaffDynamicdimension",
                        new Object[]{pageKey});
        LOG.info("queryStaffDynamicdimension result:{}", result);
        return result;
    }
}
