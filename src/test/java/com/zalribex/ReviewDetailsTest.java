/*
 * A Robolectric test of the review chain. With one wrong word seeded, the wrong-word list shows
 * its review button. After that button is tapped, pressing back on a review-details screen
 * finishes only that screen. The complete tick finishes both the details screen and the list.
 */
package com.zalribex;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewDetailsTest extends WrongWordsFixture {

	@Test
	public void theTickClosesTheReviewChainAndBackOnlyFinishes() throws Exception {
		// One wrong word, 1001 on unit 111 of kind "P", is what makes the list offer its review
		// button.
		wrong("1001", "111", "P");
		Activity_wrong_word_All list = Robolectric.buildActivity(Activity_wrong_word_All.class).setup().get();
		await("the review button", () -> list.findViewById(R.id.Immediately_learn).isShown());
		tap(list.findViewById(R.id.Immediately_learn));
		// The started review intent is taken off the queue, and the details screens are built
		// directly.
		nextActivity();

		Activity_Review_Details back = Robolectric.buildActivity(Activity_Review_Details.class).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertFalse(list.isFinishing());

		Activity_Review_Details done = Robolectric.buildActivity(Activity_Review_Details.class).setup().get();
		tap(done.findViewById(R.id.img_complete_review));
		assertTrue(done.isFinishing());
		assertTrue(list.isFinishing());
	}
}
