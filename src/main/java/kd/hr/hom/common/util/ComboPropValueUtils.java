/*
 * Reads the items of a combo (drop-down) field from the entity's metadata: stored value to the
 * caption shown for it, in the current language and in display order. A field that is not a combo
 * field of the entity gives an empty map, so every lookup in it yields null.
 */
package kd.hr.hom.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 下拉字段取值
 */
public class ComboPropValueUtils {

    private static final Log LOG = LogFactory.getLog(ComboPropValueUtils.class);

    private ComboPropValueUtils() {
    }

    /**
     * 获取下拉字段的值与名称
     *
     * @param entityNumber 实体编码
     * @param field        下拉字段
     * @return key 值，value 名称
     */
    public static Map<String, String> comboPropValue(String entityNumber, String field) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        IDataEntityProperty property = entityType.getAllFields().get(field);
        if (!(property instanceof ComboProp)) {
            LOG.warn("ComboPropValueUtils.comboPropValue not a combo field:{}.{}", entityNumber, field);
            return new LinkedHashMap<>();
        }
        return new LinkedHashMap<>(((ComboProp) property).getComboItems());
    }
}
