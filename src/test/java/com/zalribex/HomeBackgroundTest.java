/*
 * Robolectric tests of the home screen's background work. On opening, home uploads a pending
 * study-time row from the local database to the server's time log and deletes it locally. It also
 * reports the app version and system, and writes a location entry to the login log. When the
 * server is offline, the upload task run by hand must leave the row stored. pendingRow seeds the
 * row and stored counts matching rows.
 */
package com.zalribex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import module.common.constants.AppConstants;
import module.db.DBHelper;
import module.user.ModuleTime;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundTest extends HomeFixture {

	/** A study-time row stored by a task screen, started 20000 s ago (older than the 3 h the upload waits for). */
	private ModuleTime pendingRow() {
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "8";
		m.unitId = "111";
		// serverStartTime is in seconds, 20000 s back, while endTime is in milliseconds, 19000 s
		// back.
		m.serverStartTime = "" + (System.currentTimeMillis() / 1000 - 20000);
		m.endTime = "" + (System.currentTimeMillis() - 19000 * 1000L);
		m.duration = "60";
		m.appVersion = "1.0";
		m.state = "1";
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		db.SET_TABLE_MODULE_TIME(m);
		db.close();
		return m;
	}

	private static int stored(ModuleTime m) {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		// Returns how many stored rows match m; 0 means the upload deleted it.
		int n = db.GET_TABLE_MODULE_TIME(m);
		db.close();
		return n;
	}

	@Test
	public void homeReportsTheVersionUploadsPendingTimeAndLogsTheLocation() throws Exception {
		ModuleTime m = pendingRow();
		home();
		// await hands back the first non-null value, here the server's timeLog once the upload has
		// landed.
		JSONArray log = await("the time row uploaded", () -> user.optJSONArray("timeLog"));
		JSONObject row = log.getJSONObject(0);
		assertEquals("8", row.getString("moduleId"));
		// The start time reaches the server in milliseconds by appending 000 to the stored
		// seconds, so 12345 becomes 12345000.
		assertEquals(m.serverStartTime + "000", row.getString("startTime"));
		assertEquals("60", row.getString("duration"));
		await("the row cleared", () -> stored(m) == 0);
		await("the version reported", () -> "1.0".equals(user.optString("appVersion")));
		assertEquals("1", user.getString("system"));
		JSONArray where = await("the location logged", () -> user.optJSONArray("loginLog"));
		assertEquals("无", where.getJSONObject(0).getString("content"));
		// The location entry carries the fixed content string and type code 3.
		assertEquals("3", where.getJSONObject(0).getString("saLogInfo"));
	}

	@Test
	public void pendingTimeRowsStayWhenTheServerTimeCannotBeHad() throws Exception {
		ModuleTime m = pendingRow();
		// The base URL is switched after the row is stored, so the server-time request fails.
		AppConstants.MAIN_URL = base + "offline/";
		Activity_home a = Robolectric.buildActivity(Activity_home.class).setup().get();
		// The upload task is an inner class, so it is made on this activity instance; its two
		// steps are then run in order on this thread, with onPostExecute given null.
		Activity_home.serverStarttimeTaskUpload upload = a.new serverStarttimeTaskUpload();
		upload.doInBackground();
		upload.onPostExecute(null);
		// The row is still stored after the failed upload.
		assertEquals(1, stored(m));
	}
}
