// Stand-in for the platform class: reads application parameters from the run's data.
//
// Application parameters are records of the entity "standin_appparam":
//   {"appid": "1WXB5G9/BL46", "key": "checkinconfirm", "value": true, "org": 100}
// "org" (an id or a record) is optional: a record with the asked org wins, else a record without org
// answers for every org. "value" is answered as the run gives it (true, "1", 3 ...). No record: null.
// The app ids the module asks for: "1WXB5G9/BL46" (onboarding), "1XL6VIDTDRXN" (homisocr, futureeffect,
// homaiaudit), and "hpfs" for AppParamUtil.getHpfsAppParamOfBoolean (contract_onbrd).
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SystemParamServiceHelper {
    public static final String ENTITY = "standin_appparam";

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter("appid", "=", appParam.getAppId()),
                new QFilter("key", "=", key));
        DynamicObject anyOrg = null;
        for (DynamicObject row : rows) {
            Object org = row.get("org");
            if (org == null) {
                anyOrg = anyOrg == null ? row : anyOrg;
            } else if (appParam.getOrgId() != null && appParam.getOrgId().longValue() == row.getLong("org")) {
                return row.get("value");
            }
        }
        return anyOrg == null ? null : anyOrg.get("value");
    }
}
