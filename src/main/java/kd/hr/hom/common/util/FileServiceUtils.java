/*
 * Reads files (images, attachments) by address. A full address (http, https, file ...) is read as
 * it is; a stored file path without a scheme is first turned into the platform's full attachment
 * address. imageToBase64ByOnline reports a failed read as IOException, while urlToByte and
 * getImageBase64 log it and give null. Base64 is the standard alphabet without line breaks.
 */
package kd.hr.hom.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 文件服务工具
 */
public class FileServiceUtils {

    private static final Log LOG = LogFactory.getLog(FileServiceUtils.class);

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * A scheme such as "http:" or "file:" at the start of an address.
     */
    private static final Pattern SCHEME = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*:");

    private FileServiceUtils() {
    }

    /**
     * 读取在线图片并转为Base64
     *
     * @param url 图片地址
     * @return Base64 文本
     * @throws IOException 读取失败
     */
    public static String imageToBase64ByOnline(String url) throws IOException {
        return Base64.getEncoder().encodeToString(read(url));
    }

    /**
     * 读取地址内容
     *
     * @param url 文件地址
     * @return 文件内容；读取失败时为 null
     */
    public static byte[] urlToByte(String url) {
        try {
            return read(url);
        } catch (IOException exception) {
            LOG.error("FileServiceUtils.urlToByte error, url:" + url, exception);
            return null;
        }
    }

    /**
     * 读取图片并转为Base64
     *
     * @param url 图片地址
     * @return Base64 文本；读取失败时为 null
     */
    public static String getImageBase64(String url) {
        byte[] bytes = urlToByte(url);
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] read(String url) throws IOException {
        if (HRStringUtils.isBlank(url)) {
            throw new IOException("empty url");
        }
        URLConnection connection = toUrl(url.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * An address with a scheme is used as it is; a bare file path becomes a full attachment address.
     */
    private static URL toUrl(String url) throws IOException {
        String fullUrl = url;
        if (!hasScheme(url)) {
            fullUrl = UrlService.getAttachmentFullUrl(url);
        }
        // MalformedURLException is an IOException, so a bad address reaches the caller as one.
        return new URL(fullUrl);
    }

    private static boolean hasScheme(String url) {
        return SCHEME.matcher(url).lookingAt();
    }
}
