/*
 * Consumes workflow callback messages for onboarding activities and applies each one through the
 * activity domain service inside a transaction. A message is processed only when it is a Map whose
 * "eventType" is blank, and "bizBillId" becomes an "onbrd" equality filter for the domain call. On
 * success the message is acknowledged after the transaction closes. On failure the transaction is
 * marked for rollback and the message is denied.
 */
package kd.hr.hom.business.application.impl.mq;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;

/**
 * @description 工作流处理新入职业务活动回调消费类
 */
public class ActivityConsumer extends HRMessageConsumer {
    private static final Log LOG = LogFactory.getLog(ActivityConsumer.class);


    @Override
    public void consumeMessage(Object o, String tag, boolean redeliver, MessageAcker messageAcker) {
        LOG.info(MessageFormat.format("ActivityConsumer.onMessage-start-obj is {0}", o));
        if (o instanceof Map) {
            Map<String, String>  map = (Map<String, String> )o;
            Long bizBillId;
            String eventType = map.getOrDefault("eventType", "");
            LOG.info(MessageFormat.format("ActivityConsumer.onMessage-eventType is {0}", eventType));
            // Any non-blank eventType ends handling here, before either ack or deny is called;
            // only messages with no or empty eventType reach the domain service.
            if (StringUtils.isNotBlank(eventType)) {
                return;
            }

            bizBillId = HRJSONUtils.getLongValOfCustomParam(map.get("bizBillId"));
            QFilter onbrdFilter = new QFilter("onbrd","=",bizBillId);

            // Opening the transaction before the call lets the domain work be rolled back as one
            // unit if it throws.
            TXHandle txHandle = TX.required();
            try {
                IActivityDomainService.getInstance().workflowToDealActivityData(map,onbrdFilter);
            } catch (Exception e) {
                LOG.error("ActivityConsumer.onMessage-end-bizBillId {},exception_is",bizBillId,e);
                // Rollback is marked before close runs in the finally block, so the close on this
                // path ends the transaction without keeping the changes.
                txHandle.markRollback();
                messageAcker.deny(tag);
                return;
            } finally {
                if (txHandle != null) {
                    txHandle.close();
                }
            }
            // Ack comes only after the finally block has closed the transaction, so a message is
            // confirmed only once its changes have been handled by close.
            messageAcker.ack(tag);
            LOG.info(MessageFormat.format("ActivityConsumer.onMessage-end-bizBillId is {0}", bizBillId));
        }
    }

}
