/*
 * Checks re-entry onboarding bills against each employee's most recent quit record and gives a
 * per-employee error message when the planned entry date is too early. validEntryDateOfQuitDate
 * does the core work. It first resolves bills whose employee field holds only a raw id into loaded
 * hrpi_employee objects. It then keeps the again-entry bills that have an effective date, fetches
 * their quit records and compares the dates. The batch wrapper method and the form-change method
 * both call it and look up results by the bill's bb_em_tid.id, so they also rely on that field
 * resolution.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.infrastructure.client.EmpentrelService;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * 新员工入职
 */
public class ValidEntryDateServiceImpl implements IValidEntryDateService {

    private static final Log LOG = LogFactory.getLog(FileServiceUtils.class);

    @Override
    public void validEntryDateOfQuitDateByMultiEntity(List<HomCommonWrapper> rowDataWrapperList) {
        List<DynamicObject> bizDatas =
            rowDataWrapperList.stream().map(HomCommonWrapper::getBizData).collect(Collectors.toList());
        Map<Long, Optional<String>> validEntryDateOfQuitDateMap = validEntryDateOfQuitDate(bizDatas.toArray(new DynamicObject[0]), false);

        // Results are keyed by employee id, not by row, so every wrapper whose bill points at the
        // same employee gets the same message.
        for (HomCommonWrapper homCommonWrapper : rowDataWrapperList) {
            DynamicObject bizData = homCommonWrapper.getBizData();
            // Bills that were not checked or that passed have no entry and fall back to an empty
            // Optional, so no message is added.
            Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(bizData.getLong("bb_em_tid.id"), Optional.empty());
            message.ifPresent(homCommonWrapper::addErrMsg);
        }
    }

    /**
     * @param onBrdBills onBrdBill对象数组
     * @param mobile true:使用移动端提示文案
     * @return 校验不通过时返回错误信息
     */
    @Override
    public Map<Long, Optional<String>> validEntryDateOfQuitDate(DynamicObject[] onBrdBills, boolean mobile) {
        LOG.info("###validOnbrdDateOfQuitDate-start onBrdBills.size:{}", onBrdBills.length);
        // Must run first, because it rewrites the bills in place so that bb_em_tid.id reads a real
        // employee id in the filters and lookups below.
        employeeIdToDy(onBrdBills);
        Map<Long, Optional<String>> resultMap = Maps.newHashMapWithExpectedSize(onBrdBills.length);
        // 生效日期不为空、申请类型为再次入职。当前单据
        // k:员工id v:生效日期
        Map<Long, Date> idAndEffectDate = Arrays.stream(onBrdBills)
                .filter(data -> data.getDate("b_effectivedate") != null)
                .filter(data -> ViewTypeEnum.AGAIN.getCode().equals(data.getString("viewtype")))
                .collect(Collectors.toMap(data -> data.getLong("bb_em_tid.id"), data -> data.getDate("b_effectivedate"),
                        (k1, k2) -> k1));

        // idAndEffectDate holds one effective date per employee; when two bills share an employee,
        // the first bill's date is kept and the others are never compared.
        LOG.info("###validOnbrdDateOfQuitDate-IdAndEffectDate {}", idAndEffectDate);
        // A missing key means the check passed, so an empty map here reports every bill as
        // passing.
        if (CollectionUtils.isEmpty(idAndEffectDate)) {
            // 不需要进行日期校验
            return resultMap;
        }
        // 员工id 离职日期
        Map<Long, Date> lastEmpPosOrgRelDate = getLastEmpposorgrelDate(idAndEffectDate.keySet());
        for (Map.Entry<Long, Date> entry : idAndEffectDate.entrySet()) {
            Long id = entry.getKey();
            Date quitDate = lastEmpPosOrgRelDate.get(id);
            if (quitDate == null) {
                // 人员没有离职信息,不需要进行日期校验
                continue;
            }
            // 离职日期 > 生效日期
            quitDate = HRDateTimeUtils.addDay(quitDate, -1L);
            // The threshold is the latest quit start date minus one day: with a quit record
            // starting on day D, an effective date of D-2 fails while D-1 or later passes, and the
            // message quotes D-1.
            if (HRDateTimeUtils.dayBefore(entry.getValue(), quitDate)) {
                String date = HRDateTimeUtils.format(quitDate, "yyyy-MM-dd");
                String message;
                // mobile only changes the wording of the message; the rule is the same either way.
                if (mobile) {
                    message = String.format(Locale.ROOT,
                            ResManager.loadKDString("您属于再次入职，预约入职日期需晚于或等于%s。", "ValidEntryDateServiceImpl_0",
                                    "hr-hom-business", new Object[0]),
                            date);
                } else {
                    message = String.format(Locale.ROOT,
                            ResManager.loadKDString("该人员属于再次入职，入职日期应晚于或等于%s。", "ValidEntryDateServiceImpl_1",
                                    "hr-hom-business", new Object[0]),
                            date);
                }
                resultMap.put(id, Optional.of(message));
            }
        }
        LOG.info("###validOnbrdDateOfQuitDate-end resultMap {}", resultMap);
        return resultMap;
    }


    /**
     * For each employee with at least one quit record, returns the latest startdate among those
     * records; employees with none are absent, and the caller skips them.
     */
    private Map<Long, Date> getLastEmpposorgrelDate(Set<Long> employeeIds) {
        LOG.info("###getLastEmpposorgrelDate-start employeeIds.size:{}", employeeIds.size());
        Map<Long, Date> ret = Maps.newHashMapWithExpectedSize(employeeIds.size());
        // employeeIds所有离职人员的离职信息（一人多条记录）
        DynamicObject[] empEntRel = EmpentrelService.findQuiteEmpentrel(employeeIds);
        // k:员工id v:该员工的所有离职信息
        Map<Long, List<DynamicObject>> IdAndQuiteEmpEntRel =
                Arrays.stream(empEntRel).collect(Collectors.groupingBy(structInfo -> structInfo.getLong("employee.id")));
        // 获取人员最近的离职生效时间
        for (Map.Entry<Long, List<DynamicObject>> quiteEmpEntRelEntry : IdAndQuiteEmpEntRel.entrySet()) {
            Long key = quiteEmpEntRelEntry.getKey();
            List<DynamicObject> quiteEmpEntRel = quiteEmpEntRelEntry.getValue();
            // Taking the max startdate picks the most recent quit when an employee has left more
            // than once.
            Optional<DynamicObject> quiteStartDate =
                    quiteEmpEntRel.stream().max(Comparator.comparing(dy -> dy.getDate("startdate")));
            quiteStartDate.ifPresent(quite -> {
                Date date = ret.put(key, quite.getDate("startdate"));
            });
        }
        LOG.info("###getLastEmpposorgrelDate-end ret.size:{}", ret.size());
        return ret;
    }

    /**
     * Rewrites bb_em_tid in place for again-entry bills that have an effective date and whose
     * field is set but whose .id reads 0, meaning it holds a bare value; getLong on the field
     * itself supplies the employee id to load.
     */
    private void employeeIdToDy(DynamicObject[] onBrdBills) {
        // 入转调离申请单 申请类型为再次入职，且生效日期不为空，员工信息无值的单据
        // key:入转调id value：员工id
        Map<Long, Long> idAndLongTypeEmployeeId =
            Arrays.stream(onBrdBills).filter(data -> data.getDate("b_effectivedate") != null).
                filter(data -> ViewTypeEnum.AGAIN.getCode().equals(data.getString("viewtype"))).
                filter(data -> data.get("bb_em_tid") != null).
                // bb_em_tid 员工信息可能为空字符串
                filter(data -> data.getLong("bb_em_tid.id") == 0).
                collect(Collectors.toMap(data -> data.getLong("id"), data -> data.getLong("bb_em_tid")));
        // Bill ids must be unique in the array, because the collector above has no merge function
        // and throws on a repeated key.
        LOG.info("###validOnbrdDateOfQuitDate-idAndLongTypeEmployeeId {}", idAndLongTypeEmployeeId);

        if (!CollectionUtils.isEmpty(idAndLongTypeEmployeeId)) {
            QFilter qFilter = new QFilter("id", "in", idAndLongTypeEmployeeId.values());
            DynamicObject[] employeeDys =
                HomCommonRepository.queryDynamicObjects("hrpi_employee", "person,id", qFilter);

            // If the query returns several rows with the same id, only the first is kept.
            Map<Long, DynamicObject> employeeIdAndDys = Arrays.stream(employeeDys)
                .collect(Collectors.toMap(data -> data.getLong("id"), data -> data, (k1, k2) -> k1));

            for (DynamicObject onBrdBill : onBrdBills) {
                // 只替换员工信息为数值的单据，其余单据保持原值
                if (!idAndLongTypeEmployeeId.containsKey(onBrdBill.getLong("id"))) {
                    continue;
                }
                // 员工
                DynamicObject employeeDy =
                    employeeIdAndDys.get(idAndLongTypeEmployeeId.getOrDefault(onBrdBill.getLong("id"), 0L));
                // When the employee id is not found in hrpi_employee, the lookup gives null and
                // the field is set to null.
                onBrdBill.set("bb_em_tid", employeeDy);
            }
        }
    }

    @Override
    public Optional<String> validEntryDateByPropertyChanged(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Map<Long, Optional<String>> validEntryDateOfQuitDateMap =
                IValidEntryDateService.getInstance().validEntryDateOfQuitDate(new DynamicObject[]{dataEntity}, false);
        Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(dataEntity.getLong("bb_em_tid.id"), Optional.empty());
        // Any message is shown as a tip on the view and also returned to the caller.
        message.ifPresent(view::showTipNotification);
        return message;
    }
}
