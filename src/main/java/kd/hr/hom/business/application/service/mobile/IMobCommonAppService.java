/*
 * Declares the mobile-side operations for an onboarding bill: opening pages bound to the bill id,
 * returning home, reservation, check-in, acceptance and notice views, guide navigation, privacy
 * content and account checks. Almost every page method takes the current IFormView as the host
 * from which the target page is opened, together with the Long bill id that page works on. The
 * interface keeps no state. Callers reach an implementation only through getInstance, which passes
 * this interface's class to ServiceFactory.getService and returns whatever that yields.
 */
package kd.hr.hom.business.application.service.mobile;

import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.GuideEntity;

/**
 * 微信端通用service
 * </br>
 *
 */
public interface IMobCommonAppService {

    /**
     * 获取服务实例
     *
     * @return
     */
    static IMobCommonAppService getInstance() {
        // The lookup runs on every call and nothing is cached here, so whether one instance is
        // reused is decided inside ServiceFactory.
        return ServiceFactory.getService(IMobCommonAppService.class);
    }

    /**
     * 跳转到对应页面
     *
     * @param view    待打开页面
     * @param onboardId 在职申请单id
     * @param pageKey   列表页面标识
     */
    void showPageWithOnbrdId(IFormView view, Long onboardId, String pageKey);

    /**
     * 跳转到对应页面
     *
     * @param view    待打开页面
     * @param onboardId 在职申请单id
     * @param pageKey   列表页面标识
     */
    void showPageWithOnbrdId(IFormView view, Long onboardId, String pageKey, String getEntryState);

    /**
     * Takes exactly the parameters of the four-argument showPageWithOnbrdId, so a caller can
     * switch between the two without changing its arguments.
     */
    void showPageNoBackWithOnbrdId(IFormView view, Long onboardId, String pageKey, String getEntryState);

    /**
     * 返回到首页
     *
     * @param view
     * @param onBrdBillId 在职申请单id
     */
    void showHomePage(IFormView view, Long onBrdBillId);

    /**
     * 外部打开预约页面
     *
     * @param view
     * @param argObj
     */
    void showReservationPage(IFormView view, Long argObj);
    /** 外部打开预约页面
     *
     * @param view
     * @param argObj
     * @param argStatus
     */
    void showReservationPage(IFormView view, Long argObj, OperationStatus argStatus);
    /**
     * 外部打开入职确认页面
     *
     * @param view
     * @param argObj
     */
    void showCheckinPage(IFormView view, Long argObj);

    /**
     * 弹出告知页面
     *
     * @param view
     * @param accepts
     * @param argObj
     * @param onboardId
     */
    void shwowAcceptView(IFormView view, List<AcceptManageEntity> accepts, String argObj, Long onboardId);

    /**
     * 展示入职须知页面
     *
     * @param view
     * @param argObj
     */
    void showClickInfo(IFormView view, Long argObj);

    /**
     * The check-in status arrives as a plain String, and the contract fixes no set of allowed
     * values. Nothing is returned, so the caller gets no result value to test.
     */
    void doCheckinConfirm(IFormView view, Long onbrdId, String status);

    /**
     * Unlike the other show methods, this one takes its String key before the view. The remarks
     * collection ties callers to the platform's DynamicObjectCollection type.
     */
    void showViewByDyos(String objKey, IFormView view, Long onboardId, DynamicObjectCollection remarks);

    /**
     * 导航条页面显示
     *
     * @param view      待打开页面
     * @param dynamicId 在职申请单id
     * @param getEntry  getEntry
     * @return 无返回值
     */
    void showNavigationbarView(IFormView view, Long dynamicId, String getEntry);

    /**
     * 导航条页面显示 展示详情
     *
     * @param view    待打开页面
     * @param entity  entity
     * @param onboardId onboardId
     * @return 无返回值
     */
    void showGuideDetail(IFormView view, GuideEntity entity, Long onboardId);

    /**
     * 获取导航条的logo
     *
     * @param onboardId onboardId
     */
    String getNavigationBarLogo(Long onboardId);

    /**
     * Returns the tip as a String for the bill and entry state and also receives the form view.
     * The contract leaves open whether an empty or null tip means there is none.
     */
    String getTipByHRCS(IFormView iFormView, Long onboardId, String getEntryState);

    /**
     * 获取现行有效版本的id
     *
     * @param id
     */
    Long getLastestVersionPrivacyId(Long id);

    /**
     * 跳转到对应页面
     *
     * @param view    待打开页面
     * @param onboardId 在职申请单id
     * @param pageKey   列表页面标识
     */
    void showPrivacyContent(IFormView view, Long onboardId, String pageKey);

    /**
     * 获取所在地城市
     *
     * @param dynamicId 在职申请单id
     */
    DynamicObject getOnbrdtCity(Long dynamicId);

    /**
     * 校验有无操作权限
     *
     * @param addrKey
     * @param opKey
     */
    boolean checkUserIdAndPhone(String addrKey, String opKey);

    /**
     * 校验有无操作权限
     *
     * @param addrKey
     * @param opKey
     */
    boolean checkUserIdAndEmail(String addrKey, String opKey);

}
