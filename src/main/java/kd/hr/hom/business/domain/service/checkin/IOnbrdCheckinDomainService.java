/*
 * Declares resetting the onboarding bills matched by a filter after an overdue check-in.
 */
package kd.hr.hom.business.domain.service.checkin;

import kd.bos.orm.query.QFilter;

public interface IOnbrdCheckinDomainService {

    /**
     * 逾期未报到
     */
    void overdueCheckin(QFilter qFilter);
}
