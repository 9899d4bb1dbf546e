package kd.hr.hom.business.application.service.impl.cvp;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hom.business.application.service.cvp.IHomFaceDetectService;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;
import kd.hr.hom.common.util.FileServiceUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class HomFaceDetectServiceImpl implements IHomFaceDetectService {
    private static final Log LOG = LogFactory.getLog(HomFaceDetectServiceImpl.class);

    // 创建可重用的单例httpClient
    private static CloseableHttpClient httpClient;

    static {
        // Created once when the class loads and shared by every call; each response is closed per
        // request, but the client itself is never closed here.
        httpClient = HttpClients.createDefault();
    }

    /**
     * post请求，添加云平台算法参数
     * @param url 请求地址
     * @param api 云平台分配算法路由
     * @param httpEntity 请求HttpEntity
     * @param traceId 请求traceId
     * @return 计算结果
     * @throws Exception 调用异常
     */
    public static String kdCloudHttpClientTraceIdPost(String url, String api, HttpEntity httpEntity, String traceId) throws Exception {
        // The signature covers this verb, so it must match the HTTP method actually sent.
        String method = "POST";
        // 设置请求头
        Header[] headers = kdCloudPlatformHeader(method, api, null, traceId);
        // Only the api route is signed; the full url only decides where the request goes.
        String respStr = httpClientPostByHttpEntity(httpClient, url, httpEntity, headers);
        return unicodeDecode(respStr);
    }

    public static String httpClientPostByHttpEntity(CloseableHttpClient httpClient, String url, HttpEntity httpEntity, Header[] headers) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(httpEntity);
        // 设置请求头
        httpPost.setHeaders(headers);

        String result;
        // Try-with-resources closes the response once its body has been read as UTF-8; network and
        // read errors are replaced by a localized business exception.
        try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
            result = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("视觉识别服务请求异常，请重试。", "OcrHttpClientUtils_0", "hr-hom-business", new Object[0]));
        }
        LOG.info(String.format("%s 接口,调用云平台算法识别返回信息: %s", url, result));
        return result;
    }


    public static String unicodeDecode(String string) {
        StringBuilder ss = new StringBuilder();
        ss.append("(\\\\u(\\p{XDigit}");
        ss.append("{4}))");
        Pattern pattern = Pattern.compile(ss.toString());
        Matcher matcher = pattern.matcher(string);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // The matcher was bound to the original text, so reassigning string does not disturb
            // the scan, and replace swaps every copy of that escape at once.
            string = string.replace(matcher.group(1), ch + "");
        }
        return string;
    }

    /**
     * The url parameter receives the API route, not the address; the same nonce and timestamp go
     * into both the signature and the headers, so they must stay in step.
     */
    private static Header[] kdCloudPlatformHeader(String method, String url, TreeMap<String, String> paramMap, String traceId) throws Exception {
        String xApiClientID = System.getProperty("hr.ocr.client.id", "YOUR_CLIENT_ID");
        String xApiAuthVersion = "2.0";
        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        String xApiTimeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // Random 32-character hex nonce.
        String xApiNonce = UUID.randomUUID().toString().replace("-", "");
        // A TreeMap sorts the keys, so X-Api-Nonce is signed before X-Api-TimeStamp.
        TreeMap<String, String> xApiSignHeaders = new TreeMap<String, String>() {
            private static final long serialVersionUID = 3083723355901877770L;

            {
                put("X-Api-Nonce", xApiNonce);
                put("X-Api-TimeStamp", xApiTimeStamp);
            }
        };
        String xApiSecretID = System.getProperty("hr.ocr.client.secret");
        // The signature is URL-encoded and any encoded CRLF becomes %20; when the header is built
        // it is decoded again and spaces are removed, so the header value holds no line breaks.
        String signature = URLEncoder.encode(sign(method, url, paramMap, xApiSignHeaders, xApiSecretID), "utf-8").replaceAll("%0D%0A", "%20");

        return new BasicHeader[]{
                new BasicHeader("X-Api-ClientID", xApiClientID),
                new BasicHeader("X-Api-Auth-Version", xApiAuthVersion),
                new BasicHeader("X-Api-TimeStamp", String.valueOf(xApiTimeStamp)),
                new BasicHeader("X-Api-Nonce", String.valueOf(xApiNonce)),
                new BasicHeader("X-Api-SignHeaders","X-Api-TimeStamp,X-Api-Nonce"),
                new BasicHeader("X-Request-Id",traceId),
                new BasicHeader("X-Api-Signature", URLDecoder.decode(signature, "utf-8").replaceAll(" ", "")),
                new BasicHeader("accept","*/*"),
                new BasicHeader("connection","Keep-Alive")
        };
    }

    /**
     * Builds the string to sign as METHOD, the URL-encoded route, sorted key=value pairs joined by
     * '&', then one lowercased "name:value" line per header. For POST and "/face/detect" with no
     * params this is "POST\n%2Fface%2Fdetect\n\n" followed by the nonce and timestamp lines.
     */
    public static String sign(String method, String url, TreeMap<String,String> params, TreeMap<String,String> headers,String key) throws Exception {
        String source = method.toUpperCase()+"\n";
        source += (URLEncoder.encode(url,"utf-8")+"\n");
        StringBuilder sb = new StringBuilder();
        if (params!=null){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"))
                        .append('&');
            }
        }
        String paramsString = sb.toString();
        // The trailing '&' is dropped; both branches append a newline, so an empty parameter set
        // still adds an empty line.
        if(paramsString.length()>0){
            paramsString = paramsString.substring(0,paramsString.length()-1);
            source += (paramsString+"\n");
        }else {
            source += (paramsString+"\n");
        }
        sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            sb.append(entry.getKey().toLowerCase())
                    .append(':').append(entry.getValue().trim())
                    .append('\n');
        }
        source += sb;
        return hmac(source, key);
    }

    /**
     * The 32-byte HMAC becomes 64 lowercase hex characters, which are then Base64-encoded into an
     * 88-character string.
     */
    private static String hmac(String source, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.ISO_8859_1);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(source.getBytes(StandardCharsets.ISO_8859_1));
        byte[] bytes = bytesToHex(rawHmac);
        Base64.Encoder encoder = Base64.getEncoder();
        bytes = encoder.encode(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] bytesToHex(byte[] hashInBytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hashInBytes) {
            // Masking with 0xff stops sign extension, so byte -1 gives "ff"; one-digit results
            // such as "a" are padded to "0a".
            String hex = Integer.toHexString(0xff & b);
            if (hex.length()<2)
                hex ='0' +hex;
            sb.append(hex);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public FaceDetectResult detectFaceImage(String imageUrl) {
        try {
            // 构建请求httpEntity
            HttpEntity httpEntity = this.getHttpFileEntity(imageUrl);
            // getOcrServiceIp returns the base with no trailing slash, so the route is joined
            // without a double slash.
            String url = getOcrServiceIp() + "/face/detect";
            // 请求路由为/算法Api路径
            String api = "/face/detect";
            // 获取当前请求链路号
            String traceId = RequestContext.get().getTraceId();
            String respStr = kdCloudHttpClientTraceIdPost(url, api, httpEntity, traceId);
            LOG.info(respStr);
            return JSONObject.parseObject(respStr, FaceDetectResult.class);
        } catch (Exception exception) {
            LOG.error(exception);
            // The fixed code 40000 marks a local failure, covering both request errors and reply
            // parsing errors.
            return new FaceDetectResult(RequestContext.get().getTraceId(), 40000, exception.getMessage());
        }
    }

    /**
     * Returns a multipart entity with one "image_file" part, or null when the decoded image is
     * empty.
     */
    private HttpEntity getHttpFileEntity(String imageUrl) throws IOException {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setCharset(StandardCharsets.UTF_8);
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        byte[] imageData = Base64.getDecoder().decode(FileServiceUtils.imageToBase64ByOnline(imageUrl));
        if(imageData != null && imageData.length > 0){
            // 文件流转为InputStream格式
            InputStreamBody bin = new InputStreamBody(new ByteArrayInputStream(imageData), (new Date()).getTime() + ".png");
            // addPart 方法添加文件参数，image_file为对应的参数名
            multipartEntityBuilder.addPart("image_file", bin);
           return multipartEntityBuilder.build();
        }
        return null;
    }

    /**
     * The default is used only when the property is absent; a property set to an empty value
     * throws a configuration exception.
     */
    private static String getOcrServiceIp() {
        StringBuilder servicePath = new StringBuilder();
        String ip = System.getProperty("hr.algo.ocr.service.ip", "http://ocr-service.example");
        if (StringUtils.isEmpty(ip)) {
            throw new KDBizException(ResManager.loadKDString("视觉识别服务地址未配置，请联系管理员。", "OcrHttpClientUtils_1", "hr-hom-business", new Object[0]));
        } else {
            ip = ip.trim();
            if (ip.endsWith("/")) {
                ip = ip.substring(0, ip.lastIndexOf('/'));
            }
            servicePath.append(ip);
            return servicePath.toString();
        }
    }

}
