/*
 * Builds call intents from a free-form number string. Characters are filtered, a 13-character
 * result starting with 86 loses those two digits, and the number goes into custom call actions
 * rather than ACTION_CALL. Which characters survive and which action is used depend on
 * TelephonyHelper's dialer and phone-app checks against the application instance.
 */
package com.elnevex.phone;

import android.content.Intent;

import com.evvivex.elnevex.LauncherApplication;

public class PhoneCallIntents {

    /**
     * Walks the string backwards appending kept characters, then reverses, so kept characters end
     * up in their original order. Null input gives an empty number. Example: "86 138-0013-8000"
     * filters to "8613800138000" (13 characters) and becomes "13800138000"; "+8613800138000" is 14
     * characters and keeps its prefix.
     */
    public static Intent getDialIntent(String phoneNum) {

        String num = null;
        StringBuilder sb = new StringBuilder();

        if (phoneNum != null) {
            final int len = phoneNum.length();
            for (int i = len - 1; i >= 0; i--) {
                final char c = phoneNum.charAt(i);
                // isDialerSupported is evaluated again for each character. When it holds, P, p and
                // T are kept as well.
                if (TelephonyHelper.isDialerSupported(LauncherApplication.getInstance())) {
                    if ((c >= '0' && c <= '9') || c == '+' || c == 'P' || c == 'p' || c == 'T' || c == '*' || c == '#') {
                        sb.append("" + c);
                    }
                } else {
                    if ((c >= '0' && c <= '9') || c == '+' || c == '*'
                            || c == '#') {
                        sb.append("" + c);
                    }
                }
            }
        }

        sb.reverse();
        num = sb.toString();
        // Drop the leading "86" country code from 13-digit numbers
        if (num.length() == 13 && num.startsWith("86")) {
            num = num.substring(2);
        }

        Intent intent = new Intent("com.dianxin.internal.ACTION_CALL");
        intent.putExtra("number", num);
        return intent;
    }

    /**
     * Returns null unless the phone-app call model or the dialer is supported. The phone-app
     * action wins when both hold. Both intents carry the filtered number, with the prefix dropped.
     */
    public static Intent getDialIntentForSim(String phoneNum, int simId) {

        String num = null;
        boolean dialerSupported = TelephonyHelper.isDialerSupported(LauncherApplication.getInstance());

        Intent intent = null;

        if (TelephonyHelper.isPhoneAppCallModel() || dialerSupported) {

            // Unlike getDialIntent, P, p and T are dropped here regardless of dialer support.
            StringBuilder sb = new StringBuilder();

            if (phoneNum != null) {
                final int len = phoneNum.length();
                for (int i = len - 1; i >= 0; i--) {
                    final char c = phoneNum.charAt(i);
                    if ((c >= '0' && c <= '9') || c == '+' || c == '*'
                            || c == '#') {
                        sb.append(c);
                    }
                }
            }

            sb.reverse();
            num = sb.toString();
            // Drop the leading "86" country code from 13-digit numbers
            if (num.length() == 13 && num.startsWith("86")) {
                num = num.substring(2);
            }

            intent = new Intent();
            if (TelephonyHelper.isPhoneAppCallModel()) {
                // This phone-app intent gets no flags and carries the SIM as simId.
                intent.setAction("out_going_call_to_phone_app");
                intent.putExtra("number", num);
                intent.putExtra("launch_from_dialer", true);
                intent.putExtra("simId", simId);
                intent.putExtra("is_sip_call", false);
            } else if (TelephonyHelper.isDialerSupported(LauncherApplication.getInstance())) {
                // Replaces the empty intent built above. Only this branch sets
                // FLAG_ACTIVITY_NEW_TASK, and it carries the SIM as sub.
                intent = new Intent("com.dianxin.internal.ACTION_CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sub", simId);
                intent.putExtra("number", num);
            }
        }

        return intent;
    }

}
