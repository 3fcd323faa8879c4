package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the running activity and its context, set by MyActivity.onCreate.
 */
public class ActivityHelper {
	public static Activity activity;
	public static Context context;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void setContext(Context c) {
		context = c;
	}
}
