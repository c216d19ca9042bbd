package parcel;

import android.os.Trace;

/**
 * Trace sections through android.os.Trace, available from API 18.
 */
class TraceApi18 {

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void endSection() {
        Trace.endSection();
    }

}
