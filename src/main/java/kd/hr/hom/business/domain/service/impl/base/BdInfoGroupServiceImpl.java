/*
 * Adds the page ids of a multi-entity info group's fields to the comma-separated multi-page list
 * stored in the hom_config row keyed hcf_multipagelist. It reads the row, appends only non-blank
 * ids not already listed, and writes the row back only when the value has changed.
 */
package kd.hr.hom.business.domain.service.impl.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.base.IBdInfoGroupService;

public class BdInfoGroupServiceImpl implements IBdInfoGroupService {

    private static final Log LOG = LogFactory.getLog(BdInfoGroupServiceImpl.class);
    
    @Override
    public void syncNumberToHomConfig(DynamicObject infoGroup) {

        boolean isMulEntity = infoGroup.getBoolean("multipleentity");
        DynamicObjectCollection infogroupfieldList = infoGroup.getDynamicObjectCollection("infogroupfield");
        // Stops early when the group is not multi-entity or has no field entries, since only
        // multi-entity groups contribute page ids.
        if (Boolean.FALSE.equals(isMulEntity) || HRCollUtil.isEmpty(infogroupfieldList)) {
            LOG.info("###BdInfoGroupServiceImpl.syncNumberToHomConfig, isMulEntity:{}, infogroupfieldList size:{}", isMulEntity, infogroupfieldList.size());
            return;
        }

        // 查询多页签配置
        QFilter qFilter = new QFilter("businesskey", "=", "hcf_multipagelist");
        String selectFields = "businesskey,businessvalue";
        DynamicObject config = HomCommonRepository.queryDynamicObject("hom_config", selectFields, qFilter);
        // Without a hcf_multipagelist config row there is nowhere to record page ids, so nothing
        // is created.
        if(HRObjectUtils.isEmpty(config)) {
            return;
        }
        String businessValue = config.getString("businessvalue");
        // 追加显示的字段关键值
        StringBuilder businessvalueCopy = new StringBuilder(businessValue);
        for (DynamicObject infogroupfield : infogroupfieldList) {
            String pageId = infogroupfield.getString("pageid");
            String businessvalueCopyStr = businessvalueCopy.toString();
            // The list is split again on every pass so ids appended earlier in this loop are seen
            // and not added twice. Example: stored "a,b" with field page ids "c", "a", "c" ends as
            // "a,b,c".
            List<String> pageIds = Arrays.asList(businessvalueCopyStr.split(","));
            // 判断是否存在值
            if (!HRStringUtils.isBlank(pageId) && !pageIds.contains(pageId)) {
                // An empty stored list gets the first id with no leading comma, so "" plus "x"
                // becomes "x", not ",x".
                if (HRStringUtils.isBlank(businessvalueCopyStr)) {
                    businessvalueCopy.append(pageId);
                } else {
                    businessvalueCopy.append(",").append(pageId);
                }
            }
        }
        // Comparing with the original string skips the update when every page id was already
        // present.
        if (!businessValue.equals(businessvalueCopy.toString())) {
            config.set("businessvalue", businessvalueCopy.toString());
            HomCommonRepository.updateDynamicObject("hom_config", config);
        }
    }

}
