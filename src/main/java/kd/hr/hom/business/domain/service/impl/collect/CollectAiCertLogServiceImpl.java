/*
 * Creates and stores AI certificate-recognition log rows in hom_collect_aicertlog for an
 * onboarding bill. createAiCertLog walks the info groups of the collect activity's template
 * snapshot. It builds one log per ID-card side, education certificate attachment, prior-work
 * attachment or bank-card attachment through the createCollectAiCertLog builders and
 * assembleAiCertLog. It then reconciles education logs with stored ones by uid, runs recognition
 * for each new log on a shared thread pool, and saves, updates and deletes in one pass.
 * saveAiCertLogFromPage instead replaces the logs of one data row with results cached on the page
 * and passed in the operate option.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.collect.ICollectAiCertLogService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.CollectConfigConstant;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class CollectAiCertLogServiceImpl implements ICollectAiCertLogService {
    private static final Log LOG = LogFactory.getLog(CollectAiCertLogServiceImpl.class);
    /**
     * Static, so all instances share at most 30 worker threads for recognition calls; each call
     * made by createAiCertLog holds one thread until the remote service returns.
     */
    private static final ThreadPool threadPool =
        ThreadPools.newFixedThreadPool("CollectAiCertLogServiceImpl", 30);
    /**
     * Bound to the hom_collect_aicertlog entity; every load, new row, save, update and delete in
     * this class goes through it.
     */
    private final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_collect_aicertlog");

    /**
     * 采集激活，生成AI证件识别记录，调用获取识别数据
     *
     * @param onbrdbillDyn
     * @param collectActivity
     */
    @Override
    public void createAiCertLog(DynamicObject onbrdbillDyn, DynamicObject collectActivity) {
        LOG.info("start_createAiCertLog");
        long orgId = onbrdbillDyn.getLong("org.id");

        // The parameter is concatenated to a string before parsing, so a missing value becomes
        // "null" and thus false; only text equal to "true", ignoring case, turns AI audit on.
        Boolean isOpenAiAudit =
            Boolean.valueOf(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", orgId, "homaiaudit") + "");

        LOG.info("param_createAiCertLog:{}", isOpenAiAudit);

        DynamicObject[] logsFromDB =
            hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("onbrdid", "=", onbrdbillDyn.getLong("id"))});

        // With AI audit off the method still goes on when logs already exist for this bill, so
        // stored logs keep being reconciled; it stops only when the feature is off and nothing has
        // been stored.
        if (!isOpenAiAudit && logsFromDB.length == 0) {
            return;
        }

        // Group ids that already hold logs; the ID-card, prior-work and bank-card groups are
        // skipped entirely when present here, so they are recognized once per bill, while
        // education certificates are always rebuilt and matched by uid below.
        Set<Long> existDataGoupIds =
            Arrays.stream(logsFromDB).map(log -> log.getLong("groupid")).collect(Collectors.toSet());

        Long collectConfigHisId = collectActivity.getLong("collectconfighis.id");
        DynamicObject collectConfigHis =
            CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);

        // Without a template snapshot nothing is written.
        if (collectConfigHis != null) {
            long candidateId = onbrdbillDyn.getLong("candidate.id");
            long onbrdId = onbrdbillDyn.getLong("id");
            LOG.info("createAiCertLog， onbrdid:{}", onbrdId);
            DynamicObjectCollection dynamicObjectCollection =
                collectConfigHis.getDynamicObjectCollection("infogroupentity");
            List<DynamicObject> logList = new ArrayList<>();
            List<DynamicObject> caneduList = new ArrayList<>();
            Set<Long> eduGroupIds = new HashSet<>();
            for (DynamicObject groupEntry : dynamicObjectCollection) {
                DynamicObject infogroup = groupEntry.getDynamicObject("infogroup");
                String entityNumber = infogroup.getString("entitynumber");
                // Only these four entity numbers produce logs; any other info group in the
                // template is ignored.
                if (HRStringUtils.equals(entityNumber, "hom_cancre_c")
                    && !existDataGoupIds.contains(CollectConfigConstant.GROUP_ID_CANCRE)) {
                    logList
                        .addAll(createCollectAiCertLogCertData(candidateId, onbrdId, infogroup.getLong("id")));
                } else if (HRStringUtils.equals(entityNumber, "hom_caneduexp_c")) {
                    eduGroupIds.add(infogroup.getLong("id"));
                    caneduList
                        .addAll(createCollectAiCertLogEduxpData(candidateId, onbrdId, infogroup.getLong("id")));
                } else if (HRStringUtils.equals(entityNumber, "hom_canprework_c")
                    && !existDataGoupIds.contains(CollectConfigConstant.GROUP_ID_CANPREWORK)) {
                    logList
                        .addAll(createCollectAiCertLogWorkData(candidateId, onbrdId, infogroup.getLong("id")));
                } else if (HRStringUtils.equals(entityNumber, "hom_canbankcard_c")
                    && !existDataGoupIds.contains(CollectConfigConstant.GROUP_ID_CANBANKCARD)) {
                    logList
                        .addAll(createCollectAiCertLogBankData(candidateId, onbrdId, infogroup.getLong("id")));
                }
            }

            // Nothing to create or reconcile, so the stored logs stay as they are.
            if (logList.size() == 0 && caneduList.size() == 0 && eduGroupIds.isEmpty()) {
                return;
            }

            // 获取数据库已存在的logs
            Map<String, DynamicObject> dbLogMap =
                Arrays.stream(logsFromDB).collect(Collectors.toMap(log -> log.getString("uid"), log -> log, (v1, v2) -> v1)); // UId获取数据库已存在的logs

            List<Long> toDeleteIds = new ArrayList<>();
            List<DynamicObject> toAddList = new ArrayList<>();
            List<DynamicObject> toUpdateList = new ArrayList<>();
            // Education logs are matched to stored ones by attachment uid. An unknown uid becomes
            // a new log to recognize. A known uid with a diploma or degree type is updated only
            // when its type changed, with no new recognition call, and any other type is queued
            // for deletion. Example: stored uid A as diploma and fresh A as degreeCertificate
            // gives one update and no AI call.
            for (DynamicObject log : caneduList) {
                String uid = log.getString("uid");
                String certtype = log.getString("certtype");
                DynamicObject dbLog = dbLogMap.get(uid);
                if (dbLog == null) {
                    toAddList.add(log);
                } else {
                    if (!HRStringUtils.isEmpty(certtype) && ("diploma".equals(certtype) || "degreeCertificate"
                        .equals(certtype))) {
                        if (!HRStringUtils.equals(certtype, dbLog.getString("certtype"))) {
                            dbLog.set("certtype", certtype); // 更新证件类型
                            toUpdateList.add(dbLog);
                        }
                    } else {
                        toDeleteIds.add(dbLog.getLong("id"));
                    }
                }
            }

            Set<String> eduUids =
                caneduList.stream().map(eduLog -> eduLog.getString("uid")).collect(Collectors.toSet());
            for (DynamicObject dbLog : logsFromDB) {
                if (eduGroupIds.contains(dbLog.getLong("groupid")) && !eduUids.contains(dbLog.getString("uid"))) {
                    toDeleteIds.add(dbLog.getLong("id"));
                }
            }

            // Only logList goes to recognition, so updated education logs keep their stored
            // response data.
            logList.addAll(toAddList);

            LOG.info("invokeAiMService invoke_ai start");
            List<Future<DynamicObject>> futures = new ArrayList<>();
            for (DynamicObject log : logList) {
                // Each task is submitted with the caller's RequestContext; a submission that
                // throws is logged, and that log is still saved later without recognition.
                try {
                    Future<DynamicObject> future =
                        threadPool.submit(() -> invokeAiMService(log), RequestContext.get());
                    futures.add(future);
                } catch (Exception exception) {
                    LOG.error("invokeAiMService error:{}", exception.getMessage());
                }
            }

            // Waits for every task in submission order before saving; invokeAiMService returns the
            // very object it received, so clearing url here changes the entry in logList that gets
            // saved.
            for (Future<DynamicObject> future : futures) {
                try {
                    DynamicObject log = future.get();
                    log.set("url", ""); // 清空url字段
                } catch (InterruptedException | ExecutionException e) {
                    LOG.error("invokeAiMService future.get error:{}", e.getMessage());
                }
            }
            LOG.info("invokeAiMService invoke_ai end");
            // Writes happen only after all recognition calls finish: new logs are saved, changed
            // education logs updated, then stale ones deleted by id.
            if (logList.size() > 0) {
                hrBaseServiceHelper.save(logList.toArray(new DynamicObject[0]));
            }
            if (toUpdateList.size() > 0) {
                hrBaseServiceHelper.update(toUpdateList.toArray(new DynamicObject[0]));
            }
            if (toDeleteIds.size() > 0) {
                hrBaseServiceHelper.delete(toDeleteIds.toArray(new Long[0]));
            }
            LOG.info("end_createAiCertLog");
        }
    }

    /**
     * Only rows whose credential type equals the ID-card constant yield logs, two per row. Each
     * uid is the row id plus the side name, e.g. row 123 gives 123idCardPortrait and
     * 123idCardEmblem, so the same row always maps to the same uids.
     */
    private List<DynamicObject> createCollectAiCertLogCertData(long candidateId, long onbrdId, long groupId) {
        DynamicObjectCollection datas =
            IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, "hom_cancre_c");
        List<DynamicObject> logList = new ArrayList<>();
        for (DynamicObject data : datas) {
            if (data.getLong("credentialstype.id") != HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD
                .longValue()) {
                continue;
            }
            long dataId = data.getLong("id");

            // 人像面
            String faceimageUrl = data.getString("faceimage");
            String uid = dataId + "idCardPortrait";
            logList.add(assembleAiCertLog(onbrdId, groupId, dataId, "idCardPortrait",
                faceimageUrl, uid));

            // 国徽面
            String reverseimageUrl = data.getString("reverseimage");
            String uidRev = dataId + "idCardEmblem";
            logList.add(assembleAiCertLog(onbrdId, groupId, dataId, "idCardEmblem",
                reverseimageUrl, uidRev));
        }
        return logList;
    }

    /**
     * Walks each education row's expcert entries; type HBSS_EDUCERTTYPE_1010 maps to diploma,
     * HBSS_EDUCERTTYPE_1020 to degreeCertificate, and other types are skipped. Each attachment of
     * a kept entry becomes one log with the education row id as dataid and the attachment's own
     * uid, which createAiCertLog matches stored logs on.
     */
    private List<DynamicObject> createCollectAiCertLogEduxpData(long candidateId, long onbrdId,
        long groupId) {
        List<DynamicObject> logList = new ArrayList<>();
        DynamicObjectCollection datas =
            IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, "hom_caneduexp_c");
        for (DynamicObject data : datas) {
            String certType;
            DynamicObjectCollection entryCol = data.getDynamicObjectCollection("expcert");
            for (DynamicObject entry : entryCol) {
                if (entry.getLong("certtype.id") == BaseDataIdConstants.HBSS_EDUCERTTYPE_1010.longValue()) {
                    certType = "diploma";
                } else if (entry.getLong("certtype.id") == BaseDataIdConstants.HBSS_EDUCERTTYPE_1020
                    .longValue()) {
                    certType = "degreeCertificate";
                } else {
                    continue;
                }
                DynamicObjectCollection attachCol = entry.getDynamicObjectCollection("attachmentfield");
                for (DynamicObject attach : attachCol) {
                    String url = attach.getDynamicObject("fbasedataid").getString("url");
                    String uid = attach.getDynamicObject("fbasedataid").getString("uid");
                    logList.add(assembleAiCertLog(onbrdId, groupId, data.getLong("id"), certType, url, uid));
                }
            }
        }
        return logList;
    }

    /**
     * Reads the prior-work rows only for their ids, then loads their files from the
     * attachmentpanelap panel in one query; each attachment becomes a separationCertificate log
     * whose dataid is its finterid and whose uid is its fnumber.
     */
    private List<DynamicObject> createCollectAiCertLogWorkData(long candidateId, long onbrdId, long groupId) {
        DynamicObjectCollection datas =
            IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, "hom_canprework_c");
        List<String> dataIds = datas.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList());
        DynamicObject[] attachArr = batchGetAttachmentPanelData(dataIds, "attachmentpanelap");
        List<DynamicObject> logList = new ArrayList<>(attachArr.length);
        for (DynamicObject attach : attachArr) {
            String url = attach.getString("ffileid");
            String uid = attach.getString("fnumber");
            logList.add(assembleAiCertLog(onbrdId, groupId, attach.getLong("finterid"),
                "separationCertificate", url, uid));
        }
        return logList;
    }

    /**
     * Works like the prior-work builder but reads bank-card rows, the attachmentpanel panel and
     * the bankCard type.
     */
    private List<DynamicObject> createCollectAiCertLogBankData(long candidateId, long onbrdId, long groupId) {
        DynamicObjectCollection datas =
            IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, "hom_canbankcard_c");
        List<String> dataIds = datas.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList());
        DynamicObject[] attachArr = batchGetAttachmentPanelData(dataIds, "attachmentpanel");
        List<DynamicObject> logList = new ArrayList<>(attachArr.length);
        for (DynamicObject attach : attachArr) {
            String url = attach.getString("ffileid");
            String uid = attach.getString("fnumber");
            logList.add(assembleAiCertLog(onbrdId, groupId, attach.getLong("finterid"),
                "bankCard", url, uid));
        }
        return logList;
    }

    /**
     * Runs on a pool thread and returns the same log it was given, filled with the recognition
     * outcome.
     */
    private DynamicObject invokeAiMService(DynamicObject log) {
        String certificateType = log.getString("certtype");
        String url = log.getString("url");
        // Only urls ending in .png, .jpg, .jpeg or .pdf, matched case-sensitively, are sent; any
        // other file comes back untouched, with success and responsedata left unset.
        if (!(url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".pdf"))) {
            return log;
        }

        try {
            LOG.info("invokeAiMService_certificateType:{}, url{}, onbrdid{}", certificateType, url,
                log.getLong("onbrdid"));

            String certtype = log.getString("certtype");

            String activeUrl;
            // ID-card images are resolved through CertAgentRecognitionUtils.getRealImageUrl, every
            // other type through UrlService.getAttachmentFullUrl, before the url goes to the
            // recognition service.
            if (HRStringUtils.equals(certtype, "idCardPortrait")
                || HRStringUtils.equals(certtype, "idCardEmblem")) {
                activeUrl = CertAgentRecognitionUtils.getRealImageUrl(url);
            } else {
                activeUrl = UrlService.getAttachmentFullUrl(url);
            }

            // Calls recognitionCertificate of ICertificateRecognitionService in hros/hraic with
            // the certificate type, or null when empty, and the resolved url.
            CustomApiResult<Map<String, Object>> result =
                (CustomApiResult<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hros", "hraic",
                    "ICertificateRecognitionService", "recognitionCertificate",
                    new Object[] {HRStringUtils.isEmpty(certificateType) ? null : certificateType, activeUrl});

            LOG.info("invokeAiMService_result:{}", result);
            // A null or failed result marks the log unsuccessful with no response data; a
            // successful one stores the result data serialized as JSON. An exception is only
            // logged and leaves success unset.
            if (result == null || !result.isStatus()) {
                log.set("success", false);
            } else {
                log.set("success", true);
                String responseData = JSONObject.toJSONString(result.getData());
                log.set("responsedata", responseData);
            }
        } catch (Exception e) {
            LOG.error("invokeAiMService_error", e);
        }

        return log;
    }

    /**
     * Builds an unsaved log row. The attachment name is a localized label for the two ID-card
     * sides and otherwise the last path segment of the url, e.g. files/2/cert.png gives cert.png.
     */
    private DynamicObject assembleAiCertLog(long onbrdId, long groupId, long dataId, String certType,
        String url, String uid) {
        DynamicObject log = hrBaseServiceHelper.generateEmptyDynamicObject();
        log.set("onbrdid", onbrdId);
        log.set("groupid", groupId);
        log.set("dataid", dataId);
        log.set("certtype", certType);
        log.set("url", url);
        log.set("uid", uid);
        String fileName;
        if ("idCardPortrait".equals(certType)) {
            fileName = ResManager.loadKDString("人像面", "CollectAiCertLogServiceImpl_0", "sdk-hr",
                new Object[0]);
        } else if ("idCardEmblem".equals(certType)) {
            fileName = ResManager.loadKDString("国徽面", "CollectAiCertLogServiceImpl_1", "sdk-hr",
                new Object[0]);
        } else {
            String[] urlSplit = url.split("/");
            fileName = urlSplit[urlSplit.length - 1];
        }
        log.set("attachname", fileName);
        return log;
    }

    /**
     * Selects bos_attachment rows whose finterid is one of the given row ids and whose attachment
     * panel key matches, so each builder only sees files of its own panel.
     */
    private DynamicObject[] batchGetAttachmentPanelData(List<String> ids, String attachmentPanelKey) {
        QFilter filter = new QFilter("finterid", "in", ids);
        filter.and("fattachmentpanel", "=", attachmentPanelKey);
        return RepositoryUtils.queryDynamicObjects("bos_attachment", null, new QFilter[] {filter});
    }

    /**
     * Deletes every log tied to this data row first, so the row loses its logs even when no cached
     * result follows. The option must carry airesult_cachekey as a JSON list and onbrdid and
     * groupid as numeric strings; otherwise the method stops after the delete, or Long.parseLong
     * throws for non-numeric ids.
     */
    @Override
    public void saveAiCertLogFromPage(DynamicObject infoGroupDyn, OperateOption option) {
        long dataId = infoGroupDyn.getLong("id");
        QFilter filter = new QFilter("dataid", "=", dataId);
        hrBaseServiceHelper.deleteByFilter(new QFilter[] {filter});

        // get airesult...
        String aiLogCache = option.getVariableValue("airesult_cachekey", "");
        if (HRStringUtils.isEmpty(aiLogCache)) {
            return;
        }
        String onbrdIdStr = option.getVariableValue("onbrdid");
        String groupIdStr = option.getVariableValue("groupid");

        if (HRStringUtils.isEmpty(onbrdIdStr) || HRStringUtils.isEmpty(groupIdStr)) {
            return;
        }

        long onbrdId = Long.parseLong(onbrdIdStr);
        long groupId = Long.parseLong(groupIdStr);

        List<Map<String, Object>> cacheList =
            (List<Map<String, Object>>)SerializationUtils.fromJsonString(aiLogCache, List.class);

        List<DynamicObject> aiLogs = new ArrayList<>(cacheList.size());

        // Each cached map becomes one log for this data row; success defaults to true when absent,
        // the cached attachment name overrides the one assembleAiCertLog derived, and url is
        // cleared as in createAiCertLog.
        for (Map<String, Object> cacheMap : cacheList) {
            String certtype = (String)cacheMap.get("certtype");
            String url = (String)cacheMap.get("url");
            String responsedata = (String)cacheMap.get("responsedata");
            String attachname = (String)cacheMap.get("attachname");
            String uid = (String)cacheMap.get("uid");
            boolean success = (boolean)cacheMap.getOrDefault("success", true);
            String errormsg = (String)cacheMap.get("errormsg");
            DynamicObject log = assembleAiCertLog(onbrdId, groupId, dataId, certtype, url, uid);
            log.set("responsedata", responsedata);
            log.set("attachname", attachname);
            log.set("success", success);
            log.set("errormsg", errormsg);
            log.set("url", "");
            aiLogs.add(log);
        }
        hrBaseServiceHelper.save(aiLogs.toArray(new DynamicObject[0]));
    }
}
