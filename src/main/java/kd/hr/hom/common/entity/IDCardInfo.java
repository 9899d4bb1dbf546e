/*
 * What a mainland identity card number tells: the holder's gender (true for male) and birthday.
 * Built by the identity card parser.
 */
package kd.hr.hom.common.entity;

import java.util.Date;

/**
 * 身份证信息
 */
public class IDCardInfo {

    private final boolean gender;

    private final Date birthDay;

    /**
     * @param gender   true 男，false 女
     * @param birthDay 出生日期
     */
    public IDCardInfo(boolean gender, Date birthDay) {
        this.gender = gender;
        this.birthDay = birthDay;
    }

    /**
     * true 男，false 女
     */
    public boolean getGender() {
        return gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }
}
