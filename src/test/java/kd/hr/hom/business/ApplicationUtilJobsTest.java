/*
 * Runs named application-service scenarios through Runs.run and checks the outcome map each run
 * returns. The map holds the scenario's "result" or "error", rows written (read through changed),
 * ids removed under "deleted", recorded service calls, sent messages in the outbox, opened views,
 * and the arguments handed to the code under "args". Many tests pair a normal scenario with a
 * refused, empty or malformed one and check that the second writes or sends nothing. The two
 * private helpers only reach into "args", so a test can inspect a map or row list after the code
 * has worked on it.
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

import org.junit.jupiter.api.Test;

/** Application services and utilities A20-A35: candidate sync, hcf/hrcs/hrpi bridges, rehire rules and helpers. */
@SuppressWarnings("unchecked")
class ApplicationUtilJobsTest {

    /**
     * Returns the argument at index from the list recorded under "args", read as a map; used where
     * a call edits a form map in place.
     */
    private static Map<String, Object> arg(Map<String, Object> out, int index) {
        return map(list(out.get("args")).get(index));
    }

    /**
     * Two levels deep: args[arg] is itself a list of row maps, and index picks one row; row(out,
     * 1, 2) is the third row of the second argument.
     */
    private static Map<String, Object> row(Map<String, Object> out, int arg, int index) {
        return map(list(list(out.get("args")).get(arg)).get(index));
    }

    /**
     * Fields copied from the bill onto an existing candidate and onto a new one; a row with an
     * unusable id card gets no derived fields.
     */
    @Test
    void candidateSyncCopiesBillDataAndSkipsMalformedIdCards() throws Exception {
        Map<String, Object> out = Runs.run("a20-sync-base-info");
        // 501 is an existing candidate updated in place, while 1000001 further down is the row
        // created during the same run.
        Map<String, Object> stored = changed(out, "hcf_candidate", 501);
        assertEquals("李雷", stored.get("name"));
        assertEquals("Li Lei", stored.get("nameen"));
        assertEquals("Leo", stored.get("enname"));
        assertEquals(1010, ((Number) stored.get("nationality")).intValue());
        assertEquals(1001, ((Number) map(stored.get("folk")).get("id")).intValue());
        assertEquals("2012-07-01", stored.get("joinworktime"));
        Map<String, Object> created = changed(out, "hcf_candidate", 1000001);
        assertEquals("hanmeimei", created.get("nameen"));
        assertEquals("1988-12-25", created.get("birthday"));
        // The Gregorian birthday and the separate lunar-calendar birthday are both stored, and
        // they hold different dates.
        assertEquals("1988-11-17", created.get("lunarcalendarbirthday"));

        Map<String, Object> filled = Runs.run("a20-fill-malformed-idcard");
        // Gender comes back as a reference map whose "id" is checked, not as a bare number.
        assertEquals(1020, ((Number) map(row(filled, 0, 0).get("gender")).get("id")).intValue());
        assertEquals("1988-12-25", row(filled, 0, 0).get("birthday"));
        // The second row has an unusable id card, so both keys stay absent: the fill skips the row
        // rather than writing nulls into it.
        assertFalse(row(filled, 0, 1).containsKey("gender"));
        assertFalse(row(filled, 0, 1).containsKey("birthday"));
    }

    @Test
    void multiRowSaveDeletesUnsubmittedRowsAndRefusesForeignEntities() throws Exception {
        Map<String, Object> out = Runs.run("a21-save-multirow");
        // "deleted" maps each entity to the ids removed from it; here only row 12 goes, while rows
        // 11 and 21 and the new 1000001 are kept and saved.
        assertEquals(Collections.singletonList(12L), ((Map<String, List<Object>>) out.get("deleted")).get("hcf_canprework"));
        assertEquals("Gamma Holdings", changed(out, "hcf_canprework", 21).get("unitname"));
        assertEquals("Delta Tech", changed(out, "hcf_canprework", 1000001).get("unitname"));
        assertEquals("Acme Group", changed(out, "hcf_canprework", 11).get("unitname"));

        // The entity-mismatch check runs before any write, so a refused save leaves both "deleted"
        // and "changed" empty.
        Map<String, Object> refused = Runs.run("a21-save-multirow-wrong-entity");
        assertEquals(Boolean.FALSE, result(refused).get("success"));
        assertEquals("表数据标识与页面标识不符。", result(refused).get("message"));
        assertTrue(map(refused.get("deleted")).isEmpty());
        assertTrue(map(refused.get("changed")).isEmpty());
    }

    @Test
    void rehireCopiesHrpiRowsToTheCandidate() throws Exception {
        Map<String, Object> out = Runs.run("a21-sync-person-rows");
        // Both rows copied from the person's records point at candidate 801, the candidate who is
        // being rehired.
        assertEquals(801L, changed(out, "hcf_caneduexp", 1000005).get("candidate"));
        assertEquals(801L, changed(out, "hcf_caneduexp", 1000006).get("candidate"));
        // the candidate's stored bank card keeps the employee's cards from being fetched again
        assertEquals(1, calls(out).size());
    }

    @Test
    void englishNamesAreTidiedOnTheFormOrRefused() throws Exception {
        Map<String, Object> out = Runs.run("a22-format-eng-name");
        assertEquals(Boolean.TRUE, out.get("result"));
        // The tidied English name is written back onto the form map, which is the first recorded
        // argument.
        assertEquals("John Smith J.r.", arg(out, 0).get("enname"));

        Map<String, Object> refused = Runs.run("a22-malformed-name-en");
        assertEquals(Boolean.FALSE, refused.get("result"));
        // The refused value "han-meimei2" is still on the form, so the form is not edited when the
        // name is rejected.
        assertEquals("han-meimei2", arg(refused, 0).get("nameen"));
    }

    @Test
    void devParameterIsReadByKey() throws Exception {
        // The parameter's stored text comes back whole, commas included, with no splitting into a
        // list.
        assertEquals("13800000001,13800000002", Runs.run("a23-dev-param-value").get("result"));
    }

    @Test
    void changeRulesKeepEnabledActionsAndValidBaseData() throws Exception {
        // item1 maps each rule key to base-data ids per field, and item2 maps the same key to the
        // display text per field.
        Map<String, Object> out = result(Runs.run("a24-chg-rule-info"));
        Map<String, Object> ids = map(out.get("item1"));
        Map<String, Object> tips = map(out.get("item2"));
        assertEquals(Arrays.asList(31L, 32L), map(ids.get("1001")).get("billsource"));
        assertEquals(Collections.singletonList(41L), map(ids.get("1001")).get("ba_e_laborreltype"));
        assertEquals(Collections.singletonList(44L), map(ids.get("1001")).get("plaborreltype"));
        assertEquals("正式员工", map(tips.get("1001")).get("ba_e_laborreltype"));
        // Several names for one field are joined with a plain comma, with no space after it.
        assertEquals("入职单,再入职单", map(tips.get("1001")).get("billsource"));
        // Rule 1003 is missing from both maps instead of being present with empty entries.
        assertFalse(ids.containsKey("1003"));

        // With no enabled change actions, both maps come back empty, not null.
        Map<String, Object> none = result(Runs.run("a24-chg-rule-no-actions"));
        assertTrue(map(none.get("item1")).isEmpty());
        assertTrue(map(none.get("item2")).isEmpty());
    }

    @Test
    void directSuperiorsSkipHrpiRowsWithoutAPost() throws Exception {
        // Only the two rows that carry a post give a superior, so the list holds exactly 7801 and
        // 7802.
        assertEquals(Arrays.asList(7801L, 7802L), arg(Runs.run("a24-leader-superiors"), 0).get("ba_su_superior"));
    }

    @Test
    void activityOverviewIsBuiltPerBillAndEmptyRevocationFails() throws Exception {
        // Each bill gets its own overview; 1000001 counts one onboarding activity out of two in
        // total.
        Map<String, Object> out = Runs.run("a25-init-activity-info");
        Map<String, Object> first = changed(out, "hom_activityoverview", 1000001);
        assertEquals(1, ((Number) first.get("onbrd")).intValue());
        assertEquals(2, ((Number) first.get("totalactivitnum")).intValue());
        assertEquals("1", first.get("flowworkschemestatus"));
        List<Object> rows = list(first.get("entryentity"));
        assertEquals("https://hr.example.com/hom/appoint?bill=1", map(rows.get(0)).get("onbrdlink"));
        // The second entry has no link, so the key is left out instead of being set to an empty
        // value.
        assertFalse(map(rows.get(1)).containsKey("onbrdlink"));
        assertEquals("2", changed(out, "hom_activityoverview", 1000004).get("flowworkschemestatus"));

        // Revoking with no bills fails before any service is called, while revoking real bills
        // succeeds.
        Map<String, Object> revoked = Runs.run("a25-revoke-no-bills");
        assertEquals(Boolean.FALSE, result(revoked).get("success"));
        assertTrue(calls(revoked).isEmpty());
        assertEquals(Boolean.TRUE, result(Runs.run("a25-revoke-bills")).get("success"));
    }

    @Test
    void duplicateEmployeesAreReportedPerBill() throws Exception {
        Map<String, Object> out = result(Runs.run("a26-valid-all-persons"));
        // Results are keyed by bill id: bill 1 names each duplicate field in quotes with no
        // separator, bill 2's empty string means no duplicate, and bill 3 gets the message shown
        // when the person service returns nothing.
        assertEquals("\"联系电话\"\"工号\"", out.get("1"));
        assertEquals("", out.get("2"));
        assertEquals("人员接口未返回查询结果。", out.get("3"));

        Map<String, Object> noCert = Runs.run("a26-valid-no-cert-number");
        assertEquals("\"证件号码\"", result(noCert).get("1"));
        // The first call's first argument is the query list; with no certificate number the query
        // still goes out, with cardno "" and cardtype 0.
        Map<String, Object> sent = map(list(list(calls(noCert).get(0).get("args")).get(0)).get(0));
        assertEquals("", sent.get("cardno"));
        assertEquals(0L, sent.get("cardtype"));

        // In the tip, fields for the same employee are joined with "、", and each employee's clause
        // ends with "；".
        assertEquals(Map.of("1", "\"证件号码\"与工号为E0702的在职人员重复；\"联系电话\"、\"工号\"与工号为E0901的在职人员重复；"),
                result(Runs.run("a26-pre-duplicate-tip")));
    }

    @Test
    void reentryInputsJoinTheLatestRecordsOfEachEmployee() throws Exception {
        // One entry per bill; the first joins the bill with its latest termination (9001) and job
        // relation (5002).
        List<Object> params = list(Runs.run("a27-reentry-input-params").get("result"));
        Map<String, Object> first = map(params.get(0));
        assertEquals(1, ((Number) map(first.get("onbrdinfo")).get("id")).intValue());
        assertEquals(2, first.get("count"));
        assertEquals(51, first.get("appearances"));
        assertEquals(9001, ((Number) map(first.get("terminationinfo")).get("id")).intValue());
        assertEquals(5002, ((Number) map(first.get("empjobbrel")).get("id")).intValue());
        Map<String, Object> second = map(params.get(1));
        // With an employee but nothing to count, appearances is 0 and the post relation is null.
        assertEquals(0, second.get("appearances"));
        assertNull(second.get("empposorgrel"));

        // With no employee, count is 0, assignment is null and "appearances" is missing
        // altogether, unlike the 0 seen above.
        Map<String, Object> noEmployee = map(list(Runs.run("a27-reentry-no-employee").get("result")).get(1));
        assertEquals(0, noEmployee.get("count"));
        assertNull(noEmployee.get("assignment"));
        assertFalse(noEmployee.containsKey("appearances"));
        assertEquals(Boolean.TRUE, Runs.run("a27-probation-of-rehire").get("result"));
    }

    @Test
    void billLockIsTakenOnlyForARealBill() throws Exception {
        assertEquals(Boolean.TRUE, Runs.run("a28-lock-onbrd-bill").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a28-lock-no-bill-id").get("result"));
        // Releasing while two pages still hold the lock returns false and leaves both holders in
        // the cache under bill "1": the child page "hom_eduinfo" and the "pageId:userId" entry.
        Map<String, Object> onePage = Runs.run("a28-release-lock-two-pages");
        assertEquals(Boolean.FALSE, onePage.get("result"));
        assertEquals(Set.of("hom_eduinfo", "pageId:userId"), map(map(map(onePage.get("cache")).get("hom_onbrdinfo_childlock")).get("1")).keySet());
    }

    @Test
    void rehireCheckSortsBillsIntoForbiddenAndRisky() throws Exception {
        // The result is keyed by category, "2" for forbidden and "3" for risky, and each maps a
        // bill id to its reason.
        Map<String, Object> out = result(Runs.run("a29-batch-again-check"));
        assertEquals(Collections.singletonMap("1", "离职原因为严重违纪，禁止再入职"), out.get("2"));
        assertEquals(Collections.singletonMap("2", "曾在试用期内离职"), out.get("3"));
        // each org's group gets its own rule-engine answer
        assertEquals("曾在试用期内离职", map(result(Runs.run("a29-batch-again-two-orgs")).get("3")).get("3"));

        Map<String, Object> missing = Runs.run("a29-check-param-missing");
        assertEquals(Boolean.FALSE, missing.get("result"));
        // When required fields are missing the check returns false and opens a tip that lists
        // those fields in a fixed order.
        assertEquals("请完善姓名,人事管理组织,入职部门,岗位,职位等字段后再填写入职信息。", views(missing).get(0).get("message"));
    }

    @Test
    void employeeNumbersAreGeneratedForAutoNumberingOrgsOnly() throws Exception {
        // "result" lists the numbers that were generated, and row(out, 1, i) reads the bill rows
        // passed as the second argument.
        Map<String, Object> out = Runs.run("a30-generate-number");
        assertEquals(Arrays.asList("hom_employeeno000001", "hom_employeeno000002"), out.get("result"));
        assertEquals("hom_employeeno000001", row(out, 1, 0).get("ba_em_empnumber"));
        // Row 1 keeps "E0001", which is not one of the generated numbers, and row 2 gets no
        // empnumber key at all.
        assertEquals("E0001", row(out, 1, 1).get("ba_em_empnumber"));
        assertFalse(row(out, 1, 2).containsKey("ba_em_empnumber"));

        // When no coding rule matches, the message is shown on the list view "hom_onbrdinfolist".
        Map<String, Object> tip = views(Runs.run("a30-number-not-matched")).get(0);
        assertEquals("hom_onbrdinfolist", tip.get("view"));
        assertEquals("未匹配到工号生成规则，请检查编码规则配置。", tip.get("message"));
    }

    @Test
    void loginRemindersAreRecordedCountedAndTextedAndUnfitBillsExplained() throws Exception {
        Map<String, Object> out = Runs.run("a31-remind-login");
        // The reminder record points at invite bill 11, and each reminded invite bill has its
        // remindnum saved: 1 for bill 11 and 2 for bill 12.
        assertEquals(11, ((Number) changed(out, "hom_remindinfo", 1000001).get("inductioninvite")).intValue());
        assertEquals(1, ((Number) changed(out, "hom_invitesendbill", 11).get("remindnum")).intValue());
        assertEquals(2, ((Number) changed(out, "hom_invitesendbill", 12).get("remindnum")).intValue());
        assertEquals(2, outbox(out).stream().filter(m -> "sms".equals(m.get("notifyType"))).count());

        // customParams counts one fit bill and two unfit ones, lists only bill 11 as fit, and
        // exportdatalist explains each unfit row.
        Map<String, Object> params = map(result(Runs.run("a31-remind-confirm-unfit")).get("customParams"));
        assertEquals(1, params.get("fitperson"));
        assertEquals(2, params.get("nofitperson"));
        assertEquals(Collections.singletonList(11L), params.get("fitpersonid"));
        List<Object> rows = list(params.get("exportdatalist"));
        assertEquals("登录状态已登录", map(rows.get(1)).get("feedback"));
        assertEquals("入职流程已完成。请先操作“发送邀约”。", map(rows.get(2)).get("feedback"));
    }

    @Test
    void noticesCarryHandlerLinksAndPositionParams() throws Exception {
        // Two notices go out, for bills 11 and 13; each notice's contentUrl opens the handler form
        // with a caption made from the activity name and the person's name.
        List<Map<String, Object>> sent = outbox(Runs.run("a32-send-with-url"));
        assertEquals(2, sent.size());
        Map<String, Object> first = map(sent.get(0).get("request"));
        assertEquals("OBD015", first.get("templateNumber"));
        assertEquals(11L, first.get("bizDataId"));
        assertTrue(((String) first.get("contentUrl")).contains("formId=hom_reservationbody"));
        assertTrue(((String) first.get("contentUrl")).contains("caption=入职预约-李雷"));
        assertEquals(13L, map(sent.get(1).get("request")).get("bizDataId"));

        Map<String, Object> params = arg(Runs.run("a32-special-param-job"), 0);
        assertEquals("职位", params.get("positiontype"));
        assertEquals("软件工程师", params.get("positionname"));
        // With no names to fill, the map comes back exactly as given: the old positionname stays
        // and no positiontype is added.
        assertEquals(Collections.singletonMap("positionname", "旧值"), arg(Runs.run("a32-special-param-no-names"), 0));
    }

    @Test
    void preOnboardingChecksNameRowsAndBadFields() throws Exception {
        // Each failing row adds a "第N行: " line ending in "\n", so rows 1 and 4 give two lines and
        // a trailing newline.
        assertEquals("第1行: 请填写职位体系方案\n第4行: 请填写职位体系方案\n", Runs.run("a33-must-input-jobscm").get("result"));
        assertEquals("\"证件号码\"、\"电子邮箱\"格式不正确，请修改。", Runs.run("a33-check-format-bad-email").get("result"));
        // a job without schemes asks for none; a scheme the hbjm reply offers passes the import
        assertEquals("第2行: 请填写职位体系方案\n", Runs.run("a33-must-input-no-jobscm").get("result"));
        assertEquals(Boolean.FALSE, Runs.run("a33-import-jobscm-reply").get("result"));
    }

    @Test
    void attachedRowsAreUpdatedAndNewRowsSaved() throws Exception {
        // An updated row keeps its creator (7) and createtime and gets the new phone number;
        // modifier is stored as the string "10".
        Map<String, Object> out = Runs.run("a34-update-table");
        Map<String, Object> updated = changed(out, "hcf_canfamily", 11);
        assertEquals("13911111111", updated.get("phone"));
        assertEquals(7, ((Number) updated.get("creator")).intValue());
        assertEquals("2025-01-02 09:00:00", updated.get("createtime"));
        assertEquals("10", updated.get("modifier"));
        // Row 21 is not in the changed set, so only rows that were changed are saved.
        assertNull(changed(out, "hcf_canfamily", 21));

        // One call can both create row 1000001 and update the existing row 11.
        Map<String, Object> withNew = Runs.run("a34-update-table-new-row");
        assertEquals("李小雷", changed(withNew, "hcf_canfamily", 1000001).get("name"));
        assertEquals("13911111111", changed(withNew, "hcf_canfamily", 11).get("phone"));
    }

    @Test
    void staffRefusalsAreReportedPerBill() throws Exception {
        Map<String, Object> out = Runs.run("a35-validate-staff-use");
        // Per bill, the reasons are joined with "\r\n", and the expected text is the string form
        // of the Optional that holds them.
        assertEquals(Collections.singletonMap("1", "Optional[研发部编制已满\r\n岗位编制已满]"), out.get("result"));
        // The third recorded call's first argument is the staffing query: the first item carries
        // position 7100 with jobId 0, and the others carry jobs 62 and 63.
        List<Object> query = list(list(calls(out).get(2).get("args")).get(0));
        assertEquals(7100L, map(query.get(0)).get("positionId"));
        assertEquals(0L, map(query.get(0)).get("jobId"));
        assertEquals(62L, map(query.get(1)).get("jobId"));
        assertEquals(63L, map(query.get(2)).get("jobId"));

        // "error" holds the thrown exception's class name, then ": ", then its message.
        assertEquals("kd.bos.exception.KDBizException: 未配置入职单的编制维度映射",
                Runs.run("a35-validate-staff-no-dimension").get("error"));
        assertEquals("kd.bos.exception.KDBizException: 研发部编制已满", Runs.run("a35-effect-occupy-refused").get("error"));
    }

    @Test
    void rulesBehindRehireStartJobSchemesAndWhitelist() throws Exception {
        // a rule value left empty by the engine matches any page value
        assertEquals(Boolean.TRUE, Runs.run("a29-rule-result-before-start").get("result"));
        // import refuses a scheme the job does not offer, where the form would accept it
        assertEquals(Boolean.TRUE, Runs.run("a33-import-jobscm-mismatch").get("result"));
        // the whitelist switch reads "TRUE" in any case and keeps listed user ids only
        assertEquals(Arrays.asList(30001L, 30003L), Runs.run("a32-whitelist-filter").get("result"));
    }
}
