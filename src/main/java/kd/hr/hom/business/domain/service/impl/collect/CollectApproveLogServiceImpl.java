/*
 * Writes the approval log of collect activities in hom_collectapprovelog. When the collect
 * template asks for no approval, the approve trigger marks the activity REMIT (approval waived)
 * and remitApproveCollectLog records that outcome: one log row linked to the collect activity,
 * with the REMIT status, the current user and the time.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;

public class CollectApproveLogServiceImpl implements ICollectApproveLogService {

    private static final Log LOG = LogFactory.getLog(CollectApproveLogServiceImpl.class);

    /**
     * 免审：记录采集活动无需审批、直接通过
     *
     * @param collectId 采集活动id
     */
    @Override
    public void remitApproveCollectLog(long collectId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_collectapprovelog");
        DynamicObject approveLog = hrBaseServiceHelper.generateEmptyDynamicObject();
        // The log links to the collect activity the same way hom_collectgroupstatus does.
        approveLog.set("collectactivity", collectId);
        approveLog.set("approvestatus", CollectApproveStatusEnum.REMIT.getStatus());
        approveLog.set("creator", RequestContext.getOrCreate().getCurrUserId());
        approveLog.set("createtime", new Date());
        hrBaseServiceHelper.saveOne(approveLog);
        LOG.info("remitApproveCollectLog collectId:{}", collectId);
    }
}
