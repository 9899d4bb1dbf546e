/*
 * Runs named page and helper scenarios for services A8 to A19 through Runs.run and checks the
 * returned map: result, changed records, calls with their arguments, shown views and cached
 * values. Two local helpers pick the n-th showForm view and widen numbers to long. Page caches are
 * read back through Views.byPageId, using the page id the scenario worked on. Each test puts the
 * main case of a service next to its empty, missing or refused cases.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Views;

/** Application services of pages, mobile, blacklist, OCR and HR master data (jobs A8 to A19). */
class ApplicationPageJobsTest {

    /**
     * Picks the index-th showForm view in view order; an index past the shown forms throws
     * IndexOutOfBoundsException, so index 1 needs two shown forms.
     */
    private static Map<String, Object> shown(Map<String, Object> out, int index) {
        List<Map<String, Object>> shown = views(out).stream().filter(v -> "showForm".equals(v.get("kind"))).toList();
        return shown.get(index);
    }

    /**
     * Accepts any Number and widens it to long, so results compare equal to long literals.
     */
    private static long number(Object value) {
        return ((Number) value).longValue();
    }

    // A8
    @Test
    void workTableCountsWaitingCheckinsInTheAdminOrgsAndGrantedOrgs() throws Exception {
        // The count is 2, and the first call names hom_personwaitonbrd as its third argument.
        Map<String, Object> out = Runs.run("a8-count-waiting");
        assertEquals(2, number(out.get("result")));
        assertEquals("hom_personwaitonbrd", ((List<?>) calls(out).get(0).get("args")).get(2));
        // bills given as hom_onbrdbilltpl are the ones the work table reads as hom_onbrdbillbase
        assertEquals(List.of(1L, 2L), Runs.run("a8-onbrd-ids-tpl").get("result"));
    }

    @Test
    void workTableWarningsCountAssignedCheckinRowsAndUnknownTypesCountNothing() throws Exception {
        // An unknown type counts 0 and makes no call, so the type is settled before any query.
        assertEquals(2, number(Runs.run("a8-warning-count").get("result")));
        Map<String, Object> unknown = Runs.run("a8-unknown-type");
        assertEquals(0, number(unknown.get("result")));
        assertTrue(calls(unknown).isEmpty());
    }

    // A9
    @Test
    void queryVidTakesTheOrgVersionOfTheBoidFromHaos() throws Exception {
        // The org version 3001 is looked up by passing boid 2001 as a one-element list in the
        // first argument.
        Map<String, Object> out = Runs.run("a9-org-vid");
        assertEquals(3001L, number(out.get("result")));
        assertEquals(List.of(2001L), ((List<?>) calls(out).get(0).get("args")).get(0));
    }

    @Test
    void jobVidIsTheFirstVersionOfASuccessfulReplyOnly() throws Exception {
        // A job version is taken only from a successful reply; not-found yields 0, and without a
        // date no call is made at all.
        assertEquals(5001L, number(Runs.run("a9-job-vid").get("result")));
        assertEquals(0L, number(Runs.run("a9-job-not-found").get("result")));
        Map<String, Object> noDate = Runs.run("a9-no-date");
        assertEquals(0L, number(noDate.get("result")));
        assertTrue(calls(noDate).isEmpty());
    }

    // A10
    @Test
    void reentryBillsBeforeTheDayBeforeTheLastQuitGetAMessage() throws Exception {
        // Only two bills get a message, keyed by bill id, and each message contains a date.
        Map<String, Object> result = map(Runs.run("a10-quit-date-check").get("result"));
        assertEquals(2, result.size());
        assertTrue(result.get("7001").toString().contains("2026-03-09"));
        assertTrue(result.get("7004").toString().contains("2026-05-31"));
    }

    @Test
    void entryDateChangeShowsTheMessageAndAnEmptyEmployeeIsNotChecked() throws Exception {
        // Changing the entry date shows the message as a tip view; an empty employee returns
        // Optional.empty and shows nothing.
        Map<String, Object> out = Runs.run("a10-property-changed");
        assertEquals("tip", views(out).get(0).get("type"));
        assertTrue(views(out).get(0).get("message").toString().contains("2026-03-09"));
        Map<String, Object> empty = Runs.run("a10-empty-employee");
        assertEquals("Optional.empty", empty.get("result"));
        assertTrue(views(empty).isEmpty());
    }

    // A11
    @Test
    void certificateDuplicatesAreOtherCandidatesWithTheSameTypeAndNumber() throws Exception {
        // Only other candidates with the same type and number count, here id 802.
        assertEquals(List.of(802L), ((List<?>) Runs.run("a11-duplicate-certificate").get("result")).stream()
                .map(v -> number(v)).toList());
    }

    @Test
    void certificateChecksIdCardDigitsDatesAndTypesOfACandidate() throws Exception {
        // A wrong check digit fails the ID card; the date check joins one message per failing
        // field.
        assertEquals(Boolean.TRUE, Runs.run("a11-idcard-valid").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a11-idcard-bad-check-digit").get("result"));
        assertEquals("出生日期应小于当前日期；证件签发日期应小于等于当前日期；证件有效期应大于等于当前日期；",
                Runs.run("a11-date-fields").get("result"));
        // Type keys are strings mapped to ids, with 0 for key 36, which has no match.
        Map<String, Object> types = map(Runs.run("a11-cre-type-map").get("result"));
        assertEquals(Map.of("31", 1010L, "35", 1020L, "36", 0L), Map.of("31", number(types.get("31")),
                "35", number(types.get("35")), "36", number(types.get("36"))));
    }

    // A12
    @Test
    void diplomaNumberBecomesItsIdAndAnEmptyNumberNone() throws Exception {
        // The id comes back as a string, and an unknown diploma yields null.
        assertEquals("1010002", Runs.run("a12-diploma-id").get("result"));
        assertNull(Runs.run("a12-unknown-diploma").get("result"));
    }

    // A13
    @Test
    void embedPageOpensInItsContainerAndCachesItsPageId() throws Exception {
        // The embedded form opens in flexpanelap_baseinfo with the bill id and EDIT status, and
        // its page id is stored in the root page's cache under baseInfoPageId.
        Map<String, Object> form = shown(Runs.run("a13-embed-page"), 0);
        assertEquals("hom_onbrdbaseinfo", form.get("formId"));
        assertEquals("flexpanelap_baseinfo", form.get("targetKey"));
        assertEquals(Map.of("id", 1L, "operationStatus", "EDIT"), map(form.get("customParams")));
        assertEquals(form.get("pageId"), Views.byPageId("root-a13").getPageCache().get("baseInfoPageId"));
    }

    @Test
    void confirmPageAndAdaptersCarryTheirSettings() throws Exception {
        // The confirm page is returned rather than shown, with isjump false and three header rows.
        Map<String, Object> confirm = map(Runs.run("a13-confirm-page").get("result"));
        assertEquals("hom_confirm", confirm.get("formId"));
        assertEquals("批量发起入职结果", confirm.get("caption"));
        assertEquals(Boolean.FALSE, map(confirm.get("customParams")).get("isjump"));
        assertEquals(3, ((List<?>) map(confirm.get("customParams")).get("headdatalist")).size());
        // The label adapter carries a fore colour and the panel adapter a wrap flag of false.
        Map<String, Object> label = map(Runs.run("a13-label-adapter").get("result"));
        assertEquals("#666666", label.get("foreColor"));
        assertEquals(Boolean.FALSE, map(Runs.run("a13-panel-adapter").get("result")).get("wrap"));
    }

    // A14
    @Test
    void checkinOverStaffQuotaIsSubmittedThenMarkedOutOfStaffUse() throws Exception {
        // Over the quota the check-in is still submitted through submiteffect; then the bill gets
        // exceptioncause 3 and checkinstatus 4, and the success page opens.
        Map<String, Object> out = Runs.run("a14-checkin-success");
        assertEquals("submiteffect", Runs.outbox(out).get(0).get("operation"));
        assertEquals("3", changed(out, "hom_onbrdbilltpl", 1).get("exceptioncause"));
        assertEquals("4", changed(out, "hom_onbrdbilltpl", 1).get("checkinstatus"));
        assertEquals("hom_checkinsuccess", shown(out, 0).get("formId"));
    }

    @Test
    void checkinConfirmFollowsErrorTypeAuditAndSwitch() throws Exception {
        // A backward error sets exceptioncause 2 and opens hom_checkinbackward; waiting for
        // confirmation sets checkinstatus 2 with an empty outbox; an unaudited bill also gets
        // cause 2; a changed status writes nothing and shows an error.
        Map<String, Object> backward = Runs.run("a14-checkin-backward");
        assertEquals("2", changed(backward, "hom_onbrdbilltpl", 1).get("exceptioncause"));
        assertEquals("hom_checkinbackward", shown(backward, 0).get("formId"));
        assertEquals("2", shown(backward, 0).get("caption"));
        Map<String, Object> waiting = Runs.run("a14-checkin-wait-confirm");
        assertEquals("2", changed(waiting, "hom_onbrdbilltpl", 1).get("checkinstatus"));
        assertTrue(Runs.outbox(waiting).isEmpty());
        Map<String, Object> notAudited = Runs.run("a14-checkin-not-audited");
        assertEquals("2", changed(notAudited, "hom_onbrdbilltpl", 1).get("exceptioncause"));
        Map<String, Object> stale = Runs.run("a14-checkin-status-changed");
        assertTrue(((Map<?, ?>) stale.get("changed")).isEmpty());
        assertEquals("error", views(stale).get(0).get("type"));
    }

    @Test
    void mobilePagesOpenByStatusFromTheParentAndIntoGuidePanels() throws Exception {
        assertEquals("hom_checkinwait", shown(Runs.run("a14-checkin-page"), 0).get("formId"));
        // The reservation page opens in the hom_homepage view and is followed by a sendFormAction
        // view.
        Map<String, Object> reservation = Runs.run("a14-reservation-nested");
        assertEquals("hom_homepage", shown(reservation, 0).get("view"));
        assertEquals("sendFormAction", views(reservation).get(1).get("kind"));
        // The guide puts three items into the first view's metadata and opens the second form in
        // mobilelap2 with index 2last and a 30-character remark.
        Map<String, Object> guide = Runs.run("a14-guide-panels");
        assertEquals(3, ((List<?>) map(views(guide).get(0).get("metadata")).get("items")).size());
        assertEquals("mobilelap2", shown(guide, 1).get("targetKey"));
        assertEquals("2last", map(shown(guide, 1).get("customParams")).get("index"));
        assertEquals(30, map(shown(guide, 1).get("customParams")).get("checkinremark").toString().length());
    }

    @Test
    void loginConfigGivesLogoAndPrivacyAndAnEmptyOneIsFilledFromTheRuleEngine() throws Exception {
        // With a login config the logo path is returned; with none, the rule-engine config is
        // written to the bill and passed to the second call.
        assertEquals("/hbss/banner/onboarding.png", Runs.run("a14-navigation-logo").get("result"));
        Map<String, Object> filled = Runs.run("a14-navigation-logo-no-config");
        assertEquals("LC-CAMPUS", changed(filled, "hom_onbrdbilltpl", 1).get("loginconfig"));
        assertEquals(List.of("LC-CAMPUS"), calls(filled).get(1).get("args"));
        // The privacy page gets privacy id 4102; without privacy content the result is 0.
        assertEquals(4102L, number(map(shown(Runs.run("a14-privacy-content"), 0).get("customParams")).get("privacyId")));
        assertEquals(0L, number(Runs.run("a14-privacy-not-found").get("result")));
    }

    @Test
    void promptPlaceAndContactAreReadForTheCandidate() throws Exception {
        // The result is plain text while the view gets the HTML; when disabled, no call is made.
        Map<String, Object> prompt = Runs.run("a14-prompt-text");
        assertEquals("请于报到当日携带身份证原件", prompt.get("result"));
        assertEquals("<p>请于<b>报到当日</b>携带身份证原件</p>", map(views(prompt).get(0).get("metadata")).get("htmlContent"));
        assertTrue(calls(Runs.run("a14-prompt-disabled")).isEmpty());
        // The place comes back as a record with number PL-BJ, or null when empty; the contact
        // check is true for phone and false for email or when there is no user.
        assertEquals("PL-BJ", map(Runs.run("a14-checkin-place").get("result")).get("number"));
        assertNull(Runs.run("a14-checkin-place-empty").get("result"));
        assertEquals(Boolean.TRUE, Runs.run("a14-contact-phone").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a14-contact-email").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a14-contact-no-user").get("result"));
    }

    // A15
    @Test
    void blacklistMatchesEachPersonByMainOrOtherCard() throws Exception {
        // Each person key maps to one matching blacklist record, p1 to 61 and p2 to 62.
        Map<String, Object> result = map(Runs.run("a15-blacklist-query").get("result"));
        assertEquals(2, result.size());
        assertEquals(61L, number(map(result.get("p1")).get("id")));
        assertEquals(62L, number(map(result.get("p2")).get("id")));
    }

    @Test
    void blacklistCheckBlocksBillsOfEnabledOrgsAndSkipsBlankFields() throws Exception {
        // Malformed input yields no hits; valid input hits bills 1 and 2 in that order, and a
        // blank number is skipped rather than matched.
        assertTrue(map(Runs.run("a15-blacklist-malformed").get("result")).isEmpty());
        assertEquals(List.of("1", "2"), List.copyOf(map(Runs.run("a15-blacklist-valid").get("result")).keySet()));
        assertTrue(map(Runs.run("a15-blacklist-valid-blank-number").get("result")).isEmpty());
    }

    // A16
    @Test
    void faceDetectPostsTheImageToTheAlgoServiceAndReadsItsReply() throws Exception {
        // The image goes as part image_file in a POST to /face/detect with an X-Request-Id header;
        // errorCode 0 and the traceId of the reply are returned.
        Map<String, Object> out = Runs.run("a16-face-detect");
        assertEquals(0, number(map(out.get("result")).get("errorCode")));
        assertEquals("algo-7f3a", map(out.get("result")).get("traceId"));
        Map<String, Object> request = map(calls(out).get(0).get("args"));
        assertEquals("http POST /face/detect", calls(out).get(0).get("call"));
        assertEquals(List.of("image_file"), request.get("parts"));
        assertEquals("a16-trace", map(request.get("headers")).get("X-Request-Id"));
    }

    @Test
    void faceDetectReportsAnUnreadableImageAndDecodesEscapedReplies() throws Exception {
        // Without a readable image the result has errorCode 40000 and no request is sent; an
        // escaped reply is decoded into its text.
        Map<String, Object> empty = Runs.run("a16-face-no-image");
        assertEquals(40000, number(map(empty.get("result")).get("errorCode")));
        assertTrue(calls(empty).isEmpty());
        assertEquals("未检测到人脸", map(Runs.run("a16-face-no-face").get("result")).get("description"));
    }

    // A17
    @Test
    void ocrIsRefusedWithoutLicenceAndTheRefusalKeptOnThePage() throws Exception {
        // A refused licence returns false and stores enableOcr 0 in the page cache; the template
        // run is refused too.
        assertEquals(Boolean.FALSE, Runs.run("a17-ocr-licence-refused").get("result"));
        assertEquals("0", Views.byPageId("mob-info-a17").getPageCache().get("enableOcr"));
        assertEquals(Boolean.FALSE, Runs.run("a17-ocr-licence-template").get("result"));
    }

    @Test
    void recognisedDataIsHandedOnAsItCame() throws Exception {
        // Card number and bank name come back unchanged.
        Map<String, Object> card = result(Runs.run("a17-result-bank-card"));
        assertEquals("6222020200112233445", card.get("cardNumber"));
        assertEquals("中国工商银行", card.get("bankName"));
        // a recognition without any image still leaves a failure for the polling page
        Map<String, Object> none = map(map(Runs.run("a17-ocr-no-image").get("cache")).get("hom:ocr"));
        // The failure sits in the hom:ocr cache under key idcard-mob-info-a17n, as a list whose
        // first entry has errorCode 40000.
        assertEquals(40000, number(map(list(none.get("idcard-mob-info-a17n")).get(0)).get("errorCode")));
    }

    @Test
    void futureEffectFollowsTheOrgSwitch() throws Exception {
        // With the org switch on in this scenario, the result is true.
        assertEquals(Boolean.TRUE, Runs.run("a17-future-effect").get("result"));
    }

    // A18
    @Test
    void certValidationReportsTheLicenceRefusal() throws Exception {
        // The refusal comes back as infoType forbidden with a message naming the form and the
        // requested count; the default run requests 1.
        Map<String, Object> result = map(Runs.run("a18-cert-licence-refused").get("result"));
        assertEquals("forbidden", result.get("infoType"));
        assertTrue(result.get("message").toString().contains("hom_onbrdpersonlist"));
        assertTrue(result.get("message").toString().contains("(5 requested)"));
        assertTrue(map(Runs.run("a18-cert-licence-default").get("result")).get("message").toString().contains("(1 requested)"));
    }

    // A19
    @Test
    void hrmpQueriesForwardTheirArgumentsAndAnswerTheReply() throws Exception {
        // Arguments are forwarded as given: the id list, the date and the entity name; the reply
        // is keyed by id as text, 2002 to version 3002.
        Map<String, Object> out = Runs.run("a19-admin-org-detail");
        assertEquals(3002L, number(map(map(out.get("result")).get("2002")).get("id")));
        assertEquals(List.of(List.of(2001L, 2002L), "2026-03-01", "haos_adminorghr"), calls(out).get(0).get("args"));
        // The other queries return the reply as it came: code 200, the joined class path, two
        // dimension rows, and null when there is no reply.
        assertEquals("200", map(Runs.run("a19-position-his").get("result")).get("code"));
        assertEquals("技术类_研发类_软件开发", map(Runs.run("a19-job-class-names").get("result")).get("4001"));
        assertEquals(2, ((List<?>) map(Runs.run("a19-staff-dimension").get("result")).get("data")).size());
        assertNull(Runs.run("a19-staff-dimension-no-reply").get("result"));
    }
}
