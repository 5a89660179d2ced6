/*
 * Robolectric tests of the sentence-completion screen, opened at place 3 of the first lesson's
 * card. Each question shows a word's example sentence with the word gapped, as
 * PracticeFixture.gapped builds it. The tests cover a right answer moving on and a wrong one
 * marking the right option and opening the word's details. They cover the settlement's totals,
 * stars, wrong words and next course after one wrong answer. They also cover a removed session
 * leading to login, and the time spent on the screen being uploaded under module 18. Answers are
 * read back from the user's practice state "C111", and wrong words and task states from the
 * server's progress store.
 */
package com.zalribex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SentenceCompletionTest extends PracticeFixture {

	/**
	 * Builds the screen and returns only after question 1 shows, keeping the controller so tests
	 * can pause, resume or stop it.
	 */
	private ActivityController<Activity_wisdom_sentence_completion> open() throws Exception {
		ActivityController<Activity_wisdom_sentence_completion> c =
				Robolectric.buildActivity(Activity_wisdom_sentence_completion.class, start(Activity_wisdom_sentence_completion.class, 3)).setup();
		await("question 1", () -> text(c.get(), R.id.tv_learning_progress).equals("1/6"));
		return c;
	}

	/**
	 * Checks that question n of 6 shows word n - 1's gapped example sentence.
	 */
	private static void shows(Activity a, int n) throws Exception {
		await("question " + n, () -> text(a, R.id.tv_learning_progress).equals(n + "/6"));
		assertEquals(gapped(word(n - 1)), text(a, R.id.textViewquestion));
	}

	@Test
	public void rightChoiceMovesOnWrongOneMarksTheRightDetailsAndContinue() throws Exception {
		ActivityController<Activity_wisdom_sentence_completion> c = open();
		Activity a = c.get();
		assertEquals("I eat an __________ every day.", text(a, R.id.textViewquestion));
		assertEquals(word(0).getString("exampleExplain"), text(a, R.id.textViewquestion_translation));
		choose(a, "apple", true);
		later(1300);
		shows(a, 2);
		// choose returns the 1-based place of the option it tapped, used below to check that the
		// wrong pick was not "book".
		int wrong = choose(a, "book", false);
		later(600);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		int[] rel = {R.id.rel_options_1, R.id.rel_options_2, R.id.rel_options_3, R.id.rel_options_4};
		int[] tv = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4};
		for (int i = 0; i < 4; i++) {   // the right one stays, marked; the others (the wrong pick too) fade out
			assertEquals(text(a, tv[i]).equals("book") ? View.VISIBLE : View.INVISIBLE, a.findViewById(rel[i]).getVisibility());
		}
		assertFalse(text(a, tv[wrong - 1]).equals("book"));
		click(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("wordid"));
		assertEquals("18", detail.getStringExtra("moduleId"));
		AppConstants.Activity_Word_Detail = true;   // the detail screen's continue
		// Pausing and resuming lets the screen see the detail screen's continue flag and move on
		// to question 3.
		c.pause().resume();
		shows(a, 3);
		// Practice answers are stored as the strings "1" for right and "0" for wrong, keyed by
		// question number.
		JSONObject answers = user.getJSONObject("practice").getJSONObject("C111");
		assertEquals("1", answers.getString("1"));
		assertEquals("0", answers.getString("2"));
		assertEquals("C", server.progress.wrongWords(user).get(0).getString("type"));
	}

	@Test
	public void lastAnswerOpensSettlementWithTotalsStarsAndNextCourse() throws Exception {
		Activity a = open().get();
		for (int n = 1; n <= 6; n++) {
			shows(a, n);
			// Only question 4 is answered wrongly. After it the test waits, then taps next,
			// because a wrong answer does not move on by itself.
			choose(a, word(n - 1).getString("name"), n != 4);
			later(n == 4 ? 600 : 1300);
			if (n == 4) {
				click(a.findViewById(R.id.ll_next));
				later(300);
			}
		}
		Dialog d = await("the settlement", ShadowDialog::getLatestDialog);
		assertEquals("6", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_total_number));
		assertEquals("5", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct_number));
		// Five right of six is 5/6 = 0.833, shown as "83%" and stored as accuracy 83. That earns
		// the first star but not the second.
		assertEquals("83%", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct));
		assertEquals("句子填空", text(d.getWindow().getDecorView(), R.id.wisdom_d_task_settlement_unitname));
		assertEquals(View.VISIBLE, d.findViewById(R.id.wisdom_task_settlement_stars1_1).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.wisdom_task_settlement_stars2_1).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.wisdom_task_settlement_wrongword_details).getVisibility());
		JSONObject task = server.progress.state(user, "5004");
		assertTrue(task.getBoolean("finished"));
		assertEquals(83, task.getInt("accuracy"));
		assertTrue(server.progress.state(user, "5005").getBoolean("unlocked"));
		// The wrong fourth answer puts word 1004 first among the server's wrong words.
		assertEquals("1004", server.progress.wrongWords(user).get(0).getString("wordId"));
		click(d.findViewById(R.id.wisdom_task_settlement_wrongword_details));
		// The wrong-words dialog is awaited as any latest dialog other than the settlement d.
		Dialog words = await("the wrong words", () -> ShadowDialog.getLatestDialog() != d ? ShadowDialog.getLatestDialog() : null);
		assertEquals("friend", ((ListView) words.findViewById(R.id.wisdom_d_task_list_wrong_english)).getAdapter().getItem(0));
		assertEquals("下一课程", text(d.getWindow().getDecorView(), R.id.wisdom_d_task_settlement_enter));
		click(d.findViewById(R.id.wisdom_d_task_settlement_enter));
		// The next-course button hands on to the next task: next_task is 1 and position moves from
		// 3 to 4.
		assertEquals(1, AppConstants.next_task);
		assertEquals(4, AppConstants.position);
		assertTrue(a.isFinishing());
	}

	@Test
	public void submitWithTheSessionGoneOpensLogin() throws Exception {
		Activity a = open().get();
		// Every session of student1 is removed, so the first submission is rejected.
		server.sessions.values().removeIf("student1"::equals);
		choose(a, "apple", false);
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
		// The login intent also clears the task, so no quiz screen stays behind it.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void studyTimeIsLoggedAndUploadedUnderModule18() throws Exception {
		ActivityController<Activity_wisdom_sentence_completion> c = open();
		// The upload uses the module's server start time, so the test waits until the screen has
		// fetched it.
		await("the module's server start time", () -> AppConstants.serverStarttime18 != 0);
		AppConstants.OperationStarttime_sentence_completion -= 60000;   // a minute spent on the screen
		// Stopping the screen logs the time spent and uploads it. The start time moved back by
		// 60000 ms must give a duration of at least 60.
		c.pause().stop();
		JSONObject row = await("the uploaded time", () -> user.has("timeLog") ? user.getJSONArray("timeLog").getJSONObject(0) : null);
		assertEquals("18", row.getString("moduleId"));
		assertEquals(AppConstants.serverStarttime18 + "", row.getString("serverStartTime"));
		assertTrue(Long.parseLong(row.getString("duration")) >= 60);
		assertFalse(row.getString("unitId").isEmpty());
	}
}
