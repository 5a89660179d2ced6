/*
 * Tests the screen listing all wrong words, backed by the test server where wrong() adds entries
 * to student1's record before the activity is built. rows() flattens the list into one string by
 * asking the adapter for every row view. A row showing its unit header contributes "#" and the
 * unit name; any other row contributes its word; each is followed by ';'. Tests compare that
 * string, tap rows, buttons and dialogs, and read the next started intent's extras. Server-side
 * changes reach the screen through pause and resume.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.custom.view.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WrongWordListTest extends WrongWordsFixture {

	private static View row(Activity_wrong_word_All a, int i) {
		CustomListView list = (CustomListView) a.findViewById(R.id.list_wrong);
		// Builds a fresh view for position i from the adapter instead of reading an on-screen
		// child, so rows are available whether or not they are laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String rowText(View row) {
		View header = row.findViewById(R.id.item_weong_titie);
		// A row with a visible unit header yields only the header text, so header rows and word
		// rows appear as separate entries.
		return header.getVisibility() == View.VISIBLE ? "#" + ((TextView) row.findViewById(R.id.text_gradename)).getText()
				: ((TextView) row.findViewById(R.id.textView_word)).getText().toString();
	}

	private static String rows(Activity_wrong_word_All a) {
		ListAdapter ad = ((CustomListView) a.findViewById(R.id.list_wrong)).getAdapter();
		StringBuilder b = new StringBuilder();
		// Before the adapter is set, rows() returns "", so an await keeps polling instead of
		// throwing.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			b.append(rowText(row(a, i))).append(';');
		}
		return b.toString();
	}

	@Test
	public void listGroupsByUnitSearchesAndOpensDetailLevelAndMastered() throws Exception {
		// Word 1003 is mastered, so the list shows three words in two units; apple is listed
		// before book although book was added first.
		wrong("1002", "111", "S");
		wrong("1011", "112", "C");
		wrong("1001", "111", "P").put("level", 2);
		wrong("1003", "111", "P").put("mastered", true);
		Activity_wrong_word_All a = Robolectric.buildActivity(Activity_wrong_word_All.class).setup().get();
		String all = "#Unit 1 Topic 1 Making friends;apple;book;#Unit 2 Topic 1 My family;mother;";
		await("the list", () -> rows(a).equals(all));
		// The count also leaves out the mastered word.
		assertEquals("共3个错词", ((TextView) a.findViewById(R.id.wrong_tv)).getText().toString());

		((EditText) a.findViewById(R.id.ed_first_name)).setText("MOTH");
		// "MOTH" finds "mother" despite the case, leaving a single row with no header.
		tap(a.findViewById(R.id.wrong_image_search));
		await("the search", () -> rows(a).equals("mother;"));
		((EditText) a.findViewById(R.id.ed_first_name)).setText("cat");
		// A word with no match shows a toast and restores the full list.
		tap(a.findViewById(R.id.wrong_image_search));
		await("the none-found message", () -> "没有找到这个单词".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, rows(a));

		// Row 4 is mother: rows run header, apple, book, header, mother, from 0. Its type "C" is
		// passed on as the sound extra.
		tap(row(a, 4).findViewById(R.id.swipe_lay_top_item));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1011", detail.getStringExtra("wordid"));
		assertEquals(AppConstants.moduleId11, detail.getStringExtra("moduleId"));
		assertEquals("no", detail.getStringExtra("wrong_word_details"));
		assertEquals("C", detail.getStringExtra("sound"));
		// Row 1 is apple, of type "P", whose detail intent carries no sound extra.
		tap(row(a, 1).findViewById(R.id.swipe_lay_top_item));
		assertNull(nextActivity().getStringExtra("sound"));

		// Apple's master button shows its level, 2, in a dialog that OK closes.
		tap(row(a, 1).findViewById(R.id.item_lin_master));
		Dialog level = ShadowDialog.getLatestDialog();
		assertEquals("熟练度：2", ((TextView) level.findViewById(R.id.tv_dialog_weong_title)).getText().toString());
		tap(level.findViewById(R.id.btn_dialog_wrong_ok));
		assertEquals(false, level.isShowing());

		// The mastered-words link opens Activity_wrong_word.
		tap(a.findViewById(R.id.textViemastered));
		assertEquals(Activity_wrong_word.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void reviewNowStartsReviewAndAsksFirstOnceTodaysTaskIsDone() throws Exception {
		// With no review done today the flag reads "0", and the review button goes straight to the
		// review screen.
		wrong("1001", "111", "P");
		ActivityController<Activity_wrong_word_All> c = Robolectric.buildActivity(Activity_wrong_word_All.class).setup();
		Activity_wrong_word_All a = c.get();
		View review = a.findViewById(R.id.Immediately_learn);
		await("the review button", () -> review.getVisibility() == View.VISIBLE);
		assertEquals("0", AppConstants.dialog_review_Main_finish);
		tap(review);
		assertEquals(Activity_wrong_word_review.class.getName(), nextActivity().getComponent().getClassName());

		// Counting one review on the server and reloading switches the flag to "1".
		student.getJSONObject("wrongReviewToday").put("reviews", 1);
		c.pause().resume();
		// The await waits for both the flag and the button, since the reload is asynchronous.
		await("the reload", () -> "1".equals(AppConstants.dialog_review_Main_finish) && review.getVisibility() == View.VISIBLE);
		// Now the button first shows a dialog, and its OK still opens the review.
		tap(review);
		Dialog tomorrow = ShadowDialog.getLatestDialog();
		assertEquals(true, tomorrow.isShowing());
		tap(tomorrow.findViewById(R.id.btn_dialog_wrong_ok));
		assertEquals(Activity_wrong_word_review.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void wordsLoadedOnAResumeAfterAnEmptyLoadAreShown() throws Exception {
		// The first load finds no words and shows the empty state.
		ActivityController<Activity_wrong_word_All> c = Robolectric.buildActivity(Activity_wrong_word_All.class).setup();
		Activity_wrong_word_All a = c.get();
		View none = a.findViewById(R.id.lin_no_wrong_word);
		await("the empty state", () -> none.isShown());
		wrong("1001", "111", "P");
		// A word added on the server appears after pause and resume.
		c.pause().resume();
		await("the list", () -> rows(a).equals("#Unit 1 Topic 1 Making friends;apple;"));
		assertTrue(a.findViewById(R.id.list_wrong).isShown());
		// The empty state is hidden again once the list has rows.
		assertFalse(none.isShown());
	}
}
