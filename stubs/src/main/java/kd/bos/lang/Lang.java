// Stand-in for the platform enum: the languages of a request.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.CHINA);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
