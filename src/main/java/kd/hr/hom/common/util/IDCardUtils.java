/*
 * Reads and checks mainland resident identity card numbers (rule set "CN01"). A number has 18
 * characters: a 6-digit region code whose first two digits name a province, the birthday as
 * yyyyMMdd, a 3-digit sequence whose last digit is odd for men and even for women, and a check
 * character computed with ISO 7064 MOD 11-2 over the first 17 digits ("X" stands for 10). parse
 * gives the gender and birthday of a well-formed number and null for anything else; getBirthDay
 * gives only the birthday, null likewise. A birthday after the reference day (today when none is
 * given) makes the number malformed.
 */
package kd.hr.hom.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hom.common.entity.IDCardInfo;

/**
 * 身份证工具
 */
public class IDCardUtils {

    private static final Log LOG = LogFactory.getLog(IDCardUtils.class);

    /**
     * 中国大陆居民身份证规则
     */
    public static final String RULE_CN01 = "CN01";

    private static final int LENGTH = 18;

    /**
     * ISO 7064 MOD 11-2 的各位权重
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 校验码，下标为加权和对 11 取余
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 省级行政区划代码（前两位）
     */
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "83"));

    private static final DateTimeFormatter BIRTHDAY_FORMAT =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IDCardUtils() {
    }

    /**
     * 解析身份证号
     *
     * @param idCardNo 身份证号
     * @return 性别与出生日期；号码格式错误时为 null
     */
    public static IDCardInfo parse(String idCardNo) {
        String number = normalize(idCardNo);
        LocalDate birthday = checkCN01(number, LocalDate.now());
        if (birthday == null) {
            return null;
        }
        // The 17th character is the last digit of the sequence: odd for men, even for women.
        boolean male = (number.charAt(16) - '0') % 2 == 1;
        return new IDCardInfo(male, toDate(birthday));
    }

    /**
     * 根据身份证号获取出生日期
     *
     * @param idCardNo 身份证号
     * @return 出生日期；号码格式错误时为 null
     */
    public static Date getBirthDay(String idCardNo) {
        IDCardInfo info = parse(idCardNo);
        return info == null ? null : info.getBirthDay();
    }

    /**
     * 按规则校验身份证号
     *
     * @param refDate  出生日期不得晚于该日期，为 null 时取当天
     * @param rule     校验规则，目前只有 CN01（中国大陆居民身份证）
     * @param idCardNo 身份证号
     * @return true 合法
     */
    public static boolean validIdentityCardNo(Date refDate, String rule, String idCardNo) {
        if (!RULE_CN01.equals(rule)) {
            LOG.warn("IDCardUtils.validIdentityCardNo unknown rule:{}", rule);
            return false;
        }
        LocalDate refDay = refDate == null ? LocalDate.now()
                : refDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return checkCN01(normalize(idCardNo), refDay) != null;
    }

    /**
     * Returns the birthday of a well-formed number, or null when any part is wrong.
     */
    private static LocalDate checkCN01(String number, LocalDate refDay) {
        if (number == null || number.length() != LENGTH) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < LENGTH - 1; i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        if (number.charAt(LENGTH - 1) != CHECK_CODES[sum % 11]) {
            return null;
        }
        if (!PROVINCES.contains(number.substring(0, 2))) {
            return null;
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(number.substring(6, 14), BIRTHDAY_FORMAT);
        } catch (DateTimeParseException exception) {
            return null;
        }
        if (birthday.isAfter(refDay)) {
            return null;
        }
        return birthday;
    }

    /**
     * Trims the number and upper-cases a trailing "x"; null stays null.
     */
    private static String normalize(String idCardNo) {
        return idCardNo == null ? null : idCardNo.trim().toUpperCase();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
