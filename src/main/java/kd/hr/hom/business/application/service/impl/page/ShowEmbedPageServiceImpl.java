/*
 * Opens a form inside a container of the given view and passes it the onboarding bill id and the
 * operation status, both as the status and as its name string. When pageIdName is given, the new
 * page id is stored in the view's page cache under that name, so later code can find the embedded
 * page.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.page.IShowEmbedPageService;

/*
* 嵌入表单
* */
public class ShowEmbedPageServiceImpl implements IShowEmbedPageService {

    @Override
    public void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId, OperationStatus status,IFormView view) {

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);

        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setStatus(status);
        // status must not be null, since its name() is read here.
        formShowParameter.setCustomParam("operationStatus", status.name());
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setHasRight(true);
        formShowParameter.setSendToClient(true);

        // The page id is read and cached before showForm, so the cache entry exists as soon as the
        // form is shown.
        String pageId = formShowParameter.getPageId();
        if (HRStringUtils.isNotEmpty(pageIdName)) {
            view.getPageCache().put(pageIdName, pageId);
        }
        view.showForm(formShowParameter);
    }
}
