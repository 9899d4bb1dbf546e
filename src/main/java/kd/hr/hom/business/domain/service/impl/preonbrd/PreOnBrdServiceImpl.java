/*
 * Checks incoming onboarding data against existing pre-onboarding records for duplicates.
 * validatePreOnbrd turns the inputs' phone, employee number, email and certificate number into one
 * OR filter and adds fixed conditions on the linked onboarding and the batch status. It then loads
 * the matching pre-onboarding entries and reports which inputs share a certificate type and number
 * with one of them. batchValidField instead loads whole pre-onboarding bills whose entries share
 * any value of the named fields.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.onbrd.PreOnBrdBillRepository;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

/**
 * 入职准备相关服务
 */
public class PreOnBrdServiceImpl implements IPreOnBrdService {

    /**
     * Bill header plus the entry fields that identify a person; batchValidField loads duplicate
     * bills with exactly these properties, so callers can see which entry values collided.
     */
    public static final String SELECT_PROPERTIES = "id,billno,pbillno,entryentity,entryentity.certificatetype," +
            "entryentity.certificatenumber,entryentity.phone,entryentity.name,entryentity.peremail,entryentity.employeeno";
    @Override
    public DynamicObject queryOne(String fields, long id) {
        return PreOnBrdBillRepository.getInstance().queryOne(fields,id);
    }

    @Override
    public DynamicObject[] query(String fields, List<Long> preOnBrdBillIds) {
        QFilter qFilter = new QFilter("id", "in", preOnBrdBillIds);
        return PreOnBrdBillRepository.getInstance().query(fields,qFilter);
    }


    @Override
    public Table<Integer, String, DynamicObject> validatePreOnbrd(DynamicObject[] onbrdInfoList) {
        List<QFilter> qFilterList = buildPreOnbrdQFilter(onbrdInfoList);
        DynamicObject[] dynamicObject = HomCommonRepository.queryDynamicObjects("hom_preonbrdentry", "", qFilterList.toArray(new QFilter[0]));

        HashBasedTable table = HashBasedTable.create();
        // Only existing entries that have a certificate number are indexed, keyed as certificate
        // type id, a dash and the number. The same number under another type therefore does not
        // match. For example, type 10 with number X1 gives key 10-X1, and entries sharing a key
        // share one list.
        Map<String, List<DynamicObject>> certificatenumberCollect = Arrays.stream(dynamicObject).filter(onbrd -> HRStringUtils.isNotEmpty(onbrd.getString("certificatenumber")))
                .collect(Collectors.groupingBy(onbrd -> onbrd.getString("certificatetype.id") + "-" + onbrd.getString("certificatenumber")));

        Integer index = 0;
        for (DynamicObject onbrdInfo : onbrdInfoList) {
            Integer integer = index;
            // index is incremented before the put, so table row keys start at 1: the first input
            // record is stored under key 1, the second under 2.
            index++;

            // Only certificate collisions are recorded, although the query also matched on phone,
            // employee number and email. An input without a certificate number never produces a
            // row, and when several entries share the key only the first is reported, under column
            // certificatenumber.
            if (!HRMapUtils.isEmpty(certificatenumberCollect) && HRStringUtils.isNotEmpty(onbrdInfo.getString("certificatenumber"))
                    && certificatenumberCollect.containsKey(onbrdInfo.getString("certificatetype.id") + "-" + onbrdInfo.getString("certificatenumber"))) {
                table.put(index, "certificatenumber", certificatenumberCollect.get(onbrdInfo.getString("certificatetype.id") + "-" + onbrdInfo.getString("certificatenumber")).get(0));
            }
        }

        return table;
    }

    @Override
    public Set<DynamicObject> batchValidField(List<DynamicObject> onBrdList, List<String> validateFields) {
        if (HRCollUtil.isEmpty(validateFields)) {
            // With no fields there is no check at all, and callers get null here rather than an
            // empty set.
            return null;
        }

        Set<DynamicObject> repeatBillDys = new HashSet();
        for (String validateField : validateFields) {
            // Blank values are dropped so they never match other blank entries; if nothing remains
            // for a field, no query is issued for it.
            List<String> values = onBrdList.stream().filter(o -> HRStringUtils.isNotEmpty(o.getString(validateField))).map(o -> o.getString(validateField)).collect(Collectors.toList());
            if (HRCollUtil.isEmpty(values)) {
                continue;
            }

            QFilter qFilter = new QFilter("entryentity." + validateField, "in", values);
            DynamicObject[] preOnbrdObjs = PreOnBrdBillRepository.getInstance().load(SELECT_PROPERTIES, qFilter);
            if (HRCollUtil.isNotEmpty(Arrays.asList(preOnbrdObjs))) {
                repeatBillDys.addAll(Arrays.asList(preOnbrdObjs));
            }
            // 去除重复的单据
            repeatBillDys = PreOnBrdCommonUtil.getDistinctDynamicObject(repeatBillDys);
        }

        return repeatBillDys;
    }

    /**
     * 拼装入职对应入职准备查询过滤条件
     */
    private List<QFilter> buildPreOnbrdQFilter(DynamicObject[] onbrdInfoList) {
        List<QFilter> qFilterList = new ArrayList<>();

        // 手机、工号、邮箱、证件
        List<String> phoneList = new ArrayList<>();
        List<String> peremailList = new ArrayList<>();
        List<String> certificatenumberList = new ArrayList<>();
        List<String> employeenoList = new ArrayList<>();

        for (DynamicObject onbrdInfo : onbrdInfoList) {
            setValue(phoneList, onbrdInfo.getString("phone"));
            // The employee number is read from ba_em_empnumber on the input but matched against
            // employeeno on the pre-onboarding entry.
            setValue(employeenoList, onbrdInfo.getString("ba_em_empnumber"));
            setValue(peremailList, onbrdInfo.getString("peremail"));
            setValue(certificatenumberList, onbrdInfo.getString("certificatenumber"));
        }

        // Each non-empty list adds an in-condition joined with or, so an entry matches when any
        // one of the four fields matches.
        QFilter qFilter = null;
        if (!CollectionUtils.isEmpty(phoneList)) {
            QFilter tempQFilter = new QFilter("phone", "in", phoneList);
            qFilter = qFilter == null ? tempQFilter : qFilter.or(tempQFilter);
        }

        if (!CollectionUtils.isEmpty(employeenoList)) {
            QFilter tempQFilter = new QFilter("employeeno", "in", employeenoList);
            qFilter = qFilter == null ? tempQFilter : qFilter.or(tempQFilter);
        }

        if (!CollectionUtils.isEmpty(peremailList)) {
            QFilter tempQFilter = new QFilter("peremail", "in", peremailList);
            qFilter = qFilter == null ? tempQFilter : qFilter.or(tempQFilter);
        }

        if (!CollectionUtils.isEmpty(certificatenumberList)) {
            QFilter tempQFilter = new QFilter("certificatenumber", "in", certificatenumberList);
            qFilter = qFilter == null ? tempQFilter : qFilter.or(tempQFilter);
        }

        // These two conditions are always applied. If every input field was empty, no or-condition
        // is added and only these bound the query.
        qFilterList.add(QFilter.isNotNull("onbrd"));

        // Only entries whose pre-onboarding batch has one of these four status codes are
        // considered.
        List<String> billStatus = new ArrayList<>(Arrays.asList("A,B,G,D".split(",")));
        qFilterList.add(new QFilter("prebatchonbrd.billstatus", "in", billStatus));

        if (!HRObjectUtils.isEmpty(qFilter)) {
            qFilterList.add(qFilter);
        }

        return qFilterList;
    }

    private void setValue(List<String> list, String value) {
        if (!StringUtils.isEmpty(value)) {
            list.add(value);
        }
    }
}
