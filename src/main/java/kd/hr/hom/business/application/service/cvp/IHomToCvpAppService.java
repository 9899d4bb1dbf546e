/*
 * Declares a recognition service contract obtained through ServiceFactory. It covers turning an
 * attachment id or an array of attachments into AlgoResultData, and mapping those results onto
 * field values for a form view or a client callback event. It also answers whether OCR is enabled
 * or licensed at several scopes. Implementations share one thread pool declared here.
 */
package kd.hr.hom.business.application.service.cvp;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * @description: 智能识别服务--cvp业务层
 */
public interface IHomToCvpAppService {
    /**
     * Interface fields are implicitly static and final, so this pool named ocrapi is created once
     * when the interface initializes and is shared by every implementation and caller.
     */
    ThreadPool OCR_THREAD_POOL = ThreadPools.newCachedThreadPool("ocrapi", 5, 1000, "hom");

    static IHomToCvpAppService getInstance(){
        return ServiceFactory.getService(IHomToCvpAppService.class);
    }

    /**
     * 图片id转识别结果
     * @Param [attchmentId, app, cvpVid]
     * @Return AlgoResultData
     */
    AlgoResultData distinguishOcrImage(String attchmentId, String app, String cvpVid);

    /**
     * 获取识别结果数据
     *
     * @param resultData
     */
    Object getResultData(String filedName, AlgoResultData resultData);

    /**
     * 识别过程
     *
     * @param attachmens
     * @param recognitionApp
     * @param vid
     * @return 识别出来的结果集合
     */
    List<AlgoResultData> attachmentToDistinguishOcr(Object[] attachmens, String recognitionApp, String vid);

    /**
     * 转化ocr的结果集合
     *
     * @param results  解析算法返回结果
     * @param fieldkey 是否是特定字段的识别结果
     * @param view
     * @return 识别字段list集合
     */
    List<Object> getResultData(List<AlgoResultData> results, String fieldkey, IFormView view);

    void algoResultData(Object[] attachObj, String cardType, String fieldKey, IFormView view);

    /**
     * 从事件ClientCallBackEvent获得当前ocr识别结果
     *
     * @param beforeClientCallBackEvent
     * @param view
     */
    List<Object> getOcrResult(ClientCallBackEvent beforeClientCallBackEvent, IFormView view, String fieldKey);

    /**
     * ocr证照识别开关是否开启
     */
    Boolean ocrIsEnable();

    Boolean isHasLicense(String cardType);

    Boolean isHasLicense();

    /**
     * The isEnableOcr overloads differ only in the context they receive: an event id, an org id
     * with or without a language, a card type, or nothing.
     */
    Boolean isEnableOcr(IFormView view, String eventId);

    Boolean isEnableOcr(IFormView view, long orgId);

    Boolean isEnableOcr(IFormView view, long orgId, String lang);

    Boolean isEnableOcr(String cardType);

    Boolean isEnableOcr();

    Boolean isCollectEnableOcr(long orgId);

    Boolean enableFutureEffect(long orgId);
}
