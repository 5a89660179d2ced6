/*
 * Robolectric test of binding a phone from the personal centre for student2, who starts with no
 * phone. It requests a code, read from the stub server's console output by
 * BindingPhoneTest.sentCode, and watches the countdown. It sends two wrong codes that the server
 * refuses and then the right one. It checks the phone on the server, in AppConstants, and on the
 * personal-centre screen both resumed and newly built.
 */
package com.zalribex;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BindingPhoneInAppTest extends AppTest {

	@Test
	public void aCodeCountsDownAndOnlyTheRightOneBindsThePhoneThatThePersonalCentreShows() throws Exception {
		signIn("student2", "abcabc");
		ActivityController<Activity_wisdom_aboutme> me = Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup();
		TextView phone = (TextView) me.get().findViewById(R.id.text_phone);
		// student2 has no phone on the stub server, so the field starts empty.
		assertEquals("", phone.getText().toString());
		click(me.get().findViewById(R.id.text_binding_phone));
		assertEquals(Activity_Binding_phone_number.class.getName(), nextActivity().getComponent().getClassName());
		// Paused and stopped but not destroyed, so the same instance can be restarted later to
		// check what it shows on return.
		me.pause().stop();
		Activity_Binding_phone_number b = Robolectric.buildActivity(Activity_Binding_phone_number.class).setup().get();
		TextView obtain = (TextView) b.findViewById(R.id.tv_obtain);
		((EditText) b.findViewById(R.id.ed_phone_number)).setText("13900000002");
		String code = BindingPhoneTest.sentCode(obtain, "13900000002");
		try {
			// Waiting for 299s after sentCode saw 300s proves that the countdown ticks.
			await("a second", () -> (b.getString(R.string.To_obtain) + "299s").equals(obtain.getText().toString()));

			EditText codeField = (EditText) b.findViewById(R.id.ed_Verification_code);
			// a code typed with a space reaches the server as typed, which refuses it
			codeField.setText(code.substring(0, 3) + " " + code.substring(3));
			click(b.findViewById(R.id.tv_determine));
			await("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			// Clears the latest toast, so the next wait can pass only on a new refusal with the
			// same text.
			ShadowToast.reset();
			// A code sure to differ from the sent one: 000000, or 111111 when 000000 was the code
			// sent.
			codeField.setText(code.equals("000000") ? "111111" : "000000");
			click(b.findViewById(R.id.tv_determine));
			await("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			// After two refusals the server still holds no phone for student2.
			assertEquals("", server.users.get("student2").getString("phone"));

			codeField.setText(code);
			click(b.findViewById(R.id.tv_determine));
			await("the screen closes", b::isFinishing);
			assertEquals("13900000002", server.users.get("student2").getString("phone"));
			assertEquals("13900000002", AppConstants.phone);
			// the personal centre shows the bound phone on return and when opened again
			me.restart().resume();
			assertEquals("13900000002", phone.getText().toString());
			assertEquals("13900000002", ((TextView) Robolectric.buildActivity(Activity_wisdom_aboutme.class).setup().get()
					.findViewById(R.id.text_phone)).getText().toString());
		} finally {
			// Runs whether or not the assertions pass, leaving the screen's boolhandlermic flag
			// false after the test.
			b.boolhandlermic = false;
		}
	}
}
