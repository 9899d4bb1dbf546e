/*
 * Provides the base validator for sheets that import multi-row entities. validate first checks
 * that each error-free row names an existing candidate. It then drops rows that now have errors,
 * runs the subclass hook validateCustom, and finally rejects rows whose unique key matches stored
 * data with a different id or an earlier row in the same batch. Every stage records failures only
 * through importLog.writeRowLog. hasError reads those failures back by sheet and start index,
 * which is how later stages skip rows failed earlier. Each stage reaches the row's entity, stored
 * under "$dy" in the row JSON, through getOpEntity.
 */
package kd.hr.hom.business.application.service.impl.rule;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.impl.hcf.HcfDataDomainService;
import kd.hr.hom.common.constant.MultiEntityImportConstants;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @Description 多行实体数据导入校验器通用类
 */

public class HcfMultiRowCommonValidator extends AbstractValidateHandler {

    private static final Log logger = LogFactory.getLog(HcfMultiRowCommonValidator.class);

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // 数据为空不进行校验，直接跳出
        if (CollectionUtils.isEmpty(billDataList)) {
            return;
        }
        // 拿实体名
        String entityName = billDataList.get(0).getMainEntityId();
        logger.info("validate start: entity={}, size={}", entityName, billDataList.size());
        // 候选人合法校验
        this.validateCandidate(billDataList, importLog);
        // 剔除首次校验后有异常的行
        List<ImportBillData> goodList = billDataList.stream()
            .filter(billData -> !hasError(billData, importLog))
            .collect(Collectors.toList());
        // validateCustom and the duplicate check both receive the same filtered goodList. Errors
        // written by validateCustom therefore do not remove rows from the duplicate check.
        if (!CollectionUtils.isEmpty(goodList)) {
            // 特殊校验
            this.validateCustom(goodList, importLog);
            // 重复性校验
            this.judgeIfDuplicate(goodList, importLog, entityName,
                    (List) MultiEntityImportConstants.ENTITY_UNIQUE_FIELDS_MAP.get(entityName));
        }
        logger.info("validate end: entity={}, goodList.size={}", entityName, goodList == null ? 0 : goodList.size());
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * ConcurrentHashMap有null值校验，故用containsKey
     *
     * @param billData  单条数据
     * @param importLog 错误日志Log
     *
     * @return true-有错误 false-无错误
     */
    private boolean hasError(ImportBillData billData, ImportLog importLog) {
        // 获取Excel中所有的行错误
        ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
        if (rowErrors == null) {
            return false;
        }
        String sheetName = billData.getSheetName();
        ConcurrentHashMap<Integer, ImportRowErrorLog> sheetErrors = rowErrors.get(sheetName);
        if (sheetErrors == null) {
            return false;
        }
        // Only the record's start index is looked up. For example, a record spanning rows 5 to 7
        // counts as failed only if the sheet's error map has key 5.
        return sheetErrors.containsKey(billData.getStartIndex());
    }

    /**
     * 特殊逻辑校验
     *
     * @param billDataList 单行数据列表
     * @param importLog 错误日志
     */
    protected void validateCustom(List<ImportBillData> billDataList, ImportLog importLog) {
        logger.info("validateCustom");
    }

    /**
     * 拿到行数据最底层传入的实体DynamicObject
     */
    protected DynamicObject getOpEntity(ImportBillData billData) {
        if (billData == null || billData.getData() == null) {
            logger.warn("getOpEntity: billData or data is null");
            return null;
        }
        JSONObject data = billData.getData();
        Object entity = data.get("$dy");
        if (entity == null) {
            logger.warn("getOpEntity: DynamicObject not found in billData, sheetName={}, startIndex={}",
                    billData.getSheetName(), billData.getStartIndex());
        }
        // A missing "$dy" yields null, which every caller skips. A value of another type would
        // throw ClassCastException on this cast.
        return (DynamicObject) entity;
    }

    protected int getRownum(ImportBillData billData) {
        JSONObject data = billData.getData();
        Object rownum = data.get("$rownum");
        // Returns 0 when "$rownum" is absent. A present value must be an Integer or the cast
        // fails.
        return rownum == null ? 0 : (Integer) rownum;
    }

    /**
     * 候选人校验 （1.excel是否提供 2.是否存在对应候选人）
     */
    private void validateCandidate(List<ImportBillData> billDataList, ImportLog importLog) {
        // 剔除首次校验后有异常的行
        List<ImportBillData> goodList = billDataList.stream()
            .filter(billData -> !hasError(billData, importLog))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(goodList)) {
            return;
        }
        // Rows without an entity or without a candidate number contribute nothing. If no row has a
        // number, the method returns before writing any message.
        Set<String> candidateNums = goodList.stream()
            .map(billData -> {
                DynamicObject entity = getOpEntity(billData);
                return entity != null ? entity.getString("candidate.number") : null;
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(candidateNums)) {
            return;
        }
        // All distinct numbers go into one IN query, and the result is keyed by number for the
        // per-row lookup below.
        QFilter qFilter = new QFilter("number", "in", candidateNums);
        Map<String, DynamicObject> candidateMap = new HcfDataDomainService().queryCandidate("number",
            new QFilter[] {qFilter});
        // 判断对应的候选人数据
        goodList.forEach(billData -> {
            DynamicObject opEntity = this.getOpEntity(billData);
            if (opEntity == null) {
                return;
            }
            // Any row whose candidate number has no entry in the query result gets the "not found"
            // message. This stops it from reaching validateCustom and the duplicate check.
            if (HRObjectUtils.isEmpty(candidateMap.get(opEntity.getString("candidate.number")))) {
                importLog.writeRowLog(billData.getSheetName(),
                    billData.getStartIndex(),
                    billData.getEndIndex(),
                    ResManager.loadKDString("找不到对应的拟入职人员。", "HcfMultiRowCommonValidator_0",
                        "hr-hom-business", new Object[0]));
            }
        });
    }

    private Map<String, DynamicObject> getUniqueDataMap(DynamicObject[] records, List<String> uniqueProperties) {
        Map<String, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(records.length);
        for (DynamicObject dynamicObject : records) {
            String key = getUniqueKey(dynamicObject, uniqueProperties);
            // If several stored records produce the same key, the later one overwrites the
            // earlier. Only one stored record per key is kept for comparison.
            resultMap.put(key, dynamicObject);
        }
        return resultMap;
    }

    /**
     * 拼接可增数据唯一key（传入的属性字段中，一般不允许存在同一候选人有重复的数据）
     */
    public String getUniqueKey(DynamicObject dynamicObject, List<String> uniqueProperties) {
        // A missing candidate becomes the prefix "0", so all such records share one key space.
        String candidateId = dynamicObject.getString("candidate.id");
        if (candidateId == null) {
            logger.info(dynamicObject.getLong("id") + " candidate is null");
            candidateId = "0";
        }
        StringBuilder key = new StringBuilder(candidateId);
        // The key is built as the candidate id followed by ":" and each property value in list
        // order. For example, candidate id 1001 with properties [type, remark] gives "1001:5:0",
        // where type references an object with id 5 and remark is empty.
        for (String property : uniqueProperties) {
            Object object = dynamicObject.get(property);
            String propertyValue = null;
            if (ObjectUtils.isEmpty(object)) {
                // 如果为空，则给0值
                propertyValue = "0";
            } else if (object instanceof DynamicObject) {
                propertyValue = dynamicObject.getDynamicObject(property).getString("id");
            } else if (object instanceof Date) {
                // Dates are cut to day precision, so two values on the same day with different
                // times give equal keys.
                propertyValue = HRDateTimeUtils.format(dynamicObject.getDate(property), "yyyy/MM/dd");
            } else if (object instanceof OrmLocaleValue) {
                // Multilingual fields contribute only the value for the current locale.
                propertyValue = dynamicObject.getLocaleString(property).getLocaleValue();
            } else {
                propertyValue = dynamicObject.getString(property);
            }
            key.append(':').append(propertyValue);
        }
        return key.toString();
    }

    /**
     * 相同的数据不得重复提交(入库校验,excel和入库的数据只能二选一) <br/>
     * 唯一性校验的是：同一个候选人在唯一字段上不允许存在相同的数据。
     */
    private void judgeIfDuplicate(List<ImportBillData> billDataList, ImportLog importLog, String entityName,
        List<String> uniqueProperties) {
        Set<Long> candidateIdSet = billDataList.stream()
            .map(this::getOpEntity)
            .filter(Objects::nonNull)
            .map(o -> o.getLong("candidate.id"))
            .collect(Collectors.toSet());
        // The select list is "candidate" followed by the unique properties, for example
        // "candidate,type,remark". This loads exactly the fields getUniqueKey reads.
        StringBuilder properties = new StringBuilder("candidate");
        uniqueProperties.forEach(property -> properties.append(',').append(property));
        DynamicObject[] dataFromDBs = new HcfDataDomainService().queryHcfRowEntity(candidateIdSet, entityName,
            properties.toString());
        Map<String, DynamicObject> uniqueDBDataMap = this.getUniqueDataMap(dataFromDBs, uniqueProperties);
        Map<String, Integer> uniqueExcelDataMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        for (ImportBillData billData : billDataList) {
            DynamicObject currentData = this.getOpEntity(billData);
            if (currentData == null) {
                continue;
            }
            String key = this.getUniqueKey(currentData, uniqueProperties);
            // excel和入库两个来源的数据，只能二选一，不得有同一候选人的同种数据
            // 检查DB级别的唯一性
            DynamicObject dataFromDB = uniqueDBDataMap.get(key);
            // A stored record with the same key but the same id is the row's own record being
            // updated, so it is not treated as a conflict.
            if (!HRObjectUtils.isEmpty(dataFromDB) && dataFromDB.getLong("id") != currentData.getLong("id")) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    ResManager.loadKDString("在数据库已存在相同的数据；", "HcfMultiRowCommonValidator_1",
                        "hr-hom-business", new Object[0]));
                // A row rejected against stored data is not registered in uniqueExcelDataMap.
                // Later rows with the same key are then compared only against the stored record.
                continue;
            }
            // 如果在excel层面就已经有重复的存在，则不允许提交
            Integer rowNumFromExcel = uniqueExcelDataMap.get(key);
            if (!HRObjectUtils.isEmpty(rowNumFromExcel)) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    String.format(Locale.ROOT,
                        ResManager.loadKDString("在第%s行已存在相同的数据；", "HcfMultiRowCommonValidator_2",
                            "hr-hom-business", new Object[0]), (rowNumFromExcel + 1)));
                continue;
            }
            // Only the first occurrence of a key is stored, so every later duplicate in the batch
            // points to that same first row.
            uniqueExcelDataMap.put(key, billData.getStartIndex());
        }
    }

    public void locationCodeSplicing(List<ImportBillData> billDataList, ImportLog importLog, String phoneCode) {
        for (ImportBillData billData : billDataList) {
            DynamicObject opEntity = getOpEntity(billData);
            if (opEntity == null) {
                continue;
            }
            String phoneCodeStr = opEntity.getString(phoneCode);
            // Empty values are normalised to null. Non-empty values are written back exactly as
            // they were read.
            if (HRStringUtils.isEmpty(phoneCodeStr)) {
                opEntity.set(phoneCode, null);
                continue;
            }
            opEntity.set(phoneCode, phoneCodeStr);
        }
    }
}
