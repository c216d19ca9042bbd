/*
 * Static settings shared across the wallpaper code: a nested Logger that wraps android.util.Log, a
 * regex for splitting text at separators and featuring markers, fixed debug and developer-mode
 * switches, and mutable typeface, offset and scale values. Every Logger method checks
 * isDebugEnabled before writing, so changing what that method returns changes which calls produce
 * output.
 */
package com.dorroLor.wallpaper;

import android.graphics.Typeface;
import android.util.Log;

public class TextConfig {
	
	public static class Logger {
		/**
		 * Logs when debugging is enabled and whenDebugging is set, and otherwise only when force
		 * is set. Since isDebugEnabled returns true, debug("T", "m", false, true) takes the else
		 * branch and logs because force is true, while debug("T", "m", false, false) logs nothing.
		 * An Exception thrown while logging is printed, not passed to the caller.
		 */
		public static void debug(String tag, String message, boolean whenDebugging, boolean force) {
			try {
				
					if (isDebugEnabled() && whenDebugging) {
								if (isDebugEnabled()) Log.d(tag, message);
							
						} else {
							if (force) Log.d(tag, message);
							
						}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Same flag rule as debug, at verbose level.
		 */
		public static void verbose(String tag, String message, boolean whenDebugging, boolean force) {
			try {
				
					if (isDebugEnabled() && whenDebugging) {
								if (isDebugEnabled()) Log.v(tag, message);
							
						} else {
							if (force) Log.v(tag, message);
							
						}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Same flag rule as debug, at error level, so an error call with both flags false is
		 * silent.
		 */
		public static void error(String tag, String message, boolean whenDebugging, boolean force) {
			try {
				
					if (isDebugEnabled() && whenDebugging) {
								if (isDebugEnabled()) Log.e(tag, message);
							
						} else {
							if (force) Log.e(tag, message);
							
						}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public static void warn(String tag, String message, boolean whenDebugging, boolean force) {
			try {
				
					if (isDebugEnabled() && whenDebugging) {
								if (isDebugEnabled()) Log.w(tag, message);
							
						} else {
							if (force) Log.w(tag, message);
							
						}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public static void info(String tag, String message, boolean whenDebugging, boolean force) {
			try {
				
					if (isDebugEnabled() && whenDebugging) {
								if (isDebugEnabled()) Log.i(tag, message);
							
						} else {
							if (force) Log.i(tag, message);
							
						}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Separators and featuring markers ("feat", "ft") as a regex. The bare space comes last, so
	// that a marker is matched whole rather than split off as a name.
	public static String featureSuffixRegex =
			"( - )|"+
			"(,)|"+

			"( Feat )|"+
			"( Feat. )|" +
			"( Feat)|"+
			"( Feat.)|" +

			"( feat )|"+
			"( feat. )|" +
			"( feat)|"+
			"( feat.)|" +

			"( Ft )|"+
			"( Ft. )|" +
			"( Ft)|"+
			"( Ft.)|" +

			"( ft )|"+
			"( ft. )|" +
			"( ft)|"+
			"( ft.)|"+

			"( )"
			;

	/**
	 * Fixed at true, so any Logger call with whenDebugging set logs whatever force is.
	 */
	public static boolean isDebugEnabled() {
		return true;
	}

	public static boolean isDeveloperMode() {
		return false;
	}

    /**
     * Both start out null and nothing in this class assigns them.
     */
    public static Typeface titleTypeface = null;
    public static Typeface bodyTypeface = null;

	/**
	 * Mutable statics, so a write from one component is seen by every other reader.
	 */
	public static float offset = 0.0f;
    public static float scale = 1.0f;
}
