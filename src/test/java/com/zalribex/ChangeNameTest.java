/*
 * Robolectric tests of the rename screen. A blank name shows a prompt and leaves the server's
 * record as it was. A valid name is saved on the fake server and in the local database, and is
 * passed back to the profile screen as a result. The same name is handed back again when the
 * screen is then left with Back. The second test starts the rename screen from the intent the
 * profile screen fired, then feeds the result back through returnTo so the profile screen's result
 * handling runs as it would on a device.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import module.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeNameTest extends AppTest {

	@Test
	public void anEmptyNameGivesItsMessage() throws Exception {
		signIn("student1", "123456");
		Activity_change_Name c = Robolectric.buildActivity(Activity_change_Name.class).setup().get();
		((EditText) c.findViewById(R.id.ed_first_name)).setText("   ");
		// The field holds only three spaces, so this checks that whitespace-only input counts as
		// blank and gets the enter-first-name toast.
		click(c.findViewById(R.id.text_complete));
		String msg = c.getString(R.string.enterfirstname);
		await("the message", () -> msg.equals(ShadowToast.getTextOfLatestToast()));
		// Li Lei is student1's seeded name; it still being there shows no update reached the
		// server.
		assertEquals("Li Lei", server.users.get("student1").getString("realName"));
	}

	@Test
	public void aNewNameIsSavedAndShownOnReturnAlsoAfterBack() throws Exception {
		signIn("student1", "123456");
		Activity_wisdom_aboutme a = Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get();
		click(a.findViewById(R.id.text_change_name));
		// The profile screen starts the rename screen for a result; keeping that request lets the
		// rename screen get the same extras and lets its result be routed back.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Activity_change_Name c = Robolectric.buildActivity(Activity_change_Name.class, started.intent).setup().get();
		((EditText) c.findViewById(R.id.ed_first_name)).setText("Tom");
		click(c.findViewById(R.id.text_complete));
		// The screen finishing is the sign that the save has completed, so the stored values can
		// be checked.
		await("the screen closes", c::isFinishing);

		assertEquals("Tom", server.users.get("student1").getString("realName"));
		// The local user row must carry the new name as well as the server.
		DBHelper db = DBHelper.getInstance(c);
		db.open();
		assertEquals("Tom", db.getUser().realName);
		db.close();
		// Once the result is delivered, the profile screen's name label must show Tom.
		returnTo(a, started, c);
		assertEquals("Tom", ((TextView) a.findViewById(R.id.text_name)).getText().toString());

		// leaving with Back after the rename hands the name back too
		c.onBackPressed();
		// Back after a rename still sets the name under the username extra with RESULT_OK.
		assertEquals("Tom", shadowOf(c).getResultIntent().getStringExtra("username"));
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	/**
	 * Delivers c's result code and intent to a as the answer to the started request, which runs
	 * a's onActivityResult just as a real return would.
	 */
	private static void returnTo(Activity a, ShadowActivity.IntentForResult started, Activity c) {
		Intent result = shadowOf(c).getResultIntent();
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), result);
	}
}
