// Stand-in for the platform class: builds the rows (paramentry) of a person-file change record.
package kd.sdk.hr.hpfs.utils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import standin.Apps;
import standin.Store;

/**
 * A change-record row carries: paramchgmode (change mode, "0" = new data), paramchgentity (the changed
 * entity: a bos_entityobject record with id and number = the entity number), paramdataid (id of the changed
 * record), paramdatabefore_tag / paramdataafter_tag (the record before / after as JSON),
 * paramdatabefore / paramdataafter (their first 200 characters), paramemployeemodel, paramtimelinemodel.
 */
public class ChgUtils {
    private static final int SHORT_TEXT = 200;

    /**
     * The privacy settings of person data as JSON, which the person-file application keeps: the run's reply
     * for hpfs.ChgUtils.getPrivacyPropJson (none given: null).
     */
    public static String getPrivacyPropJson() {
        Object reply = Apps.invoke("hpfs", "ChgUtils", "getPrivacyPropJson");
        return reply == null ? null : reply instanceof String ? (String) reply : com.alibaba.fastjson.JSON.toJSONString(reply);
    }

    /** The first row of the entity; a non-null change mode or data id must match too. */
    public static Optional<DynamicObject> getParamEntryItem(DynamicObjectCollection paramEntry, String entityNumber,
            String chgMode, Long dataId) {
        if (paramEntry == null) {
            return Optional.empty();
        }
        for (DynamicObject row : paramEntry) {
            if (!Objects.equals(entityNumber, row.getString("paramchgentity.number"))) {
                continue;
            }
            if (chgMode != null && !chgMode.equals(row.getString("paramchgmode"))) {
                continue;
            }
            if (dataId != null && dataId.longValue() != row.getLong("paramdataid")) {
                continue;
            }
            return Optional.of(row);
        }
        return Optional.empty();
    }

    /** Writes the record as the row's after-data (and its id as the row's data id). */
    public static void setDataAfter(DynamicObject row, DynamicObject dataAfter, String privacyPropJson) {
        String json = dataAfter == null ? null : CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(dataAfter, privacyPropJson);
        row.set("paramdataafter_tag", json);
        row.set("paramdataafter", shortText(json));
        if (dataAfter != null) {
            row.set("paramdataid", dataAfter.getLong("id"));
        }
    }

    /** Fills a row: mode, entity, before/after data, data id (null: the after record's id), models. */
    public static void buildChgRecordEntry(DynamicObject row, String chgMode, String entityNumber, DynamicObject dataBefore,
            DynamicObject dataAfter, Long dataId, String employeeModel, String timelineModelType, String privacyPropJson) {
        row.set("paramchgmode", chgMode);
        DynamicObject entity = Store.create("bos_entityobject");
        entity.set("id", entityNumber);
        entity.set("number", entityNumber);
        row.set("paramchgentity", entity);
        String before = dataBefore == null ? null : CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(dataBefore, privacyPropJson);
        row.set("paramdatabefore_tag", before);
        row.set("paramdatabefore", shortText(before));
        setDataAfter(row, dataAfter, privacyPropJson);
        if (dataId != null) {
            row.set("paramdataid", dataId);
        } else if (dataAfter == null && dataBefore != null) {
            row.set("paramdataid", dataBefore.getLong("id"));
        }
        row.set("paramemployeemodel", employeeModel);
        row.set("paramtimelinemodel", timelineModelType);
    }

    /**
     * The file mapping configured for the bill's entity: the hpfs_billfilemapmanager record whose billentity
     * (entity number) is the bill's entity, or null. Its rows (entryentity) map a bill field (sourcefield) to a
     * field (targetfield) of a person-file entity (targetentity).
     */
    public static DynamicObject getBillFileMapManager(DynamicObject bill) {
        String billEntity = bill.getDataEntityType().getName();
        List<DynamicObject> mappings = Store.query("hpfs_billfilemapmanager", new QFilter("billentity", "=", billEntity));
        return mappings.isEmpty() ? null : mappings.get(0);
    }

    /**
     * Copies the bill values the file mapping names for the target's entity into the target record. The
     * attachment rows of the change record are left as they are (attachments are not mapped here).
     */
    public static void processTargetEntityMapping(DynamicObject bill, DynamicObject target, DynamicObject fileMapping,
            DynamicObjectCollection attParamEntry, Boolean isUpdate) {
        if (fileMapping == null || target == null) {
            return;
        }
        String targetEntity = target.getDataEntityType().getName();
        for (DynamicObject row : fileMapping.getDynamicObjectCollection("entryentity")) {
            if (targetEntity.equals(row.getString("targetentity")) && row.getString("targetfield") != null
                    && row.getString("sourcefield") != null) {
                target.set(row.getString("targetfield"), bill.get(row.getString("sourcefield")));
            }
        }
    }

    private static String shortText(String text) {
        return org.apache.commons.lang3.StringUtils.left(text, SHORT_TEXT);
    }
}
