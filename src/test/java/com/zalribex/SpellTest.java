/*
 * Exercises the spelling screen end to end: checking a typed word, the coin reward, recording a
 * misspelling as a wrong word, the detour to word detail and back, the settlement dialog with its
 * retry and next-course buttons, the study-time record, and the redirect to login when the session
 * is lost. Tests open the screen at card position SPELL, wait for the first of six words to load,
 * then type into the field and tap submit. Waits of 1100 ms let the screen's delayed step to the
 * next word run before the progress label is checked.
 */
package com.zalribex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpellTest extends QuizFixture {
	/** The spelling task's place on the lesson card (types 1, 2, 3, 9, 10). */
	static final int SPELL = 2;

	/**
	 * User fields and the static spelling timers outlive a single test, so they are cleared first
	 * to keep an earlier test's coins, spelling state and time log out of the counts.
	 */
	@Before
	public void spellSetUp() {
		user.remove("spelling");
		user.remove("coins");
		user.remove("timeLog");
		AppConstants.boolean_spelling = false;
		AppConstants.OperationStarttime_spelling = 0;
		AppConstants.Operationendtime_spelling = 0;
	}

	static ActivityController<Activity_wisdom_spell> open(Intent i) throws Exception {
		ActivityController<Activity_wisdom_spell> c = Robolectric.buildActivity(Activity_wisdom_spell.class, i).setup();
		// The word list loads asynchronously; the progress label reading 1/6 shows that the first
		// word is on screen.
		await("the first word", () -> text(c.get(), R.id.tv_learning_progress).equals("1/6"));
		return c;
	}

	static void spell(Activity a, String typed) throws Exception {
		((EditText) a.findViewById(R.id.et_spell)).setText(typed);
		click(a.findViewById(R.id.tv_submit));
	}

	/** Spells words 2 to 6 right (word 1 answered already, moving on by itself when it was right). */
	static Dialog spellRest(Activity a) throws Exception {
		// i is the zero-based index of the word to spell, so the label expected before it is i + 1
		// over 6, for example 2/6 before word(1).
		for (int i = 1; i < 6; i++) {
			final String n = (i + 1) + "/6";
			later(1100);
			await("word " + n, () -> text(a, R.id.tv_learning_progress).equals(n));
			spell(a, word(i).getString("name"));
		}
		later(1100);
		// The settlement dialog is told apart from the coins popup by its enter button. The check
		// returns null until that dialog appears, so await keeps polling.
		return await("the settlement", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.wisdom_d_task_settlement_enter) != null ? d : null;
		});
	}

	@Test
	public void rightSpellingIsAcceptedWithCoinsAndMovesOn() throws Exception {
		Activity a = open(start(Activity_wisdom_spell.class, SPELL)).get();
		assertEquals(word(0).getString("meaning"), text(a, R.id.tv_meaning));
		awaitPlayed();
		// The answer is typed with a capital letter and still accepted, so the check against word
		// 0 does not depend on case.
		spell(a, "Apple");
		Dialog coins = await("the coins popup", () -> ShadowDialog.getLatestDialog());
		// A right answer pays one coin, shown as +1 and added to the user's stored total.
		assertEquals("+1", text(coins.getWindow().getDecorView(), R.id.text_point));
		assertEquals(1, user.getInt("coins"));
		later(1100);
		await("the second word", () -> text(a, R.id.tv_learning_progress).equals("2/6"));
		assertEquals(word(1).getString("meaning"), text(a, R.id.tv_meaning));
		assertEquals("", text(a, R.id.et_spell));
	}

	@Test
	public void wrongSpellingShowsTheWordGoesIntoWrongWordsAndDetailContinuesOn() throws Exception {
		ActivityController<Activity_wisdom_spell> c = open(start(Activity_wisdom_spell.class, SPELL));
		Activity a = c.get();
		// A misspelling shows the right word and the mistake panel, records the word as a type S
		// wrong word of unit 111, and pays no coins.
		spell(a, "aple");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right_word).getVisibility());
		assertEquals("apple", text(a, R.id.tv_right_word));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		await("the wrong word recorded", () -> user.optJSONObject("wrongWords") != null);
		JSONObject w = user.getJSONObject("wrongWords").getJSONObject(word(0).getString("id"));
		assertEquals("S", w.getString("type"));
		assertEquals("111", w.getString("unitId"));
		assertTrue(!user.has("coins"));

		click(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(word(0).getString("id"), detail.getStringExtra("wordid"));
		assertEquals("9", detail.getStringExtra("moduleId"));
		// The spelling screen is paused while word detail is in front. Continue finishes the
		// detail screen, and resuming the spelling screen moves it on to word 2.
		c.pause();
		Activity d = Robolectric.buildActivity(Activity_Word_Detail.class, detail).setup().get();
		click(d.findViewById(R.id.tv_continue_topic));
		assertTrue(d.isFinishing());
		c.resume();
		await("the second word", () -> text(a, R.id.tv_learning_progress).equals("2/6"));
	}

	@Test
	public void settlementShowsTheServersResultAndItsButtonsWork() throws Exception {
		Intent first = start(Activity_wisdom_spell.class, SPELL);
		Activity a = open(first).get();
		// Word 1 is misspelt and skipped with next, so 5 of 6 end right: 5 / 6 = 0.833, shown as
		// 83% and stored as accuracy 83.
		spell(a, "apel");
		click(a.findViewById(R.id.ll_next));
		View d = spellRest(a).getWindow().getDecorView();
		assertEquals("拼写练习", text(d, R.id.wisdom_d_task_settlement_unitname));
		assertEquals("6", text(d, R.id.wisdom_task_settlement_total_number));
		assertEquals("5", text(d, R.id.wisdom_task_settlement_correct_number));
		assertEquals("83%", text(d, R.id.wisdom_task_settlement_correct));
		JSONObject task = server.progress.state(user, "5003");
		assertTrue(task.getBoolean("finished"));
		assertEquals(83, task.getInt("accuracy"));
		assertTrue(server.progress.state(user, "5004").getBoolean("unlocked"));

		// wrong-word details: the unit's spelling wrong words, a row opens word detail under module 9
		click(d.findViewById(R.id.wisdom_task_settlement_wrongword_details));
		// The list dialog is found by its list view id; it holds the one misspelt word, and its
		// row opens detail under module 9.
		Dialog list = await("the wrong-word list", () -> {
			Dialog l = ShadowDialog.getLatestDialog();
			return l.findViewById(R.id.wisdom_d_task_list_wrong_english) != null ? l : null;
		});
		ListView rows = (ListView) list.findViewById(R.id.wisdom_d_task_list_wrong_english);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("apple", text(row, R.id.item_weong_word_dialog_word));
		click(row.findViewById(R.id.item_image));
		Intent detail = nextActivity();
		assertEquals(Activity_Word_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", detail.getStringExtra("moduleId"));

		// retry: the same task again, which spelled all right gives three stars and no wrong-word details
		click(d.findViewById(R.id.wisdom_d_task_settlement_cancel));
		// The retry runs at the same position SPELL while the old screen finishes. Spelt without a
		// mistake, it shows 100%, hides the wrong-word button and sets task 5003 to three stars.
		Intent retry = nextActivity();
		assertTrue(a.isFinishing());
		assertEquals(Activity_wisdom_spell.class.getName(), retry.getComponent().getClassName());
		assertEquals("" + SPELL, retry.getStringExtra("position"));
		Activity b = open(retry).get();
		spell(b, "apple");
		View d2 = spellRest(b).getWindow().getDecorView();
		assertEquals("100%", text(d2, R.id.wisdom_task_settlement_correct));
		assertEquals(View.GONE, d2.findViewById(R.id.wisdom_task_settlement_wrongword_details).getVisibility());
		assertEquals(3, server.progress.state(user, "5003").getInt("stars"));

		// next course: hands the next task on to the home screen
		assertEquals("下一课程", text(d2, R.id.wisdom_d_task_settlement_enter));
		// Next course finishes the screen, sets next_task to 1 and sets position to SPELL + 1,
		// which is 3.
		click(d2.findViewById(R.id.wisdom_d_task_settlement_enter));
		assertTrue(b.isFinishing());
		assertEquals(1, AppConstants.next_task);
		assertEquals(SPELL + 1, AppConstants.position);
	}

	@Test
	public void studyTimeIsLoggedUnderModule9() throws Exception {
		ActivityController<Activity_wisdom_spell> c = open(start(Activity_wisdom_spell.class, SPELL));
		spell(c.get(), "apple");
		// Moving the start back a minute makes the duration at least 60 seconds. Pausing and
		// stopping sends the record, which lands in the user's timeLog under module 9 and unit
		// 111.
		AppConstants.OperationStarttime_spelling -= 60000;   // a minute on the screen
		c.pause().stop();
		JSONArray log = await("a time record", () -> user.optJSONArray("timeLog"));
		assertEquals("9", log.getJSONObject(0).getString("moduleId"));
		assertEquals("111", log.getJSONObject(0).getString("unitId"));
	}

	@Test
	public void lostSessionOpensLogin() throws Exception {
		// A session id the server does not know makes the screen start login with LONGIN set to
		// otherLogin.
		RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE).edit()
				.putString("jid", "JSESSIONID=GONE").commit();
		Robolectric.buildActivity(Activity_wisdom_spell.class, start(Activity_wisdom_spell.class, SPELL)).setup();
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
	}
}
