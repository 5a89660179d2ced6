/*
 * Robolectric tests of the look-at-picture quiz, opened at place 0 of the first lesson's card. The
 * tests check how the quiz shows a word's meaning and four distinct options. They check how right
 * and wrong answers are stored in the user's quiz state on the test server, and what a wrong
 * answer marks and opens. They also check that a fresh screen resumes at the server's next
 * question and that a removed session leads to login. The last test makes the server unreachable
 * for question 5 and question 6 to check that the failure is reported and that tapping next again
 * proceeds. Each call to open() builds a new activity instance.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureQuizTest extends QuizFixture {

	private Activity_wisdom_lookpicture open() throws Exception {
		return Robolectric.buildActivity(Activity_wisdom_lookpicture.class, start(Activity_wisdom_lookpicture.class, 0)).setup().get();
	}

	@Test
	public void meaningWithFourWordsRightMovesOnWrongMarksTheAnswerAndEveryAnswerIsSubmitted() throws Exception {
		Activity_wisdom_lookpicture a = open();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		assertEquals(word(0).getString("meaning"), text(a, R.id.textViewcorrect));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pic).getVisibility());
		// The four option texts go into a set, so a size of 4 proves that no option repeats.
		Set<String> shown = new HashSet<>();
		for (int id : new int[]{R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4}) {
			shown.add(text(a, id));
		}
		assertEquals(4, shown.size());
		assertTrue(shown.contains("apple"));

		choose(a, "apple", true);
		// Answers are keyed by question number as a string, with 1 for right and 0 for wrong.
		// optInt gives -1 while the key is missing, so the await keeps polling until the
		// submission has been stored.
		await("answer 1 submitted", () -> quiz("P").getJSONObject("answers").optInt("1", -1) == 1);
		later(1300);
		await("question 2 by itself", () -> "2/6".equals(text(a, R.id.tv_learning_progress)));

		choose(a, "book", false);
		await("answer 2 submitted", () -> quiz("P").getJSONObject("answers").optInt("2", -1) == 0);
		// A wrong answer on question 2 records word 1002 among the user's wrong words with the
		// quiz kind "P".
		assertEquals("P", user.getJSONObject("wrongWords").getJSONObject("1002").getString("type"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		int[] rel = {R.id.rel_options_1, R.id.rel_options_2, R.id.rel_options_3, R.id.rel_options_4};
		int[] tv = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4};
		// Only the option showing the right word "book" is checked. It must have been given the
		// choose_blue background.
		for (int i = 0; i < 4; i++) {
			if (text(a, tv[i]).equals("book")) {
				assertEquals(R.drawable.choose_blue, shadowOf(a.findViewById(rel[i]).getBackground()).getCreatedFromResId());
			}
		}
		later(100);
		click(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("wordid"));
		assertEquals("12", detail.getStringExtra("moduleId"));

		// After a wrong answer the quiz waits for next rather than moving on by itself.
		click(a.findViewById(R.id.ll_next));
		later(300);
		await("question 3", () -> "3/6".equals(text(a, R.id.tv_learning_progress)));
	}

	@Test
	public void theQuizGoesOnWhereTheUserLeftAndAGoneSessionOpensLogin() throws Exception {
		Activity_wisdom_lookpicture a = open();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		choose(a, "apple", true);
		later(1300);
		await("question 2", () -> "2/6".equals(text(a, R.id.tv_learning_progress)));

		// A second, fresh screen must start at question 2, because the server's quiz state already
		// holds answer 1.
		Activity_wisdom_lookpicture again = open();
		await("question 2 again", () -> "2/6".equals(text(again, R.id.tv_learning_progress)));
		// The session key is the part of jid after its first '='. Removing it from the server's
		// sessions logs the student out.
		server.sessions.remove(jid.substring(jid.indexOf('=') + 1));
		choose(again, "book", true);
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
	}

	@Test
	public void aQuestionOrTheLastAnswerThatCannotReachTheServerIsReportedAndNextTriesAgain() throws Exception {
		// The quiz state is set with next = 5 and answers 1 to 4 right, so the screen opens at
		// 5/6.
		resumeAt("P", 5);
		Activity_wisdom_lookpicture a = open();
		await("question 5", () -> "5/6".equals(text(a, R.id.tv_learning_progress)));
		nextFailsThenWorks(a, "P", 5);
		await("question 6", () -> "6/6".equals(text(a, R.id.tv_learning_progress)));
		assertEquals(word(5).getString("meaning"), text(a, R.id.textViewcorrect));
		// For the last question the helper does not await a stored answer. After the retried next
		// the settlement shows 4 right, from answers 1 to 4, with 5 and 6 wrong.
		nextFailsThenWorks(a, "P", 6);
		Dialog d = dialogWith(R.id.wisdom_task_settlement_total_number);
		assertEquals("4", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct_number));
	}
}
