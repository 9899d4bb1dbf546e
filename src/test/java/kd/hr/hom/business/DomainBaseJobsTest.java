/*
 * Runs base domain-service scenarios, covering base data, configuration, data locks, the rule
 * engine, messages, positions, candidates, change records and activities, and checks each outcome
 * map. Results keyed by record id come back with string keys, so the assertions compare against
 * Set.of("11", "12") and similar. The two private helpers walk a change record's paramentry rows:
 * one lists the row entities in order, and the other decodes the JSON after-image of one entity.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Base domain services (D1-D9): base data, config, locks, rule engine, messages, hbpm, hcf, change records, activities. */
class DomainBaseJobsTest {

    @Test
    void baseDataLookupsKeyRecordsAndRepliesByIdJobAndAdminOrg() throws Exception {
        // Replies are keyed by the record id as a string, not as a number.
        assertEquals(Set.of("11", "12"), result(Runs.run("d1-base-data-by-ids")).keySet());
        Map<String, Object> jobs = result(Runs.run("d1-job-level-grade-range"));
        assertEquals(Set.of("2001", "2002"), jobs.keySet());
        assertEquals(51L, map(jobs.get("2001")).get("joblevelScmid"));
        assertEquals(2, ((List<?>) map(jobs.get("2001")).get("joblevelRanges")).size());
        // Job 2002 has no grade scheme, so jobgradeScmid is 0 rather than missing.
        assertEquals(0L, map(jobs.get("2002")).get("jobgradeScmid"));
        // Each admin org id maps to its company id, here 301 to 9300 and 302 to 9310.
        assertEquals(Map.of("301", 9300L, "302", 9310L), result(Runs.run("d1-company-by-admin-org")));
        assertEquals(true, Runs.run("d1-is-exists-number").get("result"));
    }

    @Test
    void homConfigValuesAreReadByBusinessKey() throws Exception {
        assertEquals(List.of("13800000001", "13800000002"), Runs.run("d2-conf-val-list").get("result"));
        assertEquals(Set.of("ba_em_name", "phone", "peremail"), new HashSet<>((List<?>) Runs.run("d2-config-set").get("result")));
        assertEquals("phone,certificatenumber", Runs.run("d2-desensitize-config").get("result"));
        // A missing config entity gives an empty list rather than an error.
        assertEquals(List.of(), Runs.run("d2-config-entity-missing").get("result"));
    }

    @Test
    void locksAreTakenAndReleasedByTheirHolderOnly() throws Exception {
        // Lock 102 is already held, so only 101 and 103 are taken.
        assertEquals(Map.of("101", true, "102", false, "103", true), result(Runs.run("d3-batch-lock")));
        Map<String, Object> out = Runs.run("d3-batch-release");
        // Release fails only for 103, and the mutex rows 1 and 2 are deleted.
        assertEquals(Map.of("101", true, "102", true, "103", false), result(out));
        assertEquals(Map.of("standin_datamutex", List.of(1L, 2L)), out.get("deleted"));
        // When the lock cannot be taken, the call returns false and shows a "tip" view.
        out = Runs.run("d3-require-lock");
        assertEquals(false, out.get("result"));
        assertEquals("tip", views(out).get(0).get("type"));
    }

    @Test
    void ruleEngineAnswersTheFirstFiredRuleOrAllOfThem() throws Exception {
        Map<String, Object> out = Runs.run("d4-rule-result");
        assertEquals(801L, map(result(out).get("result")).get("id"));
        // The engine request carries the app "hom" and the business unit number "ORG1".
        Map<String, Object> request = map(args(out, "brm.IBRMRuleService.callRuleEngine").get(0).get(0));
        assertEquals("hom", request.get("bizApp"));
        assertEquals("ORG1", request.get("buNumber"));
        List<?> rules = (List<?>) Runs.run("d4-rule-result-list").get("result");
        // The list form returns every fired rule in order, here permissions "N" then "Y".
        assertEquals(List.of("N", "Y"), rules.stream().map(r -> map(r).get("permission")).collect(Collectors.toList()));
    }

    @Test
    void messagesGoOutThroughTheChannelOfTheSceneTemplate() throws Exception {
        assertEquals("OBD021", Runs.run("d5-template-number").get("result"));
        Map<String, Object> sms = outbox(Runs.run("d5-send-sms")).get(0);
        assertEquals("张伟您好，请于2026-07-01前完成星海科技入职资料收集。", sms.get("content"));
        assertEquals(List.of("13800000001"), map(sms.get("params")).get("phone"));
        Map<String, Object> out = Runs.run("d5-send-email");
        // Each email gets its own receiver list, and no service call is recorded.
        assertEquals(List.of(List.of("zhangwei@example.com"), List.of("wangfang@example.com")),
                outbox(out).stream().map(m -> m.get("receiver")).collect(Collectors.toList()));
        assertEquals(List.of(), out.get("calls"));
        List<Map<String, Object>> requests = outbox(Runs.run("d5-platform-message"));
        // One platform request is made per person, each with its own personname parameter.
        assertEquals(List.of("李强", "赵敏", "孙磊"), requests.stream()
                .map(m -> map(map(m.get("request")).get("templateParams")).get("personname")).collect(Collectors.toList()));
    }

    @Test
    void positionLookupsKeyJobRangesByVidAndLoadTheRequestedVersions() throws Exception {
        assertEquals(Set.of("8001", "8002"), result(Runs.run("d6-position-job-range")).keySet());
        List<?> positions = (List<?>) Runs.run("d6-positions-by-vids").get("result");
        // Positions come back in the order of the requested vids.
        assertEquals(List.of(8001L, 8002L), positions.stream().map(p -> map(p).get("id")).collect(Collectors.toList()));
    }

    @Test
    void candidatesAreReadSavedAndCopiedOntoTheBill() throws Exception {
        Map<String, Object> out = Runs.run("d7-candidate-to-bill");
        // Bill 1 takes the candidate's phone and name, and bill 2 is left unsaved.
        assertEquals("13800001111", changed(out, "hom_onbrdbillbase", 1).get("phone"));
        assertEquals("张维", changed(out, "hom_onbrdbillbase", 1).get("ba_em_name"));
        assertNull(changed(out, "hom_onbrdbillbase", 2));
        out = Runs.run("d7-save-candidates");
        // The result is keyed by candidate number, while three candidate rows are saved.
        assertEquals(Set.of("CAN-0203", "CAN-0204"), result(out).keySet());
        assertEquals(3, ((List<?>) map(out.get("changed")).get("hcf_candidate")).size());
        Map<String, Object> rows = result(Runs.run("d7-read-candidate-rows"));
        assertEquals(2, ((List<?>) rows.get("201")).size());
        assertEquals(Set.of("201", "202"), rows.keySet());
        out = Runs.run("d7-save-bill-fields");
        assertEquals("zhangwei@example.com", changed(out, "hom_onbrdbilltpl", 1).get("peremail"));
        // Saving bill fields also moves modifytime off its earlier value.
        assertNotEquals("2020-01-01", changed(out, "hom_onbrdbilltpl", 1).get("modifytime"));
    }

    @Test
    void onboardingBillsAddPersonRowsToTheirChangeRecords() throws Exception {
        Map<String, Object> out = Runs.run("d8-chg-record-rows");
        // Record 9101 gets six person-row entities and record 9102 three, always in this order.
        assertEquals(List.of("hrpi_employee", "hrpi_empcadre", "hrpi_empjobrel", "hrpi_trialperiod", "hrpi_emptutor", "hrpi_perserlen"),
                rowEntities(changed(out, "hpfs_chgrecord", 9101)));
        assertEquals(List.of("hrpi_employee", "hrpi_empjobrel", "hrpi_perserlen"), rowEntities(changed(out, "hpfs_chgrecord", 9102)));
        Map<String, Object> serviceLength = dataAfter(changed(out, "hpfs_chgrecord", 9102), "hrpi_perserlen");
        assertEquals("2019-03-01", serviceLength.get("firstjoincomdate"));
        // The after-image carries the first join date and adjustcomtime 36.
        assertEquals(36, serviceLength.get("adjustcomtime"));
        assertEquals("张伟", dataAfter(changed(out, "hpfs_chgrecord", 9101), "hrpi_employee").get("name"));
        // handleEmpJobRel receives billData holding only bill 1.
        List<?> sent = (List<?>) map(args(out, "hpfs.IHPFSJobPostChgService.handleEmpJobRel").get(0).get(0)).get("billData");
        assertEquals(List.of(1L), sent.stream().map(b -> map(b).get("id")).collect(Collectors.toList()));
    }

    @Test
    void activitiesAreCheckedTransferredAssignedAndCommitted() throws Exception {
        // The check fails, reports status "4" as not accepted, and lists activity 603 as linked.
        Map<String, Object> check = result(Runs.run("d9-activity-check"));
        assertEquals(false, check.get("IS_SUCCESS"));
        assertEquals(List.of("4"), check.get("NO_ACCEPTED_STATUS"));
        assertEquals(List.of(603L), check.get("LINK_SSC_ACTIVITY_IDS"));
        Map<String, Object> out = Runs.run("d9-transfer-form");
        // Transfer passes the task ids, the receiving user 88 and the reason, then sends template
        // OBD015.
        assertEquals(List.of(List.of(901L), 88L, "出差中，请代为处理"), args(out, "hrcs.IHRCSActivityService.batchTransferTask").get(0));
        assertEquals("OBD015", map(outbox(out).get(0).get("request")).get("templateNumber"));
        out = Runs.run("d9-assign-form");
        // Assign passes the task ids, the user ids 88 and 89 and the note.
        assertEquals(List.of(List.of(902L), List.of(88L, 89L), "请协助完成预约"), args(out, "hrcs.IHRCSActivityService.batchAssignTask").get(0));
        assertEquals(List.of(List.of(901L, 902L), ""), args(Runs.run("d9-commit"), "hrcs.IHRCSActivityService.batchConsentTask").get(0));
        // When a task has already been handled, the error names that task.
        assertEquals("kd.bos.exception.KDBizException: 任务902已被他人处理", Runs.run("d9-commit-refused").get("error"));
    }

    @Test
    void smsTemplateOfAChannelOutsideMessageChannelIsSkippedAsSent() throws Exception {
        // A template whose channel is not message channel sends nothing but still returns true.
        Map<String, Object> out = Runs.run("d5-channel-off");
        assertEquals(true, out.get("result"));
        assertEquals(List.of(), outbox(out));
    }

    @Test
    void plainSmsReachesWhitelistedPhonesOnlyAndReportsSuccessEitherWay() throws Exception {
        assertEquals(List.of("13800000001"), outbox(Runs.run("d5-send-raw-sms")).get(0).get("phone"));
        // A phone that is not on the whitelist is not sent to, yet the result is still true.
        Map<String, Object> out = Runs.run("d5-sms-whitelist");
        assertEquals(true, out.get("result"));
        assertEquals(List.of(), outbox(out));
    }

    @Test
    void failedRuleSceneAnswersAnEmptyResult() throws Exception {
        // A failed rule scene gives an empty map, not null.
        assertEquals(Map.of(), Runs.run("d4-rule-failed").get("result"));
    }

    @Test
    void cachedPageValueWinsOverTheStoredConfig() throws Exception {
        assertEquals("ba_em_name", Runs.run("d2-config-cached").get("result"));
    }

    @Test
    void listTransferOpensThePickerOnlyWhenEveryRowLocksAndDefersTheHandOff() throws Exception {
        assertEquals("hom_transferuser", views(Runs.run("d9-show-transfer")).get(0).get("formId"));
        assertEquals("王芳的数据正在被处理，无法执行“转交”操作。", views(Runs.run("d9-show-transfer-locked")).get(0).get("message"));
        // The hand-off is deferred: the first view is the batchAssignTask action and the second is
        // the please-refresh tip.
        List<Map<String, Object>> deferred = views(Runs.run("d9-assign-list"));
        assertEquals("batchAssignTask", deferred.get(0).get("name"));
        assertEquals("转交中，请稍后刷新数据。", deferred.get(1).get("message"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rowEntities(Map<String, Object> record) {
        return ((List<Map<String, Object>>) record.get("paramentry")).stream()
                .map(row -> map(row.get("paramchgentity")).get("number")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dataAfter(Map<String, Object> record, String entity) {
        return ((List<Map<String, Object>>) record.get("paramentry")).stream()
                .filter(row -> entity.equals(map(row.get("paramchgentity")).get("number")))
                .map(row -> map(com.alibaba.fastjson.JSON.parseObject((String) row.get("paramdataafter_tag"))))
                .findFirst().orElse(null);
    }
}
