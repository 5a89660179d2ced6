/*
 * Robolectric tests of the listening quiz: the word's audio is played, four meanings are offered,
 * and answers are sent to the fixture's server. players collects the shadow media players as they
 * are created, so a new entry marks a new playback, and awaitPlayed waits for playback to happen.
 * Tests start the activity at question 1 or, after resumeAt, further on, and read progress as
 * "n/6".
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListeningQuizTest extends QuizFixture {

	@Test
	public void theWordIsPlayedWithReplayAndFourMeaningsAreOfferedAndAnswered() throws Exception {
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		awaitPlayed();
		Set<String> shown = new HashSet<>();
		for (int id : new int[]{R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4}) {
			shown.add(text(a, id));
		}
		// A set of four proves the four answer texts are all different; the correct meaning must
		// be among them.
		assertEquals(4, shown.size());
		assertTrue(shown.contains(word(0).getString("meaning")));

		// Each replay creates a new player, so a size above the count taken before the tap shows
		// the replay really started.
		int played = players.size();
		click(a.findViewById(R.id.iv_sound));
		await("a replay", () -> players.size() > played);
		awaitPlayed();

		choose(a, word(0).getString("meaning"), true);
		// Answers are stored by question number under quiz type "T", 1 for a right answer and 0
		// for a wrong one.
		await("answer 1 submitted", () -> quiz("T").getJSONObject("answers").optInt("1", -1) == 1);
		// After a right answer the next question appears on its own once 1300 ms of clock have
		// passed; no tap is needed.
		later(1300);
		await("question 2 by itself", () -> "2/6".equals(text(a, R.id.tv_learning_progress)));

		choose(a, word(1).getString("meaning"), false);
		await("answer 2 submitted", () -> quiz("T").getJSONObject("answers").optInt("2", -1) == 0);
		// A wrong answer also files word 1002 in the user's wrong words under type "T" and shows
		// the mistakes panel with its details link.
		assertEquals("T", user.getJSONObject("wrongWords").getJSONObject("1002").getString("type"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		later(100);
		click(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals("1002", detail.getStringExtra("wordid"));
		assertEquals("8", detail.getStringExtra("moduleId"));
		// After a wrong answer the next button, followed by a 300 ms pause, moves on to question
		// 3.
		click(a.findViewById(R.id.ll_next));
		later(300);
		await("question 3", () -> "3/6".equals(text(a, R.id.tv_learning_progress)));
	}

	@Test
	public void aQuestionOrTheLastAnswerThatCannotReachTheServerIsReportedAndNextTriesAgain() throws Exception {
		resumeAt("T", 5);
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		await("question 5", () -> "5/6".equals(text(a, R.id.tv_learning_progress)));
		// The first call covers fetching question 6 and the second the sending of the last answer;
		// in both a failure is reported and the next tap succeeds.
		nextFailsThenWorks(a, "T", 5);
		await("question 6", () -> "6/6".equals(text(a, R.id.tv_learning_progress)));
		assertTrue(text(a, R.id.tv_answer_1).length() > 0);
		nextFailsThenWorks(a, "T", 6);
		Dialog d = dialogWith(R.id.wisdom_task_settlement_total_number);
		assertEquals("4", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct_number));
	}

	@Test
	public void aWordAudioThatCannotBeOpenedIsGivenUpAndTheTrumpetStops() throws Exception {
		// The shadow player throws this IOException when given the word's audio as its data
		// source, so setting up the question's audio fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(base + "audio/word.wav"), new IOException("can't be opened"));
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		// boolhandler_music_img turning false shows the activity gave up on that audio and stopped
		// the trumpet.
		await("the audio given up", () -> !a.boolhandler_music_img);
	}

	@Test
	public void aReplayTappedWhileThePlayerIsBeingSetUpWaitsForIt() throws Exception {
		// The create listener runs on whatever thread builds the player, so the main thread is
		// captured here to watch its state from there.
		Thread main = Thread.currentThread();
		CountDownLatch held = new CountDownLatch(1);
		// the question's player stays in its set-up until the tap waits for it, or until the tap's own player is
		// being prepared
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			players.add(shadow);
			// Only the first player, the question's own, is held; the tap's player passes straight
			// through.
			if (players.size() == 1) {
				held.countDown();
				long end = System.currentTimeMillis() + 5000;
				// The loop checks every millisecond, and the 5 s cap keeps a missed state from
				// hanging the test.
				while (main.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end
						&& (players.size() < 2 || players.get(1).getState() != ShadowMediaPlayer.State.PREPARING)) {
					LockSupport.parkNanos(1000000);
				}
			}
		});
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		// This confirms the question's player has entered set-up before the replay is tapped.
		assertTrue(held.await(5, TimeUnit.SECONDS));
		click(a.findViewById(R.id.iv_sound));
		// Passing means the first player was released and the replay's player survived.
		await("the question's player released", () -> players.size() == 2
				&& players.get(0).getState() == ShadowMediaPlayer.State.END && players.get(1).getState() != ShadowMediaPlayer.State.END);
		awaitPlayed();
	}
}
