/*
 * Decides whether a collection activity gets the hom_collectmatchtemplate modal. The activity is
 * taken from bizData in params, or loaded by billId when bizData is absent. Only a templateresult
 * of "0" continues, and any other value, or a missing activity, returns null. Without a TRUE
 * needShowForm flag, the template match is recalculated and an error is thrown; with it, the modal
 * is built carrying the onboarding id and the activity id.
 */
package kd.hr.hom.business.application.service.impl.ssc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

public class BuildCollMatchTempFormStrategy implements IBuildShowFormStrategyService {

    public static final String BIZ_DATA = "bizData";
    public static final String NEED_SHOW_FORM = "needShowForm";

    @Override
    public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {
        DynamicObject collectActivityDy = null;
        if (HRMapUtils.isEmpty(params)
                || HRObjectUtils.isEmpty(params.get(BIZ_DATA))) {
            // 查询数据库中的采集活动数据
            String selectFields = "approvestatus,collectstatus,onboard.id,onboard.enrollstatus,templateresult,"
                    + "collectconfig,collectconfighis,templateresult,submitpro";
            // The database is read only when params is empty or bizData is empty, using billId as
            // the primary key and loading just the listed fields.
            collectActivityDy = HomCommonRepository.queryDynamicObjectByPk("hom_collect", selectFields, billId);
        } else {
            // A supplied bizData must be a DynamicObject that holds templateresult, onboard.id and
            // id, because these are read below.
            collectActivityDy = (DynamicObject) params.get(BIZ_DATA);
        }

        // 校验采集活动模板匹配结果，如不符合条件，则直接返回null
        if (HRObjectUtils.isEmpty(collectActivityDy)
                || !"0".equals(collectActivityDy.getString("templateresult"))) {
            return null;
        }

        long onboardId = collectActivityDy.getLong("onboard.id");
        long activityId = collectActivityDy.getLong("id");

        // Only Boolean.TRUE opens the form. A missing flag, or any other value such as the string
        // "true", takes the error path.
        if (HRMapUtils.isEmpty(params)
                || !Boolean.TRUE.equals(params.get(NEED_SHOW_FORM))) {
            // 无需弹窗，重算匹配结果，返回错误提示。
            String errMsg = ResManager.loadKDString("模板匹配失败，请稍后重试或联系管理员调整业务规则。", "BuildCollMatchTempFormStrategy_1", "hr-hom-business");
            // 需要重新计算下模板以给出正确提示。
            ServiceFactory.getService(ICollectMatchTemplateService.class).matchCollectTemplate(onboardId, activityId);
            // matchCollectTemplate runs before the throw so the stored match is recalculated. If
            // it throws itself, that exception propagates instead of this message.
            throw new KDBizException(errMsg);
        }

        // 构造本页面
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_collectmatchtemplate");
        formShowParameter.setCaption(ResManager.loadKDString("匹配失败提示", "BuildCollMatchTempFormStrategy_0", "hr-hom-business"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The modal gets both ids as custom params under the keys onboardId and id.
        formShowParameter.setCustomParam("onboardId", onboardId);
        formShowParameter.setCustomParam("id", activityId);
        return formShowParameter;
    }

}
