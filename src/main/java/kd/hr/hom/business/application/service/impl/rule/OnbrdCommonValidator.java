/*
 * Checks onboarding import rows, each wrapped in a HomCommonWrapper. It builds and normalizes the
 * phone value, finds rows in the same batch that repeat a certificate, employee number, phone or
 * email, and compares employee numbers with bills still in the onboarding flow and with existing
 * employees. It also checks inherited employee numbers against stored bills and rejects virtual
 * admin orgs. No check throws. Each one appends an error or warning to the row's wrapper, so a row
 * collects all its problems. The phone checks read the "phone" value that
 * setDefaultValueBeforeValidate assembles, so that method has to run first.
 */
package kd.hr.hom.business.application.service.impl.rule;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * 入职导入公共校验类
 */
public class OnbrdCommonValidator implements IOnbrdCommonValidator {

    private final static Log LOG = LogFactory.getLog(OnbrdCommonValidator.class);

    @Override
    public void setDefaultValueBeforeValidate(List<HomCommonWrapper> rowDataWrapperList) {
        // Builds the "phone" field from the separate area-code and number columns. Rows where both
        // are empty get null, and every later phone check skips empty values.
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String locationCodeStr = onbrdBillFromExcel.getString("locationcode");
            String phoneCodeStr = onbrdBillFromExcel.getString("phonecode");
            //两个都为空 手机号码不做校验
            if (HRStringUtils.isEmpty(locationCodeStr) && HRStringUtils.isEmpty(phoneCodeStr)) {
                onbrdBillFromExcel.set("phone", null);
                continue;
            }
            // For example, locationcode "86" and phonecode "13800000000" give "86-13800000000".
            String phone = locationCodeStr + "-" + phoneCodeStr;
            onbrdBillFromExcel.set("phone", phone);
        }
    }


    /**
     * Turns each non-empty phone into international form by adding a leading '+'. Values that
     * already start with '+' and empty values are left as they are.
     */
    @Override
    public void validateDataFormat(List<HomCommonWrapper> rowDataWrapperList) {
        for (HomCommonWrapper commonWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = commonWrapper.getBizData();
            // 处理手机号 未以+开头的自动添加+
            String phone = onbrdBillFromExcel.getString("phone");
            if (HRStringUtils.isNotEmpty(phone) && !phone.startsWith("+")) {
                // For example, "86-13800000000" becomes "+86-13800000000". The duplicate check
                // compares exact strings, so normalizing first lets "+86-…" and "86-…" match.
                phone = '+' + phone;
                onbrdBillFromExcel.set("phone", phone);

            }

        }
    }

    /**
     * 判断证件类型+证件号码、工号、手机号、邮箱是否重复
     *
     * @param rowDataWrapperList 导入行数据
     */
    @Override
    public void judgeIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {

        // Runs only batch-internal checks. The employee number check here is the private variant,
        // which does not query stored bills. Each check adds its own messages independently, so
        // one row can collect several duplicate errors.
        judgeCertificateIfDuplicate(rowDataWrapperList);
        validateEmployeenoIfDuplicate(rowDataWrapperList);
        judgePhoneIfDuplicate(rowDataWrapperList);
        judgeEmailIfDuplicate(rowDataWrapperList);


    }

    @Override
    public void judgeCertificateIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        // Maps each certificate key to the first row that used it. A later row with the same key
        // is reported against that first row, for example a second "ID:123" row cites the index of
        // the first "ID:123" row.
        Map<String, HomCommonWrapper> certificateExcelMap = new HashMap<>(rowDataWrapperList.size());

        // 1.excel
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();

            String key = getCertificateKey(onbrdBillFromExcel);
            // getCertificateKey returns "" when the type name or the number is blank, so
            // incomplete certificates never count as duplicates.
            if (HRStringUtils.isBlank(key)) {
                // 证件类型或者证件号码为空，不处理
                continue;
            }

            HomCommonWrapper preRowDataWrapper = certificateExcelMap.get(key);
            if (preRowDataWrapper != null) {
                rowDataWrapper.addErrMsg(String.format(ResManager.loadKDString(
                        "“证件类型+证件号码”与已有数据（第%s行）重复。", "OnbrdImportValidator_2",
                        "hr-hom-business", new Object[0]), preRowDataWrapper.getRowIndex()));
                // The duplicate is never put into the map, so the map keeps the first occurrence.
                // A third repeat also cites the first row, not the second.
                continue;
            }

            certificateExcelMap.put(key, rowDataWrapper);

        }
    }

    /**
     * Compares exact phone strings within the batch only. It does not look at stored bills.
     */
    @Override
    public void judgePhoneIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        // 2.电话号码重复
        Map<String, HomCommonWrapper> phoneExcelMap = new HashMap<>();

        // 1.excel
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String phone = onbrdBillFromExcel.getString("phone");
            if (HRStringUtils.isEmpty(phone)) {
                continue;
            }
            if (phoneExcelMap.get(phone) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT, ResManager.loadKDString("检测到’手机号‘与第%s行的数据重复;",
                        "OnbrdImportInitServiceImpl_4", "hr-hom-business", new Object[]{}),
                        phoneExcelMap.get(phone).getRowIndex()));
                continue;
            }
            // put，key为电话号码地区码+地区电话号码，value为导入行数据
            phoneExcelMap.put(phone, rowDataWrapper);
        }

    }

    /**
     * Checks repeated employee numbers within the batch only and cites the first row's getRowIndex
     * unchanged. judgeIfDuplicate uses this variant.
     */
    private void validateEmployeenoIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Map<String, HomCommonWrapper> numExcelMap = new HashMap<>();

        // 1.excel
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String employNo = onbrdBillFromExcel.getString("ba_em_empnumber");
            if (HRStringUtils.isEmpty(employNo)) {
                continue;
            }
            if (numExcelMap.get(employNo) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT, ResManager.loadKDString("检测到’工号‘与第%s行的数据重复;",
                        "OnbrdImportInitServiceImpl_5", "hr-hom-business", new Object[]{}),
                        numExcelMap.get(employNo).getRowIndex()));
                continue;
            }
            numExcelMap.put(employNo, rowDataWrapper);
        }
    }

    /**
     * Runs the same batch check as validateEmployeenoIfDuplicate, but its message cites the first
     * row's index plus one. It then checks the surviving numbers against bills in the onboarding
     * flow.
     */
    @Override
    public void judgeEmployeenoIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Map<String, HomCommonWrapper> numExcelMap = new HashMap<>();

        // 1.excel
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String employNo = onbrdBillFromExcel.getString("ba_em_empnumber");
            if (HRStringUtils.isEmpty(employNo)) {
                continue;
            }
            if (numExcelMap.get(employNo) != null) {
                rowDataWrapper
                        .addErrMsg(String.format(Locale.ROOT, ResManager.loadKDString("检测到’工号‘与第%s行的数据重复;",
                                "OnbrdImportInitServiceImpl_5", "hr-hom-business", new Object[]{}),
                                numExcelMap.get(employNo).getRowIndex() + 1));
                continue;
            }
            numExcelMap.put(employNo, rowDataWrapper);
        }

        // 2.数据库
        validSameField(numExcelMap, "ba_em_empnumber");
    }


    /**
     * Email duplicates are found by exact, case-sensitive string equality within the batch.
     */
    @Override
    public void judgeEmailIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        // 1.excel
        Map<String, HomCommonWrapper> emailMap = new HashMap<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String email = onbrdBillFromExcel.getString("peremail");
            if (HRStringUtils.isEmpty(email)) {
                continue;
            }
            if (emailMap.get(email) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT, ResManager.loadKDString("检测到’邮箱‘与第%s行的数据重复;",
                        "OnbrdImportInitServiceImpl_24", "hr-hom-business", new Object[]{}),
                        emailMap.get(email).getRowIndex()));
                continue;
            }
            emailMap.put(email, rowDataWrapper);
        }
    }

    /**
     * excel与入职流程中单据的相同字段（工号、手机号码、邮箱）校验
     *
     * @param fieldExcelMap 校验数据区该字段map
     * @param key           需要校验的字段：工号、手机号码、邮箱
     */
    private void validSameField(Map<String, HomCommonWrapper> fieldExcelMap, String key) {
        // An empty map means there are no values to look up, which avoids building an "in" filter
        // with an empty set.
        if (CollectionUtils.isEmpty(fieldExcelMap)) {
            return;
        }

        // Collects the bill ids of the import rows so that, below, a stored bill that is one of
        // these rows is not reported as clashing with itself.
        Set<Long> idSet = fieldExcelMap.values()
                .stream()
                .map(rowData -> rowData.getBizData().getLong("id"))
                .collect(Collectors.toSet());
        QFilter filter = new QFilter(key, "in", fieldExcelMap.keySet());
        // Finds bills whose field value is one of the imported values and that are still in an
        // in-process enroll status and not yet synchronized.
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(key,
                new QFilter[]{ filter, getEnrollFilter() });
        // Drops the import rows' own bills and blank values, then keeps one entry per distinct
        // value; the key and the value are the same string. For example, bill 100 (an import row)
        // and bill 200, both with "E1", leave only "E1" from bill 200.
        Map<String, String> billMap = Stream.of(onbrdBills)
                .filter(onbrdBill -> !idSet.contains(onbrdBill.getLong("id")))
                .filter(onbrdBill -> !HRStringUtils.isEmpty(onbrdBill.getString(key)))
                .collect(Collectors.toMap(onbrdBill -> onbrdBill.getString(key),
                        onbrdBill -> onbrdBill.getString(key), (oldValue, newValue) -> newValue));
        if (CollectionUtils.isEmpty(billMap)) {
            return;
        }

        // 与入职流程中单据数据重复
        for (Map.Entry<String, String> entry : billMap.entrySet()) {
            String value = entry.getKey();
            if (HRStringUtils.isEmpty(value)) {
                continue;
            }
            // Finds the first import row that used the clashing value.
            HomCommonWrapper rowDataWrapper = fieldExcelMap.get(value);
            if (rowDataWrapper == null) {
                continue;
            }

            // The message is picked by field name. Any key other than "ba_em_empnumber" or "phone"
            // gets the email wording.
            String msg = "";
            if (key.equals("ba_em_empnumber")) {
                msg = String.format(ResManager.loadKDString("检测到工号为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_7", "hr-hom-business", new Object[]{}), value);
            } else if (key.equals("phone")) {
                msg = String.format(ResManager.loadKDString("检测到手机号为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_6", "hr-hom-business", new Object[]{}), value);
            } else {
                msg = String.format(ResManager.loadKDString("检测到邮箱为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_25", "hr-hom-business", new Object[]{}), value);
            }

            rowDataWrapper.addErrMsg(msg);
        }
    }

    /**
     * Builds the duplicate key as type name plus ":" plus number, for example "ID:123". It returns
     * "" if either part is blank.
     */
    private String getCertificateKey(DynamicObject onbrdBillInfo) {
        String certificatetypeName = onbrdBillInfo.getString("certificatetype.name");
        String certificatenumber = onbrdBillInfo.getString("certificatenumber");
        if (HRStringUtils.isBlank(certificatenumber) || HRStringUtils.isBlank(certificatetypeName)) {
            return "";
        }
        return certificatetypeName + ":" + certificatenumber;
    }

    /**
     * Compares imported employee numbers with existing employees. When a number is taken, the row
     * either gets a replacement warning and the flag "isreplacenumber" = "1", or an error,
     * depending on the global replace-number switch. isReplaceNumber decides first whether the
     * clash counts at all; rows where it returns false get no message.
     */
    @Override
    public void validNumber(List<HomCommonWrapper> rowDataWrapperList) {
        // 获取员工编号替换参数是否勾选
        boolean replaceNumberSwitch = ReentryRuleService.getInstance().queryReplaceNumberSwitch();

        // Every row is reset to "0" first, so rows that return early or have no clash never keep
        // an earlier "1".
        rowDataWrapperList.stream().forEach(row -> row.getBizData().set("isreplacenumber", "0"));
        Set<String> numbers = rowDataWrapperList
                .stream()
                .filter(row -> StringUtils.isNotBlank(row.getBizData().getString("ba_em_empnumber")))
                .map(row -> row.getBizData().getString("ba_em_empnumber"))
                .collect(Collectors.toSet());
        DynamicObject[] dynamicObjects = ReentryRuleService.getInstance()
                .queryEmpentrelInfoByNumber(numbers.toArray(new String[]{}));
        // Nothing matched, so every row keeps "0".
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // 将对应的工号和员工姓名的对应关系进行key value 存储
        Map<String, String> numberToName = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getString("empnumber"), dy -> dy.getString("name"),
                        (k1, k2) -> k1));
        // numberToName maps an existing employee number to its name, and the first record wins on
        // duplicates. A number is treated as taken only if it maps to a non-blank name.
        for (HomCommonWrapper homCommonWrapper : rowDataWrapperList) {
            DynamicObject dataEntity = homCommonWrapper.getBizData();
            // 工号
            String number = dataEntity.getString("ba_em_empnumber");
            if (StringUtils.isBlank(number)) {
                continue;
            }
            // 获取老员工的姓名
            String oldName = numberToName.getOrDefault(number, "");
            if (StringUtils.isBlank(oldName)) {
                continue;
            }
            // 原有系统中存在相同工号的数据
            boolean replaceNumber = ReentryRuleService.getInstance().isReplaceNumber(dataEntity);
            if (replaceNumber) {
                // 判断参数是否勾选，如果勾选
                if (replaceNumberSwitch) {
                    // 新人姓名
                    String newName = dataEntity.getString("ba_em_name");
                    String msg = ResManager.loadKDString("%1$s将取代%2$s的工号%3$s",
                            "OnbrdInfoEdit_20", "hr-hom-formplugin", new Object[0]);
                    // For example, newName "A", oldName "B" and number "E1" fill the three
                    // positional slots of the message in that order.
                    String format = String.format(Locale.ROOT, msg, newName, oldName, number).trim();
                    // 更改是否取代工号为 是
                    dataEntity.set("isreplacenumber", "1");
                    // 添加提示信息
                    homCommonWrapper.addWarningMsg(format);
                } else {
                    String msg = ResManager.loadKDString("“工号”与系统已有数据重复，请重新输入。",
                            "OnbrdInfoEdit_21", "hr-hom-formplugin", new Object[0]);
                    homCommonWrapper.addErrMsg(msg);
                }
            }
        }

    }

    /**
     * Loads the stored bills for rows that already have an id (0 is filtered out). Only bills
     * whose scheme is OLD_EMPLOYEE_NO are kept, each mapped from id to its stored employee number.
     */
    @Override
    public void validExtendEmployeeno(List<HomCommonWrapper> validatePassList) {
        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbilltpl",
                "employeenoscheme,ba_em_empnumber",
                validatePassList.stream().map(row -> row.getBizData().getLong("id")).filter(row -> row != 0)
                        .toArray());
        Map<Long, String> employeeNoMap = Arrays.stream(dynamicObjects)
                .filter(row -> EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(row.getString("employeenoscheme")))
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("ba_em_empnumber"),
                        (k1, k2) -> k1));
        validatePassList.forEach(rowData -> {
            String newEmployeeNo = rowData.getBizData().getString("ba_em_empnumber");
            String oldEmployeeNo = employeeNoMap.getOrDefault(rowData.getBizData().getLong("id"), "");
            // An error is raised when an inheriting bill's stored number differs from the imported
            // one. For example, stored "E1" with imported "E2" fails, and so does an imported
            // blank against stored "E1". Rows not in the map get "" and pass.
            if (StringUtils.isNotBlank(oldEmployeeNo) && !oldEmployeeNo.equals(newEmployeeNo)) {
                String msg = ResManager.loadKDString("是否继承工号为“是”，导入工号的值和原工号需一致，请修改。", "OnbrdInfoEdit_22", "hr-hom-formplugin", new Object[]{});
                rowData.addErrMsg(msg);
            }
        });

    }

    /**
     * Selects bills in one of three enroll statuses whose synchronization status is anything other
     * than success.
     */
    private QFilter getEnrollFilter() {
        // 查询入职流程中（未同步成功）的数据
        Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
        enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
        enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
        enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());

        return new QFilter("enrollstatus", "in", enrollStatusSet).and("synchstatus",
                "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
    }

    @Override
    public void validateVirtuallyOrg(List<HomCommonWrapper> rowDataWrapperList) {
        // Rows without an admin org are skipped. A row whose org has isvirtualorg set gets an
        // error.
        for (HomCommonWrapper warpper : rowDataWrapperList) {
            DynamicObject adminOrgDy = warpper.getBizData().getDynamicObject("ba_po_adminorg");
            if (HRObjectUtils.isEmpty(adminOrgDy)) {
                continue;
            }
            boolean isvirtualorg = adminOrgDy.getBoolean("isvirtualorg");
            if (isvirtualorg) {
                warpper.addErrMsg(ResManager.loadKDString("该组织为虚拟组织，请选择其他组织。", "OnbrdInfoEdit_27",
                        "hr-hom-formplugin", new Object[0]));
            }
        }


    }


}
