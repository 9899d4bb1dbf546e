/*
 * Declares reservation handling for an onboarding bill: making or changing a reservation,
 * cancelling one, and checking handlers. Each operation reports only a boolean.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IOnbrdReservationService {

    static IOnbrdReservationService getInstance() {
        // Each call passes this interface's class to ServiceFactory.getService.
        return ServiceFactory.getService(IOnbrdReservationService.class);
    }

    /**
     * 预约、预约修改逻辑处理
     *
     * @param view
     * @param argObj
     * @param onBrdId
     * @param onBoardBill
     * @return
     */
    boolean doReservation(IFormView view, Long argObj, Date onBrdId, DynamicObject onBoardBill);

    /**
     * 取消预约逻辑处理
     *
     * @param iFormView
     * @param onBrdId
     * @return
     */
    boolean cancelReservation(IFormView iFormView, Long onBrdId);

    /**
     * 校验入职交接人员
     *
     * @param id
     * @return
     */
    boolean validHandlers(Long id);

}
