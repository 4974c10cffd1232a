/*
 * Null-tolerant string checks and a null-to-empty conversion.
 */
package com.evvivex.elnevex.almanac.utils;

/**
 * 字串帮助类
 */
public class StringUtils {

   public static boolean isEmpty(String string) {
		// Whitespace-only strings count as empty, e.g. "  " returns true.
		return string == null || string.trim().length() == 0;
   }

   public static boolean isEqualSafe(String s1, String s2) {
		// Two nulls are equal; a null and a non-null string are not.
		return s1 == s2 || (s1 != null && s1.equals(s2));
   }

   public static boolean equalsIgnoreCaseSafe(String s1, String s2) {
		// Returns false whenever s1 is null, even if s2 is null too.
		return s1 != null && s1.equalsIgnoreCase(s2);
   }

   public static boolean containsText(String wholeString, String part) {
		// A null wholeString gives false; part goes straight to String.contains, which throws on
		// null.
		return wholeString != null && wholeString.contains(part);
   }

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
