/*
 * Date arithmetic of onboarding bills. setTransDate works out the day a new hire becomes regular:
 * the effective date (b_effectivedate) moved on by the probation period, probationtime units of
 * perprobationtime. A bill without probation (isprobation false), or with no period, becomes
 * regular on its effective date; a bill without an effective date gives null. getMonths counts
 * whole calendar months between two dates, optionally counting a started month as a full one.
 */
package kd.hr.hom.common.util;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日期工具
 */
public class DateUtils {

    private static final Log LOG = LogFactory.getLog(DateUtils.class);

    /**
     * 试用期单位（perprobationtime）：天
     */
    public static final String PROBATION_UNIT_DAY = "1";

    /**
     * 试用期单位（perprobationtime）：周
     */
    public static final String PROBATION_UNIT_WEEK = "2";

    /**
     * 试用期单位（perprobationtime）：月
     */
    public static final String PROBATION_UNIT_MONTH = "3";

    /**
     * 试用期单位（perprobationtime）：年
     */
    public static final String PROBATION_UNIT_YEAR = "4";

    private DateUtils() {
    }

    /**
     * 计算转正日期：生效日期加试用期
     *
     * @param bill 入职单据
     * @return 转正日期；无生效日期时为 null
     */
    public static Date setTransDate(DynamicObject bill) {
        Date effectDate = bill.getDate("b_effectivedate");
        if (effectDate == null) {
            return null;
        }
        if (!bill.getBoolean("isprobation")) {
            return effectDate;
        }
        int period = bill.getInt("probationtime");
        String unit = bill.getString("perprobationtime");
        if (period <= 0) {
            return effectDate;
        }
        LocalDate start = toLocalDate(effectDate);
        LocalDate transDay;
        if (PROBATION_UNIT_DAY.equals(unit)) {
            transDay = start.plusDays(period);
        } else if (PROBATION_UNIT_WEEK.equals(unit)) {
            transDay = start.plusWeeks(period);
        } else if (PROBATION_UNIT_MONTH.equals(unit)) {
            transDay = start.plusMonths(period);
        } else if (PROBATION_UNIT_YEAR.equals(unit)) {
            transDay = start.plusYears(period);
        } else {
            LOG.warn("DateUtils.setTransDate unknown probation unit:{}, bill:{}", unit, bill.getPkValue());
            return effectDate;
        }
        return Date.from(transDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 计算两个日期间的月数
     *
     * @param start   开始日期
     * @param end     结束日期
     * @param roundUp true 时不足一月按一月计
     * @return 月数；日期为空或结束早于开始时为 0
     */
    public static int getMonths(Date start, Date end, boolean roundUp) {
        if (start == null || end == null) {
            return 0;
        }
        LocalDate startDay = toLocalDate(start);
        LocalDate endDay = toLocalDate(end);
        if (endDay.isBefore(startDay)) {
            return 0;
        }
        Period period = Period.between(startDay, endDay);
        int months = (int) period.toTotalMonths();
        // Period keeps the days left over after the whole months, e.g. 2024-01-15 to 2024-03-20 is
        // 2 months and 5 days, which gives 3 when rounding up.
        if (roundUp && period.getDays() > 0) {
            months++;
        }
        return months;
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
