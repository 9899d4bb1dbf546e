/*
 * Returns a fixed OK/Cancel confirmation for the checkinoverdue operation on hom_exceptioncheckin.
 * The message warns that confirming clears the selected people's reservation information and
 * resets their reservation status. switchStrategy delegates to buildConfirmShowParameter.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

public class BuildNotCheckInFormStrategy implements IBuildShowFormStrategyService{

    @Override
    public Object switchStrategy(Long billId, Map<String, Object> params) {
        return this.buildConfirmShowParameter(billId, params);
    }

    @Override
    public Map<String, Object> buildConfirmShowParameter(Long billId, Map<String, Object> params) {
        // The map is the same whatever billId and params hold, and it carries five entries.
        Map<String, Object> result = new HashMap<>(8);
        result.put("operationKey", "checkinoverdue");
        result.put("formId", "hom_exceptioncheckin");
        result.put("message", ResManager.loadKDString("点击“确定”后，将清空所选待入职人员的预约信息，并重置预约状态为“待预约”，请确认。", "BuildNotCheckInFormStrategy_0", "hr-hom-business"));
        result.put("option", MessageBoxOptions.OKCancel);
        result.put("callBackEventStatus", MessageBoxResult.Yes);
        return result;
    }
}
