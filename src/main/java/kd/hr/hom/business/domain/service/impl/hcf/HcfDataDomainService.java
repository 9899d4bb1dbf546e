/*
 * Moves data between onboarding bills (hom_onbrdbillbase) and candidate entities (hcf_*). It
 * copies candidate contact and base fields onto a bill, writes arbitrary field values back onto a
 * bill, saves candidates and their attached entities, and queries them keyed by number or id. Most
 * methods delegate to HcfRepository. The logic added here converts arrays and collections into
 * DynamicObjectCollection, re-queries saved candidates by number, and reshapes attached data
 * loaded through queryOrLoadHcfAttachedData when no property list is given. Saving a single
 * candidate runs through saveCandidate(array), then saveCandidateWithResult and the repository,
 * then queryCandidate.
 */
package kd.hr.hom.business.domain.service.impl.hcf;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.hcf.HcfRepository;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

public class HcfDataDomainService implements IHcfDataDomainService {

    private static final Log LOG = LogFactory.getLog(HcfDataDomainService.class);

    @Override
    public void syncDataFormHcfToHom(Long onbrdId) {
        // The bill must exist, because the next lines call getLong on it without a null check.
        DynamicObject onbrdBillDyn = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbillbase","", onbrdId);
        IHomToHcfAppService homToHcfAppService = IHomToHcfAppService.getInstance();
        // Both lookups use the bill's candidate.id, and each returns one row of the named entity.
        DynamicObject candidateConInfo = homToHcfAppService.getSingleRowEntity(onbrdBillDyn.getLong("candidate.id"),"hcf_cancontactinfo");
        DynamicObject canBaseInfo = homToHcfAppService.getSingleRowEntity(onbrdBillDyn.getLong("candidate.id"),"hcf_candidate");
        // Fields are copied only when a row was found; a missing row leaves those bill fields as
        // they were, but the bill is still saved below.
        if(!HRObjectUtils.isEmpty(candidateConInfo)){
            onbrdBillDyn.set("phone", candidateConInfo.get("phone"));
            onbrdBillDyn.set("peremail", candidateConInfo.get("peremail"));
        }
        if(!HRObjectUtils.isEmpty(canBaseInfo)) {
            onbrdBillDyn.set("gender",canBaseInfo.get("gender"));
            onbrdBillDyn.set("ba_em_name",canBaseInfo.get("name"));
        }
        HomCommonRepository.updateDynamicObject("hom_onbrdbillbase",onbrdBillDyn);
    }

    @Override
    public Map<String, Object> saveCandidateWithResult(DynamicObject[] candidates) {
        // A null or empty array returns null rather than an empty map; saveCandidate depends on
        // this through its emptiness check.
        if (HRArrayUtils.isEmpty(candidates)) {
            return null;
        }
        DynamicObjectCollection collection =
            Arrays.stream(candidates).collect(Collectors.toCollection(DynamicObjectCollection::new));
        return HcfRepository.saveCandidateData("hcf_candidate", collection);
    }

    @Override
    public Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates) {
        Map<String,Object> saveResult = saveCandidateWithResult(candidates);
        // Only the emptiness of the save result is checked; its entries are never read.
        if (CollectionUtils.isEmpty(saveResult)) {
            return null;
        }
        // Candidates without a number are dropped, so they are missing from the returned map even
        // if they were saved; for example, saving numbers "A1" and "" can return at most the key
        // "A1".
        Set<String> candidateNumSet = Arrays.stream(candidates)
            .filter(candidate->HRStringUtils.isNotEmpty(candidate.getString("number")))
            .map(candidate->candidate.getString("number"))
            .collect(Collectors.toSet());
        QFilter qFilter = new QFilter("number","in",candidateNumSet);
        // The returned objects are reloaded from storage, not the input objects.
        return queryCandidate("id",new QFilter[]{qFilter});
    }

    @Override
    public DynamicObject saveCandidate(DynamicObject candidate) {
        Map<String, DynamicObject> resultMap = saveCandidate(new DynamicObject[]{candidate});
        if (CollectionUtils.isEmpty(resultMap)) {
            return null;
        }
        // Null when the input had no number or no reloaded candidate matched it.
        return resultMap.get(candidate.getString("number"));
    }

    @Override
    public void saveHcfToHom(Long onbrdId, Map<String, Object> param) {

        //将入职数据写回到入职单中
        if(onbrdId!=null && !onbrdId.equals(0L) && !HRObjectUtils.isEmpty(param) && param.size()>0) {
            // Reached only with a non-null, non-zero id and a non-empty param map; otherwise the
            // method does nothing.
            IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
            //先查询再保存
            String selectProperties = param.keySet().stream().collect(Collectors.joining(","));
            selectProperties += ",modifytime";
            DynamicObject onbrdBillObj = onbrdBillDomainService.findOnbrdBillById(selectProperties, onbrdId);
            for (Map.Entry<String, Object> map : param.entrySet()) {
                onbrdBillObj.set(map.getKey(),map.getValue());
            }
            // Set after the copy loop, so a modifytime value supplied in param is always replaced
            // by the current time.
            onbrdBillObj.set("modifytime",new Date());
            onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillObj);
        }
    }

    @Override
    public DynamicObject getAddressTypeById(Long addressTypeId) {
        return HcfRepository.getAddressTypeById(addressTypeId);
    }

    @Override
    public Map<String, DynamicObject> queryCandidate(String propertiesSelected, QFilter[] qFilters){
        DynamicObject[] candidateFromDBs = HcfRepository.queryCandidate(propertiesSelected,qFilters);
        // Keyed by candidate number; when two rows share a number, the one that comes later wins.
        return Arrays.stream(candidateFromDBs)
            .collect(Collectors.toMap(candidate->candidate.getString("number"),
                candidate-> candidate, (oldValue,newValue)->newValue));
    }

    @Override
    public Map<Long, DynamicObject> queryCandidateId(String propertiesSelected, QFilter[] qFilters){
        DynamicObject[] candidateFromDBs = HcfRepository.queryCandidate(propertiesSelected,qFilters);
        // Keyed by id, with the same last-wins rule for duplicates.
        return Arrays.stream(candidateFromDBs).collect(Collectors.toMap(candidate->candidate.getLong("id"),
                candidate-> candidate, (oldValue,newValue)->newValue));
    }

    @Override
    public DynamicObject[] queryHcfRowEntity(String hcfEntityName, String hcfProperties, QFilter[] qFilters){
        return HcfRepository.queryRowEntity(hcfEntityName,hcfProperties,qFilters);
    }

    @Override
    public DynamicObject[] queryHcfRowEntity(Collection<Long> candidateIds, String hcfEntityName,
                                             String hcfProperties){
        return HcfRepository.queryRowEntity(candidateIds,hcfEntityName,hcfProperties);
    }

    @Override
    public Map<Long,Map<String,DynamicObjectCollection>> queryOrLoadHcfAttachedData(
        List<Long> candidateIds, Map<String,String> entityFieldsMap) {
     return HcfRepository.getCandidates(candidateIds, entityFieldsMap);
    }

    @Override
    public Map<Long, DynamicObject> querySingleRowEntity(Collection<Long> candidateIds, String hcfEntityName,
        String hcfProperties) {
        // With no property list, the entity is loaded through the attached-data path with an empty
        // field string; candidates with no rows are left out, and only the first row is kept. For
        // example, a candidate with two rows maps to the first, and one with none is absent.
        if (HRStringUtils.isEmpty(hcfProperties)) {
            Map<String,String> entityFieldsMap = Maps.newHashMapWithExpectedSize(2);
            entityFieldsMap.put(hcfEntityName,"");
            List<Long> candidateIdList = new ArrayList<>(candidateIds);
            Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps =
                queryOrLoadHcfAttachedData(candidateIdList,entityFieldsMap);
            return candidateInfoMaps.entrySet().stream()
                .filter(entry -> {
                    Map<String, DynamicObjectCollection> entityMap = entry.getValue();
                    boolean isNoData = CollectionUtils.isEmpty(entityMap) ||
                        CollectionUtils.isEmpty(entityMap.get(hcfEntityName));
                    return !isNoData;
                })
                .collect(Collectors.toMap(Map.Entry::getKey,
                    entry-> entry.getValue().get(hcfEntityName).get(0),
                    (oldValue,newValue) -> newValue));
        }
        // A non-empty property list goes straight to the repository.
        return HcfRepository.querySingleRowEntity(candidateIds, hcfEntityName, hcfProperties);
    }

    @Override
    public Map<Long, DynamicObjectCollection> queryMultiRowEntity(Collection<Long> candidateIds, String hcfEntityName,
        String hcfProperties) {
        // Copied into a list because both branches need a List.
        List<Long> candidateIdList = new ArrayList<>(candidateIds);
        if (HRStringUtils.isEmpty(hcfProperties)) {
            Map<String,String> entityFieldsMap = Maps.newHashMapWithExpectedSize(2);
            entityFieldsMap.put(hcfEntityName,"");
            Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps =
                queryOrLoadHcfAttachedData(candidateIdList,entityFieldsMap);
            // Same reshaping as querySingleRowEntity, but the whole row collection is kept for
            // each candidate.
            return candidateInfoMaps.entrySet().stream()
                .filter(entry -> {
                    Map<String, DynamicObjectCollection> entityMap = entry.getValue();
                    boolean isNoData = CollectionUtils.isEmpty(entityMap) ||
                        CollectionUtils.isEmpty(entityMap.get(hcfEntityName));
                    return !isNoData;
                })
                .collect(Collectors.toMap(Map.Entry::getKey,
                    entry-> entry.getValue().get(hcfEntityName),
                    (oldValue,newValue) -> newValue));
        }
        return HcfRepository.queryMultiRowEntity(candidateIdList, hcfEntityName, hcfProperties);
    }

    @Override
    public Map<String, Object> saveHcfAttachedData(String hcfEntityName, DynamicObject[] hcfAttachedDatas) {
        DynamicObjectCollection collection = null;
        try {
            // Any exception while copying, such as from a null array, is rethrown as
            // KDBizException carrying only its message.
            collection = Arrays.stream(hcfAttachedDatas)
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        return HcfRepository.saveCandidateData(hcfEntityName, collection);
    }

    @Override
    public Map<String, Object> saveHcfAttachedData(Map<String, Collection<DynamicObject>> hcfEntityInfosMap) {
        Map<String, DynamicObjectCollection> candidateInfoMap = Maps.newHashMapWithExpectedSize(hcfEntityInfosMap.size());
        for (Map.Entry<String, Collection<DynamicObject>> entry : hcfEntityInfosMap.entrySet()) {
            // An existing DynamicObjectCollection is passed on as the same instance; any other
            // collection is copied element by element into a new one.
            if (entry.getValue() instanceof DynamicObjectCollection) {
                candidateInfoMap.put(entry.getKey(), (DynamicObjectCollection) entry.getValue());
                continue;
            }
            DynamicObjectCollection collection = new DynamicObjectCollection();
            for (DynamicObject dynamicObject : entry.getValue()) {
                collection.add(dynamicObject);
            }
            candidateInfoMap.put(entry.getKey(), collection);
        }
        // All entities go into a single map, wrapped in a one-element list for the repository's
        // batch form.
        List<Map<String, DynamicObjectCollection>> candidateInfoList = new ArrayList<>(2);
        candidateInfoList.add(candidateInfoMap);
        return HcfRepository.saveCandidateData(candidateInfoList);
    }

    @Override
    public Map<Long, Map<String, Object>> deleteByIds(Set<Long> ids, String entityName) {
        // Null or empty ids return a new mutable empty map without calling the repository.
        if (CollectionUtils.isEmpty(ids)) {
            return new HashMap<>();
        }
        return HcfRepository.deleteByIds(ids, entityName);
    }

    @Override
    public void deleteHcfAttachedData(String entityName, List<Long> candidateIds) {
        // Passed to the repository with no empty check, unlike deleteByIds.
        HcfRepository.deleteRowEntity(entityName,candidateIds);
    }

}
