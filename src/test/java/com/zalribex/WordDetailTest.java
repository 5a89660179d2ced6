/*
 * Checks the word detail screen, which detail opens with a word id and module id 12. The screen
 * should show the word's text from the quiz fixture's data and play its sound, then finish and
 * leave the player in the END state on continue or back. QuizFixture supplies the players list of
 * shadow media players, word data and the quiz start intent. The last test opens the screen from a
 * look-picture quiz question to check that back keeps the question and continue moves the quiz on.
 */
package com.zalribex;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WordDetailTest extends QuizFixture {

	private Activity_Word_Detail open(Intent i) {
		return Robolectric.buildActivity(Activity_Word_Detail.class, i).setup().get();
	}

	private static Intent detail(String wordId) {
		// Word 1003 is expected to be "cat", which is word(2) in the fixture's data.
		return new Intent().putExtra("wordid", wordId).putExtra("moduleId", "12");
	}

	@Test
	public void showsTheWordAndPlaysItAndTheAudioStopsOnContinueAndBack() throws Exception {
		// The same checks run once per button, with the flag and the player list reset each time.
		for (int button : new int[]{R.id.tv_continue_topic, R.id.imageViewback}) {
			AppConstants.Activity_Word_Detail = false;
			players.clear();
			Activity_Word_Detail d = open(detail("1003"));
			await("the word", () -> "cat".equals(text(d, R.id.tv_word)));
			assertEquals(word(2).getString("meaning"), text(d, R.id.tv_word_property));
			assertEquals(word(2).getString("example"), text(d, R.id.tv_example_sentence));
			assertEquals(word(2).getString("exampleExplain"), text(d, R.id.tv_translate));
			assertEquals(View.VISIBLE, d.findViewById(R.id.image_word_pictures).getVisibility());
			awaitPlayed();
			ShadowMediaPlayer player = players.get(players.size() - 1);
			// as on a device, a call the player's state does not allow throws
			player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			click(d.findViewById(button));
			assertTrue(d.isFinishing());
			// END is the state a MediaPlayer enters once released. The flag ends true only when
			// the screen was left through continue.
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
			assertEquals(button == R.id.tv_continue_topic, AppConstants.Activity_Word_Detail);
		}
	}

	@Test
	public void aSoundThatCannotBeReadIsGivenUpAndTheIconStops() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// the source can't be read: setDataSource throws, as for a missing or unreadable file
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			tries.incrementAndGet();
			return null;
		});
		Activity_Word_Detail d = open(detail("1003"));
		await("the play given up", () -> tries.get() > 0 && !d.boolhandler_music_img);
		assertEquals(1, tries.get());
	}

	@Test
	public void textOnlyModeAndHiddenContinue() throws Exception {
		// sound "C" hides the sound icon, picture and lin_C while showing View_C.
		// wrong_word_details "no" hides the continue button.
		Activity_Word_Detail d = open(detail("1003").putExtra("sound", "C").putExtra("wrong_word_details", "no"));
		await("the word", () -> "cat".equals(text(d, R.id.tv_word)));
		assertEquals(View.GONE, d.findViewById(R.id.iv_sound).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.image_word_pictures).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lin_C).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.View_C).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tv_continue_topic).getVisibility());
	}

	@Test
	public void backReturnsToTheSameQuestionAndContinueMovesTheQuizOn() throws Exception {
		ActivityController<Activity_wisdom_lookpicture> c = Robolectric.buildActivity(Activity_wisdom_lookpicture.class,
				start(Activity_wisdom_lookpicture.class, 0)).setup();
		Activity_wisdom_lookpicture quiz = c.get();
		await("question 1", () -> "1/6".equals(text(quiz, R.id.tv_learning_progress)));
		// After the apple answer, the details button opens the apple's detail page for each exit
		// button in turn.
		choose(quiz, "apple", false);
		for (int button : new int[]{R.id.imageViewback, R.id.tv_continue_topic}) {
			later(100);
			click(quiz.findViewById(R.id.tv_details_the_word));
			Activity_Word_Detail d = open(nextActivity());
			await("the word", () -> "apple".equals(text(d, R.id.tv_word)));
			click(d.findViewById(button));
			// Pausing and resuming the quiz mirrors the return from the detail activity. Back
			// keeps question 1/6, and continue moves the quiz to 2/6.
			c.pause().resume();
			later(300);
			if (button == R.id.imageViewback) {
				assertEquals("1/6", text(quiz, R.id.tv_learning_progress));
			}
		}
		await("question 2", () -> "2/6".equals(text(quiz, R.id.tv_learning_progress)));
		// Continue set the flag, so the quiz is expected to have cleared it after moving on.
		assertFalse(AppConstants.Activity_Word_Detail);
	}
}
