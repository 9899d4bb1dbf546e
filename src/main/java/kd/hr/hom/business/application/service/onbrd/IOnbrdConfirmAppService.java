/*
 * Declares the onboarding confirmation flow: confirming one bill or a batch, loading bills for the
 * confirm page, opening that page or only building its show parameter, follow-up steps after
 * confirmation, and the result page. Confirmation results travel as Map<String, Object> rows, one
 * per bill in the batch form. The doSomethinsForOnboarding overloads take those rows back in
 * together with the bills, and showOnBrdResultPage takes the same row shape.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IOnbrdConfirmAppService {
    /**
     * Resolves the implementation by interface class through ServiceFactory on every call.
     */
    static IOnbrdConfirmAppService getInstance() {
        return ServiceFactory.getService(IOnbrdConfirmAppService.class);
    }

    /***
     * 单个在职申请单确认入职，卡片上直接操作或者好练提交回来的
     * 卡片上的好练回来的没办法分辨，做同一处理
     * @param obrdId 在职申请单
     * @param onbrdBill 若为好练卡片的反馈，前端传入的，数据（因为未解析好练反馈信息）
     * @param key 从哪操作
     * @return
     */
    Map<String, Object> doComfirmWithSimpleInfo(Long obrdId, DynamicObject onbrdBill, String key);

    /***
     * 批量入职确认，列表的入职确认和变动按钮确认
     * @param obrdId
     * @param onboards
     * @return
     */
    List<Map<String, Object>> doComfirmWithSimpleInfo(Long obrdId, DynamicObject[] onboards, String key);

    /***
     * 转入职申请单业务数据
     * @param onBrdIds
     * @return
     */
    DynamicObject[] getOnbrdBillsForShowPage(Long[] onBrdIds);

    /***
     * 单个在职申请单确认入职弹出页面
     * @param iFormView
     * @param onbrdBill
     * @param closeCallBack
     * @param headUrl
     */
    void showOnBrdConfirmPageWithOneData(IFormView iFormView, DynamicObject onbrdBill, CloseCallBack closeCallBack, String headUrl);

    /***
     * 将确认过的在职单，补上员工、职位的version id
     *
     * @param onboards
     */
    void changeBoIdToVid(List<DynamicObject> onboards);


    /***
     * 将确认过的在职单，补上员工、职位的version id
     *
     * @param onboard
     */
    void changeBoidToVid(DynamicObject onboard);

    /***
     * 升级暗职位
     * @param onboards
     */
    void upgradeDarkPosition(List<DynamicObject> onboards);

    /***
     * 获取人员信息反馈数据
     * @param onboard
     * @return
     */
    Map<String, Object> getPersonInfoFeedbackMap(DynamicObject onboard);

    /***
     * 入职确认操作执行后的操作
     * @param obrdById
     * @param onboards
     * @param result
     * @param key 哪里进行操作 好练：HAN,减免入职工作表：HOM,批量处理消息：HBP
     */
    void doSomethinsForOnboarding(Long obrdById, List<DynamicObject> onboards, List<Map<String, Object>> result, String key);

    /**
     * Takes the bills as billIds, a List of DynamicObject, together with the result rows and an
     * identity String. It drops the leading Long of the four-argument form.
     */
    void doSomethinsForOnboarding(List<DynamicObject> billIds, List<Map<String, Object>> rows, String identity);

    /***
     * 入职确认成功后，预占用员工编号
     * @param obrdByIds
     */
    void userStaffPreOccupy(List<Long> obrdByIds);

    /**
     * Takes the confirmed bills and returns nothing, so no workflow outcome comes back to the
     * caller.
     */
    void confirmOnBrdHandleWorkflow(List<DynamicObject> onboards);

    /***
     * 好练审核通过，进入入职确认页面
     * @param onboard
     * @param closeCallBack
     * @param key
     * @return
     */
    FormShowParameter onBrdConfirmshowParamPageWithOneData(DynamicObject onboard, CloseCallBack closeCallBack, String key);

    /**
     * Returns, for one bill, an Optional error text under the same kind of key String that the
     * confirm calls take.
     */
    Optional<String> getOnbrdConfirmErrorMsg(DynamicObject onboard, String key);

    /**
     * Counts are passed as Integer objects, and rows use the same Map<String, Object> shape that
     * the batch doComfirmWithSimpleInfo returns.
     */
    FormShowParameter showOnBrdResultPage(Integer successCount, String successMsg, Integer failCount, String errorMsg, List<Map<String, Object>> rows);
}
