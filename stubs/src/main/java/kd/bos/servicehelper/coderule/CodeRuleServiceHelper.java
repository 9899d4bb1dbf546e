// Stand-in for the platform class: code rules; every entity has one (unless the run stores bos_coderule records) that hands out entity number + 6-digit counter.
package kd.bos.servicehelper.coderule;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Outbox;
import standin.Store;

public class CodeRuleServiceHelper {
    /**
     * Whether the entity has a code rule: a run that stores code rules (bos_coderule: bizobjectid, enable)
     * has just those; otherwise every entity has one.
     */
    public static boolean isExist(String entity, DynamicObject data, String orgId) {
        java.util.List<DynamicObject> rules = Store.query("bos_coderule");
        return rules.isEmpty()
                || rules.stream().anyMatch(rule -> entity.equals(rule.getString("bizobjectid")) && rule.getBoolean("enable"));
    }

    public static CodeRuleInfo getCodeRule(String entity, DynamicObject data, String orgId) {
        return new CodeRuleInfo(entity);
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject data) {
        return next(codeRule.getEntity(), 1)[0];
    }

    public static String[] getBatchNumber(String entity, DynamicObject data, String orgId, int count) {
        return next(entity, count);
    }

    public static void recycleNumber(String entity, DynamicObject data, String orgId, String number) {
        Outbox.add("coderule.recycle", "entity", entity, "number", number);
    }

    private static String[] next(String entity, int count) {
        AtomicLong counter = (AtomicLong) Store.scratch("coderule").computeIfAbsent(entity, k -> new AtomicLong());
        String[] numbers = new String[Math.max(count, 0)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = entity + String.format("%06d", counter.incrementAndGet());
        }
        Outbox.add("coderule", "entity", entity, "numbers", numbers);
        return numbers;
    }
}
