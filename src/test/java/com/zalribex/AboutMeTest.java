/*
 * Robolectric tests for the personal-centre screen, Activity_wisdom_aboutme, run against the
 * in-process stub backend that AppTest starts. They check the signed-in user's name, phone and
 * avatar, and that each menu entry starts its screen. They check that logging out clears the
 * stored jid and ends the session on the server. They also check that three editing screens send
 * the user to login once the server has dropped the session.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.cache.fragment.Activity_CacheTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutMeTest extends AppTest {

	@Test
	public void showsTheUserAndOpensEachScreen() throws Exception {
		signIn("student1", "123456");
		// setup() runs create, start and resume, so the assertions below expect the fields to be
		// filled with no waiting.
		Activity_wisdom_aboutme a = Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get();
		assertEquals("Li Lei", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
		assertEquals("13800000001", ((TextView) a.findViewById(R.id.text_phone)).getText().toString());
		// Compares the drawable's source resource id, so the avatar must have been set from the
		// tx1 resource.
		assertEquals(R.drawable.tx1, shadowOf(((ImageView) a.findViewById(R.id.image_head)).getDrawable()).getCreatedFromResId());

		ShadowActivity sa = shadowOf(a);
		click(a.findViewById(R.id.text_change_name));
		// Only change-name is started for a result; each getNext call consumes one started intent,
		// so the later clicks are read in order.
		ShadowActivity.IntentForResult forName = sa.getNextStartedActivityForResult();
		assertEquals(Activity_change_Name.class.getName(), forName.intent.getComponent().getClassName());
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i].
		int[] ids = {R.id.text_change_pwd, R.id.text_choose_picture, R.id.text_binding_phone, R.id.text_cache};
		Class<?>[] screens = {Activity_change_pwd.class, Activity_Choose_Picture.class, Activity_Binding_phone_number.class,
				Activity_CacheTab.class};
		for (int i = 0; i < ids.length; i++) {
			click(a.findViewById(ids[i]));
			assertEquals(screens[i].getName(), sa.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logOutEndsTheSessionAndOpensLogin() throws Exception {
		// signIn returns the stored jid, which is used below to find the server's record of the
		// session.
		String jid = signIn("student1", "123456");
		Activity_wisdom_aboutme a = Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get();
		click(a.findViewById(R.id.text_logout));
		assertEquals(Activity_login.class.getName(), nextActivity().getComponent().getClassName());
		assertNull(a.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", null));
		// The jid minus its first 11 characters, the length of a "JSESSIONID=" prefix, is the key
		// in server.sessions; the server-side end comes from background work, so this polls while
		// idling the main looper.
		await("the server ends the session", () -> !server.sessions.containsKey(jid.substring(11)));
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void aScreenWhoseSessionIsGoneOpensLogin() throws Exception {
		String jid = signIn("student1", "123456");
		// Only the server's record is removed; the stored jid stays, so every screen below still
		// sends it and meets an unknown session.
		server.sessions.remove(jid.substring(11));

		Activity name = Robolectric.buildActivity(Activity_change_Name.class).setup().get();
		((EditText) name.findViewById(R.id.ed_first_name)).setText("Tom");
		click(name.findViewById(R.id.text_complete));
		assertOtherLogin();

		Activity pwd = Robolectric.buildActivity(Activity_change_pwd.class).setup().get();
		((EditText) pwd.findViewById(R.id.ed_old_password)).setText("123456");
		((EditText) pwd.findViewById(R.id.ed_new_password)).setText("654321");
		click(pwd.findViewById(R.id.text_complete));
		assertOtherLogin();

		Activity pic = Robolectric.buildActivity(Activity_Choose_Picture.class).setup().get();
		GridView grid = (GridView) pic.findViewById(R.id.viewpager_picture);
		// The cell at adapter position 3 is built directly with getView and its image clicked,
		// rather than taken from the grid's children.
		click(grid.getAdapter().getView(3, null, grid).findViewById(R.id.image_picture));
		assertOtherLogin();
		// The tap must not have changed the user on the server: the stored imagepath must not end
		// with tx_zm_D.png.
		assertFalse(server.users.get("student1").getString("imagepath").endsWith("tx_zm_D.png"));
	}

	/**
	 * Waits for the next started activity anywhere in the app and expects login with LONGIN set to
	 * otherLogin, the mark left by these lost-session paths.
	 */
	private static void assertOtherLogin() throws Exception {
		Intent next = nextActivity();
		assertEquals(Activity_login.class.getName(), next.getComponent().getClassName());
		assertEquals("otherLogin", next.getStringExtra("LONGIN"));
	}
}
