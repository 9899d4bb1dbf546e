package kd.hr.hom.business;

import static kd.hr.hom.business.Runs.changed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The entry points the platform calls: tasks, event, MQ, convert and parse plug-ins. */
class HostJobsTest {

    @Test
    void statusUpgradeFollowsTheTaskStatusOfBothActivities() throws Exception {
        Map<String, Object> out = Runs.run("h1-status-upgrade");
        assertEquals("3", changed(out, "hom_onbrdbilltpl", 1).get("preenrollstatus"));
        // a processing check-in past its effective date is an exception, before it a wait
        assertEquals("4", changed(out, "hom_onbrdbilltpl", 1).get("checkinstatus"));
        assertEquals("1", changed(out, "hom_onbrdbilltpl", 2).get("checkinstatus"));
        assertEquals("1", changed(out, "hom_onbrdbilltpl", 3).get("preenrollstatus"));
        assertEquals("3", changed(out, "hom_onbrdbilltpl", 3).get("checkinstatus"));
        assertNull(changed(out, "hom_onbrdbilltpl", 4));
    }

    @Test
    void overdueCheckinsBecomeExceptions() throws Exception {
        Map<String, Object> out = Runs.run("h2-enroll-overdue");
        Map<String, Object> bill = changed(out, "hom_onbrdbilltpl", 4);
        assertEquals("4", bill.get("checkinstatus"));
        assertEquals("1", bill.get("exceptioncause"));
        assertEquals(3, ((Number) bill.get("nocheckintimes")).intValue());
        assertEquals(1, ((Number) changed(out, "hom_onbrdbilltpl", 1).get("nocheckintimes")).intValue());
        assertNull(changed(out, "hom_onbrdbilltpl", 2));
        assertNull(changed(out, "hom_onbrdbilltpl", 3));
    }
}
