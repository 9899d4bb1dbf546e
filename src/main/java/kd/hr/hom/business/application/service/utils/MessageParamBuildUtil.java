/*
 * Adds position-related template variables to a message parameter map, only for hom_onbrdbilltpl
 * messages. It loads the bill by the message's business data id and sets positiontype to a
 * localized label and positionname to a name. The position name is used when present, and the job
 * name otherwise.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.common.entity.MessageDTO;

public class MessageParamBuildUtil {

    public static void buildSpecialParam(Map<String, Object> params, MessageDTO messageDto) {
        Long bizDataId = messageDto.getBizDataId();
        String entityNumber = messageDto.getEntityNumber();
        // An empty entity number leaves params untouched, as does any entity number other than
        // hom_onbrdbilltpl, through the default branch.
        if (HRStringUtils.isEmpty(entityNumber)) {
            return;
        }
        switch (entityNumber) {
            case "hom_onbrdbilltpl":
                DynamicObject onbrdBill = HomCommonRepository.queryDynamicObjectByPk(entityNumber, "", bizDataId);
                // If no bill is found for bizDataId, params are left unchanged.
                if (HRObjectUtils.isEmpty(onbrdBill)) {
                    return;
                }
                // Null names become "" so the emptiness tests below stay simple.
                String positionName = Optional.ofNullable(onbrdBill.getString("ba_po_position.name")).orElse("");
                String jobName = Optional.ofNullable(onbrdBill.getString("ba_po_job.name")).orElse("");
                // The position wins when both names are set. If both are empty, neither key is
                // written, so any earlier values in params stay as they were.
                if (HRStringUtils.isNotEmpty(positionName)) {
                    String positionMsg =  ResManager.loadKDString("岗位", "SendMessageServiceImpl_4",
                            "hr-hom-business", new Object[0]);
                    params.put("positiontype", positionMsg);
                    params.put("positionname", positionName);
                } else if ((HRStringUtils.isEmpty(positionName)) && (HRStringUtils.isNotEmpty(jobName))) {
                    String positionMsg =  ResManager.loadKDString("职位", "SendMessageServiceImpl_6",
                            "hr-hom-business", new Object[0]);
                    params.put("positiontype", positionMsg);
                    // 消息模板中组织变量对应岗位或者职位
                    params.put("positionname", jobName);
                }
                break;
            default:
                break;
        }
    }
}
