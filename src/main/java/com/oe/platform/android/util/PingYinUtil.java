/*
 * Turns a name into a pinyin string one character at a time, and keeps any character that pinyin4j
 * gives no reading for.
 */
package com.oe.platform.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names for sorting and letter indexes: each Chinese character as its lower-case pinyin
 * without tone, other characters as they are.
 */
public class PingYinUtil {

    /**
     * Null gives an empty string, and spaces at both ends are trimmed. For example, "张三 A" gives
     * "zhangsan A", because the inner space and the Latin letter are kept as they are.
     */
    public static String getPingYin(String name) {
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V the vowel ü is written as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder out = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            String[] all = null;
            try {
                all = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A character with several readings takes the first one. A null array, which comes
            // back for a non-Chinese character or after a format error, keeps the character
            // itself.
            out.append(all != null && all.length > 0 ? all[0] : String.valueOf(c));
        }
        return out.toString();
    }
}
