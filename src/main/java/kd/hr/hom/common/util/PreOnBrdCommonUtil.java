/*
 * Checks shared by onboarding pre-processing and onboarding bills. genOnBrdCheckList asks the
 * personnel (hrpi) employee service, through IHomToHrpiAppService, whether the people on the given
 * bills clash with employees on file: each bill becomes one check map of the requested fields,
 * named as the service names them, plus "prepkid" (the bill id as text), which the service echoes
 * with "result", "checkhr" and "checkbos" (lists of clashes, each with "repeatkey" and
 * "repeatnumber"). getPersonRepeatMsg turns the clashes with one employee into a sentence,
 * getMergeAttrName names the fields whose format is wrong, and getDistinctDynamicObject keeps one
 * record per id.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.impl.hrpi.HomToHrpiAppService;

/**
 * 入职预处理公共工具
 */
public class PreOnBrdCommonUtil {

    /**
     * 普通入职的人员校验类型
     */
    private static final String CHECK_TYPE_ONBRD = "0";

    private PreOnBrdCommonUtil() {
    }

    /**
     * 校验单据人员是否与在职人员重复
     *
     * @param onbrdBills 单据
     * @param fieldNames 参与校验的单据字段
     * @return 每人一条校验结果，含 result、checkhr、prepkid
     */
    public static List<Map<String, Object>> genOnBrdCheckList(List<DynamicObject> onbrdBills, Set<String> fieldNames) {
        List<Map<String, Object>> checkList = new ArrayList<>(onbrdBills.size());
        for (DynamicObject bill : onbrdBills) {
            Map<String, Object> checkMap = new HashMap<>(8);
            checkMap.put("prepkid", bill.getString("id"));
            HomToHrpiAppService.homToHrpiMap.forEach((field, checkField) -> {
                // A certificate number is always checked together with its type.
                if (!fieldNames.contains(field)
                        && !("certificatetype.id".equals(field) && fieldNames.contains("certificatenumber"))) {
                    return;
                }
                if ("certificatetype.id".equals(field)) {
                    // Without a certificate number the type is sent as 0, so it is never compared
                    // on its own.
                    checkMap.put(checkField, HRStringUtils.isEmpty(bill.getString("certificatenumber"))
                            ? 0L : bill.getLong(field));
                } else {
                    String value = bill.getString(field);
                    checkMap.put(checkField, value == null ? "" : value);
                }
            });
            checkList.add(checkMap);
        }
        List<Map<String, Object>> answers = IHomToHrpiAppService.getInstance().checkEmployeeByOpt(checkList, CHECK_TYPE_ONBRD);
        return answers == null ? new ArrayList<>(1) : answers;
    }

    /**
     * 拼接与同一在职人员重复的提示，如：“联系电话”、“工号”与工号为1001的在职人员重复；
     *
     * @param msgBuilder 提示
     * @param checkList  与同一人员（repeatnumber 相同）的重复项
     * @return 追加后的提示
     */
    public static StringBuilder getPersonRepeatMsg(StringBuilder msgBuilder, List<Map<String, String>> checkList) {
        if (checkList == null || checkList.isEmpty()) {
            return msgBuilder;
        }
        Map<String, String> labels = HomToHrpiAppService.buildMsgMap();
        Set<String> names = new LinkedHashSet<>();
        String repeatNumber = null;
        for (Map<String, String> check : checkList) {
            if (repeatNumber == null) {
                repeatNumber = check.get("repeatnumber");
            }
            String label = labels.get(check.get("repeatkey"));
            if (label != null) {
                names.add(label);
            }
        }
        if (names.isEmpty()) {
            return msgBuilder;
        }
        msgBuilder.append(String.join("、", names))
                .append(String.format(ResManager.loadKDString("与工号为%s的在职人员重复；", "PreOnBrdCommonUtil_0",
                        "hr-hom-business"), repeatNumber == null ? "" : repeatNumber));
        return msgBuilder;
    }

    /**
     * 去除重复的单据：同一id只保留第一条
     *
     * @param dynamicObjects 单据
     * @return 去重后的单据
     */
    public static Set<DynamicObject> getDistinctDynamicObject(Set<DynamicObject> dynamicObjects) {
        Set<DynamicObject> result = new LinkedHashSet<>();
        if (dynamicObjects == null) {
            return result;
        }
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (dynamicObject == null) {
                continue;
            }
            Object id = dynamicObject.getPkValue();
            // Records without an id cannot be matched and are all kept.
            if (id == null || ids.add(String.valueOf(id))) {
                result.add(dynamicObject);
            }
        }
        return result;
    }

    /**
     * 拼接格式错误的字段名称，如：“证件号码”、“联系电话”
     *
     * @param cardNoError 证件号码格式错误
     * @param phoneError  联系电话格式错误
     * @param emailError  电子邮箱格式错误
     * @param numberError 工号格式错误
     * @return 字段名称；无错误时为空字符串
     */
    public static String getMergeAttrName(boolean cardNoError, boolean phoneError, boolean emailError,
                                          boolean numberError) {
        Map<String, String> labels = HomToHrpiAppService.buildMsgMap();
        List<String> names = new ArrayList<>(4);
        if (cardNoError) {
            names.add(labels.get("cardno"));
        }
        if (phoneError) {
            names.add(labels.get("phone"));
        }
        if (emailError) {
            names.add(labels.get("email"));
        }
        if (numberError) {
            names.add(labels.get("number"));
        }
        return String.join("、", names);
    }
}
