/*
 * Declares headcount pre-occupation operations for onboarding bills: querying occupation data,
 * building TCC parameters, aborting an occupation with a rollback log, occupying when onboarding
 * takes effect, validating occupation, and finding bills whose staffing dimensions changed.
 * judgeIfChangedWithDimension compares a new object with an old one over a set of dimension names
 * that the caller supplies.
 */
package kd.hr.hom.business.application.service.staff;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 人力编制预占用服务
 */
public interface IStaffUseService {

    /**
     * Public constant; as an interface field it is implicitly static and final.
     */
    public static final String PREFIX_ERRORMSG = "validateStaffUseResult:";

    /**
     * Resolves the registered implementation from ServiceFactory.
     */
    public static IStaffUseService getInstance() {
        return ServiceFactory.getService(IStaffUseService.class);
    }


    /**
     * 编制预占数据查询
     *
     * @param onbrdBills
     * @return
     */
    public Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] onbrdBills, String opTag);


    /**
     * TCC预占需入参再次校验报错
     *
     * @param onbrdBills
     * @param opTag
     * @return
     */
    public StaffUseParam getStaffUseParamsForTCC(DynamicObject[] onbrdBills, String opTag);


    /**
     * 人力编制取消占用并记录回滚日志
     *
     * @param onbrdBillList
     */
    public void onbrdStaffAbortOccupy(List<Long> onbrdBillList);


    /**
     * 入职生效调编制占用的接口：生效日一致，封装未生效的参数到生效占用的扩展维度表
     *
     * @param onbrdBillList
     */
    public void onbrdObjStaffEffectOccupy(List<DynamicObject> onbrdBillList);

    /**
     * 处理编制预占数据的占用
     *
     * @param onbrdBillList
     */
    public StaffUseParam getStaffUseParamTCCBeforeOnbrd(List<Long> onbrdBillList);


    /**
     * 查询已启用的人力编制动态维度
     *
     * @return
     */
    public List<Map<String, String>> queryStaffDynamicdimension();


    /**
     * The bills are varargs and may be omitted, leaving only the id collection; the result maps
     * Long keys to Optional messages.
     */
    public Map<Long, Optional<String>> validateStaffUse(Collection<Long> onbrdBillIds, String operateKey, DynamicObject... onbrdBills);

    public String getErrorTipWithException(Exception e);

    boolean judgeIfChangedWithDimension(DynamicObject newObj, DynamicObject oldObj, Set<String> DimensionSet);

    public Set<String> getDimensionSet();

    public Set<String> getMapFieldSet();

    String getSelectProperties();

    /**
     * Takes the current and old object arrays and returns them as Tuple pairs.
     */
    List<Tuple<DynamicObject, DynamicObject>> getBillListChanged(DynamicObject[] staffObj, DynamicObject[] oldObj);
}
