/*
 * Covers the dialog shown on the home screen before a task: the best score it shows, which screen
 * its enter button starts for each task type, and the offer of the next task when the user returns
 * to home. card fetches a lesson card straight from the test server with the stored session
 * cookie. enter opens the dialog on one record of that card, taps enter and reports the activity
 * that started.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.quarevex.Home_Wisdom_Course.dailog.start_task_dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.user.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTaskDialogTest extends HomeFixture {

	/**
	 * The stored session cookie, or an empty string before any sign-in.
	 */
	static String jid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
	}

	/** Lesson n's card as the server sends it. */
	static MissionUserCardByUserId card(int n) {
		return JsonParser.MissionUserCardByUserId(AppConstants.MAIN_URL + "user/getMissionUserCardByUserId?orderNum=" + n, jid());
	}

	/** Opens the start dialog on that card's task and taps enter; the screen started, or null. */
	static Intent enter(Activity_home a, MissionUserCardByUserId card, int position) throws Exception {
		// The dialog has to close on enter. Idling the main looper then runs the posted work, so
		// the started activity, if there is one, can be read.
		new start_task_dialog(a.handler_v, a, card, position).execute();
		Dialog d = dialog(R.id.wisdom_d_start_task_enter);
		click(d.findViewById(R.id.wisdom_d_start_task_enter));
		assertFalse(d.isShowing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theDialogShowsTheBestScoreAndEnterOpensTheTask() throws Exception {
		finish("5001");
		// With 5 of 6 stored for the listening task, the dialog shows 83%, since 5 / 6 = 0.833.
		server.progress.finish(user, "5002", 5, 6);
		Activity_home a = home().get();
		// The row is tapped only after the home screen has finished its wrong-word check.
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		click(row(a, 1).findViewById(R.id.item_wisdom_task_img));
		Dialog d = dialog(R.id.wisdom_d_start_task_enter);
		assertEquals("听力练习", text(d, R.id.wisdom_d_start_task_unitname));
		assertEquals("6", text(d, R.id.wisdom_start_task_tv_total_number));
		assertEquals("5", text(d, R.id.wisdom_start_task_tv_correct_number));
		assertEquals("83%", text(d, R.id.wisdom_start_task_tv_correct));
		click(d.findViewById(R.id.wisdom_d_start_task_enter));
		Intent next = nextActivity();
		assertEquals(Activity_wisdom_hearing.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("position"));
		assertEquals("5002", ((MissionUserCardByUserId) next.getSerializableExtra("missionUserCardByUserId")).records.get(1).id);
		// Entering the task also sets next_task to 3.
		assertEquals(3, AppConstants.next_task);
	}

	@Test
	public void enterOpensTheScreenOfEachTaskType() throws Exception {
		Activity_home a = home().get();
		MissionUserCardByUserId one = card(1), two = card(2), three = card(3);
		// Positions 0 to 4 of lesson 1 map in order onto these five screens; lesson 2 is checked
		// at positions 0, 1 and 3.
		Class<?>[] lesson1 = {Activity_wisdom_flashcard.class, Activity_wisdom_hearing.class, Activity_wisdom_spell.class,
				Activity_wisdom_sentence_completion.class, Activity_wisdom_practice_lexical_chunks.class};
		for (int i = 0; i < lesson1.length; i++) {
			assertEquals(lesson1[i].getName(), enter(a, one, i).getComponent().getClassName());
		}
		assertEquals(Activity_wisdom_vocabulary_memory_information.class.getName(), enter(a, two, 0).getComponent().getClassName());
		assertEquals(Activity_wisdom_audio_reading.class.getName(), enter(a, two, 1).getComponent().getClassName());
		assertEquals(Activity_wisdom_practice_push.class.getName(), enter(a, two, 3).getComponent().getClassName());

		// a picture quiz under way (the server's seqNo past 1) resumes it instead of the flashcards
		HttpURLConnection c = (HttpURLConnection) new URL(base + "english/listLessonImgWord").openConnection();
		c.setRequestProperty("Cookie", jid());
		c.setDoOutput(true);
		c.getOutputStream().write("unitId=112&seqNo=3".getBytes("UTF-8"));
		c.getInputStream().close();
		assertEquals(Activity_wisdom_lookpicture.class.getName(), enter(a, three, 0).getComponent().getClassName());

		// types 4 and 5 start nothing
		one.records.get(0).type = "4";
		one.records.get(1).type = "5";
		assertNull(enter(a, one, 0));
		assertNull(enter(a, one, 1));
	}

	@Test
	public void onReturnTheNextTaskIsOfferedAndCancelCloses() throws Exception {
		finish("5001", "5002");
		ActivityController<Activity_home> c = home();
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		// These statics stand as a finished task would leave them: card 1, position 2 and
		// next_task 1. Pausing and resuming home then offers the task at position 2 and sets
		// next_task to 2. Cancel closes the dialog, and the list reload brings next_task back to 0
		// without starting a screen.
		AppConstants.missionUserCardByUserId = card(1);
		AppConstants.position = 2;
		AppConstants.next_task = 1;
		c.pause().resume();
		Dialog d = dialog(R.id.wisdom_d_start_task_cancel);
		assertEquals("拼写练习", text(d, R.id.wisdom_d_start_task_unitname));
		assertEquals(2, AppConstants.next_task);
		click(d.findViewById(R.id.wisdom_d_start_task_cancel));
		assertFalse(d.isShowing());
		await("the list refreshed", () -> AppConstants.next_task == 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
