/*
 * Opens the modal "hom_approverejectview" page for rejecting fields during an approval. It
 * requires a pageId in params, resolves that page's view from the current session and reads the
 * "approveList" string from its page cache. Any missing piece throws KDBizException with a
 * localized message. The popup receives the approve list, the bill id, the source page id, and an
 * InfoGroupConfigEntity converted from the collect config history record linked to the bill.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;

import org.apache.commons.collections.MapUtils;

/**
 * 描述：组装入职资料调整环节审批驳回参数
 */
public class BuildApproveRejectFormStrategy implements IBuildShowFormStrategyService {

    private static final String APPROVE_LIST = "approveList";


    @Override
    public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {

        // An empty or null map and a blank pageId are rejected before any session lookup.
        if (MapUtils.isEmpty(params) || HRObjectUtils.isEmpty(params.get("pageId"))) {
            throw new KDBizException(ResManager.loadKDString("缺少参数：pageId", "BuildApproveRejectFormStrategy_1",
                    "hr-hom-business", new Object[0]));
        }
        // Concatenating with "" turns whatever value is stored into its string form, so the map
        // may hold a number or a string.
        String pageId = "" + params.get("pageId");
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if (HRObjectUtils.isEmpty(view)) {
            throw new KDBizException(ResManager.loadKDString("页面ID有误。", "BuildApproveRejectFormStrategy_2",
                    "hr-hom-business", new Object[0]));
        }
        // Nothing in this method writes "approveList", so it must already be in the source page's
        // cache. An empty value means no fields were marked.
        String approveStr = view.getPageCache().get(APPROVE_LIST);
        if (HRStringUtils.isEmpty(approveStr)) {
            throw new KDBizException(ResManager.loadKDString("请先标记需要驳回的字段。", "BuildApproveRejectFormStrategy_0",
                    "hr-hom-business", new Object[0]));
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_approverejectview");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam(APPROVE_LIST, approveStr);
        formShowParameter.setCustomParam("id", billId);
        formShowParameter.setCustomParam("bizParentViewId", pageId);
        //查询信息项配置
        DynamicObject dy = HomCommonRepository.queryDynamicObjectByPk(
                "hom_collect", "collectconfighis", billId);

        // The hom_collect row is loaded with only the collectconfighis field, and the id of that
        // referenced record is taken from it.
        long collectConfigHisId = dy.getLong("collectconfighis.id");
        DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        //dyn转换为InfoGroupConfigEntity
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class)
                .transferDynToEntity(dataEntity);

        // The converted config entity goes into the popup as a custom param alongside the string
        // params set above.
        formShowParameter.setCustomParam("infoGroupConfig", infoGroupConfigEntity);

        return formShowParameter;
    }
}
