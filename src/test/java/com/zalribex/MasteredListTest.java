/*
 * Robolectric tests of the mastered-word list: rows grouped under unit headers, search, the row
 * actions to look up a word, move it back to the wrong list or remove it, and remove-all. Words
 * are seeded in the student's wrong words through wrong and master, and each check reads the whole
 * list back as one string built by rows. Row actions are confirmed through the dialog each one
 * opens.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MasteredListTest extends WrongWordsFixture {

	private static View row(Activity_wrong_word a, int i) {
		CustomListView list = (CustomListView) a.findViewById(R.id.list_wrong);
		// A new row view is built from the adapter each time, so it shows the adapter's current
		// state, such as which row is expanded, rather than an old on-screen view.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Header rows become "#" plus the unit name and word rows the word, each ending in ';', so
	 * "#Unit 2 Topic 1 My family;mother;" is one header and one word; with no adapter yet the
	 * result is empty.
	 */
	private static String rows(Activity_wrong_word a) {
		ListAdapter ad = ((CustomListView) a.findViewById(R.id.list_wrong)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View r = row(a, i);
			b.append(r.findViewById(R.id.item_weong_titie).getVisibility() == View.VISIBLE
					? "#" + ((TextView) r.findViewById(R.id.text_gradename)).getText()
					: ((TextView) r.findViewById(R.id.textView_word)).getText()).append(';');
		}
		return b.toString();
	}

	private void master(String wordId, String unitId) throws Exception {
		// A word counts as mastered once its wrong-word entry has mastered set and level 5.
		wrong(wordId, unitId, "P").put("mastered", true).put("level", 5);
	}

	/** Taps the confirm button of the dialog that just opened. */
	private static void confirm() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(R.id.btn_dialog_wrong_ok));
	}

	@Test
	public void masteredListSearchesAndRowActionsLookDontKnowAndRemove() throws Exception {
		master("1001", "111");
		master("1002", "111");
		master("1011", "112");
		// 1003 stays unmastered, so it must not show on this list.
		wrong("1003", "111", "P");
		Activity_wrong_word a = Robolectric.buildActivity(Activity_wrong_word.class).setup().get();
		await("the list", () -> rows(a).equals("#Unit 1 Topic 1 Making friends;apple;book;#Unit 2 Topic 1 My family;mother;"));
		tap(row(a, 1).findViewById(R.id.swipe_lay_top_item));
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.item_information).getVisibility());

		// a search and its way back to the full list start with no row expanded
		((EditText) a.findViewById(R.id.ed_first_name)).setText("boo");
		tap(a.findViewById(R.id.wrong_image_search));
		await("the search", () -> rows(a).equals("book;"));
		((EditText) a.findViewById(R.id.ed_first_name)).setText("");
		tap(a.findViewById(R.id.wrong_image_search));
		// Five rows: two unit headers and three words.
		assertEquals(5, ((CustomListView) a.findViewById(R.id.list_wrong)).getAdapter().getCount());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.item_information).getVisibility());

		tap(row(a, 0).findViewById(R.id.swipe_lay_top_item));
		// Tapping a header row expands nothing, so the recorded position stays at -1.
		assertEquals(-1, a.MaterialAdapter_record_location);
		tap(row(a, 1).findViewById(R.id.swipe_lay_top_item));
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.item_information).getVisibility());
		// Row 1 is apple, word 1001, so the lookup opens its detail page.
		tap(row(a, 1).findViewById(R.id.item_weong_lookflash));
		Intent look = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), look.getComponent().getClassName());
		assertEquals("1001", look.getStringExtra("wordid"));

		tap(row(a, 1).findViewById(R.id.item_weong_idonot));
		confirm();
		// "Don't know" clears mastered on the server's record rather than deleting the entry.
		await("apple back on the wrong list", () -> !student.getJSONObject("wrongWords").getJSONObject("1001").getBoolean("mastered"));
		await("apple gone from this list", () -> rows(a).equals("#Unit 1 Topic 1 Making friends;book;#Unit 2 Topic 1 My family;mother;"));

		// With apple gone, row 1 is now book.
		tap(row(a, 1).findViewById(R.id.swipe_lay_top_item));
		tap(row(a, 1).findViewById(R.id.item_weong_remove));
		confirm();
		await("book removed", () -> !student.getJSONObject("wrongWords").has("1002"));
		await("book gone from this list", () -> rows(a).equals("#Unit 2 Topic 1 My family;mother;"));
	}

	@Test
	public void removeAllClearsMasteredWordsThenSaysThereAreNone() throws Exception {
		master("1001", "111");
		wrong("1003", "111", "P");
		Activity_wrong_word a = Robolectric.buildActivity(Activity_wrong_word.class).setup().get();
		await("the list", () -> rows(a).equals("#Unit 1 Topic 1 Making friends;apple;"));
		tap(a.findViewById(R.id.textViemastered));
		confirm();
		TextView none = (TextView) a.findViewById(R.id.tv_no_wrong_word);
		await("the empty state", () -> none.isShown() && "还没有已掌握的单词".equals(none.getText().toString()));
		// Remove-all deletes only the mastered entry; the unmastered 1003 is kept.
		assertFalse(student.getJSONObject("wrongWords").has("1001"));
		assertEquals(true, student.getJSONObject("wrongWords").has("1003"));

		tap(a.findViewById(R.id.textViemastered));
		// With nothing mastered left the tap answers with a toast at once, so it is read without
		// waiting.
		assertEquals("没有可移除的单词", ShadowToast.getTextOfLatestToast());
	}

}
