/*
 * Small helpers on values, records and forms used throughout onboarding. A value is empty when it
 * is null, a blank text, an empty collection, map or array. References are read by id (the
 * record's "id") or by business id ("boid", the id shared by all versions of a versioned base
 * record; a record without one is its own boid). Custom parameters and pk values may arrive as
 * records, numbers or texts and are read as long ids. The form helpers find the app home form of a
 * form (its top-most parent) and build a page id that is the same for one record under one home.
 */
package kd.hr.hom.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 入职对象工具
 */
public class HOMObjectUtils {

    private HOMObjectUtils() {
    }

    /**
     * 判断值是否为空：null、空白文本、空集合、空map、空数组
     *
     * @param value 值
     * @return true 为空
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    /**
     * 判断基础资料字段id是否为空
     *
     * @param id 基础资料id
     * @return true 为 null 或 0
     */
    public static boolean isEmptyWithDynamicObjectField(Long id) {
        return id == null || id == 0L;
    }

    /**
     * 字段当前值为空时才赋值，且不以空值覆盖
     *
     * @param dynamicObject 数据
     * @param field         字段
     * @param value         值
     */
    public static void setFieldValueIfEmpty(DynamicObject dynamicObject, String field, Object value) {
        if (isEmpty(dynamicObject.get(field)) && !isEmpty(value)) {
            dynamicObject.set(field, value);
        }
    }

    /**
     * 值不为空时赋值
     *
     * @param dynamicObject 数据
     * @param field         字段
     * @param value         值
     */
    public static void setDesDyValueIfNotEmpty(DynamicObject dynamicObject, String field, Object value) {
        if (!isEmpty(value)) {
            dynamicObject.set(field, value);
        }
    }

    /**
     * 获取基础资料字段的id
     *
     * @param dynamicObject 数据
     * @param field         基础资料字段
     * @return id；字段为空时为 0
     */
    public static long getDynamicObjectFieldId(DynamicObject dynamicObject, String field) {
        if (dynamicObject == null) {
            return 0L;
        }
        return dynamicObject.getLong(field + ".id");
    }

    /**
     * 获取基础资料字段的boid
     *
     * @param dynamicObject 数据
     * @param field         基础资料字段
     * @return boid；字段为空时为 0
     */
    public static long getDynamicObjectFieldBoId(DynamicObject dynamicObject, String field) {
        if (dynamicObject == null) {
            return 0L;
        }
        Long boid = getBoid(dynamicObject.getDynamicObject(field));
        return boid == null ? 0L : boid;
    }

    /**
     * 获取基础资料的boid，无boid时取id
     *
     * @param dynamicObject 基础资料
     * @return boid；基础资料为空时为 null
     */
    public static Long getBoid(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        long boid = dynamicObject.getLong("boid");
        return boid != 0L ? boid : dynamicObject.getLong("id");
    }

    /**
     * 将自定义参数（数据包、数字或文本）转为long
     *
     * @param param 参数
     * @return long 值；为空时为 0
     */
    public static long getLongValOfCustomParam(Object param) {
        if (param == null) {
            return 0L;
        }
        if (param instanceof DynamicObject) {
            return getLongValOfCustomParam(((DynamicObject) param).getPkValue());
        }
        if (param instanceof Number) {
            return ((Number) param).longValue();
        }
        String text = param.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /**
     * 复制人才库数据：以实体类型新建对象，复制源数据带出的各字段值（含id）
     *
     * @param entityNumber 实体编码
     * @param source       源数据
     * @return 新对象
     */
    public static DynamicObject copyHcfDynamicObject(String entityNumber, DynamicObject source) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicObject copy = new DynamicObject(entityType);
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            // Entry rows belong to the source record and are not carried over.
            if (property instanceof EntryProp) {
                continue;
            }
            String name = property.getName();
            if (copy.containsProperty(name)) {
                copy.set(name, source.get(name));
            }
        }
        return copy;
    }

    /**
     * 获取当前应用首页视图：表单最上层的父视图
     *
     * @param view 当前视图
     * @return 首页视图；无父视图时为 null
     */
    public static IFormView getCurrAppHomeView(IFormView view) {
        if (view == null) {
            return null;
        }
        IFormView home = view.getParentView();
        if (home == null) {
            return null;
        }
        IFormView parent = home.getParentView();
        while (parent != null) {
            home = parent;
            parent = home.getParentView();
        }
        return home;
    }

    /**
     * 生成同一首页下同一数据唯一的页面id
     *
     * @param formId     表单标识
     * @param id         数据id
     * @param rootPageId 首页页面id
     * @return 页面id
     */
    public static String getUniquePageId(String formId, Long id, String rootPageId) {
        return rootPageId + "_" + formId + "_" + id;
    }
}
