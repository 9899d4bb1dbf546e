/*
 * Gives the address the certificate recognition agent reads an ID-card image from. Images of a
 * certificate are stored as file paths; the agent needs a full address, so a path without a scheme
 * is put behind the platform's domain address. A full address (http or https) is used as it is,
 * and a blank one gives the empty string.
 */
package kd.sdk.hr.hom.common.utils;

import kd.bos.url.UrlService;

/**
 * 证件智能识别工具
 */
public class CertAgentRecognitionUtils {

    private CertAgentRecognitionUtils() {
    }

    /**
     * 获取图片的完整访问地址
     *
     * @param imageUrl 图片路径
     * @return 完整地址
     */
    public static String getRealImageUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return "";
        }
        String url = imageUrl.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String domain = UrlService.getDomainContextUrl();
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain + (url.startsWith("/") ? "" : "/") + url;
    }
}
