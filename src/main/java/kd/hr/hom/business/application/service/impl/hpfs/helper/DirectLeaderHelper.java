/*
 * Builds the parameter maps used to look up a direct superior, one map per entity. buildParamMap
 * takes each entity's employee id from a caller-supplied map and asks judgePersonTagForSuperior
 * for a management or common tag based on the position. It adds the admin org and position
 * business ids when they are present, plus the current time as the query date.
 */
package kd.hr.hom.business.application.service.impl.hpfs.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description:直接领导查找参数组装
 */
public class DirectLeaderHelper {
    /**
     * 日志记录
     */
    private static final Log LOG = LogFactory.getLog(DirectLeaderHelper.class);

    /**
     * 管理岗标识
     */
    private static String TAG_MAJOR = "1";

    /**
     * 普通标识
     */
    private static String TAG_COMMON = "2";

    /**
     * Returns the maps in the same order as dataEntityArr; boPosition is only written to the log.
     * The org and position keys are left out when the entity has no such reference.
     */
    public static List<Map<String,Object>> buildParamMap(DynamicObject[] dataEntityArr, Map<DynamicObject, Long> dynVsIdMap,
                                                         boolean boPosition) {
        List<Map<String,Object>> paramList = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject dataEntity : dataEntityArr) {
            Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            // dynVsIdMap is keyed by the entity object itself, so an entity missing from it gets a
            // null employee value.
            paramMap.put("employee", dynVsIdMap.get(dataEntity));
            // 判断人员标识
            paramMap.put("tag", judgePersonTagForSuperior(dataEntity));
            DynamicObject adminOrgDyn = dataEntity.getDynamicObject("ba_po_adminorg");
            if (Objects.nonNull(adminOrgDyn)) {
                paramMap.put("org", adminOrgDyn.getLong("boid"));
            } else {
                LOG.info("PersonFileIntegrateServiceImpl#setLeader orgid is null,boPosition:{}", boPosition);
            }
            // 岗位存在就传岗位boid
            DynamicObject positionDy = dataEntity.getDynamicObject("ba_po_position");
            if (positionDy != null) {
                paramMap.put("position", positionDy.getLong("boid"));
            }

            // Each map gets its own timestamp, taken at build time.
            paramMap.put("querydate", new Date());

            paramList.add(paramMap);
        }
        return paramList;
    }


    /**
     * 判断人员标识
     *
     * @param dyn
     * @return
     */
    public static String judgePersonTagForSuperior(DynamicObject dyn) {
        // Returns TAG_MAJOR only when the position exists, its isstandardpos is "0" and isleader
        // is true. A missing position or any other isstandardpos value yields TAG_COMMON, so a
        // position with isstandardpos "1" is tagged "2" whatever its isleader says.
        DynamicObject dy = dyn.getDynamicObject("ba_po_position");
        if (Objects.nonNull(dy) && dy.getString("isstandardpos").equals("0")) {
            // 岗位是否管理岗，数据岗位获取不到标记
            DynamicObject positionDyn = dyn.getDynamicObject("ba_po_position");
            if (Objects.nonNull(positionDyn)){
                boolean isLeader = positionDyn.getBoolean("isleader");
                if (isLeader) {
                    return TAG_MAJOR;
                } else {
                    return TAG_COMMON;
                }
            }else {
                return "";
            }

        } else {
            return TAG_COMMON;
        }
    }
}
