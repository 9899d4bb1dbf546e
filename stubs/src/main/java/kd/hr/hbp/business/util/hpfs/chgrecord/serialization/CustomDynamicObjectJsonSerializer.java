// Stand-in for the platform class: turns change-record data (records) into JSON text and back.
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Json;

/**
 * JSON form: the record's properties as an object; nested records as objects, entry rows as arrays of
 * objects, dates as "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm:ss"), multi-language text as its text. Privacy
 * settings are passed through but not applied: values are kept in clear.
 */
public class CustomDynamicObjectJsonSerializer {
    public static String convertDynamicObjectToJson(DynamicObject record, String privacyPropJson) {
        return JSON.toJSONString(Json.toPlain(record));
    }

    /** A record of entityNumber built from the JSON; references are kept as the nested objects the JSON holds. */
    public static DynamicObject parseDynamicObjectJsonWithoutLoadReference(DynamicObject chgRecord, String json,
            String entityNumber, String privacyPropJson) {
        JSONObject fields = JSON.parseObject(json);
        return fields == null ? null : Json.record(entityNumber, (Map<String, Object>) fields);
    }
}
