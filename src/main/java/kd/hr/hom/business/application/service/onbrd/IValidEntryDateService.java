/*
 * Declares checks of an entry date against a quit date for wrapped entities, for bill arrays, and
 * for a form view when a property changes.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.HomCommonWrapper;

public interface IValidEntryDateService {

    static IValidEntryDateService getInstance() {
        return ServiceFactory.getService(IValidEntryDateService.class);
    }

    /**
     * Returns nothing, so the caller gets no result value back from this call.
     */
    void validEntryDateOfQuitDateByMultiEntity(List<HomCommonWrapper> wrappers);

    /**
     * Reports one Optional<String> per bill, keyed by Long, in the same shape as the start and
     * confirm field checks.
     */
    Map<Long, Optional<String>> validEntryDateOfQuitDate(DynamicObject[] billsDy, boolean isPreserveStartDate);

    /**
     * 属性变更时校验入职日期
     * @param view
     * @return
     */
    Optional<String> validEntryDateByPropertyChanged(IFormView view);
}
