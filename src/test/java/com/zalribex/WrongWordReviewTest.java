/*
 * Tests the review screen that asks each wrong word with four options. option() finds an option by
 * the text of its answer view, either the one showing a word or the first that does not. playing()
 * reads the activity's private MediaPlayer fields by reflection to tell which sound started. Tests
 * treat the progress text "n/total" as the sign that a question loaded and read student1's server
 * record to see each answer recorded. The public fields total and seqno are set directly to reach
 * a late question without answering the earlier ones.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WrongWordReviewTest extends WrongWordsFixture {
	/**
	 * OPTIONS[i] and ANSWERS[i] belong to the same option, which option() depends on.
	 */
	private static final int[] OPTIONS = {R.id.rel_options_1, R.id.rel_options_2, R.id.rel_options_3, R.id.rel_options_4};
	private static final int[] ANSWERS = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4};

	private static String text(Activity_wrong_word_review a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The option showing that word, or (other) the first option that doesn't. */
	private static View option(Activity_wrong_word_review a, String word, boolean other) {
		for (int i = 0; i < 4; i++) {
			// With other false this picks the option whose text equals word; with other true, the
			// first whose text differs.
			if (text(a, ANSWERS[i]).equals(word) != other) {
				return a.findViewById(OPTIONS[i]);
			}
		}
		// No option fits, so a caller's tap on the result would fail.
		return null;
	}

	private static boolean playing(Activity_wrong_word_review a, String player) throws Exception {
		java.lang.reflect.Field f = Activity_wrong_word_review.class.getDeclaredField(player);
		f.setAccessible(true);
		MediaPlayer p = (MediaPlayer) f.get(a);
		// A field that is still null counts as not playing.
		return p != null && p.isPlaying();
	}

	@Test
	public void reviewAsksEachWrongWordThenOpensReviewDetails() throws Exception {
		// Apple (1001) at level 2 comes first, shown by its meaning with progress "1/2".
		wrong("1001", "111", "P").put("level", 2);
		wrong("1011", "112", "C");
		ActivityController<Activity_wrong_word_review> c = Robolectric.buildActivity(Activity_wrong_word_review.class).setup();
		Activity_wrong_word_review a = c.get();
		await("question 1", () -> text(a, R.id.tv_learning_progress).equals("1/2"));
		assertEquals("n. 苹果", text(a, R.id.textViewcorrect));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewcorrect).getVisibility());
		assertTrue(option(a, "apple", false) != null);
		assertTrue(a.findViewById(R.id.rel_options_1).isEnabled());

		// A wrong option plays the error sound, opens the mistakes panel and lowers apple's level
		// from 2 to 1 on the server.
		tap(option(a, "apple", true));
		assertTrue(playing(a, "error_mediaPlayer"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		await("the wrong answer recorded", () -> student.getJSONObject("wrongWords").getJSONObject("1001").getInt("level") == 1);

		// The detail screen opens for 1001. Unlike the list screen, no wrong_word_details extra is
		// passed.
		tap(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("wordid"));
		assertNull(detail.getStringExtra("wrong_word_details"));
		AppConstants.Activity_Word_Detail = true; // "continue" on word detail
		// Resuming with the word-detail flag set moves on, and the next question loads within the
		// wait.
		c.pause().resume();
		later(300);
		await("question 2", () -> text(a, R.id.tv_learning_progress).equals("2/2"));
		// The second word, of type "C", is asked as a sentence with a blank.
		assertEquals("My ____ is a teacher.", text(a, R.id.textViewcorrect_phrase));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewcorrect_phrase).getVisibility());

		// A right answer plays the correct sound and records level 1 for 1011. Both answers count
		// toward today's reviews.
		tap(option(a, "mother", false));
		assertTrue(playing(a, "correct_mediaPlayer"));
		await("the right answer recorded", () -> student.getJSONObject("wrongWords").getJSONObject("1011").getInt("level") == 1);
		await("both answers counted", () -> student.getJSONObject("wrongReviewToday").getInt("reviews") == 2);
		// 1.3 s after the last answer, the review details screen opens and this activity finishes.
		later(1300);
		assertEquals(Activity_Review_Details.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theTaskCompleteDialogComesOnceAfterQuestionFifty() throws Exception {
		wrong("1001", "111", "P");
		Activity_wrong_word_review a = Robolectric.buildActivity(Activity_wrong_word_review.class).setup().get();
		await("question 1", () -> text(a, R.id.tv_learning_progress).equals("1/1"));
		a.total = 60; // a round of 60, question 50 answered
		a.seqno = 51;
		// With seqno 51 of a 60-question round, Next shows the task-complete dialog.
		tap(a.findViewById(R.id.ll_next));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		tap(d.findViewById(R.id.word_task_complete_shut_down));
		assertEquals(false, d.isShowing());
		tap(a.findViewById(R.id.ll_next));
		// After that dialog is closed, Next shows no new one: the latest dialog is still the same
		// object.
		assertEquals(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedLoadOfTheNextQuestionIsReportedAndDoesNotMoveOn() throws Exception {
		wrong("1001", "111", "P");
		wrong("1002", "111", "S");
		Activity_wrong_word_review a = Robolectric.buildActivity(Activity_wrong_word_review.class).setup().get();
		await("question 1", () -> text(a, R.id.tv_learning_progress).equals("1/2"));
		// Answering first makes the server record today's review before the next request fails.
		tap(option(a, "apple", true));
		await("the answer recorded", () -> student.has("wrongReviewToday"));
		AppConstants.MAIN_URL = "http://localhost:1/"; // the server can't be reached
		// Next now targets a port nobody listens on, so loading question 2 fails.
		tap(a.findViewById(R.id.ll_next));
		later(200);
		await("the failure reported", () -> a.getString(R.string.Abnormal_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1/2", text(a, R.id.tv_learning_progress));
		// The failed load leaves the progress at "1/2", seqno at 2 and the mistakes panel open.
		assertEquals(2, a.seqno);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		AppConstants.MAIN_URL = base;
		// With the server restored, the same Next press loads question 2, so the failed attempt
		// used up no question.
		tap(a.findViewById(R.id.ll_next));
		later(200);
		await("question 2", () -> text(a, R.id.tv_learning_progress).equals("2/2"));
	}
}
