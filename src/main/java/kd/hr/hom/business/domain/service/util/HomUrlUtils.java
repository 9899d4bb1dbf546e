/*
 * Cleans a link before it is passed on or put into a message: surrounding blanks are removed and
 * HTML-escaped ampersands ("&amp;", as a link copied out of rich text carries them) are turned back
 * into "&", so the query string reaches the safe-link service and the mail as the link it is. A
 * null or blank link gives the empty string.
 */
package kd.hr.hom.business.domain.service.util;

/**
 * @Description 链接处理
 */
public class HomUrlUtils {

    private HomUrlUtils() {
    }

    /**
     * 处理链接
     *
     * @param url 链接
     * @return 处理后的链接
     */
    public static String dealUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        return url.trim().replace("&amp;", "&");
    }
}
