/*
 * Decides which information-collection template fits an onboarding bill by asking the rule engine,
 * then binds that template to a collect activity. matchCollectTemplate loads the bill and the
 * activity by primary key and passes the bill to the template rule-engine scene for the bill's org
 * number. It resolves the engine's answer to a stored template record and checks the template's
 * enable flag. Only an enabled template reaches setCollectTemplate, which writes the template onto
 * the activity, saves it and records the status of each group. Any exception on the way is logged
 * and reported as false.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public class CollectMatchTemplateServiceImpl implements ICollectMatchTemplateService {

	private static final Log LOG = LogFactory.getLog(CollectMatchTemplateServiceImpl.class);

	@Override
	public boolean matchCollectTemplate(Long onboardId, Long activityId) {
		DynamicObject onbrdbillDyn =
				HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbillbase", "", onboardId);
		DynamicObject activityDynamicObject =
				HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", activityId);

		IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
		Map<String, Object> map = new HashMap<>();
		map.put("onbrdbill", onbrdbillDyn);
		try {
			// The bill goes to the engine under the key onbrdbill. If onbrdbillDyn is null, the
			// getString call throws and the catch below returns false.
			Map<String, Object> resultResp = service.callRuleEngineResult(RuleEngineSceneNumberEnum.RULE_COLLECT_TEMPLATE.getSceneNumber(),
							onbrdbillDyn.getString("org.number"), map);

			if (HRObjectUtils.isEmpty(resultResp)) {
				return false;
			}
			Object result = resultResp.get("result");
			DynamicObject dynamicObject;
			// 模板启用有没有效
			if (HRObjectUtils.isEmpty(result) || !(result instanceof DynamicObject)) {
				dynamicObject = HomCommonRepository.queryDynamicObjectByNumber("hom_infocollectconfig", "",
								result);
			} else {
				dynamicObject = (DynamicObject) result;
				// A DynamicObject result is read again by its id, so the enable flag below comes
				// from the stored record and not from the engine's copy.
				dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_infocollectconfig", "",
								dynamicObject.getLong("id"));
			}
			// Only the string "1" counts as enabled. A null record here throws, and the catch
			// turns that into false.
			if (!"1".equals(dynamicObject.getString("enable"))) {
				LOG.warn(result + "template is not enable");
				return false;
			}
			// 模板将有效
			setCollectTemplate(activityDynamicObject, dynamicObject);
			return true;
		} catch (Exception e) {
			LOG.error("invoke rule engine error", e);
			return false;
		}
	}

	/**
	 * Stores the template id and its vid on the activity, marks templateresult "1" and saves. It
	 * then works out submitpro from the template's info-group config and the onboarding id, saves
	 * again, and records group status from the updated activity.
	 */
	private void setCollectTemplate(DynamicObject collectActivity, DynamicObject templateDy) {
		// 获取入职申请id
		long onbrdId = collectActivity.getLong("onboard.id");
		collectActivity.set("collectconfig", templateDy.getLong("id"));
		collectActivity.set("collectconfighis", templateDy.getLong("vid"));
		collectActivity.set("templateresult", "1");
		HomCommonRepository.updateDynamicObject("hom_collect", collectActivity);
		InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class)
				.transferDynToEntity(templateDy);
		collectActivity.set("submitpro", ServiceFactory.getService(ICollectService.class).getSubmitPro(infoGroupConfigEntity, onbrdId));
		HomCommonRepository.updateDynamicObject("hom_collect", collectActivity);
		ServiceFactory.getService(ICollectGroupStatusService.class).saveCollectGroupStatus(collectActivity);
	}
}
