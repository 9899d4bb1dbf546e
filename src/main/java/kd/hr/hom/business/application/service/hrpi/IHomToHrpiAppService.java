/*
 * Declares person checks and queries: existence checks by certificate, by number or by chosen
 * unique keys, former-employee lookups, re-onboarding status reads, and messaging to leaders and
 * teachers. Inputs are mostly lists of field maps or person DynamicObjects. Outputs are
 * string-keyed maps whose key shape depends on the operation or unique-key list passed in. Each
 * deprecated validPersonIsExist and getHCFInfoForReOnboard variant has a replacement overload that
 * adds a flag or an org id.
 */
package kd.hr.hom.business.application.service.hrpi;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IHomToHrpiAppService {

    static IHomToHrpiAppService getInstance() {
        return ServiceFactory.getService(IHomToHrpiAppService.class);
    }

    /***
     * 根据证件类型、证件号码检查【人员信息-人员】（开启员工信息隔离启用）中是否存在 人员，如果存在则更新人员信息
     * @param list Map中含有id、type、number、name，其中 id、number、type必传
     * @param  operation 操作标识
     * @return list, Map中含有checkAv，如果存在返回true，如果不存在返回false，其他参数原值返回
     */
    List<Map<String, Object>> checkEmployeeByOpt(List<Map<String, Object>> list, String operation);

    /**
     * 批量校验人员号码，操作标识不同会做不同的判断
     * @param list
     * @param operation 操作标识 名称 + check操作标识 (例如:ONBOARD_CHECK\TRANSFER_CHECK\REHIRED_CHECK\...)
     * @return 1、返回key值为人员号码，工号key值为employeeNumberKeyName，true则表示有工号
     *   2、ONBOARD_CHECK 为录用场景，key值为：人员号码，true则表示
     *     1、存在员工，2、已经存在人员，,false则表示找不到人员数据
     *   3、transfer_CHECK 为异动场景，key值为：人员号码，true则表示存在员工
     *   4、REWORK_CHECK 为返聘场景, key值为person，key值为：人员号码，true则表示存在员工
     *   5、...人员预报录场景，key则是 “人员号码_证件号_姓名”, 值为人员id,没有返回空
     */
    @Deprecated
    Map<String, String> validPersonIsExist(List<Map<String, Object>> list, String operation);

    /**
     * Takes the same inputs as the deprecated two-argument form plus isNeedTip, so callers moving
     * off the deprecated method keep the operation string unchanged and add the flag.
     */
    public Map<String, String> validPersonIsExist(List<Map<String, Object>> list, String operation, boolean isNeedTip);
    /**
     * Single-person counterpart that takes one DynamicObject and an action string and answers with
     * an Optional String instead of a map.
     */
    public Optional<String> validOnePersonWithTip(DynamicObject person, String action);

    /**
     * 根据列表查询人员是否已经存在
     * @param personInfos
     * @param repeatlist 重复的字段key
     * @return key值为repeatlist，repeatlist为空，则key值为人员号码
     */
    @Deprecated
    Map<String, String> validPersonIsExist(List<Map<String, Object>> personInfos, List<String> repeatlist);
    /**
     * Replacement for the deprecated repeat-list overload, with the added isNeedTip flag.
     */
    Map<String, String> validPersonIsExist(List<Map<String, Object>> personInfos, List<String> repeatlist, boolean isNeedTip);

    /**
     * 人员预聘校验接口——多人
     * @param persons 被校验人员列表
     * @param uniquekeys 人员唯一键集合：姓名、性别、证件类型、证件号码... 但是不包含人员号码
     * @return 【人员】实体当中的ID对应的人员唯一组合键
     */
    Map<Long, String> validAllPersonWithTip(List<DynamicObject> persons, List<String> uniquekeys);
    /***
     * 发送消息到领导 和 指导老师（发送消息）
     * @param persons 报到信息
     */
    void sendMessageToLeaderAndTeacher(List<DynamicObject> persons);

    /***
     * 根据证件类型、证件号码是否存在前雇员信息
     * @param creNumbers 证件号码集合
     * @param creType 证件类型
     * @return key：证件号码，value：前雇员信息
     */
    Map<String,Map<String,Object>> isFormerEmployeeByCreNumberAndCreType(List<String> creNumbers, Long creType);

    /***
     * 查询用于再入职校验的HCF信息
     * @param personId
     */
    @Deprecated
    Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long personId);
    /***
     * 查询是否有HCF信息是否为终止任免状态的校验
     * 1、存在为终止任免，返回字段：isTerminated 为true , 日期key:终止日期key，退休类型key1:引退，2:非引退
     * 2、存在为没有终止任免，返回字段：isTerminated 为false , 日期key:null，退休类型key：null
     * 3、其他情况，返回字段：isTerminated 为false, 日期key:null，退休类型key：null
     * @param personId
     * @param orgid
     */
    Map<String, Map<String,Object>> getHCFInfoForReOnboard(Long personId, Long orgid);

    /**
     * Takes a person id and a String unit and returns a raw DynamicObject array rather than a map.
     */
    DynamicObject[] queryAppointRemovErels(Long personId, String unit);

    Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> preEmpInfos, List<String> fieldKeyList);
    /**
     * Batch form of the re-onboarding read: one person id plus a list of field maps, answered by
     * an outer map keyed by Long around the same inner shape that getHCFInfoForReOnboard returns.
     */
    Map<Long, Map<String, Map<String,Object>>> listHCFInfoForReOnboard(Long personId, List<Map<String, Object>> personInfos);
}
