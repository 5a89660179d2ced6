/*
 * Checks how study time is measured, kept and sent. Opening a screen stores a local row for its
 * module under a server start time; pausing and stopping works out the duration, posts it to the
 * server's time log and deletes the local row. Each test forces a duration by moving a screen's
 * start timestamp back by a known amount, so every check allows that amount plus under a minute of
 * run time. Rows that cannot be sent, offline or without a server time, stay in the local database
 * and go out on a later start.
 */
package com.zalribex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import module.common.constants.AppConstants;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study-time log: module rows (shared timer and a screen's own), app time, offline keeping, the server's total. */
@RunWith(RobolectricTestRunner.class)
public class StudyTimeTest extends PracticeFixture {

	@Before
	public void timeSetUp() {
		AppConstants.OperationStarttime_flashcard = AppConstants.Operationendtime_flashcard = 0;
		AppConstants.boolean_flashcard = false;
		AppConstants.serverStarttime4 = AppConstants.serverStarttime14 = AppConstants.serverStarttime_home = 0;
		AppConstants.OperationStarttime = AppConstants.Operationendtime = AppConstants.OperationendtimeOK = 0;
		AppConstants.relogin = false;
	}

	private static ActivityController<Activity_Chain_Practice_Learn> chain() {
		return Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, ChainPracticeTest.chain("1001", "3")).setup();
	}

	/** How many of the user's local rows have that module and server start. */
	private static int stored(String moduleId, long serverStart) {
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = moduleId;
		m.serverStartTime = serverStart + "";
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		int n = db.GET_TABLE_MODULE_TIME(m);
		db.close();
		return n;
	}

	/** The server's time-log rows of that module, once there are n. */
	private JSONArray sent(String moduleId, int n) throws Exception {
		return await(n + " row(s) of module " + moduleId, () -> {
			JSONArray log = user.optJSONArray("timeLog"), out = new JSONArray();
			for (int i = 0; log != null && i < log.length(); i++) {
				if (log.getJSONObject(i).getString("moduleId").equals(moduleId)) {
					out.put(log.getJSONObject(i));
				}
			}
			// Returns null until exactly n rows of the module exist, so await keeps polling.
			return out.length() == n ? out : null;
		});
	}

	private static long studyTime() {
		// Reads the user's total study time from the server with the stored session cookie.
		String jid = RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", 0).getString("jid", "");
		return Long.parseLong(JsonParser.getuser(jid).countStudyTime);
	}

	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void flashcardTimeIsWrittenUploadedClearedAndAddedToTheStudyTime() throws Exception {
		long before = studyTime();
		ActivityController<Activity_Chain_Practice_Learn> c = chain();
		await("module 4's server start", () -> AppConstants.serverStarttime4 != 0);
		long start = AppConstants.serverStarttime4;
		assertEquals(1, stored("4", start));
		AppConstants.OperationStarttime_flashcard -= 120000;   // two minutes on the screen
		c.pause().stop();
		JSONObject row = sent("4", 1).getJSONObject(0);
		assertEquals(start + "", row.getString("serverStartTime"));
		// The server start is in seconds, and the row's start time is the same instant in
		// milliseconds, so a start of 1234 gives 1234000.
		assertEquals(start + "000", row.getString("startTime"));
		long duration = Long.parseLong(row.getString("duration"));
		// Two minutes moved back plus the time the test itself took, so the duration falls between
		// 120 and 179 seconds.
		assertTrue(duration >= 120 && duration < 180);
		assertTrue(Long.parseLong(row.getString("endTime")) <= System.currentTimeMillis());
		await("the local row deleted", () -> stored("4", start) == 0);
		// After the upload the local row is gone and the server's total has grown by exactly the
		// logged duration.
		assertEquals(before + duration, studyTime());
	}

	@Test
	public void audioReadingKeepsItsOwnTimerAndItsRowIsUploadedAndCleared() throws Exception {
		ActivityController<Activity_wisdom_audio_reading> c = Robolectric.buildActivity(Activity_wisdom_audio_reading.class,
				lessons(Activity_wisdom_audio_reading.class, 1, "2")).setup();
		await("module 14's server start", () -> AppConstants.serverStarttime14 != 0);
		long start = AppConstants.serverStarttime14;
		// Audio reading keeps its start time in a private field of its own instead of the shared
		// flashcard static, so reflection moves that field back 90 seconds.
		Field f = Activity_wisdom_audio_reading.class.getDeclaredField("OperationStarttime");
		f.setAccessible(true);
		f.setLong(c.get(), f.getLong(c.get()) - 90000);   // a minute and a half of reading
		c.pause().stop();
		JSONObject row = sent("14", 1).getJSONObject(0);
		assertEquals(start + "000", row.getString("startTime"));
		long duration = Long.parseLong(row.getString("duration"));
		assertTrue(duration >= 90 && duration < 150);
		await("the local row deleted", () -> stored("14", start) == 0);
	}

	@Test
	public void appTimeFromTheSplashToScreenOffIsStoredOfflineAndSentOnTheNextStart() throws Exception {
		StartTest.guideSeen();
		Robolectric.buildActivity(Activity_Splash.class).setup();
		assertEquals(Activity_home.class.getName(), nextActivity().getComponent().getClassName());
		long home = AppConstants.serverStarttime_home;
		assertTrue(home != 0 && AppConstants.OperationStarttime != 0);
		// The app start and the last end mark both move back five minutes, so the app row covers
		// at least 300 seconds.
		AppConstants.OperationStarttime -= 300000;   // five minutes in the app
		AppConstants.OperationendtimeOK -= 300000;
		ActivityController<Activity_Chain_Practice_Learn> c = chain();
		NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// While offline, neither the screen-off broadcast nor the stop sends anything, so no time
		// log exists yet.
		network(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		later(10);
		c.pause().stop();
		assertNull(user.optJSONArray("timeLog"));

		network(online);
		Robolectric.buildActivity(Activity_Splash.class).setup();
		// The next splash start sends the kept app row under module 0, with the home start
		// converted to milliseconds.
		JSONObject row = sent("0", 1).getJSONObject(0);
		assertEquals(home + "000", row.getString("startTime"));
		long duration = Long.parseLong(row.getString("duration"));
		assertTrue(duration >= 300 && duration < 360);
	}

	@Test
	public void withoutTheServerTimeTheRowIsKeptUntilItCanBeSent() throws Exception {
		AppConstants.serverStarttime_home = System.currentTimeMillis() / 1000 - 600;   // the app's start
		// Under this base URL no server time arrives, so module 4's start falls back to the app
		// start set just above.
		AppConstants.MAIN_URL = base + "offline/";
		ActivityController<Activity_Chain_Practice_Learn> c = chain();
		await("module 4's start from the app's start", () -> AppConstants.serverStarttime4 == AppConstants.serverStarttime_home);
		AppConstants.OperationStarttime_flashcard -= 60000;
		NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		c.pause().stop();
		// With no network the row stays in the local database under that fallback start.
		assertEquals(1, stored("4", AppConstants.serverStarttime_home));

		network(online);
		AppConstants.MAIN_URL = base;
		ActivityController<Activity_Chain_Practice_Learn> d = chain();
		await("the next start", () -> AppConstants.serverStarttime4 != AppConstants.serverStarttime_home);
		AppConstants.OperationStarttime_flashcard -= 60000;
		d.pause().stop();
		// The next stop sends both the new row and the kept one, which still carries the fallback
		// start, and then deletes the kept row.
		JSONArray rows = sent("4", 2);
		assertTrue(rows.toString().contains("\"serverStartTime\":\"" + AppConstants.serverStarttime_home + "\""));
		await("the kept row deleted", () -> stored("4", AppConstants.serverStarttime_home) == 0);
	}
}
