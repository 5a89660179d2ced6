/*
 * Robolectric tests of the push-practice screen, which shows a listening page in a WebView and
 * talks to it through a JavaScript bridge named "myObj". open() builds the screen for the chosen
 * lessons at place 3. page() waits until the page address has been loaded. call() invokes a bridge
 * method by reflection, as the page's script would. The tests check the page address, and the
 * encoded login form posted through the PostedWebView shadow. They also check how gotoNextTask,
 * gotoback and the back key set AppConstants.next_task and position or finish the screen.
 */
package com.zalribex;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PostedWebView shadow comes from AudioReadingTest and lets the tests read the form posted
 * with the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioReadingTest.PostedWebView.class)
public class PushPracticeTest extends PracticeFixture {

	/** The screen, resumed (not laid out: a first layout reports a resize, which calls the page's addAudioConfd()). */
	private static Activity open(String... lessons) throws Exception {
		return Robolectric.buildActivity(Activity_wisdom_practice_push.class, lessons(Activity_wisdom_practice_push.class, 3, lessons))
				.create().start().resume().get();
	}

	private static ShadowWebView page(Activity a) throws Exception {
		ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.push_webView));
		await("the listening page", () -> w.getLastLoadedUrl() != null && w.getLastLoadedUrl().contains("info.html"));
		return w;
	}

	private static void call(ShadowWebView w, String method) throws Exception {
		// The bridge object is the one the screen registered under "myObj". getMethod finds only
		// public methods, and setAccessible lets invoke work even when the bridge's class itself
		// is not public.
		Object bridge = w.getJavascriptInterface("myObj");
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(bridge);
	}

	@Test
	public void loadsTheExamPageAndTheBridgeHandsOnToTheNextTask() throws Exception {
		// The stored password holds '&' and a space, so the form must show them encoded as %26 and
		// %20.
		AudioReadingTest.storePassword("12&34 56");
		Activity a = open("2", "3");
		ShadowWebView w = page(a);
		String url = base + "apph5/listen/info.html?id=5014&unitId=111"
				+ "&moduleType=11&pushRecordId=111&lisExamId=111&islookanswer=0";
		// the credentials go in the posted form, encoded, not in the address
		assertEquals(url, w.getLastLoadedUrl());
		String form = AudioReadingTest.form((WebView) a.findViewById(R.id.push_webView));
		assertEquals("j_username=student1&j_password=12%2634%2056", form);
		// Posting the form to the address gives the page's HTML. The page must define goback() and
		// call myObj.gotoNextTask(), the hooks the bridge tests rely on.
		String html = AudioReadingTest.post(url, form);
		assertTrue(html.contains("function goback()") && html.contains("myObj.gotoNextTask()"));
		call(w, "gotoNextTask");
		// With lessons 2 and 3 on the card there is a next task: next_task becomes 1 and position
		// goes from 3 to 4.
		assertEquals(1, AppConstants.next_task);
		assertEquals(4, AppConstants.position);
		assertTrue(a.isFinishing());
	}

	@Test
	public void onTheLastTaskNextOnlyFinishesAndBackAsksThePageFirst() throws Exception {
		// With only lesson 2 on the card, gotoNextTask has no task to hand on to, so next_task
		// stays 0 and the screen just finishes.
		Activity last = open("2");
		call(page(last), "gotoNextTask");
		assertEquals(0, AppConstants.next_task);
		assertTrue(last.isFinishing());

		Activity a = open("2");
		ShadowWebView w = page(a);
		// The first back press is passed to the page as javascript:goback() and the screen stays.
		// The second back press finishes it.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:goback()", w.getLastLoadedUrl());
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		Activity b = open("2");
		call(page(b), "gotoback");
		assertTrue(b.isFinishing());
	}
}
