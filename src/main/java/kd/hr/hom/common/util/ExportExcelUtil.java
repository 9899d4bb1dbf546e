/*
 * Helpers for building Excel export rows from bills. updateDynamicObjectNameToMap writes the
 * display name of a reference field (the referenced record's name, in the current language) into
 * the row under the given column key. A reference that is empty leaves the column out of the row.
 */
package kd.hr.hom.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 导出excel工具
 */
public class ExportExcelUtil {

    private ExportExcelUtil() {
    }

    /**
     * 将基础资料字段的名称写入导出行
     *
     * @param map   导出行
     * @param bill  单据
     * @param field 基础资料字段
     * @param key   导出列标识
     */
    public static void updateDynamicObjectNameToMap(Map<String, Object> map, DynamicObject bill, String field,
                                                    String key) {
        if (bill == null) {
            return;
        }
        DynamicObject reference = bill.getDynamicObject(field);
        if (reference == null) {
            return;
        }
        map.put(key, reference.getString("name"));
    }
}
