package com.zalribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the quiz tests: signed-in student1 with fresh quiz state, playable media, the lesson card. */
public abstract class QuizFixture extends AppTest {
	protected final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	protected JSONObject user;
	protected String jid;

	@Before
	public void quizSetUp() throws Exception {
		jid = signIn("student1", "123456");
		user = server.users.get("student1");
		user.remove("quizzes");
		user.remove("wrongWords");
		user.remove("tasks");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 10));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		AppConstants.Activity_Word_Detail = false;
		AppConstants.next_task = 0;
		AppConstants.position = -1;
	}

	/** The plan's first lesson as the home screen hands it on: its tasks (types 1, 2, 3, 9, 10) on unit 111. */
	protected static MissionUserCardByUserId card() throws Exception {
		return card("1");
	}

	/** The plan's tasks of those lessons (by orderNum) as the home screen hands them on. */
	protected static MissionUserCardByUserId card(String... orderNums) throws Exception {
		MissionUserCardByUserId c = new MissionUserCardByUserId();
		c.records = new ArrayList<>();
		for (JSONObject t : server.progress.tasks()) {
			if (java.util.Arrays.asList(orderNums).contains(t.getString("orderNum"))) {
				record_ r = new record_();
				r.id = t.getString("id");
				r.type = t.getString("type");
				r.typeName = t.getString("typeName");
				r.unitId = t.getString("unitId");
				r.termId = "11";
				c.records.add(r);
			}
		}
		return c;
	}

	protected static Intent start(Class<?> screen, int position) throws Exception {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("missionUserCardByUserId", card())
				.putExtra("position", "" + position);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Unit 111's word at that place (0-based) in the seed. */
	protected static JSONObject word(int i) throws Exception {
		JSONArray ws = server.find("unit", "111").getJSONArray("words");
		return ws.getJSONObject(i);
	}

	/** Waits until a player was given the word audio and started playing it. */
	protected void awaitPlayed() throws Exception {
		awaitPlayed(base + "audio/word.wav");
	}

	/** Waits until a player was given that audio and started playing it. */
	protected void awaitPlayed(String url) throws Exception {
		DataSource audio = DataSource.toDataSource(url);
		await("the audio playing: " + url, () -> {
			for (ShadowMediaPlayer p : players) {
				if (audio.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) {
					return true;
				}
			}
			later(20);
			return false;
		});
	}

	/** The open quiz dialog (settlement or wrong words) that shows that view. */
	protected static android.app.Dialog dialogWith(int id) throws Exception {
		return await("a dialog", () -> {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
		});
	}

	/** Answers the open quiz's questions from the one shown to the last; the one at place wrong (1-based) wrongly. */
	protected static void answerAll(Activity a, boolean picture, int first, int wrong) throws Exception {
		for (int n = first; n <= 6; n++) {
			String shown = n + "/6";
			await("question " + shown, () -> shown.equals(text(a, R.id.tv_learning_progress)));
			JSONObject w = word(n - 1);
			choose(a, w.getString(picture ? "name" : "meaning"), n != wrong);
			if (n == wrong) {
				later(100);
				click(a.findViewById(R.id.ll_next));
				later(300);
			} else {
				later(1300);
			}
		}
	}

	/** Taps the option whose text is (or, with right false, is not) the expected one; returns the option's place. */
	protected static int choose(Activity a, String expected, boolean right) throws Exception {
		int[] rel = {R.id.rel_options_1, R.id.rel_options_2, R.id.rel_options_3, R.id.rel_options_4};
		int[] tv = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4};
		for (int i = 0; i < 4; i++) {
			if (text(a, tv[i]).equals(expected) == right) {
				click(a.findViewById(rel[i]));
				return i + 1;
			}
		}
		throw new AssertionError("no option " + (right ? "" : "other than ") + expected);
	}

	/** The user's quiz state of that kind on unit 111 ("P" picture, "T" listening, "card"). */
	protected JSONObject quiz(String kind) throws Exception {
		return user.getJSONObject("quizzes").getJSONObject(kind + ":111");
	}

	/** The user left the quiz of that kind before question next, with every answer before it right. */
	protected void resumeAt(String kind, int next) throws Exception {
		JSONObject answers = new JSONObject();
		for (int n = 1; n < next; n++) {
			answers.put("" + n, 1);
		}
		user.put("quizzes", new JSONObject().put(kind + ":111", new JSONObject().put("next", next).put("answers", answers)));
	}

	/**
	 * Answers the shown question n (of 6) wrongly and taps next while the server can't be reached: the failure
	 * is reported and question n stays with next shown; then, with the server back, taps next again.
	 */
	protected void nextFailsThenWorks(Activity a, String kind, int n) throws Exception {
		choose(a, word(n - 1).getString("P".equals(kind) ? "name" : "meaning"), false);
		if (n < 6) {
			await("answer " + n + " submitted", () -> quiz(kind).getJSONObject("answers").optInt("" + n, -1) == 0);
		}
		later(100);
		ShadowToast.reset();
		AppConstants.MAIN_URL = "http://localhost:1/";
		click(a.findViewById(R.id.ll_next));
		later(300);
		String failed = a.getString(R.string.Abnormal_server);
		await("the failure reported", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + "/6", text(a, R.id.tv_learning_progress));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		AppConstants.MAIN_URL = base;
		click(a.findViewById(R.id.ll_next));
		later(300);
	}
}
