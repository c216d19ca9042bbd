// Stand-in for the analytics SDK's activity tracker (not rebuilt here): it records nothing.
package tracking;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {

	private static final ActivityTracker instance = new ActivityTracker();

	public static ActivityTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
