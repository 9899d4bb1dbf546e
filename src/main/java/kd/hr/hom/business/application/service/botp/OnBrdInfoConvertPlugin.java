/*
 * Conversion plugin that finishes building "hcdm_canddecapprbill" target bills. After conversion,
 * it first links each bill to a salary-setting action using an id map passed in as a conversion
 * option. It then sends all bills, keyed by id, to the remote
 * "ICandidateSalaryService.generateFullCandSetSalAppl" service. Each bill's data entity is swapped
 * for the object returned under the same id. Any failure in the remote step surfaces as
 * KDBizException with the original message.
 */
package kd.hr.hom.business.application.service.botp;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class OnBrdInfoConvertPlugin extends AbstractConvertPlugIn {
    private static final Log LOG = LogFactory.getLog(OnBrdInfoConvertPlugin.class);

    private static final String HCDM_CANDDECAPPRBILL_KEY = "hcdm_canddecapprbill";

    /**
     * Used only to create blank "hcdm_candsetsalact" objects that act as id references.
     */
    private static final HRBaseServiceHelper CANDSETSALACT_HELPER = new HRBaseServiceHelper("hcdm_candsetsalact");


    public OnBrdInfoConvertPlugin() {
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
        //目标单据组装
        ExtendedDataEntity[] billDataEntitys =
                e.getTargetExtDataEntitySet().FindByEntityKey(HCDM_CANDDECAPPRBILL_KEY);
        //传入动作单号
        setActId(billDataEntitys);

        // If two bills share an id, the merge function keeps the later one.
        Map<Long,DynamicObject> originDynamicObjectMap= Arrays.stream(billDataEntitys)
                .collect(Collectors.toMap(dy -> dy.getDataEntity().getLong("id"),
                        ExtendedDataEntity::getDataEntity,(o1,o2)->o2));

        try {
            Map<Long, DynamicObject> dynamicObjectMap = (Map<Long, DynamicObject>)
                    HRMServiceHelper.invokeBizService("swc", "hcdm",
                    "ICandidateSalaryService", "generateFullCandSetSalAppl",
                    new Object[]{originDynamicObjectMap});

            for (ExtendedDataEntity billDataEntity : billDataEntitys) {
                long id = billDataEntity.getDataEntity().getLong("id");
                // If the returned map has no entry for an id, the bill's data entity is set to
                // null.
                billDataEntity.setDataEntity(dynamicObjectMap.get(id));
            }

        } catch (Exception exception) {
            throw new KDBizException(exception.getMessage());
        }
    }

    private void setActId(ExtendedDataEntity[] billDataEntitys){
        // The option holds a Base64-serialized Map from onboarding-info id to action id. When it
        // is absent or empty, no bill gets a candsetsalact reference.
        String onBrdInfoIdToActIdMapStr = this.getOption().getVariableValue("onBrdInfoIdToActIdMap", "");
        if (!Strings.isNullOrEmpty(onBrdInfoIdToActIdMapStr)){
            Map<Long,Long> onBrdInfoIdToActIdMap= (Map<Long, Long>)
                    SerializationUtils.deSerializeFromBase64(onBrdInfoIdToActIdMapStr);
            Arrays.stream(billDataEntitys).forEach(billDataEntity->{
                DynamicObject dataEntity = billDataEntity.getDataEntity();
                long onBrdInfoId = dataEntity.getLong("onbrdinfo.id");
                Long actId = onBrdInfoIdToActIdMap.get(onBrdInfoId);

                // A blank object carrying only the id is enough to act as the reference. When the
                // onboarding-info id is not in the map, actId is null and the reference has a null
                // id.
                DynamicObject emptyDy = CANDSETSALACT_HELPER.generateEmptyDynamicObject();
                emptyDy.set("id",actId);
                dataEntity.set("candsetsalact",emptyDy);
            });
        }
    }
}
