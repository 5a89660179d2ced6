/*
 * Robolectric tests for the chain-practice screen, Activity_Chain_Practice_Learn, using
 * QuizFixture's signed-in user and stub server. chain() builds the screen's intent from a word id,
 * the header word, one flag extra per tab and a starting location. The tests check which tabs
 * show, which page opens and the rows each of the six pages receives, plus the formation rows'
 * panel and tab clicks. They also cover a failed load, receiver registration across resume and
 * back, a missing word id, and the two session-loss paths to login.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chain practice, started as nothing in the app starts it: a word id, its header word, the tab flags, the first tab. */
@RunWith(RobolectricTestRunner.class)
public class ChainPracticeTest extends QuizFixture {

	@Before
	public void chainSetUp() {
		// QuizFixture's user and the static AppConstants.relogin are both cleared, so only the
		// test that sets relogin sees it.
		user.remove("relogin");
		AppConstants.relogin = false;
	}

	/**
	 * Flags are string extras; in these tests sentence_pattern's "0" hides its tab. With location
	 * "3" the first test finds page 1 open and the formation tab selected.
	 */
	static Intent chain(String wordId, String location) {
		return new Intent(RuntimeEnvironment.getApplication(), Activity_Chain_Practice_Learn.class).putExtra("wordId", wordId)
				.putExtra("word", "apple").putExtra("meaning", "2").putExtra("formation", "3")
				.putExtra("sentence_pattern", "0").putExtra("synonym", "6").putExtra("grammar", "7")
				.putExtra("collocation", "8").putExtra("location", location);
	}

	/** The list of the pager's page at that place, once its rows came. */
	static ListView page(Activity a, int i) throws Exception {
		// Polls because each page fills its list only after its own server request returns.
		ViewPager p = (ViewPager) a.findViewById(R.id.view_pager);
		return await("page " + i + "'s rows", () -> {
			// The fragment's view is null until that fragment has created it, which keeps the poll
			// going.
			View v = ((FragmentPagerAdapter) p.getAdapter()).getItem(i).getView();
			ListView l = v == null ? null : (ListView) v.findViewById(R.id.list_chain);
			// Null keeps await polling; a list is returned once it has an adapter and at least one
			// laid-out row.
			return l != null && l.getAdapter() != null && l.getChildCount() > 0 ? l : null;
		});
	}

	/**
	 * i counts laid-out child rows, not adapter positions.
	 */
	static String row(ListView l, int i, int id) {
		return ((TextView) l.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void flaggedTabsShowEachTypesRowsAndTabsTurnThePage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("1001", "3")).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		assertEquals("apple", text(a, R.id.textViewheader));
		// Page indexes seen below: 0 meaning, 1 formation, 3 synonym, 5 collocation; page 2 exists
		// even though its tab is hidden.
		assertEquals(1, pager.getCurrentItem());
		// 0xff1cb0f6 is the selected-tab text colour and 0xff666666 the unselected one, as the
		// tab-click checks at the end show.
		assertEquals(0xff1cb0f6, ((TextView) a.findViewById(R.id.image_formation)).getCurrentTextColor());
		for (int id : new int[]{R.id.image_meaning, R.id.image_formation, R.id.image_synonym, R.id.image_grammar,
				R.id.image_collocation}) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		// sentence_pattern's "0" hides only its tab, while page 2 still loads rows.
		assertEquals(View.GONE, a.findViewById(R.id.image_sentence_pattern).getVisibility());

		assertEquals("苹果", row(page(a, 0), 0, R.id.text_meaning));
		ListView formation = page(a, 1);
		assertEquals(2, formation.getAdapter().getCount());
		assertEquals("pine", row(formation, 0, R.id.text_subWordPrefix));
		assertEquals("apple", row(formation, 0, R.id.text_subWord));
		assertEquals("a slice of pineapple", row(formation, 0, R.id.text_example));
		assertEquals("An apple a day keeps the doctor away.", row(page(a, 2), 0, R.id.text_example));
		// Two spaces separate the word from its meaning in synonym and collocation rows.
		assertEquals("fruit  水果", row(page(a, 3), 0, R.id.text_synonym));
		// The second row of page 4 keeps a trailing space after its suffix.
		assertEquals("s ", row(page(a, 4), 1, R.id.text_subWordSuffix));
		// The adapter count of three is checked, not the number of laid-out children.
		assertEquals(3, page(a, 5).getAdapter().getCount());
		assertEquals("apple pie  苹果派", row(page(a, 5), 0, R.id.text_collocation));

		// a formation row opens and closes its panel
		click(formation.getChildAt(0).findViewById(R.id.image_model));
		// Lets 50 ms of main-thread work run before the panel is checked.
		later(50);
		assertEquals(View.VISIBLE, formation.getChildAt(0).findViewById(R.id.lin_model).getVisibility());
		// Only the tapped row's panel opens; row 1 stays hidden.
		assertEquals(View.GONE, formation.getChildAt(1).findViewById(R.id.lin_model).getVisibility());
		click(formation.getChildAt(0).findViewById(R.id.image_model));
		later(50);
		assertEquals(View.GONE, formation.getChildAt(0).findViewById(R.id.lin_model).getVisibility());

		click(a.findViewById(R.id.image_synonym));
		assertEquals(3, pager.getCurrentItem());
		assertEquals(0xff1cb0f6, ((TextView) a.findViewById(R.id.image_synonym)).getCurrentTextColor());
		// The formerly selected formation tab returns to the unselected colour.
		assertEquals(0xff666666, ((TextView) a.findViewById(R.id.image_formation)).getCurrentTextColor());
	}

	@Test
	public void aFormationRowWithoutAnExampleShowsNone() throws Exception {
		Activity a = Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("1002", "3")).setup().get();
		ListView formation = page(a, 1);
		assertEquals("book", row(formation, 0, R.id.text_subWord));
		// Word 1002's formation row has no example and shows an empty string.
		assertEquals("", row(formation, 0, R.id.text_example));
	}

	@Test
	public void aFailedLoadHidesEachPagesSpinnerAndSaysSo() throws Exception {
		// An address expected to refuse connections, so every page's request fails.
		AppConstants.MAIN_URL = "http://localhost:1/";
		Activity a = Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("1001", "3")).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.view_pager);
		// All six pages, including the one whose tab is hidden, must hide their spinner after the
		// failure.
		for (int i = 0; i < 6; i++) {
			int k = i;
			await("page " + i + "'s spinner hidden", () -> {
				View v = ((FragmentPagerAdapter) p.getAdapter()).getItem(k).getView();
				return v != null && v.findViewById(R.id.lin_progressBarspin).getVisibility() == View.GONE;
			});
		}
		// Only the latest toast is checked, and it must be Please_check.
		assertEquals(a.getString(R.string.Please_check), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachResumeRegistersTheTimeReceiversOnceAndBackReleasesThem() throws Exception {
		ActivityController<Activity_Chain_Practice_Learn> c = Robolectric.buildActivity(Activity_Chain_Practice_Learn.class,
				chain("1001", "2")).setup();
		// A pause and resume after setup's resume, making two resumes in total.
		c.pause().resume();
		// Two of the screen's own receivers, each counted once, not once per resume.
		assertEquals(2, receivers());
		// Back key-down finishes the screen; the count after destroy shows that every receiver is
		// released.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	/** Registrations of the chain screen's own receivers. */
	private static int receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counts only receivers whose class is nested in the chain screen, so receivers from
			// other code are ignored.
			n += w.getBroadcastReceiver().getClass().getEnclosingClass() == Activity_Chain_Practice_Learn.class ? 1 : 0;
		}
		return n;
	}

	@Test
	public void missingWordIdFinishesTheScreen() {
		// A missing wordId extra and an empty one both finish the screen during setup.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), Activity_Chain_Practice_Learn.class);
		assertTrue(Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, none).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("", "2")).setup().get().isFinishing());
	}

	@Test
	public void unknownSessionGoesToLoginAndReloginKeepsTheLicenceCheck() throws Exception {
		String jid = RuntimeEnvironment.getApplication().getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
		// With relogin set on QuizFixture's user, the screen goes to login without the otherLogin
		// mark.
		user.put("relogin", true);
		Activity a = Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("1001", "2")).setup().get();
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		// The missing LONGIN extra separates this path from the lost-session path below.
		assertFalse(login.hasExtra("LONGIN"));
		// On this path the stored jid is left unchanged.
		assertEquals(jid, a.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", ""));

		// Dropping every server session makes the stored jid unknown, so the next screen starts
		// login with LONGIN set to otherLogin.
		server.sessions.clear();
		Robolectric.buildActivity(Activity_Chain_Practice_Learn.class, chain("1001", "2")).setup();
		Intent other = nextActivity();
		assertEquals(Activity_login.class.getName(), other.getComponent().getClassName());
		assertEquals("otherLogin", other.getStringExtra("LONGIN"));
	}
}
