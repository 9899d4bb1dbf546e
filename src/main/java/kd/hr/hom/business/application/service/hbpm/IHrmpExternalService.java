/*
 * Declares lookups for organisation history, position and job history, job-class names and staff
 * dynamic-dimension data. Results come back as DynamicObjects, plain maps, or HrApiResponse or
 * StaffResponse wrappers. Callers get an implementation through getInstance and then call the
 * query methods; the interface holds no state and sets no call order.
 */
package kd.hr.hom.business.application.service.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHrmpExternalService {

    /**
     * Delegates the lookup to ServiceFactory, keyed by IHrmpExternalService.class, on every call,
     * so the factory decides which implementation answers.
     */
    static IHrmpExternalService getInstance() {
        return ServiceFactory.getService(IHrmpExternalService.class);
    }

    /**
     * 查询组织行政关系版本历史信息
     * @param boIds 所有组织行版本历史数据主键
     * @param actionDate 操作日期
     * @param itemEntityNo 指定的实体标识
     * @return 只有关键字段的，组织行政关系版本历史数据
     */
    Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> boIds, Date actionDate, String itemEntityNo);

    /**
     * （员工任职经历，员工任免经历，员工附属任职经历，员工附属任免）信息的远端服务
     * @param boIds     版本号
     * @param actionDate 日期
     * @param itemEntityNo 标记要查询的列表
     */
    HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> boIds, Date actionDate, String itemEntityNo);

    /**
     * 员工任职经历版本查询远端服务
     * @param boIds 主键
     * @param dt 生效日期
     */
    HrApiResponse invokeQueryJobHisInfoByBoIdToMap(List<Long> boIds, Date dt);

    /**
     * 查询员工职务职级版本数据
     * @param jobHisIds 组织版本历史数据主键
     * @param referenceDate 结束日期
     * @return 员工任职经历Id到对应职务层级的映射
     */
    Map<Long, String> queryJobClassLongNameByJobAndBsedToMap(List<Long> jobHisIds, Date referenceDate);

    /**
     * 查询动态维度集员工信息
     * @param scenario 渠道编码
     */
    StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String scenario);
}
