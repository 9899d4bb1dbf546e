// Stand-in for the platform class: a text kept per language; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    static final String LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(LANG);
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    @Override
    public void setLocaleValue(String value) {
        put(LANG, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
