/*
 * Application service for onboarding application bills. Create and update go straight to
 * ICreateOnbrdBillDomainService. Lookups by candidate id or bill number build a single equality
 * QFilter and ask IOnbrdBillDomainService for one bill. The deprecated generateOnbrdBill builds a
 * bill in three fixed steps: a blank bill from the hom_onbrdbilltpl form model, then field copying
 * from an OnboardReqDTO, then bill number, process status, creator and modifier. The bill is
 * returned without being saved by this class.
 */
package kd.hr.hom.business.application.service.impl.tsc;

import java.util.HashMap;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.business.datamodel.DynamicFormModelProxy;
import kd.hr.hom.business.application.service.tsc.IOnbrdBillService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.tsc.ICreateOnbrdBillDomainService;
import kd.hr.hom.common.entity.tsc.OnboardReqDTO;
import kd.hr.hom.common.enums.BillStatusEnum;

/**
 * description: 入职申请单应用服务实现类
 *
 */
public class OnbrdBillServiceImpl implements IOnbrdBillService {

    private static final Log LOG = LogFactory.getLog(OnbrdBillServiceImpl.class);

    /**
     * 创建入职申请单单据
     *
     * @param onbrdBill
     */
    @Override
    public void createOnbrdBill(DynamicObject onbrdBill) {
        ICreateOnbrdBillDomainService.getInstance().createOnbrdBill(onbrdBill);
    }

    /**
     * 更新入职申请单单据
     *
     * @param onbrdBill
     */
    @Override
    public void updateOnbrdBill(DynamicObject onbrdBill) {
        ICreateOnbrdBillDomainService.getInstance().updateOnbrdBill(onbrdBill);
    }

    /**
     * 根据候选人ID获取入职申请单单据
     *
     * @param candidateId
     * @return
     */
    @Override
    public DynamicObject getOnbrdBillByCandidateId(Long candidateId) {
        // An equality filter on the candidate field; the id is passed through as given, with no
        // null check here.
        QFilter qFilter = new QFilter("candidate", "=", candidateId);
        return IOnbrdBillDomainService.getInstance().findOnbrdBill(null, qFilter.toArray());
    }

    /**
     * 根据单据编号获取入职申请单信息
     *
     * @param billNo 单据编号
     * @return 入职申请单信息
     */
    @Override
    public DynamicObject getOnbrdBillByBillNo(String billNo) {
        QFilter qFilter = new QFilter("billno", "=", billNo);
        return IOnbrdBillDomainService.getInstance().findOnbrdBill(null, qFilter.toArray());
    }

    /**
     * 将入职申请数据转换为入职申请单
     *
     * @param reqDTO 入职申请数据
     * @return
     */
    @Override
    @Deprecated
    public DynamicObject generateOnbrdBill(OnboardReqDTO reqDTO) {
        // The steps run in this order: the object must exist before fields are set, and the code
        // rule receives the bill only after the request fields have been copied in.
        DynamicObject onbrdBill = getOnbrdBillHandle();
        convertTSC2OnbrdBillHandle(onbrdBill,reqDTO);
        setOnbrdBillHandle(onbrdBill);
        return onbrdBill;
    }

    /**
     * 设置入职申请单基础信息
     * @param onbrdBill
     */
    private void setOnbrdBillHandle(DynamicObject onbrdBill){
        // 单据编号
        String billNo = (new OnbrdInfoInitService()).getNumberByCodeRule("hom_onbrdbillbase", "", onbrdBill);
        // The number comes from the code rule for hom_onbrdbillbase, although the object was
        // created from the hom_onbrdbilltpl form.
        onbrdBill.set("billno", billNo);
        // 业务状态
        onbrdBill.set("processstatus", "1");
        // 创建人、修改人
        onbrdBill.set("creator", 1L);
        // Creator and modifier are both set to the fixed id 1, not taken from the current user.
        onbrdBill.set("modifier", 1L);
    }

    /**
     * 获取入职申请单基础实体对象
     * @return
     */
    private DynamicObject getOnbrdBillHandle(){
        // 初始化一条默认的入职申请单单据信息
        DynamicFormModelProxy modelProxy = new DynamicFormModelProxy("hom_onbrdbilltpl", UUID.randomUUID().toString(),
                new HashMap<>());
        // Each call builds its own form model under a new random page id, so generated bills never
        // share a model instance.
        return (DynamicObject) modelProxy.createNewData();
    }

    /**
     * 证件类型对象放置
     * @param certificateTypeId
     * @return
     */
    private DynamicObject getCertificateTypeHandle(Long certificateTypeId){
        // A null or zero id counts as no certificate type. The field is then set to null, and no
        // lookup of id 0 is made.
        if(null == certificateTypeId || 0 == certificateTypeId){
            return null;
        }else{
            return HomCommonRepository.queryDynamicObjectByPk("hbss_credentialstype", null,
                    certificateTypeId);
        }
    }

    /**
     * enroll系统入职申请字段和入职管理平台对齐
     * @param onbrdBill
     * @param reqDTO
     */
    private void  convertTSC2OnbrdBillHandle(DynamicObject onbrdBill,OnboardReqDTO reqDTO){

        onbrdBill.set("ba_em_name", reqDTO.getAppFileName());
        // The application file number also fills resumeno below, so the two fields always hold the
        // same value.
        onbrdBill.set("candidatenumber", reqDTO.getAppFileNumber());
        onbrdBill.set("candidate", reqDTO.getCandidateId());
        onbrdBill.set("phone", reqDTO.getPhone());
        onbrdBill.set("peremail", reqDTO.getEmail());
        // Certificate type is stored as a loaded object, while the other references, such as org
        // and position, are set from the raw DTO values.
        onbrdBill.set("certificatetype", getCertificateTypeHandle(reqDTO.getCertificateType()));
        onbrdBill.set("certificatenumber", reqDTO.getCertificateNumber());
        onbrdBill.set("nationality", reqDTO.getNatreg());
        onbrdBill.set("gender", reqDTO.getGender());
        onbrdBill.set("ba_po_adminorg", reqDTO.getPeadminorg());
        onbrdBill.set("ba_po_workplace", reqDTO.getPlacework());
        onbrdBill.set("ba_po_ctrworkplace", reqDTO.getAgreePlacework());
        // The same DTO value is written to both org and org_id.
        onbrdBill.set("org", reqDTO.getOrg());
        onbrdBill.set("org_id", reqDTO.getOrg());
        onbrdBill.set("ba_po_position", reqDTO.getPeposition());
        onbrdBill.set("ba_po_job", reqDTO.getPejob());
        onbrdBill.set("ajoblevel", reqDTO.getJoblevel());
        onbrdBill.set("ajobgrade", reqDTO.getJobgrade());
        onbrdBill.set("ba_e_laborreltype", reqDTO.getEmprelationtype());
        // onbrdtype takes the labor relation type class, while ba_e_laborreltype above takes the
        // employment relation type.
        onbrdBill.set("onbrdtype", reqDTO.getLaborRelTypeCls());
        onbrdBill.set("b_effectivedate", reqDTO.getPemploymenttime());
        onbrdBill.set("isprobation", reqDTO.getHavePeriodTerm());
        onbrdBill.set("validuntil", reqDTO.getValidityTerm());
        onbrdBill.set("probationtime", reqDTO.getPperiodterm());
        onbrdBill.set("perprobationtime", reqDTO.getPperiodtermunit());
        onbrdBill.set("recruittype", reqDTO.getRecrutyp());
        onbrdBill.set("recruitsource", reqDTO.getResacqmthd());
        onbrdBill.set("resumeno", reqDTO.getAppFileNumber());
        onbrdBill.set("offernumber", reqDTO.getOfferNumber());
        onbrdBill.set("offerid", reqDTO.getOfferId());
        // 单据状态
        onbrdBill.set("billstatus", BillStatusEnum.SAVE.getCode());

    }

}
