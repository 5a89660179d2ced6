/*
 * Robolectric tests of the background service's checks: the deadline notification, the session
 * check that opens the login screen, silent re-login and the end of the polling thread. Each test
 * signs in and strips deadline, relogin and tasks from the server's user so that it adds only what
 * it needs, then drives the service by sending messages straight to its private handler.
 */
package com.zalribex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

import module.common.constants.AppConstants;
import module.service.MyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest extends AppTest {
	String jid;

	@Before
	public void signedIn() throws Exception {
		jid = signIn("student1", "123456");
		JSONObject u = server.users.get("student1");
		u.remove("deadline");
		u.remove("relogin");
		u.remove("tasks");
		AppConstants.TopHourRest_home_dialog = false;
		AppConstants.relogin = false;
	}

	/** One tick of the service's polling loop (the loop itself starts 20 s after the service starts). */
	static void poll() throws Exception {
		// A new service is created for each tick, and message 291 is posted straight to its
		// handler, so no real delay passes.
		handler(Robolectric.buildService(MyService.class).create().get()).sendEmptyMessage(291);
	}

	static Handler handler(MyService s) throws Exception {
		// The handler field is private, so it is read by reflection.
		java.lang.reflect.Field f = MyService.class.getDeclaredField("handler");
		f.setAccessible(true);
		return (Handler) f.get(s);
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aTaskNearItsDeadlineGivesTheNotification() throws Exception {
		server.users.get("student1").put("deadline", System.currentTimeMillis() + 3600 * 1000);
		poll();
		// await hands back the first notification once one exists.
		Notification n = await("the notification", () -> shadowOf(notifications()).getAllNotifications().isEmpty()
				? null : shadowOf(notifications()).getAllNotifications().get(0));
		assertEquals("学习课程还没有完成，已临近截至时间！", shadowOf(n).getContentTitle().toString());
	}

	@Test
	public void noNotificationWhenTheDeadlineIsFarOrThePlanIsDone() throws Exception {
		JSONObject u = server.users.get("student1");
		// Three days ahead is too far for a notification; the second poll then has a near deadline
		// but every task finished.
		u.put("deadline", System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
		poll();
		u.put("deadline", System.currentTimeMillis() + 3600 * 1000);
		for (JSONObject t : server.progress.tasks()) {
			server.progress.finish(u, t.getString("id"), 1, 1);
		}
		poll();
		// the service's tasks run one after another: once a third poll's session check answers, both push checks have
		AppConstants.TopHourRest_home_dialog = true;
		server.sessions.clear();
		poll();
		// nextActivity returns only after the service has started the login screen.
		nextActivity();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void thePollingLoopEndsWhenTheServiceIsDestroyed() throws Exception {
		ServiceController<MyService> c = Robolectric.buildService(MyService.class).create();
		// Threads alive before the loop starts are noted so the new loop thread can be told apart
		// by its class, which is nested in MyService.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		handler(c.get()).sendEmptyMessage(292);   // what the service sends itself 20 s after it starts
		// Idling the main looper delivers message 292, so the loop thread starts before the
		// search.
		shadowOf(Looper.getMainLooper()).idle();
		Thread loop = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().startsWith(MyService.class.getName())) {
				loop = t;
			}
		}
		// After destroy, the thread must be gone within the join's wait.
		c.destroy();
		loop.join(11000);   // one tick of the loop at most
		assertFalse(loop.isAlive());
	}

	@Test
	public void aLostSessionOpensTheLoginScreenWithTheReLoginDialog() throws Exception {
		AppConstants.TopHourRest_home_dialog = true;
		// Clearing the server's sessions makes the session check fail; with the flag set, the
		// service opens login with the re-login extra.
		server.sessions.clear();
		poll();
		Intent i = nextActivity();
		assertEquals(Activity_login.class.getName(), i.getComponent().getClassName());
		assertEquals("otherLogin", i.getStringExtra("LONGIN"));
	}

	@Test
	public void reLoginRunsTheSilentLoginWhichHonoursTheLicenceAnswer() throws Exception {
		AppConstants.TopHourRest_home_dialog = true;
		// A relogin flag on the user makes the service run its silent login, which gets the
		// licence answer and leaves the stored session id unchanged.
		server.users.get("student1").put("relogin", true);
		poll();
		Intent i = nextActivity();
		assertEquals(Activity_login.class.getName(), i.getComponent().getClassName());
		assertEquals(jid, RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE)
				.getString("jid", ""));
	}
}
