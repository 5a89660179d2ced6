package com.zalribex;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the home-screen tests: student1 signed in with no progress, the home screen's statics reset. */
public abstract class HomeFixture extends AppTest {
	protected JSONObject user;

	@Before
	public void homeSetUp() throws Exception {
		signIn("student1", "123456");
		user = server.users.get("student1");
		for (String k : new String[]{"tasks", "wrongWords", "wrongReviewToday", "quizzes", "planStart", "loginLog", "timeLog"}) {
			user.remove(k);
		}
		AppConstants.next_task = 0;
		AppConstants.position = -1;
		AppConstants.missionUserCardByUserId = null;
		AppConstants.openCourseDateshow = false;
		AppConstants.wisdom_d_wrongword = false;
		AppConstants.starNumStudy = AppConstants.starNumTotal = 0;
		AppConstants.isFinish = "0";
	}

	/** Finishes these plan tasks for student1 with all answers right. */
	protected void finish(String... taskIds) throws Exception {
		for (String id : taskIds) {
			server.progress.finish(user, id, 6, 6);
		}
	}

	/** The home screen, started from the stored session, once its task list has loaded. */
	protected ActivityController<Activity_home> home() throws Exception {
		ActivityController<Activity_home> c = Robolectric.buildActivity(Activity_home.class).setup();
		ListView list = c.get().findViewById(R.id.wisdom_course_liv);
		await("the task list", () -> list.getAdapter().getCount() > 1
				&& c.get().findViewById(R.id.wisdon_home_progressBars_lin).getVisibility() == View.GONE);
		return c;
	}

	/** Row i of the home task list (below the header). */
	protected static View row(Activity_home a, int i) {
		ListView list = a.findViewById(R.id.wisdom_course_liv);
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** The latest dialog once it shows the view with that id. */
	protected static Dialog dialog(int id) throws Exception {
		return await("a dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
		});
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	protected static int image(View root, int id) {
		return shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

}
