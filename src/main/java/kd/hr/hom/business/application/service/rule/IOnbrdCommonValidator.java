/*
 * Declares the common onboarding validation steps, each taking the same list of HomCommonWrapper
 * rows: filling defaults, checking data format, duplicate checks on basic info, certificate,
 * phone, employee number and email, and checks on numbers and virtual org classification.
 * setDefaultValueBeforeValidate is documented as the pre-check that fills defaults, so it is meant
 * to run before the other checks on the same list.
 */
package kd.hr.hom.business.application.service.rule;

import java.util.List;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.HomCommonWrapper;

public interface IOnbrdCommonValidator {

    /**
     * Resolves the registered implementation from ServiceFactory.
     */
    public static IOnbrdCommonValidator getInstance() {
        return ServiceFactory.getService(IOnbrdCommonValidator.class);
    }

    /**
     * 预校验，赋默认值
     *
     * @param wrapperList
     */
    void setDefaultValueBeforeValidate(List<HomCommonWrapper> wrapperList);


    /**
     * 数据格式校验
     *
     * @param wrapperList
     */
    void validateDataFormat(List<HomCommonWrapper> wrapperList);


    /**
     * 基本信息查重
     *
     * @param wrapperList
     */
    void judgeIfDuplicate(List<HomCommonWrapper> wrapperList);

    /**
     * 判断证件是否重复
     *
     * @param wrapperList
     */
    void judgeCertificateIfDuplicate(List<HomCommonWrapper> wrapperList);

    /**
     * 判断手机号是否重复
     *
     * @param wrapperList
     */
    void judgePhoneIfDuplicate(List<HomCommonWrapper> wrapperList);

    /**
     * 判断工号是否重复
     *
     * @param wrapperList
     */
    void judgeEmployeenoIfDuplicate(List<HomCommonWrapper> wrapperList);

    /**
     * 判断邮箱是否重复
     * @param wrapperList
     */
    void judgeEmailIfDuplicate(List<HomCommonWrapper> wrapperList);

    /**
     * 员工编号和员工姓名校验
     * @param wrapperList
     */
    void validNumber(List<HomCommonWrapper> wrapperList);

    void validExtendEmployeeno(List<HomCommonWrapper> wrapperList);

    /**
     * 组织虚拟分类校验
     * @param wrapperList
     */
    void validateVirtuallyOrg(List<HomCommonWrapper> wrapperList);
}
