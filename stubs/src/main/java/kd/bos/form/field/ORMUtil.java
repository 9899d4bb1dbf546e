// Stand-in for the platform class: the telephone calling codes of all regions, from libphonenumber.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class ORMUtil {
    private ORMUtil() {
    }

    /**
     * Regions grouped by the first letter of their ISO code; each region is a map with "id" (its
     * calling code as written before the dash of a number, e.g. "+86"), "number" (ISO code, "CN"),
     * "name" (English name) and "countrycode" ("86").
     */
    public static Map<String, List<Map<String, Object>>> getCountryAndAreaCode() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Map<String, List<Map<String, Object>>> groups = new TreeMap<>();
        for (String region : new TreeSet<>(util.getSupportedRegions())) {
            int code = util.getCountryCodeForRegion(region);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", "+" + code);
            info.put("number", region);
            info.put("name", new Locale("", region).getDisplayCountry(Locale.ENGLISH));
            info.put("countrycode", String.valueOf(code));
            groups.computeIfAbsent(region.substring(0, 1), k -> new ArrayList<>()).add(info);
        }
        return groups;
    }
}
