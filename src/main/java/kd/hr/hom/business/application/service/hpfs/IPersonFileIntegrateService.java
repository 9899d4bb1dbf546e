/*
 * Declares person-file queries for leaders, responsible people, main-charge information by
 * department, and change rules by action id. The leader and responsible methods take an IFormView
 * and return void, so they act only on that view. getChgRuleInfo returns a Tuple that pairs two
 * maps keyed by Long.
 */
package kd.hr.hom.business.application.service.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IPersonFileIntegrateService {

    static IPersonFileIntegrateService getInstance(){
        return ServiceFactory.getService(IPersonFileIntegrateService.class);
    }

    void getLeader(IFormView view);

    /**
     * Returns one flat list across all given departments, whereas getListMainChargeInfoByOrg
     * groups the same kind of maps under a Long key.
     */
    List<Map<String, Object>> getMainChargeInfoByOrg(DynamicObject[] depts);

    Map<Long, List<Map<String, Object>>> getListMainChargeInfoByOrg(DynamicObject[] depts);

    void getResponsible(IFormView view);

    /**
     * 根据【人员主键、涉及项】获取领导
     * @param dynamicObjectList
     */
    Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String,Object>> dynamicObjectList);

    /**
     * 获取人员信息中定义的变化规则信息
     * @param actionId 变动人员关联ID
     * @return 主体对象ID关联的中间字段LIST
     */
    Map<Long,Map<String,DynamicObjectCollection>> getChgRuleByActionIds(List<Long> actionId);

    /**
     * 获取人员信息中定义的变化规则信息(拆解过后)
     * @param actionId 变动人员关联ID
     * @return 主体对象ID关联的中间字段LIST
     */
    Tuple<Map<Long, Map<String, List<Long>>>,Map<Long, Map<String, String>>> getChgRuleInfo(List<Long> actionId);
}
