/*
 * Runs the home screen's word-kingdom game under Robolectric. Tests open home, wait for the
 * wrong-word check, tap lesson 2's task and confirm the start dialog, then inspect the overlay's
 * embedded web view. The game page counts as loaded only when the shadow web view's last URL
 * equals the full file URL built from new_path, AppConstants.H5assets, a version folder and QUERY.
 * JavaScript bridge objects registered on that web view are called by reflection, so the tests
 * reach the same methods page script would. Set-up grants storage, registers free space and wipes
 * both unpacked game folders before each test.
 */
package com.zalribex;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.db.DBHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordKingdomTest extends HomeFixture {
	/**
	 * Appended to the expected game URL. page() compares the whole string, so these parameters
	 * must match what the activity appends, in the same order.
	 */
	static final String QUERY = "?uname=student1&pwd=123456&fromSource=6&loginFrom=2&targetUnit=1&targetUnitStep=11";

	@Before
	public void device() throws Exception {
		// Both storage grants are the default here. The read-only test denies the write grant
		// again to reach the permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers the external storage root with 1 << 20 (1,048,576) blocks in total, free and
		// available, so a free-space check on that path finds room to unpack.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// Removes any game unpacked by an earlier test, here and in the cache directory below, so
		// a visit starts with the bundled version "1" rather than a leftover copy.
		Activity_home.deleteDirWihtFile(new File(Environment.getExternalStorageDirectory(), AppConstants.H5assets));
		Activity_home.deleteDirWihtFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), AppConstants.H5assets));
		finish("5001", "5002", "5003", "5004", "5005", "5011", "5012");
	}

	/** Home on lesson 2, its word-kingdom task entered from the start dialog. */
	private Activity_home enterGame(Activity_home a) throws Exception {
		// The task image is on row 2 of the home list. The start dialog is then found by the id of
		// its enter button.
		click(row(a, 2).findViewById(R.id.item_wisdom_task_img));
		Dialog d = dialog(R.id.wisdom_d_start_task_enter);
		assertEquals("通过第Unit 1 Topic 1 Making friends", text(d, R.id.wisdom_start_task_tv_target));
		click(d.findViewById(R.id.wisdom_d_start_task_enter));
		// Entering is asynchronous, so this polls until the vocabulary_rel overlay turns VISIBLE
		// before returning the same activity.
		await("the game overlay", () -> a.findViewById(R.id.vocabulary_rel).getVisibility() == View.VISIBLE);
		return a;
	}

	private Activity_home openHome() throws Exception {
		Activity_home a = home().get();
		// Home is returned only after the static AppConstants.wisdom_d_wrongword flag reads true,
		// so callers tap the task after that check has run.
		await("the wrong-word check", () -> AppConstants.wisdom_d_wrongword);
		return a;
	}

	private static android.webkit.WebView web(Activity_home a) {
		// The layout holds the com.tencent.smtt.sdk WebView. Its first child is cast to the
		// platform WebView so Robolectric's shadow can report loaded URLs and registered
		// JavaScript interfaces.
		return (android.webkit.WebView) ((WebView) a.findViewById(R.id.vocabulary_webView)).getChildAt(0);
	}

	private static String page(Activity_home a, String version) throws Exception {
		String url = "file:///" + a.new_path + "/" + AppConstants.H5assets + "/" + version + "/h5/index.html" + QUERY;
		// The supplier yields null until the last loaded URL equals url exactly, so a page of
		// another version keeps the wait going.
		return await("the game page " + version, () -> url.equals(shadowOf(web(a)).getLastLoadedUrl()) ? url : null);
	}

	private static Object bridge(Activity_home a, String name, String method, Object... args) throws Exception {
		// Fetches the object registered on the web view under name; the tests use "myObj" and
		// "Android".
		Object o = shadowOf(web(a)).getJavascriptInterface(name);
		// Takes the first public method with a matching name, whatever its parameter types, so
		// args must fit that method or invoke throws.
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		// No method of that name was found: the test fails with the method name as its message.
		throw new AssertionError(method);
	}

	@Test
	public void theBundledGameIsUnpackedLoadedAndLeftThroughTheBridgeOrBack() throws Exception {
		// On the first visit the bundled game is unpacked and its page loaded from the "1" folder.
		Activity_home a = enterGame(openHome());
		page(a, "1");
		assertTrue(new File(a.new_path + "/H5assets/1/h5/updataCClientConfig.json").exists());

		// The bridge result is boxed, so this checks that checkNetWork returned Boolean true.
		assertEquals(true, bridge(a, "myObj", "checkNetWork"));
		// The new password should reach the local database: the credentials are read back and the
		// last entry must hold "654321".
		bridge(a, "myObj", "JsChangePassword", "654321");
		DBHelper db = DBHelper.getInstance(a);
		db.open();
		List<LoginBean> creds = db.getCredential();
		db.close();
		assertEquals("654321", creds.get(creds.size() - 1).password);

		// gotoQuizii hides the overlay, and the last URL loaded is the javascript:stopBgMusic()
		// call.
		bridge(a, "Android", "gotoQuizii");
		await("the game left", () -> a.findViewById(R.id.vocabulary_rel).getVisibility() == View.GONE);
		assertEquals("javascript:stopBgMusic()", shadowOf(web(a)).getLastLoadedUrl());

		// Enters again on the same activity, then leaves with a Back key press instead of the
		// bridge.
		enterGame(a);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await("the game left by Back", () -> a.findViewById(R.id.vocabulary_rel).getVisibility() == View.GONE);
	}

	@Test
	public void withOnlyReadStorageTheGameAsksForTheWriteGrantFirst() throws Exception {
		// Only the write grant is missing, so entering the game must stop at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity_home a = openHome();
		click(row(a, 2).findViewById(R.id.item_wisdom_task_img));
		click(dialog(R.id.wisdom_d_start_task_enter).findViewById(R.id.wisdom_d_start_task_enter));
		// Polls until the activity has asked for a permission and returns that request.
		ShadowActivity.PermissionsRequest asked = await("the storage request", () -> shadowOf(a).getLastRequestedPermission());
		assertEquals(0x2712, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
		// While the request is pending, the overlay stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.vocabulary_rel).getVisibility());

		// Answering with the same request code and a granted result lets the game go on to load
		// version "1".
		a.onRequestPermissionsResult(0x2712, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		page(a, "1");
	}

	@Test
	public void aNewerServerVersionIsDownloadedOnTheNextVisit() throws Exception {
		// The first visit unpacks and loads version 1. The second openHome is a new activity that
		// meets server version 2.
		Activity_home first = enterGame(openHome());
		page(first, "1");
		Activity_home again = enterGame(openHome());
		page(again, "2");
		// The downloaded config is read as UTF-8 text and must report "version" 2.
		String config = new String(Files.readAllBytes(new File(again.new_path + "/H5assets/2/h5/updataCClientConfig.json").toPath()), "UTF-8");
		assertEquals(2, new JSONObject(config).getInt("version"));
		// Installing version 2 removes the version 1 folder.
		assertFalse(new File(again.new_path + "/H5assets/1").exists());
	}
}
