/*
 * Checks the memory web page screen and the server's record of a memory session. open starts the
 * screen on the pre-test page for user LK102, with the save page and the term name as extras.
 * Leaving by the back arrow or the back key should load the save page, and the screen finishes
 * only when that load reports 100 percent. Other tests check that module 3 study time is logged
 * when the screen stops, and that page visits change the stored record only once the session is
 * saved.
 */
package com.zalribex;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import module.common.constants.AppConstants;

import static com.zalribex.VocabularyMemoryInformationTest.tap;
import static com.zalribex.VocabularyMemoryInformationTest.post;
import static com.zalribex.VocabularyMemoryInformationTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VocabularyMemoryTest extends AppTest {
	/**
	 * Endpoint returning student2's stored record for program 7A, read through post without a
	 * cookie.
	 */
	static final String RECORD = "Mintel/servlet/getUserRecord?userId=LK102&programName=7A";

	@Before
	public void fresh() throws Exception {
		startServer();
		// Clearing memory and timeLog starts the record at 0 with an empty time log.
		server.users.get("student2").remove("memory");
		server.users.get("student2").remove("timeLog");
		signIn("student2", "abcabc");
	}

	ActivityController<Activity_wisdom_vocabulary_memory> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_wisdom_vocabulary_memory.class)
				.putExtra("URL", base + "Mintel/memoryphone/alert-pre-test.jsp?userId=LK102&programName=7A")
				.putExtra("memoryUrl", base + "Mintel/memoryphone/phone-savesession.jsp").putExtra("termName", "Grade 7 Term 1");
		return Robolectric.buildActivity(Activity_wisdom_vocabulary_memory.class, i).setup();
	}

	/**
	 * After leaving, the screen should show the saving text, load the save page and stay open.
	 * Reporting progress 100 through the chrome client, as the WebView does when a load completes,
	 * is what finishes it.
	 */
	static void saved(Activity_wisdom_vocabulary_memory a) {
		WebView web = (WebView) a.findViewById(R.id.wisdom_vocabulary_memory_webview);
		ShadowWebView sw = shadowOf(web);
		assertEquals("正在保存……", ((TextView) a.findViewById(R.id.webpager_text)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.webpager_text).getVisibility());
		assertEquals(base + "Mintel/memoryphone/phone-savesession.jsp", sw.getLastLoadedUrl());
		assertFalse(a.isFinishing());
		sw.getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void memoryPageTitledByTermSavesOnBackArrowOrKeyThenFinishes() throws Exception {
		Activity_wisdom_vocabulary_memory a = open().get();
		assertEquals("Grade 7 Term 1", a.textViewheader.getText().toString());
		WebView web = (WebView) a.findViewById(R.id.wisdom_vocabulary_memory_webview);
		assertEquals(base + "Mintel/memoryphone/alert-pre-test.jsp?userId=LK102&programName=7A", shadowOf(web).getLastLoadedUrl());
		tap(a.imageViewback);
		saved(a);

		Activity_wisdom_vocabulary_memory b = open().get();
		// The back key is delivered straight to onKeyDown rather than through a view.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		saved(b);
	}

	@Test
	public void studyTimeIsLoggedForModule3() throws Exception {
		// Zeroing the start time means a non-zero value proves this open recorded its own start.
		AppConstants.serverStarttime3 = 0;
		ActivityController<Activity_wisdom_vocabulary_memory> c = open();
		await("the open time row", () -> AppConstants.serverStarttime3 != 0);
		Thread.sleep(4100); // the app sends only sessions of 4 s or more
		// Pausing and stopping ends the session. The logged row must carry module 3, the recorded
		// start time and a duration of at least 4 seconds.
		c.pause().stop();
		JSONObject row = await("the time record", () -> {
			JSONArray log = server.users.get("student2").optJSONArray("timeLog");
			return log == null ? null : log.getJSONObject(0);
		});
		assertEquals("3", row.getString("moduleId"));
		assertEquals(AppConstants.serverStarttime3 + "", row.getString("serverStartTime"));
		assertTrue(Long.parseLong(row.getString("duration")) >= 4);
	}

	@Test
	public void pagesChangeTheRecordOnlyOnceSaved() throws Exception {
		JSONObject before = post(RECORD, null);
		assertEquals("0", before.getString("viewedPer"));
		assertEquals("", before.getString("lastQuiz"));
		// The request with quiz=1 starts a session, and its cookie ties the following word visits
		// together.
		HttpURLConnection pre = (HttpURLConnection) new URL(base + "Mintel/memoryphone/alert-pre-test.jsp?userId=LK102&programName=7A&quiz=1").openConnection();
		String cookie = pre.getHeaderField("Set-Cookie").split(";")[0];
		// Word 1001 is visited twice and 1002 once, so the saved record is expected to count 2 new
		// words.
		for (String id : new String[]{"1001", "1002", "1001"}) {
			HttpURLConnection w = (HttpURLConnection) new URL(base + "Mintel/memoryphone/alert-pre-test.jsp?userId=LK102&programName=7A&seen=" + id).openConnection();
			w.setRequestProperty("Cookie", cookie);
			read(w.getInputStream());
		}
		// Nothing has been saved yet, so the record is still at 0.
		assertEquals("0", post(RECORD, null).getString("viewedPer"));
		HttpURLConnection save = (HttpURLConnection) new URL(base + "Mintel/memoryphone/phone-savesession.jsp").openConnection();
		save.setRequestProperty("Cookie", cookie);
		read(save.getInputStream());
		JSONObject after = post(RECORD, null);
		assertEquals("16", after.getString("viewedPer"));
		assertEquals("2", after.getString("newNum"));
		assertFalse(after.getString("lastQuiz").isEmpty());
		// A program with no record returns an empty JSON object.
		assertEquals("{}", post("Mintel/servlet/getUserRecord?userId=LK102&programName=XX", null).toString());
	}
}
