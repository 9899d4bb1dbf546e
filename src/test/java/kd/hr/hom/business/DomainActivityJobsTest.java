/*
 * Runs domain-service scenarios for onboarding activities and information collection and checks
 * what each run wrote, deleted, sent or passed on. Calls to hrcs activity methods are read through
 * args by method name, new rows through rows, updated rows through changed, and sent messages
 * through the outbox. Stored bills keep their sub-rows as entry lists, so the private helpers pull
 * ids, group statuses, field numbers or URL query parameters out of them for assertions. In these
 * assertions a group status of "2" marks a completed group and "1" an open one.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Domain services of activities and information collection (D10-D18), each run from the start. */
class DomainActivityJobsTest {

    @Test
    void consentsTheProcessingInstanceOfTheActivityOnEachBill() throws Exception {
        // args(...).get(0) is the argument list of the first batchConsentTask call: the task ids
        // of the bill's activities and an empty string.
        Map<String, Object> out = Runs.run("d10-consent-tasks");
        assertEquals(List.of(List.of(902L, 904L), ""), args(out, "hrcs.IHRCSActivityService.batchConsentTask").get(0));
        // Consent also marks the activity row as handled by the candidate, with the flag "1".
        assertEquals("1", changed(out, "hom_active", 601).get("iscandidatehandle"));
        assertEquals(true, result(out).get("success"));
    }

    @Test
    void autoConsentActsAsTheFirstHandlerOfTheProcessingInstance() throws Exception {
        Map<String, Object> out = Runs.run("d10-auto-consent");
        // Auto consent adds the first handler's id (77) between the task ids and the empty string.
        assertEquals(List.of(List.of(905L), 77L, ""), args(out, "hrcs.IHRCSActivityService.batchConsentTask").get(0));
    }

    @Test
    void terminatesOpenInstancesAndAbandonsTheFlowOfEachBill() throws Exception {
        Map<String, Object> out = Runs.run("d10-terminate-tasks");
        // All three open instances are terminated in a single batch call, not one call per
        // instance.
        assertEquals(List.of(List.of(902L, 903L, 905L), ""), args(out, "hrcs.IHRCSActivityService.batchTerminateTask").get(0));
        out = Runs.run("d10-abandon-flows");
        // Abandoning flows sends one outbox entry per bill, carrying that bill's flow instance id,
        // in bill order.
        assertEquals(List.of(880001L, 880003L),
                outbox(out).stream().map(m -> m.get("instanceId")).collect(Collectors.toList()));
    }

    @Test
    void hcdmActivityWritesInstanceDeadlineAndOrgOnTheOverviewEntry() throws Exception {
        Map<String, Object> out = Runs.run("d10-overview-update");
        // The first entry of the overview's entryentity gets the instance, the deadline and the
        // org, which is stored as a reference map.
        Map<String, Object> entry = entries(changed(out, "hom_activityoverview", 502), "entryentity").get(0);
        assertEquals(931L, entry.get("activityins"));
        assertEquals("2024-05-07 09:00:00", entry.get("latestdeadline"));
        assertEquals(101L, ((Map<?, ?>) entry.get("org")).get("id"));
        // Overview 501 is not in the changed set, so only the overview of the triggering bill is
        // saved.
        assertNull(changed(out, "hom_activityoverview", 501));
    }

    @Test
    void handlerUrlOpensThePageOfTheBoundBill() throws Exception {
        // The URL's query is split into a map, so formId, pkId and caption can be checked one by
        // one.
        Map<String, String> collect = query(Runs.run("d10-handler-url"));
        assertEquals("hom_collectmanagesub", collect.get("formId"));
        assertEquals("7001", collect.get("pkId"));
        assertEquals("信息采集-张伟", collect.get("caption"));
        // A cooperation task opens the cooperation bill and also passes its cooperationId.
        Map<String, String> cooperation = query(Runs.run("d10-handler-url-cooperation"));
        assertEquals("hom_salaryhandle", cooperation.get("formId"));
        assertEquals("6802", cooperation.get("pkId"));
        assertEquals("602", cooperation.get("cooperationId"));
        assertEquals("薪酬定级-李娜", cooperation.get("caption"));
    }

    @Test
    void auditNodesAreCompleteOnlyWhenEachPendingOneIsSkippedOrConsented() throws Exception {
        // A pending audit node gives false, and a bill without any audit flow also gives false.
        assertEquals(true, Runs.run("d10-audit-complete").get("result"));
        assertEquals(false, Runs.run("d10-audit-pending").get("result"));
        assertEquals(false, Runs.run("d10-has-audit-flow").get("result"));
    }

    @Test
    void workbenchListsTheBillsOfTheStatusInTheAdminOrgs() throws Exception {
        // Only bills 1 and 4 match both the status and the admin orgs.
        assertEquals(List.of(1L, 4L), Runs.run("d10-worktable-bills").get("result"));
    }

    @Test
    void collectManageTriggerReplacesTheCollectRecordWithTheMatchedTemplate() throws Exception {
        // The new collect row's id is the run's result, and the old record 7001 is deleted.
        Map<String, Object> out = Runs.run("d11-collect-manage");
        Map<String, Object> collect = rows(out, "hom_collect").get(0);
        assertEquals(out.get("result"), collect.get("id"));
        assertEquals(List.of(7001L), deleted(out, "hom_collect"));
        assertEquals(8101L, collect.get("collectins"));
        assertEquals(3011L, collect.get("collectconfighis"));
        assertEquals("1", collect.get("templateresult"));
        // "0/2" reads as zero groups submitted out of the template's two, which matches the two
        // group-status entries.
        assertEquals("0/2", collect.get("submitpro"));
        assertEquals(2, entries(rows(out, "hom_collectgroupstatus").get(0), "infogroupentry").size());
    }

    @Test
    void collectApproveWithoutApprovalFieldsRemitsAndConsentsTheTask() throws Exception {
        // With no approval fields, approval ends at status "5", writes a log row for collect 7001
        // and consents task 8102.
        Map<String, Object> out = Runs.run("d11-collect-approve");
        assertEquals("5", changed(out, "hom_collect", 7001).get("approvestatus"));
        assertEquals(7001L, rows(out, "hom_collectapprovelog").get(0).get("collectactivity"));
        assertEquals(List.of(List.of(8102L), ""), args(out, "hrcs.IHRCSActivityService.batchConsentTask").get(0));
    }

    @Test
    void acceptManageBuildsAMissingCollectRecordFromTheDefaultTemplate() throws Exception {
        // A record built from the default template 301 has templateresult "0", while a matched
        // template gives "1" (see the collect-manage test).
        Map<String, Object> out = Runs.run("d11-accept-manage");
        Map<String, Object> collect = rows(out, "hom_collect").get(0);
        assertEquals("10", collect.get("acceptstatus"));
        assertEquals(8103L, collect.get("accteptins"));
        assertEquals(301L, ((Map<?, ?>) collect.get("collectconfig")).get("id"));
        assertEquals("0", collect.get("templateresult"));
    }

    @Test
    void inviteTriggerCreatesTheInviteBillFromTheEnabledDefaults() throws Exception {
        // The previous invite bill 8801 is deleted and a new one is built with the new instance.
        Map<String, Object> out = Runs.run("d11-invite-manage");
        Map<String, Object> invite = rows(out, "hom_invitesendbill").get(0);
        assertEquals(List.of(8801L), deleted(out, "hom_invitesendbill"));
        assertEquals(8104L, invite.get("inviteins"));
        assertEquals(42L, ((Map<?, ?>) invite.get("welcomelettertpl")).get("id"));
        // With no enabled default, guidetpl is null, and the message template is stored as the
        // string "71" rather than as a reference.
        assertNull(invite.get("guidetpl"));
        assertEquals(61L, ((Map<?, ?>) invite.get("loginscheme")).get("id"));
        assertEquals("71", invite.get("sendinvitemessagetpl"));
        assertEquals("1", invite.get("sendstatus"));
    }

    @Test
    void inviteTriggerTakesEachTemplateFromItsOwnRuleScene() throws Exception {
        // When a rule scene picks the template, loginscheme is stored as the bare id 62 rather
        // than as a reference map with an id.
        Map<String, Object> invite = rows(Runs.run("d11-invite-manage-rules"), "hom_invitesendbill").get(0);
        assertEquals(52L, ((Map<?, ?>) invite.get("guidetpl")).get("id"));
        assertEquals(62L, invite.get("loginscheme"));
        assertEquals(72L, invite.get("loginremindmessagetpl"));
    }

    @Test
    void appointmentAndCheckinTriggersPutTheBillInWaitingState() throws Exception {
        // Both triggers set their status to "1" and save their instance id on the bill.
        Map<String, Object> bill = changed(Runs.run("d11-appointment"), "hom_onbrdbilltpl", 2);
        assertEquals("1", bill.get("preenrollstatus"));
        assertEquals(8105L, bill.get("preins"));
        bill = changed(Runs.run("d11-checkin"), "hom_onbrdbilltpl", 1);
        assertEquals("1", bill.get("checkinstatus"));
        assertEquals(8106L, bill.get("checkinins"));
    }

    @Test
    void matchingBindsOnlyAnEnabledTemplateToTheCollectRecord() throws Exception {
        // On a match, collect 7002 gets config 301 and a "0/2" progress; a disabled template
        // returns false and saves nothing.
        Map<String, Object> out = Runs.run("d12-match-template");
        assertEquals(true, out.get("result"));
        assertEquals(301L, changed(out, "hom_collect", 7002).get("collectconfig"));
        assertEquals("0/2", changed(out, "hom_collect", 7002).get("submitpro"));
        out = Runs.run("d12-template-disabled");
        assertEquals(false, out.get("result"));
        assertTrue(((Map<?, ?>) out.get("changed")).isEmpty());
    }

    @Test
    void groupCatalogueAddsNewFormsAsGroupsAndAppendsNewFields() throws Exception {
        Map<String, Object> out = Runs.run("d13-group-catalogue");
        // Collectors.toMap throws IllegalStateException on a repeated entitynumber, so this also
        // checks that each form appears as only one group.
        Map<String, Map<String, Object>> groups = rows(out, "hom_bdinfogroup").stream()
                .collect(Collectors.toMap(g -> (String) g.get("entitynumber"), g -> g));
        assertEquals(List.of("phone"), fieldNumbers(groups.get("hom_canbaseinfo_c")));
        assertEquals(true, groups.get("hom_caneduexp").get("multipleentity"));
        assertEquals(List.of("name", "gender"), fieldNumbers(groups.get("hom_candidate_c")));
        // Exactly three groups exist after the run, one per form.
        assertEquals(3, groups.size());
    }

    @Test
    void submitProgressCountsTheCompletedGroupsOfTheTemplate() throws Exception {
        Map<String, Object> out = Runs.run("d13-submit-progress");
        // Progress counts completed groups against the template's group count, "2/3" here; collect
        // 7002 is left unsaved.
        assertEquals("2/3", changed(out, "hom_collect", 7001).get("submitpro"));
        assertNull(changed(out, "hom_collect", 7002));
    }

    @Test
    void noticesTextOnlyCandidatesWhoseEntryIsWithinThreeDays() throws Exception {
        // Only collect 7001 is within three days, so it alone is flagged and texted, and the
        // outbox holds one message.
        Map<String, Object> out = Runs.run("d13-notice-candidates");
        assertEquals("1", changed(out, "hom_collect", 7001).get("sendtext"));
        assertNull(changed(out, "hom_collect", 7002));
        assertEquals(1, outbox(out).size());
        assertEquals("张伟您好，请在入职前提交入职资料。", outbox(out).get(0).get("content"));
    }

    @Test
    void workbenchCountsCollectsWhoseCollectionTaskIsAssigned() throws Exception {
        assertEquals(2, Runs.run("d13-worktable-count").get("result"));
    }

    @Test
    void completingGroupsMarksOnlyTheListedGroupsComplete() throws Exception {
        Map<String, Object> out = Runs.run("d14-complete-groups");
        // Only the first and third groups, the listed ones, become "2"; status row 7102 is not
        // saved.
        assertEquals(List.of("2", "1", "2"), statuses(changed(out, "hom_collectgroupstatus", 7101)));
        assertNull(changed(out, "hom_collectgroupstatus", 7102));
    }

    @Test
    void completingAGroupOfACollectWithoutStatusRowsCreatesThemFirst() throws Exception {
        // With no status rows yet, one is created for collect 7002 and then only the second group
        // is set to "2".
        Map<String, Object> out = Runs.run("d14-complete-new-status");
        Map<String, Object> status = rows(out, "hom_collectgroupstatus").get(0);
        assertEquals(7002L, status.get("collectactivity"));
        assertEquals(List.of("1", "2", "1"), statuses(status));
    }

    @Test
    void aiCertLogsRecordTheRecognitionOfIdCardSidesAndCardImages() throws Exception {
        Map<String, Object> out = Runs.run("d15-ai-cert-log");
        // Logs are keyed by uid: id-card sides use the data id plus the side name, and attachments
        // use "att-" plus the attachment id.
        Map<String, Map<String, Object>> logs = rows(out, "hom_collect_aicertlog").stream()
                .collect(Collectors.toMap(l -> (String) l.get("uid"), l -> l));
        assertEquals(Set.of("5101idCardPortrait", "5101idCardEmblem", "att-5301", "att-5302"), logs.keySet());
        assertEquals(true, logs.get("5101idCardEmblem").get("success"));
        assertEquals(true, logs.get("att-5301").get("success"));
        // att-5302's success is null rather than false, and only three recognition calls are
        // recorded for the four logs.
        assertNull(logs.get("att-5302").get("success"));
        assertEquals(3, args(out, "hraic.ICertificateRecognitionService.recognitionCertificate").size());
        // the log of an education attachment the candidate removed goes, the kept one stays
        assertEquals(Map.of("hom_collect_aicertlog", List.of(9902L)), Runs.run("d15-ai-cert-stale-edu").get("deleted"));
    }

    @Test
    void pageResultsReplaceTheLogsOfTheirDataRow() throws Exception {
        Map<String, Object> out = Runs.run("d15-save-from-page");
        // Logs 9911 and 9912 of the data row are deleted before the page's three results are saved
        // in their place.
        assertEquals(Map.of("hom_collect_aicertlog", List.of(9911L, 9912L)), out.get("deleted"));
        List<Map<String, Object>> logs = rows(out, "hom_collect_aicertlog");
        assertEquals(List.of(true, false, true), logs.stream().map(l -> l.get("success")).collect(Collectors.toList()));
        assertEquals("图片模糊", logs.get(1).get("errormsg"));
        // Every new log has dataid 7711, onbrdid 51, groupid 2001 and an empty url.
        assertTrue(logs.stream().allMatch(l -> l.get("dataid").equals(7711L) && l.get("onbrdid").equals(51L)
                && l.get("groupid").equals(2001L) && "".equals(l.get("url"))));
    }

    @Test
    void acceptListHasAnEntryPerRecheckedCredentialCertificateAndPriorJob() throws Exception {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> entries = (List<Map<String, Object>>) Runs.run("d16-accept-list").get("result");
        // The order is fixed: id-card sides, then education certificates as "school-certificate",
        // then degree certificates as "certificate-school", then the prior job's termination
        // proof.
        assertEquals(List.of("居民身份证_人像面照片", "护照_人像面照片", "浙江大学-毕业证书", "浙江大学-学位证书",
                "杭州第二中学-结业证书", "毕业证书-浙江大学", "毕业证书-杭州第二中学", "杭州某科技有限公司离职证明"),
                entries.stream().map(e -> e.get("fieldName")).collect(Collectors.toList()));
        // The fourth entry, the degree certificate, keeps its source entry id 54012.
        assertEquals(54012L, entries.get(3).get("entryId"));
    }

    @Test
    void completeCollectMarksEveryGroupOfTheConfigComplete() throws Exception {
        Map<String, Object> out = Runs.run("d17-complete-collect");
        // Groups of the collect's config become "2", and the third entry stays "1".
        assertEquals(List.of("2", "2", "1"), statuses(changed(out, "hom_collectgroupstatus", 7101)));
        assertNull(changed(out, "hom_collectgroupstatus", 7102));
    }

    @Test
    void cooperationTasksComeWithTheirInstanceIds() throws Exception {
        // item2 lists the instance ids 901 and 903, next to the two tasks in item1.
        Map<String, Object> result = result(Runs.run("d18-cooperation-instances"));
        assertEquals(List.of(901L, 903L), result.get("item2"));
        assertEquals(2, ((List<?>) result.get("item1")).size());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> deleted(Map<String, Object> out, String entity) {
        return (List<Object>) ((Map<String, Object>) out.get("deleted")).get(entity);
    }

    /**
     * Lists each infogroupentry's status in entry order, so a test can compare the whole sequence
     * at once.
     */
    private static List<Object> statuses(Map<String, Object> groupStatus) {
        return entries(groupStatus, "infogroupentry").stream().map(e -> e.get("infogroupstatus")).collect(Collectors.toList());
    }

    /**
     * Lists each infogroupfield's fieldnumber in entry order.
     */
    private static List<Object> fieldNumbers(Map<String, Object> group) {
        return entries(group, "infogroupfield").stream().map(f -> f.get("fieldnumber")).collect(Collectors.toList());
    }

    /**
     * Splits the text after the first '?' on '&' and each pair at its first '='. No URL decoding
     * is done, so captions compare raw. A pair with no '=' throws StringIndexOutOfBoundsException,
     * and a repeated key keeps its last value. Example: "x?formId=a&pkId=7001" gives {formId=a,
     * pkId=7001}.
     */
    private static Map<String, String> query(Map<String, Object> out) {
        String url = (String) out.get("result");
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return params;
    }
}
