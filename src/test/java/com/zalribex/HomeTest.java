/*
 * Robolectric tests that build the home activity against the fixture's server and check what it
 * shows and what it starts. Each test seeds lesson progress or session state, builds the activity,
 * then reads header and task-list views, taps controls, and checks either the next started
 * activity or the latest toast. The stored "SESSION" preferences and the server's session table
 * decide which one appears: the normal home screen, the login screen or the no-task panel.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeFixture {

	@Test
	public void headerAndTaskListShowTheLessonInProgress() throws Exception {
		// Five finished ids plus a result on 5011 make the second lesson the one in progress;
		// every header value asserted below follows from this seed.
		finish("5001", "5002", "5003", "5004", "5005");
		server.progress.finish(user, "5011", 9, 10);
		Activity_home a = home().get();
		View h = a.headerView;
		assertEquals("Lesson 2", text(h, R.id.item_wisdom_course_name));
		assertEquals("Lesson 2", text(h, R.id.item_wisdom_lesson));
		assertEquals("2/13", text(h, R.id.item_wisdom_number_star_tv));
		// The expected date is computed from today, so this check holds on any run day;
		// LocalDate's string form is the ISO year-month-day text.
		assertEquals(LocalDate.now().plusDays(20) + " 晚10点", text(h, R.id.item_wisdom_completion_time_tv));
		assertEquals("33%", text(h, R.id.item_wisdom_progress_sum));
		// The sixth progress-module image is shown and the seventh hidden, matching how far the
		// seeded progress reaches.
		assertEquals(View.VISIBLE, h.findViewById(R.id.item_wisdom_progress_module_img6).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.item_wisdom_progress_module_img7).getVisibility());

		// Rows 0, 1 and 2 are the finished task, the next open task and the first locked task, in
		// that order.
		View done = row(a, 0), next = row(a, 1), locked = row(a, 2);
		assertEquals("词汇记忆", text(done, R.id.item_wisdom_typename_tv));
		assertEquals(R.drawable.modo_vocabulary_memory, image(done, R.id.item_wisdom_module_img));
		assertEquals(R.drawable.stars_selected, image(done, R.id.item_wisdom_stars_2));
		assertEquals(R.drawable.stars_uncheck, image(done, R.id.item_wisdom_stars_3));
		assertEquals(R.drawable.item_wisdom_task_unlock, image(next, R.id.item_wisdom_task_img));
		assertEquals(View.GONE, next.findViewById(R.id.item_wisdom_unlockstate_tv).getVisibility());
		assertEquals("词汇竞技", text(locked, R.id.item_wisdom_typename_tv));
		assertEquals(R.drawable.modo_vocabulary_competition_notunlock, image(locked, R.id.item_wisdom_module_img));
		assertEquals(R.drawable.item_wisdom_task_lock, image(locked, R.id.item_wisdom_task_img));
		assertEquals(View.VISIBLE, locked.findViewById(R.id.item_wisdom_unlockstate_tv).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.item_wisdom_stars_4).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.no_task).getVisibility());

		// The locked task is tapped only once the static wrong-word flag has turned true, so the
		// toast below is read after that check has finished.
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		click(locked.findViewById(R.id.item_wisdom_task_img));
		await("the locked-task toast", () -> "请完成前一课程，解锁本课程！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void customerServiceDialsAndPersonalCentreOpens() throws Exception {
		Activity_home a = home().get();
		click(a.findViewById(R.id.contact_customer_service));
		// nextActivity hands back the intent the click started, here the dialler.
		Intent dial = nextActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0100", dial.getData().toString());
		click(a.findViewById(R.id.wisdom_personal_center_img));
		assertEquals(Activity_wisdom_aboutme.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void withoutASessionTheLoginScreenOpens() throws Exception {
		// Clearing the stored session before setup leaves the activity nothing to sign in with, so
		// it starts the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.buildActivity(Activity_home.class).setup();
		assertEquals(Activity_login.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionShowsTheNoTaskPanel() throws Exception {
		// Here the stored session stays, but the server no longer knows it, so the screen ends on
		// the no-task panel with the course image and progress bar hidden.
		server.sessions.clear();
		Activity_home a = Robolectric.buildActivity(Activity_home.class).setup().get();
		await("the no-task panel", () -> a.findViewById(R.id.no_task).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.wisdom_no_task, image(a.findViewById(android.R.id.content), R.id.wisdom_no_task_img));
		assertEquals(View.GONE, a.findViewById(R.id.all_wisdom_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.wisdon_home_progressBars_lin).getVisibility());
	}

	@Test
	public void aLessonOutsideThePlanShowsTheBadDataPanel() throws Exception {
		Activity_home a = home().get();
		// current_planFinish is set to 9 before the activity gets a successful result for request
		// code 10001; the steps below expect that result to start a reload that ends in the
		// bad-data panel.
		AppConstants.current_planFinish = 9;
		a.onActivityResult(10001, Activity.RESULT_OK, null);
		// Right after the result the progress bar is visible; it is hidden again once the bad-data
		// answer arrives, so this check must come before the await.
		assertEquals(View.VISIBLE, a.findViewById(R.id.wisdon_home_progressBars_lin).getVisibility());
		await("the bad-data toast", () -> "本单元数据异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_task).getVisibility());
		assertEquals(R.drawable.wisdom_no_task1, image(a.findViewById(android.R.id.content), R.id.wisdom_no_task_img));
		assertEquals(View.VISIBLE, a.findViewById(R.id.all_wisdom_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.wisdon_home_progressBars_lin).getVisibility());
	}
}
