/*
 * Robolectric tests of what runs after a login passes, starting from a session that AppTest.signIn
 * stores directly. loadUser repeats the login screen's hand-off to LoadUser, and sentCode captures
 * the code that the stub server prints to standard output in place of an SMS. The tests cover the
 * one-time prompt to bind a missing phone, the default course and home screen for a user with a
 * phone, and get_default_version with an unknown session. They also cover the login-flow binding
 * screen's input checks, countdown, and wrong and right codes.
 */
package com.zalribex;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.db.DBHelper;
import module.user.LoadUser;
import module.user.get_default_version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Behind the licence check: from a stored session, what a passed login runs next. */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneTest extends AppTest {

	/** The login screen a passed login leaves, running LoadUser as it does. */
	static Activity_login loadUser(String jid, String username, String password) {
		// LoginTest.loginScreen(null) builds the login screen, whose progress-bar layout is handed
		// to LoadUser.
		Activity_login a = LoginTest.loginScreen(null);
		// Returns as soon as the task starts; callers observe its effects through await or
		// nextActivity.
		new LoadUser(a, jid, (LinearLayout) a.findViewById(R.id.progressBar_login), username, password).execute();
		return a;
	}

	/** Taps "get code" for the phone in the field, waits for the countdown and returns the code the server printed in place of an SMS. */
	static String sentCode(TextView obtain, String phone) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// The stub server runs in this process, so its printed code lands in sms; the finally
		// block restores the real System.out even when the wait or the match fails.
		System.setOut(new PrintStream(sms, true));
		try {
			click(obtain);
			String waiting = obtain.getContext().getString(R.string.To_obtain);
			// The label reading To_obtain plus 300s shows the request went through and the
			// countdown began.
			await("the countdown", () -> (waiting + "300s").equals(obtain.getText().toString()));
			// The phone is used in the pattern unquoted, which works because it is all digits; for
			// example "13900000003: verification code 482913" yields 482913.
			Matcher m = Pattern.compile(phone + ": verification code (\\d{6})").matcher(sms.toString());
			assertTrue(m.find());
			return m.group(1);
		} finally {
			System.setOut(out);
		}
	}

	/**
	 * Returns the helper already opened; callers close it themselves.
	 */
	static DBHelper db() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	@Test
	public void loadUserStoresTheUserAndPromptsOnceForAMissingPhone() throws Exception {
		String jid = signIn("student2", "abcabc");
		Activity_login a = loadUser(jid, "student2", "abcabc");
		// getLatestDialog stays null until a dialog is shown, so await returns the first one
		// shown.
		Dialog d = await("the binding prompt", () -> ShadowDialog.getLatestDialog());
		assertTrue(d.isShowing());
		DBHelper db = db();
		assertEquals("student2", db.getUser().username);
		db.close();
		// The prompt's OK button opens the login-flow binding screen and finishes the login
		// screen.
		click(d.findViewById(R.id.dialog_change_ok));
		assertEquals(Activity_Binding_phone_number_login.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// the prompt was shown once for this user: the next load goes on to the home screen
		ShadowDialog.reset();
		loadUser(jid, "student2", "abcabc");
		assertEquals(Activity_home.class.getName(), nextActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aBoundUserGetsTheDefaultCourseTheHomeScreenAndItsAppTime() throws Exception {
		String jid = signIn("student1", "123456");
		// Both start times are zeroed first, so the assertion after the load proves that this load
		// set them.
		AppConstants.serverStarttime_home = AppConstants.OperationStarttime = 0;
		loadUser(jid, "student1", "123456");
		Intent home = nextActivity();
		assertEquals(Activity_home.class.getName(), home.getComponent().getClassName());
		// this visit's app time starts here, as after the splash
		assertTrue(AppConstants.serverStarttime_home != 0 && AppConstants.OperationStarttime != 0);
		DBHelper db = db();
		LoginBean def = db.getUser_default();
		assertEquals("student1", db.getUser().username);
		db.close();
		assertEquals("1", def.versionId);
		assertEquals("11", def.termId);
		assertEquals("13800000001", AppConstants.phone);
	}

	@Test
	public void getDefaultVersionWithoutASessionStaysPut() throws Exception {
		signIn("student1", "123456");
		Activity_login a = LoginTest.loginScreen(null);
		// "JSESSIONID=gone" names no session on the stub server, so the only outcome expected is
		// the Network_anomalies toast.
		new get_default_version(a, "JSESSIONID=gone").execute();
		LoginTest.awaitToast(a.getString(R.string.Network_anomalies));
		Application app = RuntimeEnvironment.getApplication();
		// No activity may be started: with the session unknown, the app stays on the login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theBindingScreenSendsACodeCountsDownAndBindsWithTheRightCode() throws Exception {
		signIn("student2", "abcabc");
		Activity_Binding_phone_number_login b = Robolectric.buildActivity(Activity_Binding_phone_number_login.class).setup().get();
		TextView obtain = (TextView) b.findViewById(R.id.tv_obtain);
		EditText phone = (EditText) b.findViewById(R.id.ed_phone_number);
		EditText code = (EditText) b.findViewById(R.id.ed_Verification_code);
		// A seven-digit number is refused locally with Please_correct_phonenumber, before any code
		// is sent.
		phone.setText("1390000");
		click(obtain);
		LoginTest.awaitToast(b.getString(R.string.Please_correct_phonenumber));

		phone.setText("13900000003");
		String sent = sentCode(obtain, "13900000003");
		try {
			// A second tap during the countdown is refused with please_later rather than sending
			// another code.
			click(obtain);
			LoginTest.awaitToast(b.getString(R.string.please_later));
			await("a second", () -> (b.getString(R.string.To_obtain) + "299s").equals(obtain.getText().toString()));

			// With the code field still empty, the screen refuses locally with
			// Please_correct_verification_code.
			click(b.findViewById(R.id.tv_determine));
			LoginTest.awaitToast(b.getString(R.string.Please_correct_verification_code));
			// a code typed with a space reaches the server as typed, which refuses it
			code.setText(sent.substring(0, 3) + " " + sent.substring(3));
			click(b.findViewById(R.id.tv_determine));
			LoginTest.awaitToast("验证码错误");
			// Clears the latest toast, so the next wait can pass only on a new refusal with the
			// same text.
			ShadowToast.reset();
			code.setText(sent.equals("000000") ? "111111" : "000000");
			click(b.findViewById(R.id.tv_determine));
			LoginTest.awaitToast("验证码错误");
			assertEquals("", server.users.get("student2").getString("phone"));

			code.setText(sent);
			click(b.findViewById(R.id.tv_determine));
			// The right code binds the phone and goes straight on to the home screen.
			assertEquals(Activity_home.class.getName(), nextActivity().getComponent().getClassName());
			assertEquals("13900000003", server.users.get("student2").getString("phone"));
			assertEquals("13900000003", AppConstants.phone);
			// the personal centre, which reads the stored user row, shows the bound phone
			assertEquals("13900000003", ((TextView) Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get()
					.findViewById(R.id.text_phone)).getText().toString());
		} finally {
			// Runs whether or not the assertions pass, leaving boolhandlermic false.
			b.boolhandlermic = false;
		}
	}

	@Test
	public void backFromTheBindingScreenGoesToLogin() throws Exception {
		Activity_Binding_phone_number_login b = Robolectric.buildActivity(Activity_Binding_phone_number_login.class).setup().get();
		// Runs without signIn: the back button starts the login screen with no session or server
		// involved.
		click(b.findViewById(R.id.imageViewback));
		assertEquals(Activity_login.class.getName(), nextActivity().getComponent().getClassName());
	}
}
