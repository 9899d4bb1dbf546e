/*
 * Reads hom_config rows keyed by businesskey and returns either a single string value or the row's
 * configentity entry rows.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 查询配置仓储
 */
public class HomConfigRepository {

    private static final HRBaseServiceHelper HOM_CONFIG_SERVICE_HELPER = new HRBaseServiceHelper("hom_config");

    /**
     * 根据业务键获取配置参数
     *
     * @param businessKey 业务键
     */
    public static String queryValueByBusinessKey(String businessKey) {

		// Both value columns are fetched together, so one query serves either branch below.
		DynamicObject query = HOM_CONFIG_SERVICE_HELPER.queryOne("businessvalue,largebusinessvalue_tag",
				new QFilter[] { new QFilter("businesskey", "=", businessKey) });

		// 脱敏字段配置的值存放在大文本字段中
		if (businessKey.contains("desensitize_field")) {
			// A key such as abc_desensitize_field reads the large text column; in both branches a
			// missing row gives an empty string rather than null.
			return HRObjectUtils.isEmpty(query) ? "" : query.getString("largebusinessvalue_tag");
		} else {
			return HRObjectUtils.isEmpty(query) ? "" : query.getString("businessvalue");
		}

    }
    
    /**
     * 根据业务键获取配置单据体(EntryEntity)
     *
     * @param businessKey 业务键
     */
    public static DynamicObjectCollection queryConfigEntityByBusinessKey(String businessKey) {
    	
    	DynamicObject query = HOM_CONFIG_SERVICE_HELPER.queryOne("configentity.entitykey,configentity.entityvalue",
    				new QFilter[] { new QFilter("businesskey", "=", businessKey) });
    		
    	
    	// As in queryValueByBusinessKey, a missing row gives an empty result rather than an error.
    	return HRObjectUtils.isEmpty(query) ? new DynamicObjectCollection() : query.getDynamicObjectCollection("configentity");
    }
}
