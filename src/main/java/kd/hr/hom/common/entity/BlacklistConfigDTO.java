/*
 * Blacklist check settings of an org: whether the check is enabled, and for the error level and
 * the warning level which fields (name, certificate, phone, e-mail) take part in the match.
 */
package kd.hr.hom.common.entity;

/**
 * 黑名单校验配置
 */
public class BlacklistConfigDTO {

    /**
     * Boxed, so it stays null until set, and unboxing it then (say, in an if test) throws a
     * NullPointerException; an unset value is distinct from false.
     */
    private Boolean enableBlacklistValid;

    /**
     * Fields matched at the error level. It is null until set.
     */
    private ValidFieldDTO errorValidFieldDto;

    /**
     * Fields matched at the warning level. It is set apart from the error level, so the two levels
     * may select different fields.
     */
    private ValidFieldDTO warnValidFieldDto;

    public Boolean getEnableBlacklistValid() {
        return enableBlacklistValid;
    }

    public void setEnableBlacklistValid(Boolean enableBlacklistValid) {
        this.enableBlacklistValid = enableBlacklistValid;
    }

    public ValidFieldDTO getErrorValidFieldDto() {
        return errorValidFieldDto;
    }

    public void setErrorValidFieldDto(ValidFieldDTO errorValidFieldDto) {
        this.errorValidFieldDto = errorValidFieldDto;
    }

    public void setWarnValidFieldDto(ValidFieldDTO warnValidFieldDto) {
        this.warnValidFieldDto = warnValidFieldDto;
    }

    /**
     * 参与校验的字段
     */
    public static class ValidFieldDTO {

        /**
         * Each of the four flags says whether that field takes part in the match. All are boxed
         * and null until set, so a caller can tell unset from false.
         */
        private Boolean name;

        private Boolean certificate;

        private Boolean phone;

        private Boolean email;

        public Boolean getName() {
            return name;
        }

        public void setName(Boolean name) {
            this.name = name;
        }

        public Boolean getCertificate() {
            return certificate;
        }

        public void setCertificate(Boolean certificate) {
            this.certificate = certificate;
        }

        public Boolean getPhone() {
            return phone;
        }

        public void setPhone(Boolean phone) {
            this.phone = phone;
        }

        public Boolean getEmail() {
            return email;
        }

        public void setEmail(Boolean email) {
            this.email = email;
        }
    }
}
