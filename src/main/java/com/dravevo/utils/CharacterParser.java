package com.dravevo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Turns Chinese text into pinyin for sorting, index letters and search. Each Chinese character
 * becomes its (first) reading in upper case without tones, e.g. "张三" gives "ZHANGSAN"; any
 * other character is kept as it is. Callers compare it against upper-cased input.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** The full pinyin of the text. */
    public String getSelling(String chs) {
        return convert(chs, false);
    }

    /** The first letter of each character's pinyin, e.g. "张三" gives "ZS". */
    public String getInSelling(String chs) {
        return convert(chs, true);
    }

    private String convert(String chs, boolean initialsOnly) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = pinyinOf(c);
            if (pinyin == null) {
                sb.append(c);
            } else {
                sb.append(initialsOnly ? pinyin.substring(0, 1) : pinyin);
            }
        }
        return sb.toString();
    }

    private String pinyinOf(char c) {
        if (c < 0x80) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
