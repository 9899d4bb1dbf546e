/*
 * Builds, for each onboarding bill, the map of inputs used by re-entry rules. Each map holds the
 * bill, the employee's primary assignment, the latest job, employment and service-length records,
 * the current primary position record, the latest termination record and termination count, and
 * derived month counts. batchGetInputParams drives the path: it collects employee ids from each
 * bill's bb_em_tid, runs one batched query per entity, and joins the results back by employee id
 * or bill id. The single-bill entry point wraps the batch one. The other helpers group prepared
 * inputs by organization number, look up employees by number and read configuration switches. The
 * instance keeps no per-call state, so the shared singleton can serve every caller.
 */
package kd.hr.hom.business.application.service.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;
import kd.hr.hom.business.infrastructure.client.EmployeeService;
import kd.hr.hom.common.util.DateUtils;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;

public class ReentryRuleService {

    /**
     * Created eagerly and returned by getInstance; the class has no fields that change after
     * construction.
     */
    private static final ReentryRuleService RULE_SERVICE = new ReentryRuleService();

    private static final String HRPI_EMPLOYEE = "hrpi_employee";

    public static ReentryRuleService getInstance() {
        return RULE_SERVICE;
    }

    /**
     * 批量获取主任职关系信息
     */
    private Map<Long, DynamicObject> batchGetPrimaryAssignment(Collection<Long> empIds) {
        if (CollectionUtils.isEmpty(empIds)) {
            return new HashMap<>(0);
        }
        // The employee ids are copied into a list for the repository call. The result is keyed by
        // employee id, and when two primary assignments share an employee the later one in the
        // array wins through the merge function.
        DynamicObject[] assignmentDys = AssignmentRepository.queryPrimaryByEmployeeIds(new ArrayList<>(empIds), "");
        return Arrays.stream(assignmentDys).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (v1, v2) -> v2));
    }

    /**
     * 批量获取任职经历信息
     */
    private Map<Long, DynamicObject> batchGetEmpJobRelByEmpId(Collection<Long> personIds) {
        return batchGetDynamicObject(personIds, "hrpi_empjobrel");
    }

    /**
     * 批量获取工作经历信息
     */
    public Map<Long, DynamicObject> batchGetEmpentrelByEmpId(Collection<Long> empIds) {
        return batchGetDynamicObject(empIds, "hrpi_empentrel");
    }

    /**
     * 批量获取服务起始日期信息
     */
    public Map<Long, DynamicObject> batchGetPerSerLenByEmpId(Collection<Long> empIds) {
        return batchGetDynamicObject(empIds, "hrpi_perserlen");
    }

    /**
     * Shared loader for entities that reference an employee. It queries every row whose employee
     * is in empIds and keeps, per employee id, the row with the latest enddate. For rows ending at
     * times A and B with A earlier than B, B is kept.
     */
    private Map<Long, DynamicObject> batchGetDynamicObject(Collection<Long> empIds, String entityName) {
        // An empty id set returns an empty map without querying.
        if (empIds.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter qFilter = new QFilter("employee", "in", empIds);

        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects(entityName, null, qFilter);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>(0);
        }

        Map<Long, DynamicObject> resultMap = new HashMap<>();
        Map<Long, List<DynamicObject>> dyMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        // Sorting descending by enddate puts the latest record first, so get(0) picks it;
        // groupingBy never yields an empty list, so get(0) always has an element.
        dyMap.forEach((personId, list) -> {
            List<DynamicObject> orderList = list.stream()
                    .sorted(Comparator.comparing(dy -> dy.getDate("enddate"),
                            Comparator.reverseOrder())
                    ).collect(Collectors.toList());
            resultMap.put(personId, orderList.get(0));
        });
        return resultMap;
    }

    /**
     * 批量查询人员当前主任职信息
     */
    private Map<Long, DynamicObject> batchGetEmpPosOrgRelByEmpId(Collection<Long> empIds) {
        if (empIds.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, DynamicObject> resultMap = new HashMap<>();
        QFilter qFilter = new QFilter("employee", "in", empIds);
        // Only the latest record of each sequence is considered, and both the assignment and the
        // record itself must be primary; all three filters are passed together to the query.
        qFilter.and(new QFilter("isseqlatestrecord", "=", "1"));
        QFilter assIsPrimaryFilter = new QFilter("assignment.isprimary", "=", "1");
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");

        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects(
                "hrpi_empposorgrel",
                null,
                qFilter,
                assIsPrimaryFilter,
                isPrimaryFilter);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>(0);
        }
        Map<Long, List<DynamicObject>> dyMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        // Same latest-enddate choice as batchGetDynamicObject, for when one employee still has
        // several matching rows.
        dyMap.forEach((personId, list) -> {
            List<DynamicObject> orderList = list.stream()
                    .sorted(Comparator.comparing(dy -> dy.getDate("enddate"),
                            Comparator.reverseOrder())
                    ).collect(Collectors.toList());
            resultMap.put(personId, orderList.get(0));
        });
        return resultMap;
    }

    /**
     * 获取单条入职档案入参
     */
    public Map<String, Object> getInputParams(DynamicObject onbrd) {
        Map<String, Object> map = new HashMap<>();
        DynamicObject employeeDy = onbrd.getDynamicObject("bb_em_tid");
        // A bill without an employee yields an empty map and skips the batch queries entirely.
        if (Objects.isNull(employeeDy)) {
            return map;
        }

        // Reuses the batch path with a one-element array, so the single result is the first list
        // entry.
        List<Map<String, Object>> maps = batchGetInputParams(new DynamicObject[]{onbrd});

        if (maps != null && !maps.isEmpty()) {
            return maps.get(0);
        }

        return map;
    }

    /**
     * 批量获取入职档案入参
     */
    public List<Map<String, Object>> batchGetInputParams(DynamicObject[] againOnbrdArray) {
        // Bills are keyed by their id, so a repeated id keeps only the last bill; every bill stays
        // in onbrdMap, but only bills with an employee add to the id set used by the batch
        // queries.
        Map<Long, DynamicObject> onbrdMap = new HashMap<>(againOnbrdArray.length);
        Map<Long, Long> onbrdHRParsonMap = new HashMap<>(againOnbrdArray.length);
        for (DynamicObject onbrd : againOnbrdArray) {
            long billId = onbrd.getLong("id");
            DynamicObject employee = onbrd.getDynamicObject("bb_em_tid");
            if (employee != null) {
                onbrdHRParsonMap.put(billId, employee.getLong("id"));
            }
            onbrdMap.put(billId, onbrd);
        }

        // One batched query per entity for all collected employee ids; each result map is keyed by
        // employee id.
        Map<Long, DynamicObject> assignmentMap = batchGetPrimaryAssignment(onbrdHRParsonMap.values());
        Map<Long, DynamicObject> empjobrelMap = batchGetEmpJobRelByEmpId(onbrdHRParsonMap.values());
        Map<Long, DynamicObject> empentrelMap = batchGetEmpentrelByEmpId(onbrdHRParsonMap.values());
        Map<Long, DynamicObject> perSerLenMap = batchGetPerSerLenByEmpId(onbrdHRParsonMap.values());
        Map<Long, DynamicObject> empPosOrgRelMap = batchGetEmpPosOrgRelByEmpId(onbrdHRParsonMap.values());

        // Termination data is keyed by bill id, not employee id, because it is gathered across all
        // employee records of the bill's global person.
        Tuple<Map<Long, Integer>, Map<Long, DynamicObject>> quitInfoRes = batchGetQuitInfo(onbrdMap);

        Map<Long, DynamicObject> quitinfoMap = quitInfoRes.item2;
        Map<Long, Integer> empQuitNumMap = quitInfoRes.item1;

        List<Map<String, Object>> inputParamList = new ArrayList<>(againOnbrdArray.length);
        // The request language is read once and put, in upper case, into every output map.
        String language = RequestContext.get().getLang().name().toUpperCase();
        // Output order follows HashMap iteration over bill ids, not the order of the input array.
        onbrdMap.forEach((billId, onbrd) -> {
            Map<String, Object> map = new HashMap<>();
            long empId = onbrd.getLong("bb_em_tid.id");
            DynamicObject empentrel = empentrelMap.get(empId);
            DynamicObject quitInfo = quitinfoMap.get(billId);

            // 多语言环境取值
            map.put("language", language);
            map.put("onbrdinfo", onbrd);
            if (Objects.nonNull(quitInfo)) {
                map.put("terminationinfo", quitInfo);
            }
            map.put("empentrel", empentrel);
            map.put("empjobbrel", empjobrelMap.get(empId));
            map.put("assignment", assignmentMap.get(empId));
            map.put("perserlen", perSerLenMap.get(empId));
            map.put("empposorgrel", empPosOrgRelMap.get(empId));
            // batchGetQuitInfo records a count for every bill, zero when no termination exists, so
            // count is present for each bill here.
            if (empQuitNumMap.containsKey(billId)) {
                map.put("count", empQuitNumMap.get(billId));
            }
            // The month counts are set only when an employment record exists; otherwise both keys
            // are absent from the map.
            if (Objects.nonNull(empentrel)) {
                int exitDuration = 0;
                int appearances = 0;
                // Three cases. Not hired with a termination record gives months since departure
                // and months from entry to departure. Hired gives months from entry to now. Not
                // hired without a termination record leaves both values at zero.
                if (!empentrel.getBoolean("ishired") && Objects.nonNull(quitInfo)) {
                    // 1.根据员工工作经历分录的在职状态: isHired判断.
                    // 2.若在职状态为0，取终止日期到现在为离职时长
                    exitDuration = DateUtils.getMonths(quitInfo.getDate("departdate"),
                            new Date(), false);
                    // 在此复职前，从入职到离职日期(departdate)之间的时长
                    appearances = DateUtils.getMonths(empentrel.getDate("entrydate"),
                            quitInfo.getDate("departdate"), true);
                } else if (empentrel.getBoolean("ishired")) {
                    appearances = DateUtils.getMonths(empentrel.getDate("entrydate"),
                            new Date(), true);
                }

                map.put("exit_duration", exitDuration);
                map.put("appearances", appearances);
            }

            inputParamList.add(map);
        });
        return inputParamList;
    }

    /**
     * 批量获取终止日期最晚的离职信息
     */
    private Tuple<Map<Long, Integer>, Map<Long, DynamicObject>> batchGetQuitInfo(Map<Long, DynamicObject> onbrdMap) {
        // item1 maps bill id to the number of termination records; item2 maps bill id to the
        // record with the latest departdate.
        Map<Long, Integer> quitNumMap = new HashMap<>();
        Map<Long, DynamicObject> quitInfoMap = new HashMap<>();

        if (CollectionUtils.isEmpty(onbrdMap)) {
            return Tuple.create(quitNumMap, quitInfoMap);
        }

        // 按档案中人员的全局人员ID查询所有员工ID
        List<Long> globalPersonIds = onbrdMap.values().stream()
                .map(onbrd -> onbrd.getLong("bb_em_tid.globalperson.id"))
                .collect(Collectors.toList());
        // Expands each global person to all of its employee records, so terminations filed under
        // any of the person's employee ids are included.
        DynamicObject[] employees = EmployeeService.getEmployeeByGlobalPersonId(globalPersonIds);
        List<Long> empIds = Arrays.stream(employees).map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());

        // 查询所有员工的离职信息
        QFilter qFilter = new QFilter("employee", "in", empIds);

        DynamicObject[] allTerminationInfos = HomCommonRepository.queryDynamicObjects("hrpi_terminationinfo",
                null,
                qFilter);

        // Grouping by global person id, not employee id, merges the terminations from all of a
        // person's employee records into one list.
        Map<Long, List<DynamicObject>> terminationInfoMap = Arrays.stream(allTerminationInfos)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.globalperson.id")));

        for (Map.Entry<Long, DynamicObject> entry : onbrdMap.entrySet()) {
            DynamicObject onbrd = entry.getValue();
            Long globalPersonId = onbrd.getLong("bb_em_tid.globalperson.id");
            List<DynamicObject> terminationInfos = terminationInfoMap.get(globalPersonId);
            // A bill whose person has no termination gets count 0 and no entry in the quit info
            // map.
            if (terminationInfos == null) {
                quitNumMap.put(entry.getKey(), 0);
                continue;
            }
            quitNumMap.put(entry.getKey(), terminationInfos.size());
            // 获取离职数据中离职日期最晚的
            Optional<DynamicObject> lastQuit = terminationInfos.stream().max(Comparator.comparing(dy -> dy.getDate("departdate")));
            lastQuit.ifPresent(dynamicObject -> quitInfoMap.put(entry.getKey(), dynamicObject));
        }

        return Tuple.create(quitNumMap, quitInfoMap);
    }

    /**
     * 入职档案数据按组织编号分组
     *
     * @param inputParamList 分组前的入职档案数据
     * @return 分组后的入职档案数据
     */
    public Map<String, List<Map<String, Object>>> groupByBuNumber(List<Map<String, Object>> inputParamList) {
        // Groups prepared input maps by the bill's org.number; each list keeps the input order of
        // its maps.
        Map<String, List<Map<String, Object>>> resultMap = new HashMap<>(inputParamList.size());
        inputParamList.forEach(map -> {
            DynamicObject onbrd = (DynamicObject) map.get("onbrdinfo");
            String orgNumber = onbrd.getString("org.number");
            // getOrDefault plus put registers a new list the first time a number appears; later
            // maps append to the list already stored.
            List<Map<String, Object>> mapList = resultMap.getOrDefault(orgNumber, new ArrayList<>());
            mapList.add(map);
            resultMap.put(orgNumber, mapList);
        });
        return resultMap;
    }

    /**
     * 按工号查询员工信息
     */
    public DynamicObject[] queryEmpentrelInfoByNumber(String... numbers) {
        // Reads hrpi_employee rows with datastatus 1 and isdeleted 0, returning only name and
        // empnumber, newest createtime first. When several rows share one number, the most recent
        // comes first.
        QFilter qFilter = new QFilter("empnumber", "in", numbers)
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("isdeleted", "=", "0"));
        return HomCommonRepository.queryDynamicObjects(HRPI_EMPLOYEE, "name,empnumber", "createtime desc", qFilter);
    }

    /**
     * 查询工号替换配置开关
     *
     * @return true=打开，false=关闭
     */
    public boolean queryReplaceNumberSwitch() {
        String replaceNumberSwitch = ServiceFactory.getService(IHomConfigDomainService.class).getConfig("replacenumber_switch");
        // Only the exact lowercase string true turns the switch on; a missing or differently cased
        // value reads as off.
        return "true".equals(replaceNumberSwitch);
    }

    /**
     * 查询再入职试用期配置开关
     *
     * @return true=打开，false=关闭
     */
    @Deprecated
    public boolean queryProbationOfRehire() {
        // Uses the same exact-match rule as queryReplaceNumberSwitch.
        String probationOfRehire = ServiceFactory.getService(IHomConfigDomainService.class).getConfig("probation_of_rehire");
        return "true".equals(probationOfRehire);
    }

    public boolean isReplaceNumber(DynamicObject dataEntity) {
        String viewType = dataEntity.getString("viewtype");
        String employeenoScheme = dataEntity.getString("employeenoscheme");
        // Because && binds tighter than ||, a routine view type always returns true. The again
        // view type returns true only when the numbering scheme is not the old employee number
        // scheme, and any other view type returns false.
        return ViewTypeEnum.ROUTINE.getCode().equals(viewType) || ViewTypeEnum.AGAIN.getCode().equals(viewType)
                && !EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(employeenoScheme);
    }
}
