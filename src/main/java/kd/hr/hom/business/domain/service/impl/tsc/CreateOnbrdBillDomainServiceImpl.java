/*
 * Persists onboarding bills. Creation logs the candidate number and id and saves through the
 * onboarding bill repository. Updating logs the candidate number and writes the object through the
 * common repository under the hom_onbrdbilltpl entity.
 */
package kd.hr.hom.business.domain.service.impl.tsc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.tsc.ICreateOnbrdBillDomainService;

/**
 * @Description 创建入职申请单domain实现类
 */
public class CreateOnbrdBillDomainServiceImpl implements ICreateOnbrdBillDomainService {

    private static final Log LOG = LogFactory.getLog(CreateOnbrdBillDomainServiceImpl.class);

    @Override
    public void createOnbrdBill(DynamicObject onbrdBill) {
        LOG.info("CreateOnbrdBillDomainServiceImpl.createOnbrdBill candidateNumber -> {}", onbrdBill.getString("candidatenumber"));
        LOG.info("CreateOnbrdBillDomainServiceImpl.createOnbrdBill candidateid -> {}", onbrdBill.getString("candidate"));
        OnbrdBillRepository.saveOnbrdBillInfo(onbrdBill);
    }

    @Override
    public void updateOnbrdBill(DynamicObject onbrdBill) {
        LOG.info("CreateOnbrdBillDomainServiceImpl.createOnbrdBill candidateNumber -> {}", onbrdBill.getString("candidatenumber"));
        // The update goes through the generic repository with an explicit entity name, not through
        // the onboarding bill save that createOnbrdBill uses.
        HomCommonRepository.updateDynamicObject("hom_onbrdbilltpl", onbrdBill);
    }

}
