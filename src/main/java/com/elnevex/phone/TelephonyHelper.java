/*
 * Reaches hidden telephony calls through reflection and classifies the device by Build.MODEL and
 * Build.HARDWARE. A static initializer resolves ITelephony's cancelMissedCallsNotification and
 * TelephonyManager's getITelephony once, when the class loads; a failed lookup leaves that Method
 * null. cancelMissedCalls joins the two: it gets the ITelephony object from the TelephonyManager
 * and invokes the cancel method on it. The SIM helpers fall back to the input id, to null, or to
 * the system TelephonyManager when the hidden members are missing.
 */
package com.elnevex.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * use reflection to do telephony things which is not supported in sdk
 */

public class TelephonyHelper {
	
	public static final String VOICE_CALL_SIM_KEY = "voice_call_sim_setting" ;
	public static final String SMS_SIM_KEY = "sms_sim_setting" ;
	public static final String SIM_ID_KEY = "simId" ;
	
	public static final long NO_SIM_ID = -1 ;
	public static final long INVALID_SIM_ID = -5 ;
	
	private static Method cancelMissedCallsMethod = null ;
	private static Method getITelephonyMethod = null ;
	
	static {
		
		 // cancelMissedCallsNotification() in ITelephony.aidl
		
		Class<?> telephonyClass = null ;
	        
        try {
			// The interface is loaded without initializing it, using the current thread's class
			// loader; if the class is not found, cancelMissedCallsMethod stays null.
			telephonyClass = Class.forName("com.android.internal.telephony.ITelephony", false, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e1) {
			
		}
        
		if (telephonyClass != null) {
			try {
				// getDeclaredMethod with no parameter types matches only the no-argument overload.
				cancelMissedCallsMethod = telephonyClass.getDeclaredMethod("cancelMissedCallsNotification");
			} catch (Exception e) {
				
			}
		}
		
		try {
			getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
			// getITelephony is not public, so access must be enabled before invoke can call it.
			getITelephonyMethod.setAccessible(true);
		} catch (Exception e) {
			
		}
	}
	
	// Mtk platform hardware
    private static final String[] MTK_HARDWARE = new String [] { "mt6572", "mt6575", "mt6582", "mt6589", "mt8389", "mt6577", "mt6592" } ;
    // Sprd platform hardware
    private static final String[] SPRD_HARDWARE = new String[] {"sc8825", "sc6825", "sc6825c", "sc7710", "sc6820"} ;
    // Qcom platform hardware
    private static final String[] QCOM_HARDWARE = new String[] {"qcom" } ;
    
    public static boolean isM9Model() {
    	// A null or empty Build.MODEL becomes an empty string; otherwise it is lowercased and
    	// trimmed, so "M9 " becomes "m9".
    	String model = android.text.TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.toLowerCase().trim();
    	return MODEL_M9.equals(model) ;
    }
    

    public static boolean isAhongModel() {
    	String model = android.text.TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.toLowerCase().trim();
    	return MODEL_AHONG73_GB.equals(model) || MODEL_AHONG73CU_GB.equals(model) || MODEL_LENOVO_A60.equals(model) ; 
    }
    /**
     * Hardware of current platform
     */
    private static final String hardware = Build.HARDWARE ;
    
    /**
     * Exact, case-sensitive matches against Build.HARDWARE: "qcom" matches only when the hardware
     * string is exactly "qcom".
     */
    public final static boolean isMtkPlatform = containsHardware(MTK_HARDWARE, hardware) ;
    public final static boolean isSprdPlatform = containsHardware(SPRD_HARDWARE, hardware) ;
    public final static boolean isQcomPlatform = containsHardware(QCOM_HARDWARE, hardware) ;
    
    public static final String MODEL_M9 = "m9" ;
    public static final String MODEL_A2005CU = "a2005cu" ;
    public static final String MODEL_AHONG73_GB = "ahong73_gb" ;
    public static final String MODEL_AHONG73CU_GB = "ahong73cu_gb" ;
    public static final String MODEL_LENOVO_A60 = "lenovo a60" ;
    public static final String MODEL_SH320T = "sh320t" ;
    
    /**
     * The models whose phone app takes the "out_going_call_to_phone_app" call intent.
     */
    public static boolean isPhoneAppCallModel() {
    	return isM9Model() || isAhongModel() ;
    }
    
    public static boolean isDialerSupported(Context context) {
    	// Returns true for any context.
    	return true ;
    }
    
    public static boolean isNotificationSupported(Context context) {
    	return true ;
    }
    
    private static Object getTelephonyService(Context context) {
		Object telService = null ;
		try {
			// TELEPHONY_SERVICE
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// If the static lookup failed, invoking the null Method throws, and the catch returns
			// null.
			telService = getITelephonyMethod.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return telService ;
	}
    
    /**
     * Returns true on every path, including when the method is missing or the invoke throws.
     */
    public static boolean cancelMissedCalls(Context context) {
    	
    	if (cancelMissedCallsMethod != null) {
    		Object telephonyService = getTelephonyService(context) ;
    		try {
				// A null service from getTelephonyService makes invoke throw, which the empty
				// catch absorbs.
				cancelMissedCallsMethod.invoke(telephonyService);
				return true ;
			} catch (Exception e) {
			}
    	}
		return true;
	}
    
    /**
     * Returns false when either argument is null or nothing matches; ret itself is never changed.
     */
    private static boolean containsHardware(String[] hardwares, String hardware) {
    	boolean ret = false ;
    	
    	if (hardwares != null && hardware != null) {
    		for (String item : hardwares) {
    			if (hardware.equals(item)) {
    				return true ;
    			}
    		}
    	}
    	
		return ret ;
	}

    public static int resolveSlotId(Context context, String prefValue) {
        if (!isSimSlotApi()) {
            return fallbackSlotId(context, prefValue);
        }

        // A non-numeric prefValue throws NumberFormatException here, before the try, so it reaches
        // the caller.
        final int sub = Integer.parseInt(prefValue);
        int slot = sub;
        try {
            // Any lookup or invoke failure keeps slot equal to the parsed id; with no SIMInfo
            // class, prefValue "2" returns 2.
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
        // Returns -1 whatever the arguments.
        return -1;
    }

    public static boolean isSimSlotApi() {
        return true;
    }

    public static boolean isNoSimApi() {
        return false;
    }

    /**
     * A public lookup also finds inherited public methods, while a declared lookup searches only
     * cls itself; a missing method gives null.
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
     * Returns null both when the call fails and when the method itself returns null or is void, so
     * callers cannot tell these cases apart.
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
     * Uses a static getDefault(int) when TelephonyManager declares one, passing simId. If that
     * method is missing, it falls back to the system service; if the method returns null, the
     * result is null.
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
