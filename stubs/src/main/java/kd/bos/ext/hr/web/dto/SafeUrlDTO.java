// Stand-in for the platform class: the answer of the safe-link service, the short safe link made from a long one.
package kd.bos.ext.hr.web.dto;

public class SafeUrlDTO {
    private String safeUrl;

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    @Override
    public String toString() {
        return "SafeUrlDTO{safeUrl=" + safeUrl + "}";
    }
}
