// Stand-in for the platform interface: developer parameters, read from the run's data.
//
// Developer parameters are records of the entity "standin_devparam": {"key": "staff_adminorg", "value": "..."}.
// The value is answered as text; no record gives null. Keys the module reads: hom_isfinishworkflow,
// sms_whitelist_enable, sms_whitelist_str, staff_adminorg, perserlen_startdate_field.
package kd.sdk.hr.hpfs.business.config.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IDevParamConfigService {
    String ENTITY = "standin_devparam";

    String queryBusinessValueByBusinessKey(String key);

    static IDevParamConfigService getInstance() {
        return key -> {
            List<DynamicObject> rows = Store.query(ENTITY, new QFilter("key", "=", key));
            Object value = rows.isEmpty() ? null : rows.get(0).get("value");
            return value == null ? null : value.toString();
        };
    }
}
