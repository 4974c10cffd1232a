/*
 * Reads and changes this app's AppOps mode for one fixed operation code by calling AppOpsManager's
 * checkOp and setMode through reflection. Both public methods first resolve the app's uid with
 * getUid, then pass opCode, that uid and the package name to the reflective call. Any reflection
 * failure is printed and becomes a null result for the check or false for the set.
 */
package com.evvivex.elnevex.sms;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 *本类用来查询系统AppOps的权限,以及设置为允许/不允许
 *
 */
public final class AppOpsHelper {
    /**
     * Operation code passed to every checkOp and setMode call, so both public methods act on this
     * one operation only.
     */
    private static final int opCode = 15;

    /**
     * True only when checkOp returns an Integer equal to 0 (AppOpsManager.MODE_ALLOWED); a null
     * from a failed reflective call, or any other mode, gives false.
     */
    public static boolean isOpAllowed(Context context) {
        Object result = checkOp(context, opCode, getUid(context));
        if (result instanceof Integer) {
            return ((int) result == 0 ? true : false);
        } else
            return false;
    }

    /**
     * Maps true to mode 0 (MODE_ALLOWED) and false to 1 (MODE_IGNORED); the result says whether
     * the reflective call completed, not whether the mode took effect.
     */
    public static boolean setOpAllowed(Context context,boolean isAllow) {
        return setMode(context, opCode, getUid(context), isAllow ? 0 : 1);
    }

    /**
     * Returns the boxed mode from checkOp, or null if the method is missing, inaccessible or
     * throws.
     */
    private static Object checkOp(Context context,int op,int uid){
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<? extends AppOpsManager> c = mAppOpsManager.getClass();
        Method m = null;
        try {
            m = c.getMethod("checkOp", int.class, int.class, String.class);
            return m.invoke(mAppOpsManager, op, uid, context.getPackageName());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True as soon as invoke returns without throwing; an exception thrown inside setMode arrives
     * wrapped in InvocationTargetException and yields false.
     */
    private static boolean setMode(Context context,int op, int uid, int mode){
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<? extends AppOpsManager> c = mAppOpsManager.getClass();
        Method m = null;
        try {
            m = c.getMethod("setMode", int.class, int.class, String.class, int.class);
            m.invoke(mAppOpsManager, op, uid, context.getPackageName(), mode);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On NameNotFoundException the uid stays 0, and the AppOps calls then run against uid 0.
     */
    private static int getUid(Context context){
        int uid = 0;
        try {
            uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_SERVICES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }
}
