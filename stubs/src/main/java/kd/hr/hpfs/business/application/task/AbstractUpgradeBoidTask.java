// Stand-in for the platform class: scheduled task that moves a bill's org/position references from the business object (boid) to the version valid on a date.
package kd.hr.hpfs.business.application.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import standin.Store;

/**
 * What the store holds:
 * <ul>
 * <li>getBillEntity() (e.g. hom_onbrdinfo, hom_preonbrdbasebill): the bills. A field to upgrade (getFieldList()
 * on the header, getEntryFieldListMap() on entry rows) holds a reference to the business object: its id, or a
 * record whose boid (else id) is the business object's id. Its companion field "&lt;field&gt;bo" keeps that
 * business object (the referenced first-version record, else the boid) once the field is upgraded; a bill is
 * upgraded while one of its filled fields has an empty companion.</li>
 * <li>haos_adminorghr (admin orgs and companies) and hbpm_positionhr (positions): one record per version:
 * id, boid (the business object's id; its first version has id == boid), bsed (valid from, a date),
 * bsled (valid to, a date; empty = open), iscurrentversion (true / "1" on the current version).</li>
 * </ul>
 * execute: bills needing the upgrade, in id order, in batches of BATCH_SIZE: the companions get the
 * business object's id, upgradeVid rewrites the fields, each bill is saved back.
 */
public abstract class AbstractUpgradeBoidTask extends AbstractTask {
    public static final String ADMINORG_ENTITY = "haos_adminorghr";
    public static final String POSITION_ENTITY = "hbpm_positionhr";
    public static final int BATCH_SIZE = 500;

    /** Entity of the bills to upgrade. */
    public abstract String getBillEntity();

    /** The bill fields the upgrade reads (upgraded fields, their bo companions, the dates). */
    public abstract String getBillFiledStr();

    /** Rewrites the references of a batch of bills; returns the bills to save. */
    public abstract DynamicObject[] upgradeVid(DynamicObject[] batchDyArr);

    /** Header fields to upgrade. */
    public List<String> getFieldList() {
        return Collections.emptyList();
    }

    /** Entry name to the entry fields to upgrade. */
    public Map<String, List<String>> getEntryFieldListMap() {
        return Collections.emptyMap();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : Store.sort(Store.query(getBillEntity()), "id")) {
            if (markBusinessObjects(bill)) {
                bills.add(bill);
            }
        }
        for (int from = 0; from < bills.size(); from += BATCH_SIZE) {
            List<DynamicObject> batch = bills.subList(from, Math.min(from + BATCH_SIZE, bills.size()));
            DynamicObject[] upgraded = upgradeVid(batch.toArray(new DynamicObject[0]));
            if (upgraded != null) {
                for (DynamicObject bill : upgraded) {
                    Store.save(getBillEntity(), bill);
                }
            }
        }
    }

    /** Versions of the admin orgs with these boids, by boid. */
    public Map<Long, List<DynamicObject>> getAdminorgMapByIdSet(Set<Long> boids) {
        return versionsByBoid(ADMINORG_ENTITY, boids);
    }

    /** Versions of the positions with these boids, by boid. */
    public Map<Long, List<DynamicObject>> getPositionMapByIdSet(Set<Long> boids) {
        return versionsByBoid(POSITION_ENTITY, boids);
    }

    /**
     * Id of the version of boid valid on the date (bsed &lt;= date &lt;= bsled, empty bsled = open); with no date,
     * the current version. When no version fits, the boid itself (the reference stays as it was).
     */
    public long getVidByBoid(long boid, Date date, Map<Long, List<DynamicObject>> boidAndDyMap) {
        List<DynamicObject> versions = boidAndDyMap.get(boid);
        if (versions == null) {
            return boid;
        }
        for (DynamicObject version : versions) {
            if (date == null ? version.getBoolean("iscurrentversion") : validOn(version, date)) {
                return version.getLong("id");
            }
        }
        return boid;
    }

    private static boolean validOn(DynamicObject version, Date date) {
        Date start = version.getDate("bsed");
        Date end = version.getDate("bsled");
        return (start == null || !start.after(date)) && (end == null || !end.before(date));
    }

    private static Map<Long, List<DynamicObject>> versionsByBoid(String entity, Set<Long> boids) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        if (boids == null || boids.isEmpty()) {
            return result;
        }
        for (DynamicObject version : Store.sort(Store.query(entity, new QFilter("boid", "in", boids)), "bsed")) {
            result.computeIfAbsent(version.getLong("boid"), k -> new ArrayList<>()).add(version);
        }
        return result;
    }

    /** Fills the empty bo companions of filled fields; true when one was empty (the bill needs the upgrade). */
    private boolean markBusinessObjects(DynamicObject bill) {
        boolean pending = false;
        for (String field : getFieldList()) {
            pending |= markBusinessObject(bill, field);
        }
        for (Map.Entry<String, List<String>> entry : getEntryFieldListMap().entrySet()) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entry.getKey())) {
                for (String field : entry.getValue()) {
                    pending |= markBusinessObject(row, field);
                }
            }
        }
        return pending;
    }

    /**
     * The companion keeps the business object: the referenced record itself when it is the first version
     * (id == boid, or no boid), else the boid.
     */
    private static boolean markBusinessObject(DynamicObject record, String field) {
        Object value = record.get(field);
        long id = record.getLong(field);
        long boid = value instanceof DynamicObject && ((DynamicObject) value).getLong("boid") != 0L
                ? ((DynamicObject) value).getLong("boid") : id;
        if (boid == 0L || record.getLong(field + "bo") != 0L) {
            return false;
        }
        record.set(field + "bo", value instanceof DynamicObject && boid == id ? Store.copy((DynamicObject) value) : (Object) boid);
        return true;
    }
}
