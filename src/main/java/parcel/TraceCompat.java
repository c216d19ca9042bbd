/*
 * Trace section calls that forward to TraceApi18 on JELLY_BEAN_MR2 and later and do nothing on
 * older releases.
 */
package parcel;

import android.os.Build;

/**
 * Forwards trace sections to the API 18 implementation when available.
 * 
 */
public class TraceCompat {

    public static void endSection() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            TraceApi18.endSection();

    }

    /**
     * Callers need no version check, because below JELLY_BEAN_MR2 both this and endSection return
     * without tracing.
     */
    public static void beginSection(String sectionName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            TraceApi18.beginSection(sectionName);

    }

}
