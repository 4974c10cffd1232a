/*
 * Routes outgoing calls and SMS to a SIM slot on dual-SIM devices. The *WithSimChoice entry points
 * check the platform flag, PresetLoader.phoneCount and isAllSimReady. With two ready SIMs they
 * show SimSelectPopup, whose buttons call back into dialOnSlot, sendSmsOnSlot or
 * sendBulkSmsOnSlot; otherwise they fall through to the direct variants, which use the default
 * SmsManager or a plain ACTION_CALL. Slot-specific sending and SIM state checks reach vendor
 * telephony classes by reflection, looked up by name at run time. Each send path stores the full
 * text through recordSentSms once its parts are handed over, and each call path broadcasts
 * ACTION_CLEAR_NUMBER afterwards.
 */
package com.elnevex.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.sms.SMSManager;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ToastHelper;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 发送短信/电话模块
 *
 */
public class CallSmsDispatcher {

    /**
     * Key in Settings.System read by readSimSetting on MTK to decide whether the call chooser is
     * needed.
     */
    public static final String VOICE_CALL_SIM_SETTING = "voice_call_sim_setting";
    /**
     * SMS counterpart of VOICE_CALL_SIM_SETTING, read by both SMS chooser methods.
     */
    public static final String SMS_SIM_SETTING = "sms_sim_setting";
    /**
     * Default handed to Settings.System.getLong, so an absent key reads as NOT_SET and opens the
     * popup.
     */
    public static final long NOT_SET = -1;
    public static final long FALLBACK_SETTING = -5;
    /**
     * Extra that carries the slot number on the MTK call intent.
     */
    public static final String SLOT_EXTRA = "com.android.phone.extra.slot";
    /**
     * Extra that carries the slot number on the Qcom call intent.
     */
    public static final String SUBSCRIPTION = "subscription";
    /**
     * Slot indices passed by SimSelectPopup's first and second buttons and by isAllSimReady.
     */
    public static final int SLOT_FIRST = 0;
    public static final int SLOT_SECOND = 1;
    /**
     * Action of the sent PendingIntent. Each send method builds it with request code 0 and flags
     * 0, so every call gets back a PendingIntent matching the same Intent.
     */
    public static final String SEND_ACTION = "smsmanager_send_action";
    private static final String DELIVERED_ACTION = "smsmanager_delivered_action";

    /**
     * On MTK with two ready SIMs, a stored value of NOT_SET opens the popup, and any other stored
     * value dials directly with no slot extra. On Qcom with two ready SIMs the popup opens every
     * time. Every other case, including one SIM not ready, dials directly.
     */
    public static void dialWithSimChoice(Activity act, String number, boolean needFinish) {
        boolean isAllSimReady = isAllSimReady(act);
        if (TelephonyHelper.isMtkPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            long sim = readSimSetting(act, VOICE_CALL_SIM_SETTING);
            if (sim == CallSmsDispatcher.NOT_SET) {
                new SimSelectPopup(act, number, SimSelectPopup.CARD_MODE_CALL, needFinish).show();
            } else {
                CallSmsDispatcher.dialDirect(act, number, needFinish);
            }
        } else if (TelephonyHelper.isQcomPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            new SimSelectPopup(act, number, SimSelectPopup.CARD_MODE_CALL, needFinish).show();
        } else {
            CallSmsDispatcher.dialDirect(act, number, needFinish);
        }
    }

    /**
     * Starts ACTION_CALL with the slot in the MTK extra or the Qcom subscription extra. On any
     * other platform no call starts and the activity is not finished, yet the clear-number
     * broadcast at the end is still sent.
     */
    public static void dialOnSlot(Activity act, String number, int slot, boolean needFinish) {
        Intent intent;
        if (TelephonyHelper.isMtkPlatform) {
            intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
            intent.putExtra(CallSmsDispatcher.SLOT_EXTRA, slot);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            // The activity is finished only after startActivity has been called.
            if (needFinish) {
                act.finish();
            }
        } else if (TelephonyHelper.isQcomPlatform) {
            intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
            intent.putExtra(CallSmsDispatcher.SUBSCRIPTION, slot);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            if (needFinish) {
                act.finish();
            }
        }
        // ACTION_CLEAR_NUMBER is an app-defined action. It goes out whichever platform branch ran.
        Intent clearIntent = new Intent();
        clearIntent.setAction("ACTION_CLEAR_NUMBER");
        act.sendBroadcast(clearIntent);
    }

    /**
     * Plain ACTION_CALL with no slot extra, followed by the same finish and clear-number steps as
     * dialOnSlot.
     */
    private static void dialDirect(Activity act, String number, boolean needFinish) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
        if (needFinish) {
            act.finish();
        }
        Intent clearIntent = new Intent();
        clearIntent.setAction("ACTION_CLEAR_NUMBER");
        act.sendBroadcast(clearIntent);
    }

    /**
     * Same choice rules as dialWithSimChoice, but keyed on the SMS setting. The popup opens in
     * CARD_MODE_SMS.
     */
    public static void sendSmsWithSimChoice(Activity act, String number, String message,
                                            boolean needFinish) {
        boolean isAllSimReady = isAllSimReady(act);
        if (TelephonyHelper.isMtkPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            // An absent SMS setting reads as NOT_SET; see readSimSetting.
            long sim = readSimSetting(act, SMS_SIM_SETTING);
            if (sim == CallSmsDispatcher.NOT_SET) {
                new SimSelectPopup(act, number, message, SimSelectPopup.CARD_MODE_SMS,
                        needFinish).show();
            } else {
                sendSmsDirect(act, number, message, needFinish);
            }
        } else if (TelephonyHelper.isQcomPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            new SimSelectPopup(act, number, message, SimSelectPopup.CARD_MODE_SMS, needFinish)
                    .show();
        } else {
            sendSmsDirect(act, number, message, needFinish);
        }
    }

    /**
     * Same choice rules as sendSmsWithSimChoice, but the popup keeps the whole list and later
     * calls sendBulkSmsOnSlot.
     */
    public static void sendBulkSmsWithSimChoice(Activity act, List<String> numbers, String inputText,
                                                boolean needFinish) {
        boolean isAllSimReady = isAllSimReady(act);
        if (TelephonyHelper.isMtkPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            long sim = readSimSetting(act, SMS_SIM_SETTING);
            if (sim == CallSmsDispatcher.NOT_SET) {
                new SimSelectPopup(act, numbers, inputText, SimSelectPopup.CARD_MODE_SMS,
                        needFinish).show();
            } else {
                sendBulkSmsDirect(act, numbers, inputText, needFinish);
            }
        } else if (TelephonyHelper.isQcomPlatform && PresetLoader.phoneCount == 2 && isAllSimReady) {
            new SimSelectPopup(act, numbers, inputText, SimSelectPopup.CARD_MODE_SMS, needFinish)
                    .show();
        } else {
            sendBulkSmsDirect(act, numbers, inputText, needFinish);
        }
    }

    /**
     * Splits the text with divideMessage and sends each part as its own sendTextMessage call, all
     * sharing one sent and one delivered PendingIntent. The whole text, not the parts, is then
     * stored once for the number.
     */
    private static void sendSmsDirect(Activity act, String number, String message,
                                      boolean needFinish) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(SEND_ACTION), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                DELIVERED_ACTION), 0);
        java.util.List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(number, null, text,
                    sentPendingIntent, deliveredPendingIntent);
        }
        recordSentSms(act, number, message, needFinish);
    }

    /**
     * Sends to each number in turn and records each sent text, as sendBulkSmsOnSlot does.
     */
    private static void sendBulkSmsDirect(Activity act, List<String> numbers, String message,
                                          boolean needFinish) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0,
                new Intent(SEND_ACTION), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                DELIVERED_ACTION), 0);
        for (String number : numbers) {
            // Texts longer than 70 characters go out as one multipart message. For example, a
            // 100-character text is split by divideMessage, each part gets the same sent
            // PendingIntent, and no delivery intents are passed.
            if (message.length() > 70) {
                java.util.ArrayList<String> divideContents = smsManager.divideMessage(message);
                java.util.ArrayList<PendingIntent> sentPendingIntentList = new java.util.ArrayList<PendingIntent>();
                for (int i = 0; i < divideContents.size(); i++) {
                    sentPendingIntentList.add(sentPendingIntent);
                }
                smsManager.sendMultipartTextMessage(number, null, divideContents,
                        sentPendingIntentList, null);
                recordSentSms(act, number, message, needFinish);
            } else {
                // Only the single-part branch catches failures. A failed number shows a toast, is
                // not stored, and the loop goes on to the next number.
                try {
                    AppLogger.debug("发送短信" + number);
                    smsManager.sendTextMessage(number, null, message,
                            sentPendingIntent, deliveredPendingIntent);
                    recordSentSms(act, number, message, needFinish);
                } catch (Exception e) {
                    ToastHelper.makeToast(act, "短信发送失败，请检查是系统否限制本应用发送短信",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MTK sends each part through the static sendTextMessageGemini with the slot. Qcom first tries
     * MSimSmsManager, then falls back to the six-argument SmsManager.sendTextMessage, which takes
     * the slot as its last argument. Other platforms send and store nothing.
     */
    public static void sendSmsOnSlot(Activity act, String number, String message, int slot,
                                     boolean needFinish) {
        if (TelephonyHelper.isMtkPlatform) {
            try {
                // Class.forName throws where the class is absent; the catch then only prints, so
                // nothing is sent or stored.
                Class<?> clazzGeminiSmsManager = Class
                        .forName("android.telephony.gemini.GeminiSmsManager");
                SmsManager smsManager = SmsManager.getDefault();
                PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                        SEND_ACTION), 0);
                PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0,
                        new Intent(DELIVERED_ACTION), 0);
                java.util.List<String> divideContents = smsManager.divideMessage(message);
                Method sendMessageMethod = clazzGeminiSmsManager
                        .getMethod("sendTextMessageGemini", String.class, String.class,
                                String.class, int.class, PendingIntent.class,
                                PendingIntent.class);
                for (String text : divideContents) {
                    // The Class object is passed as the receiver, which Method.invoke ignores for
                    // a static method. A failure midway leaves earlier parts sent and the text
                    // unstored.
                    sendMessageMethod.invoke(clazzGeminiSmsManager, number, null, text, slot,
                            sentPendingIntent, deliveredPendingIntent);
                }
                recordSentSms(act, number, message, needFinish);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (TelephonyHelper.isQcomPlatform) {
            SmsManager smsManager = SmsManager.getDefault();
            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                    SEND_ACTION), 0);
            PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                    DELIVERED_ACTION), 0);

            java.util.List<String> divideContents = smsManager.divideMessage(message);
            // Parts already handed over, which the fallback does not send again.
            int sent = 0;
            try {

                Class<?> clazzMSimSmsManager = Class
                        .forName("android.telephony.MSimSmsManager");
                Method getDefaultMethod = clazzMSimSmsManager.getMethod("getDefault");
                // getDefault is static, so the receiver argument is ignored here too.
                Object mSimSmsManager = getDefaultMethod.invoke(clazzMSimSmsManager);
                Method sendMessagMethod = clazzMSimSmsManager.getMethod("sendTextMessage",
                        String.class, String.class, String.class, PendingIntent.class,
                        PendingIntent.class, int.class);
                for (String text : divideContents) {
                    sendMessagMethod.invoke(mSimSmsManager, number, null, text,
                            sentPendingIntent, deliveredPendingIntent, slot);
                    // Incremented only after invoke returns, so it counts parts that were actually
                    // handed over.
                    sent++;
                }
                recordSentSms(act, number, message, needFinish);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Method sendMessagMethod = SmsManager.class.getMethod("sendTextMessage",
                            String.class, String.class, String.class, PendingIntent.class,
                            PendingIntent.class, int.class);
                    // Resumes at the first part that was not handed over. With 3 parts and a
                    // failure on the second, sent is 1, and subList(1, 3) sends parts two and
                    // three.
                    for (String text : divideContents.subList(sent, divideContents.size())) {
                        sendMessagMethod.invoke(smsManager, number, null, text,
                                sentPendingIntent, deliveredPendingIntent, slot);
                    }
                    recordSentSms(act, number, message, needFinish);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Bulk form of sendSmsOnSlot. The text is split once, and each number gets every part and then
     * its own stored copy. An exception stops the remaining numbers, while numbers already done
     * stay stored. With needFinish the activity then finishes, as after dialOnSlot.
     */
    public static void sendBulkSmsOnSlot(Activity act, List<String> numbers, String text, int slot,
                                         boolean needFinish) {
        if (TelephonyHelper.isMtkPlatform) {
            try {
                Class<?> clazzGeminiSmsManager = Class
                        .forName("android.telephony.gemini.GeminiSmsManager");
                SmsManager smsManager = SmsManager.getDefault();
                PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                        SEND_ACTION), 0);
                PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0,
                        new Intent(DELIVERED_ACTION), 0);
                java.util.List<String> divideContents = smsManager.divideMessage(text);
                Method sendMessageMethod = clazzGeminiSmsManager
                        .getMethod("sendTextMessageGemini", String.class, String.class,
                                String.class, int.class, PendingIntent.class,
                                PendingIntent.class);
                // Every number receives every part before its own copy is stored. An exception
                // jumps to the catch, which only prints.
                for (String number : numbers) {
                    for (String message : divideContents) {
                        sendMessageMethod.invoke(clazzGeminiSmsManager, number, null, message,
                                slot, sentPendingIntent, deliveredPendingIntent);
                    }
                    recordSentSms(act, number, text, needFinish);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TelephonyHelper.isQcomPlatform) {
            SmsManager smsManager = SmsManager.getDefault();
            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                    SEND_ACTION), 0);
            PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                    DELIVERED_ACTION), 0);
            java.util.List<String> divideContents = smsManager.divideMessage(text);
            // Numbers done and parts of the next one handed over, which the fallback does not
            // send or record again.
            int done = 0;
            int sent = 0;
            try {
                Class<?> clazzMSimSmsManager = Class
                        .forName("android.telephony.MSimSmsManager");
                Method getDefaultMethod = clazzMSimSmsManager.getMethod("getDefault");
                Object mSimSmsManager = getDefaultMethod.invoke(clazzMSimSmsManager);
                Method sendMessagMethod = clazzMSimSmsManager.getMethod("sendTextMessage",
                        String.class, String.class, String.class, PendingIntent.class,
                        PendingIntent.class, int.class);
                for (String number : numbers) {
                    for (String message : divideContents) {
                        sendMessagMethod.invoke(mSimSmsManager, number, null, message,
                                sentPendingIntent, deliveredPendingIntent, slot);
                        // Counts parts of the current number only; it is reset below once the
                        // number is stored.
                        sent++;
                    }
                    recordSentSms(act, number, text, needFinish);
                    done++;
                    // Resetting here means the next number starts at its first part. Together with
                    // done, this marks where the fallback resumes.
                    sent = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Method sendMessagMethod = SmsManager.class.getMethod("sendTextMessage",
                            String.class, String.class, String.class, PendingIntent.class,
                            PendingIntent.class, int.class);
                    // Example: numbers [A, B] with 2 parts, failing on B's second part, give done
                    // 1 and sent 1. The fallback sends only B's second part, then stores B.
                    for (String number : numbers.subList(done, numbers.size())) {
                        for (String message : divideContents.subList(sent, divideContents.size())) {
                            sendMessagMethod.invoke(smsManager, number, null, message,
                                    sentPendingIntent, deliveredPendingIntent, slot);
                        }
                        // After the first resumed number, later numbers get all parts again.
                        sent = 0;
                        recordSentSms(act, number, text, needFinish);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (needFinish) {
            act.finish();
        }
    }

    /**
     * Reads a long from Settings.System. An absent key yields NOT_SET, which the MTK chooser
     * treats as "ask".
     */
    private static long readSimSetting(Activity act, String simType) {
        ContentResolver cr = act.getContentResolver();
        return Settings.System.getLong(cr, simType, CallSmsDispatcher.NOT_SET);
    }

    /**
     * Stores the full text once per number through SMSManager, then calls notifyMessageChanged
     * with null.
     */
    public static void recordSentSms(Activity act, String number, String inputText,
                                     boolean needFinish) {
        SMSManager.getInstance(act).saveSentMessage(number, inputText); // 记录短信
        SMSManager.getInstance(act).notifyMessageChanged(null); // 发送通知
    }

    /**
     * With phoneCount 2, both slots must report SIM_STATE_READY through isSimReady; otherwise the
     * default TelephonyManager state decides. A reflection failure in isSimReady counts as not
     * ready, so the chooser methods then take the direct path instead of the popup.
     */
    public static boolean isAllSimReady(Context context) {
        boolean doubleSimReady = false;
        if (PresetLoader.phoneCount == 2) {
            if (isSimReady(context, SLOT_FIRST) && isSimReady(context, SLOT_SECOND)) {
                doubleSimReady = true;
            }
        } else {
            TelephonyManager teleManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = teleManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                doubleSimReady = true;
            }
        }
        return doubleSimReady;
    }

    /**
     * Like isAllSimReady, but one ready slot is enough. The second slot is queried only when the
     * first is not ready.
     */
    public static boolean isAnySimReady(Context context) {
        boolean simReady = false;
        if (PresetLoader.phoneCount == 2) {
            if (isSimReady(context, SLOT_FIRST) || isSimReady(context, SLOT_SECOND)) {
                simReady = true;
            }
        } else {
            TelephonyManager teleManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = teleManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        }
        return simReady;
    }

    /**
     * MTK asks TelephonyManager.getSimStateGemini(slot). Every other platform, not only Qcom, uses
     * MSimTelephonyManager.getDefault().getSimState(slot). Any exception is printed and the slot
     * counts as not ready.
     */
    private static boolean isSimReady(Context context, int slot) {
        if (TelephonyHelper.isMtkPlatform) {
            try {
                TelephonyManager teleManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Method method = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
                int simState = (Integer) method.invoke(teleManager, slot);
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> clazzMSimTelephonyManager = Class
                        .forName("android.telephony.MSimTelephonyManager");
                Method getDefaultMethod = clazzMSimTelephonyManager.getMethod("getDefault");
                Object mSimTelephonyManager = getDefaultMethod.invoke(clazzMSimTelephonyManager);
                Method getSimStateMethod = clazzMSimTelephonyManager.getMethod("getSimState",
                        int.class);
                int simState = (Integer) getSimStateMethod.invoke(mSimTelephonyManager, slot);
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
