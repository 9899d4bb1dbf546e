/*
 * Reads the blacklist settings for an org from HomAppConfigUtil into a BlacklistConfigDTO. These
 * are a master enable flag plus two groups of per-field switches, one group for blocking errors
 * and one for warnings, each covering name, certificate, phone and email.
 */
package kd.hr.hom.business.application.service.utils;

import kd.hr.hom.common.entity.BlacklistConfigDTO;

public class BlackListConfigUtil {
    /**
     * Parameter keys; the e-prefixed keys form the error group and the w-prefixed keys the warning
     * group.
     */
    public static final String ENABLE_BLACKLIST_VALID = "enableblacklistvalid";
    //纠错
    public static final String E_NAME_CHECK ="enamecheck";
    public static final String E_CERTIFICATE_TYPE_CHECK ="ecertificatetypecheck";
    public static final String E_PHONE_CHECK ="ephonecheck";
    public static final String E_EMAIL_CHECK ="eemailcheck";
    //警示
    public static final String W_NAME_CHECK ="wnamecheck";
    public static final String W_CERTIFICATE_TYPE_CHECK ="wcertificatetypecheck";
    public static final String W_PHONE_CHECK ="wphonecheck";
    public static final String W_EMAIL_CHECK ="wemailcheck";


    public static BlacklistConfigDTO getBlackListConfig(Long orgId) {
        BlacklistConfigDTO blacklistConfig = new BlacklistConfigDTO();
        Object homAppParam = HomAppConfigUtil.getHomAppParam(ENABLE_BLACKLIST_VALID, orgId);
        // A value counts as on only when it is exactly Boolean.TRUE; null or any non-Boolean value
        // reads as off.
        blacklistConfig.setEnableBlacklistValid(Boolean.TRUE.equals(homAppParam));
        // The early return happens only for an explicit FALSE. A missing parameter leaves the flag
        // false but still fills both field groups, so the field DTOs stay unset only when the
        // parameter was FALSE.
        if(Boolean.FALSE.equals(homAppParam)){
            return blacklistConfig;
        }
        BlacklistConfigDTO.ValidFieldDTO eValidFieldDto = new BlacklistConfigDTO.ValidFieldDTO();
        eValidFieldDto.setName(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(E_NAME_CHECK, orgId)));
        eValidFieldDto.setCertificate(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(E_CERTIFICATE_TYPE_CHECK, orgId)));
        eValidFieldDto.setPhone(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(E_PHONE_CHECK, orgId)));
        eValidFieldDto.setEmail(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(E_EMAIL_CHECK, orgId)));

        BlacklistConfigDTO.ValidFieldDTO wValidFieldDto = new BlacklistConfigDTO.ValidFieldDTO();
        wValidFieldDto.setName(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(W_NAME_CHECK, orgId)));
        wValidFieldDto.setCertificate(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(W_CERTIFICATE_TYPE_CHECK, orgId)));
        wValidFieldDto.setPhone(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(W_PHONE_CHECK, orgId)));
        wValidFieldDto.setEmail(Boolean.TRUE.equals(HomAppConfigUtil.getHomAppParam(W_EMAIL_CHECK, orgId)));
        blacklistConfig.setErrorValidFieldDto(eValidFieldDto);
        blacklistConfig.setWarnValidFieldDto(wValidFieldDto);
        return blacklistConfig;
    }


}
