/*
 * Gathers string constants used as keys, grouped by blank lines into related sets. Fields of an
 * interface are implicitly public, static and final, so the explicit modifiers add nothing, and
 * callers read them as ConfigKeys.name or through an implementing class. Nothing here stores or
 * reads values.
 */
package com.evvivex.elnevex.util;

public interface ConfigKeys {

	final static String configName = "config";

	final static String hasCallNumberKey = "hascallnumber";
	final static String smsItemCountKey = "smsitemcount";
	final static String agreeProtocolKey = "agreeprotocol";

	final static String isOpenKey = "isopen";
	final static String isLocatingKey = "islocating";
	final static String safeCodeKey = "safecode";

	final static String voiceToggleSettingKey = "voice_toggle_setting";
	final static String lockToggleSettingKey = "lock_toggle_setting";

	final static String smsTemplateKey = "smstemplate";
	final static String callNumberKey = "callnumber";

	final static String dayHourBeginKey = "dayhourbegin";
	final static String dayHourEndKey = "dayhourend";
	final static String nightHourBeginKey = "nighthourbegin";
	final static String nightHourEndKey = "nighthourend";
	final static String readingHourToggleKey = "readinghourtoggle";
	final static String noDisturbingToggleKey = "nodistubingtoggle";

	final static String phoneKey = "phone";
}
