/*
 * Matches caller-supplied person details against hrpi_blacklist records with business status 1,
 * and returns each caller key together with the record that matched it. getBlacklistInfo drives
 * the flow: assembleQFilters turns the name, phone, email, cardtype and cardnumber values into one
 * IN filter per field and records a concatenated key per parameter. queryBlackList then loads the
 * records and dyToMap flattens them. Finally, assembleResultMap rebuilds each record's key and
 * maps it back to its parameter, so the two ends must concatenate fields in the same order.
 */
package kd.hr.hom.business.application.service.impl.blacklist;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.blacklist.IBlackListService;

public class BlackListServiceImpl implements IBlackListService {

    private static final Log LOG = LogFactory.getLog(BlackListServiceImpl.class);
    /**
     * Key under which queryBlackListSingle wraps its one parameter map and reads the match back
     * out.
     */
    public static final String KEY_SINGLE = "single";
    private static final String HRPI_BLACKLIST = "hrpi_blacklist";

    /**
     * Catches every Exception. It returns the matches from getBlacklistInfo, or an immutable empty
     * map when that returns null (no match or a query error). When an exception escapes, such as a
     * null params or a parameter value that is not a Map, it returns the mutable empty resultMap
     * instead.
     */
    @Override
    public Map<String, Object> queryBlackList(Map<String, Object> params) {
        Map<String,Object> resultMap = Maps.newHashMap();
        try{
            Map<String,Object> result = getBlacklistInfo(params);
            if (result != null){
                return result;
            }
            LOG.error("###BlackListServiceImpl.queryBlackList getBlacklistInfo return null");
            return Collections.emptyMap();
        }catch (Exception ex){
            LOG.error("###BlackListServiceImpl.queryBlackList getBlackListByNameAndID error", ex);
        }
        return resultMap;
    }

    /**
     * Wraps params as {single: params}, reuses the batch path and returns the dyToMap result whose
     * key resolved to single; if several records resolve to it, the last one processed wins. An
     * empty result is returned as is, and a non-empty result whose records resolved to no
     * parameter gives null.
     */
    @Override
    public Map<String, Object> queryBlackListSingle(Map<String, Object> params) {
        Map<String, Object> singleMap = new HashMap<>(2);
        singleMap.put(KEY_SINGLE, params);
        Map<String, Object> resultMap = queryBlackList(singleMap);
        if (!HRMapUtils.isEmpty(resultMap)) {
            return (Map<String, Object>) resultMap.get(KEY_SINGLE);
        }
        return resultMap;
    }


    /**
     * dyMap组装
     */
    private Map<String, Object> dyToMap(DynamicObject dy) {
        Map<String, Object> dyMap = new HashMap<>(1);
        dyMap.put("id", dy.getLong("id"));
        dyMap.put("name", dy.getString("name"));
        dyMap.put("empnumber", dy.getString("empnumber"));
        dyMap.put("number", dy.getString("number"));
        dyMap.put("phone", dy.getString("phone"));
        dyMap.put("email", dy.getString("email"));
        dyMap.put("gender", dy.getString("gender.name"));
        dyMap.put("nation", dy.getString("nation.name"));
        dyMap.put("toreason", dy.getString("toreason.name"));
        dyMap.put("reasondetail", dy.getString("reasondetail"));
        dyMap.put("createtime", dy.getDate("createtime"));
        dyMap.put("creator", dy.getString("creator.name"));
        dyMap.put("datasource", dy.getString("datasource"));
        dyMap.put("businessstatus", dy.getString("businessstatus"));
        dyMap.put("issysperson", dy.getString("issysperson"));
        dyMap.put("employeeid", dy.getLong("employee.id"));
        dyMap.put("adminororg", dy.getString("adminororg.name"));
        DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");
        // Main-card entry rows fill the maincard keys and all other rows fill cardtype, cardtypeid
        // and cardnumber; when several rows fall in one group, the last row's values overwrite the
        // earlier ones.
        entryentity.stream().filter(dynamicObject -> dynamicObject.getBoolean("ismaincard")).forEach(dyFilter -> {
            dyMap.put("maincardtype", dyFilter.getString("cardtype.name"));
            dyMap.put("maincardtypeid", dyFilter.getLong("cardtype.id"));
            dyMap.put("maincardnumber", dyFilter.getString("cardnumber"));
        });
        entryentity.stream().filter(dynamicObject -> !dynamicObject.getBoolean("ismaincard")).forEach(dyFilter -> {
            dyMap.put("cardtype", dyFilter.getString("cardtype.name"));
            dyMap.put("cardtypeid", dyFilter.getLong("cardtype.id"));
            dyMap.put("cardnumber", dyFilter.getString("cardnumber"));
        });
        return dyMap;
    }

    private QFilter[] addStatusQFilters(QFilter[] qFilter){
        //仅查询业务状态为1的数据
        List<QFilter> filterList = new ArrayList<>(Arrays.asList(qFilter));
        // The filter is added to a copy built from the caller's array, so that array is never
        // modified; the returned array is new, with this filter last.
        filterList.add(new QFilter("businessstatus", "=", "1"));
        qFilter = filterList.toArray(new QFilter[0]);
        return qFilter;
    }

    /**
     * An empty selectField loads complete records, which getBlacklistInfo needs because dyToMap
     * reads the entryentity rows and referenced names; otherwise only the listed fields are
     * queried. With no caller filters, only the status filter applies and every record in that
     * status is returned.
     */
    public DynamicObject[] queryBlackList(String selectField, QFilter[] qFilter) {
        HRBaseServiceHelper blacklistHelper = new HRBaseServiceHelper(HRPI_BLACKLIST);
        qFilter = addStatusQFilters(qFilter);
        if (HRStringUtils.isEmpty(selectField)) {
            return blacklistHelper.loadDynamicObjectArray(qFilter);
        } else {
            return blacklistHelper.query(selectField, qFilter);
        }
    }

    /**
     * 转成list组装
     */
    private List<Map<String, Object>> resultTransferList(DynamicObject[] dynamicObjects) {
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> resultList = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects) {
            Map<String, Object> dyMap = dyToMap(dy);
            resultList.add(dyMap);
        }
        return resultList;
    }

    /**
     * 按字段拼接主证件与非主证件的匹配键
     */
    private void isContainKey(Map<String, Object> map, Set<String> fieldSet, String fieldKey,
                                    StringBuilder mainCardKey, StringBuilder notMainCardKey) {
        // Only fields that some parameter supplied take part, so the record key has the same shape
        // as the parameter keys. Card fields produce two candidates: the main card's type id and
        // number for one key and the non-main card's for the other, so a parameter's cardtype
        // matches only if its text equals the type id.
        if (fieldSet.contains(fieldKey)) {
            if ("cardtype".equals(fieldKey)) {
                mainCardKey.append(map.get("maincardtypeid"));
                notMainCardKey.append(map.get("cardtypeid"));
            } else if ("cardnumber".equals(fieldKey)) {
                mainCardKey.append(map.get("maincardnumber"));
                notMainCardKey.append(map.get("cardnumber"));
            } else {
                mainCardKey.append(map.get(fieldKey));
                notMainCardKey.append(map.get(fieldKey));
            }
        }
    }

/**
* @Description 最终结果组装
* @param dyMapList
* @param resultMap
* @param paramKeyMap
* @param fieldSet
* @return void
*/
    private void assembleResultMap(List<Map<String, Object>> dyMapList, Map<String, Object> resultMap,
                                   Map<String, String> paramKeyMap, Set<String> fieldSet) {
        LOG.info("BlackListServiceImpl.assembleResultMap.start dyMapList.size:{}", dyMapList.size());
        for (Map<String, Object> map : dyMapList) {
            StringBuilder mainCardKey = new StringBuilder();
            StringBuilder notMainCardKey = new StringBuilder();
            // This order must stay the same as in assembleQFilters, or the keys never match
            // paramKeyMap. For example, a parameter p1 with name A, cardtype 1001 and cardnumber
            // X9 is stored under A1001X9. A record whose main card has type id 1001 and number X9
            // rebuilds A1001X9 and maps to p1.
            isContainKey(map, fieldSet, "name", mainCardKey, notMainCardKey);
            isContainKey(map, fieldSet, "phone", mainCardKey, notMainCardKey);
            isContainKey(map, fieldSet, "email", mainCardKey, notMainCardKey);
            isContainKey(map, fieldSet, "cardtype", mainCardKey, notMainCardKey);
            isContainKey(map, fieldSet, "cardnumber", mainCardKey, notMainCardKey);
            String mainKey = paramKeyMap.get(mainCardKey.toString());
            String notMainKey = paramKeyMap.get(notMainCardKey.toString());
            // The main-card match wins, then the non-main-card match; if neither matches, the
            // record is stored under a null key. A later record that resolves to the same
            // parameter replaces an earlier one.
            resultMap.put(HRStringUtils.isEmpty(mainKey) ? notMainKey : mainKey, map);
        }
    }


/**
* @Description 获取封装好的入参Map，通过入参获取封装好的QFilter，获取数据，最终封装结果Map<String, Object>
* @param paramMap key: 入参的对象实体标识 value：实体字段值集合
* @return Map<String, Object> key：入参的key，value：匹配到的黑名单信息；无数据或发生异常时返回null
*/
    public Map<String, Object> getBlacklistInfo(Map<String, Object> paramMap){
        Map<String, String> paramKeyMap = new HashMap<>(paramMap.size());
        Set<String> fieldSet = new HashSet<>();

        // This runs outside the try block, so a failure while reading the parameters propagates to
        // queryBlackList instead of becoming a null return.
        List<QFilter> filterList = assembleQFilters(paramMap,paramKeyMap,fieldSet);
        Map<String, Object> resultMap = new HashMap<>(paramMap.size());

        try{
            DynamicObject[] dynamicObjects = queryBlackList("", filterList.toArray(new QFilter[0]));
            List<Map<String, Object>> dyMapList = resultTransferList(dynamicObjects);
            // Null, not an empty map, signals no match; queryBlackList turns it into an empty map.
            if (CollectionUtils.isEmpty(dyMapList)){
                //空map的处理
                return null;
            }
            //封装最终结果
            assembleResultMap(dyMapList,resultMap,paramKeyMap,fieldSet);
            return  resultMap;
        }catch (Exception exe){
            LOG.error("BlackListServiceImpl.getBlacklistInfo.error", exe);
        }
        //发生异常
           return null;
    }

    /**
     * Blank values, as judged by HRObjectUtils.isEmpty, are skipped entirely: they add no filter
     * value and no key text, and they do not mark the field as used.
     */
    private void assempleParamList(Map<String, Object> value, List<Object> list, StringBuilder stringKey,
                                   String fieldKey,Set<String> fieldSet) {
        Object fieldValue = value.get(fieldKey);
        if (HRObjectUtils.isEmpty(fieldValue)) {
            return;
        } else {
            list.add(fieldValue);
            stringKey.append(fieldValue);
            fieldSet.add(fieldKey);
        }
    }

/**
* @Description 通过入参获取封装好的QFilter
* @param paramMap
* @param  paramKeyMap
 * @param  fieldSet 存字段key。例如:"name","cardnumber"等等
* @return List<QFilter>
*/
    private List<QFilter> assembleQFilters(Map<String, Object> paramMap,
                                           Map<String, String> paramKeyMap,
                                           Set<String> fieldSet) {
        List<QFilter> filterList = new ArrayList<>();

        List<Object> nameList = new ArrayList<>();
        List<Object> cardtypeList = new ArrayList<>();
        List<Object> cardnumberList = new ArrayList<>();
        List<Object> emailList = new ArrayList<>();
        List<Object> phoneList = new ArrayList<>();
        // fieldSet is the union over all parameters, so a record key includes every field that any
        // parameter supplied and can match only a parameter that supplied that same set. Two
        // parameters with identical key text collapse into one paramKeyMap entry, keeping
        // whichever is iterated last.
        for (Map.Entry<String, Object> stringObjectEntry : paramMap.entrySet()) {
            StringBuilder stringKey = new StringBuilder();
            String key = stringObjectEntry.getKey();
            Map<String, Object> value = (Map<String, Object>) stringObjectEntry.getValue();
            assempleParamList(value, nameList, stringKey, "name",fieldSet);
            assempleParamList(value, phoneList, stringKey, "phone",fieldSet);
            assempleParamList(value, emailList, stringKey, "email",fieldSet);
            assempleParamList(value, cardtypeList, stringKey, "cardtype",fieldSet);
            assempleParamList(value, cardnumberList, stringKey, "cardnumber",fieldSet);
            paramKeyMap.put(stringKey.toString(), key);
        }
        // Each field becomes one IN filter over values pooled from all parameters, so the query
        // can return combinations that no single parameter supplied; the key lookup in
        // assembleResultMap is what ties each record back to its own parameter.
        assembleFilterList(filterList, nameList, "name");
        assembleFilterList(filterList, phoneList, "phone");
        assembleFilterList(filterList, emailList, "email");
        assembleFilterList(filterList, cardtypeList, "entryentity.cardtype");
        assembleFilterList(filterList, cardnumberList, "entryentity.cardnumber");
        return filterList;
    }

    private void assembleFilterList(List<QFilter> filterList, List<Object> paramList, String fieldKey) {
        // An empty value list adds no filter at all, rather than an IN over nothing.
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        } else {
            QFilter nameFilter = new QFilter(fieldKey, "in", paramList);
            filterList.add(nameFilter);
        }
    }
}
