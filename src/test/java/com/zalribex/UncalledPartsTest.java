/*
 * Drives several app components directly, the way a caller would, against the in-process server
 * that the tests reach through server. Each test signs in first, then checks the effects: the
 * stored user JSON on the server, or dialogs, toasts and views captured by Robolectric shadows.
 * Asynchronous results are read through await, which returns what its lambda produced once that
 * value is present. Several tests overwrite static AppConstants fields such as MAIN_URL,
 * current_planFinish and starNumStudy, and the code under test reads these as shared global state.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.custom.view.DivideGridRelativeLayout;
import com.quarevex.Home_Wisdom_Course.adapter.WisdomGridviewAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import module.Retrofit_OKhttp.ApiClient;
import module.Retrofit_OKhttp.ApiService;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.flashcard.FlashSubmitTask;
import module.user.JsonParser;
import module.user.LanguageChangeTask;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parts that nothing in the app calls, each driven as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UncalledPartsTest extends AppTest {

	@Test
	public void languageChangeIsStoredOnTheUser() throws Exception {
		// The language change is checked on the server's stored record for student2, not on the
		// app side, so the task must have reached the server with the signed-in session.
		signIn("student2", "abcabc");
		new LanguageChangeTask(RuntimeEnvironment.getApplication(), "en").execute();
		await("the stored language", () -> "en".equals(server.users.get("student2").optString("lang")));
	}

	@Test
	public void recordSubmitAwardsCoinsOncePerUnitAndReportsFinish() throws Exception {
		// The value signIn returns is handed to the submit task as its session identifier.
		String jid = signIn("student1", "123456");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		JSONObject user = server.users.get("student1");
		// The coin balance is captured before submitting, so the award can be checked as a
		// difference.
		int coins = user.optInt("coins");
		// Counts completion callbacks, so each finished submission is expected to raise it by
		// exactly one.
		AtomicInteger finished = new AtomicInteger();
		new FlashSubmitTask(act, jid, finished::incrementAndGet).execute();
		// The popup is found as the latest dialog, and await keeps trying while no dialog exists
		// yet or it has no text_point view.
		TextView points = await("the coins popup", () -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			return d == null ? null : (TextView) d.findViewById(R.id.text_point);
		});
		// The expected award is the number of words in the user's current unit on the server. For
		// example, a unit of 5 words should show "+5" and raise the coins by 5.
		int words = server.find("unit", user.getString("unitId")).getJSONArray("words").length();
		assertEquals("+" + words, points.getText().toString());
		assertEquals(coins + words, user.getInt("coins"));
		assertEquals(1, finished.get());
		// The number of shown dialogs is recorded so the second submission can be shown to open no
		// new popup.
		int shown = ShadowDialog.getShownDialogs().size();
		new FlashSubmitTask(act, jid, finished::incrementAndGet).execute();
		await("the second finish", () -> finished.get() == 2);
		// The server's per-unit record counter reaching 2 proves the repeat was stored, while the
		// coins below stay at the first award.
		await("the second submission", () -> user.getJSONObject("records").getInt(user.getString("unitId")) == 2);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(coins + words, user.getInt("coins"));
	}

	@Test
	public void lessonGridShowsTheServersLessonsAndReturnsTheTappedOrderNum() throws Exception {
		String jid = signIn("student1", "123456");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(act);
		grid.setNumColumns(3);
		act.setContentView(grid);
		// The adapter starts with a null list argument and gets its lessons later through
		// updateRes.
		WisdomGridviewAdapter adapter = new WisdomGridviewAdapter(act, null);
		grid.setAdapter(adapter);
		// Fetches the lesson list synchronously from the server with the signed-in session.
		List<record_> lessons = JsonParser.getMissionUserCardInfoListByUserId(
				AppConstants.MAIN_URL + "user/getMissionUserCardInfoListByUserId", jid);
		// Starting values the assertions rely on: tapping the second cell should move
		// current_planFinish from 1 to 2.
		AppConstants.ongoing_planFinish = AppConstants.current_planFinish = 1;
		AppConstants.starNumStudy = 0;
		adapter.updateRes(lessons, 0); // the lesson in progress is the first
		// Measuring and laying out at 900 by 900 makes the GridView create its child cells, so the
		// child count can match the lesson count.
		grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 900, 900);
		assertEquals(lessons.size(), grid.getChildCount());
		TextView stars = grid.getChildAt(0).findViewById(R.id.wisdom_gridview_starssum);
		assertEquals("第1课", ((TextView) grid.getChildAt(0).findViewById(R.id.wisdom_gridview_module)).getText());
		// the lesson in progress shows its own stars out of its own maximum
		await("the lesson's stars", () -> ("0/" + lessons.get(0).starNumTotal).equals(stars.getText().toString()));
		// Tapping cell index 1 should set current_planFinish to 2, return 2 under the "three"
		// extra, and finish the activity.
		grid.getChildAt(1).findViewById(R.id.wisdom_gridview_rel).performClick();
		assertEquals(2, AppConstants.current_planFinish);
		assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("three", 0));
		assertTrue(act.isFinishing());
	}

	@Test
	public void lessonGridShowsNoStarsWhenTheirLoadFails() throws Exception {
		signIn("student1", "123456");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		WisdomGridviewAdapter adapter = new WisdomGridviewAdapter(act, null);
		AppConstants.starNumStudy = 0;
		// Port 1 has nothing listening, so the stars request fails and the cell should fall back
		// to "0/0".
		AppConstants.MAIN_URL = "http://localhost:1/";
		// A blank record_ is enough to build one cell through getView, without any layout pass.
		adapter.updateRes(java.util.Collections.singletonList(new record_()), 0);
		View cell = adapter.getView(0, null, new GridView(act));
		await("no stars", () -> "0/0".equals(((TextView) cell.findViewById(R.id.wisdom_gridview_starssum)).getText().toString()));
	}

	@Test
	public void gridLayoutBuiltFromCodeDrawsColumnsAndLabels() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Both constructors are exercised with the same settings and must draw the same output.
		for (DivideGridRelativeLayout v : new DivideGridRelativeLayout[]{
				new DivideGridRelativeLayout(ctx), new DivideGridRelativeLayout(ctx, null, 0)}) {
			// With setInf(4) and a 600-wide view, the drawing is expected to hold two lines at x
			// 200 and 400, which are three columns of 200.
			v.setInf(4);
			v.setCustomText(new int[]{0, 5, 6, 7}, new String[]{"一", "二", "三"});
			// layout alone gives the view its width, which onDraw reads; no measure pass is
			// needed.
			v.layout(0, 0, 600, 90);
			List<String> drawn = new ArrayList<>();
			// The Canvas subclass records calls instead of drawing, so the assertion also checks
			// order: lines first, then the number texts, then the labels.
			v.onDraw(new Canvas() {
				@Override
				public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
					drawn.add("line " + (int) x0);
				}

				@Override
				public void drawText(String t, float x, float y, Paint p) {
					drawn.add(t);
				}
			});
			assertEquals("[line 200, line 400, 5, 6, 7, 一, 二, 三]", drawn.toString());
		}
	}

	@Test
	public void splashMainShowsTheErrorWhenLoadingTheUserFails() throws Exception {
		StartTest.guideSeen();
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		// MAIN_URL is changed only after setup, so just the explicit main() call meets the
		// unreachable address.
		AppConstants.MAIN_URL = "http://localhost:1/";
		splash.main();
		await("the error toast", () -> splash.getString(R.string.Please_check).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void avatarUploadSendsThePictureAsAFilePart() throws Exception {
		String jid = signIn("student1", "123456");
		// The Retrofit call is only built, never executed: request().body() exposes the multipart
		// body it assembled, so nothing is uploaded.
		MultipartBody body = (MultipartBody) ApiClient.getClient().create(ApiService.class)
				.user_uploadImage(RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}), jid)
				.request().body();
		assertEquals("form-data; name=\"file\"; filename=\"userimage.jpg\"",
				body.part(0).headers().get("Content-Disposition"));
	}
}
