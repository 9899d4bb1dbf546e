/*
 * Declares lookups that turn an id and a date into a Long vid for an organization or a job.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Date;

import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IQueryVidService {
    static IQueryVidService getInstance() {
        return ServiceFactory.getService(IQueryVidService.class);
    }

    Long queryOrgVid(Long beforeHiredepId, Date date);

    Long queryJobVid(Long beforeHiredepId, Date date);
}
