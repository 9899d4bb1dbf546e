/*
 * Declares a certificate-data validation contract reached through ServiceFactory, whose two
 * validate overloads return a String-to-String map, one of them scoped by an int certificate enum
 * code.
 */
package kd.hr.hom.business.application.service.hbp;

import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHrCertCommonAppService {

    static IHrCertCommonAppService getInstance() {
        return ServiceFactory.getService(IHrCertCommonAppService.class);
    }

    /**
     * 证照数据校验
     *
     * @param cert 证照枚举
     */
    Map<String, String> validate(int cert);

    /**
     * 证照数据校验
     */
    Map<String, String> validate();
}
