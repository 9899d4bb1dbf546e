/*
 * Drives the onboarding domain services by running one named run file per test through Runs.run
 * and asserting on the output map it returns. The map holds records under "changed", grouped by
 * entity and picked out by id; sent messages under "outbox"; view updates under "view"; recorded
 * service calls under "calls"; the arguments of void methods under "args"; and the return value
 * under "result". A null from changed means the run left that record alone, so assertNull checks
 * that a filter skipped it. The private helpers ids and statuses reduce records to their ids or to
 * an invitation's two send statuses.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Onboarding domain services (D19-D28): info groups, check-in, bills, field initialisation, pre-onboarding, execution, invitations, TSC bills, client lookups. */
class DomainOnbrdJobsTest {

    @Test
    void multiEntityInfoGroupAddsItsNewPageIdsToTheMultiPageList() throws Exception {
        // The expected value is one comma-joined string, so both the order of the page ids and the
        // absence of duplicates are part of the check.
        Map<String, Object> out = Runs.run("d19-sync-multipage-list");
        assertEquals("hcf_canbankcard,hcf_caneduexp,hcf_canfamily,hcf_canprework",
                changed(out, "hom_config", 1).get("businessvalue"));
        // Config record 2 exists in the run but must not be rewritten, so only the multi-entity
        // group's list changes.
        assertNull(changed(out, "hom_config", 2));
    }

    @Test
    void overdueCheckinPutsTheFilteredBillsBackToWaitForReservation() throws Exception {
        Map<String, Object> out = Runs.run("d20-overdue-checkin");
        // Both bills that pass the filter get the same reset, so one loop checks every field on
        // ids 1 and 2.
        for (long id : new long[] {1, 2}) {
            Map<String, Object> bill = changed(out, "hom_onbrdbilltpl", id);
            assertEquals("1", bill.get("preenrollstatus"));
            // The check-in status is reset to a single space rather than an empty string, and the
            // city reference to 0L rather than null, so equality fails on either of those.
            assertEquals(" ", bill.get("checkinstatus"));
            assertEquals("0", bill.get("ischeckinexception"));
            assertNull(bill.get("preeneffectdate"));
            assertEquals(0L, bill.get("onbrdtcity"));
        }
        // Bill 3 is outside the filter and stays absent from "changed".
        assertNull(changed(out, "hom_onbrdbilltpl", 3));
    }

    @Test
    void onlyOnboardedAndBrokenUpBillsCountAsEnrolled() throws Exception {
        // ids keeps the result's order, so the list must be exactly 3 then 4, and no other bill
        // may appear.
        assertEquals(List.of(3L, 4L), ids(Runs.run("d21-enrolled-bills").get("result")));
    }

    @Test
    void enrolledBillHidesTheGivenButtons() throws Exception {
        Map<String, Object> out = Runs.run("d21-enroll-status-view");
        assertEquals(true, out.get("result"));
        // The first view update switches visibility off (value false) for all three keys at once,
        // listed in this order.
        assertEquals(false, views(out).get(0).get("value"));
        assertEquals(List.of("bar_save", "bar_submit", "btn_breakup"), views(out).get(0).get("keys"));
    }

    @Test
    void deleteRemovesTheStoredBillsOfTheIds() throws Exception {
        Map<String, Object> out = Runs.run("d21-delete-bills");
        // The result is the count of deleted bills, 2, and it must match the ids recorded under
        // "deleted" for the bill entity.
        assertEquals(2, out.get("result"));
        assertEquals(Map.of("hom_onbrdbilltpl", List.of(1L, 3L)), out.get("deleted"));
    }

    @Test
    void uniquenessChecksNameOtherActiveUnsyncedBillsOnly() throws Exception {
        Map<String, Object> out = Runs.run("d21-cert-uniq-check");
        // The certificate check returns the int 2 while the phone and email check returns a
        // boolean, so the two results are asserted with different types; each message names the
        // clashing bill numbers, space-separated when there are several.
        assertEquals(2, out.get("result"));
        assertEquals("“证件号码”与已有拟入职人员C0802数据重复，请检查。", views(out).get(0).get("message"));
        out = Runs.run("d21-phone-email-uniq-check");
        assertEquals(true, out.get("result"));
        assertEquals("“联系电话”与已有拟入职人员C0802 C0803数据重复，请检查。", views(out).get(0).get("message"));
    }

    @Test
    void formerEmployeesAreHoldersOfTheTypeWithoutAHiredRelation() throws Exception {
        // The result is keyed by certificate number, and each value maps the employee-type field
        // to the holder's id.
        assertEquals(Map.of("440301198805061234", Map.of("bb_em_tid", 501L)), Runs.run("d21-former-employee").get("result"));
    }

    @Test
    void cadreTypeAndDispatchNumberAreRefusedForANonCadre() throws Exception {
        // errMsgs keeps both refusals in field order, each ending with a semicolon, so the
        // cadre-type message comes first.
        assertEquals(List.of("员工为干部时，才允许填写干部类别;", "员工为干部时，才允许填写任职发文文号;"),
                map(Runs.run("d21-cadre-import-check").get("result")).get("errMsgs"));
    }

    @Test
    void importInitialisationFillsNumbersRehireCompanyDatesAndSingleGradeOrLevel() throws Exception {
        Map<String, Object> out = Runs.run("d22-init-field-values");
        // The void method rewrites the wrappers inside its first argument, so the test reads each
        // wrapper's bizData after the call instead of a return value.
        List<Map<String, Object>> bills = ((List<?>) args(out).get(0)).stream().map(w -> map(map(w).get("bizData")))
                .collect(Collectors.toList());
        Map<String, Object> rehire = bills.get(0);
        Map<String, Object> newHire = bills.get(1);
        // The two bills come out with numbers of different forms: the rehire's carries the entity
        // name and a six-digit sequence, while the new hire's is the OB-IMP form.
        assertEquals("hom_onbrdbillbase000002", rehire.get("billno"));
        assertEquals("OB-IMP-0002", newHire.get("billno"));
        assertEquals("2", rehire.get("viewtype"));
        assertEquals("E00501", rehire.get("ba_em_empnumber"));
        assertEquals(2001L, newHire.get("acompanybo"));
        assertEquals(41L, map(rehire.get("ba_po_ctrworkplace")).get("id"));
        assertEquals("2027-02-10", newHire.get("transdate"));
        // Only one of grade and level is set per bill: the rehire gets grade 5201 with no level,
        // and the new hire gets level 6101.
        assertEquals(5201L, map(rehire.get("ajobgrade")).get("id"));
        assertNull(rehire.get("ajoblevel"));
        assertEquals(6101L, map(newHire.get("ajoblevel")).get("id"));
    }

    @Test
    void idCardDataFillsOnlyEmptyCandidateFieldsAndTheMainCertificate() throws Exception {
        Map<String, Object> out = Runs.run("d22-sync-idcard-to-candidate");
        // Candidate 801 ends with nationality 1020 and gender 1010, the reverse of what 802
        // receives, so 801's existing values win over the ID-card data.
        Map<String, Object> kept = changed(out, "hcf_candidate", 801);
        assertEquals(1020L, map(kept.get("nationality")).get("id"));
        assertEquals(1010L, map(kept.get("gender")).get("id"));
        assertEquals("1990-01-01", kept.get("birthday"));
        Map<String, Object> created = changed(out, "hcf_candidate", 802);
        assertEquals(1010L, map(created.get("nationality")).get("id"));
        assertEquals(1020L, map(created.get("gender")).get("id"));
        // Only certificate 93 receives the ID-card number; certificate 92 stays unchanged.
        assertEquals("440301199202023426", changed(out, "hcf_cancre", 93).get("number"));
        assertNull(changed(out, "hcf_cancre", 92));
    }

    @Test
    void preOnboardingCertificateOfTheSameTypeInAnOpenBatchIsReported() throws Exception {
        // The result is keyed by row index as a string, and only row "1" is reported, with the
        // clashing certificate reference 92.
        Map<String, Object> rows = map(Runs.run("d23-validate-preonbrd").get("result"));
        assertEquals(Set.of("1"), rows.keySet());
        assertEquals(92L, map(map(rows.get("1")).get("certificatenumber")).get("id"));
    }

    @Test
    void batchFieldCheckAnswersEachBillSharingAValueOnce() throws Exception {
        // Bills 41 and 42 share a value, and each appears exactly once in the result, in this
        // order.
        assertEquals(List.of(41L, 42L), ids(Runs.run("d23-batch-valid-field").get("result")));
    }

    @Test
    void executeServiceIsFoundByItsNameIgnoringCase() throws Exception {
        // The lookup result is the fully qualified implementation class name found by a
        // case-insensitive name match.
        assertEquals("kd.hr.hom.business.domain.service.impl.onbrd.BreakUpOnbrdBillExecuteServiceImpl",
                Runs.run("d24-find-execute-service").get("result"));
    }

    @Test
    void breakupIsAllowedOnlyForBillsWaitingToOnboard() throws Exception {
        // Each validation returns an item1/item2 pair: a boolean verdict plus a message that is
        // empty when the verdict is true.
        assertEquals(Map.of("item1", true, "item2", ""), Runs.run("d24-breakup-validate").get("result"));
        assertEquals(Map.of("item1", false, "item2", "只能终止入职流程中的单据。"),
                Runs.run("d24-breakup-validate-onboarded").get("result"));
        assertEquals(Map.of("item1", false, "item2", "暂不支持此操作。"), Runs.run("d24-default-validate").get("result"));
    }

    @Test
    void confirmValidationEndsAtTheLicenceRefusal() throws Exception {
        Map<String, Object> result = map(Runs.run("d24-confirm-validate").get("result"));
        assertEquals(false, result.get("item1"));
        // Only the prefix is compared because the refusal message continues after the entity name.
        assertTrue(((String) result.get("item2")).startsWith("No licence is available for hom_onbrdpersonlist"));
    }

    @Test
    void invitationSendsTheWelcomeMailWithTheSafeLinkThenTheSmsAndConsentsTheTask() throws Exception {
        Map<String, Object> out = Runs.run("d25-send-invite");
        assertEquals(true, out.get("result"));
        // The first outbox entry is the welcome mail, whose content carries the shortened link;
        // the second, at index 1, is the SMS.
        assertEquals("<p>欢迎加入！请点击 https://hr.example.com/s/Ab3dE9 登录完成入职资料。</p>", outbox(out).get(0).get("content"));
        assertEquals(List.of("li.ming@example.com"), outbox(out).get(0).get("receiver"));
        assertEquals("sms", outbox(out).get(1).get("notifyType"));
        // The fourth argument (index 3) of the short-link call is the login-type map, listing
        // three channels comma-joined.
        assertEquals(Map.of("loginType", "wechat,phone,email"), args(out, "hbss.IHBSSSafeUrlService.longToShortByConfigByArg").get(0).get(3));
        // batchConsentTask receives a list holding the task id 611, then 20L, then an empty
        // string.
        assertEquals(List.of(List.of(611L), 20L, ""), args(out, "hrcs.IHRCSActivityService.batchConsentTask").get(0));
    }

    @Test
    void workTableCountsInvitationsWithAnAssignedInvitationActivity() throws Exception {
        // Both runs count 1, so a missing process instance does not drop the invitation from the
        // count.
        assertEquals(1, Runs.run("d25-worktable-invite-count").get("result"));
        assertEquals(1, Runs.run("d25-worktable-invite-no-instance").get("result"));
    }

    @Test
    void loginRemindersRecordEachSentReminderAndRaiseItsCount() throws Exception {
        Map<String, Object> out = Runs.run("d25-worktable-remind-login");
        // Two reminders go out; the counters move from 0 to 1 for invite 51 and from 2 to 3 for
        // invite 52, while invite 53 is skipped.
        assertEquals(2, outbox(out).size());
        assertEquals(1, ((Number) changed(out, "hom_invitesendbill", 51).get("remindnum")).intValue());
        assertEquals(3, ((Number) changed(out, "hom_invitesendbill", 52).get("remindnum")).intValue());
        assertNull(changed(out, "hom_invitesendbill", 53));
        // Each reminder record links back through inductioninvite, so the set must be exactly
        // invites 51 and 52.
        assertEquals(Set.of(51L, 52L), rows(out, "hom_remindinfo").stream().map(r -> r.get("inductioninvite")).collect(Collectors.toSet()));
    }

    @Test
    void sentInvitationsAreMarkedAndEachChannelOnlyWhenItsRouteWorks() throws Exception {
        Map<String, Object> out = Runs.run("d25-update-invite-datas");
        // statuses lists the welcome-letter status then the message status; invite 82 keeps "1" on
        // both channels while its overall sendstatus still becomes "2".
        assertEquals(List.of("2", "2"), statuses(changed(out, "hom_invitesendbill", 81)));
        assertEquals(List.of("1", "1"), statuses(changed(out, "hom_invitesendbill", 82)));
        assertEquals(List.of("2", "2"), statuses(changed(out, "hom_invitesendbill", 83)));
        assertEquals("2", changed(out, "hom_invitesendbill", 82).get("sendstatus"));
    }

    @Test
    void breakupMessagesArePublishedForTscBillsOnly() throws Exception {
        List<Map<String, Object>> sent = outbox(Runs.run("d26-send-breakup-msg"));
        // Only two of the bills publish a message, and the queue name is compared in full.
        assertEquals(2, sent.size());
        assertEquals("kd.hr.service.message.tsc.tspr.breakuponbrd_queue", sent.get(0).get("queue"));
        assertTrue(((String) sent.get(0).get("message")).contains("\"appFileId\":7001"));
        // The JSON bodies are checked by substring for appFileId 7001 and 7003, so the bill in
        // between is the non-TSC one that is skipped.
        assertTrue(((String) sent.get(1).get("message")).contains("\"appFileId\":7003"));
    }

    @Test
    void incomingBreakupBreaksUpTheOpenBillOfTheApplicationFile() throws Exception {
        Map<String, Object> out = Runs.run("d26-handle-breakup-msg");
        Map<String, Object> bill = changed(out, "hom_onbrdbilltpl", 1);
        // The open bill becomes enrollstatus "4" and takes the incoming break-up reason 1020; the
        // single changed row shows no other bill was touched.
        assertEquals("4", bill.get("enrollstatus"));
        assertEquals(1020L, bill.get("breakupreason"));
        assertEquals(1, rows(out, "hom_onbrdbilltpl").size());
    }

    @Test
    void createdBillIsStoredWithANewId() throws Exception {
        List<Map<String, Object>> created = rows(Runs.run("d27-create-onbrd-bill"), "hom_onbrdbilltpl");
        assertEquals(1, created.size());
        // The stored bill keeps its given number and is assigned the new id 1000001.
        assertEquals("OB-0003", created.get(0).get("billno"));
        assertEquals(1000001L, created.get(0).get("id"));
    }

    @Test
    void updatedBillReplacesTheStoredOne() throws Exception {
        Map<String, Object> bill = changed(Runs.run("d27-update-onbrd-bill"), "hom_onbrdbilltpl", 2);
        // The stored bill 2 now carries the phone and effective date from the update.
        assertEquals("+86-13900139002", bill.get("phone"));
        assertEquals("2026-08-03", bill.get("b_effectivedate"));
    }

    @Test
    void clientLookupsReadOnlyTheMatchingCurrentRecords() throws Exception {
        // Ids are compared in returned order, which is not sorted: the quit relations come back as
        // 72 then 71.
        assertEquals(List.of(61L, 62L), ids(Runs.run("d28-percre-by-numbers").get("result")));
        assertEquals(List.of(3001L, 3003L), ids(Runs.run("d28-adminorg-by-ids").get("result")));
        assertEquals(List.of(501L, 503L), ids(Runs.run("d28-employee-by-globalperson").get("result")));
        assertEquals(List.of(72L, 71L), ids(Runs.run("d28-quit-empentrel").get("result")));
    }

    @Test
    void clientLookupsKeepTheLatestRecordPerKey() throws Exception {
        // These lookups return maps keyed by the lookup key as a string, and each value is the
        // single latest record for that key.
        Map<String, Object> posorg = map(Runs.run("d28-last-empposorgrel").get("result"));
        assertEquals(82L, map(posorg.get("501")).get("id"));
        Map<String, Object> hired = map(Runs.run("d28-last-hired-empentrel").get("result"));
        assertEquals(72L, map(hired.get("E00501")).get("id"));
        assertEquals(73L, map(hired.get("E00502")).get("id"));
        assertEquals(92L, map(map(Runs.run("d28-person-model-id").get("result")).get("10")).get("id"));
    }

    /**
     * Converts each record's Number id to a long and keeps the list order; any non-numeric id
     * makes the cast throw.
     */
    private static List<Long> ids(Object records) {
        return ((List<?>) records).stream().map(r -> ((Number) map(r).get("id")).longValue()).collect(Collectors.toList());
    }

    /**
     * The order is fixed as welcome letter, then invitation message, to match the paired expected
     * lists.
     */
    private static List<Object> statuses(Map<String, Object> invite) {
        return List.of(invite.get("welcomelettersendstatus"), invite.get("invitemessagesendstatus"));
    }
}
