package com.zalribex;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the wrong-word tests: student1 signed in with no wrong words, taps, timers, raw requests. */
abstract class WrongWordsFixture extends AppTest {
	JSONObject student;

	@Before
	public void signInWithoutWrongWords() throws Exception {
		signIn("student1", "123456");
		student = server.users.get("student1");
		student.remove("wrongWords");
		student.remove("wrongReviewToday");
		student.remove("wrongReviewRound");
		AppConstants.dialog_review_Main_finish = null;
		AppConstants.Activity_Word_Detail = false;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	JSONObject wrong(String wordId, String unitId, String type) throws Exception {
		return server.progress.addWrongWord(student, wordId, unitId, type);
	}

	/** A user's tap (past the double-tap guard), then the main looper runs. */
	static void tap(View v) throws Exception {
		click(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** POSTs a form to the server with the stored session cookie. */
	static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("Cookie", RuntimeEnvironment.getApplication()
				.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", ""));
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
