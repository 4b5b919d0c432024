/*
 * Turns text into toneless lowercase pinyin one character at a time, using one pinyin4j output
 * format that the constructor sets once and getSpelling only reads. The contact screens take the
 * first letter of the result as a sort letter, and the "#" for empty input keeps that first-letter
 * step from failing.
 */
package com.dalvatix.lincom.view.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: "张三" gives "zhangsan"; other characters pass through. A null or empty text gives "#",
 * so callers can always take the first character.
 */
public class CharacterParser {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one format.
     */
    private static CharacterParser instance = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static CharacterParser getInstance() {
        return instance;
    }

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as "v", which is why 吕 gives "lv" in the tests.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getSpelling(String chinese) {
        if (chinese == null || chinese.length() == 0) {
            return "#";
        }
        StringBuilder buffer = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a character that has no Chinese reading, so letters,
                // digits and punctuation fall through to the else branch.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // After the exception pinyin stays null, so the character is copied as it is
                // instead of being lost.
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings always takes the first one listed.
                buffer.append(pinyin[0]);
            } else {
                // Case is kept and nothing is added: "Tom" stays "Tom" and "123" stays "123".
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
