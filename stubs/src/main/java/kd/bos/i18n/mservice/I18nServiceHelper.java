// Stand-in for the platform class: telephone number parsing and checking, done by libphonenumber.
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.api.model.TelephoneVerifyResult;

public class I18nServiceHelper {
    /** The region of a number written without a calling code. */
    private static final String DEFAULT_REGION = "CN";

    private I18nServiceHelper() {
    }

    /**
     * Splits a number such as "+86-13800138000", "86-13800138000", "+8613800138000" or
     * "13800138000" (taken as Chinese) into calling code, national number and the regions of the
     * code; a text that is no telephone number gives an unsuccessful result.
     */
    public static TelephoneParseResult parseTelephone(String phone) {
        TelephoneParseResult result = new TelephoneParseResult();
        try {
            PhoneNumber number = parse(phone);
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            result.setCountryCode(String.valueOf(number.getCountryCode()));
            result.setTelephone(util.getNationalSignificantNumber(number));
            result.setCountryList(new ArrayList<>(util.getRegionCodesForCountryCode(number.getCountryCode())));
            result.setSuccess(!result.getCountryList().isEmpty());
        } catch (NumberParseException | RuntimeException e) {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Checks a national number against the regions given: "code" is "true" when it is a valid
     * number of one of them ("country" then names it), "false" otherwise, with a "message".
     */
    public static Map<String, String> verifyTelephoneNumberFormat(String telephone, String... countries) {
        Map<String, String> result = new LinkedHashMap<>();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (telephone != null && countries != null) {
            for (String country : countries) {
                try {
                    PhoneNumber number = util.parse(telephone, country);
                    if (util.isValidNumberForRegion(number, country)) {
                        result.put("code", Boolean.TRUE.toString());
                        result.put("country", country);
                        return result;
                    }
                } catch (NumberParseException e) {
                    // not a number of this region
                }
            }
        }
        result.put("code", Boolean.FALSE.toString());
        result.put("message", "invalid telephone number: " + telephone);
        return result;
    }

    /** One result per number, in the same order: whether it parses as a valid number. */
    public static List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> phones) {
        List<TelephoneVerifyResult> results = new ArrayList<>();
        for (String phone : phones) {
            boolean valid;
            try {
                valid = PhoneNumberUtil.getInstance().isValidNumber(parse(phone));
            } catch (NumberParseException | RuntimeException e) {
                valid = false;
            }
            results.add(new TelephoneVerifyResult(phone, valid));
        }
        return results;
    }

    /** "+cc-national" or "cc-national" carry the calling code; a bare number is taken as Chinese. */
    private static PhoneNumber parse(String phone) throws NumberParseException {
        String text = phone == null ? "" : phone.trim().replace(" ", "");
        int dash = text.indexOf('-');
        if (dash > 0) {
            String code = text.substring(text.startsWith("+") ? 1 : 0, dash);
            String national = text.substring(dash + 1).replace("-", "");
            if (!code.matches("\\d{1,4}")) {
                throw new NumberParseException(NumberParseException.ErrorType.INVALID_COUNTRY_CODE, phone);
            }
            return PhoneNumberUtil.getInstance().parse("+" + code + national, "ZZ");
        }
        return PhoneNumberUtil.getInstance().parse(text, text.startsWith("+") ? "ZZ" : DEFAULT_REGION);
    }
}
