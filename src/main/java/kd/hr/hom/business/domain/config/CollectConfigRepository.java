/*
 * Reads collection-configuration data through HRBaseServiceHelper instances, each bound to a fixed
 * entity name. The main routine walks form metadata below a given inheritance path and keeps every
 * entity whose number ends in _c. It prunes those entities' branches and the branches under
 * entities named in hom_bdinfogroup. It then climbs from each remaining leaf through hom-named
 * parents to pick one number per chain. The config-history loader strips text fields that its page
 * metadata no longer declares, and changes the loaded object in place.
 */
package kd.hr.hom.business.domain.config;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;

public class CollectConfigRepository {
    private static final Log LOG = LogFactory.getLog(CollectConfigRepository.class);

    /**
     * Each helper is bound to one entity name and shared by all the static methods; the class
     * holds no other mutable state.
     */
    private static final HRBaseServiceHelper COLLECT_CONFIG_HIS_SERVICE_HELPER = new HRBaseServiceHelper(
        "hom_infocollectconfighis");
    private static final HRBaseServiceHelper HBSS_CREDENTIALS_TYPE =
            new HRBaseServiceHelper("hbss_credentialstype");
    private static final HRBaseServiceHelper HOM_BDFIELD_HELPER =
            new HRBaseServiceHelper("hom_bdfield");

    private static final HRBaseServiceHelper FORMMETA_SERVICE_HELPER = new HRBaseServiceHelper(
            "bos_formmeta");

    private static final String INHERITPATH = "inheritpath";

    /**
     * 根据父组件继承路径，获取所有的组件Number
     * @param inheritPath
     */
    public static Set<String> getCollectGroupEntityNumbersByParentId(String inheritPath) {

        // 过滤所有以hcf_开头的实体，rsm_ef_hcf_开头，_hcf_c_,等hcf开头的实体
        QFilter numberNotStartLike = new QFilter("number", "not like", "hcf_%");
        QFilter numberNotContainLike = new QFilter("number", "not like", "%_hcf_%");
        //查询父组件下级的所有组件
        QFilter inheritPathLike = new QFilter(INHERITPATH, "like", inheritPath + "%");

        // The three filters are joined with AND, so a row must pass both name exclusions and lie
        // under inheritPath; the parentid column fetched here drives the leaf test and the parent
        // climb below.
        DynamicObject[] formMetas = FORMMETA_SERVICE_HELPER.queryOriginalArray("id,number,inheritpath,parentid", new QFilter[] {
                numberNotStartLike.and(numberNotContainLike).and(inheritPathLike)});

        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_bdinfogroup", "entitynumber");
        Set<String> groupNumbers = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getString("entitynumber"))
                .collect(Collectors.toSet());
        DynamicObject[] formMetasDB = FORMMETA_SERVICE_HELPER.queryOriginalArray("id,inheritpath", new QFilter[] {
                new QFilter("number", "in", groupNumbers)});
        // Each configured group yields its inheritpath joined to its own id with a comma, e.g.
        // inheritpath "a,b" and id "c" give "a,b,c"; isInheritedFromDBData later drops every row
        // whose inheritpath starts with one of these strings.
        Set<String> inheritpathDB = Arrays.stream(formMetasDB).map(dynamicObject -> dynamicObject.getString(INHERITPATH) + "," + dynamicObject.getString("id"))
                .collect(Collectors.toSet());

        // 缓存叶子节点
        Set<String> numbers = new HashSet<>(16);
        Set<String> pathSet = new HashSet<>(16);
        // 如果平台的实体继承了自定义的实体，那么只保留自定义的实体
        Arrays.stream(formMetas).forEach(formMeta -> {
            String number = formMeta.getString("number");
            // A _c entity goes straight into the result, and its inheritpath is recorded so the
            // next filter drops every row whose path starts with it, the _c entity itself
            // included.
            if (number.endsWith("_c")) {
                numbers.add(number);
                pathSet.add(formMeta.getString(INHERITPATH));
            }
        });

        // 不在上面的pathSet中，且没有被子组件引用的为叶子节点
        List<DynamicObject> filterFormMetas = Arrays.stream(formMetas)
                .filter(formMeta -> pathSet.stream()
                        .noneMatch(item -> formMeta.getString(INHERITPATH).startsWith(item)))
                .filter(formMeta -> !isInheritedFromDBData(inheritpathDB, formMeta.getString(INHERITPATH)))
                .collect(Collectors.toList());
        // Both maps cover only rows that survived the filters, so buildNumbers treats any parent
        // outside them as missing; on duplicate ids the first row wins.
        Map<String, String> idParentIdMapping = filterFormMetas.stream().collect(Collectors.toMap(formMeta -> formMeta.getString("id"), formMeta -> formMeta.getString("parentid"), (v1, v2) -> v1));

        Map<String, String> idNumberMapping = filterFormMetas.stream().collect(Collectors.toMap(formMeta -> formMeta.getString("id"), formMeta -> formMeta.getString("number"), (v1, v2) -> v1));
        filterFormMetas.forEach(formMeta -> {
            // A row is a leaf when no row of the full, unfiltered result names its id as parentid,
            // so a child that was filtered out still makes its parent a non-leaf.
            boolean noneMatch = Arrays.stream(formMetas)
                    .noneMatch(item -> formMeta.getString("id").equals(item.getString("parentid")));
            if (noneMatch) {
                String number = formMeta.getString("number");
                String parentId = formMeta.getString("parentid");
                buildNumbers(numbers, idParentIdMapping, idNumberMapping, number, parentId);
            }
        });

        // Several leaves can climb to the same ancestor, so the set collapses repeats; it is empty
        // when nothing matches.
        return numbers;
    }

    /**
     * inheritPath继承了数据库的数据
     * @param inheritpathDBList
     * @param inheritPath
     */
    private static boolean isInheritedFromDBData(Set<String> inheritpathDBList,
        String inheritPath) {
        // Plain prefix test that returns on the first match; an empty set gives false.
        for (String inheritPathDB : inheritpathDBList) {
            if (inheritPath.startsWith(inheritPathDB)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Climbs from a leaf toward the root while parents are hom-named (start with hom_ or contain
     * _hom_) and not hcf-named. It adds the highest such parent whose own parent is null, outside
     * the maps or hcf-named. When the leaf's parent is outside the maps or hcf-named, the leaf
     * itself is added if hom-named. A non-hom, non-hcf parent or grandparent adds nothing.
     * Example: x_hom_a → hom_b → hom_c → parent outside the maps; the first call sees hom_b with
     * hom parent hom_c and recurses, and the second sees hom_c's parent missing and adds hom_c.
     */
    private static void buildNumbers(Set<String> numbers, Map<String, String> idParentIdMapping, Map<String, String> idNumberMapping, String number, String parentId) {
        String parentNumber = idNumberMapping.get(parentId);
        if (parentNumber != null && !parentNumber.startsWith("hcf_") && !parentNumber.contains("_hcf_")) {
            if (parentNumber.startsWith("hom_") || parentNumber.contains("_hom_")) {
                String parentParentId = idParentIdMapping.get(parentId);
                // Only a null parentid reaches this branch, because parentId is already known to
                // be a key of the maps.
                if (parentParentId == null) {
                    // 跟节点，退出
                    numbers.add(parentNumber);
                    return;
                }
                String parentParenNumber = idNumberMapping.get(parentParentId);
                if (parentParenNumber != null && !parentParenNumber.startsWith("hcf_") && !parentParenNumber.contains("_hcf_")) {
                    if (parentParenNumber.startsWith("hom_") || parentParenNumber.contains("_hom_")) {
                        buildNumbers(numbers, idParentIdMapping, idNumberMapping, parentNumber, parentParentId);
                    }
                } else {
                    // 找到根节点，但是不是hom开头的
                    numbers.add(parentNumber);
                }
            }
        } else if (number.startsWith("hom_") || number.contains("_hom_")) {
            numbers.add(number);
        }
    }

    /**
     * Pass-through to the hbss_credentialstype helper with the caller's selected properties and
     * filters.
     */
    public static DynamicObject[] queryCredentialsType(String properties, QFilter... qFilter){
        return HBSS_CREDENTIALS_TYPE.query(properties, qFilter);
    }

    /**
     * Loads the history record matching id, then removes text fields whose page no longer declares
     * them before returning; a null result is passed through unchanged.
     */
    public static DynamicObject queryCollectConfigHisById(String properties, Long id) {
        DynamicObject configDy = COLLECT_CONFIG_HIS_SERVICE_HELPER.loadDynamicObject(new QFilter[] {
            new QFilter("id", "=", id) });
        filterDeletedFields(configDy);
        return configDy;
    }

    /**
     * Loads complete hom_bdfield objects whose id is in ids.
     */
    public static DynamicObject[] queryBDFields(Collection<Long> ids){
        return HOM_BDFIELD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 过滤掉收集配置中在页面元数据里已不存在的文本字段
     * @param configDy
     */
    private static void filterDeletedFields(DynamicObject configDy) {
        // A null record or a record without group rows is left untouched; otherwise field rows are
        // removed in place from the passed object.
        if (configDy == null) {
            return;
        }
        DynamicObjectCollection groups = configDy.getDynamicObjectCollection("infogroupentity");
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }
        for (DynamicObject group : groups) {
            DynamicObjectCollection fieldCollection = group.getDynamicObjectCollection("infofieldentity");
            if (CollectionUtils.isEmpty(fieldCollection)) {
                continue;
            }
            // The metadata cache is rebuilt for each group, so a page used by several groups is
            // looked up once per group; a failed or empty lookup is not cached and is repeated for
            // the next row with that page.
            Map<String, Map<String, IDataEntityProperty>> groupProMap = new HashMap<>(4);
            fieldCollection.removeIf(val -> {
                // Only text-type rows are checked; every other row is kept.
                if (val.getInt("field.fieldtype") == Integer.parseInt(InfoGroupFieldTypeEnum.TEXT.getFieldType())) {
                    String pageKey = val.getString("field.pageid");
                    Map<String, IDataEntityProperty> allFields = groupProMap.get(pageKey);
                    // A blank page key skips the lookup and leaves allFields null, which keeps the
                    // row.
                    if (allFields == null && !HRStringUtils.isBlank(pageKey)) {
                        try {
                            // Missing metadata shows up as NullPointerException or KDException; it
                            // is logged and allFields stays null, so the row is kept.
                            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageKey);
                            if (!HRObjectUtils.isEmpty(dataEntityType)) {
                                allFields = dataEntityType.getAllFields();
                                groupProMap.put(pageKey, allFields);
                            }
                        } catch (NullPointerException | KDException e) {
                            //元数据不存在
                            LOG.error("filter_deletedfield: getDataEntityType error, pageKey:{}", pageKey);
                        }
                    }
                    String fieldKey = val.getString("field.fieldnumber");
                    // A row is removed only when the page's field map is known and non-empty and
                    // lacks fieldnumber, e.g. page fields {name, phone} with fieldnumber email
                    // removes the row.
                    if (!HRMapUtils.isEmpty(allFields) && allFields.get(fieldKey) == null) {
                        LOG.info("filter_deletedfield:{}-{}", pageKey, fieldKey);
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
