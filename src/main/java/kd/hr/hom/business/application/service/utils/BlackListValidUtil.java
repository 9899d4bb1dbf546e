/*
 * Checks onboarding bills against the blacklist. For each bill it loads the blacklist config of
 * the bill's org, builds a lookup map from the bill fields enabled in the error group, and asks
 * IBlackListService for a match. A match blocks the bill with a localized message. Only bills that
 * hit the blacklist appear in the result, keyed by bill id, and the warning group is not consulted
 * here.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.blacklist.IBlackListService;
import kd.hr.hom.common.entity.BlacklistConfigDTO;

public class BlackListValidUtil {

    private final static Log LOG = LogFactory.getLog(BlackListValidUtil.class);

    /**
     * Eagerly created shared instance; the class holds no per-call state, so one instance serves
     * all callers.
     */
    private static BlackListValidUtil blackListValidUtil = new BlackListValidUtil();

    public static BlackListValidUtil getInstance() {
        return blackListValidUtil;
    }


    public Map<Long, String> blackListValid(DynamicObject[] onbrdBills) {
        // An empty array returns an immutable empty map, so callers must not add to the result.
        if (ArrayUtils.isEmpty(onbrdBills)) {
            return Collections.emptyMap();
        }
        LOG.info("###BlackListValidUtil.blackListValid,onbrdBills.size:{}", onbrdBills.length);
        Map<Long, String> resultMap = new HashMap<>(onbrdBills.length);
        for (DynamicObject onbrdBill : onbrdBills) {
            long billId = onbrdBill.getLong("id");
            // 获取配置信息
            BlacklistConfigDTO config = BlackListConfigUtil.getBlackListConfig(onbrdBill.getLong("org.id"));
            if (Boolean.FALSE.equals(config.getEnableBlacklistValid())) {
                // 不校验
                continue;
            }
            IBlackListService blackListService = IBlackListService.getInstance();

            BlacklistConfigDTO.ValidFieldDTO eConfigDto = config.getErrorValidFieldDto();
            LOG.info("###BlackListValidUtil.blackListValid.errConfigDto={}", eConfigDto);
            // An empty map means either no error field is enabled or an enabled field is blank;
            // either way no lookup runs and the bill passes.
            Map<String, Object> assembleParamErrMap = buildValidFieldDtoSingle(eConfigDto, onbrdBill);
            if (!HRMapUtils.isEmpty(assembleParamErrMap)) {
                Map<String, Object> blackListErrMap = blackListService.queryBlackListSingle(assembleParamErrMap);
                if (!HRMapUtils.isEmpty(blackListErrMap)) {
                    String warnTip = ResManager.loadKDString("该人员已在黑名单中，无法进行下一步操作，请联系管理员处理。",
                            "BlackListValidUtil_1", "hr-hom-business");
                    // The bill id maps to the message; bills without a match get no entry.
                    resultMap.put(billId, warnTip);
                    continue;
                }
            }

        }
        LOG.info("###BlackListValidUtil.blackListValid.result={}", resultMap);
        return resultMap;
    }



    /**
     * Builds the query keys name, cardtype, cardnumber, phone and email from the bill, one pair
     * per enabled field. Any enabled field that is blank cancels the whole check: with name and
     * phone enabled and phone blank, it returns an empty map rather than querying by name alone.
     */
    private Map<String, Object> buildValidFieldDtoSingle(BlacklistConfigDTO.ValidFieldDTO configDto, DynamicObject dataEntity) {
        Map<String, Object> checkedFieldMap = new HashMap<>(8);
        String name = dataEntity.getString("ba_em_name");
        Long certificateType = dataEntity.getLong("certificatetype.id");
        String certificateNumber = dataEntity.getString("certificatenumber");
        String phone = dataEntity.getString("phone");
        String email =dataEntity.getString("peremail");
        if (Boolean.TRUE.equals(configDto.getName())) {
            if (HRStringUtils.isBlank(dataEntity.getString("ba_em_name"))) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("name",name);
        }
        if (Boolean.TRUE.equals(configDto.getCertificate())) {
            // Certificate matching needs both the type id and the number.
            if (HRStringUtils.isBlank(certificateNumber)||HRObjectUtils.isEmpty(certificateType )) {
                return Collections.emptyMap();
            }
            //证件类型
            checkedFieldMap.put("cardtype",certificateType);
            checkedFieldMap.put("cardnumber",certificateNumber);
        }
        if (Boolean.TRUE.equals(configDto.getPhone())) {
            if (HRStringUtils.isBlank(phone)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("phone",phone);
        }
        if (Boolean.TRUE.equals(configDto.getEmail())) {
            if (HRStringUtils.isBlank(email)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("email",email);
        }
        return checkedFieldMap;
    }
}
