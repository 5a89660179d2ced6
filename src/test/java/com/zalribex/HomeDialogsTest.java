/*
 * Robolectric tests of the dialogs home shows. Two due wrong words raise a gate dialog at 0% with
 * two remaining. Closing it does not lift the gate: a task tap raises it again, and its button
 * opens the wrong-word list. With the new-course flag set, continuing clears that flag and sets
 * the wrong-word flag, and the stars row opens an explanation dialog. Finishing lesson 1 while
 * home is paused offers lesson 2, and finishing the final task congratulates on the whole course
 * and shows 100%.
 */
package com.zalribex;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest extends HomeFixture {

	@Test
	public void dueWrongWordsGateTheTasksAndLeadToTheWrongWordList() throws Exception {
		server.progress.addWrongWord(user, "1001", "111", "P");
		server.progress.addWrongWord(user, "1002", "111", "P");
		Activity_home a = home().get();
		Dialog gate = dialog(R.id.wisdom_d_wrongword_standard);
		assertEquals("0%", text(gate, R.id.wisdom_d_wrongword_standardNum));
		assertEquals("还有2个", text(gate, R.id.wisdom_d_remaining_wrongword));
		// While the gate is up, the wrong-word flag stays false.
		assertFalse(AppConstants.wisdom_d_wrongword);
		click(gate.findViewById(R.id.wisdom_d_wrongword_shut_down));
		assertFalse(gate.isShowing());

		// With words still due, tapping the first task brings the gate back instead of opening the
		// task.
		click(row(a, 0).findViewById(R.id.item_wisdom_task_img));
		Dialog again = dialog(R.id.wisdom_d_wrongword_standard);
		assertEquals("还有2个", text(again, R.id.wisdom_d_remaining_wrongword));
		click(again.findViewById(R.id.wisdom_d_wrongword_standard));
		assertEquals(Activity_wrong_word_All.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void newCourseAndStarExplanationDialogs() throws Exception {
		AppConstants.openCourseDateshow = true;
		Activity_home a = home().get();
		Dialog open = dialog(R.id.wisdom_d_opencoursedate_continue);
		click(open.findViewById(R.id.wisdom_d_opencoursedate_continue));
		assertFalse(open.isShowing());
		assertFalse(AppConstants.openCourseDateshow);
		// Continuing the new-course dialog also sets the wrong-word flag.
		assertTrue(AppConstants.wisdom_d_wrongword);

		click(row(a, 0).findViewById(R.id.item_wisdom_stars_lin));
		Dialog stars = dialog(R.id.dialog_wisdom_ok);
		assertEquals(View.VISIBLE, stars.findViewById(R.id.dialog_wisdom_other_lin).getVisibility());
		// The stars dialog shows the other block and hides the competition line.
		assertEquals(View.GONE, stars.findViewById(R.id.dialog_wisdom_competition_tv).getVisibility());
		click(stars.findViewById(R.id.dialog_wisdom_ok));
		assertFalse(stars.isShowing());
	}

	@Test
	public void finishingALessonOffersTheNextOne() throws Exception {
		ActivityController<Activity_home> c = home();
		// Home must finish its wrong-word check before lesson 1's tasks are finished behind its
		// back.
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		finish("5001", "5002", "5003", "5004", "5005");
		// next_task is set to 3 before the pause and resume; with lesson 1 now finished, the
		// resume raises the completion dialog.
		AppConstants.next_task = 3;
		c.pause().resume();
		Dialog done = dialog(R.id.wisdom_d_complete_next);
		assertEquals("恭喜您，完成课程1", text(done, R.id.wisdom_d_complete_task));
		// 15/15 follows from the five tasks finished with all six answers right.
		assertEquals("在本课程中获得15/15颗星星", text(done, R.id.wisdom_d_complete_starsnum));
		assertEquals("课程2", text(done, R.id.wisdom_d_complete_next));
		click(done.findViewById(R.id.wisdom_d_complete_next));
		assertFalse(done.isShowing());
		// Accepting loads lesson 2 into the header and its first task row.
		await("lesson 2", () -> "Lesson 2".equals(text(c.get().headerView, R.id.item_wisdom_course_name)));
		assertEquals("词汇记忆", text(row(c.get(), 0), R.id.item_wisdom_typename_tv));
	}

	@Test
	public void finishingTheLastLessonCongratulatesOnTheWholeCourse() throws Exception {
		// Every task but 5023 is finished before home opens; 5023 is finished afterwards, so the
		// resume sees the course complete.
		finish("5001", "5002", "5003", "5004", "5005", "5011", "5012", "5013", "5014", "5021", "5022");
		ActivityController<Activity_home> c = home();
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		finish("5023");
		AppConstants.next_task = 3;
		c.pause().resume();
		Dialog done = dialog(R.id.wisdom_d_complete_OK);
		assertEquals("恭喜完成全部课程！", text(done, R.id.wisdom_d_complete_next_tv));
		assertEquals(View.VISIBLE, done.findViewById(R.id.wisdom_d_complete_OK).getVisibility());
		// The final dialog offers only OK; the next-lesson block is GONE.
		assertEquals(View.GONE, done.findViewById(R.id.wisdom_d_complete_nonext_lin).getVisibility());
		click(done.findViewById(R.id.wisdom_d_complete_OK));
		View h = c.get().headerView;
		// After OK the header shows the complete mark and 100%.
		await("the completed course", () -> h.findViewById(R.id.item_wisdom_class_complete_img).getVisibility() == View.VISIBLE);
		assertEquals("100%", text(h, R.id.item_wisdom_progress_sum));
	}
}
