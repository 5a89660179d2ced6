package com.zalribex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.db.DBHelper;
import module.user.JsonParser;
import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend replacement (one per test class, in-process on a free port), a stored session as a
 * passed login leaves it, running the main looper while background work finishes, and started intents.
 */
public abstract class AppTest {
	protected static BackendServer server;
	protected static String base;

	@Before
	public void freshDatabase() throws Exception {
		// DBHelper is a process-wide singleton; each test gets a new application and database
		java.lang.reflect.Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts this class's server (once) and points the app's address setting at it. */
	public static BackendServer startServer() throws Exception {
		if (server == null) {
			server = new BackendServer();
			base = "http://localhost:" + server.start(0) + "/";
		}
		AppConstants.MAIN_URL3 = base;
		return server;
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Takes a session from the server (the login cookie) and stores what a passed login leaves behind: the
	 * server's addresses, SharedPreferences "SESSION" jid and username, the credential, user and default-course
	 * rows, AppConstants' ids. The licence check itself is never passed: the app's login refuses this server.
	 */
	public static String signIn(String username, String password) throws Exception {
		startServer();
		Context ctx = RuntimeEnvironment.getApplication();
		AppConstants.setMAIN_URL(base, base, "2", base + "resource/listPacks", base, base + "app/version.json", "01", base);
		AppConstants.httpclient = Http.getInstance();
		HttpURLConnection c = (HttpURLConnection) new URL(base + "login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("j_username=" + username + "&j_password=" + password).getBytes("UTF-8"));
		String cookie = c.getHeaderField("Set-Cookie");
		c.getInputStream().close();
		String jid = cookie.substring(0, cookie.indexOf(';'));
		ctx.getSharedPreferences("SESSION", Context.MODE_PRIVATE).edit().putString("jid", jid)
				.putString("username", username).putString("gkey", "01").commit();
		DBHelper db = DBHelper.getInstance(ctx);
		db.open();
		db.addSERVER_URL(username, base, base, "2", base + "resource/listPacks", base, base + "app/version.json", "01", base);
		db.addCredentials(username, password);
		LoginBean user = JsonParser.getuser(jid);
		db.deleteCategory();
		db.addUser(user);
		db.deletedefault(JsonParser.get_default_VTU(jid, AppConstants.MAIN_URL + "english/getDetaultVTU"));
		db.close();
		AppConstants.username = username;
		AppConstants.setID(user.id);
		AppConstants.setuserID(user.userId);
		AppConstants.phone = user.phone;
		AppConstants.Teacher_Module = user.role;
		return jid;
	}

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

	/** A user's tap: past the app's double-tap guard (PublicMethods.isFastDoubleClick). */
	public static void click(View v) throws Exception {
		java.lang.reflect.Field f = PublicMethods.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
		v.performClick();
	}

	/** Lets that much time pass on the main thread. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The next activity intent started anywhere in the app, waiting for it. */
	public static Intent nextActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return await("a started activity", () -> shadowOf(app).getNextStartedActivity());
	}
}
