// Stand-in for the platform class: the addresses of the platform, built on the fixed base http://localhost.
package kd.bos.url;

public class UrlService {
    private static final String BASE = "http://localhost";

    public static String getDomainContextUrl() {
        return BASE;
    }

    /** A stored attachment path as a full address; an address that is already full is kept. */
    public static String getAttachmentFullUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return BASE + (path.startsWith("/") ? "" : "/") + path;
    }
}
