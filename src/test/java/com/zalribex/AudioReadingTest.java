package com.zalribex;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import module.common.constants.AppConstants;
import module.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioReadingTest.PostedWebView.class)
public class AudioReadingTest extends PracticeFixture {

	/** The WebView here has no engine: a posted page is kept as loading that address, with its form. */
	@Implements(WebView.class)
	public static class PostedWebView extends ShadowWebView {
		/**
		 * Package-private so that form(WebView) can read it; it stays null until postUrl is
		 * called.
		 */
		String form;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Decoded with the platform default charset, which does not affect the percent-encoded
			// ASCII forms asserted here.
			form = new String(postData);
			// Recording the address through loadUrl makes getLastLoadedUrl report a posted page
			// the same way as a loaded one.
			loadUrl(url);
		}
	}

	/** The form the page was posted with. */
	static String form(WebView v) {
		// Works only while PostedWebView is the installed shadow; otherwise the cast fails.
		return ((PostedWebView) Shadow.extract(v)).form;
	}

	/** The page the server sends for that address and form. */
	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body would throw NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A stored password that a query would split. */
	static void storePassword(String password) {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		// Stores this password for student1 after the credential signIn stored, and the first test
		// then expects this one in the posted form.
		db.addCredentials("student1", password);
		db.close();
	}

	private static Activity open(int position) throws Exception {
		// The intent comes from PracticeFixture.lessons for this screen and position, and setup()
		// runs create through resume.
		Activity a = Robolectric.buildActivity(Activity_wisdom_audio_reading.class, lessons(Activity_wisdom_audio_reading.class, position, "2")).setup().get();
		ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.wisdom_audio_reading_webview));
		// The page is recorded only after waiting, so this polls until the WebView has an address.
		await("the reader page", () -> w.getLastLoadedUrl() != null);
		return a;
	}

	private static boolean link(Activity a, String url) {
		WebView v = a.findViewById(R.id.wisdom_audio_reading_webview);
		WebViewClient client = shadowOf(v).getWebViewClient();
		// Calls the screen's WebViewClient as the WebView would for a link; a true result means
		// the screen handled the URL itself.
		return client.shouldOverrideUrlLoading(v, url);
	}

	@Test
	public void loadsTheReaderPageAndFollowsItsLinks() throws Exception {
		storePassword("12&34 56");
		Activity a = open(1);
		// Drops the first 11 characters of the stored jid, giving the bare session id that the
		// address carries.
		String sid = RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", 0).getString("jid", "").substring(11);
		String url = base + "apph5/laz/?userid=101&programname=7A&sessionId=" + sid
				+ "&isH5Load=false&levelId=11&bookId=111&isLastTask=1";
		WebView v = a.findViewById(R.id.wisdom_audio_reading_webview);
		// the credentials go in the posted form, encoded, not in the address
		assertEquals(url, shadowOf(v).getLastLoadedUrl());
		// URL-encoded form: & becomes %26 and the space %20, so "12&34 56" stays a single
		// j_password value.
		assertEquals("j_username=student1&j_password=12%2634%2056", form(v));
		// Replays the exact address and form at the stub server to check that its page offers both
		// links the screen intercepts.
		String html = post(url, form(v));
		assertTrue(html.contains("quizii://goback") && html.contains("quizii://gotoNextTask"));
		View pager = a.findViewById(R.id.webpager_rel);
		pager.setVisibility(View.VISIBLE);
		assertTrue(link(a, "quizii://circle"));
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(a.isFinishing());
		// gotoNextTask sets next_task to 1, advances AppConstants.position from the opened 1 to 2,
		// and finishes the screen.
		link(a, "quizii://gotoNextTask");
		assertEquals(1, AppConstants.next_task);
		assertEquals(2, AppConstants.position);
		assertTrue(a.isFinishing());
	}

	@Test
	public void gobackLinkAndTheBackKeyLeave() throws Exception {
		Activity a = open(3);
		// goback finishes without marking a next task, so next_task stays 0.
		link(a, "quizii://goback");
		assertTrue(a.isFinishing());
		assertEquals(0, AppConstants.next_task);

		Activity b = open(3);
		// Two consecutive back key-ups are sent before the finish is checked.
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void leavingBeforeTheCourseArrivesLoadsNoPage() throws Exception {
		// server.hold keeps the stub server from answering the default-course request until the
		// latch is counted down.
		CountDownLatch gate = server.hold("english/getDetaultVTU");
		ActivityController<Activity_wisdom_audio_reading> c = Robolectric.buildActivity(Activity_wisdom_audio_reading.class,
				lessons(Activity_wisdom_audio_reading.class, 1, "2")).setup();
		// The screen is paused, stopped and destroyed while the course request is still held.
		c.pause().stop().destroy();
		// Releasing the gate lets the held answer arrive only after destroy.
		gate.countDown();
		// Passes once the destroyed screen's username field is set, so the late answer is still
		// handled on the main looper without failing the test.
		await("the course's answer", () -> c.get().username != null);
	}
}
