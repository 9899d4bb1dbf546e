/*
 * Runs OCR recognition on onboarding attachments and turns the results into typed records for a
 * form. Attachment urls go through attachmentToDistinguishOcr. It fetches each image as Base64 and
 * sends it to a remote OCR dispatch service, wrapping any failure in an error AlgoResultData.
 * algoResultData runs that work on a shared thread pool and stores the list in the "hom:ocr" app
 * cache under a template-and-page key. getOcrResult then polls that cache from client callbacks,
 * removes the entry once found, converts it and shows a notification. The remaining methods decide
 * whether OCR is enabled from license checks, a system property and the "homisocr" app parameter,
 * caching the answer in the page cache.
 */
package kd.hr.hom.business.application.service.impl.cvp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.CertificateOfDegreeResult;
import kd.hr.hom.common.entity.ocr.CertificateOfResignationResult;
import kd.hr.hom.common.entity.ocr.DiplomaResult;
import kd.hr.hom.common.entity.ocr.OcrBankCardResult;
import kd.hr.hom.common.entity.ocr.OcrIdCardResult;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.sdk.hr.hpfs.business.helper.HPFSOcrValidateServiceHelper;

/**
 * <p>
 * HR OCR调用服务实现类
 * </p>
 */
public class HomToCvpAppServiceImpl implements IHomToCvpAppService {

    private static final Log LOG = LogFactory.getLog(HomToCvpAppServiceImpl.class);

    /**
     * Pool shared by every instance; algoResultData submits its background recognition tasks here.
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool("HomToCvpAppServiceImpl",5,1000);
    /**
     * Maps each supported template number to a localized document label that showMessage puts at
     * the front of its notifications; keys must match the template numbers used in getResultData
     * exactly, including their differing letter case.
     */
    private static final Map<String, LocaleString> ocrTipInfo;

    static {
        ocrTipInfo = ImmutableMap.<String,LocaleString>builder().put("OPM-Diploma", ResManager.getLocaleString("学历证", "HomToCvpAppServiceImpl_2", "hr-hom-business"))
                                                      .put("OPM-CertificateOfResignation", ResManager.getLocaleString("离职证明", "HomToCvpAppServiceImpl_3", "hr-hom-business"))
                                                      .put("OPM-CertificateOfDegree", ResManager.getLocaleString("学位证", "HomToCvpAppServiceImpl_4", "hr-hom-business"))
                                                      .put("OPM-IDCardFront", ResManager.getLocaleString("国徽面", "HomToCvpAppServiceImpl_7", "hr-hom-business"))
                                                      .put("OPM-IdCardBack", ResManager.getLocaleString("人像面", "HomToCvpAppServiceImpl_8", "hr-hom-business"))
                                                      .put("OPM-BankCard", ResManager.getLocaleString("银行卡", "HomToCvpAppServiceImpl_9", "hr-hom-business"))
                                                      .build();
    }

    /**
     * 调用OCR结果识别
     *
     * @param templateNumber  识别模板
     * @param algoResultData  识别结果
     */
    @Override
    public Object getResultData(String templateNumber, AlgoResultData algoResultData){
        // Empty data, as in the error result built by distinguishOcrImage, yields null rather than
        // an empty record.
        if (ObjectUtils.isEmpty(algoResultData.getData())) {
            return null;
        }
        // Each template is converted by serialising the raw data back to JSON and parsing it as
        // that template's result class; both identity card sides share OcrIdCardResult, and an
        // unknown template gives null.
        switch (templateNumber) {
            case "OPM-IDCardFront":
            case "OPM-IdCardBack":
                return JSON.parseObject(JSON.toJSONString(algoResultData.getData()), OcrIdCardResult.class);
            case "OPM-CertificateOfDegree":
                return JSON.parseObject(JSON.toJSONString(algoResultData.getData()), CertificateOfDegreeResult.class);
            case "OPM-Diploma":
                return  JSON.parseObject(JSONObject.toJSONString(algoResultData.getData()), DiplomaResult.class);
            case "OPM-CertificateOfResignation":
                return  JSON.parseObject(JSON.toJSONString(algoResultData.getData()), CertificateOfResignationResult.class);
            case "OPM-BankCard":
                return  JSON.parseObject(JSON.toJSONString(algoResultData.getData()), OcrBankCardResult.class);
            default:
                return null;
        }
    }

    /**
     * 单个附件OCR识别(远程)
     *
     * @param businessObject  识别模板对应实体
     * @param templateNumber  识别模板
     * @param url             图片url
     */
    @Override
    public AlgoResultData distinguishOcrImage(String businessObject, String templateNumber, String url) {
        try {
        // Any exception from fetching the image, the remote call or parsing falls through to the
        // error result below.
        String resultStr = this.syncDistinguishOcrImage(businessObject, templateNumber,url);
        return JSONObject.parseObject(resultStr, AlgoResultData.class);
        } catch (Exception exception){
            LOG.error("ocr fail:{}, {}", businessObject, templateNumber);
        }
        // The error result carries the request's trace id, code 40000 and a localized message, so
        // callers see a non-zero error code and getResultData(List, ...) appends this description
        // to its error notification.
        return new AlgoResultData(RequestContext.get().getTraceId(), 40000, ResManager.loadKDString("OCR调用异常。", "HomToCvpAppServiceImpl_1", "hr-hom-business"));
    }

    /**
     * 远程服务
     */
    private String syncDistinguishOcrImage(String businessObject, String templateNumber, String url) throws IOException {
        // The start time is kept only to log the elapsed milliseconds at the end.
        long start = System.currentTimeMillis();
        LOG.info(MessageFormat.format("syncDistinguishOcrImage-start-businessObject {0}, templateNumber {1}", businessObject, templateNumber));

        // When the image cannot be read into Base64, an IOException is thrown without calling the
        // remote service.
        String imageData = FileServiceUtils.getImageBase64(url);
        if (HRStringUtils.isEmpty(imageData)) {
            throw new IOException("image data is empty");
        }

        LOG.info("Base64 imageData.length():{}", imageData.length());

        // The remote distinguishOcrImage dispatch receives its arguments in the order
        // businessObject, templateNumber, imageData; the reply is cast to String and later parsed
        // as JSON.
        Object[] params = { businessObject, templateNumber, imageData };
        String result = (String)DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "distinguishOcrImage",
                params);

        LOG.info(MessageFormat.format("syncDistinguishOcrImage-end-businessObject {0}, templateNumber {1}, time {2} ",
            businessObject, templateNumber, System.currentTimeMillis() - start));
        return result;
    }

    /**
     * 多个附件OCR识别
     *
     * @param urls            图片urls(附件两组个格式String|Map;Map格式包含name,url)
     * @param businessObject  识别模板对应实体
     * @param templateNumber  识别模板
     */
    @Override
    public List<AlgoResultData> attachmentToDistinguishOcr(Object[] urls, String businessObject, String templateNumber) {
        // Null or empty input returns an immutable empty list without any remote call.
        if (urls == null || urls.length == 0) {
            LOG.info("attachmentToDistinguishOcr urls is null, businessObject:{}, templateNumber:{}",businessObject,templateNumber);
            return Collections.emptyList();
        }
        List<AlgoResultData> resultDataList = new ArrayList<>(urls.length);
        // Images are recognised one after another, with one remote call each. Entries that are
        // neither a Map nor a String, or whose url is empty, are skipped, so the result list can
        // be shorter than urls and its indexes need not line up with it.
        for (Object attachment : urls) {
            String imageFullUrl = null;
            if (attachment instanceof Map) {
                Map<String, Object> url = (Map<String, Object>) attachment;
                imageFullUrl = (String) url.get("url");
            } else if (attachment instanceof String) {
                imageFullUrl = (String) attachment;
            }
            if (HRStringUtils.isNotEmpty(imageFullUrl)) {
                AlgoResultData algoResultData = this.distinguishOcrImage(businessObject, templateNumber,imageFullUrl);
                resultDataList.add(algoResultData);
            }
        }
        return resultDataList;
    }

    /**
     * Converts each successful result to its typed record and reports the rest on the view in one
     * notification.
     */
    @Override
    public List<Object> getResultData(List<AlgoResultData> algoResultDataList, String templateNumber, IFormView view) {
        List<Object> resultDataList = new ArrayList<>(algoResultDataList.size());
        StringBuilder messages = new StringBuilder();
        for (AlgoResultData algoResultData : algoResultDataList) {
            // Comparing via Integer.valueOf(0).equals treats a null error code as a failure
            // instead of throwing.
            if (Integer.valueOf(0).equals(algoResultData.getErrorCode())) {
                resultDataList.add(this.getResultData(templateNumber, algoResultData));
            } else {
                // Failure descriptions are appended with no separator, so two failures appear run
                // together after the label.
                messages.append(algoResultData.getDescription());
            }
        }
        showMessage(templateNumber, view, messages);
        return resultDataList;
    }

    private void showMessage(String templateNumber, IFormView view, StringBuilder messages) {
        // A template without a label in ocrTipInfo falls back to a new LocaleString, so the
        // notification is still shown.
        String tip = ocrTipInfo.getOrDefault(templateNumber, new LocaleString()).getLocaleValue();
        // Any failure text makes the whole notification an error, even when other images
        // succeeded; only an all-success batch gets the success message.
        if (StringUtils.isNotBlank(messages.toString())) {
            view.showErrorNotification(String.format(Locale.ROOT, "%s%s", tip, messages.toString()));
        } else {
            view.showSuccessNotification(String.format(Locale.ROOT, ResManager.loadKDString("%s内容识别成功。", "HomToCvpAppServiceImpl_6", "hr-hom-business"),tip));
        }
    }

    /**
     * Starts recognition in the background and returns at once; callers must then poll
     * getOcrResult from a client callback named after the template number to collect the result.
     */
    @Override
    public void algoResultData(Object[] urls, String businessObject, String templateNumber, IFormView view){

        // The caller's RequestContext is handed to the pool so the task runs under it, which the
        // getTraceId call in distinguishOcrImage relies on.
        threadPool.execute(() -> {
            LOG.info("algoResultData-start templateNumber：{}", templateNumber);
            List<AlgoResultData> algoResultData;
            try {
                algoResultData = this.attachmentToDistinguishOcr(urls, businessObject, templateNumber);
            } catch (Exception exception) {
                LOG.error("algoResultData fail templateNumber：{}", templateNumber, exception);
                algoResultData = null;
            }
            // An empty result is replaced by one error result, so getOcrResult stops polling.
            if (CollectionUtils.isEmpty(algoResultData)){
                LOG.warn("algoResultData error templateNumber：{}", templateNumber);
                algoResultData = Collections.singletonList(new AlgoResultData(RequestContext.get().getTraceId(), 40000, ResManager.loadKDString("OCR调用异常。", "HomToCvpAppServiceImpl_1", "hr-hom-business")));
            }
            IHRAppCache ihrAppCache = HRAppCache.get("hom:ocr");
            // The key pairs template number with page id, the same key getOcrResult reads; a
            // second run for the same page and template replaces the earlier list.
            ihrAppCache.put(getCacheKey(view,templateNumber), algoResultData);
            LOG.info("algoResultData-end templateNumber：{}", templateNumber);
        }, RequestContext.get());

    }

    /**
     * Polls for the list stored by algoResultData and converts it once it arrives.
     */
    @Override
    public List<Object> getOcrResult(ClientCallBackEvent event, IFormView view, String type) {
        IHRAppCache ihrAppCache = HRAppCache.get("hom:ocr");
        String templateNumber = event.getName();
        List<Object> resultList = ihrAppCache.get(getCacheKey(view,templateNumber), List.class);
        if (CollectionUtils.isEmpty(resultList)){
            // Nothing is cached yet, so a callback with the same name is scheduled 2000 ms later
            // and the form calls this method again until the background task has stored its list.
            view.addClientCallBack(event.getName(),2000);
            if ("H5".equals(type)) {
                // H5终端无loading，只能采用 Toast方式给出提示
                view.showTipNotification(ResManager.loadKDString("OCR文本识别中，请稍候。",
                    "InfoGroupDynViewMobilePlugin_10", "hr-hom-formplugin"), 2000);
            }
            return Collections.EMPTY_LIST;
        }

        if ("PC".equals(type)) {
            view.hideLoading();
        }

        // The entry is removed before conversion so that a later callback does not show the same
        // results twice.
        ihrAppCache.remove(getCacheKey(view,templateNumber));
        // Re-serialising and parsing the cached list rebuilds AlgoResultData elements whatever
        // form the cache hands back.
        List<AlgoResultData> algoResultDataList = JSON.parseArray(JSONObject.toJSONString(resultList), AlgoResultData.class);
        return IHomToCvpAppService.getInstance().getResultData(algoResultDataList, templateNumber, view);
    }

    @Override
    public Boolean ocrIsEnable() {
        // Both the JVM property hr.ocr.enable (false when absent) and the homisocr parameter of
        // the current request's org must be true.
        return Boolean.parseBoolean(System.getProperty("hr.ocr.enable", "false")) && enableOcr();
    }

    @Override
    public Boolean isHasLicense() {
        // The license check is combined with the current org's homisocr parameter via enableOcr.
        return HPFSOcrValidateServiceHelper.checkOcrLicenseDefaultGroup() && enableOcr();
    }

    @Override
    public Boolean isHasLicense(String templateNumber) {
        return HPFSOcrValidateServiceHelper.checkOcrLicenseTemplateNumber(templateNumber) && enableOcr();
    }

    @Override
    public Boolean isEnableOcr(IFormView view,String templateNumber){
        // All three page-level overloads share the "enableOcr" page-cache entry, stored as "1" or
        // "0". Whichever overload runs first on a page fixes the answer for the rest of that
        // page's life.
        String enableOcrStr = view.getPageCache().get("enableOcr");
        if (HRStringUtils.isEmpty(enableOcrStr)){
            enableOcrStr = isHasLicense(templateNumber) ? "1" : "0";
            view.getPageCache().put("enableOcr", enableOcrStr);
        }
        return "1".equals(enableOcrStr);
    }

    @Override
    public Boolean isEnableOcr(IFormView view,long orgId){
        String enableOcrStr = view.getPageCache().get("enableOcr");
        if (HRStringUtils.isEmpty(enableOcrStr)){
            // Unlike the templateNumber overload, this checks the default-group license and the
            // homisocr parameter of the given orgId rather than the request's org.
            enableOcrStr = isHasLicenseMobile(orgId) ?"1":"0";
            LOG.info("{}==ocrenable=={}",view.getEntityId(), enableOcrStr);
            view.getPageCache().put("enableOcr", enableOcrStr);
        }
        return "1".equals(enableOcrStr);
    }

    @Override
    public Boolean isEnableOcr(IFormView view,long orgId, String templateNumber){
        String enableOcrStr = view.getPageCache().get("enableOcr");
        if (HRStringUtils.isEmpty(enableOcrStr)){
            enableOcrStr = isHasLicenseMobile(orgId) ?"1":"0";
            LOG.info("{}==ocrenable=={}",view.getEntityId(), enableOcrStr);
            view.getPageCache().put("enableOcr", enableOcrStr);
        }
        return "1".equals(enableOcrStr);
    }

    private Boolean isHasLicenseMobile(long orgId) {
        // Appending "" turns a null parameter into "null", which parseBoolean reads as false; only
        // a value that prints as "true", ignoring case, enables OCR.
        return HPFSOcrValidateServiceHelper.checkOcrLicenseDefaultGroup() && Boolean.parseBoolean(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN",orgId,"homisocr")+"");
    }

    @Override
    public Boolean isEnableOcr(String templateNumber) {
        return isHasLicense(templateNumber);
    }

    @Override
    public Boolean isEnableOcr() {
        return this.isHasLicense();
    }

    @Override
    public Boolean isCollectEnableOcr(long orgId) {
        // Applies the same check as isHasLicenseMobile, without any page caching.
        return HPFSOcrValidateServiceHelper.checkOcrLicenseDefaultGroup() && Boolean.parseBoolean(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", orgId, "homisocr") + "");
    }

    /**
     * 获取入职参数中是否配置启用OCR识别
     */
    public Boolean enableOcr() {
        // Uses the org of the current RequestContext; a missing parameter becomes "null" and reads
        // as false.
        return Boolean.valueOf(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", RequestContext.get().getOrgId(), "homisocr") + "");
    }

    private String getCacheKey(IFormView view, String templateNumber){
        // For example, template "OPM-BankCard" on page id "p1" gives "OPM-BankCard-p1", which
        // keeps parallel forms apart.
        return String.format("%s-%s",templateNumber, view.getPageId());
    }

    /**
     * 获取入职参数增员预入职参数是否启用
     */
    @Override
    public Boolean enableFutureEffect(long orgId) {
        // Reads the futureeffect parameter for the given org; Boolean.valueOf treats "null" or
        // anything but "true" (in any case) as false.
        return Boolean.valueOf(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", orgId, "futureeffect") + "");
    }
}
