/*
 * Robolectric tests of the flashcard screen for a lesson's six words. They cover card contents and
 * the progress label, autoplay of the word audio, the position saved across close and reopen, the
 * end-of-list dialog and its three choices, keeping cards over recreation, and giving up on audio
 * that will not load. open() builds the screen while the fake server holds the card-word request,
 * releasing it only after setup so the answer arrives after the first layout. released() counts
 * players in END state, and swipePastTheEnd drags past the last card to raise the dialog.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.quarevex.Flashcard.fragment.FlashcardFragment;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlashcardTest extends QuizFixture {

	/**
	 * Static so the throwaway warm-up build happens only on the first open of the run.
	 */
	private static boolean warm;

	/**
	 * Opens the screen. On a device the card answer is handled only after the first layout (the main thread's
	 * traversal goes first); here the answer is held until the screen is laid out.
	 */
	private ActivityController<Activity_wisdom_flashcard> open() throws Exception {
		if (!warm) {
			// the first screen of a run loads its classes for longer than the client waits for an answer
			warm = true;
			CountDownLatch first = server.hold("englishWord/listLessonCardWord");
			// This screen is built only to load classes and is then left unused.
			Robolectric.buildActivity(Activity_wisdom_flashcard.class, start(Activity_wisdom_flashcard.class, 0)).setup();
			first.countDown();
		}
		CountDownLatch shown = server.hold("englishWord/listLessonCardWord");
		ActivityController<Activity_wisdom_flashcard> c = Robolectric.buildActivity(Activity_wisdom_flashcard.class,
				start(Activity_wisdom_flashcard.class, 0)).setup();
		shown.countDown();
		return c;
	}

	private static View card(Activity_wisdom_flashcard a, int i) {
		// Fragments are indexed by card position; a fragment's view stays null until it has been
		// created, which the recreate test waits out.
		FlashcardFragment f = (FlashcardFragment) a.mFragments.get(i);
		return f.getView();
	}

	@Test
	public void cardsShowPictureWordMeaningWithAudioAndThePositionIsKept() throws Exception {
		ActivityController<Activity_wisdom_flashcard> c = open();
		Activity_wisdom_flashcard a = c.get();
		// The label is one-based: card index 0 reads 1/6.
		await("the first card", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		assertEquals("apple", text(card(a, 0), R.id.tv_flashcard_word));
		assertEquals("n. 苹果", text(card(a, 0), R.id.tv_flashcard_semantic));
		awaitPlayed();
		later(300);
		assertEquals(View.VISIBLE, card(a, 0).findViewById(R.id.tv_flashcard_semantic).getVisibility());

		ViewPager pager = a.findViewById(R.id.viewpager_review);
		// Jumping to index 2 without animation; after the delay the label reads 3/6 and card 2
		// shows cat.
		pager.setCurrentItem(2, false);
		later(300);
		assertEquals("3/6", text(a, R.id.tv_learning_progress));
		assertEquals("cat", text(card(a, 2), R.id.tv_flashcard_word));

		c.pause().stop();
		// Pausing and stopping stores the one-based position, so index 2 is saved as pos 3 in the
		// card quiz record.
		await("the position saved", () -> quiz("card").optInt("pos") == 3);
		c.destroy();

		Activity_wisdom_flashcard again = open().get();
		await("the saved card", () -> "3/6".equals(text(again, R.id.tv_learning_progress)));
		// Reopening turns pos 3 back into pager index 2.
		assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager_review)).getCurrentItem());
	}

	@Test
	public void pastTheLastCardTheDialogOffersCloseLearnAgainAndTest() throws Exception {
		Activity_wisdom_flashcard a = open().get();
		await("the cards", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		ViewPager pager = a.findViewById(R.id.viewpager_review);
		pager.setCurrentItem(5, false);
		later(300);
		assertEquals("6/6", text(a, R.id.tv_learning_progress));

		// The dialog is raised three times, once for each choice: close just hides it, learn again
		// returns to card 0, and test starts the picture quiz at position 0 and finishes this
		// screen.
		Dialog d = swipePastTheEnd(a);
		click(d.findViewById(R.id.shut_down));
		assertFalse(d.isShowing());

		d = swipePastTheEnd(a);
		click(d.findViewById(R.id.flashcard_learning));
		later(300);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/6", text(a, R.id.tv_learning_progress));

		pager.setCurrentItem(5, false);
		later(300);
		d = swipePastTheEnd(a);
		click(d.findViewById(R.id.flashcard_test));
		Intent next = nextActivity();
		assertEquals(Activity_wisdom_lookpicture.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("position"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingBeforeTheCardsLoadKeepsTheSavedPosition() throws Exception {
		// A saved pos of 4 for unit 111 is seeded; leaving before the cards load must not
		// overwrite it with the unloaded screen's position.
		user.put("quizzes", new JSONObject().put("card:111", new JSONObject().put("pos", 4)));
		ActivityController<Activity_wisdom_flashcard> c = open();
		c.pause().stop();
		Activity_wisdom_flashcard again = open().get();
		await("the saved card", () -> "4/6".equals(text(again, R.id.tv_learning_progress)));
		assertEquals(4, quiz("card").getInt("pos"));
	}

	@Test
	public void turningThePhoneKeepsTheCards() throws Exception {
		ActivityController<Activity_wisdom_flashcard> c = open();
		await("the first card", () -> "1/6".equals(text(c.get(), R.id.tv_learning_progress)));
		// The rebuilt screen asks for the cards again, so that request is held across the
		// recreation too.
		CountDownLatch shown = server.hold("englishWord/listLessonCardWord");
		c.recreate();
		shown.countDown();
		Activity_wisdom_flashcard a = c.get();
		// Recreation gives a new activity and new fragments, so both the label and a created card
		// view are awaited.
		await("the cards again", () -> "1/6".equals(text(a, R.id.tv_learning_progress)) && card(a, 0) != null);
		assertEquals("apple", text(card(a, 0), R.id.tv_flashcard_word));
	}

	@Test
	public void aSoundThatWillNotLoadIsNotRetriedWithoutEndAndTheTrumpetStops() throws Exception {
		// Every load of the word audio's URL throws, so each player that tries it fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(base + "audio/word.wav"), new IOException("no sound"));
		Activity_wisdom_flashcard a = open().get();
		await("the first card", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		// The autoplay player must end released instead of retrying without end.
		await("the card's player released", () -> !players.isEmpty() && released() == players.size());
		int before = players.size();
		click(card(a, 0).findViewById(R.id.img_flashcard_trumpet));
		// A trumpet tap makes one more player, which must also fail and be released.
		await("the tapped player released", () -> players.size() > before && released() == players.size());
	}

	private int released() {
		int n = 0;
		for (ShadowMediaPlayer p : players) {
			// END is the state a player reaches once released.
			n += p.getState() == ShadowMediaPlayer.State.END ? 1 : 0;
		}
		return n;
	}

	/** Drags the pager leftwards on the last card, as a finger swiping past the end; returns the dialog it opens. */
	private static Dialog swipePastTheEnd(Activity_wisdom_flashcard a) {
		View pager = a.findViewById(R.id.viewpager_review);
		// Starts at 80% of the width at mid-height, moves left 40 px per step for six steps, and
		// lifts 240 px left of the start; on the last card there is no page to move to, and the
		// dialog appears instead.
		float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Earlier swipes in the same test leave their dialogs behind, so the check requires one
		// different from this.
		Dialog before = ShadowDialog.getLatestDialog();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x - 240, y, 0));
		later(300);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("the end-of-list dialog", d != null && d != before && d.isShowing());
		return d;
	}
}
