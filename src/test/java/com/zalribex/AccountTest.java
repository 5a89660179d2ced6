package com.zalribex;

import android.view.View;

import module.PublicMethods.PublicMethods;

/** Account screens' tests: a tap as a user makes it (each tap passes the app's double-click guard). */
public abstract class AccountTest extends AppTest {

	static void tap(View v) throws Exception {
		java.lang.reflect.Field f = PublicMethods.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.set(null, 0L);
		v.performClick();
	}
}
