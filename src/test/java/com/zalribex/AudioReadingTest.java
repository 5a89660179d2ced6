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
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioReadingTest extends PracticeFixture {

	private static Activity open(int position) throws Exception {
		Activity a = Robolectric.buildActivity(Activity_wisdom_audio_reading.class, lessons(Activity_wisdom_audio_reading.class, position, "2")).setup().get();
		ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.wisdom_audio_reading_webview));
		await("the reader page", () -> w.getLastLoadedUrl() != null);
		return a;
	}

	private static boolean link(Activity a, String url) {
		WebView v = a.findViewById(R.id.wisdom_audio_reading_webview);
		WebViewClient client = shadowOf(v).getWebViewClient();
		return client.shouldOverrideUrlLoading(v, url);
	}

	@Test
	public void loadsTheReaderPageAndFollowsItsLinks() throws Exception {
		Activity a = open(1);
		String sid = RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", 0).getString("jid", "").substring(11);
		String url = base + "apph5/laz/?j_username=student1&j_password=123456&userid=101&programname=7A&sessionId=" + sid
				+ "&isH5Load=false&levelId=11&bookId=111&isLastTask=1";
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.wisdom_audio_reading_webview)).getLastLoadedUrl());
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("quizii://goback") && html.contains("quizii://gotoNextTask"));
		View pager = a.findViewById(R.id.webpager_rel);
		pager.setVisibility(View.VISIBLE);
		assertTrue(link(a, "quizii://circle"));
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(a.isFinishing());
		link(a, "quizii://gotoNextTask");
		assertEquals(1, AppConstants.next_task);
		assertEquals(2, AppConstants.position);
		assertTrue(a.isFinishing());
	}

	@Test
	public void gobackLinkAndTheBackKeyLeave() throws Exception {
		Activity a = open(3);
		link(a, "quizii://goback");
		assertTrue(a.isFinishing());
		assertEquals(0, AppConstants.next_task);

		Activity b = open(3);
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}
}
