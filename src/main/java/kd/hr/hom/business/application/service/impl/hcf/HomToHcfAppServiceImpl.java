/*
 * Copies a returning hire's personnel data from HRPI into the candidate records of the hcf
 * entities, and exposes thin pass-throughs to HcfRepository for reading, saving and deleting
 * candidate rows. The two sync entry points check the onboarding bill, fetch the employee's data
 * through IHomToHrpiAppService, and read the file-mapping record to learn which fields to copy for
 * each entity. Each entity is then routed to the candidate header, to single-row or multi-row
 * handling, or to the separate bank-card path. The instance cache isTableMultiMap is filled lazily
 * from the hom_collect form and decides single versus multi-row handling. Attachments are copied
 * afterwards as bos_attachment rows pointing at the new record ids.
 */
package kd.hr.hom.business.application.service.impl.hcf;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.utils.AttachTableUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.hcf.HcfRepository;
import kd.hr.hom.business.domain.service.impl.collect.SyncCollectToHcfImpl;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.utils.AttachmentUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * Besides the repository pass-throughs, the class keeps one piece of mutable state: the table-mode
 * cache below, which lives as long as the instance and is never cleared.
 */
public class HomToHcfAppServiceImpl implements IHomToHcfAppService {
    /**
     * Logger for all sync steps; most failures inside the sync are logged here and swallowed
     * rather than thrown.
     */
    private static final Log LOG = LogFactory.getLog(SyncCollectToHcfImpl.class);

    private static final Set<String> IGNORE_FIELD = Collections.unmodifiableSet(Sets.newHashSet("boid", "id", "sourcevid", "cardpurpose"));

    /**
     * 是否是多条记录录入模式
     */
    private final Map<String, Boolean> isTableMultiMap = new ConcurrentHashMap<>(16);

    /**
     * Wraps the single id in a list, runs the batch query and picks that id's entry, so the result
     * is null when the batch map holds no entry for the candidate.
     */
    @Override
    public Map<String, DynamicObjectCollection> getCandidate(Long candidateId, Map<String, String> formIdEntityMap) {
        Map<Long, Map<String, DynamicObjectCollection>> result = queryCandidateMap(Collections.singletonList(candidateId), formIdEntityMap);
        return result.get(candidateId);
    }

    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> queryCandidateMap(
            List<Long> peronIdList, Map<String, String> formIdEntityMap) {
        return HcfRepository.getCandidates(peronIdList, formIdEntityMap);
    }

    @Override
    public DynamicObject getSingleRowEntity(Long candidate, String entityNumber) {
        return HcfRepository.getSingleRowEntity(candidate, entityNumber);
    }

    @Override
    public Map<String, Object> saveSingleRowEntity(Map<Long, DynamicObject> map, String entityNumber) {
        return HcfRepository.saveSingleRowEntity(map, entityNumber);
    }

    @Override
    public DynamicObjectCollection getMultiRowEntity(Long candidate, String entityNumber) {
        return HcfRepository.getMultiRowEntity(candidate, entityNumber);
    }

    /**
     * Replaces a candidate's whole row set: rows in the database that are missing from the
     * submitted collection are deleted, then the submitted rows are written. All of this runs
     * inside one required transaction through addTX, so a failure in either step rolls both back.
     */
    @Override
    public Map<String, Object> saveMultiRowEntity(Map<Long, DynamicObjectCollection> map, String entityNumber) {
        return addTX(() -> {
            HashMap<String, Object> returnMap = new HashMap<>(16);
            HashMap<Long, List<Long>> collectIdsMap = new HashMap<>(16);
            // 检查数据标识和页面标识
            Tuple<Boolean, Map<String, Object>> checkResult = checkEntityTagAndPageTag(map, entityNumber, collectIdsMap);
            if (!checkResult.item1) {
                return checkResult.item2;
            }
            // 删除当前候选人下不在本次提交id中的数据
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
            // For example, candidate 5 submitted with rows of id 10, 0 and 12 gives the list [10,
            // 12], so every stored row of candidate 5 except 10 and 12 is deleted; the id-0 row is
            // a new row and is left to the update step.
            for (Map.Entry<Long, List<Long>> entry : collectIdsMap.entrySet()) {
                Long candidate = entry.getKey();
                QFilter candidateFilter = new QFilter("candidate", "=", candidate);
                QFilter idFilter = new QFilter("id", "not in", collectIdsMap.get(candidate));
                hrBaseServiceHelper.deleteByFilter(new QFilter[]{candidateFilter, idFilter});
            }
            // 更新各候选人的数据
            for (Map.Entry<Long, DynamicObjectCollection> entry : map.entrySet()) {
                AttachTableUtil.updateTable(entry.getKey(), entry.getValue());
            }
            returnMap.put("success", true);
            returnMap.put("message", ResManager.loadKDString("操作成功！", "HomToHcfAppServiceImpl_2", "hr-hom-business", new Object[0]));
            return returnMap;
        });
    }

    /**
     * Checks that every submitted row belongs to entityNumber and, as a side effect, fills
     * collectIdsMap with each candidate's non-zero row ids for the delete step. It stops at the
     * first mismatching row; candidates visited before it already have entries in collectIdsMap,
     * but the caller returns before using them. An empty entityNumber turns the entity check off
     * and only the ids are gathered.
     */
    private Tuple<Boolean, Map<String, Object>> checkEntityTagAndPageTag(Map<Long, DynamicObjectCollection> map,
            String entityNumber, HashMap<Long, List<Long>> collectIdsMap) {
        for (Map.Entry<Long, DynamicObjectCollection> entry : map.entrySet()) {
            HashMap<String, Object> returnMap = new HashMap<>(16);
            Long candidate = entry.getKey();
            DynamicObjectCollection dos = entry.getValue();
            // 校验数据标识和页面标识
            ArrayList<Long> ids = new ArrayList<>();
            for (DynamicObject dy : dos) {
                String entityName = dy.getDataEntityType().getName();
                if (!"".equals(entityNumber) && !entityNumber.equals(entityName)) {
                    returnMap.put("success", false);
                    returnMap.put("message", ResManager.loadKDString("表数据标识与页面标识不符。",
                            "HomToHcfAppServiceImpl_3", "hr-hom-business", new Object[0]));
                    return Tuple.create(Boolean.FALSE, returnMap);
                }
                long id = dy.getLong("id");
                if (id != 0) {
                    ids.add(id);
                }
            }
            collectIdsMap.put(candidate, ids);
        }
        // A null second item is safe here because the caller reads item2 only when item1 is false.
        return Tuple.create(Boolean.TRUE, null);
    }


    /**
     * Joins the current transaction or starts one. Any exception from the operation marks it for
     * rollback and is rethrown as a KDBizException carrying only the original message, so the
     * cause's stack trace is not kept. The handle is always closed in finally, also after a normal
     * return.
     */
    private <T> T addTX(TXOperation<T> founction) {
        TXHandle txHandle = TX.required();
        try {
            return founction.doOption();
        } catch (Exception e) {
            txHandle.markRollback();
            throw new KDBizException(e.getMessage());
        } finally {
            txHandle.close();
        }
    }

    /**
     * Callback run by addTX; unlike Supplier it lets the operation's body be passed in as a lambda
     * that returns the map produced inside the transaction.
     */
    private interface TXOperation<T> {
        T doOption();
    }


    @Override
    public Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> dynamicObjects) {
        return HcfRepository.saveCandidateData(dynamicObjects);
    }

    @Override
    public OperationResult saveCandidateDataByOp(DynamicObject[] dynamicObjects) {
        return HcfRepository.saveCandidateDataByOp(dynamicObjects);
    }

    @Override
    public Map<String, Object> deleteById(Long id, String entityName) {
        return HcfRepository.deleteById(id, entityName);
    }

    @Override
    public DynamicObjectCollection getMultiRowEntity(Long candidate, String entityNumber, QFilter[] filters) {
        return HcfRepository.getMultiRowEntity(candidate, entityNumber, filters);
    }

    /**
     * Delegates to the same repository call as deleteById.
     */
    @Override
    public Map<String, Object> deleteByIdNoHis(Long id, String entityName) {
        return HcfRepository.deleteById(id, entityName);
    }

    @Override
    public void deleteRowEntity(String entityName, List<Long> candidateIds) {
        HcfRepository.deleteRowEntity(entityName, candidateIds);
    }

    @Override
    public DynamicObject getById(Long id, String hcfCandidate) {
        return HcfRepository.getById(id, hcfCandidate);
    }

    /**
     * 将入职单中再入职信息、人员信息、证照等将生于信息同步到招聘应聘信息
     *
     * @param onbrdBill 入职单
     */
    @Override
    public void syncPerson2CandidateInfo(DynamicObject onbrdBill) {
        // Full sync that also saves the bill. The guard below makes it run only once per bill: a
        // re-onboarding view type, automaticinfo equal to "1", an employee reference present and
        // issyntohcf not yet set.
        LOG.info("###syncPersonInfo-start {}", onbrdBill.getString("id"));
        if (!ViewTypeEnum.AGAIN.getCode().equalsIgnoreCase(onbrdBill.getString("viewtype")) ||
                !onbrdBill.getString("automaticinfo").equals("1") ||
                HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("bb_em_tid")) ||
                onbrdBill.getBoolean("issyntohcf")) {
            return;
        }
        LOG.info("start sync candidate info {}", onbrdBill.getString("id"));
        long employeeId = onbrdBill.getLong("bb_em_tid.id");
        long chgActionId = onbrdBill.getLong("affaction.id");

        // 获取人员信息和人员异动涉及到的人员业务实体
        Map<String, Map<String, Object>> personMap = IHomToHrpiAppService.getInstance()
                .getHCFInfoForReOnboard(employeeId, chgActionId);
        if (personMap.isEmpty()) {
            return;
        }

        // The file-mapping record is taken from the change action on the bill, so different
        // actions can copy different field sets.
        long fileMappingId = onbrdBill.getDynamicObject("affaction").getLong("filemapping.id");
        Map<String, Set<String>> entityFieldMapping = Maps.newHashMap();
        // 从file_mapping获取入职单人员信息和异动的业务实体字段的映射
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_filemapmanager");
        DynamicObjectCollection collection = helper.loadSingle(fileMappingId)
                .getDynamicObjectCollection("entryentity_c");
        // Only mapping rows with both a source and a target entity count. Within them, only
        // sub-rows marked writepersoninfo_c that have a source field tag and a target field add
        // their tag to the set. Rows sharing a source entity merge into one set; for example two
        // rows for hcf_cancontactinfo giving {phone} and {peremail} end as {phone, peremail}.
        collection.stream()
                .filter(dy -> dy.get("sourceentity_c") != null &&
                        dy.get("targetentity_c") != null)
                .forEach(dy -> {
                    String entityNumber = dy.getString("sourceentity_c.number");
                    Set<String> fieldSet = entityFieldMapping.get(entityNumber);
                    if (fieldSet == null) {
                        fieldSet = Sets.newHashSet();
                    }
                    DynamicObjectCollection collection1 = dy.getDynamicObjectCollection("subentryentity_c");
                    Set<String> filterSet = collection1.stream().filter(item -> item.getBoolean("writepersoninfo_c")
                            && HRStringUtils.isNotEmpty(item.getString("sourcefieldtag_c"))
                            && item.get("targetfieldnew_c") != null)
                            .map(item -> item.getString("sourcefieldtag_c")).collect(Collectors.toSet());
                    fieldSet.addAll(filterSet);
                    entityFieldMapping.put(entityNumber, fieldSet);
                });

        Long targetCandidate = onbrdBill.getLong("candidate.id");
        // Routes each mapped entity: bank cards are deferred to sysBankCardInfo, entities with no
        // selected field are skipped, the candidate header goes to savePersonHomInfo and every
        // other entity to savePersonHcfInfo.
        entityFieldMapping.forEach((entityName, fieldSet) -> {
            if (HRStringUtils.equals(entityName, "hcf_canbankcard")) {
                // 银行卡单独处理
                return;
            }
            if (fieldSet.isEmpty()) {
                return;
            }
            if ("hcf_candidate".equals(entityName)) {
                savePersonHomInfo(onbrdBill, personMap.get(entityName), fieldSet, targetCandidate);
                return;
            }
            LOG.info("###syncPersonInfo entity {},fieldSet:{}", entityName, fieldSet);
            savePersonHcfInfo(onbrdBill, personMap, targetCandidate, entityName, fieldSet);
        });
        // Setting the flag and saving the bill makes the guard above skip this bill next time. The
        // save also stores the fields that savePersonHomInfo and the contact-info step wrote onto
        // the bill in memory.
        onbrdBill.set("issyntohcf", true);
        HomCommonRepository.saveOne("hom_onbrdinfo", onbrdBill);
        //处理银行卡
        sysBankCardInfo(employeeId, targetCandidate);

        LOG.info("###syncPersonInfo-end {}", onbrdBill.getString("id"));
    }

    /**
     * 将入职单中再入职信息、人员信息、证照等将生于信息同步到招聘应聘信息, 但是不保存单据
     *
     * @param onbrdBill 入职单
     */
    @Override
    public void syncPersonV2CandidateWithoutSaveBill(DynamicObject onbrdBill) {
        // Same steps as syncPerson2CandidateInfo, but it neither sets issyntohcf nor saves the
        // bill. The caller must persist the bill to keep the fields written onto it, and until the
        // flag is set the guard lets later calls run again. Repeat runs mostly leave existing data
        // alone: multi-row entities with rows are skipped, single rows and the candidate only get
        // empty fields filled, and existing bank cards stop the card copy.
        LOG.info("###syncPerson2CandidateWithoutSaveBill-start {}", onbrdBill.getString("id"));
        if (!ViewTypeEnum.AGAIN.getCode().equalsIgnoreCase(onbrdBill.getString("viewtype")) ||
                !onbrdBill.getString("automaticinfo").equals("1") ||
                HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("bb_em_tid")) ||
                onbrdBill.getBoolean("issyntohcf")) {
            return;
        }
        long employeeId = onbrdBill.getLong("bb_em_tid.id");
        long chgActionId = onbrdBill.getLong("affaction.id");
        // 获取人员信息和人员异动涉及到的人员业务实体
        Map<String, Map<String, Object>> personMap = IHomToHrpiAppService.getInstance()
                .getHCFInfoForReOnboard(employeeId, chgActionId);
        if (personMap.isEmpty()) {
            return;
        }
        long fileMappingId = onbrdBill.getDynamicObject("affaction").getLong("filemapping.id");
        Map<String, Set<String>> entityFieldMapping = Maps.newHashMap();
        // 从file_mapping获取入职单人员信息和异动的业务实体字段的映射
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_filemapmanager");
        DynamicObjectCollection collection = helper.loadSingle(fileMappingId)
                .getDynamicObjectCollection("entryentity_c");
        collection.stream()
                .filter(dy -> dy.get("sourceentity_c") != null &&
                        dy.get("targetentity_c") != null)
                .forEach(dy -> {
                    String entityNumber = dy.getString("sourceentity_c.number");
                    Set<String> fieldSet = entityFieldMapping.get(entityNumber);
                    if (fieldSet == null) {
                        fieldSet = Sets.newHashSet();
                    }
                    DynamicObjectCollection collection1 = dy.getDynamicObjectCollection("subentryentity_c");
                    Set<String> filterSet = collection1.stream().filter(item -> item.getBoolean("writepersoninfo_c")
                            && HRStringUtils.isNotEmpty(item.getString("sourcefieldtag_c"))
                            && item.get("targetfieldnew_c") != null)
                            .map(item -> item.getString("sourcefieldtag_c")).collect(Collectors.toSet());
                    fieldSet.addAll(filterSet);
                    entityFieldMapping.put(entityNumber, fieldSet);
                });

        Long targetCandidate = onbrdBill.getLong("candidate.id");
        entityFieldMapping.forEach((entityName, fieldSet) -> {
            if (HRStringUtils.equals(entityName, "hcf_canbankcard")) {
                // 银行卡单独处理
                return;
            }
            if (fieldSet.isEmpty()) {
                return;
            }

            if ("hcf_candidate".equals(entityName)) {
                savePersonHomInfo(onbrdBill, personMap.get(entityName), fieldSet, targetCandidate);
                return;
            }
            LOG.info("###syncPerson2CandidateWithoutSaveBill entity {},fieldSet:{}", entityName, fieldSet);
            savePersonHcfInfo(onbrdBill, personMap, targetCandidate, entityName, fieldSet);
        });
        //处理银行卡
        sysBankCardInfo(employeeId, targetCandidate);

        LOG.info("###syncPerson2CandidateWithoutSaveBill-end {}", onbrdBill.getString("id"));
    }

    /**
     * Rebuilds the table-mode cache from the runtime metadata of the hom_collect form. Each
     * embedded sub-form names its business entity through an "entity" parameter, and that entity's
     * table alias becomes the key. Tables shown through hom_multiembedframe map to true
     * (multi-row). Other tables map to false only when they are joined to the header by
     * candidate.id; all others stay out of the map, and savePersonHcfInfo then skips them.
     */
    public void initIsTableMultiMap() {
        String billFormId = "hom_collect";
        String formId = MetadataDao.getIdByNumber(billFormId, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        for (ControlAp<?> controlAp : formMetadata.getItems()) {
            if (!(controlAp instanceof EmbedFormAp)) {
                continue;
            }
            EmbedFormShowParam showParam = ((EmbedFormAp) controlAp).getShowParam();
            if (showParam == null) {
                continue;
            }
            // 引用实体标识
            String refEntityNumber = showParam.getRefEntityNumber();
            // 左外键
            String leftJoinField = showParam.getLeftJoinField();
            // 右外键
            String rightJoinField = showParam.getRightJoinField();
            String entity = "";
            List<EmbedFormShowParamItem> paramItems = showParam.getParamItems();
            if (HRCollUtil.isNotEmpty(paramItems)) {
                for (EmbedFormShowParamItem paramItem : paramItems) {
                    String key = paramItem.getKey();
                    String expr = paramItem.getExpr();
                    if (HRStringUtils.equals(key, "entity") && expr != null) {
                        // The parameter expression holds the entity number as a quoted literal, so
                        // the quotes are stripped before the metadata lookup.
                        entity = expr.replace("\"", "");
                        break;
                    }
                }
            }
            if (HRStringUtils.isEmpty(entity)) {
                continue;
            }
            // The mode is decided before the alias lookup, but it is stored only when the entity
            // has a non-empty table alias.
            boolean isMulti = HRStringUtils.equals(refEntityNumber, "hom_multiembedframe");
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entity);
            String table = mainEntityType.getAlias();
            if (HRStringUtils.isEmpty(table)) {
                continue;
            }
            // 子页面是多条录入的业务实体
            if (isMulti) {
                isTableMultiMap.put(table, isMulti);
                continue;
            }
            // 单条录入且按候选人关联
            if (HRStringUtils.isNotEmpty(leftJoinField)
                    && leftJoinField.endsWith("candidate.id")
                    && HRStringUtils.equals(rightJoinField, "candidate.id")) {
                isTableMultiMap.put(table, isMulti);
            }
        }
    }

    /**
     * Copies one mapped entity into the candidate's hcf rows. Multi-row tables are filled only
     * when the candidate has no rows at all. A single-row table gets a new row when none exists,
     * or else only its empty fields are filled. Every exception is logged and swallowed so that
     * one failing entity does not stop the others in the caller's loop.
     */
    private void savePersonHcfInfo(DynamicObject onbrdBill, Map<String, Map<String, Object>> personMap,
                                   Long targetCandidate, String entityName, Set<String> fieldSet) {
        try {
            LOG.info("#savePersonHcfInfo-start##entityName:{},allFields:{}", entityName, fieldSet);
            Map<String, Object> hcfDysData = personMap.get(entityName);
            if (CollectionUtils.isEmpty(hcfDysData)) {
                LOG.warn("savePersonHcfInfo-hcfDysData-is-empty###entityName:{},personMap#keySet:{}", entityName, personMap.keySet());
                return;
            }
            // Unchecked cast: the HRPI service is expected to put a list of rows under "hcfData".
            List<DynamicObject> hisDyn = (List<DynamicObject>) hcfDysData.get("hcfData");
            if (HRCollUtil.isEmpty(hisDyn)) {
                LOG.warn("savePersonHcfInfo-hisDyn-is-empty###entityName:{}", entityName);
                return;
            }
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            String table = mainEntityType.getAlias();
            // The cache is keyed by table alias, not entity number. A miss triggers a full rescan
            // of the form metadata, so a table that the form never shows rescans on every call.
            if (!isTableMultiMap.containsKey(table)) {
                initIsTableMultiMap();
            }
            // 判断是多条录入还是单据录入
            if (!isTableMultiMap.containsKey(table)) {
                // 表单配置中没有该表
                return;
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            QFilter candidate = new QFilter("candidate", "=", targetCandidate);
            // 多录模式
            boolean isMulti = isTableMultiMap.get(table);
            if (isMulti) {
                // Any existing row blocks the copy, so data the candidate entered themselves is
                // never mixed with or replaced by HRPI rows.
                boolean exists = helper.isExists(new QFilter[]{candidate});
                if (exists) {
                    // 多条录入模式时，如果有数据则不赋值
                    return;
                } else {
                    copyHcfData(hcfDysData, targetCandidate, entityName, fieldSet);
                }
            } else {
                // 单录模式
                DynamicObject singleRow = helper.loadDynamicObject(candidate);
                if (singleRow == null) {
                    copyHcfData(hcfDysData, targetCandidate, entityName, fieldSet);
                } else {
                    modifyHcfData(singleRow, hcfDysData, entityName, fieldSet);
                }
                // Runs after modifyHcfData, so the bill receives the contact row's phone and email
                // including values just filled from HRPI; when a new row was created instead, the
                // bill is not touched.
                if ("hcf_cancontactinfo".equals(entityName) && singleRow != null) {
                    onbrdBill.set("phone", singleRow.get("phone"));
                    onbrdBill.set("peremail", singleRow.get("peremail"));
                }
            }
        } catch (Exception e) {
            LOG.error("sync candidate info error", e);
        }
    }

    /**
     * 拷贝人员信息
     *
     * @param hcfDysData      hcf空间数据集合
     * @param targetCandidate 目标候选人id
     * @param entityName      实体名称
     * @param fieldSet        字段集合
     */
    private void copyHcfData(Map<String, Object> hcfDysData, Long targetCandidate,
                             String entityName, Set<String> fieldSet) {
        try {
            List<DynamicObject> hisDyn = (List<DynamicObject>) hcfDysData.get("hcfData");

            // 遍历员工人员信息分录,拼接到新的迁移事物分录行中
            DynamicObjectCollection multiRowEntity = new DynamicObjectCollection();
            Map<Long, Long> hcfOriginIdMap = new HashMap<>();

            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            hisDyn.forEach(originDyn -> {
                DynamicObject targetDyn = helper.generateEmptyDynamicObject();
                targetDyn.set("id", ORM.create().genLongId(entityName));
                targetDyn.set("candidate_id", targetCandidate);
                // Records HRPI row id → new hcf id; syncHrpiAttachment2Hcf resolves attachment
                // targets through this map, so it must be filled before the save.
                hcfOriginIdMap.put(originDyn.getLong("id"), targetDyn.getLong("id"));
                // 普通字段
                for (String field : fieldSet) {
                    // 获取属性字段
                    IDataEntityProperty entityProperty = targetDyn.getDataEntityType().getProperties().stream()
                            .filter(iDataEntityProperty -> iDataEntityProperty.getName().equals(field))
                            .findFirst().orElse(null);
                    // Mapped fields that the target entity lacks are skipped silently.
                    if (entityProperty != null) {
                        if (entityProperty instanceof AttachmentProp) {
                            // 附件字段需要特殊处理
                            DynamicObjectCollection targetCollection = targetDyn.getDynamicObjectCollection(field);
                            DynamicObjectCollection sourceCollection = originDyn.getDynamicObjectCollection(field);
                            sourceCollection.forEach(item -> {
                                // Attachment fields are copied by adding new link rows that point
                                // at the same attachment base data, not by reusing the source
                                // collection.
                                DynamicObject targetBaseDataDy = targetCollection.addNew();
                                targetBaseDataDy.set("fbasedataid", item.getDynamicObject("fbasedataid"));
                            });
                        } else {
                            targetDyn.set(field, originDyn.get(field));
                        }
                    }
                }
                // 分录字段
                MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
                // Every entry property of the entity is copied, whether or not it appears in the
                // mapping. Inside each entry row, only properties whose names are in fieldSet are
                // set, so entry columns must be named in the mapping to be carried over.
                Set<String> entryFieldSet = mainEntityType.getProperties().stream()
                        .filter(item -> item instanceof EntryProp)
                        .map(IMetadata::getName)
                        .collect(Collectors.toSet());
                for (String entryField : entryFieldSet) {
                    DynamicObjectCollection newEntryDys = targetDyn.getDynamicObjectCollection(entryField);
                    DynamicObjectCollection sourceEntryDys = originDyn.getDynamicObjectCollection(entryField);
                    LOG.info("entryField:{},entryFieldSet###size:{},sourceEntryDys###size:{}", entryField, entryFieldSet.size(), sourceEntryDys.size());
                    for (DynamicObject sourceEntryDy : sourceEntryDys) {
                        DynamicObject newEntryDy = newEntryDys.addNew();
                        for (String field : fieldSet) {
                            IDataEntityProperty property = newEntryDy.getDataEntityType()
                                    .getProperties().stream()
                                    .filter(iDataEntityProperty -> iDataEntityProperty.getName().equals(field))
                                    .findAny()
                                    .orElse(null);
                            if (property != null) {
                                if (property instanceof AttachmentProp) {
                                    // 附件字段需要特殊处理
                                    MulBasedataDynamicObjectCollection sourceAttachmentEntry = (MulBasedataDynamicObjectCollection) sourceEntryDy.getDynamicObjectCollection(field);
                                    DynamicObjectCollection targetAttachmentEntry = newEntryDy.getDynamicObjectCollection(field);
                                    sourceAttachmentEntry.forEach(item -> {
                                        DynamicObject targetBaseDataDy = targetAttachmentEntry.addNew();
                                        targetBaseDataDy.set("fbasedataid", item.getDynamicObject("fbasedataid"));
                                    });
                                } else {
                                    newEntryDy.set(field, sourceEntryDy.get(field));
                                }
                            }
                        }
                    }
                }
                multiRowEntity.add(targetDyn);
            });

            // 保存复制的数据
            if (!CollectionUtils.isEmpty(multiRowEntity)) {
                helper.save(multiRowEntity);
            }

            // 同步附件
            Map<String, String> hrpi2HcfMap = (Map<String, String>) hcfDysData.get("attMapping");
            if (!CollectionUtils.isEmpty(hrpi2HcfMap)) {
                syncHrpiAttachment2Hcf(entityName, hrpi2HcfMap, hcfOriginIdMap);
            }

        } catch (Exception e) {
            LOG.error("sync candidate info error", e);
        }
    }

    /**
     * 修改人员信息
     *
     * @param singleRow   hcf空间数据
     * @param hcfDysData  HRPI入职的数据
     * @param entityName  实体名称
     * @param fieldSet    字段集合
     */
    private void modifyHcfData(DynamicObject singleRow, Map<String, Object> hcfDysData,
                               String entityName, Set<String> fieldSet) {
        boolean flag = false;
        List<DynamicObject> hcfData = (List<DynamicObject>) hcfDysData.get("hcfData");
        DynamicObject hcfDy = hcfData.get(0);
        try {
            for (String field : fieldSet) {
                boolean anyMatch1 = hcfDy.getDataEntityType().getProperties().stream()
                        .anyMatch(property -> property.getName().equals(field));
                boolean anyMatch2 = singleRow.containsProperty(field);
                if (anyMatch1 && anyMatch2 && HRObjectUtils.isEmpty(singleRow.get(field)) &&
                        !HRObjectUtils.isEmpty(hcfDy.get(field))) {
                    singleRow.set(field, hcfDy.get(field));
                    flag = true;
                }
            }
        } catch (Exception exception) {
            LOG.error("modifyHcfData error, entityName :{}", entityName);
            LOG.error("modifyHcfData error", exception);
        }
        if (flag) {
            new HRBaseServiceHelper(entityName).updateOne(singleRow);
        }
    }

    /**
     * Copies the employee's bank cards to the candidate once: it does nothing when the candidate
     * already has any bank card. The cards come from the hsbs bank-card service in the swc cloud.
     * A failed call is logged and ends the method, and a result that is not successful is ignored.
     */
    private void sysBankCardInfo(Long employeeId, Long targetCandidate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcf_canbankcard");
        QFilter candidate = new QFilter("candidate", "=", targetCandidate);
        boolean exists = helper.isExists(candidate);
        if (exists) {
            // 数据已经存在
            LOG.warn("sysBankCardInfo-exists###targetCandidate:{}", targetCandidate);
            return;
        }
        ApiResult apiResult;
        try {
            Map<String, Object> ret = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc", "hsbs",
                    "IHSBSPerBankCardService", "queryPerBankCard", new Object[]{Collections.singletonList(employeeId)});
            apiResult = ApiResult.fromMap(ret);
        } catch (Exception exception) {
            LOG.error("IHSBSPerBankCardService.queryPerBankCard error", exception);
            return;
        }
        if (apiResult.getSuccess()) {
            // The service answers with a map keyed by employee id, so only the queried employee's
            // list is read.
            Map<Long, List<DynamicObject>> data = (Map<Long, List<DynamicObject>>) apiResult.getData();
            List<DynamicObject> bankCards = data.get(employeeId);
            if (CollectionUtils.isEmpty(bankCards)) {
                return;
            }
            DynamicObjectCollection multiRowEntity = new DynamicObjectCollection();
            Map<Long, DynamicObjectCollection> map = new HashMap<>();
            Map<String, String> originIdToTargetIdMap = new HashMap<>(bankCards.size());
            bankCards.forEach(originDyn -> {
                DynamicObject targetDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_canbankcard"));
                // The generic copy runs first so the explicit sets after it win: candidate, new
                // id, and the card fields named below.
                HRDynamicObjectUtils.copy(originDyn, targetDyn);
                targetDyn.set("candidate_id", targetCandidate);
                targetDyn.set("id", ORM.create().genLongId("hcf_canbankcard"));
                targetDyn.set("bankdeposit", originDyn.get("bankdeposit"));
                targetDyn.set("bankcardnum", originDyn.get("bankcardnum"));
                targetDyn.set("username", originDyn.getString("username"));
                targetDyn.set("cardpurpose", originDyn.get("cardpurpose"));
                targetDyn.set("accountrelation", originDyn.get("accountrelation"));
                multiRowEntity.add(targetDyn);
                // Ids are kept as strings because attachment rows refer to their owner through the
                // string field finterid, which is matched against these keys below.
                originIdToTargetIdMap.put(originDyn.getString("id"), targetDyn.getString("id"));
            });
            map.put(targetCandidate, multiRowEntity);
            // Saved through the service interface, so the cards go through saveMultiRowEntity's
            // check, delete and update inside a transaction. The candidate had no cards (checked
            // above), so the delete step finds nothing to remove.
            IHomToHcfAppService.getInstance().saveMultiRowEntity(map, "hcf_canbankcard");

            // 处理银行卡附件
            DynamicObject[] attachments = batchGetAttachmentPanelData(new ArrayList<>(originIdToTargetIdMap.keySet()),
                    "attachmentpanel");
            if (!HRArrayUtils.isEmpty(attachments)) {
                List<DynamicObject> targetAttachments = new ArrayList<>(10);
                Arrays.stream(attachments).forEach(srcAttachment ->
                        targetAttachments.add(AttachmentUtils.copySourceAttachmentToTargetAttachment(srcAttachment, originIdToTargetIdMap.get(srcAttachment.getString("finterid")), "hcf_canbankcard", "attachmentpanel")));
                if (!CollectionUtils.isEmpty(targetAttachments)) {
                    RepositoryUtils.saveDynamicObjects("bos_attachment", targetAttachments);
                }
            }
        }
    }

    /**
     * 保存人员信息
     *
     * @param onbrdBill       入职单单据
     * @param hcfDysData      hcf基础数据
     * @param fieldSet        字段集合
     * @param targetCandidate 目标候选人
     */
    private void savePersonHomInfo(DynamicObject onbrdBill, Map<String, Object> hcfDysData,
                                   Set<String> fieldSet, Long targetCandidate) {
        if (CollectionUtils.isEmpty(hcfDysData)) {
            LOG.warn("savePersonHomInfo-hcfDysData-is-empty###fieldSet:{}", fieldSet);
            return;
        }
        DataEntityPropertyCollection properties = MetadataServiceHelper.getDataEntityType("hom_onbrdinfo").getProperties();
        boolean flag2 = false;
        List<DynamicObject> hcfData = (List<DynamicObject>) hcfDysData.get("hcfData");
        if (HRCollUtil.isEmpty(hcfData)) {
            LOG.warn("savePersonHomInfo-hisDyn-is-empty###fieldSet:{}", fieldSet);
            return;
        }
        DynamicObject hcfDy = hcfData.get(0);
        DynamicObject candidateDy = HcfRepository.getById(targetCandidate, "hcf_candidate");
        try {
            MainEntityType hcfDataEntityType = MetadataServiceHelper.getDataEntityType("hcf_candidate");
            if (candidateDy == null) {
                candidateDy = new DynamicObject(hcfDataEntityType);
            }
            for (String field : fieldSet) {
                boolean anyMatch = properties.stream().anyMatch(property -> property.getName().equals(field));
                boolean anyMatch1 = hcfDy.getDataEntityType().getProperties().stream()
                        .anyMatch(property -> property.getName().equals(field));
                boolean anyMatch2 = hcfDataEntityType.getProperties().stream()
                        .anyMatch(property -> property.getName().equals(field));
                if (anyMatch && anyMatch1 && HRObjectUtils.isEmpty(onbrdBill.get(field))) {
                    LOG.info("savePersonHomInfo field {}", field);
                    onbrdBill.set(field, hcfDy.get(field));
                }
                if (anyMatch1 && anyMatch2 && HRObjectUtils.isEmpty(candidateDy.get(field))) {
                    candidateDy.set(field, hcfDy.get(field));
                    flag2 = true;
                }
            }
        } catch (Exception exception) {
            LOG.error("savePersonHomInfo error", exception);
        }
        if (flag2) {
            new HRBaseServiceHelper("hcf_candidate").updateOne(candidateDy);
        }
    }

    /**
     * 同步入职单附件到hcf
     *
     * @param hcfEntityNumber hcf实体number
     * @param hrpi2HcfMap     附件mapping关系
     * @param hcfOriginIdMap  hcf主键对照map
     */
    private void syncHrpiAttachment2Hcf(String hcfEntityNumber, Map<String, String> hrpi2HcfMap, Map<Long, Long> hcfOriginIdMap) {
        hrpi2HcfMap.forEach((hrpiIdStr, hcfIdStr) -> {
            // source
            String[] hrpiStrArr = hrpiIdStr.split("\\|");
            String hrpiAttField = hrpiStrArr[1];
            String hrpiId = hrpiStrArr[2];

            // target
            String[] hcfStrArr = hcfIdStr.split("\\|");
            String hcfAttField = hcfStrArr[1];
            String originId = hcfStrArr[2];
            // If the origin id is not in the map, hcfId is null and the copies are linked to the
            // string "null".
            Long hcfId = hcfOriginIdMap.get(Long.valueOf(originId));

            DynamicObject[] attachments = getAttachmentPanelData(hrpiId, hrpiAttField);
            if (HRArrayUtils.isEmpty(attachments)) {
                return;
            }
            List<DynamicObject> targetAttachments = new ArrayList<>(10);
            Arrays.stream(attachments).forEach(srcAttachment ->
                    targetAttachments.add(AttachmentUtils.copySourceAttachmentToTargetAttachment(srcAttachment, String.valueOf(hcfId), hcfEntityNumber, hcfAttField)));

            if (!CollectionUtils.isEmpty(targetAttachments)) {
                LOG.info("Save targetAttachments size:{}", targetAttachments.size());
                RepositoryUtils.saveDynamicObjects("bos_attachment", targetAttachments);
            }
        });
    }

    /**
     * Returns every bos_attachment row of one record on one attachment panel, matched by owner id
     * (finterid) and panel key.
     */
    public static DynamicObject[] getAttachmentPanelData(String entityId, String attachmentPanelKey) {
        QFilter filter = new QFilter("finterid", "=", entityId);
        filter.and("fattachmentpanel", "=", attachmentPanelKey);
        return RepositoryUtils.queryDynamicObjects("bos_attachment", null, new QFilter[]{filter});
    }

    /**
     * Batch form of getAttachmentPanelData: one query for all owner ids in the list on the same
     * panel.
     */
    private DynamicObject[] batchGetAttachmentPanelData(List<String> ids, String attachmentPanelKey) {
        QFilter filter = new QFilter("finterid", "in", ids);
        filter.and("fattachmentpanel", "=", attachmentPanelKey);
        return RepositoryUtils.queryDynamicObjects("bos_attachment", null, new QFilter[]{filter});
    }
}
