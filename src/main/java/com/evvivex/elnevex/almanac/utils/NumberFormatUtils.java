/*
 * Formats an integer zero-padded to at least two digits: 7 gives "07", and 123 stays "123".
 */
package com.evvivex.elnevex.almanac.utils;

import java.text.DecimalFormat;

/**
 * 数字转String
 */
public class NumberFormatUtils {
	public static String padTwoDigits(int number) {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(number);
	}
}
