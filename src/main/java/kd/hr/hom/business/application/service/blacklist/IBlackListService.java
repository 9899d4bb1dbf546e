/*
 * Declares the blacklist lookup contract, obtained through ServiceFactory, plus the map keys used
 * for a candidate's name, phone, email, ID card type and card number.
 */
package kd.hr.hom.business.application.service.blacklist;

import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IBlackListService {

    public static IBlackListService getInstance(){
        return ServiceFactory.getService(IBlackListService.class);
    }

    String NAME = "name";
    String PHONE = "phone";
    String EMAIL = "email";
    String CARD_TYPE = "cardtype";
    String CARD_NUMBER = "cardnumber";

    /**
     * Both queries take and return plain maps keyed by the constants above.
     */
    Map<String,Object> queryBlackList(Map<String,Object> argMap);

    Map<String,Object> queryBlackListSingle(Map<String,Object> argMap);
}
