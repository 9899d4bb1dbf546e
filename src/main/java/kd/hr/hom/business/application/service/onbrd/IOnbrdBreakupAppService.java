/*
 * Declares the operations for splitting onboarding bills: loading them, performing the split,
 * opening the split page or only building its show parameter, syncing the planned start date,
 * follow-up handling for split and repeal, validation, and single or batch result pages.
 * validateBreakupData returns one ValidResult per bill, keyed by Long. The query and follow-up
 * methods take ids as List<Object>, while the page methods take Long[], so callers convert between
 * these forms.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hpfs.common.entity.ValidResult;

public interface IOnbrdBreakupAppService {

    /**
     * Resolves the implementation by interface class through ServiceFactory on each call.
     */
    static IOnbrdBreakupAppService getInstance() {
        return ServiceFactory.getService(IOnbrdBreakupAppService.class);
    }

    /**
     * 查询入职申请单数据供拆分使用
     *
     * @param onbrdIdList
     * @return
     */
    DynamicObject[] queryOnbrdBillsForBreakup(List<Object> onbrdIdList);

    /**
     * 入职单拆分
     *
     * @return
     */
    boolean breakupOnBrd(DynamicObject[] onbrdBills, DynamicObject mobile, DynamicObject quickActionDyn, String quickActionName, DynamicObject[] successedOnbrdBills);

    /**
     * 展示入职单拆分页面
     *
     * @param view
     */
    void showOnbrdBreakupPage(IFormView view, Long[] onbrdIds, CloseCallBack callBack);

    /**
     * 同步计划入职日期
     *
     * @param onbrdBills
     */
    void syncPreserveStartDate(DynamicObject[] onbrdBills);

    /**
     * 拆分后的逻辑处理
     *
     * @param onbrdIds
     * @return
     */
    boolean doSomethingsWithBreakup(List<Object> onbrdIds, DynamicObject mobileDyn, DynamicObject quickActionDyn, String accessProcessFlag, AbstractFormPlugin plugin);


    /**
     * Takes the same ids, mobile and quick-action objects and access flag as
     * doSomethingsWithBreakup but no form plugin. It therefore has no plugin through which to open
     * a result page.
     */
    boolean doSomethingsWithRepeal(List<Object> onbrdIds, DynamicObject mobileDyn, DynamicObject quickActionDyn, String accessProcessFlag);
    /**
     * 拆分后的消息提示页面
     *
     * @param successDyos
     * @param failDyos
     * @param plugin
     */
    void showPageBreakupResult(List<DynamicObject> successDyos, List<DynamicObject> failDyos, AbstractFormPlugin plugin);


    /**
     * 批量拆分结果展示页面
     *
     * @param successCount
     * @param failCount
     * @param failMaps
     * @param headObjects
     * @param plugin
     */
    void showPageBatchBreakupResult(int successCount, int failCount, List<Map<String, Object>> failMaps, List<HRExportHeadObject> headObjects, AbstractFormPlugin plugin);


    /***
     * 拆分 作废 数据校验
     *
     * @param onbrdIds
     * @param quickActionDyn
     */
    Map<Long, ValidResult> validateBreakupData(List<Object> onbrdIds, DynamicObject quickActionDyn);


    /**
     * Returns the FormShowParameter instead of showing it, so a caller can adjust the parameter
     * before opening. showOnbrdBreakupPage takes the same ids and callback plus a view.
     */
    FormShowParameter onbrdBreakupShowParamPage(Long[] onbrdIds, CloseCallBack callBack);

}
