package com.elnevex.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyHelper2 {
    /**
     * Maps a stored subscription id to a slot index through a SIMInfo class found by reflection.
     * prefValue must parse as an int, or NumberFormatException escapes before the try. When the
     * lookup fails or returns null, the id itself is returned.
     */
    public static int resolveSlotId(Context context, String prefValue) {
        if (!isSimSlotApi()) {
            return fallbackSlotId(context, prefValue);
        }

        final int sub = Integer.parseInt(prefValue);
        int slot = sub;
        try {
            final Class<?> SIMInfoClass = Class.forName("android.provider.Telephony$SIMInfo");
            final Method getSlotById = SIMInfoClass.getMethod("getSlotById", Context.class, long.class);
            if (getSlotById != null) {
                final Object ret = getSlotById.invoke(null, context, sub);
                if (ret != null) {
                    slot = (Integer) ret;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return slot;
    }

    public static int fallbackSlotId(Context context, String prefValue) {
        return -1;
    }

    public static boolean isSimSlotApi() {
        return true;
    }

    public static boolean isNoSimApi() {
        return false;
    }

    /**
     * Returns null when the method is missing or access is refused. setAccessible lets non-public
     * methods be called.
     */
    public static Method findMethod(Class<?> cls, boolean isPublic, String fname, Class<?>... ptypes) {
        Method method;
        try {
            if (isPublic) {
                method = cls.getMethod(fname, ptypes);
            } else {
                method = cls.getDeclaredMethod(fname, ptypes);
            }
            method.setAccessible(true);
            return method;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null return means either a failure or a method that returned null or void.
     */
    public static Object invokeMethod(Object obj, Method method, Object... args) {
        try {
            return method.invoke(obj, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If getDefault(int) exists but returns null, the result is null. Only when it is absent does
     * this fall back to the system service, which ignores simId.
     */
    public static TelephonyManager getTelephonyManager(Context context, int simId) {
        TelephonyManager tm = null;
        final Method getMethod = findMethod(TelephonyManager.class, true, "getDefault", int.class);
        if (getMethod != null) {
            final Object ret = invokeMethod(null, getMethod, simId);
            if (ret != null) {
                tm = (TelephonyManager) ret;
            }
        } else {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }
}
