/*
 * Declares one way of executing an onboarding bill (break up, confirm, ...): a validation and the
 * execution itself, each answering success and a message. Implementations are ServiceLoader
 * providers picked by their @Service value through ServiceFactory.getImplService.
 */
package kd.hr.hom.business.domain.service.onbrd;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

public interface IOnbrdBillExecuteService {

    /**
     * 校验入职申请单
     */
    Tuple<Boolean, String> validateOnbrdBill(DynamicObject onbrdBill);

    /**
     * 执行入职申请单
     */
    Tuple<Boolean, String> executeOnbrdBill(DynamicObject onbrdBill, String remark);
}
