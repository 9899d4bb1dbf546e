/*
 * Exercises the platform-facing entry points, namely scheduled tasks, event and MQ handlers, a
 * convert plug-in and a URL parse plug-in, by running named run files through Runs.run. Assertions
 * read changed records, outbox messages, recorded calls, results and error text from the returned
 * output map. The private messages helper narrows the outbox to message requests so that handler
 * reminders can be compared by receiver and content. Several tests pair a main run with an edge
 * run, such as no template, already attached, no version, failing callback or other entity, to
 * check that nothing is sent or changed.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The entry points the platform calls: tasks, event, MQ, convert and parse plug-ins. */
class HostJobsTest {

    @Test
    void statusUpgradeFollowsTheTaskStatusOfBothActivities() throws Exception {
        Map<String, Object> out = Runs.run("h1-status-upgrade");
        // Bill 1 has its pre-enrol status raised to "3" while its check-in status becomes "4".
        assertEquals("3", changed(out, "hom_onbrdbilltpl", 1).get("preenrollstatus"));
        // a processing check-in past its effective date is an exception, before it a wait
        assertEquals("4", changed(out, "hom_onbrdbilltpl", 1).get("checkinstatus"));
        // Bill 2's check-in is processing but before its effective date, so it gets the wait
        // status "1".
        assertEquals("1", changed(out, "hom_onbrdbilltpl", 2).get("checkinstatus"));
        // Bill 3 gets pre-enrol "1" and check-in "3", and bill 4 is left out of "changed"
        // altogether.
        assertEquals("1", changed(out, "hom_onbrdbilltpl", 3).get("preenrollstatus"));
        assertEquals("3", changed(out, "hom_onbrdbilltpl", 3).get("checkinstatus"));
        assertNull(changed(out, "hom_onbrdbilltpl", 4));
    }

    @Test
    void overdueCheckinsBecomeExceptions() throws Exception {
        Map<String, Object> out = Runs.run("h2-enroll-overdue");
        Map<String, Object> bill = changed(out, "hom_onbrdbilltpl", 4);
        // The overdue bill 4 becomes exception "4" with cause "1", and its no-check-in counter
        // reaches 3.
        assertEquals("4", bill.get("checkinstatus"));
        assertEquals("1", bill.get("exceptioncause"));
        assertEquals(3, ((Number) bill.get("nocheckintimes")).intValue());
        // Bill 1 only has its counter raised, to 1, while bills 2 and 3 stay untouched.
        assertEquals(1, ((Number) changed(out, "hom_onbrdbilltpl", 1).get("nocheckintimes")).intValue());
        assertNull(changed(out, "hom_onbrdbilltpl", 2));
        assertNull(changed(out, "hom_onbrdbilltpl", 3));
    }

    @Test
    void activityHandleTellsEachHandlerHowManyTasksAreProcessing() throws Exception {
        List<Map<String, Object>> sent = messages(Runs.run("h3-activity-handle"));
        // toMap would throw on a repeated receiver list, so each handler must get exactly one
        // message, whose text counts that handler's processing tasks.
        Map<Object, Object> contentByReceiver = sent.stream()
                .collect(Collectors.toMap(m -> m.get("receiverUserIds"), m -> m.get("content")));
        assertEquals(Map.of(List.of(1001L), "您有2个入职协作任务待处理", List.of(1002L), "您有1个入职协作任务待处理"), contentByReceiver);
        assertTrue(sent.stream().allMatch(m -> "OBD017".equals(m.get("templateNumber"))));
        // When no template is found for the run, nothing at all is sent.
        assertTrue(outbox(Runs.run("h3-no-template")).isEmpty());
    }

    @Test
    void bankCardAttachUpdateAttachesCardFacesNotYetOnThePanel() throws Exception {
        Map<String, Object> out = Runs.run("h4-bankcard-attach");
        List<Map<String, Object>> added = rows(out, "bos_attachment");
        // Only card faces 2001 and 2004 are attached; finterid is a string, and the values are
        // sorted before comparing.
        assertEquals(List.of("2001", "2004"), added.stream().map(a -> a.get("finterid")).sorted().collect(Collectors.toList()));
        Map<String, Object> card = added.stream().filter(a -> "2001".equals(a.get("finterid"))).findFirst().get();
        assertEquals("2001_front.jpg", card.get("fattachmentname"));
        assertEquals("jpg", card.get("fextname"));
        assertEquals("attachmentpanel", card.get("fattachmentpanel"));
        // The attachment size is stored as the string "23", not a number.
        assertEquals("23", card.get("fattachmentsize"));
        // A card face already on the panel adds no attachment row.
        assertTrue(rows(Runs.run("h4-already-attached"), "bos_attachment").isEmpty());
        // without the card-face column the task ends quietly
        assertNull(Runs.run("h4-no-cardface-column").get("error"));
    }

    @Test
    void onbrdInfoReferencesMoveToTheVersionValidOnTheEffectiveDate() throws Exception {
        Map<String, Object> out = Runs.run("h5-onbrdinfo-boid");
        Map<String, Object> may = changed(out, "hom_onbrdinfo", 1);
        // Record 1 moves its company, position and org references to the ids valid on its date,
        // while record 2 resolves the same fields to different versions.
        assertEquals(200L, may.get("acompany"));
        assertEquals(401L, may.get("ba_po_position"));
        assertEquals(100L, may.get("bb_po_adminorg"));
        Map<String, Object> feb = changed(out, "hom_onbrdinfo", 2);
        assertEquals(201L, feb.get("acompany"));
        assertEquals(101L, feb.get("ba_po_adminorg"));
        assertEquals(101L, feb.get("bb_a_manageadminorg"));
        assertEquals(300L, feb.get("ba_a_manageadminorg"));
        // When no version exists yet, record 3 still gets adminorg 100 and record 4 is left
        // unchanged.
        Map<String, Object> early = Runs.run("h5-no-version");
        assertEquals(100L, changed(early, "hom_onbrdinfo", 3).get("bb_po_adminorg"));
        assertNull(changed(early, "hom_onbrdinfo", 4));
    }

    @Test
    void preOnbrdEntryReferencesMoveToTheVersionValidOnTheRowDate() throws Exception {
        Map<String, Object> out = Runs.run("h6-preonbrd-boid");
        // Each entry row is resolved by its own date, so rows 0 and 1 of one bill get different
        // org and company ids while the position stays 401.
        List<Map<String, Object>> rows = entries(changed(out, "hom_preonbrdbasebill", 1), "entryentity");
        assertEquals(List.of(100L, 200L, 401L), List.of(rows.get(0).get("aadminorg"), rows.get(0).get("acompany"), rows.get(0).get("aposition")));
        assertEquals(List.of(101L, 201L, 401L), List.of(rows.get(1).get("aadminorg"), rows.get(1).get("acompany"), rows.get(1).get("aposition")));
        // Bill 2's entry keeps position 400, and in the no-version run bill 4 is never written.
        assertEquals(400L, entries(changed(out, "hom_preonbrdbasebill", 2), "entryentity").get(0).get("aposition"));
        Map<String, Object> early = Runs.run("h6-no-version");
        assertEquals(100L, entries(changed(early, "hom_preonbrdbasebill", 3), "entryentity").get(0).get("aadminorg"));
        assertNull(changed(early, "hom_preonbrdbasebill", 4));
    }

    @Test
    void salaryActivityEventUpdatesTheOverviewEntryOfTheBill() throws Exception {
        Map<String, Object> out = Runs.run("h7-hcdm-salary-activity");
        // The event returns a success flag; the overview entry records each activity instance, a
        // deadline as a date-time string, and an org map carrying its id.
        assertEquals(true, ((Map<?, ?>) out.get("result")).get("success"));
        List<Map<String, Object>> rows = entries(changed(out, "hom_activityoverview", 51), "entryentity");
        assertEquals(7001L, rows.get(0).get("activityins"));
        assertEquals("2026-03-04 09:30:00", rows.get(0).get("latestdeadline"));
        assertEquals(100L, ((Map<?, ?>) rows.get(0).get("org")).get("id"));
        assertEquals(7002L, rows.get(1).get("activityins"));
        // Overview 52 belongs to no affected bill and stays unchanged.
        assertNull(changed(out, "hom_activityoverview", 52));
    }

    @Test
    void activityCallbackIsAckedWhenDoneDeniedAndRolledBackWhenItFails() throws Exception {
        Map<String, Object> out = Runs.run("h8-activity-callback");
        Map<String, Object> entry = entries(changed(out, "hom_activityoverview", 51), "entryentity").get(0);
        assertEquals(7002L, entry.get("activityins"));
        assertEquals("2026-03-03 09:00:00", entry.get("latestdeadline"));
        assertEquals(1L, entry.get("bindbizbillid"));
        assertEquals(List.of(1001L, 1002L), messages(out).get(0).get("receiverUserIds"));
        // The ack comes last in the outbox, after the message that notifies handlers 1001 and
        // 1002.
        assertEquals(Map.of("kind", "mq.ack", "messageId", "mq-h8-1"), outbox(out).get(outbox(out).size() - 1));
        Map<String, Object> failed = Runs.run("h8-callback-fails");
        // A failing callback leaves "changed" empty and only denies the MQ message, with no ack.
        assertTrue(((Map<?, ?>) failed.get("changed")).isEmpty());
        assertEquals(List.of(Map.of("kind", "mq.deny", "messageId", "mq-h8-3")), outbox(failed));
        // An event of another type produces no outbox entries.
        assertTrue(outbox(Runs.run("h8-event-type")).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void convertHandsSalaryBillsWithTheirActionToHcdmAndTakesItsReply() throws Exception {
        Map<String, Object> out = Runs.run("h9-convert-salary-bill");
        // The first argument of the first call is a map keyed by bill id as a string, holding the
        // action reference for each salary bill.
        Map<String, Map<String, Object>> sent = (Map<String, Map<String, Object>>) ((List<Object>) calls(out).get(0).get("args")).get(0);
        assertEquals(Map.of("id", 9102L), sent.get("702").get("candsetsalact"));
        // The result is keyed by target entity, and its bills keep the order of the reply.
        List<Map<String, Object>> bills = ((Map<String, List<Map<String, Object>>>) out.get("result")).get("hcdm_canddecapprbill");
        assertEquals(List.of("CDA-0701", "CDA-0702"), bills.stream().map(b -> b.get("billno")).collect(Collectors.toList()));
        // A missing reply ends the run with an error whose text begins with the KDBizException
        // class name.
        assertTrue(String.valueOf(Runs.run("h9-no-hcdm-reply").get("error")).startsWith("kd.bos.exception.KDBizException"));
    }

    @Test
    void inviteUrlParseGivesTheSafeLoginLinkOfTheBill() throws Exception {
        Map<String, Object> out = Runs.run("h10-invite-url");
        assertEquals("https://hr.example.com/s/Xk29Lq", out.get("result"));
        // The first call receives the long login link built from the bill id and tenant, plus two
        // further string arguments.
        assertEquals(List.of("http://localhost/hom/mobile/login.html?onbrdid=1&tenant=t1", "1060_S", "501"), calls(out).get(0).get("args"));
        Map<String, Object> other = Runs.run("h10-other-entity");
        // For another entity the parse returns an empty string and makes no call.
        assertEquals("", other.get("result"));
        assertTrue(calls(other).isEmpty());
    }

    @Test
    void handlerReminderFallsBackToTheEmailText() throws Exception {
        // Without a message text for the run, the reminder uses the email text filled with the
        // task count.
        assertEquals("待处理的入职协作任务：2个", messages(Runs.run("h3-email-content")).get(0).get("content"));
    }

    @Test
    void safeLinkThatIsNoWebAddressGivesEmpty() throws Exception {
        // A returned link that is not a web address is turned into an empty string.
        assertEquals("", Runs.run("h10-not-http").get("result"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Map<String, Object> out) {
        // Keeps only outbox entries of kind hrmessage and unwraps each one's request map, leaving
        // out acks, denies and mail.
        return outbox(out).stream().filter(m -> "hrmessage".equals(m.get("kind")))
                .map(m -> (Map<String, Object>) m.get("request")).collect(Collectors.toList());
    }


}
