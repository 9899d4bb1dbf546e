/*
 * Outcome of the re-hire rule check of a bill: pass, prohibited, or passed with a risk tip.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * 再入职校验结果
 */
public enum AgainCheckResultsEnum {

    /**
     * 通过
     */
    PASS("1"),

    /**
     * 禁止
     */
    PROHIBIT("2"),

    /**
     * 风险提示
     */
    RISK_TIP("3");

    private final String code;

    AgainCheckResultsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
