/*
 * Loads hrpi_percre certificate records of one certificate type whose number appears in the given
 * list.
 */
package kd.hr.hom.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PercreService {
    /**
     * The helper is bound to hrpi_percre once and shared by all static calls.
     */
    private static final HRBaseServiceHelper HRPI_PERCRE_HELPER = new HRBaseServiceHelper("hrpi_percre");

    /**
     * 依据证件类型和证件号查找证件信息
     *
     * @param certificateType 证件类型
     * @param numberList 证件号
     * @return 证件信息
     */
    public static DynamicObject[] getPercreByTypeAndNumbers(Long certificateType, List<String> numberList){
        QFilter typeFilter = new QFilter("credentialstype", "=", certificateType);
        QFilter numberFilter = new QFilter("number", "in", numberList);
        // Both filters must hold, so a matching number stored under another certificate type is
        // not returned.
        return HRPI_PERCRE_HELPER.loadDynamicObjectArray(new QFilter[]{typeFilter, numberFilter});
    }
}
