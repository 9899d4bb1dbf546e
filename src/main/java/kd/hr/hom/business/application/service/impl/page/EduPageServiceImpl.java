/*
 * Looks up a diploma number in hbss_diploma and returns its id as a string, or null when no
 * diploma has that number.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.service.page.IEduPageService;
import kd.hr.hom.business.domain.common.HomCommonRepository;

public class EduPageServiceImpl implements IEduPageService {
    @Override
    public String educationNumberToId(String number) {
        DynamicObject diploma =
            HomCommonRepository.queryDynamicObject("hbss_diploma", "id", new QFilter("number", "=", number));
        // An empty result object is handled like no match.
        if (!HRObjectUtils.isEmpty(diploma)) {
            return diploma.getString("id");
        }
        return null;
    }
}
