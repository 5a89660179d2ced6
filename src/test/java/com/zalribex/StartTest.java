/*
 * Follows where the splash screen goes next: the guide pages on the first start, home when a
 * session is stored, and login when nothing is stored, when there is no network, or after a
 * re-login. It also drives the guide pager through its dot buttons; the start button shows only on
 * the last page, and tapping it leads to login.
 */
package com.zalribex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/** Marks the guide pages as seen, as the first start leaves it. */
	static void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Guide_Page", Context.MODE_PRIVATE).edit()
				.putString("Guide_Page", "1").commit();
	}

	static String started(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuidePagesOnceThenLogin() throws Exception {
		Robolectric.buildActivity(Activity_Splash.class).setup();
		assertEquals(Activity_Guide_Page.class.getName(), started(nextActivity()));

		Activity_Guide_Page g = Robolectric.buildActivity(Activity_Guide_Page.class).setup().get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.guide_vp);
		View start = g.findViewById(R.id.guide_ib_start);
		// Four pages: the start button stays hidden until dot 4 selects the last page, index 3,
		// and it hides again when another page is chosen.
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals(View.GONE, start.getVisibility());
		click(g.findViewById(R.id.dot4));
		assertEquals(3, vp.getCurrentItem());
		assertEquals(View.VISIBLE, start.getVisibility());
		click(g.findViewById(R.id.dot2));
		assertEquals(View.GONE, start.getVisibility());
		click(g.findViewById(R.id.dot4));
		click(start);
		assertEquals(Activity_login.class.getName(), started(nextActivity()));

		// the second start goes straight on to the login screen
		Robolectric.buildActivity(Activity_Splash.class).setup();
		assertEquals(Activity_login.class.getName(), started(nextActivity()));
	}

	@Test
	public void splashWithAStoredSessionOpensHome() throws Exception {
		guideSeen();
		signIn("student1", "123456");
		Robolectric.buildActivity(Activity_Splash.class).setup();
		assertEquals(Activity_home.class.getName(), started(nextActivity()));
	}

	@Test
	public void splashLooksUpTheServerAndItsReLoginHonoursTheLicenceAnswer() throws Exception {
		guideSeen();
		String jid = signIn("student1", "123456");
		// stored: credential, user and session; no server addresses; the session is gone from the server
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		LoginBean user = db.getUser();
		db.deleteAllTables();
		db.addUser(user);
		db.close();
		AppConstants.MAIN_URL = "http://localhost:1/";
		server.sessions.clear();
		// the splash logs in again, the server answers info "1", nobody enters
		Robolectric.buildActivity(Activity_Splash.class).setup();
		// Login follows. The main URL is back on the test server, nine server addresses are stored
		// for the user, and the stored session id is still the one from the first sign-in.
		assertEquals(Activity_login.class.getName(), started(nextActivity()));
		assertEquals(base, AppConstants.MAIN_URL);
		db.open();
		assertEquals(9, db.getSERVER_URL("student1").size());
		db.close();
		assertEquals(jid, RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE)
				.getString("jid", ""));
	}

	@Test
	public void splashWithoutNetworkGoesToLogin() throws Exception {
		guideSeen();
		signIn("student1", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash opens login even though a session is stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Activity_Splash.class).setup();
		assertEquals(Activity_login.class.getName(), started(nextActivity()));
	}
}
