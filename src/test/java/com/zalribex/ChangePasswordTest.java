/*
 * Robolectric tests of the change-password screen. The first test runs four bad old/new pairs
 * through one screen instance and checks each toast, then confirms the server password is
 * untouched. The bad pairs are a too-short old or new password, a new one with a semicolon, and a
 * wrong old password. The second test changes student2's password and checks the server, the
 * newest stored credential and that the screen closes.
 */
package com.zalribex;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import module.common.bean.LoginBean;
import module.db.DBHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTest {

	@Test
	public void shortOrSpecialPasswordsAndAWrongOldOneGiveTheirMessages() throws Exception {
		signIn("student1", "123456");
		Activity_change_pwd p = Robolectric.buildActivity(Activity_change_pwd.class).setup().get();
		String tooShort = p.getString(R.string.passLength);
		// Both fields are length-checked: a three-character old password and a three-character new
		// one give the same message.
		assertMessage(p, "123", "abcdef", tooShort);
		assertMessage(p, "123456", "abc", tooShort);
		// Six letters are long enough, so the semicolon alone triggers this message.
		assertMessage(p, "123456", "ab;cdef", "密码包含无法识别的特殊符号，请修改密码");
		// 999999 is well-formed but is not student1's password.
		assertMessage(p, "999999", "abcdef", "原密码错误");
		assertEquals("123456", server.users.get("student1").getString("password"));
	}

	@Test
	public void aRightOldPasswordChangesItAndTheStoredCredentialFollows() throws Exception {
		signIn("student2", "abcabc");
		Activity_change_pwd p = Robolectric.buildActivity(Activity_change_pwd.class).setup().get();
		assertMessage(p, "abcabc", "newpass1", p.getString(R.string.Activity_change_pwd_Change_OK));
		assertEquals("newpass1", server.users.get("student2").getString("password"));
		DBHelper db = DBHelper.getInstance(p);
		db.open();
		List<LoginBean> cred = db.getCredential();
		db.close();
		// The credential list can hold several entries; the last one is the newest and must carry
		// the new password.
		assertEquals("newpass1", cred.get(cred.size() - 1).password);
		assertEquals(true, p.isFinishing());
	}

	private static void assertMessage(Activity_change_pwd p, String old, String neu, String msg) throws Exception {
		// Two pairs in a row expect the same too-short text, so clearing toasts first ensures the
		// awaited toast comes from this click.
		ShadowToast.reset();
		((EditText) p.findViewById(R.id.ed_old_password)).setText(old);
		((EditText) p.findViewById(R.id.ed_new_password)).setText(neu);
		click(p.findViewById(R.id.text_complete));
		await(msg, () -> msg.equals(ShadowToast.getTextOfLatestToast()));
	}
}
