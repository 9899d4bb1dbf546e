/*
 * Gathers the reads, saves, deletes and counts on the onboarding bill entity hom_onbrdbilltpl
 * behind one shared static helper, so every method here works on that same entity. The two find
 * methods take an optional field list: an empty one switches to the helper's load calls that take
 * no field list, and a non-empty one to the field-limited calls. Most methods are static;
 * generateDynamicObject alone needs an instance.
 */
package kd.hr.hom.business.domain.onbrd;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class OnbrdBillRepository {

    /**
     * Created once at class load and shared by all callers; the entity name here and the one
     * passed in getCount must stay the same.
     */
    private static final HRBaseServiceHelper HOM_ONBRDBILLTPL_HELPER = new HRBaseServiceHelper("hom_onbrdbilltpl");

    /**
     * 根据入职档案id获取入职档案
     * <p>
     * <p>
     * （重要：根据业务需要构造selectProperties）
     *
     * @param selectProperties 查询字段
     * @param pk               id
     * @return 入职档案
     */
    public static DynamicObject findOnbrdBillById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            // With no field list, the id becomes an equality filter and the helper's filter-based
            // single load is used instead of loadOne.
            return HOM_ONBRDBILLTPL_HELPER.loadDynamicObject(new QFilter("id", "=", pk));
        }
        return HOM_ONBRDBILLTPL_HELPER.loadOne(selectProperties, pk);
    }

    /**
     * 查询入职档案
     *
     * @param selectProperties 查询字段
     * @param filters          过滤条件
     * @return 入职档案
     */
    public static DynamicObject[] findOnbrdBills(String selectProperties, QFilter... filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return HOM_ONBRDBILLTPL_HELPER.loadDynamicObjectArray(filters);
        }
        return HOM_ONBRDBILLTPL_HELPER.load(selectProperties, filters);
    }

    /**
     * 查询多条原始类型单据
     *
     * @param selectProperties 查询字段
     * @param filters          过滤条件
     * @return 单据数据
     */
    public static DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return HOM_ONBRDBILLTPL_HELPER.queryOriginalArray(selectProperties, filters);
    }

    /**
     * 按照过滤条件加载单据数组
     *
     * @param filters 过滤条件
     * @return 入职档案
     */
    public static DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return HOM_ONBRDBILLTPL_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 保存入职档案
     *
     * @param dynamicObject 入职档案
     */
    public static Object saveOnbrdBillInfo(DynamicObject dynamicObject) {
        return HOM_ONBRDBILLTPL_HELPER.saveOne(dynamicObject);
    }

    /**
     * 保存入职档案
     *
     * @param dynamicObjects 入职档案
     */
    public static Object[] saveOnbrdBillInfos(DynamicObject[] dynamicObjects) {
        return HOM_ONBRDBILLTPL_HELPER.save(dynamicObjects);
    }

    /**
     * 根据入职档案id删除入职档案
     *
     * @param onbrdBillIds 入职档案id
     * @return 影响数量
     */
    public static int deleteByPkIds(Collection<Long> onbrdBillIds) {
        // All ids go into one in-filter, so the delete runs as a single filtered call, and the
        // returned number is what the helper reports as affected.
        QFilter qFilter = new QFilter("id", "in", onbrdBillIds);
        return HOM_ONBRDBILLTPL_HELPER.deleteByFilter(new QFilter[]{qFilter});
    }


    /**
     * An instance method, unlike the rest of the class, so callers need an OnbrdBillRepository
     * object to reach it.
     */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return HOM_ONBRDBILLTPL_HELPER.generateDynamicObject(pk, selectProperties);
    }


    /**
     * 根据条件获取总数
     *
     * @param qFilter 条件
     * @return 总数
     */
    public static int getCount(QFilter[] qFilter) {
        return HOM_ONBRDBILLTPL_HELPER.count("hom_onbrdbilltpl", qFilter);
    }

}
