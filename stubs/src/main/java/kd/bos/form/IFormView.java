// Stand-in for the platform interface: a form on screen, with its data model, page cache, show parameter and parent form.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    /** The parent form without running its plug-ins. */
    IFormView getParentViewNoPlugin();

    /** A service of the form: its IPageCache or its IClientViewProxy. */
    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showTipNotification(String message, int milliseconds);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showErrMessage(String message, String detail);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void addClientCallBack(String name, int milliseconds);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void invokeOperation(String operation);

    /** Sends to the client what the other form queued (the forms it showed ...). */
    void sendFormAction(IFormView view);

    void hideLoading();

    void close();
}
