// Stand-in for the platform class: localized texts; the text given in the code is the text shown.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        // texts carry either {0}-style or %s-style places for the arguments
        return text.matches("(?s).*\\{\\d+}.*") ? java.text.MessageFormat.format(text, args) : String.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
