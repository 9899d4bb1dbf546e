/*
 * Per import entity, the fields that together with the candidate identify one row: a candidate
 * may not hold two rows with the same values in these fields, neither in the file nor in the
 * stored data. The key is the main entity of the import, which is also the entity the stored rows
 * are read from. Every import served by the multi-row validators has an entry.
 */
package kd.hr.hom.common.constant;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * 多行实体导入常量
 */
public class MultiEntityImportConstants {

    /**
     * 实体 -> 唯一性字段
     */
    public static final Map<String, List<String>> ENTITY_UNIQUE_FIELDS_MAP = ImmutableMap.<String, List<String>>builder()
            // 银行卡
            .put("hcf_canbankcard", ImmutableList.of("bankcardnum"))
            // 教育经历
            .put("hcf_caneduexp", ImmutableList.of("graduateschool", "schoolrecord"))
            // 工作经历
            .put("hcf_canprework", ImmutableList.of("unitname", "startdate", "enddate"))
            // 语言能力
            .put("hcf_canlgability", ImmutableList.of("language"))
            // 家庭成员
            .put("hcf_canfamily", ImmutableList.of("name"))
            // 紧急联系人
            .put("hcf_canemrgcontact", ImmutableList.of("name", "emrgphone"))
            // 入职合同
            .put("hlcm_billcontractinfo", ImmutableList.of("contractnumber"))
            .build();

    private MultiEntityImportConstants() {
    }
}
