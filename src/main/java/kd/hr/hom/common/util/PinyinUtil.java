/*
 * Spells a Chinese name in Hanyu Pinyin through pinyin4j: lower case, no tone marks, "v" for ü,
 * syllables written together (张三 gives "zhangsan"). A character with several readings takes its
 * first one; characters that are not Chinese (letters, digits, spaces) are kept as they are. A
 * null name gives an empty string.
 */
package kd.hr.hom.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

    private PinyinUtil() {
    }

    /**
     * 汉字转换为全拼
     *
     * @param chinese 汉字
     * @return 拼音
     */
    public static String converterToSpell(String chinese) {
        if (chinese == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder spell = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination exception) {
                // The format above is a valid combination, so this cannot happen.
                throw new IllegalStateException(exception);
            }
            if (readings == null || readings.length == 0) {
                spell.append(c);
            } else {
                spell.append(readings[0]);
            }
        }
        return spell.toString();
    }
}
