/*
 * Declares how onboarding start-up is confirmed. It shows the confirm page for a set of bill ids,
 * optionally tied to an AbstractOperate. It turns the close callback into an OperationResult. It
 * builds a result page from that result plus per-bill error messages. Unlike the other services
 * here, it declares no static getInstance.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/***
 * 入职发起服务
 */
public interface IOnbrdStartUpAppService {


    void showStartupConfirmPage(Collection<Long> onborduIds, IFormView view, CloseCallBack callBack);

    void showStartupConfirmPage(Collection<Long> array, IFormView view, CloseCallBack callBack, AbstractOperate operate);

    /**
     * errorMsg maps each bill id to an Optional message. This is the shape returned by
     * startOnBrdValidateMustInputField in IOnbrdCommonAppService.
     */
    FormShowParameter showResultPage(OperationResult operResult, Map<Long, Optional<String>> errorMsg);

    /**
     * Takes the ids as a List<Long>, while the show methods take a Collection<Long>.
     */
    OperationResult closedCallBack(IFormView view, List<Long> ids);

    /***
     * 展示确认发起页面，待办/列表，主动调用回调
     * @param callBack
     * @param option
     */
    void startUpShowConfirm(AbstractFormPlugin callBack, String option);
}
