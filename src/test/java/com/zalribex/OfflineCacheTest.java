/*
 * Robolectric tests of the offline-download screen, which loads a tree of versions, terms and
 * units from the fixture's server and shows it under three tabs: to choose, downloading and
 * downloaded. Much of its state is static in CacheObjectUtils, DownloadHelper, CacheParentAdapter,
 * AppConstants and UpdateHelper, so every test starts from resetCache. Helpers open the screen,
 * expand the first version, tick units under its first term and read the download button, whose
 * label starts "Download N". Downloads write to the shadow external storage, so tests check files
 * under its "quizii" folder.
 */
package com.zalribex;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.download.DownloadHelper;
import com.download.UpdateHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.CacheParentAdapter;
import com.download.cache.fragment.Activity_CacheTab;
import com.download.cache.mult_thread.DownloadUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import module.common.constants.AppConstants;
import module.user.DownloadBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The offline-download screen: choosing units, downloading them, deleting them, leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest extends QuizFixture {

	@Before
	public void cacheSetUp() {
		resetCache();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** The screen's shared state as a fresh app start leaves it. */
	static void resetCache() {
		CacheObjectUtils.clearDownloadList();
		CacheObjectUtils.clearDeleteList();
		CacheObjectUtils.clearCachingDataList();
		CacheObjectUtils.clearDownloadUtils();
		CacheObjectUtils.clearParentDatas();
		CacheObjectUtils.clearChildDatas();
		CacheObjectUtils.setIsReloadDownloadDatas(true);
		DownloadHelper.clearDownloadResoucesDatas();
		CacheParentAdapter.mParentItem = -1;
		CacheParentAdapter.mbShowChild = false;
		AppConstants.setcacheblen(false);
		UpdateHelper.mUpdateHelper = null;
	}

	static Activity open() throws Exception {
		Activity a = Robolectric.buildActivity(Activity_CacheTab.class).setup().get();
		await("the version list", () -> list(a, R.id.cache_listView).getVisibility() == View.VISIBLE);
		return a;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row of the list's first version, expanded with a tap when needed. */
	static ViewGroup expanded(ListView l) {
		// There are at most two tries: a row that already shows children is returned; otherwise
		// the first item is clicked to expand it and the row is built again. After two tries the
		// row is returned as it stands.
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) l.getAdapter().getView(0, null, l);
			if (((ViewGroup) row.findViewById(R.id.cache_children)).getChildCount() > 0) {
				return row;
			}
			l.performItemClick(null, 0, 0);
		}
		return (ViewGroup) l.getAdapter().getView(0, null, l);
	}

	/** The list of the tab just chosen, once it is shown. */
	static ListView tab(Activity a, int id) throws Exception {
		// await returns the list once it is there.
		return await("the tab's list", () -> list(a, id));
	}

	/** The tick box of the unit at that place under the first version's first term. */
	static CheckBox unit(ListView l, int k) {
		// The path runs from the version row to its children, the first term, that term's
		// children, the k-th unit and its tick box.
		ViewGroup term = (ViewGroup) ((ViewGroup) expanded(l).findViewById(R.id.cache_children)).getChildAt(0);
		return (CheckBox) ((ViewGroup) term.findViewById(R.id.cache_children)).getChildAt(k).findViewById(R.id.cache_check);
	}

	/** Ticks unit 111 (and, with both, 112) and downloads. */
	static void download(Activity a, boolean both) throws Exception {
		ListView l = list(a, R.id.cache_listView);
		click(unit(l, 0));
		if (both) {
			click(unit(l, 1));
		}
		// The label must show the tick count before the button is pressed.
		await("the count", () -> text(a, R.id.btn_download_ok).startsWith("Download " + (both ? 2 : 1)));
		click(a.findViewById(R.id.btn_download_ok));
	}

	/** How many tabs the screen shows at once. */
	static int shownTabs(Activity a) {
		// Tabs are the direct children of tab_content; only visible ones are counted.
		ViewGroup content = a.findViewById(R.id.tab_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	static File unitDir() {
		return new File(Environment.getExternalStorageDirectory(), "quizii/unit1");
	}

	@Test
	public void choosingLoadsTheTreeCountsTicksAndCancelClearsThem() throws Exception {
		Activity a = open();
		// cacheblen is true once the version list has loaded.
		assertTrue(AppConstants.cacheblen);
		ListView l = list(a, R.id.cache_listView);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("PEP English", text(expanded(l), R.id.cache_name));
		ViewGroup terms = expanded(l).findViewById(R.id.cache_children);
		assertEquals("Grade 7 Term 1", text(terms.getChildAt(0), R.id.cache_name));
		assertEquals("Unit 1 Topic 1 Making friends", text(
				((ViewGroup) terms.getChildAt(0).findViewById(R.id.cache_children)).getChildAt(0), R.id.cache_name));

		// Pressing download with nothing ticked queues nothing and leaves the first tab chosen.
		click(a.findViewById(R.id.btn_download_ok));
		assertEquals(0, CacheObjectUtils.getCachingDataList().size());
		assertTrue(((RadioButton) a.findViewById(R.id.cache_one)).isChecked());

		click(unit(l, 0));
		click(unit(l, 1));
		// The label's size is the sum of every listed pack's size in bytes, cut to whole megabytes
		// by two integer divisions: 3,500,000 bytes gives 3417 KB and then 3 M.
		long bytes = 0;
		for (DownloadBean b : DownloadHelper.getDownloadResoucesDatas()) {
			bytes += Long.parseLong(b.size);
		}
		final String two = "Download 2 units (" + bytes / 1024 / 1024 + "M)";
		await("the count of two", () -> text(a, R.id.btn_download_ok).equals(two));
		// Cancel unticks every unit and resets both the label and the download list.
		click(a.findViewById(R.id.btn_download_cancel));
		assertEquals("Download 0 units (0M)", text(a, R.id.btn_download_ok));
		assertFalse(unit(l, 0).isChecked());
		assertFalse(unit(l, 1).isChecked());
		assertEquals(0, CacheObjectUtils.getDownloadList().size());
	}

	@Test
	public void downloadStartsAtMostFourShowsProgressAndMovesFinishedUnitsToDownloaded() throws Exception {
		// three packs already downloading elsewhere: only one more may start, the other waits
		for (int i = 0; i < 3; i++) {
			CacheObjectUtils.addDownloadUtils(new DownloadUtil(3, "/x/", "x.zip", base + "none", "90" + i, RuntimeEnvironment.getApplication()));
		}
		Activity a = open();
		download(a, true);
		assertTrue(((RadioButton) a.findViewById(R.id.cache_two)).isChecked());
		assertEquals(2, CacheObjectUtils.getCachingDataList().size());
		// Four running utils are the three added above plus unit 111's; 112 gets none and waits.
		assertEquals(4, CacheObjectUtils.getDownloadUtils().size());
		assertNull(CacheObjectUtils.query_DluObj(112));
		ListView caching = tab(a, R.id.caching_listView);
		ListAdapter ad = caching.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, caching);
			// Rows are named from version, term and unit; the state is a percentage while running,
			// or "Waiting".
			assertTrue(text(row, R.id.caching_name).matches("PEP English Grade 7 Term 1 unit[12]"));
			assertTrue(text(row, R.id.caching_state).matches("\\d+%|Waiting"));
		}

		// A finished unit's util is removed and its pack unpacked into unit1, with its image under
		// images.
		await("unit 1 downloaded", () -> CacheObjectUtils.query_DluObj(111) == null && unitDir().isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "quizii/images/apple.png").isFile());
		// Once downloaded, the first pack needs no update.
		assertFalse(UpdateHelper.getInstance(a).isNeedUpdate(DownloadHelper.getDownloadResoucesDatas().get(0)));
		await("unit 2 downloaded", () -> CacheObjectUtils.getCachingDataList().isEmpty());
		// The clock is moved 600 ms on before the empty view is checked.
		later(600);
		assertEquals(View.VISIBLE, a.findViewById(R.id.caching_empty).getVisibility());

		click(a.findViewById(R.id.cache_three));
		ListView ok = tab(a, R.id.cache_ok_listView);
		assertEquals(1, ok.getAdapter().getCount());
		// Both units now sit under the first term of the downloaded tab.
		assertEquals(2, ((ViewGroup) ((ViewGroup) ((ViewGroup) expanded(ok).findViewById(R.id.cache_children))
				.getChildAt(0)).findViewById(R.id.cache_children)).getChildCount());
	}

	@Test
	public void deletingADownloadedUnitRemovesOnlyItsOwnFilesAndUnticksIt() throws Exception {
		Activity a = open();
		download(a, true);
		File sd = Environment.getExternalStorageDirectory();
		await("both units downloaded", () -> CacheObjectUtils.getCachingDataList().isEmpty() && new File(sd, "quizii/unit2").isDirectory());
		click(a.findViewById(R.id.cache_three));
		ListView ok = tab(a, R.id.cache_ok_listView);
		click(unit(ok, 0));
		click(a.findViewById(R.id.cache_ok_delete));
		// Deleting unit 111 removes its folder, its zip and its image.
		assertFalse(unitDir().exists());
		assertFalse(new File(sd, "quizii/111.zip").exists());
		assertFalse(new File(sd, "quizii/images/apple.png").exists());
		// unit 2 stays downloaded with its files, the audio both packs hold among them
		assertTrue(new File(sd, "quizii/unit2").isDirectory());
		assertTrue(new File(sd, "quizii/audio/word.wav").isFile());
		assertEquals(1, ((ViewGroup) ((ViewGroup) ((ViewGroup) expanded(ok).findViewById(R.id.cache_children))
				.getChildAt(0)).findViewById(R.id.cache_children)).getChildCount());

		// Back on the first tab the deleted unit is unticked and the count is zero; ticking it
		// again counts one.
		click(a.findViewById(R.id.cache_one));
		ListView l = tab(a, R.id.cache_listView);
		// later(0) runs posted work before the tick is read.
		later(0);
		assertFalse(unit(l, 0).isChecked());
		assertTrue(text(a, R.id.btn_download_ok).startsWith("Download 0"));
		click(unit(l, 0));
		await("one unit counted", () -> text(a, R.id.btn_download_ok).startsWith("Download 1"));

		click(a.findViewById(R.id.cache_three));
		click(unit(tab(a, R.id.cache_ok_listView), 0));
		click(a.findViewById(R.id.cache_ok_delete));
		// ok still refers to the downloaded list from earlier, and its adapter is now empty.
		assertEquals(0, ok.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cache_ok_empty).getVisibility());
	}

	@Test
	public void leavingIsRefusedWhileTheListLoadsAndAllowedAfter() throws Exception {
		// server.hold keeps the version-list answer back until the latch is counted down, so the
		// screen stays loading.
		java.util.concurrent.CountDownLatch loading = server.hold("english/listVersion");
		Activity a = Robolectric.buildActivity(Activity_CacheTab.class).setup().get();
		// While loading, back is refused with a toast and the tab change does nothing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		later(0);
		assertEquals("Still loading, please wait.", ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.cache_two));
		assertTrue(((RadioButton) a.findViewById(R.id.cache_one)).isChecked());
		assertFalse(a.isFinishing());
		// Releasing the held answer lets the load finish, after which the back button leaves the
		// screen.
		loading.countDown();
		await("the version list", () -> AppConstants.cacheblen);
		click(a.findViewById(R.id.imageViewback));
		later(300);
		assertTrue(a.isFinishing());
	}

	@Test
	public void tooLittleSpaceRefusesAndAVersionWithoutTermsStillEndsTheLoad() throws Exception {
		// A version with no terms is added to the seed and removed again in finally, so later
		// tests see the seed as before.
		JSONArray vs = server.seed.getJSONArray("versions");
		vs.put(new JSONObject().put("id", "9").put("name", "Empty").put("terms", new JSONArray()));
		try {
			Activity a = open();
			assertEquals(2, list(a, R.id.cache_listView).getAdapter().getCount());
			// With only 10 blocks free, the one-unit download no longer fits.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
			download(a, false);
			later(0);
			assertEquals("Not enough storage space.", ShadowToast.getTextOfLatestToast());
			assertNull(CacheObjectUtils.query_DluObj(111));
			assertTrue(((RadioButton) a.findViewById(R.id.cache_one)).isChecked());
		} finally {
			vs.remove(vs.length() - 1);
		}
	}

	@Test
	public void aPackWhosePathIsNotAnAddressIsListedButNotDownloaded() throws Exception {
		Activity a = open();
		// The first pack's path is set to a relative file path; its unit is then not counted, and
		// only 112 is queued.
		DownloadHelper.getDownloadResoucesDatas().get(0).path = "quizii/111.zip";
		ListView l = list(a, R.id.cache_listView);
		click(unit(l, 0));
		click(unit(l, 1));
		await("the count of one", () -> text(a, R.id.btn_download_ok).startsWith("Download 1"));
		click(a.findViewById(R.id.btn_download_ok));
		assertEquals(1, CacheObjectUtils.getCachingDataList().size());
		assertEquals("112", CacheObjectUtils.getCachingDataList().get(0).unitid);
		await("unit 2 downloaded", () -> CacheObjectUtils.getCachingDataList().isEmpty());
	}

	@Test
	public void turningTheScreenKeepsOneTabShown() throws Exception {
		ActivityController<Activity_CacheTab> c = Robolectric.buildActivity(Activity_CacheTab.class).setup();
		await("the version list", () -> list(c.get(), R.id.cache_listView).getVisibility() == View.VISIBLE);
		click(c.get().findViewById(R.id.cache_three));
		// recreate rebuilds the activity as a screen turn does; the chosen tab must come back,
		// shown alone.
		Activity a = c.recreate().get();
		later(0);
		assertEquals(1, shownTabs(a));
		assertTrue(((RadioButton) a.findViewById(R.id.cache_three)).isChecked());
		assertTrue(a.findViewById(R.id.cache_ok_listView).isShown());
		click(a.findViewById(R.id.cache_one));
		later(0);
		assertEquals(1, shownTabs(a));
		assertTrue(a.findViewById(R.id.cache_listView).isShown());
	}

	@Test
	public void aLoadWithNoTermsOrNoVersionsEndsAndTheScreenCanBeLeft() throws Exception {
		JSONArray vs = server.seed.getJSONArray("versions");
		try {
			// The seed's versions are swapped for one version without terms, then for none;
			// finally puts the original array back.
			server.seed.put("versions", new JSONArray().put(new JSONObject().put("id", "9").put("name", "Empty").put("terms", new JSONArray())));
			Activity a = open();
			assertEquals(1, list(a, R.id.cache_listView).getAdapter().getCount());
			click(a.findViewById(R.id.imageViewback));
			later(300);
			assertTrue(a.isFinishing());

			resetCache();
			server.seed.put("versions", new JSONArray());
			Activity b = Robolectric.buildActivity(Activity_CacheTab.class).setup().get();
			// With no versions the list stays empty, so the hidden progress bar is what shows the
			// load has ended.
			await("the load ended", () -> b.findViewById(R.id.progressBar_cache_list).getVisibility() == View.GONE);
			click(b.findViewById(R.id.imageViewback));
			later(300);
			assertTrue(b.isFinishing());
		} finally {
			server.seed.put("versions", vs);
		}
	}
}
