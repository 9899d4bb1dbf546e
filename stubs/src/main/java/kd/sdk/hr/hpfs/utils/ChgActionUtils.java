// Stand-in for the platform class: change-action lookups in the store.
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ChgActionUtils {
    /**
     * Ids of the enabled change actions (hpfs_chgaction, enable = "1") whose bill sources (multi-select
     * mulbillsource, rows' fbasedataid: an entity object with id or number = the entity) include the entity.
     */
    public static List<Long> getActionEnableByEntityId(String entityId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject action : Store.query("hpfs_chgaction", new QFilter("enable", "=", "1"))) {
            for (DynamicObject source : action.getDynamicObjectCollection("mulbillsource")) {
                Object ref = source.get("fbasedataid");
                boolean match = ref instanceof DynamicObject
                        ? entityId.equals(((DynamicObject) ref).getString("id"))
                                || entityId.equals(((DynamicObject) ref).getString("number"))
                        : entityId.equals(String.valueOf(ref != null ? ref : source.get("fbasedataid_id")));
                if (match) {
                    ids.add(action.getLong("id"));
                    break;
                }
            }
        }
        return ids;
    }
}
