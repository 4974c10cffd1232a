package com.evvivex.elnevex.contacts;

import java.util.ArrayList;

/**
 * Pinyin of contact names for sorting, grouping and searching. A Chinese character gives its
 * first reading from PinyinDictionary, any other character stays as it is.
 */
public class PinyinUtil {

    /** Full pinyin, e.g. "张三" gives "zhangsan" and "Bob" stays "Bob". */
    public static String getPinyin(String name) {
        StringBuilder sb = new StringBuilder();
        if (name == null) {
            return "";
        }
        for (int i = 0; i < name.length(); i++) {
            String ch = name.substring(i, i + 1);
            ArrayList<PinyinDictionary.PinyinEntry> entries = PinyinDictionary.getInstance().lookup(ch);
            sb.append(entries.isEmpty() ? ch : entries.get(0).pinyin);
        }
        return sb.toString();
    }

    /**
     * One upper-case letter per character, "#" for a character that is neither a letter nor
     * Chinese, e.g. "张三" gives "ZS" and "110" gives "###".
     */
    public static String getInitials(String name) {
        StringBuilder sb = new StringBuilder();
        if (name == null || name.length() == 0) {
            return "#";
        }
        for (int i = 0; i < name.length(); i++) {
            String ch = name.substring(i, i + 1);
            ArrayList<PinyinDictionary.PinyinEntry> entries = PinyinDictionary.getInstance().lookup(ch);
            if (!entries.isEmpty()) {
                ch = entries.get(0).pinyin.substring(0, 1);
            }
            sb.append(ch.matches("[a-zA-Z]") ? ch.toUpperCase() : "#");
        }
        return sb.toString();
    }

    /** The initial of the first character, "A" to "Z" or "#". */
    public static String getFirstLetter(String name) {
        return getInitials(name).substring(0, 1);
    }
}
