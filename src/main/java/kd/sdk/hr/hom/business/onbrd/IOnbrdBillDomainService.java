/*
 * Onboarding bill domain service offered to other applications: whether the holders of some
 * certificates are former employees. The module's OnbrdBillDomainService implements it next to
 * the business interface of the same simple name, so the lookup by simple name returns it.
 */
package kd.sdk.hr.hom.business.onbrd;

import java.util.List;
import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * @Description 入职申请领域服务接口
 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return ServiceFactory.getService(IOnbrdBillDomainService.class);
    }

    /**
     * 通过证件号码和证件类型判断人员是否为前任员工
     *
     * @param credentialsNumbers 证件号码集合
     * @param credentialsType    证件类型
     * @return key:证件号码 value:前任员工信息，bb_em_tid 为员工id
     */
    Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> credentialsNumbers, Long credentialsType);
}
