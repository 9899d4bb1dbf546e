// Stand-in for the platform class: builds the mobile login link through which a guest (a candidate) enters.
package kd.bos.ext.hr.web.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.url.UrlService;

public class HrGuestUrlUtil {
    private HrGuestUrlUtil() {
    }

    /**
     * The mobile login page of the account for the login configuration and the guest user, e.g.
     * http://localhost/mobile.html?form=hbss_guestlogin&accountId=a1&loginConfig=LC01&bizUserId=42;
     * a non-empty last argument is appended as further query text.
     */
    public static String getMobileHtmlUrl(String accountId, String loginConfigNumber, String bizUserId, String otherParams) {
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl())
                .append("/mobile.html?form=hbss_guestlogin")
                .append("&accountId=").append(encode(accountId))
                .append("&loginConfig=").append(encode(loginConfigNumber))
                .append("&bizUserId=").append(encode(bizUserId));
        if (otherParams != null && !otherParams.isEmpty()) {
            url.append(otherParams.startsWith("&") ? "" : "&").append(otherParams);
        }
        return url.toString();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
