/*
 * Maps platform user ids to person-user relation rows in hrpi_personuserrel, limited to rows
 * passing QFilterUtil.getEnable, and turns each row into a field map. getPersonModelId asks for
 * the single newest row of one user. The private getIdByUserId also has a multi-user path keyed by
 * each row's user id. Both paths return null, not an empty map, when no rows match.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.hr.hrpi.common.utils.QFilterUtil;

public class PersonUserRelService {


    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrpi_personuserrel");

    private static final Log LOG = LogFactory.getLog(PersonUserRelService.class);

    /**
     * 获取当前用户的人员主数据
     * @param currUserId 用户id
     * @return 人员中间表数据对象
     */
    public static Map<Long, Object> getPersonModelId(Long currUserId) {
        List<Long> userIds = new ArrayList<>(10);
        userIds.add(currUserId);
        // Passing "1" selects the single-row path, which keeps only the newest row.
        return PersonUserRelService.getIdByUserId(userIds, "1");
    }

    private static Map<Long, Object> getIdByUserId(List<Long> userId, String single) {
        LOG.info("getIdByUserId:{}", userId);
        DynamicObject[] dbDy = getPersonIdsByUserId(userId);
        // No matching rows gives null, so callers must null-check the result.
        if (dbDy == null || dbDy.length == 0) {
            return null;
        }
        Map<Long, Object> ret = new HashMap<>(dbDy.length);
        // The comparator returns -1 when dy1 was created later, which sorts rows newest first so
        // that findFirst takes the newest one.
        if ("1".equals(single)) {
            //只获取创建时间最新的一条
            DynamicObject dynamicObject = dbDy.length > 1 ? Arrays.stream(dbDy)
                    .sorted((dy1, dy2) -> (dy1.getDate("createtime").getTime() - dy2.getDate("createtime").getTime()) > 0 ? -1 : 1)
                    .findFirst()
                    .get() : dbDy[0];
            Map<String, Object> reMap = dynamicObject == null ? Collections.emptyMap() : HRDynamicObjectUtils.convertDynamicObjectToMap(dynamicObject);
            // The map is keyed by the first requested user id, not by the row's user field.
            ret.put(userId.get(0), reMap);
            return ret;
        }
        //要多个，按创建时间升序排列
        dbDy = Arrays.stream(dbDy)
                .sorted((dy1, dy2) ->
                        (dy1.getDate("createtime").getTime() - dy2.getDate("createtime").getTime()) > 0 ? 1 :
                                (dy1.getDate("createtime").getTime() - dy2.getDate("createtime").getTime()) == 0 ? 0 : -1)
                .collect(Collectors.toList())
                .toArray(new DynamicObject[dbDy.length]);

        //最后结果:同一用户有多条的，取创建时间最新的。
        Map<Long, Object> retMap = new HashMap<>(dbDy.length);
        // Rows were sorted by createtime ascending just above, so a later put for the same user
        // overwrites an earlier one; for example, rows created at times 1 and 2 for user 7 leave
        // the time-2 row under key 7.
        for (DynamicObject dy : dbDy) {
            Map<String, Object> reMap = HRDynamicObjectUtils.convertDynamicObjectToMap(dy);
            retMap.put(dy.getLong("user"), reMap);
        }
        ret = retMap;
        LOG.info("getIdByUserId:{}", retMap);
        return ret;
    }

    /**
     * Returns the raw enabled rows for all given user ids; getIdByUserId relies on it for its
     * sorting and mapping.
     */
    public static DynamicObject[] getPersonIdsByUserId(List<Long> userId) {
        QFilter qf = new QFilter("user", "in", userId);
        QFilter enableQF = QFilterUtil.getEnable();
        // Only user, employee and createtime are selected, and createtime drives both orderings
        // above.
        return HELPER.queryOriginalArray("user,employee,createtime", new QFilter[]{qf, enableQF});
    }


}
