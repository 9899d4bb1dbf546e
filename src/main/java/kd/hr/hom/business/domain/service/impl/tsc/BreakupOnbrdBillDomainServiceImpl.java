/*
 * Exchanges the termination of onboarding with another service over a message queue.
 * sendBreakupOnbrdMsg turns each onboarding bill from the TSC data source into a successful
 * response payload and publishes it as JSON. handleBreakupOnbrdMsg applies an incoming payload: it
 * finds the candidate's bill through the application file id and writes the termination details
 * onto it.
 */
package kd.hr.hom.business.domain.service.impl.tsc;

import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.tsc.IBreakupOnbrdBillDomainService;
import kd.hr.hom.common.entity.tsc.OnbrdRespVal;
import kd.hr.hom.common.entity.tsc.ResponseDTO;
import kd.hr.hom.common.enums.OnbrdDataSourceEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 终止入职申请单domainService
 */
public class BreakupOnbrdBillDomainServiceImpl implements IBreakupOnbrdBillDomainService {

    private static final Log LOG = LogFactory.getLog(BreakupOnbrdBillDomainServiceImpl.class);
    /**
     * Target queue for every published breakup message.
     */
    private final static String BREAKUP_ONBRD_QUEUE = "kd.hr.service.message.tsc.tspr.breakuponbrd_queue";


    @Override
    public void sendBreakupOnbrdMsg(List<DynamicObject> onbrdBillList) {
        LOG.info("BreakupOnbrdBillDomainServiceImpl.sendBreakupOnbrdMsg.start onbrdBillList.size:{}", onbrdBillList.size());
        for (DynamicObject onbrdBill : onbrdBillList) {
            LOG.debug("BreakupOnbrdBillDomainServiceImpl.onbrdBill.[{}]", onbrdBill);
            String dataSource = onbrdBill.getString("datasource");
            // Bills from any other data source are skipped silently, so a list with no TSC bills
            // publishes nothing.
            if (!OnbrdDataSourceEnum.TSC.getValue().equals(dataSource)) continue;

            // The bill must carry a candidate reference. Its application file id is the key
            // handleBreakupOnbrdMsg uses to find the bill again.
            Long appFileId = onbrdBill.getDynamicObject("candidate").getLong("appfileid");
            Long breakupTypeDy = onbrdBill.getLong("breakuptype");
            Long breakupReasonDy = onbrdBill.getLong("breakupreason");
            String breakupRemarks = onbrdBill.getString("breakupremarks");

            OnbrdRespVal onbrdRespVal = new OnbrdRespVal();
            onbrdRespVal.setAppFileId(appFileId);
            onbrdRespVal.setBreakupTypeId(breakupTypeDy);
            onbrdRespVal.setBreakupReasonId(breakupReasonDy);
            onbrdRespVal.setBreakupRemarks(breakupRemarks);
            onbrdRespVal.setOfferNumber(onbrdBill.getString("offernumber"));
            onbrdRespVal.setOnbrdOfferId(onbrdBill.getLong("offerid"));
            ResponseDTO<OnbrdRespVal> responseDTO = new ResponseDTO<>();
            // Every message is marked type C and successful; the payload carries the breakup type,
            // reason and remarks alongside the offer number and offer id.
            responseDTO.setOnboardType("C");
            responseDTO.setResult(onbrdRespVal);
            responseDTO.setSuccess(Boolean.TRUE);
            LOG.info("send breakup onbrd message body : {}",  responseDTO);
            try {
                HRProducerServiceHelper.publish("tsc",
                        BREAKUP_ONBRD_QUEUE, SerializationUtils.toJsonString(responseDTO));
            } catch (Exception ex) {
                // A publish failure stops the loop and is rethrown with only the original message
                // text. Bills earlier in the list have already been published and stay published.
                throw new KDBizException(ex.getMessage());
            }
        }

    }


    @Override
    public void handleBreakupOnbrdMsg(OnbrdRespVal onbrdRespVal) {
        Long appFileId = onbrdRespVal.getAppFileId();
        LOG.info("BreakupOnbrdBillDomainServiceImpl.handleBreakupOnbrdMsg.start appFileId:{}", appFileId);

        // Only bills in enroll status 1 or 2 for this application file qualify. The update below
        // sets status 4, so a repeated message for an already-updated bill finds nothing and does
        // nothing.
        QFilter qFilter = new QFilter("enrollstatus", "in", ImmutableList.of("1", "2"));
        qFilter.and("candidate.appfileid", "=", appFileId);

        DynamicObject[] onbrdBillDys = OnbrdBillRepository.findOnbrdBills(
                "enrollstatus, breakuptype, breakupreason, breakupremarks, breakupdate", qFilter);

        if (ObjectUtils.isNotEmpty(onbrdBillDys)) {
            // When several bills match, only the first returned is updated; the breakup date is
            // the server's current time.
            DynamicObject onbrdBillDy = onbrdBillDys[0];
            onbrdBillDy.set("enrollstatus", "4");
            onbrdBillDy.set("breakuptype", onbrdRespVal.getBreakupTypeId());
            onbrdBillDy.set("breakupreason", onbrdRespVal.getBreakupReasonId());
            onbrdBillDy.set("breakupremarks", onbrdRespVal.getBreakupRemarks());
            onbrdBillDy.set("breakupdate", new Date());
            OnbrdBillRepository.saveOnbrdBillInfo(onbrdBillDy);
        }

    }
}
