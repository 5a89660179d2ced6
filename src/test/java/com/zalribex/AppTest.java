package com.zalribex;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper while background work finishes, read started intents. */
public abstract class AppTest {

	/** Runs the main looper until the condition gives a non-null, non-false value (at most 10 s). */
	public static <T> T await(String what, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = condition.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	/** The next activity intent started anywhere in the app, waiting for it. */
	public static Intent nextActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return await("a started activity", () -> shadowOf(app).getNextStartedActivity());
	}
}
