/*
 * Builds the list of confirmation records (AcceptManageEntity) for one onboarding bill, covering
 * the image and attachment fields that the collection configuration marks for recheck.
 * getImgAndAttachList walks every info group field and hands each rechecked one to
 * queryImgAndAttach. That method dispatches on the field id to a private query method. Each query
 * method reads candidate rows through IHcfDataDomainService, or reads the onboarding bill, and
 * appends records to one caller-owned list that all of them share. A non-null eduId makes any
 * branch emit a record for that single known row instead of querying every row of the candidate.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.accept.AcceptManageRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;
import kd.hr.hom.business.domain.service.collect.IAcceptManageService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.BaseEntityConstants;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 *收集确认异动信息
 */
public class AcceptManageServiceImpl implements IAcceptManageService {

    private static final Log LOG = LogFactory.getLog(AcceptManageServiceImpl.class);

    /**
     * Selected properties for the hcf_caneduexp query in queryEduCertificate; they include the
     * school reference and the free-text schoolrecord used to derive a school name.
     */
    private static final String HCF_PROPERTIES = "id, degreeid, graduateschool,educationid,schoolrecord";

    private static final String GRADUATESCHOOL = "graduateschool";

    //学历证书类型map
    private static final Map<String, Long> EDU_CERTIFICATE_MAP = ImmutableMap.<String, Long>builder()
            .put("1249297648691749896", BaseDataIdConstants.HBSS_EDUCERTTYPE_1010)
            .put("1249297648691749894", BaseDataIdConstants.HBSS_EDUCERTTYPE_1020)
            .put("1408187915879632900", BaseDataIdConstants.HBSS_EDUCERTTYPE_1030)
            .put("1408187915879632901", BaseDataIdConstants.HBSS_EDUCERTTYPE_1040)
            .put("1408187915879632899", BaseDataIdConstants.HBSS_EDUCERTTYPE_1050)
            .build();

            //各个字段提示信息
    private static final Map<String, LocaleString> TIP_INFO = ImmutableMap.<String, LocaleString>builder()
            .put("1371742664319348736", ResManager.getLocaleString("离职证明","AcceptManageServiceImpl_0","hr-hom-business"))
            .put("1371743378382828544", ResManager.getLocaleString("证书附件", "AcceptManageServiceImpl_1", "hr-hom-business"))
            .put("1371743948917223424", ResManager.getLocaleString("证书附件", "AcceptManageServiceImpl_1", "hr-hom-business"))
            .build();
    @Override
    public Object[] save(DynamicObjectCollection collection ) {

        return AcceptManageRepository.save(collection);
    }

    @Override
    public DynamicObject[] queryByCollectByOnbrd(String selectProperties, Object onbrdId, String oderBy ) {
        QFilter filter = new QFilter("onboard", "=", onbrdId);
        return AcceptManageRepository.query(selectProperties, new QFilter[]{filter}, oderBy);
    }

    /**
     * 查询入职登记表单影像附件信息
     * @param infoConfig 信息组配置
     * @param onbrdId 入职单id
     * @param canidateId 候选人
     * @param collectConfigHisId 已提交的查询配置
     * @param isPass 是否通过
     * @return 确认收集记录列表
     */
    @Override
    public List<AcceptManageEntity> getImgAndAttachList(InfoGroupConfigEntity infoConfig, long onbrdId, long canidateId, long collectConfigHisId, String isPass) {

        // The capacity of 50 only presizes the list. Every query method reached from this loop
        // appends to this same instance, so record order follows config order: group first, then
        // field, then the rows each query returns.
        List<AcceptManageEntity> acceptlist = new ArrayList<>(50);
        for (InfoGroupEntity infoGroup : infoConfig.getInfoGroupEntityList()) {
            LOG.debug("===getImgAndAttachList infoGroup.getInfoGroupNumber: {}===",infoGroup.getInfoGroupNumber());
            for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroup.getInfoGroupFieldList()) {

                    LOG.debug("===infoGroupField.getFieldKey:{}  infoGroupField.getFieldName:{} infoGroupField.getPageKey:{} infoGroupField.isFieldRecheck:{}===",
                            infoGroupField.getFieldKey(),infoGroupField.getFieldName(),infoGroupField.getPageKey(),infoGroupField.isFieldRecheck());
                    // Only fields flagged for recheck produce records; all other fields are just
                    // logged. eduId is passed as null, so every branch queries all matching rows
                    // of the candidate instead of a single row.
                    if(infoGroupField.isFieldRecheck()){
                        LOG.debug("=== entry infoGroupField.getFieldKey:{}  infoGroupField.getFieldName:{} infoGroupField.getPageKey:{} infoGroupField.isFieldRecheck:{}===",
                                infoGroupField.getFieldKey(),infoGroupField.getFieldName(),infoGroupField.getPageKey(),infoGroupField.isFieldRecheck());
                        //开始收集配置选中的影像/附件字段涉及到的字段名称
                        String fieldName = infoGroupField.getFieldName();
                        // The numeric field id, not the field key, is what the switch in
                        // queryImgAndAttach dispatches on.
                        String fieldKey = String.valueOf(infoGroupField.getFieldId());

                        //开始收集配置的字段数量
                        int fieldCount = infoGroupField.getFieldCount();
                        int fieldType = infoGroupField.getFieldType();
                        //开始收集配置的校验标准
                        String fieldRecheckStand = infoGroupField.getFieldRecheckStand();
                        //收集配置的字段名称
                        String entityKey = infoGroupField.getFieldKey();
                        String pageKey = infoGroupField.getPageKey();

                        queryImgAndAttach(onbrdId, canidateId, collectConfigHisId, isPass, acceptlist, fieldName, fieldKey, fieldCount, fieldType, fieldRecheckStand, null, entityKey, pageKey);

                    } else {
                        LOG.debug("===noentry infoGroupField.getFieldKey:{}  infoGroupField.getFieldName:{} infoGroupField.getPageKey:{} infoGroupField.isFieldRecheck:{}===",
                                infoGroupField.getFieldKey(),infoGroupField.getFieldName(),infoGroupField.getPageKey(),infoGroupField.isFieldRecheck());
                    }

            }

        }

        return acceptlist;
    }

    @Override
    public void queryImgAndAttach(long onbrdId, long canidateId, long collectConfigHisId, String isPass,
                                  List<AcceptManageEntity> acceptlist, String fieldName, String fieldKey, int fieldCount, int fieldType,
                                  String fieldRecheckStand, Long eduId, String entityKey, String pageKey) {

        // 学历证书附件，学历图片附件特判
        if("hom_caneduexp_c".equals(pageKey) && "attachmentfield".equals(entityKey)){
            quereEduCertificateEntryField(onbrdId, canidateId, collectConfigHisId, isPass, acceptlist, fieldKey, fieldRecheckStand, entityKey, pageKey);

            return;
         }

        // Any field id not listed falls to queryOtherFile. For example, a field on hom_cancre_c
        // with an unlisted id still ends up in queryCancreImg through that default path.
        switch(fieldKey){
            //处理开始收集配置项：学历证书信息附件：
            case "1249297648691749896":
            case "1249297648691749894":
            case "1408187915879632900":
            case "1408187915879632901":
            case "1408187915879632899":
               queryEduCertificate(onbrdId, canidateId, collectConfigHisId, fieldName, fieldKey, fieldCount, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);
                break;

            //开始收集配置项 影像信息
            case "1249296820501257236":
            case "1249296820501257237":
            case "1410112593770628096":
            case "1410112593770628097":
            case "1410112593770628098":

                queryCancreImg(onbrdId, canidateId, collectConfigHisId, fieldName, fieldKey, pageKey, fieldCount, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);
                break;

            //开始收集配置项：入职表单字段附件类型，1校验不一致需要生成一条确认信息记录 2附件集合
            case "1255756328329169921":
                queryByOnbrdAttach(onbrdId, collectConfigHisId, fieldName, fieldKey, pageKey, fieldCount, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);
                break;

            //开始收集配置项：入职登记表单中图片框字段，1校验不一致需要生成一条确认信息记录 2图片附件集合
            case "1333291938488558593":
                queryOnbrdImg(onbrdId, collectConfigHisId, fieldName, fieldKey, pageKey, fieldCount, fieldType, fieldRecheckStand, acceptlist, isPass, entityKey);
                break;

            //开始收集配置项：相同信息信息 1数量及字段名称确认 2对应附件集合 的提分支
            case "1371742664319348736":
            case "1371743378382828544":
            case "1371743948917223424":
                queryCommonInfo(onbrdId, canidateId, collectConfigHisId, fieldName, pageKey, fieldKey, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);
                break;

             //开始收集配置其他情况 1数量及字段名称确认 2附件集合
            default:
                queryOtherFile(onbrdId, canidateId, collectConfigHisId, fieldName, pageKey, fieldKey, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);

        }
    }

    /**
     * Emits one record per certificate sub-entry of each education row of the candidate. Each
     * record has count 0 and type 3, and carries the parent row id plus the sub-entry id set
     * through setEntryId.
     */
    private void quereEduCertificateEntryField(long onbrdId, long canidateId, long collectConfigHisId, String isPass, List<AcceptManageEntity> acceptlist, String fieldKey, String fieldRecheckStand, String entityKey, String pageKey) {
        //增加对学历证书取候选人录用信息拓展实体的附件分录的处理逻辑。
        QFilter filter = new QFilter("candidate","=", canidateId);
        DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, "id" +","+ GRADUATESCHOOL + "," + "schoolrecord" + "," + "attachmentfield" + "," + "certtype", new QFilter[]{filter});
        for(DynamicObject dyo : dyos){
            long id = dyo.getLong("id");

            // School name rule: use the referenced school's name unless the reference is the
            // HBSS_COLLEGE_OTHER_SCHOOL id. When it is that id, or the reference is null, use the
            // free-text schoolrecord. queryEduCertificate applies the same rule.
            String school;
            if (dyo.getDynamicObject(GRADUATESCHOOL) != null){
                school = !(BaseDataIdConstants.HBSS_COLLEGE_OTHER_SCHOOL.equals(dyo.getLong(GRADUATESCHOOL +".id")))?
                        dyo.getString(GRADUATESCHOOL +".name"):dyo.getString("schoolrecord");
            }else {
                school = dyo.getString("schoolrecord");
            }

             //-------------增加子分录处理
            DynamicObjectCollection expcert = dyo.getDynamicObjectCollection("expcert");
            for(DynamicObject dynamicObject : expcert){
                // Example: school "S" and certificate type "T" give the name "S-T". Two
                // certificates on one row give two records that share the row id but have
                // different entry ids.
                String fieldName = school + "-" + dynamicObject.getString("certtype.name");
                AcceptManageEntity acceptEntity = new AcceptManageEntity(fieldName, fieldKey, pageKey, 0, 3, isPass, onbrdId, collectConfigHisId, id, "", fieldRecheckStand, "", entityKey);
                acceptEntity.setEntryId(dynamicObject.getLong("id"));
                acceptlist.add(acceptEntity);//每条证书分录生成一条记录
            }

        }
    }

    /**
     * Covers the three fields in TIP_INFO. With eduId, one record is made for that row. Otherwise
     * one record is made per candidate row, named after a field specific to the id.
     */
    private void queryCommonInfo(long onbrdId, long canidateId, long collectConfigHisId, String fieldName, String pageKey, String fieldKey, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, Long eduId, String entityKey) {
        if(eduId != null){
            AcceptManageEntity   acceptEntity   = new AcceptManageEntity(fieldName, fieldKey, pageKey, 0,  fieldType, isPass, onbrdId, collectConfigHisId, eduId, "", fieldRecheckStand, "",entityKey);

            acceptlist.add(acceptEntity);//列表项中，仅需要和校验失败条数相匹配

            return;
        }
        QFilter filter = new QFilter("candidate", "=",canidateId);
        // Only the three keys listed here can reach this method through the dispatch, so the empty
        // default never gets used from there.
        String properties = "";
        switch(fieldKey){
            case "1371742664319348736" :
                properties = "unitname";//离职证明字段
                break;
            case "1371743378382828544" :
                properties = "language.name"; //语言文字字段
                break;
            case "1371743948917223424" :
                properties = "patentname"; //专利名称字段
                break;
            default:
        }
        DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, properties , new QFilter[]{filter});
        for(DynamicObject dyo : dyos){

            long id = dyo.getLong("id");
            // The name is the row's property value, or "" when that value is null, followed by the
            // localized tip for this field id. For example, a unitname "A" under
            // 1371742664319348736 yields "A" plus that key's tip text.
            String tmpFieldName = (dyo.getString(properties) == null ? "" : dyo.getString(properties)) + TIP_INFO.getOrDefault(fieldKey, new LocaleString()).getLocaleValue();

            AcceptManageEntity acceptEntity = new AcceptManageEntity(tmpFieldName, fieldKey, pageKey, 0, fieldType, isPass, onbrdId, collectConfigHisId,id,"", fieldRecheckStand, "", entityKey);
            acceptlist.add(acceptEntity );
        }
    }

    /**
     * Fallback for field ids that have no dedicated branch. The hom_cancre_c page is sent on to
     * queryCancreImg. Any other page gets one record per row of the candidate, all with the
     * configured field name.
     */
    private void queryOtherFile(long onbrdId, long canidateId, long collectConfigHisId, String fieldName, String pageKey, String fieldKey, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, Long eduId, String entityKey) {

        if(eduId != null){
            AcceptManageEntity  acceptEntity   = new AcceptManageEntity(fieldName, fieldKey, pageKey, 0,  fieldType, isPass, onbrdId, collectConfigHisId, eduId, "", fieldRecheckStand, "",entityKey);

            acceptlist.add(acceptEntity);//列表项中，仅需要和校验失败条数相匹配

            return;
        }

        if("hom_cancre_c".equals(pageKey)){
            // The field count is forced to 0 here. Because this field id is none of the image ids,
            // queryCancreImg takes its default branch, which excludes the credential types listed
            // under cardtype_img.
            queryCancreImg(onbrdId, canidateId, collectConfigHisId, fieldName, fieldKey, "hom_cancre_c", 0, fieldType, fieldRecheckStand, acceptlist, isPass, eduId, entityKey);
            return;
        }

        String qFilterField = "candidate";

        // For pages in ENTITY_NUMBER_SET, the candidate id is matched against the row id itself,
        // so at most the candidate's own row comes back.
        if(BaseEntityConstants.ENTITY_NUMBER_SET.contains(pageKey)){
            qFilterField = "id";//这些实体没有候选人字段,用ID字段代替.
        }
        QFilter filter = new QFilter(qFilterField, "=",canidateId);
        DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, entityKey , new QFilter[]{filter});
        for(DynamicObject dyo : dyos){
            long id = dyo.getLong("id");

            AcceptManageEntity  acceptEntity   = new AcceptManageEntity( fieldName, fieldKey, pageKey, 0,  fieldType, isPass, onbrdId, collectConfigHisId, id, "", fieldRecheckStand, "",entityKey);
            acceptlist.add( acceptEntity);
        }
    }

    /**
     * Adds one record for the bill itself, with the bill id in the row-id position, and only when
     * the bill lookup returns a non-null object. Only the picturefield property is requested.
     */
    private void queryOnbrdImg(long onbrdId, long collectConfigHisId, String fieldName, String fieldKey, String pageKey, int fieldCount, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, String entityKey) {

        DynamicObject onbrdInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("picturefield", onbrdId);
        if(!Objects.isNull(onbrdInfo)){
            AcceptManageEntity acceptEntity = new AcceptManageEntity(fieldName, fieldKey, pageKey, fieldCount, fieldType, isPass, onbrdId, collectConfigHisId, onbrdId,"", fieldRecheckStand,"", entityKey);
            acceptlist.add(acceptEntity );
        }
    }

    /**
     * With eduId, one record is added for that row, always on the hcf_educertificate page.
     * Otherwise one record is added for each of the candidate's education rows, named
     * fieldName-school.
     */
    private void queryEduCertificate(long onbrdId, long canidateId, long collectConfigHisId, String fieldName, String fieldKey, int fieldCount, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, Long eduId, String entityKey) {
        if(eduId != null){
            AcceptManageEntity  acceptEntity   = new AcceptManageEntity(fieldName, fieldKey, "hcf_educertificate", fieldCount,  fieldType, isPass, onbrdId, collectConfigHisId, eduId, "", fieldRecheckStand,"",entityKey);

            acceptlist.add(acceptEntity);//列表项中，仅需要和校验失败条数相匹配

            return;
        }

        StringBuilder tmpStr ;
        // The mapped certificate type is only logged here; a field id with no entry in the map
        // logs as 0.
        Long educationattach = EDU_CERTIFICATE_MAP.getOrDefault(fieldKey,0L);
        LOG.info("=== queryByCandidateAttach onbrdId:{} canidateId:{} collectConfigHisId:{} fieldKey:{} fieldType:{} fieldRecheckStand:{} educationattach:{} ===",
                 onbrdId,canidateId,collectConfigHisId,fieldKey,fieldType,fieldRecheckStand,educationattach);
        QFilter filter = new QFilter("candidate", "=",canidateId);
        IHcfDataDomainService hcfService = IHcfDataDomainService.getInstance();
        DynamicObject[] dyos = hcfService.queryHcfRowEntity("hcf_caneduexp", HCF_PROPERTIES , new QFilter[]{filter});
       for(DynamicObject dyo : dyos){
           // The builder is recreated for each row, so names never accumulate across rows. For
           // example, fieldName "F" and school "S" give "F-S", and an empty school leaves just
           // "F".
           tmpStr = new StringBuilder().append(fieldName);
            String school;
             if (dyo.getDynamicObject(GRADUATESCHOOL) != null){
                 school = !(BaseDataIdConstants.HBSS_COLLEGE_OTHER_SCHOOL.equals(dyo.getLong(GRADUATESCHOOL +".id")))? dyo.getString(GRADUATESCHOOL +".name"):dyo.getString("schoolrecord");
             }else {
                 school = dyo.getString("schoolrecord");
             }
           if (!HRStringUtils.isEmpty(school)) {
               tmpStr.append('-').append(school);
           }
           AcceptManageEntity acceptEntity = new AcceptManageEntity(tmpStr.toString(), fieldKey, "hcf_educertificate", fieldCount, fieldType, isPass, onbrdId, collectConfigHisId, dyo.getLong("id"), "", fieldRecheckStand, "", entityKey);
           acceptlist.add(acceptEntity);
        }
    }

    /**
     * Always adds exactly one record. Its row id is eduId when one is given and the onboarding
     * bill id otherwise, so this method runs no query of its own.
     */
    private void queryByOnbrdAttach(long onbrdId, long collectConfigHisId, String fieldName, String fieldKey, String pageKey, int fieldCount, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, Long eduId, String entityKey) {
        if(eduId != null){
            AcceptManageEntity acceptEntity = new AcceptManageEntity(fieldName, fieldKey, pageKey, fieldCount,  fieldType, isPass, onbrdId, collectConfigHisId, eduId, "", fieldRecheckStand,"",entityKey);
            acceptlist.add( acceptEntity);//列表项中，仅需要和校验失败条数相匹配

            return;
        }

        AcceptManageEntity acceptEntity = new AcceptManageEntity(fieldName, fieldKey, pageKey, fieldCount, fieldType, isPass, onbrdId, collectConfigHisId, onbrdId, "", fieldRecheckStand,"",entityKey);

        acceptlist.add(acceptEntity );

    }


    /**
     * Handles ID-document images on the credential page. Records carry the credential type's
     * number and localized name. Which rows qualify depends on the field id, as sketched by the
     * filters below.
     */
    private void queryCancreImg(long onbrdId, long canidateId, long collectConfigHisId, String fieldName, String fieldKey, String pageKey, int fieldCount, int fieldType, String fieldRecheckStand, List<AcceptManageEntity> acceptlist, String isPass, Long eduId, String entityKey) {

        String properties = new StringBuilder().append("reverseimage").append(",").append("faceimage").append(",").append("credentialstype").toString();//hom_cancre_c
        if(eduId != null){

            QFilter filter = new QFilter("id","=",eduId);
            // With eduId only that row is read. An empty result adds nothing, and the method still
            // returns without reaching the candidate-wide query below.
            DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, properties , new QFilter[]{filter});
            if(dyos!=null && dyos.length>0){
                DynamicObject creDent = dyos[0].getDynamicObject("credentialstype");
                Long creDentId = creDent.getLong("id");
                String creDentNum = creDent.getString("number");
                String creDentName = creDent.getLocaleString("name").getLocaleValue();

                // The two ids 1410112593770628096 and 1410112593770628097 apply only to credential
                // type HBSS_CREDENTIALSTYPE_1010, and 1410112593770628098 applies only to
                // HBSS_CREDENTIALSTYPE_1020. A row of another type produces no record. The same
                // limits appear as query filters below.
                if((fieldKey.equals("1410112593770628096")||fieldKey.equals("1410112593770628097"))&&!creDentId.equals(BaseDataIdConstants.HBSS_CREDENTIALSTYPE_1010)){
                    return;
                }
                if(fieldKey.equals("1410112593770628098")&&!creDentId.equals(BaseDataIdConstants.HBSS_CREDENTIALSTYPE_1020)){
                    return;
                }

                AcceptManageEntity acceptEntity = new AcceptManageEntity(fieldName, fieldKey, pageKey, fieldCount,  fieldType, isPass, onbrdId, collectConfigHisId, eduId, creDentNum, fieldRecheckStand, creDentName,entityKey);

                acceptlist.add(acceptEntity );//列表项中，仅需要和校验失败条数相匹配
            }

            return;
        }

        QFilter filter = new QFilter("candidate","=",canidateId);

        // Narrows the candidate filter by credential type. The fixed ids pin one type;
        // 1249296820501257237 and 1249296820501257236 require a type listed in the
        // cardtype_has_rever or cardtype_has_face config; any other id excludes the types in
        // cardtype_img.
        switch(fieldKey){

            case "1410112593770628096":
            case "1410112593770628097":
                    filter = filter.and("credentialstype"+".id","=",BaseDataIdConstants.HBSS_CREDENTIALSTYPE_1010);
                break;
            case "1410112593770628098":
                filter = filter.and("credentialstype"+".id","=",BaseDataIdConstants.HBSS_CREDENTIALSTYPE_1020);

                break;
            case "1249296820501257237":
                Set<Long> configIdSet = getConfigIdSet("cardtype_has_rever");
                filter = filter.and("credentialstype"+".id","in",configIdSet);

                break;
            case "1249296820501257236":
                Set<Long> configIdSet1 = getConfigIdSet("cardtype_has_face");
                filter = filter.and("credentialstype"+".id","in",configIdSet1);

                break;
            default:
                Set<Long> configIdSet2 = getConfigIdSet("cardtype_img");
                filter = filter.and("credentialstype"+".id","not in",configIdSet2);

        }
        DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, properties , new QFilter[]{filter});

        for(DynamicObject dyo : dyos){
            long id = dyo.getLong("id");
            DynamicObject creDent = dyo.getDynamicObject("credentialstype");
            String creDentNum = creDent.getString( "number" );
            String creDentName = creDent.getLocaleString("name").getLocaleValue();
            StringBuilder tmpFieldNames = new StringBuilder();
            // Names are prefixed with the credential type: type "N" and field "F" give "N_F". When
            // the localized type name is empty, the configured field name is used unchanged.
            String tmpFieldName = HRStringUtils.isEmpty(creDentName) ? fieldName : tmpFieldNames.append(creDentName).append('_').append(fieldName).toString();
               int fieldCnt = fieldCount;//设置影像次数

             AcceptManageEntity acceptEntity = new AcceptManageEntity( tmpFieldName, fieldKey,  pageKey, fieldCnt,  fieldType, isPass, onbrdId, collectConfigHisId, id, creDentNum, fieldRecheckStand, creDentName,entityKey);

            acceptlist.add(acceptEntity );//列表项中，仅需要和校验失败条数相匹配
        }
    }

    /**
     * Reads the config values stored under configKey and parses each one as a Long. Duplicate
     * values collapse in the set, and a value that is not numeric makes parseLong throw
     * NumberFormatException.
     */
    private Set<Long> getConfigIdSet(String configKey) {
        Set<String> configSet = ServiceFactory.getService(IHomConfigDomainService.class).getConfigSet(null, configKey, configKey);
        return configSet.stream().map(Long::parseLong).collect(Collectors.toSet());
    }

}
