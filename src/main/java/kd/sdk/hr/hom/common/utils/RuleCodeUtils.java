/*
 * Hands out and takes back numbers (employee numbers) through the code rule of the data's entity,
 * for example hom_employeeno. The data object is what the rule evaluates; when it carries an
 * onboarding bill under "onbrdbill" with an org, the rule of that org is used. codeRuleHandler
 * appends the numbers it gets to the caller's list: it asks for the count wanted, drops blank
 * numbers, and asks again for the ones still missing, at most retryTimes more times. An entity
 * without a code rule appends nothing. recycleNumber gives an unused number back to the rule.
 */
package kd.sdk.hr.hom.common.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 编码规则工具
 */
public class RuleCodeUtils {

    private static final Log LOG = LogFactory.getLog(RuleCodeUtils.class);

    private RuleCodeUtils() {
    }

    /**
     * 按编码规则生成编号
     *
     * @param dataInfo   编码规则所用数据
     * @param numbers    生成的编号追加到此列表
     * @param count      需要的编号个数
     * @param retryTimes 编号不足时的重试次数
     */
    public static void codeRuleHandler(DynamicObject dataInfo, List<String> numbers, int count, int retryTimes) {
        String entityNumber = dataInfo.getDataEntityType().getName();
        String orgId = getOrgId(dataInfo);
        if (!CodeRuleServiceHelper.isExist(entityNumber, dataInfo, orgId)) {
            LOG.info("RuleCodeUtils.codeRuleHandler no code rule, entity:{}, org:{}", entityNumber, orgId);
            return;
        }
        int missing = count;
        for (int attempt = 0; missing > 0 && attempt <= retryTimes; attempt++) {
            String[] batch;
            try {
                batch = CodeRuleServiceHelper.getBatchNumber(entityNumber, dataInfo, orgId, missing);
            } catch (Exception exception) {
                LOG.error("RuleCodeUtils.codeRuleHandler error, entity:" + entityNumber, exception);
                continue;
            }
            if (batch == null) {
                continue;
            }
            for (String number : batch) {
                if (missing > 0 && number != null && !number.trim().isEmpty()) {
                    numbers.add(number);
                    missing--;
                }
            }
        }
        if (missing > 0) {
            LOG.warn("RuleCodeUtils.codeRuleHandler {} number(s) missing, entity:{}", missing, entityNumber);
        }
    }

    /**
     * 回收编号
     *
     * @param dataInfo 编码规则所用数据
     * @param number   编号
     */
    public static void recycleNumber(DynamicObject dataInfo, String number) {
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        String entityNumber = dataInfo.getDataEntityType().getName();
        CodeRuleServiceHelper.recycleNumber(entityNumber, dataInfo, getOrgId(dataInfo), number);
    }

    /**
     * The org of the onboarding bill the data carries, or null when there is none.
     */
    private static String getOrgId(DynamicObject dataInfo) {
        Object orgId = dataInfo.get("onbrdbill.org.id");
        if (orgId == null || "0".equals(String.valueOf(orgId))) {
            return null;
        }
        return String.valueOf(orgId);
    }
}
