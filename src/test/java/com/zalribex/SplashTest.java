/*
 * Checks that the splash screen, once the guide pages are marked as seen and no sign-in is stored,
 * starts the login screen as its next activity.
 */
package com.zalribex;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

	@Test
	public void withoutStoredCredentialsSplashHandsOverToLogin() throws Exception {
		StartTest.guideSeen();
		Robolectric.buildActivity(Activity_Splash.class).setup();
		Intent next = nextActivity();
		assertEquals(Activity_login.class.getName(), next.getComponent().getClassName());
	}
}
