/*
 * Drives the settlement dialog that ends a quiz, on the picture quiz and the listening screen.
 * Each test seeds the user's stored quiz state where it needs to, starts a screen at a card
 * position, answers through it with the fixture's answerAll, and then reads the dialog's numbers
 * and stars and the progress written to the test server. The tests also use the wrong-word list,
 * its link to word detail and the retry, next-course and close buttons. The wrong-word dialog is
 * run on its own too, once with no words of its type and once with a load that fails.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quarevex.Home_Wisdom_Course.dailog.wrongword_details_dialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest extends QuizFixture {

	/**
	 * Counts how many of the three star views are visible, so the result is between 0 and 3.
	 */
	private static int stars(Dialog d) {
		int n = 0;
		for (int id : new int[]{R.id.wisdom_task_settlement_stars1_1, R.id.wisdom_task_settlement_stars2_1, R.id.wisdom_task_settlement_stars3_1}) {
			n += d.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pictureQuizSettlementShowsTheResultListsTheWrongWordAndRetries() throws Exception {
		// the first question was answered wrong before: 4 of 6 right, 66.7%
		user.put("quizzes", new JSONObject().put("P:111", new JSONObject().put("next", 2).put("answers", new JSONObject().put("1", 0))));
		Activity_wisdom_lookpicture a = Robolectric.buildActivity(Activity_wisdom_lookpicture.class,
				start(Activity_wisdom_lookpicture.class, 0)).setup().get();
		answerAll(a, true, 2, 2);
		Dialog d = dialogWith(R.id.wisdom_task_settlement_total_number);
		assertEquals("单词闪卡", text(d.getWindow().getDecorView(), R.id.wisdom_d_task_settlement_unitname));
		assertEquals("6", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_total_number));
		assertEquals("4", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct_number));
		// The 66.7 is rounded to the nearest whole percent: it is shown as 67% and stored as
		// accuracy 67, and it earns one star.
		assertEquals("67%", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct));
		assertEquals(1, stars(d));
		JSONObject task = server.progress.state(user, "5001");
		assertTrue(task.getBoolean("finished"));
		assertEquals(67, task.getInt("accuracy"));
		assertTrue(server.progress.state(user, "5002").getBoolean("unlocked"));

		// The single wrong answer gives one row. Tapping its image opens word detail for that word
		// with module id 12 and the wrong-word-details extra set to no.
		click(d.findViewById(R.id.wisdom_task_settlement_wrongword_details));
		Dialog words = dialogWith(R.id.wisdom_d_task_list_wrong_english);
		ListView list = words.findViewById(R.id.wisdom_d_task_list_wrong_english);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("book", text(row, R.id.item_weong_word_dialog_word));
		click(row.findViewById(R.id.item_image));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("wordid"));
		assertEquals("12", detail.getStringExtra("moduleId"));
		assertEquals("no", detail.getStringExtra("wrong_word_details"));

		// Cancel starts the same quiz again at position 0 and finishes this screen.
		click(d.findViewById(R.id.wisdom_d_task_settlement_cancel));
		Intent retry = nextActivity();
		assertEquals(Activity_wisdom_lookpicture.class.getName(), retry.getComponent().getClassName());
		assertEquals("0", retry.getStringExtra("position"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void listeningSettlementWithAllRightHandsOnTheNextCourse() throws Exception {
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		// With no stored answers every question is answered right, so the result is 100% with
		// three stars and the wrong-word button is hidden.
		answerAll(a, false, 1, 0);
		Dialog d = dialogWith(R.id.wisdom_task_settlement_total_number);
		assertEquals("100%", text(d.getWindow().getDecorView(), R.id.wisdom_task_settlement_correct));
		assertEquals(3, stars(d));
		assertEquals(View.GONE, d.findViewById(R.id.wisdom_task_settlement_wrongword_details).getVisibility());
		assertEquals(3, server.progress.state(user, "5002").getInt("stars"));
		assertEquals("下一课程", text(d.getWindow().getDecorView(), R.id.wisdom_d_task_settlement_enter));

		// Next course finishes the screen and leaves the hand-over in statics: next_task becomes 1
		// and position steps from 1 to 2.
		click(d.findViewById(R.id.wisdom_d_task_settlement_enter));
		assertEquals(1, AppConstants.next_task);
		assertEquals(2, AppConstants.position);
		assertEquals("2", AppConstants.missionUserCardByUserId.records.get(1).type);
		assertTrue(a.isFinishing());
	}

	@Test
	public void onTheLastTaskAllDoneAndCloseFinishAndTheWrongWordsAreTheUnitsOfThatType() throws Exception {
		// Runs once for the close button and once for enter, each time on a fresh screen at
		// position 4 with answers 1 to 5 already stored, so only question 6 is left. On this last
		// task both buttons finish the screen and leave next_task at 0.
		for (int button : new int[]{R.id.shut_down, R.id.wisdom_d_task_settlement_enter}) {
			JSONObject answers = new JSONObject();
			for (int n = 1; n <= 5; n++) {
				answers.put("" + n, 1);
			}
			user.put("quizzes", new JSONObject().put("T:111", new JSONObject().put("next", 6).put("answers", answers)));
			Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
					start(Activity_wisdom_hearing.class, 4)).setup().get();
			answerAll(a, false, 6, 0);
			Dialog d = dialogWith(R.id.wisdom_task_settlement_total_number);
			assertEquals("全部完成", text(d.getWindow().getDecorView(), R.id.wisdom_d_task_settlement_enter));
			click(d.findViewById(button));
			assertTrue(a.isFinishing());
			assertEquals(0, AppConstants.next_task);
		}

		// The only wrong word is stored under type P, so the listening screen's wrong-word dialog
		// finds none of its own type and shows the empty toast instead of a list.
		server.progress.addWrongWord(user, "1003", "111", "P");
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		new wrongword_details_dialog(a, card(), 1).execute();
		await("the toast", () -> "本单元无错词".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedWrongWordLoadSaysSoRatherThanNoWrongWords() throws Exception {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// Port 1 on localhost is given as the server so that the load fails; the expected toast is
		// R.string.Please_check, not the empty-list text.
		AppConstants.MAIN_URL = "http://localhost:1/";
		new wrongword_details_dialog(a, card(), 1).execute();
		await("the failure toast", () -> a.getString(R.string.Please_check).equals(ShadowToast.getTextOfLatestToast()));
	}
}
