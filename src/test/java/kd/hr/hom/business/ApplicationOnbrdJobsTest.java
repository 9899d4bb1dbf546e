/*
 * Drives named scenarios through Runs.run and checks the map each run returns. That map holds the
 * run's result, the records it changed by entity and id, the calls it made to other services, the
 * views it showed and the messages it put in its outbox. The private helpers each pick one slice
 * of that map, such as the first showForm view, notification texts, call names or outbox entries
 * of one kind, so each test reads as a list of expectations. Tests follow the services A1 to A7 in
 * order.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Application services A1-A7: onboarding bills, break-up, confirmation, start-up, reservation and common checks. */
@SuppressWarnings("unchecked")
class ApplicationOnbrdJobsTest {

    /**
     * Expected failReason for every row of the confirm scenario; it names the form and a requested
     * count of two, the same as the number of rows the test checks.
     */
    private static final String LICENCE_REFUSAL =
            "No licence is available for hom_onbrdpersonlist of application 1WXB5G9/BL46 (2 requested).";

    /**
     * Returns the first view whose kind is showForm, or null when the run showed none; callers
     * dereference it directly, so a run that shows no form fails with a NullPointerException
     * rather than an assertion message.
     */
    private static Map<String, Object> shownForm(Map<String, Object> out) {
        return views(out).stream().filter(v -> "showForm".equals(v.get("kind"))).findFirst().orElse(null);
    }

    /**
     * Collects the message of each notification view in view order; the cast assumes every message
     * is stored as a String.
     */
    private static List<String> notifications(Map<String, Object> out) {
        return views(out).stream().filter(v -> "notification".equals(v.get("kind")))
                .map(v -> (String) v.get("message")).collect(Collectors.toList());
    }

    /**
     * Maps each recorded call to its call name; a run whose output has no calls entry makes the
     * stream call throw a NullPointerException.
     */
    private static List<String> calls(Map<String, Object> out) {
        return ((List<Map<String, Object>>) out.get("calls")).stream().map(c -> (String) c.get("call"))
                .collect(Collectors.toList());
    }

    /**
     * Keeps outbox entries whose kind matches exactly, such as mq.publish, message,
     * workflow.abandon, operation or workflow.trigger as used below.
     */
    private static List<Map<String, Object>> sent(Map<String, Object> out, String kind) {
        return outbox(out).stream().filter(o -> kind.equals(o.get("kind"))).collect(Collectors.toList());
    }

    /**
     * Accepts any Number and widens it to long, so ids compare equal to long literals whatever
     * numeric type the run stored.
     */
    private static long id(Object value) {
        return ((Number) value).longValue();
    }

    @Test
    void onbrdBillServiceCreatesFindsAndGeneratesBills() throws Exception {
        // changed(run, entity, id) picks the record the run wrote for that entity and id; the
        // created bill is found under id 1000001 and its candidate reference carries id 503.
        Map<String, Object> created = changed(Runs.run("a1-create-bill"), "hom_onbrdbilltpl", 1000001);
        assertEquals("OB-0003", created.get("billno"));
        assertEquals(503L, id(map(created.get("candidate")).get("id")));
        assertEquals("13900000002", changed(Runs.run("a1-update-bill"), "hom_onbrdbilltpl", 2).get("phone"));
        assertEquals(2L, id(result(Runs.run("a1-find-by-candidate")).get("id")));
        assertEquals("OB-0001", result(Runs.run("a1-find-by-billno")).get("billno"));

        // Generating a bill hands it back as the result without saving it, which the empty changed
        // map below confirms.
        Map<String, Object> out = Runs.run("a1-generate-bill");
        Map<String, Object> bill = result(out);
        assertEquals("hom_onbrdbillbase000001", bill.get("billno"));
        assertEquals(1020L, id(map(bill.get("certificatetype")).get("id")));
        assertEquals("A", bill.get("billstatus"));
        assertEquals("1", bill.get("processstatus"));
        assertEquals("AF-2026-0007", bill.get("resumeno"));
        assertTrue(((Map<?, ?>) out.get("changed")).isEmpty());
        // When the source has no certificate type, the generated bill carries none instead of a
        // default.
        assertNull(result(Runs.run("a1-generate-bill-no-certtype")).get("certificatetype"));
    }

    @Test
    void breakupMessagesGoOutForTscBillsAndComeBackOntoTheBill() throws Exception {
        // Only TSC bills are published: two messages on the breakup queue, each with its bill's
        // appFileId, while the no-tsc run leaves the outbox empty.
        List<Map<String, Object>> published = sent(Runs.run("a2-send-breakup"), "mq.publish");
        assertEquals(2, published.size());
        assertEquals("kd.hr.service.message.tsc.tspr.breakuponbrd_queue", published.get(0).get("queue"));
        assertTrue(((String) published.get(0).get("message")).contains("\"appFileId\":88001"));
        assertTrue(((String) published.get(1).get("message")).contains("\"appFileId\":88003"));
        assertTrue(outbox(Runs.run("a2-send-breakup-no-tsc")).isEmpty());

        // A breakup reply writes enrollstatus 4 and reason 2020 onto bill 2 only; bill 1 is left
        // alone, and a reply whose file matches no bill changes nothing.
        Map<String, Object> handled = Runs.run("a2-handle-breakup");
        Map<String, Object> bill = changed(handled, "hom_onbrdbilltpl", 2);
        assertEquals("4", bill.get("enrollstatus"));
        assertEquals(2020L, id(bill.get("breakupreason")));
        assertNull(changed(handled, "hom_onbrdbilltpl", 1));
        assertTrue(((Map<?, ?>) Runs.run("a2-handle-breakup-no-file").get("changed")).isEmpty());
    }

    @Test
    void terminatingOnboardingEndsBillsTasksAndFlows() throws Exception {
        // One terminate run ends bills 1 and 2 with different bill statuses (E and D), leaves bill
        // 3 untouched, sets acceptstatus 40 on task 31 but not 32, abandons workflow 880001 and
        // aborts the headcount occupation.
        Map<String, Object> out = Runs.run("a3-breakup-onbrd");
        assertEquals(Boolean.TRUE, out.get("result"));
        assertEquals("4", changed(out, "hom_onbrdbilltpl", 1).get("enrollstatus"));
        assertEquals("E", changed(out, "hom_onbrdbilltpl", 1).get("billstatus"));
        assertEquals("D", changed(out, "hom_onbrdbilltpl", 2).get("billstatus"));
        assertNull(changed(out, "hom_onbrdbilltpl", 3));
        assertEquals("40", changed(out, "hom_collect", 31).get("acceptstatus"));
        assertNull(changed(out, "hom_collect", 32));
        assertEquals(1, sent(out, "mq.publish").size());
        assertEquals(2, sent(out, "message").size());
        assertEquals(880001L, id(sent(out, "workflow.abandon").get(0).get("instanceId")));
        assertEquals(Arrays.asList(1L, 2L), sent(out, "operation").get(0).get("ids"));
        assertTrue(calls(out).contains("haos.IHAOSStaffUseService.staffAbortOccupy"));
        // successperson is passed to the result form as the text 2, the same as the two ids the
        // operation ran on.
        assertEquals("2", map(shownForm(out).get("customParams")).get("successperson"));
    }

    @Test
    void breakupValidationReportsEndedSyncingAndMissingReason() throws Exception {
        // Validation returns a map from bill id to a tip: bill 1 gets an error, bill 2 the syncing
        // message, bill 3 only a warning, and bill 4 passes and so has no key; an all-valid run
        // yields an empty map.
        Map<String, Object> checks = result(Runs.run("a3-validate-breakup"));
        assertEquals("error", map(checks.get("1")).get("tipType"));
        assertEquals("该拟入职人员已在同步中，无法操作终止。", map(checks.get("2")).get("message"));
        assertEquals("warning", map(checks.get("3")).get("tipType"));
        assertFalse(checks.containsKey("4"));
        assertTrue(result(Runs.run("a3-validate-breakup-ok")).isEmpty());
        // When the bill is not found, no form opens and only the not-found notification is shown.
        assertEquals("hom_onbrdbreakup", shownForm(Runs.run("a3-show-breakup-page")).get("formId"));
        assertEquals(Collections.singletonList("数据库中找不到对应记录。"), notifications(Runs.run("a3-show-breakup-page-not-found")));
        // Both counts come back as strings, one success and one failure in this scenario.
        Map<String, Object> counts = map(shownForm(Runs.run("a3-show-breakup-result")).get("customParams"));
        assertEquals(List.of("1", "1"), List.of(counts.get("successperson"), counts.get("failperson")));
    }

    @Test
    void confirmingOnboardingStopsAtTheLicenceRefusal() throws Exception {
        // Both rows fail with the same licence refusal and nothing is written, so the refusal
        // stops confirmation before any bill is saved.
        Map<String, Object> out = Runs.run("a4-confirm-onbrd");
        List<Object> rows = list(out.get("result"));
        assertEquals(2, rows.size());
        for (Object row : rows) {
            assertEquals(Boolean.FALSE, map(row).get("isSuccess"));
            assertEquals(LICENCE_REFUSAL, map(row).get("failReason"));
        }
        assertTrue(((Map<?, ?>) out.get("changed")).isEmpty());
        // In the no-date run the second row fails; endsWith leaves room for any text the service
        // puts before the empty-date message.
        Map<String, Object> noDate = map(list(Runs.run("a4-confirm-onbrd-no-date").get("result")).get(1));
        assertTrue(((String) noDate.get("failReason")).endsWith("入职日期为空，不能执行确认入职操作。"));
    }

    @Test
    void refusedHeadcountPreOccupationRaisesABusinessError() throws Exception {
        // A refused pre-occupation surfaces as the error text of a KDBizException instead of a
        // result.
        assertEquals("kd.bos.exception.KDBizException: R&D has no free headcount on 2026-03-02.",
                Runs.run("a4-staff-pre-occupy-refused").get("error"));
    }

    @Test
    void confirmPagesCarryTheBillAndTheCounts() throws Exception {
        // The single confirm page gets the bill id as a string, plus a modifytime_long parameter
        // whose value is not checked here.
        Map<String, Object> page = shownForm(Runs.run("a4-confirm-page"));
        assertEquals("hom_onbrdconfirmsingle", page.get("formId"));
        assertEquals("确认报到", page.get("caption"));
        assertEquals("1", map(page.get("customParams")).get("id"));
        assertTrue(map(page.get("customParams")).containsKey("modifytime_long"));
        // The fail count on the result page is text with a suffix, here 1人.
        Map<String, Object> result = result(Runs.run("a4-result-page"));
        assertEquals("hom_result_all", result.get("formId"));
        assertEquals("1人", map(result.get("customParams")).get("failperson"));
        // A successful pre-occupation leaves no error and records the staffPreOccupy call.
        Map<String, Object> occupied = Runs.run("a4-staff-pre-occupy");
        assertNull(occupied.get("error"));
        assertTrue(calls(occupied).contains("haos.IHAOSStaffUseService.staffPreOccupy"));
    }

    @Test
    void boidsBecomeVersionIdsAtTheEffectiveDate() throws Exception {
        // The converted bills are read from the first argument the run recorded: each boid field
        // is replaced by the version id valid at the bill's effective date, and a field with no
        // version, like ba_po_job of the second bill, becomes 0.
        List<Object> bills = list(list(Runs.run("a4-boid-to-vid").get("args")).get(0));
        assertEquals(7101L, id(map(bills.get(0)).get("acompany")));
        assertEquals(6101L, id(map(bills.get(0)).get("ba_po_job")));
        assertEquals(7202L, id(map(bills.get(1)).get("acompany")));
        assertEquals(0L, id(map(bills.get(1)).get("ba_po_job")));
        // Without an effective date no lookup is made, so no calls are recorded and the company
        // stays 0.
        Map<String, Object> noDate = Runs.run("a4-boid-to-vid-no-date");
        assertEquals(0L, id(map(list(list(noDate.get("args")).get(0)).get(0)).get("acompany")));
        assertTrue(calls(noDate).isEmpty());
    }

    @Test
    void startingOnboardingMatchesSchemesAndTriggersWorkflow() throws Exception {
        // A successful start returns an empty error map, writes an overview with scheme 7701, two
        // activities and hom_appointment as the first link, and triggers two workflows.
        Map<String, Object> out = Runs.run("a5-start-process");
        assertTrue(result(out).isEmpty());
        Map<String, Object> overview = changed(out, "hom_activityoverview", 1000001);
        assertEquals(7701L, id(overview.get("activityscheme")));
        assertEquals(2, ((Number) overview.get("totalactivitnum")).intValue());
        assertEquals("hom_appointment", map(list(overview.get("entryentity")).get(0)).get("onbrdlink"));
        assertEquals(2, sent(out, "workflow.trigger").size());

        // When no scheme fits, the reason is keyed by bill id 1 and nothing is written.
        Map<String, Object> noScheme = Runs.run("a5-start-process-no-scheme");
        assertEquals("No activity scheme fits onboarding type Campus in ORG1.", result(noScheme).get("1"));
        assertTrue(((Map<?, ?>) noScheme.get("changed")).isEmpty());

        // The startup callback lists the started ids 1 and 2 as successPkIds, opens hom_result and
        // triggers two workflows.
        Map<String, Object> started = Runs.run("a5-startup-closed-callback");
        assertEquals(Arrays.asList(1L, 2L), result(started).get("successPkIds"));
        assertEquals("hom_result", shownForm(started).get("formId"));
        assertEquals(2, sent(started, "workflow.trigger").size());
        assertEquals(Collections.singletonList("数据库中找不到对应记录。"), notifications(Runs.run("a5-startup-not-found")));
    }

    @Test
    void startupConfirmPageLeavesOutProhibitedRehires() throws Exception {
        // nofitperson counts one bill that cannot be confirmed while parameters still holds all
        // three ids; each exportdatalist row carries its own reason, a refusal for the first row
        // and a warning for the fourth.
        Map<String, Object> params = map(shownForm(Runs.run("a5-startup-confirm-page")).get("customParams"));
        assertEquals("1", params.get("nofitperson"));
        assertEquals(Arrays.asList(1L, 2L, 3L), params.get("parameters"));
        List<Object> rows = list(params.get("exportdatalist"));
        assertEquals("Left for misconduct less than 3 years ago; rehire is not allowed.", map(rows.get(0)).get("canNotConfirmReason"));
        assertEquals("Left within the last 6 months; check the reason before rehiring.", map(rows.get(3)).get("canNotConfirmReason"));
        // Both the single-bill path and showConfirm open a confirm view under callback id startup.
        Map<String, Object> single = views(Runs.run("a5-startup-single")).get(0);
        assertEquals("confirm", single.get("kind"));
        assertEquals("startup", single.get("callBackId"));
        assertEquals("startup", views(Runs.run("a5-startup-show-confirm")).get(0).get("callBackId"));
    }

    @Test
    void reservationBooksCancelsAndChecksHandlers() throws Exception {
        // Booking writes preenrollstatus 3, the effective date, city 1001 and checkinstatus 1,
        // sets sendtext 1 on collect task 71, sends the report-day text as the second message and
        // consents the task through batchConsentTask.
        Map<String, Object> out = Runs.run("a6-book-reservation");
        assertEquals(Boolean.TRUE, out.get("result"));
        Map<String, Object> bill = changed(out, "hom_onbrdbilltpl", 1);
        assertEquals("3", bill.get("preenrollstatus"));
        assertEquals("2026-03-05", bill.get("b_effectivedate"));
        assertEquals(1001L, id(bill.get("onbrdtcity")));
        assertEquals("1", bill.get("checkinstatus"));
        assertEquals("1", changed(out, "hom_collect", 71).get("sendtext"));
        assertEquals("Li Lei, you will report on 2026-03-05.", sent(out, "message").get(1).get("content"));
        assertTrue(calls(out).contains("hrcs.IHRCSActivityService.batchConsentTask"));

        // If the bill's entry status has changed, booking returns false with a single notification
        // and writes nothing; a missing bill on cancel gives its own notification.
        Map<String, Object> changedStatus = Runs.run("a6-book-reservation-status-changed");
        assertEquals(Boolean.FALSE, changedStatus.get("result"));
        assertEquals(Collections.singletonList("操作失败，入职状态已变更，请联系HR。"), notifications(changedStatus));
        assertTrue(((Map<?, ?>) changedStatus.get("changed")).isEmpty());
        assertEquals(Collections.singletonList("找不到数据，请联系管理员。"), notifications(Runs.run("a6-cancel-reservation-missing")));

        // Cancelling resets preenrollstatus to 1 and clears the effective date.
        Map<String, Object> cancelled = changed(Runs.run("a6-cancel-reservation"), "hom_onbrdbilltpl", 1);
        assertEquals("1", cancelled.get("preenrollstatus"));
        assertNull(cancelled.get("b_effectivedate"));
        assertEquals(Boolean.TRUE, Runs.run("a6-handler-check").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a6-handler-check-not-handler").get("result"));
    }

    @Test
    void reservationRoutedToConfirmationSkipsTaskAndMessage() throws Exception {
        // Routing to confirmation only sets preenrollstatus 2; no outbox entry or service call is
        // produced.
        Map<String, Object> out = Runs.run("a6-book-reservation-to-confirm");
        assertEquals("2", changed(out, "hom_onbrdbilltpl", 1).get("preenrollstatus"));
        assertTrue(outbox(out).isEmpty());
        assertTrue(calls(out).isEmpty());

        // Batch confirm moves bill 2 to status 3 and sends two messages; batch cancel resets it to
        // 1 and clears the pre-entry city.
        Map<String, Object> confirmed = Runs.run("a6-confirm-reservations");
        assertEquals("3", changed(confirmed, "hom_onbrdbilltpl", 2).get("preenrollstatus"));
        assertEquals(2, sent(confirmed, "message").size());
        Map<String, Object> cancelled = changed(Runs.run("a6-cancel-reservations"), "hom_onbrdbilltpl", 2);
        assertEquals("1", cancelled.get("preenrollstatus"));
        assertNull(cancelled.get("preenonbrdtcity"));
    }

    @Test
    void commonServiceFlagsEligibilityDuplicatesAndBillsInEdit() throws Exception {
        // Eligibility is returned per bill id, and bill 4 is also written back with
        // iseligibleonboard false.
        Map<String, Object> out = Runs.run("a7-eligibility");
        assertEquals(Boolean.TRUE, result(out).get("1"));
        assertEquals(Boolean.FALSE, result(out).get("2"));
        assertEquals(Boolean.TRUE, result(out).get("3"));
        assertEquals(Boolean.FALSE, changed(out, "hom_onbrdbilltpl", 4).get("iseligibleonboard"));
        // Activity statuses are keyed by bill id; bill 3 has none and is left out of the map.
        Map<String, Object> statuses = result(Runs.run("a7-activity-status"));
        assertEquals("2", statuses.get("2"));
        assertFalse(statuses.containsKey("3"));
        // The duplicate notice joins the clashing candidate numbers with a space.
        assertEquals(Collections.singletonList("“联系电话”与已有拟入职人员C502 C505数据重复，请检查。"),
                notifications(Runs.run("a7-duplicates")));
        // The mutex notice joins the names of the bills being edited with a comma.
        assertEquals(Collections.singletonList("Li Lei,Han Meimei的信息正在被编辑，无法执行“启动入职流程”操作。"),
                notifications(Runs.run("a7-mutex-msg")));
        assertEquals(Boolean.TRUE, Runs.run("a7-permission").get("result"));
    }

    @Test
    void editLocksAreTakenOnlyWhenNoOtherUserHoldsThem() throws Exception {
        // Taking a lock needs an id and fails when another user holds it, with a notification
        // naming entity, id, user and operation.
        assertEquals(Boolean.TRUE, Runs.run("a7-require-lock").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a7-require-lock-no-id").get("result"));
        Map<String, Object> held = Runs.run("a7-require-lock-held");
        assertEquals(Boolean.FALSE, held.get("result"));
        assertEquals(Collections.singletonList("The data 1 of hom_onbrdinfo is locked by user 20 (operation modify)."),
                notifications(held));
        // A full release returns true and deletes the mutex record with id 62.
        Map<String, Object> released = Runs.run("a7-release-lock");
        assertEquals(Boolean.TRUE, released.get("result"));
        assertEquals(Collections.singletonList(62L), map(released.get("deleted")).get("standin_datamutex"));
        // releasing one of two pages keeps the release key, so the other page can still free the lock
        Map<String, Object> onePage = Runs.run("a7-release-lock-two-pages");
        // The cache is read by cache name, then bill id 2, and that entry still holds the keys
        // hom_onbrdbaseinfo and user.
        assertEquals(Boolean.FALSE, onePage.get("result"));
        assertEquals(Set.of("hom_onbrdbaseinfo", "user"), map(map(map(onePage.get("cache")).get("hom:DataMutex:onbrdbill")).get("2")).keySet());
    }

    @Test
    void formatChecksRejectMalformedPhoneEmailAccountAndIdCard() throws Exception {
        // Each check returns an Optional rendered as text: Optional.empty when valid, otherwise
        // the message; the account rule asks for 13 to 19 digits.
        assertEquals("Optional.empty", Runs.run("a7-phone-check").get("result"));
        assertEquals("Optional[“联系电话”格式不正确，请修改。]", Runs.run("a7-phone-check-malformed").get("result"));
        assertEquals("Optional[字段“个人邮箱”格式错误，请重新填写。]", Runs.run("a7-email-check-malformed").get("result"));
        assertEquals("Optional[银行账号应为13-19位数字，请修改。]", Runs.run("a7-account-check-malformed").get("result"));
        assertEquals("Optional.empty", Runs.run("a7-certificate-check").get("result"));
        assertEquals("Optional[证件号码格式有误，请重新填写。]", Runs.run("a7-certificate-check-malformed").get("result"));
    }

    @Test
    void billChecksCoverEmployeeNumberEffectiveDateAndRequiredFields() throws Exception {
        // Reusing a number held by another person passes, marks the first argument with
        // isreplacenumber 1 and names both people and the number, while the taken run fails the
        // check.
        Map<String, Object> replaced = Runs.run("a7-employee-number");
        assertEquals("Optional.empty", replaced.get("result"));
        assertEquals("1", map(list(replaced.get("args")).get(0)).get("isreplacenumber"));
        assertEquals(Collections.singletonList("Li Lei将取代Zhou Jie的工号EMP9001"), notifications(replaced));
        assertEquals("Optional[“工号”与系统已有数据重复，请重新输入。]", Runs.run("a7-employee-number-taken").get("result"));

        // Dates are checked per bill: bill 1 fails on the department, bill 2 on the position, and
        // bill 3 passes with no key.
        Map<String, Object> dates = result(Runs.run("a7-effect-date-org"));
        assertEquals("入职日期应晚于入职部门的生效日期。", dates.get("1"));
        assertEquals("入职日期应晚于职位的生效日期。", dates.get("2"));
        assertFalse(dates.containsKey("3"));

        // Only bill 2 lacks required fields; the message lists their keys joined by 、.
        Map<String, Object> missing = result(Runs.run("a7-must-input"));
        assertEquals(Collections.singleton("2"), missing.keySet());
        assertEquals("Optional[请按要求填写“phone、certificatenumber” 。]", missing.get("2"));
    }

    @Test
    void mobileLoginLinksFollowTheRuleEngineConfig() throws Exception {
        // Login configs are keyed by bill id; two bills match a rule, bill 1 with LC-CAMPUS, and
        // with no rule the map is empty.
        Map<String, Object> configs = result(Runs.run("a7-login-links"));
        assertEquals("LC-CAMPUS", configs.get("1"));
        assertEquals(2, configs.size());
        assertTrue(result(Runs.run("a7-login-links-no-rule")).isEmpty());
        // Saving writes the config and the built url to bill 2 and returns the same url, which
        // ends with the config and bizUserId 502 as query parameters.
        Map<String, Object> saved = Runs.run("a7-save-login-link");
        Map<String, Object> bill = changed(saved, "hom_onbrdbilltpl", 2);
        assertEquals("LC-SOCIAL", bill.get("loginconfig"));
        assertEquals(saved.get("result"), bill.get("url"));
        assertTrue(((String) bill.get("url")).endsWith("loginConfig=LC-SOCIAL&bizUserId=502"));
        // The safe variant returns its own short URL instead of the long parameterised one.
        assertEquals("http://localhost/s/Xk29Qa", Runs.run("a7-safe-login-link").get("result"));
    }
}
