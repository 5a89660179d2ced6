/*
 * Robolectric tests of the login screen: input checks, the server's answer to a right password,
 * filling from the stored credential, the re-login dialog and the default-password dialog. Helpers
 * build the screen, fill the fields and tap login, and toasts are awaited by their exact text.
 * Stored credentials go into the app's database through DBHelper, and the fixture's server answers
 * the login and password-change requests.
 */
package com.zalribex;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	static void storeCredential(String username, String password) {
		// The database is opened, written once and closed; a screen built afterwards reads this
		// pair.
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		db.addCredentials(username, password);
		db.close();
	}

	/** The login screen, with its request for the camera and storage permissions taken off the started list. */
	static Activity_login loginScreen(Intent intent) {
		Activity_login a = Robolectric.buildActivity(Activity_login.class, intent).setup().get();
		// Popping the permission request here means a later check of the next started activity
		// sees only what the login itself starts.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return a;
	}

	static Activity_login login(String username, String password) throws Exception {
		// Every call builds a fresh screen, so one test can make several attempts without leftover
		// field text.
		Activity_login a = loginScreen(null);
		((EditText) a.findViewById(R.id.edt_username)).setText(username);
		((EditText) a.findViewById(R.id.edt_password)).setText(password);
		click(a.findViewById(R.id.text_login));
		return a;
	}

	static void awaitToast(String text) throws Exception {
		// Only the latest toast is compared, so each attempt must raise its own message before the
		// next one is made.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void missingOrShortInputAWrongPasswordAndAnUnknownNameGiveTheirMessages() throws Exception {
		startServer();
		// The attempts cover an empty name, an empty password, a three-character password, a wrong
		// password and a name the server does not know.
		Activity_login a = login("", "123456");
		awaitToast(a.getString(R.string.please_input_uname));
		login("student1", "");
		awaitToast(a.getString(R.string.please_input_psword));
		login("student1", "123");
		awaitToast(a.getString(R.string.please_input_psword_length));
		login("student1", "wrong1");
		awaitToast(a.getString(R.string.invalid_user_name_and_ps));
		login("nobody", "123456");
		awaitToast(a.getString(R.string.Activity_login_no_username));
	}

	@Test
	public void theRightPasswordShowsTheLicenceAnswerAndNobodyEnters() throws Exception {
		startServer();
		login("student1", "123456");
		// A right password still ends with the licence-expired answer, so nothing is started and
		// no session id is stored.
		awaitToast("授权已到期");
		Application app = RuntimeEnvironment.getApplication();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", app.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", ""));
	}

	@Test
	public void clearShowPasswordAndFillOnFocusFromTheStoredCredential() throws Exception {
		storeCredential("student1", "123456");
		// No server is needed: the fields are filled from the database at setup.
		Activity_login a = Robolectric.buildActivity(Activity_login.class).setup().get();
		EditText user = (EditText) a.findViewById(R.id.edt_username);
		EditText pw = (EditText) a.findViewById(R.id.edt_password);
		assertEquals("student1", user.getText().toString());
		assertEquals("123456", pw.getText().toString());

		click(a.findViewById(R.id.img_username));
		assertEquals("", user.getText().toString());

		ImageView eye = (ImageView) a.findViewById(R.id.img_password);
		// Pressing the eye shows the password in clear text, and releasing it masks it again.
		eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Moving focus from the name to the empty password field fills in the stored password for
		// that name.
		pw.setText("");
		user.setText("student1");
		user.requestFocus();
		pw.requestFocus();
		assertEquals("123456", pw.getText().toString());
	}

	@Test
	public void theReLoginDialogLogsInOrCloses() throws Exception {
		startServer();
		storeCredential("student1", "123456");
		// The LONGIN extra "otherLogin" makes setup open the re-login dialog over the
		// beijing_linlay layout.
		Intent kicked = new Intent(RuntimeEnvironment.getApplication(), Activity_login.class).putExtra("LONGIN", "otherLogin");
		// Cancel and close are each tried on a fresh screen, and both must hide the dialog and the
		// background layout.
		for (int id : new int[]{R.id.login_cancel, R.id.shut_down}) {
			Activity_login a = Robolectric.buildActivity(Activity_login.class, kicked).setup().get();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(View.VISIBLE, a.findViewById(R.id.beijing_linlay).getVisibility());
			click(d.findViewById(id));
			assertFalse(d.isShowing());
			assertEquals(View.GONE, a.findViewById(R.id.beijing_linlay).getVisibility());
		}
		Robolectric.buildActivity(Activity_login.class, kicked).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		// Logging in from the dialog uses the stored credential and gets the same licence answer
		// as a normal login.
		click(d.findViewById(R.id.login_to));
		assertFalse(d.isShowing());
		awaitToast("授权已到期");
	}

	@Test
	public void theDefaultPasswordDialogChecksTheNewPasswordAndChangesItOnTheServer() throws Exception {
		String jid = signIn("student2", "abcabc");
		Activity_login a = Robolectric.buildActivity(Activity_login.class).setup().get();
		// The dialog is opened directly with the signed-in session id rather than through a login.
		a.change_pwassword(jid);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText pw = (EditText) d.findViewById(R.id.dialog_change_new_password);
		EditText confirm = (EditText) d.findViewById(R.id.dialog_change_confirm_password);
		// Each case gives the new password, its confirmation and the expected toast; the fourth is
		// too short and the fifth holds a semicolon.
		String[][] cases = {{"", "", "请输入新密码"}, {"abcdef", "", "请确认密码"}, {"abcdef", "abcdeg", "两次输入密码不一致"},
				{"abcd", "abcd", a.getString(R.string.passLength)}, {"abc;def", "abc;def", "密码包含无法识别的特殊符号，请修改密码"}};
		for (String[] c : cases) {
			pw.setText(c[0]);
			confirm.setText(c[1]);
			click(d.findViewById(R.id.dialog_change_ok));
			awaitToast(c[2]);
		}
		// None of the rejected cases may reach the server.
		assertEquals("abcabc", server.users.get("student2").getString("password"));
		pw.setText("newpw1");
		confirm.setText("newpw1");
		click(d.findViewById(R.id.dialog_change_ok));
		await("the new password on the server", () -> "newpw1".equals(server.users.get("student2").getString("password")));
		// After the change the dialog shows the new password and its confirm view.
		assertEquals("newpw1", ((TextView) d.findViewById(R.id.change_password)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.change_determine_password).getVisibility());
	}
}
