/*
 * Runs each named scenario through Runs.run and checks the nested map that comes back: a result,
 * an error text, recorded calls and arguments, cache contents, changed records and sent messages.
 * The scenarios cover the button views and checks of onboarding activities, invites and login
 * reminders, check-in confirmation, the form strategies, the batch validators, the import cache,
 * and the row imports of candidate details, contracts and multi-sheet bills. The private helpers
 * at the end read that map. The helper at follows a path of keys and indices, and the other
 * helpers build on it to collect keys, row errors, records or long ids.
 */
package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.changed;
import static kd.hr.hom.business.Runs.outbox;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The shared button views and validation, the form strategies and the validators (V1-V8), and the import validators (H11-H13). */
class ValidatorJobsTest {

    /**
     * The exact failReason the licence check leaves on the first bill of the re-check run. The
     * re-check assertion compares against this whole text, so any change to its wording or figures
     * breaks that test.
     */
    private static final String LICENCE_REFUSED =
            "No licence is available for hom_onbrdpersonlist of application 1WXB5G9/BL46 (3 requested).";

    @Test
    void buttonViewsFollowEachActivityState() throws Exception {
        // Each button run carries the page id and an ordered buttons list in result.data.
        // buttonKeys keeps only the keys, in order, so these assertions check both which buttons
        // show and their order.
        Map<String, Object> approve = Runs.run("v1-approve-buttons");
        assertEquals(Arrays.asList("approvepass", "approvereject", "approvefail", "close"), buttonKeys(approve));
        assertEquals("hom_collect", at(approve, "result", "data", "pageId"));
        Map<String, Object> collect = Runs.run("v1-collect-buttons");
        assertEquals(Arrays.asList("submit", "notice", "close"), buttonKeys(collect));
        assertEquals("hom_collectmanagesub", at(collect, "result", "data", "pageId"));
        assertEquals(Arrays.asList("consent", "close"), buttonKeys(Runs.run("v1-collaborate-buttons")));
        assertEquals(Arrays.asList("barcheckinoverdue", "barconfirmexception"), buttonKeys(Runs.run("v1-checkin-buttons")));
        assertEquals(Arrays.asList("bar_save", "sendinvite", "remindlogin"), buttonKeys(Runs.run("v1-invite-buttons")));
    }

    @Test
    void checkinWithoutActivityInstanceFailsTheButtonView() throws Exception {
        // With no activity instance the button view does not throw. It reports success false, and
        // the message says the onboarding activity does not exist in the system.
        Map<String, Object> out = Runs.run("v1-checkin-no-activity");
        assertEquals(false, at(out, "result", "success"));
        assertEquals("入职活动在系统中不存在。", at(out, "result", "message"));
    }

    @Test
    void checkinValidationRejectsAnUnknownCheckinStatus() throws Exception {
        // The same check runs on two inputs. A known check-in status passes, and a stale one fails
        // with a message asking for a new onboarding booking.
        assertEquals(true, at(Runs.run("v2-checkin-status-ok"), "result", "success"));
        Map<String, Object> stale = Runs.run("v2-checkin-status-stale");
        assertEquals(false, at(stale, "result", "success"));
        assertEquals("此前候选人未按入职预约信息进行报到，需重新进行入职预约。", at(stale, "result", "message"));
    }

    @Test
    void inviteIsSentAndLoginReminded() throws Exception {
        // A single invite reports success and sets the invite bill's sendstatus to the text "2".
        // It sends one message whose phone parameter is a one-element list. The first recorded
        // call gets the id list [9011] as its first argument.
        Map<String, Object> single = Runs.run("v3-send-invite-single");
        assertEquals("发送邀约成功", at(single, "result", "message"));
        assertEquals("2", changed(single, "hom_invitesendbill", 2010000001001L).get("sendstatus"));
        assertEquals(Collections.singletonList("+86-13800000001"), at(outbox(single), 0, "params", "phone"));
        assertEquals(Collections.singletonList(9011L), longs(at(single, "calls", 0, "args", 0)));

        // Reminding several people opens the result form. It raises remindnum on bill
        // 2010000001002 to 2, and the first sent message carries the reminder text.
        Map<String, Object> remind = Runs.run("v3-remind-login-multi");
        assertEquals("hom_result_success", at(remind, "result", "formId"));
        assertEquals(2, ((Number) changed(remind, "hom_invitesendbill", 2010000001002L).get("remindnum")).intValue());
        assertEquals("Han Meimei, please log in to the onboarding platform.", at(outbox(remind), 0, "content"));

        // The success count comes back as text, the number followed by the person unit, and one
        // message is sent per invited person.
        Map<String, Object> multi = Runs.run("v3-send-invite-multi");
        assertEquals("2人", at(multi, "result", "customParams", "successperson"));
        assertEquals(2, outbox(multi).size());
    }

    @Test
    void inviteChecksStopSendingAndReminding() throws Exception {
        // Refusals surface as the run's error entry, the exception's class name and message.
        // Inviting an ended candidate is refused, and so is reminding before any invite was sent.
        assertEquals("kd.bos.exception.KDBizException: 此待入职人员已入职/已终止入职，不可发送入职邀约。",
                Runs.run("v3-send-invite-ended").get("error"));
        assertEquals("kd.bos.exception.KDBizException: 请先操作“发送邀约”。", Runs.run("v3-remind-login-not-sent").get("error"));
        // With two bills selected, the confirm form opens and waitsendid holds only bill
        // 2010000001001, so just one of the two is listed as waiting to be sent.
        Map<String, Object> select = Runs.run("v3-send-invite-select-two");
        assertEquals("hom_onbrdinviteconfirm", at(select, "result", "formId"));
        assertEquals(Collections.singletonList(2010000001001L), longs(at(select, "result", "customParams", "waitsendid")));
        assertEquals("提醒登录成功", at(Runs.run("v3-remind-login-single"), "result", "message"));
    }

    @Test
    void checkinConfirmEndsAtLicenceRefusal() throws Exception {
        // One bill ends at the certificate prompt with infoType forbidden, which is the licence
        // refusal. Two bills first open the count form with no fit person. The second export row
        // explains that only bills in the onboarding flow and not yet synced can be confirmed.
        Map<String, Object> one = Runs.run("v4-confirm-checkin-one");
        assertEquals("hbp_certprompt", at(one, "result", "formId"));
        assertEquals("forbidden", at(one, "result", "customParams", "infoType"));
        Map<String, Object> two = Runs.run("v4-confirm-checkin-two");
        assertEquals("hom_onbrdconfirmcount", at(two, "result", "formId"));
        assertEquals(0, ((Number) at(two, "result", "customParams", "fitperson")).intValue());
        assertEquals("只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。",
                at(two, "result", "customParams", "exportdatalist", 1, "canNotConfirmReason"));
    }

    @Test
    void checkinConfirmNeedsStoredBillsAndCountsUnfitOnes() throws Exception {
        // An id with no stored bill raises a not-found error. Moving from the count form to the
        // multi form carries the number of unfit bills, here 1.
        assertEquals("kd.bos.exception.KDBizException: 数据库中找不到对应记录。", Runs.run("v4-confirm-checkin-unknown").get("error"));
        Map<String, Object> multi = Runs.run("v4-confirm-count-to-multi");
        assertEquals("hom_onbrdconfirmmulti", at(multi, "result", "formId"));
        assertEquals(1, ((Number) at(multi, "result", "customParams", "nofitnum")).intValue());
    }

    @Test
    void formStrategiesBuildTheirPages() throws Exception {
        // Breakup passes the selected person ids 1 and 2 to its page. The not-checked-in confirm
        // names the checkinoverdue operation, and the fail popup calls back with actionId
        // approvefail. The reject popup passes its parent view id and a field group config whose
        // first group's second field is the contact phone. The template match form gets onboardId
        // 1.
        Map<String, Object> breakup = Runs.run("v5-checkin-breakup-page");
        assertEquals("hom_onbrdbreakup", at(breakup, "result", "formId"));
        assertEquals(Arrays.asList(1L, 2L), longs(at(breakup, "result", "customParams", "breakup_onbrd_person_ids")));
        assertEquals("checkinoverdue", at(Runs.run("v5-not-checkin-confirm"), "result", "operationKey"));
        assertEquals("approvefail", at(Runs.run("v5-approve-fail-popup"), "result", "closeCallBack", "actionId"));
        Map<String, Object> reject = Runs.run("v5-approve-reject-popup");
        assertEquals("collect-501", at(reject, "result", "customParams", "bizParentViewId"));
        assertEquals("联系电话", at(reject, "result", "customParams", "infoGroupConfig", "infoGroupEntityList", 0,
                "infoGroupFieldList", 1, "fieldName"));
        Map<String, Object> match = Runs.run("v5-coll-match-temp-form");
        assertEquals("hom_collectmatchtemplate", at(match, "result", "formId"));
        assertEquals(1L, ((Number) at(match, "result", "customParams", "onboardId")).longValue());
    }

    @Test
    void formStrategiesRefuseMissingInput() throws Exception {
        // Each strategy refuses empty input with an error: no person selected for breakup, or no
        // field marked for rejection. The failed template match records the rule engine call as
        // its first call before the error, so the failure follows the engine's answer.
        assertEquals("kd.bos.exception.KDBizException: 请选择需要终止入职的人员。",
                Runs.run("v5-checkin-breakup-none-selected").get("error"));
        assertEquals("kd.bos.exception.KDBizException: 请先标记需要驳回的字段。",
                Runs.run("v5-approve-reject-nothing-marked").get("error"));
        Map<String, Object> fail = Runs.run("v5-coll-match-temp-fail");
        assertEquals("kd.bos.exception.KDBizException: 模板匹配失败，请稍后重试或联系管理员调整业务规则。", fail.get("error"));
        assertEquals("brm.IBRMRuleService.callRuleEngine", at(fail, "calls", 0, "call"));
    }

    @Test
    void commonValidatorFlagsDuplicatesWithinTheBatch() throws Exception {
        // Errors are keyed by the wrapper's rowIndex. Row 2 holds the first copy and has no error.
        // Row 3 repeats row 2's ID type and number, phone and email, giving three messages in that
        // order. Row 4 repeats only the employee number. Each later row names the earlier row it
        // matches.
        Map<Integer, List<String>> errors = wrapperErrors(Runs.run("v6-batch-duplicates"));
        assertEquals(Collections.emptyList(), errors.get(2));
        assertEquals(Arrays.asList("“证件类型+证件号码”与已有数据（第2行）重复。", "检测到’手机号‘与第2行的数据重复;",
                "检测到’邮箱‘与第2行的数据重复;"), errors.get(3));
        assertEquals(Collections.singletonList("检测到’工号‘与第2行的数据重复;"), errors.get(4));
    }

    @Test
    void employeeNumberRules() throws Exception {
        // Row 2's employee number is already in an onboarding flow. Row 5 is reported as a
        // duplicate of row 3, not of row 2.
        Map<Integer, List<String>> inFlow = wrapperErrors(Runs.run("v6-employeeno-in-flow"));
        assertEquals(Collections.singletonList("检测到工号为E0100的人员已在入职流程中;"), inFlow.get(2));
        assertEquals(Collections.emptyList(), inFlow.get(3));
        assertEquals(Collections.singletonList("检测到’工号‘与第3行的数据重复;"), inFlow.get(5));
        // When the inherit flag is yes, an imported employee number that differs from the original
        // is refused.
        assertEquals(Collections.singletonList("是否继承工号为“是”，导入工号的值和原工号需一致，请修改。"),
                wrapperErrors(Runs.run("v6-extend-employeeno")).get(3));
        // A replaced number sets isreplacenumber to "1" in the first wrapper's bizData. A number
        // already held in the system is refused on row 2.
        assertEquals("1", at(Runs.run("v6-number-replaced"), "args", 0, 0, "bizData", "isreplacenumber"));
        assertEquals(Collections.singletonList("“工号”与系统已有数据重复，请重新输入。"),
                wrapperErrors(Runs.run("v6-number-taken")).get(2));
    }

    @Test
    void phoneIsJoinedAndVirtualOrgRefused() throws Exception {
        // The first wrapper's phone becomes the area code and number joined by "-". The second
        // wrapper's phone stays null, so no default is joined when there is no number.
        Map<String, Object> phones = Runs.run("v6-phone-default");
        assertEquals("86-13800000001", at(phones, "args", 0, 0, "bizData", "phone"));
        assertNull(at(phones, "args", 0, 1, "bizData", "phone"));
        assertEquals(Collections.singletonList("该组织为虚拟组织，请选择其他组织。"), wrapperErrors(Runs.run("v6-virtual-org")).get(3));
    }

    @Test
    void reCheckReportsLicenceRefusalUnlessALaterCheckFails() throws Exception {
        // Results are keyed by bill position. Bill 1 is not successful and keeps the licence
        // refusal. Bill 2 reports that its flow has already ended, and bill 3 reports a taken
        // employee number.
        Map<String, Object> out = Runs.run("v7-recheck-licence");
        assertEquals(LICENCE_REFUSED, at(out, "result", 1, "failReason"));
        assertEquals(false, at(out, "result", 1, "isSuccess"));
        assertEquals("入职流程已结束，不能执行确认报到操作。", at(out, "result", 2, "failReason"));
        assertEquals("“工号”与系统已有数据重复，请重新输入。", at(out, "result", 3, "failReason"));
    }

    @Test
    void baseCheckJoinsEachBillsReasons() throws Exception {
        // Each entry is an Optional's text. A passing bill gives Optional.empty. A failing bill
        // joins all its reasons with a newline: bill 2 lacks both the employee number and the
        // onboarding date, so it gets two lines.
        Map<String, Object> out = Runs.run("v7-base-check");
        assertEquals("Optional.empty", at(out, "result", 1));
        assertEquals("Optional[待入职人员的“工号”不能为空，请在入职办理单详情页录入。\n待入职人员的“入职日期”不能为空，请在入职办理单详情页录入。]",
                at(out, "result", 2));
        assertEquals("Optional[入职日期应早于或等于入职有效期（2026-02-28）。]", at(out, "result", 3));
        assertEquals("Optional[确认入职失败，该拟入职人员未完成审批。]", at(out, "result", 4));
        // a future bill without an org counts as one whose org does not allow future effect
        assertEquals("Optional[请按要求填写“org” 。\n还未到达约定的入职日期，不可确认入职。]", at(out, "result", 5));
    }

    @Test
    void importCacheAppendsNewCandidatesOfTheTrace() throws Exception {
        // Appending to trace imp-7f3a keeps the earlier ids and adds the new ones, with 402 listed
        // a second time, so the append does not remove repeats. The time is kept as a number.
        // Trace imp-0c11 keeps its own list.
        Map<String, Object> out = Runs.run("v8-new-candidates-append");
        assertEquals(Arrays.asList(401L, 402L, 403L, 402L), longs(at(out, "cache", "hom_import_new", "imp-7f3a", "candidateIds")));
        assertEquals(1767225600000L, ((Number) at(out, "cache", "hom_import_new", "imp-7f3a", "time")).longValue());
        assertEquals(Collections.singletonList(301L), longs(at(out, "cache", "hom_import_new", "imp-0c11", "candidateIds")));
    }

    @Test
    void importCacheReadsTheTraceAndKeepsTheLaterRowOfACandidate() throws Exception {
        // Reading the cache gives the trace's ids in order. A first append to an empty trace
        // creates the list. The wrap-passed cache of a trace maps each candidate number to a row
        // number, with four candidates in all.
        assertEquals(Arrays.asList(401L, 402L, 403L), longs(Runs.run("v8-current-candidates").get("result")));
        assertEquals(Arrays.asList(501L, 502L),
                longs(at(Runs.run("v8-new-candidates-first"), "cache", "hom_import_new", "imp-9b20", "candidateIds")));
        Map<String, Object> passed = at(Runs.run("v8-wrap-passed"), "cache", "hom_import_wrappassed", "imp-7f3a");
        assertEquals(6, ((Number) passed.get("CAN-0002")).intValue());
        assertEquals(3, ((Number) passed.get("CAN-0001")).intValue());
        assertEquals(4, passed.size());
    }

    @Test
    void candidateRowImportFlagsUnknownCandidatesDuplicatesAndDateOrder() throws Exception {
        // Row errors are keyed by start row. Row 3 names no known candidate, and row 4 matches a
        // record already in the database. Records 7302 and 7304 are left unchanged.
        Map<String, Object> bank = Runs.run("h11-bank-cards");
        Map<Integer, List<String>> errors = rowErrors(bank);
        assertEquals(Collections.singletonList("找不到对应的拟入职人员。"), errors.get(3));
        assertEquals(Collections.singletonList("在数据库已存在相同的数据；"), errors.get(4));
        assertNull(changed(bank, "hom_canbankcard_i", 7304));
        assertNull(changed(bank, "hom_canbankcard_i", 7302));

        // A start date after the end date fails row 3, and row 4 repeats row 3. No other row has
        // errors.
        Map<Integer, List<String>> prework = rowErrors(Runs.run("h11-prework-dates"));
        assertEquals(Collections.singletonList("开始日期必须要早于或等于结束日期。"), prework.get(3));
        assertEquals(Collections.singletonList("在第3行已存在相同的数据；"), prework.get(4));
        assertEquals(2, prework.size());
    }

    @Test
    void contactAndFamilyPhonesGetTheAreaCode() throws Exception {
        // Phones get the row's area code prefixed with "+" and joined by "-", so a row with
        // another code keeps that code. Row 5 repeats row 3. In the family sheet the fourth
        // record's phone keeps no code.
        Map<String, Object> contacts = Runs.run("h11-contact-phones");
        assertEquals("+86-13900000001", rowRecord(contacts, 0).get("emrgphone"));
        assertEquals("+852-61234567", rowRecord(contacts, 1).get("emrgphone"));
        assertEquals(Collections.singletonList("在第3行已存在相同的数据；"), rowErrors(contacts).get(5));
        Map<String, Object> family = Runs.run("h11-family-phones");
        assertEquals("+86-13700000001", rowRecord(family, 0).get("mobilephone"));
        assertEquals("13700000009", rowRecord(family, 3).get("mobilephone"));
    }

    @Test
    void otherCandidateRowImportsCheckAndSave() throws Exception {
        // Rows 3, 4 and 5 are the ones with errors; they are sorted because the map follows the
        // log's order. The education and language sheets each find a database duplicate and change
        // no record.
        Map<Integer, List<String>> common = rowErrors(Runs.run("h11-common-contacts"));
        assertEquals(Arrays.asList(3, 4, 5), common.keySet().stream().sorted().collect(Collectors.toList()));
        Map<String, Object> edu = Runs.run("h11-edu-exp");
        assertEquals(Collections.singletonList("在数据库已存在相同的数据；"), rowErrors(edu).get(4));
        assertTrue(((Map<?, ?>) edu.get("changed")).isEmpty());
        Map<String, Object> language = Runs.run("h11-language-ability");
        assertEquals(Collections.singletonList("在数据库已存在相同的数据；"), rowErrors(language).get(3));
        assertTrue(((Map<?, ?>) language.get("changed")).isEmpty());
    }

    @Test
    void contractImportChecksNumbersWithoutCodeRule() throws Exception {
        // With no code rule, an empty contract number is refused on rows 2 and 3 with different
        // messages. Row 4 gets one message for each number it repeats. Row 5 names no known
        // candidate.
        Map<Integer, List<String>> errors = rowErrors(Runs.run("h12-contracts-no-code-rule"));
        assertEquals(Collections.singletonList("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。"), errors.get(2));
        assertEquals(Collections.singletonList("系统无设置自动编码规则，合同编号为必录字段。"), errors.get(3));
        assertEquals(Arrays.asList("存在相同合同编号“HT-2026-0001”，请修改。", "存在相同合同编号“QT-0001”，请修改。"), errors.get(4));
        assertEquals(Collections.singletonList("找不到对应的拟入职人员。"), errors.get(5));
    }

    @Test
    void contractImportNumbersByRuleAndStopsWhenParameterOff() throws Exception {
        // With a code rule, the first row gets a generated number while the third keeps its own,
        // and only row 3 errs. When the parameter for keeping contracts during onboarding is off,
        // only row 3 is reported, and its message names that parameter.
        Map<String, Object> rule = Runs.run("h12-contracts-code-rule");
        assertEquals("LDHT-20020231-00001", rowRecord(rule, 0).get("contractnumber"));
        assertEquals("HT-2020-0103", rowRecord(rule, 2).get("contractnumber"));
        assertEquals(Collections.singletonList(3), Arrays.asList(rowErrors(rule).keySet().toArray()));
        Map<Integer, List<String>> off = rowErrors(Runs.run("h12-contracts-param-off"));
        assertEquals(Collections.singletonList(3), Arrays.asList(off.keySet().toArray()));
        assertTrue(off.get(3).get(0).startsWith("系统未启用【入职时维护合同】参数"));
    }

    @Test
    void multiImportFlagsDuplicatesAndInitialisesRows() throws Exception {
        // Row 5 repeats row 4's phone while row 4 has no error, and row 6 gets three errors. The
        // first record is filled with the coded phone, a bill number, acompanybo 301 and an org
        // reference whose id is 100.
        Map<String, Object> out = Runs.run("h13-multi-import");
        Map<Integer, List<String>> errors = rowErrors(out);
        assertEquals(Collections.singletonList("检测到’手机号‘与第4行的数据重复;"), errors.get(5));
        assertEquals(3, errors.get(6).size());
        assertFalse(errors.containsKey(4));
        Map<String, Object> first = rowRecord(out, 0);
        assertEquals("+86-13800000001", first.get("phone"));
        assertEquals("hom_onbrdbillbase000003", first.get("billno"));
        assertEquals(301L, ((Number) first.get("acompanybo")).longValue());
        assertEquals(100L, ((Number) at(first, "ba_a_org", "id")).longValue());
    }

    private static List<String> buttonKeys(Map<String, Object> out) {
        // The path result.data.buttons must lead to a list of maps; each key is cast to String.
        List<Map<String, Object>> buttons = at(out, "result", "data", "buttons");
        return buttons.stream().map(b -> (String) b.get("key")).collect(Collectors.toList());
    }

    /** The errors each wrapper of the first argument holds, by row index. */
    private static Map<Integer, List<String>> wrapperErrors(Map<String, Object> out) {
        // The run's first argument is the list of wrappers. A LinkedHashMap keeps their order, and
        // a later wrapper with the same rowIndex replaces an earlier one.
        List<Map<String, Object>> wrappers = at(out, "args", 0);
        Map<Integer, List<String>> errors = new LinkedHashMap<>();
        wrappers.forEach(w -> errors.put(((Number) w.get("rowIndex")).intValue(), at(w, "errorMsgs")));
        return errors;
    }

    /** The import log's row errors of the run's only sheet, by start row. */
    private static Map<Integer, List<String>> rowErrors(Map<String, Object> out) {
        // The result maps each sheet to its row logs keyed by start row as text; Integer.valueOf
        // turns that text into the key. Rows of every sheet go into one map, so a row number
        // repeated in another sheet would overwrite the earlier entry.
        Map<String, Map<String, Object>> sheets = at(out, "result");
        Map<Integer, List<String>> errors = new LinkedHashMap<>();
        sheets.values().forEach(rows -> rows.forEach((row, log) -> errors.put(Integer.valueOf(row), at(log, "errorMsgs"))));
        return errors;
    }

    /** The record of the validated row at that position, as the validator left it. */
    private static Map<String, Object> rowRecord(Map<String, Object> out, int position) {
        // The record sits under args[0][position].data.$dy. A position past the list's end throws
        // IndexOutOfBoundsException.
        return at(out, "args", 0, position, "data", "$dy");
    }

    private static List<Long> longs(Object numbers) {
        // Stored numbers may be Integer or Long, so each is widened through Number. A non-number
        // element throws ClassCastException.
        return ((List<?>) numbers).stream().map(n -> ((Number) n).longValue()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static <T> T at(Object node, Object... path) {
        // A List is indexed by the step, which must then be an Integer. Otherwise the node is read
        // as a Map under String.valueOf(step), so numeric steps such as 1 match keys "1". A
        // missing key gives null, and the next step then throws NullPointerException. With no
        // steps, the node itself is returned.
        for (Object step : path) {
            node = node instanceof List ? ((List<Object>) node).get((Integer) step)
                    : ((Map<String, Object>) node).get(String.valueOf(step));
        }
        // The unchecked cast is only checked where the caller uses the value, so a wrong type
        // fails there with ClassCastException.
        return (T) node;
    }
}
