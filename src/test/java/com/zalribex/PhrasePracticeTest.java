/*
 * Robolectric tests of the phrase-practice screen, opened at place 4 of the first lesson's card
 * against the in-process test server. One test answers all six gap phrases rightly and checks the
 * settlement dialog, the progress stored on the server and the retry button. The other removes the
 * student's session before the first answer and expects the login screen. Each test polls with
 * await, taps options through choose and lets time pass with later between questions.
 */
package com.zalribex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhrasePracticeTest extends PracticeFixture {

	@Test
	public void phrasesWithTheirGapToAFullScoreSettlementAndRetry() throws Exception {
		// setup() runs the screen through create, start, resume and visible, so it starts loading
		// its questions. The intent carries the lesson card and position "4".
		Activity a = Robolectric.buildActivity(Activity_wisdom_practice_lexical_chunks.class,
				start(Activity_wisdom_practice_lexical_chunks.class, 4)).setup().get();
		// The expected question text for each of words 0 to 5, in order, with the word replaced by
		// the gap. phrases[n - 1] is checked against question n.
		String[] phrases = {"an __________ every", "This __________ is", "The __________ is", "best __________",
				"to __________ by", "am __________ to"};
		for (int n = 1; n <= 6; n++) {
			// The loop counter is copied to an effectively final local so the lambda can read it.
			final int q = n;
			await("question " + n, () -> text(a, R.id.tv_learning_progress).equals(q + "/6"));
			assertEquals(phrases[n - 1], text(a, R.id.textViewquestion));
			choose(a, word(n - 1).getString("name"), true);
			// A right answer moves on by itself after a pause, so the next await only succeeds
			// once later(1300) has let that pause pass.
			later(1300);
		}
		// await returns the lambda's result once it is non-null, so d is the first dialog shown
		// after the last answer.
		Dialog d = await("the settlement", ShadowDialog::getLatestDialog);
		View v = d.getWindow().getDecorView();
		assertEquals("短语练习", text(v, R.id.wisdom_d_task_settlement_unitname));
		// Six right out of six gives "100%", the third star and no wrong-words button.
		assertEquals("6", text(v, R.id.wisdom_task_settlement_correct_number));
		assertEquals("100%", text(v, R.id.wisdom_task_settlement_correct));
		assertEquals(View.VISIBLE, v.findViewById(R.id.wisdom_task_settlement_stars3_1).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.wisdom_task_settlement_wrongword_details).getVisibility());
		assertEquals("全部完成", text(v, R.id.wisdom_d_task_settlement_enter));
		// The finished task 5005 is stored with 3 stars, task 5011 is unlocked and no wrong word
		// is recorded.
		assertEquals(3, server.progress.state(user, "5005").getInt("stars"));
		assertTrue(server.progress.state(user, "5011").getBoolean("unlocked"));
		assertTrue(server.progress.wrongWords(user).isEmpty());
		// Cancel on the settlement works as a retry: it starts the same screen again at position
		// "4" and finishes this one.
		click(v.findViewById(R.id.wisdom_d_task_settlement_cancel));
		Intent again = nextActivity();
		assertEquals(Activity_wisdom_practice_lexical_chunks.class.getName(), again.getComponent().getClassName());
		assertEquals("4", again.getStringExtra("position"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void answerWithTheSessionGoneOpensLogin() throws Exception {
		Activity a = Robolectric.buildActivity(Activity_wisdom_practice_lexical_chunks.class,
				start(Activity_wisdom_practice_lexical_chunks.class, 4)).setup().get();
		await("question 1", () -> text(a, R.id.tv_learning_progress).equals("1/6"));
		// removeIf on the map's values drops every session that belongs to student1, so the next
		// request the answer sends is unauthenticated.
		server.sessions.values().removeIf("student1"::equals);
		choose(a, word(0).getString("name"), false);
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
	}
}
