/*
 * An onboarding request from the recruiting side: the applicant (application file name and number,
 * candidate, phone, e-mail, certificate, nationality, gender), the planned position (admin org,
 * work places, org, position, job, job level and grade), the employment terms (employment relation
 * type, onboarding type, employment date, probation, validity) and the recruiting source with the
 * offer. It arrives as JSON, so it is a bean with a no-arg constructor; references are ids and the
 * values are copied onto a new onboarding bill as they are.
 */
package kd.hr.hom.common.entity.tsc;

import java.util.Date;

/**
 * 招聘入职请求
 */
public class OnboardReqDTO {

    /**
     * 应聘档案姓名
     */
    private String appFileName;

    /**
     * 应聘档案编号
     */
    private String appFileNumber;

    /**
     * 候选人id
     */
    private Long candidateId;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 证件类型id
     */
    private Long certificateType;

    /**
     * 证件号码
     */
    private String certificateNumber;

    /**
     * 国籍id
     */
    private Long natreg;

    /**
     * 性别id
     */
    private Long gender;

    /**
     * 行政组织id
     */
    private Long peadminorg;

    /**
     * 工作地id
     */
    private Long placework;

    /**
     * 合同工作地id
     */
    private Long agreePlacework;

    /**
     * 组织id
     */
    private Long org;

    /**
     * 岗位id
     */
    private Long peposition;

    /**
     * 职位id
     */
    private Long pejob;

    /**
     * 职级id
     */
    private Long joblevel;

    /**
     * 职等id
     */
    private Long jobgrade;

    /**
     * 用工关系类型id
     */
    private Long emprelationtype;

    /**
     * 入职类型id
     */
    private Long laborRelTypeCls;

    /**
     * 预计入职日期
     */
    private Date pemploymenttime;

    /**
     * 是否有试用期
     */
    private Boolean havePeriodTerm;

    /**
     * 有效期至
     */
    private Date validityTerm;

    /**
     * 试用期
     */
    private Integer pperiodterm;

    /**
     * 试用期单位
     */
    private String pperiodtermunit;

    /**
     * 招聘类型id
     */
    private Long recrutyp;

    /**
     * 招聘来源id
     */
    private Long resacqmthd;

    /**
     * offer编号
     */
    private String offerNumber;

    /**
     * offer id
     */
    private Long offerId;

    /**
     * Bean property names for JSON come from each getter and setter pair, so renaming any accessor
     * here changes the key the recruiting side must send. Every setter stores what it gets, with
     * no check or default.
     */
    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    public String getAppFileNumber() {
        return appFileNumber;
    }

    public void setAppFileNumber(String appFileNumber) {
        this.appFileNumber = appFileNumber;
    }

    /**
     * Reference fields are Long wrappers, so a key missing from the incoming JSON stays null here,
     * not 0, and callers can tell unset from a real id.
     */
    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The certificate type and certificate number are kept apart, and nothing here checks that the
     * number fits the type.
     */
    public Long getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(Long certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public Long getNatreg() {
        return natreg;
    }

    public void setNatreg(Long natreg) {
        this.natreg = natreg;
    }

    /**
     * Gender is a reference id here, unlike IDCardInfo, where true means male. Mapping between the
     * two needs a lookup, not a cast.
     */
    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Long getPeadminorg() {
        return peadminorg;
    }

    public void setPeadminorg(Long peadminorg) {
        this.peadminorg = peadminorg;
    }

    /**
     * The work place and the contract work place are independent ids. Both may be set to different
     * places or left null.
     */
    public Long getPlacework() {
        return placework;
    }

    public void setPlacework(Long placework) {
        this.placework = placework;
    }

    public Long getAgreePlacework() {
        return agreePlacework;
    }

    public void setAgreePlacework(Long agreePlacework) {
        this.agreePlacework = agreePlacework;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getPeposition() {
        return peposition;
    }

    public void setPeposition(Long peposition) {
        this.peposition = peposition;
    }

    public Long getPejob() {
        return pejob;
    }

    public void setPejob(Long pejob) {
        this.pejob = pejob;
    }

    /**
     * The job level and the job grade are separate ids, and nothing here ties either one to the
     * job or the position.
     */
    public Long getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(Long joblevel) {
        this.joblevel = joblevel;
    }

    public Long getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(Long jobgrade) {
        this.jobgrade = jobgrade;
    }

    public Long getEmprelationtype() {
        return emprelationtype;
    }

    public void setEmprelationtype(Long emprelationtype) {
        this.emprelationtype = emprelationtype;
    }

    public Long getLaborRelTypeCls() {
        return laborRelTypeCls;
    }

    public void setLaborRelTypeCls(Long laborRelTypeCls) {
        this.laborRelTypeCls = laborRelTypeCls;
    }

    /**
     * The getter returns the same Date instance the field holds, so a caller that changes it also
     * changes this request.
     */
    public Date getPemploymenttime() {
        return pemploymenttime;
    }

    public void setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
    }

    /**
     * Boolean, not boolean, so null means the sender did not say. This flag is stored apart from
     * pperiodterm and pperiodtermunit, so false with a term of 3 is kept as it comes.
     */
    public Boolean getHavePeriodTerm() {
        return havePeriodTerm;
    }

    public void setHavePeriodTerm(Boolean havePeriodTerm) {
        this.havePeriodTerm = havePeriodTerm;
    }

    /**
     * The validity end date is independent of pemploymenttime, and no ordering between the two
     * dates is enforced here.
     */
    public Date getValidityTerm() {
        return validityTerm;
    }

    public void setValidityTerm(Date validityTerm) {
        this.validityTerm = validityTerm;
    }

    /**
     * The probation length is read together with pperiodtermunit. For example, 3 with a month unit
     * means three months, and the unit string is stored as free text.
     */
    public Integer getPperiodterm() {
        return pperiodterm;
    }

    public void setPperiodterm(Integer pperiodterm) {
        this.pperiodterm = pperiodterm;
    }

    public String getPperiodtermunit() {
        return pperiodtermunit;
    }

    public void setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
    }

    public Long getRecrutyp() {
        return recrutyp;
    }

    public void setRecrutyp(Long recrutyp) {
        this.recrutyp = recrutyp;
    }

    /**
     * The recruiting source and the recruiting type are distinct reference ids, and either may be
     * null.
     */
    public Long getResacqmthd() {
        return resacqmthd;
    }

    public void setResacqmthd(Long resacqmthd) {
        this.resacqmthd = resacqmthd;
    }

    /**
     * The offer is carried both by number and by id. OnbrdRespVal sends both back, as offerNumber
     * and onbrdOfferId, when a bill is broken up.
     */
    public String getOfferNumber() {
        return offerNumber;
    }

    public void setOfferNumber(String offerNumber) {
        this.offerNumber = offerNumber;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }
}
