/*
 * Copies onboarding bill data into the candidate talent-pool entities: it fills identity fields
 * from an ID-card number, makes sure each bill points at a candidate, and pushes certificate,
 * base, contact and address data into hcf_cancre, hcf_candidate, hcf_cancontactinfo and
 * hcf_canaddress. Each sync method follows the same path: collect the bills' candidate.id values,
 * batch-query existing rows for them, reuse or build one object per bill, then save the whole
 * batch in one call. Every sync step keys on candidate.id, so bills need a linked candidate, which
 * ensureCandidatesLinked and syncCanBaseInfo set on the bill. Stored values mostly win, and bill
 * values only fill empty fields.
 */
package kd.hr.hom.business.application.service.impl.hcf;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.ICandidateInfoApplicationService;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.constant.HcfCandidateConstants;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.hr.hom.common.util.PinyinUtil;
import kd.hrmp.hrpi.business.infrastructure.utils.LunarcalendarUtil;

public class CandidateInfoApplicationServiceImpl implements ICandidateInfoApplicationService {
    private static final Log LOG = LogFactory.getLog(CandidateInfoApplicationServiceImpl.class);

    /**
     * Loads the nationality and both sex records once, before the loop, so every bill shares the
     * same objects instead of querying per bill. Only bills whose certificate type is the ID-card
     * id and whose number parses are touched. Each target field is written only when empty, so a
     * bill that already has a gender keeps it even if the number implies the other one.
     */
    @Override
    public void fillByCertNumber(DynamicObject[] dataEntities) {
        // 国籍-中国; 性别-男、女
        DynamicObject nationalityChina =
                loadBaseData("hbss_nationality", BaseDataIdConstants.HBSS_NATIONALITY_1010);
        DynamicObject sexMan = loadBaseData("hbss_sex", BaseDataIdConstants.HBSS_SEX_1010);
        DynamicObject sexWoman = loadBaseData("hbss_sex", BaseDataIdConstants.HBSS_SEX_1020);
        for (DynamicObject bill : dataEntities) {
            DynamicObject certType = bill.getDynamicObject("certificatetype");
            if (!HRObjectUtils.isEmpty(certType)
                    && HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == certType
                    .getLong("id")) {
                // 解析身份证号
                IDCardInfo info =
                        IDCardUtils.parse(bill.getString("certificatenumber"));
                // 格式错误的身份证不处理
                if (info != null) {
                    HOMObjectUtils.setFieldValueIfEmpty(bill, "nationality", nationalityChina);
                    // A true getGender() picks the male record and false picks the female one.
                    HOMObjectUtils.setFieldValueIfEmpty(bill, "gender",
                            info.getGender() ? sexMan : sexWoman);
                    HOMObjectUtils.setFieldValueIfEmpty(bill, "birthday", info.getBirthDay());
                }
            }
        }
    }

    /**
     * Gives every bill without a candidate a new hcf_candidate object whose name is the bill's
     * ba_em_name, attaches it to the bill, then saves all new candidates in one batch. Bills that
     * already have a candidate are left alone, and if none needs one the method returns without
     * any save call.
     */
    @Override
    public void ensureCandidatesLinked(DynamicObject[] dataEntities) {
        List<DynamicObject> toSave = new ArrayList<>();
        // 为未关联人才库的人创建人才，并关联到入职信息
        for (DynamicObject data : dataEntities) {
            if (HRObjectUtils.isEmpty(data.getDynamicObject("candidate"))) {
                DynamicObject candidateNew =
                        new HRBaseServiceHelper("hcf_candidate").generateEmptyDynamicObject();
                // The id is generated here rather than at save time, so the bill's candidate
                // reference already carries it before the batch save runs.
                long candidateId = ORM.create().genLongId("hcf_candidate");
                candidateNew.set("id", candidateId);
                candidateNew.set("name", data.getString("ba_em_name"));
                data.set("candidate", candidateNew);
                toSave.add(candidateNew);
            }
        }
        if (toSave.isEmpty()) {
            return;
        }
        Map<String, Object> result =
                IHcfDataDomainService.getInstance()
                        .saveCandidateWithResult(toSave.toArray(new DynamicObject[0]));
        // Failure means an empty result or a success entry that does not read as true. The bills
        // still reference the new candidate objects at that point, so the thrown KDBizException is
        // what tells the caller they were not stored.
        if (CollectionUtils.isEmpty(result)
                || !Boolean.parseBoolean(String.valueOf(result.get("success")))) {
            LOG.error("batch save candidate error :{}", result);
            throw new KDBizException(ResManager.loadKDString("保存拟入职人员失败。",
                    "CandidateInfoApplicationServiceImpl_0", "hr-hom-business", new Object[0]));
        }
    }

    /**
     * Creates one major hcf_cancre certificate row for each candidate that has none yet, and never
     * updates existing rows. Bills without a certificate type are logged and skipped. For the
     * ID-card type the birthday is derived from the certificate number; for other types it is left
     * unset.
     */
    @Override
    public void synCanCertificate(DynamicObject[] dataEntities) {
        Set<Long> candidateIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("candidate.id"))
                .collect(Collectors.toSet());
        String properties = String.join(",",
                Lists.newArrayList("id", "candidate", "credentialstype", "number", "ismajor",
                        "percardname", "gender", "birthday"));
        // Maps candidate id to its single existing certificate row; a candidate found here is
        // skipped in the loop below, which keeps this method create-only.
        Map<Long, DynamicObject> hcfCanCreMap = IHcfDataDomainService
                .getInstance()
                .querySingleRowEntity(candidateIds, "hcf_cancre", properties);
        final DynamicObjectCollection newCol = new DynamicObjectCollection();
        Arrays.stream(dataEntities).forEach(onbrdBill -> {
            // 保存证件，只创建一个数据、不更新
            Long candidateId = onbrdBill.getLong("candidate.id");
            DynamicObject certificateType = onbrdBill.getDynamicObject("certificatetype");
            if (HRObjectUtils.isEmpty(certificateType)) {
                LOG.info("certificateType is empty candidateId:{}", candidateId);
                return;
            }
            if (!HRObjectUtils.isEmpty(hcfCanCreMap.get(candidateId))) {
                return;
            }
            DynamicObject certificateDy = new DynamicObject(
                    MetadataServiceHelper.getDataEntityType("hcf_cancre"));
            String certificateNumber = onbrdBill.getString("certificatenumber");
            if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == certificateType.getLong(
                    "id")) {
                Date birthDay = IDCardUtils.getBirthDay(certificateNumber);
                certificateDy.set("birthday", birthDay);
            }

            certificateDy.set("id", ORM.create().genLongId("hcf_cancre"));
            certificateDy.set("candidate", candidateId);
            certificateDy.set("credentialstype", certificateType);
            certificateDy.set("number", certificateNumber);
            // ismajor is always true, since this is the only certificate row the method creates
            // for a candidate; name and gender are copied straight from the bill.
            certificateDy.set("ismajor", true);
            certificateDy.set("percardname", onbrdBill.get("ba_em_name"));
            certificateDy.set("gender", onbrdBill.get("gender"));
            newCol.add(certificateDy);
        });
        // The save API takes a list of maps from entity name to rows; here the list holds one map
        // whose only entry is hcf_cancre.
        Map<String, DynamicObjectCollection> map = Maps.newHashMapWithExpectedSize(2);
        map.put("hcf_cancre", newCol);
        List<Map<String, DynamicObjectCollection>> list = new ArrayList<>(1);
        list.add(map);
        Map<String, Object> result = IHomToHcfAppService.getInstance().saveOrUpdateCandidates(list);
        boolean isSuccess = Boolean.parseBoolean(result.get("success")
                .toString());
        // A failed save is only logged here, and no exception reaches the caller.
        if (!isSuccess) {
            LOG.error("Fail to synCanCertificate:{} ", result.get("message"));
        }
    }

    /**
     * Builds or updates the hcf_candidate record for each bill and saves them all in one batch,
     * throwing KDBizException when the save is not reported successful. Gender and name are always
     * overwritten from the bill. The English name, birthday, nationality, marital status,
     * ethnicity and work start date are copied only when the candidate's own value is empty.
     */
    @Override
    public void syncCanBaseInfo(DynamicObject[] dataEntities) {
        Set<Long> candidateIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("candidate.id"))
                .collect(Collectors.toSet());
        String properties = String.join(",",
                Lists.newArrayList("name", "gender", "birthday", "lunarcalendarbirthday",
                        "nationality", "nameen", "marriagestatus", "enname", "folk", "joinworktime"));
        Map<Long, DynamicObject> hcfCandidateMap;
        // An empty id set skips the query and yields an empty map, so every bill then gets a new
        // candidate.
        if (HRCollUtil.isEmpty(candidateIds)) {
            hcfCandidateMap = new HashMap<>();
        } else {
            hcfCandidateMap = IHcfDataDomainService.getInstance().queryCandidateId(properties,
                    new QFilter[]{new QFilter("id", "in", candidateIds)});
        }
        DynamicObjectCollection canBaseInfoCollection = new DynamicObjectCollection();
        Arrays.stream(dataEntities).forEach(onbrdBill -> {
            Long candidateId = onbrdBill.getLong("candidate.id");
            DynamicObject candidateDy = hcfCandidateMap.get(candidateId);
            // A bill whose candidate is not found gets a new candidate with a generated id. The
            // bill is repointed at it, so later sync steps read the same candidate.id.
            if (HRObjectUtils.isEmpty(candidateDy)) {
                candidateDy = new DynamicObject(
                        MetadataServiceHelper.getDataEntityType("hcf_candidate"));
                candidateDy.set("id", ORM.create().genLongId("hcf_candidate"));
                onbrdBill.set("candidate", candidateDy);
            }
            candidateDy.set("gender", onbrdBill.get("gender"));
            candidateDy.set("name", onbrdBill.get("ba_em_name"));
            // 转换拼音并赋值
            String pinyin = "";
            try {
                String name = onbrdBill.getString("ba_em_name");
                pinyin = PinyinUtil.converterToSpell(name);
            } catch (Exception exp) {
                // A conversion failure is logged with the bill id and leaves pinyin as the empty
                // string, so the batch carries on and nameen may be filled with an empty value.
                LOG.error("PinyinUtil converterToSpell error,{}", onbrdBill.getLong("id"), exp);
            }
            if (HRStringUtils.isEmpty(candidateDy.getString("nameen"))) {
                candidateDy.set("nameen", pinyin);
            }

            // 出生日期
            if (onbrdBill.containsProperty("birthday") && HRObjectUtils.isEmpty(candidateDy.get("birthday"))) {
                candidateDy.set("birthday", onbrdBill.get("birthday"));
            }

            // 选择证件类型后才有值
            DynamicObject certificateType = onbrdBill.getDynamicObject("certificatetype");
            // This check runs after the bill's own birthday was copied, so the ID-card derivation
            // only fills a birthday that is still empty. The lunar birthday is set only on this
            // path: a bill that supplies its own birthday leaves lunarcalendarbirthday untouched.
            if (!HRObjectUtils.isEmpty(certificateType) && HRObjectUtils.isEmpty(candidateDy.get("birthday"))) {
                // 生日、农历生日
                Long cerType = certificateType.getLong("id");
                if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(cerType)){
                    String certNum = onbrdBill.getString("certificatenumber");
                    Date birthDay = IDCardUtils.getBirthDay(certNum);
                    candidateDy.set("birthday", birthDay);
                    candidateDy.set("lunarcalendarbirthday", LunarcalendarUtil.getLunarcalendarBirthday(birthDay));
                }
            }
            // 国籍
            if (onbrdBill.containsProperty("nationality") && HRObjectUtils.isEmpty(candidateDy.get("nationality"))) {
                // Nationality is stored as the id of the bill's nationality record rather than as
                // the object.
                candidateDy.set("nationality", onbrdBill.getLong("nationality.id"));
            }

            // 英文名
            if (onbrdBill.containsProperty("engname") && HRObjectUtils.isEmpty(candidateDy.get("enname"))) {
                // The bill's engname field feeds the candidate's enname field.
                candidateDy.set("enname", onbrdBill.get("engname"));
            }
            // 婚姻状况
            if (onbrdBill.containsProperty("marriagestatus") && HRObjectUtils.isEmpty(candidateDy.get("marriagestatus"))) {
                candidateDy.set("marriagestatus", onbrdBill.get("marriagestatus"));
            }
            // 民族
            if (onbrdBill.containsProperty("folk") && HRObjectUtils.isEmpty(candidateDy.get("folk"))) {
                candidateDy.set("folk", onbrdBill.get("folk"));
            }
            // 参加工作时间
            if (onbrdBill.containsProperty("beginservicedate") && HRObjectUtils.isEmpty(candidateDy.get("joinworktime"))) {
                // beginservicedate on the bill maps to joinworktime on the candidate.
                candidateDy.set("joinworktime", onbrdBill.get("beginservicedate"));
            }
            // Every bill adds exactly one candidate to the batch, whether it was found or newly
            // built.
            canBaseInfoCollection.add(candidateDy);
        });
        Map<String, DynamicObjectCollection> baseMap = new HashMap<>();
        baseMap.put("hcf_candidate", canBaseInfoCollection);
        List<Map<String, DynamicObjectCollection>> candidates = new ArrayList<>();
        candidates.add(baseMap);
        saveCandidates(candidates, "batch save candidate error :{}");
    }

    /**
     * Saves the candidate rows through hcf and throws KDBizException when the save is not reported
     * successful; the log pattern names what was being saved.
     */
    private void saveCandidates(List<Map<String, DynamicObjectCollection>> candidates, String logPattern) {
        Map<String, Object> result =
                IHomToHcfAppService.getInstance().saveOrUpdateCandidates(candidates);
        if (CollectionUtils.isEmpty(result)
                || !Boolean.parseBoolean(String.valueOf(result.get("success")))) {
            LOG.error(logPattern, result);
            throw new KDBizException(ResManager.loadKDString("保存拟入职人员失败。",
                    "CandidateInfoApplicationServiceImpl_0", "hr-hom-business", new Object[0]));
        }
    }


    /**
     * Reuses each candidate's single hcf_cancontactinfo row or builds a new one, and always points
     * it at the bill's candidate. Phone and personal email are filled only when empty, so a stored
     * phone is never replaced by the bill's value. All rows go out in one save call.
     */
    @Override
    public void syncCanContactInfo(DynamicObject[] dataEntities) {
        Set<Long> candidateIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("candidate.id"))
                .collect(Collectors.toSet());
        String properties =
                String.join(",", Lists.newArrayList("id", "candidate", "phone", "peremail"));
        Map<Long, DynamicObject> canContactInfoMap = IHcfDataDomainService
                .getInstance()
                .querySingleRowEntity(candidateIds, "hcf_cancontactinfo", properties);
        DynamicObjectCollection canContactInfoCollection = new DynamicObjectCollection();
        Arrays.stream(dataEntities).forEach(onbrdBill -> {
            Long candidateId = onbrdBill.getLong("candidate.id");

            DynamicObject contactInfoDy = canContactInfoMap.get(candidateId);
            if (HRObjectUtils.isEmpty(contactInfoDy)) {
                contactInfoDy = new DynamicObject(
                        MetadataServiceHelper.getDataEntityType("hcf_cancontactinfo"));
            }
            contactInfoDy.set("candidate", onbrdBill.get("candidate"));
            if (HRObjectUtils.isEmpty(contactInfoDy.get("phone"))) {
                contactInfoDy.set("phone", onbrdBill.get("phone"));
            }
            if (HRObjectUtils.isEmpty(contactInfoDy.get("peremail"))) {
                contactInfoDy.set("peremail", onbrdBill.get("peremail"));
            }
            canContactInfoCollection.add(contactInfoDy);
        });
        Map<String, DynamicObjectCollection> map = new HashMap<>();
        map.put("hcf_cancontactinfo", canContactInfoCollection);
        List<Map<String, DynamicObjectCollection>> candidates = new ArrayList<>();
        candidates.add(map);
        saveCandidates(candidates, "batch save candidate contact info error :{}");
    }

    /**
     * Maintains up to three hcf_canaddress rows per candidate, for the communication, residence
     * and household-registration address types. Existing rows are reused by address type and
     * missing ones are created. A row is queued only when the bill has a country or a non-empty
     * detail for that type. Both values are then written even if one is null, overwriting the
     * stored row, and all queued rows from every bill are saved together at the end.
     */
    @Override
    public void syncCanAddressInfo(DynamicObject[] dataEntities) {
        Set<Long> candidateIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("candidate.id"))
                .collect(Collectors.toSet());
        String properties = "id,candidate,addresstype,countrycode,addressinfo";
        Map<Long, DynamicObjectCollection> multiRowEntityMap = IHcfDataDomainService.getInstance()
                .queryMultiRowEntity(candidateIds, "hcf_canaddress", properties);
        // The address type objects are fetched once per call and shared by every new row in the
        // loop.
        Map<Long, DynamicObject> addressTypeMap = getAddressTypeMap();
        List<DynamicObject> addressSaveList = new ArrayList<>(3);
        for (DynamicObject onbrdBill : dataEntities) {
            Long candidateId = onbrdBill.getLong("candidate.id");

            DynamicObjectCollection multiRowEntity = multiRowEntityMap.get(candidateId);
            Map<Long, DynamicObject> addressMap = Maps.newHashMapWithExpectedSize(3);
            if (!CollectionUtils.isEmpty(multiRowEntity)) {
                // Keys a candidate's rows by address type id. When two rows share a type the later
                // one wins: rows A then B, both of type T, leave T mapped to B.
                addressMap = multiRowEntity.stream().collect(
                        Collectors.toMap(rowEntity -> rowEntity.getLong("addresstype.id"),
                                rowEntity -> rowEntity, (oldValue, newValue) -> newValue));
            }
            // A missing type yields a new row already tied to the candidate and the type, but it
            // is saved only if the bill supplies data for that type below.
            DynamicObject commuAddressDy = addressMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID);
            if (HRObjectUtils.isEmpty(commuAddressDy)) {
                commuAddressDy = new DynamicObject(
                        MetadataServiceHelper.getDataEntityType("hcf_canaddress"));
                commuAddressDy.set("candidate", candidateId);
                commuAddressDy.set("addresstype",
                        addressTypeMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID));

            }
            DynamicObject liveAddressDy = addressMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID);
            if (HRObjectUtils.isEmpty(liveAddressDy)) {
                liveAddressDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_canaddress"));
                liveAddressDy.set("candidate", candidateId);
                liveAddressDy.set("addresstype",
                        addressTypeMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID));

            }
            DynamicObject regresidenceAddressDy = addressMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID);
            if (HRObjectUtils.isEmpty(regresidenceAddressDy)) {
                regresidenceAddressDy = new DynamicObject(
                        MetadataServiceHelper.getDataEntityType("hcf_canaddress"));
                regresidenceAddressDy.set("candidate", candidateId);
                regresidenceAddressDy.set("addresstype",
                        addressTypeMap.get(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID));
            }
            // 通讯地址
            if ((onbrdBill.get("commucountry") != null || HRStringUtils.isNotEmpty(onbrdBill.getString("commuaddress")))) {
                commuAddressDy.set("countrycode", onbrdBill.get("commucountry"));
                commuAddressDy.set("addressinfo", onbrdBill.get("commuaddress"));
                // Existing rows are queued the same way as new ones, so their updated country and
                // detail are saved too.
                addressSaveList.add(commuAddressDy);
            }
            // 居住地址
            if (onbrdBill.get("livecountry") != null || HRStringUtils.isNotEmpty(onbrdBill.getString("liveaddressdetail"))) {
                liveAddressDy.set("countrycode", onbrdBill.get("livecountry"));
                liveAddressDy.set("addressinfo", onbrdBill.get("liveaddressdetail"));
                addressSaveList.add(liveAddressDy);
            }
            // 户籍地址
            if (onbrdBill.get("regresidencecountry") != null || HRStringUtils.isNotEmpty(onbrdBill.getString("regresidenceaddressdetail"))) {
                regresidenceAddressDy.set("countrycode", onbrdBill.get("regresidencecountry"));
                regresidenceAddressDy.set("addressinfo", onbrdBill.get("regresidenceaddressdetail"));
                addressSaveList.add(regresidenceAddressDy);
            }
        }
        // This call is made even when no bill supplied any address, in which case the array is
        // empty.
        IHcfDataDomainService.getInstance()
                .saveHcfAttachedData("hcf_canaddress", addressSaveList.toArray(new DynamicObject[0]));
    }

    /**
     * 获取基础资料数据
     *
     * @param entityId 实体标识
     * @param dataId   数据ID
     * @return 基础资料数据
     */
    private DynamicObject loadBaseData(String entityId, long dataId) {
        return IBaseDataDomainService.getInstance().getBaseDataInfoById(entityId, dataId, "number");
    }

    /**
     * Looks up the three address types with one service call each and keys them by the same
     * constant ids, so the loop can fetch them by constant.
     */
    private Map<Long, DynamicObject> getAddressTypeMap() {
        Map<Long, DynamicObject> addressTypeMap = new HashMap<>();
        addressTypeMap.put(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID,
                IHcfDataDomainService.getInstance().getAddressTypeById(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID));
        addressTypeMap.put(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID,
                IHcfDataDomainService.getInstance().getAddressTypeById(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID));
        addressTypeMap.put(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID,
                IHcfDataDomainService.getInstance().getAddressTypeById(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID));
        return addressTypeMap;
    }
}
