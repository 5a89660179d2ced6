package com.zalribex;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps activities registered by name so that a later screen can close them all at once.
 */
public class ActivityManagerApplication extends Application {
	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

	/** Registers an activity under a key, to be finished by destoryActivity. */
	public static void addDestoryActivity(Activity activity, String activityName) {
		destoryMap.put(activityName, activity);
	}

	/** Finishes every registered activity and forgets them. */
	public static void destoryActivity() {
		for (Activity activity : destoryMap.values()) {
			activity.finish();
		}
		destoryMap.clear();
	}
}
