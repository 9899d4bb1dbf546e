/*
 * Declares how the interview feedback page is shown in a form view: callers get the registered
 * implementation from getInstance, then call showEmbedPage.
 */
package kd.hr.hom.business.application.service.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 展示面试反馈动态表单的接口
 */
public interface IShowEmbedPageService {

    /**
     * Looks up the implementation registered for this interface in ServiceFactory on each call.
     */
    public static IShowEmbedPageService getInstance(){
        return ServiceFactory.getService(IShowEmbedPageService.class);

    }

    /**
     * 展示面试反馈页面
     * @param orgViewId hom-comment获取到的用户选择的组织视图的id
     * @param isPreview 是非是预览页面
     * @param groupProperty 要更改标题的字段
     * @param pageInfoId 表单编辑页面的信息id
     * @param view 表单View
     */
    public void showEmbedPage(String orgViewId, String isPreview, String groupProperty,
                              Long pageInfoId, OperationStatus operationStatus, IFormView view);
}
