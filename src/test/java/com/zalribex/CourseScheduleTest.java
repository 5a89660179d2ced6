/*
 * Robolectric tests of the course schedule screen opened from home. With lesson 1's tasks
 * finished, the schedule lists two units. Unit 1 shows lesson 1 complete at 15/15 and lesson 2 as
 * next; unit 2 is locked with no star count and no second lesson. Tapping lesson 1 returns it to
 * home as an int extra, and home then shows lesson 1 as complete. Two more tests check that a
 * failing star request shows 0/0 and that back closes the screen and clears the home refresh flag.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseScheduleTest extends HomeFixture {

	@Test
	public void lessonsAreGroupedByUnitAndATappedLessonShowsOnHome() throws Exception {
		// Finishing tasks 5001 to 5005 completes lesson 1, which is what the complete marks and
		// 15/15 below depend on.
		finish("5001", "5002", "5003", "5004", "5005");
		Activity_home home = home().get();
		click(home.findViewById(R.id.all_wisdom_img));
		Intent open = nextActivity();
		assertEquals(Activity_wisdom_all.class.getName(), open.getComponent().getClassName());

		Activity_wisdom_all a = Robolectric.buildActivity(Activity_wisdom_all.class, open).setup().get();
		assertEquals("课程安排", a.textViewheader.getText().toString());
		ListView list = a.findViewById(R.id.wisdom_listview);
		// The list fills only after its request answers, so the count is polled until both units
		// are present.
		await("the lessons", () -> list.getAdapter().getCount() == 2);
		View unit1 = list.getAdapter().getView(0, null, list), unit2 = list.getAdapter().getView(1, null, list);
		assertEquals("Unit 1 Topic 1 Making friends", text(unit1, R.id.item_wisdomall_unitName));
		assertEquals("Lesson 1", text(unit1, R.id.item_wisdomall_module1));
		assertEquals(R.drawable.wisdom_gridview_complete, image(unit1, R.id.item_wisdomall_background1));
		assertEquals("15/15", text(unit1, R.id.item_wisdomall_starssum1));
		assertEquals("Lesson 2", text(unit1, R.id.item_wisdomall_module2));
		assertEquals(R.drawable.wisdom_gridview_for, image(unit1, R.id.item_wisdomall_background2));
		assertEquals(View.VISIBLE, unit2.findViewById(R.id.item_wisdomall_lin).getVisibility());
		assertEquals("Unit 2 Topic 1 My family", text(unit2, R.id.item_wisdomall_unitName));
		assertEquals(R.drawable.wisdom_gridview_lock, image(unit2, R.id.item_wisdomall_background1));
		assertEquals("", text(unit2, R.id.item_wisdomall_starssum1));
		// Unit 2 holds a single lesson, so its second cell is INVISIBLE rather than shown.
		assertEquals(View.INVISIBLE, unit2.findViewById(R.id.item_wisdomall_real2).getVisibility());

		// The tap finishes the screen at once with RESULT_OK and the lesson number, 1, under the
		// extra named three.
		click(unit1.findViewById(R.id.item_wisdomall_real1));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("three", 0));
		// Feeding that result to home makes it load lesson 1 into the header with its complete
		// mark.
		shadowOf(home).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await("lesson 1 on home", () -> "Lesson 1".equals(text(home.headerView, R.id.item_wisdom_course_name)));
		assertEquals(View.VISIBLE, home.headerView.findViewById(R.id.item_wisdom_class_complete_img).getVisibility());
		// row index 4 is adapter position 5, one past the header, and must show the unlocked
		// image.
		assertEquals(R.drawable.item_wisdom_task_unlock, image(row(home, 4), R.id.item_wisdom_task_img));
	}

	@Test
	public void aFailedStarLoadLeavesTheScheduleShowingNoStars() throws Exception {
		Activity_wisdom_all a = Robolectric.buildActivity(Activity_wisdom_all.class).setup().get();
		ListView list = a.findViewById(R.id.wisdom_listview);
		await("the lessons", () -> list.getAdapter().getCount() == 2);
		// The star counters are zeroed and the base URL points at port 1, where no server answers,
		// so the star request made when the row is rebuilt fails and the row must read 0/0.
		AppConstants.starNumStudy = 0;
		AppConstants.MAIN_URL = "http://localhost:1/";
		View unit1 = list.getAdapter().getView(0, null, list);
		await("no stars", () -> "0/0".equals(text(unit1, R.id.item_wisdomall_starssum1)));
	}

	@Test
	public void backReturnsHome() throws Exception {
		Activity_wisdom_all a = Robolectric.buildActivity(Activity_wisdom_all.class).setup().get();
		// The flag is set first so the test can see back clear it.
		AppConstants.home_refresh = true;
		click(a.imageViewback);
		assertTrue(a.isFinishing());
		assertFalse(AppConstants.home_refresh);
	}
}
