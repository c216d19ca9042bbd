package locale;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reflective access to the libcore ICU functions.
 * 
 */
class IcuCompatIcs {

    private static Method addLikelySubtagsMethod;

    private static Method getScriptMethod;

    /**
     * Adds likely subtags to the locale's string form through ICU.
     * 
     * @param loc the locale
     * @return the extended string, or the locale's plain string if ICU is unavailable
     */
    private static String addLikelySubtags(final Locale loc) {
        String tmpstr = loc.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                tmpstr = (String) addLikelySubtagsMethod.invoke(null, tmpstr);
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompatIcs", e);
        }
        return tmpstr;
    }

    /**
     * Get the script code for a locale string through ICU.
     * 
     * @param localeToCheck the locale string to get the script of
     * @return the script code, or null if ICU is unavailable
     */
    private static String getScriptOf(final String localeToCheck) {
        try {
            if (getScriptMethod != null) {
                Object[] args = {
                    localeToCheck
                };

                return (String) getScriptMethod.invoke(null, args);
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompatIcs", e);
        }

        return null;
    }

    /** Get the script for a locale. **/
    public static String getScript(final Locale loc) {
        final String maximizedLocaleStr = addLikelySubtags(loc);
        if (maximizedLocaleStr != null) {
            return getScriptOf(maximizedLocaleStr);
        }

        return null;
    }

    static {
        try {
            final Class<?> icuClass = Class.forName("libcore.icu.ICU");
            if (icuClass != null) {
                getScriptMethod = icuClass.getMethod("getScript", // name
                    new Class[] {
                        String.class
                    } // parameter types
                    );

                addLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", // name
                    new Class[] {
                        String.class
                    } // parameter types
                    );
            }
        } catch (Exception e) {
            getScriptMethod = null;
            addLikelySubtagsMethod = null;
            Log.w("ICUCompatIcs", e);
        }
    }
}
