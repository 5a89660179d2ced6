/*
 * Exercises the word-matching activity on a fixed 360×1000 dp xxhdpi screen. open() waits for
 * twelve grid cells and makes the window visible so the round timer runs. The helpers read each
 * cell's FlashCardBean from the grid adapter: a word card has a non-null name, and its picture
 * card shares the id with a null name. A pair is made by clicking a word card, then a picture
 * card. matchAll pairs every id and returns the latest dialog. Results are checked against the
 * "matchBest" and "coins" fields of the user JSON.
 */
package com.zalribex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import module.flashcard.FlashCardBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Word matching, started as nothing in the app starts it: the lesson card and a place on it (unit 111). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xxhdpi")
public class WordMatchTest extends QuizFixture {

	/**
	 * Clears the stored best times and coins, so a round starts from an empty record. The
	 * slower-round test sets both again before it opens.
	 */
	@Before
	public void matchSetUp() {
		user.remove("matchBest");
		user.remove("coins");
	}

	static Activity open() throws Exception {
		// Position 0 goes into the start intent. Continue is later expected to start the same
		// activity with position "0".
		Activity a = Robolectric.buildActivity(Activity_wisdom_match.class, start(Activity_wisdom_match.class, 0)).setup().get();
		// Twelve cells: six words, each with a word card and a picture card.
		await("the grid of cards", () -> grid(a).getChildCount() == 12);
		// Robolectric leaves the window's visibility GONE, which keeps the round's clock from ticking
		a.findViewById(R.id.focus).dispatchWindowVisibilityChanged(View.VISIBLE);
		return a;
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.grid_match);
	}

	/** The card (word card, or with word false the picture card) of that word id. */
	static View card(Activity a, String id, boolean word) {
		GridView g = grid(a);
		// Adapter position i is matched to child i. This holds because open() waited until all
		// twelve children exist.
		for (int i = 0; i < 12; i++) {
			FlashCardBean c = (FlashCardBean) g.getAdapter().getItem(i);
			// (c.name != null) == word picks the word card when word is true and the picture card
			// when it is false.
			if (c.id.equals(id) && (c.name != null) == word) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no card " + id);
	}

	static List<String> ids(Activity a) {
		List<String> ids = new ArrayList<>();
		// Collects distinct ids in adapter order. With each of six words appearing twice, the
		// result has six entries.
		for (int i = 0; i < 12; i++) {
			String id = ((FlashCardBean) grid(a).getAdapter().getItem(i)).id;
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	static int colour(View card) {
		Drawable d = card.findViewById(R.id.relativeLayout1).getBackground();
		// Gives 0 when the background is not a plain ColorDrawable, so a colour check then fails
		// to match instead of throwing.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	static void pair(Activity a, String id1, String id2) throws Exception {
		click(card(a, id1, true));
		// Waits 50 ms after each click before the next step.
		later(50);
		click(card(a, id2, false));
		later(50);
	}

	static Dialog matchAll(Activity a, List<String> ids) throws Exception {
		for (String id : ids) {
			pair(a, id, id);
		}
		// Returns once any dialog exists, which is the round's result dialog.
		return await("the result dialog", () -> ShadowDialog.getLatestDialog());
	}

	@Test
	public void roundOfSixMatchesSubmitsTheTimeAndContinueStartsANewRound() throws Exception {
		Activity a = open();
		List<String> ids = ids(a);
		assertEquals(6, ids.size());
		View word = card(a, ids.get(0), true);
		assertEquals(server.word(ids.get(0)).getString("name"), text(word, R.id.textView1));
		assertEquals(server.word(ids.get(1)).getString("meaning"), text(card(a, ids.get(1), false), R.id.textView_chines));
		// cards are 5/4 as tall as a third of the width inside the grid's padding (density counted once)
		int pad = a.getResources().getDimensionPixelOffset(R.dimen.match_ui_padding);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		// Worked example: xxhdpi is 3× density, so 360 dp is 1080 px. With pad = 30 px, (1080 −
		// 60) / 3 = 340, then 340 * 5 / 4 = 425 px in integer steps.
		assertEquals((width - 2 * pad) / 3 * 5 / 4, word.findViewById(R.id.relativeLayout1).getLayoutParams().height);

		// Pairs word 0 with the picture of word 1. The mismatch turns both cards red.
		pair(a, ids.get(0), ids.get(1));
		int red = a.getResources().getColor(R.color.red);
		assertEquals(red, colour(card(a, ids.get(0), true)));
		assertEquals(red, colour(card(a, ids.get(1), false)));
		// One second later the word card is no longer red.
		later(1000);
		assertTrue(colour(card(a, ids.get(0), true)) != red);

		// Another 3 s passes, so together with the earlier 1 s the round lasts at least 4 s. That
		// is why seconds >= 4 holds below.
		later(3000);
		// A correct pair hides both cards' backgrounds as INVISIBLE, not GONE.
		pair(a, ids.get(0), ids.get(0));
		assertEquals(View.INVISIBLE, card(a, ids.get(0), true).findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals(View.INVISIBLE, card(a, ids.get(0), false).findViewById(R.id.relativeLayout1).getVisibility());
		// Matching the remaining five ids ends the round and brings up the result dialog.
		View d = matchAll(a, ids.subList(1, 6)).getWindow().getDecorView();

		// With no earlier record, this round's time is stored under unit key "111" and shown as
		// both total and best time.
		int seconds = user.getJSONObject("matchBest").getInt("111");
		assertTrue(seconds >= 4);
		assertEquals(seconds + "秒", text(d, R.id.wisdom_match_total_time));
		assertEquals(seconds + "秒", text(d, R.id.wisdom_match_best));
		// This round, with one wrong pair, pays 4 coins onto an empty balance.
		assertEquals("4金币", text(d, R.id.wisdom_match_total_points));
		assertEquals(4, user.getInt("coins"));

		// Continue starts a new match activity at position "0" and finishes this one.
		click(d.findViewById(R.id.wisdom_match_complete_continue));
		Intent next = nextActivity();
		assertEquals(Activity_wisdom_match.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("position"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void slowerRoundKeepsTheBestTimeAndFinishCloses() throws Exception {
		// Sets a best time of 1 second and 10 coins. The round that follows lasts over 3 seconds,
		// so the best must stay at 1.
		user.put("matchBest", new org.json.JSONObject().put("111", 1));
		user.put("coins", 10);
		Activity a = open();
		later(3000);
		View d = matchAll(a, ids(a)).getWindow().getDecorView();
		assertEquals("1秒", text(d, R.id.wisdom_match_best));
		// No wrong pair was made, and 6 coins are added to the 10 already held, giving 16.
		assertEquals("6金币", text(d, R.id.wisdom_match_total_points));
		assertEquals(16, user.getInt("coins"));
		click(d.findViewById(R.id.wisdom_match_complete_finish));
		assertTrue(a.isFinishing());
	}
}
