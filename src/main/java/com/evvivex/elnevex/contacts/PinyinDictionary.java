package com.evvivex.elnevex.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Readings of one Chinese character, lower case and without tones (ü written as v), through
 * pinyin4j. A character with several readings gives one entry per reading, the common one first;
 * any other character gives an empty list.
 */
public class PinyinDictionary {
    private static PinyinDictionary instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class PinyinEntry {
        public String pinyin;

        PinyinEntry(String pinyin) {
            this.pinyin = pinyin;
        }
    }

    private PinyinDictionary() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinDictionary getInstance() {
        if (instance == null) {
            instance = new PinyinDictionary();
        }
        return instance;
    }

    /** Looks up the first character of the given text. */
    public ArrayList<PinyinEntry> lookup(String text) {
        ArrayList<PinyinEntry> result = new ArrayList<PinyinEntry>();
        if (text == null || text.length() == 0) {
            return result;
        }
        String[] readings = null;
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0), format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (readings != null) {
            ArrayList<String> seen = new ArrayList<String>();
            for (String reading : readings) {
                if (!seen.contains(reading)) {
                    seen.add(reading);
                    result.add(new PinyinEntry(reading));
                }
            }
        }
        return result;
    }
}
