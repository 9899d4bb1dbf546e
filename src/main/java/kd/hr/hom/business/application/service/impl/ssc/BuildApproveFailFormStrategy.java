/*
 * Builds show parameters for the modal "hom_approvefailpop" popup, ignoring both billId and
 * params. On close, the callback sends action key "approvefail" to the named plugin class.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * 描述：组装审批未通过选择页面
 */
public class BuildApproveFailFormStrategy implements IBuildShowFormStrategyService {

    @Override
    public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.activity.CollectApprovingPlugin",
                "approvefail"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_approvefailpop");

        return formShowParameter;
    }

}
