/*
 * Checks the update check that opening the login screen triggers, using the version and
 * AndroidUpdateVersion values that serverVersion writes into the server's app entry. Before each
 * test the server is started, UPDATE_APP and APP_UPDATE are reset, and camera and storage
 * permissions are granted. A newer version shows a dialog that can be put off, or that warns about
 * mobile data before giving up; either way APP_UPDATE ends true. A forced version keeps the dialog
 * open. A missing write grant is requested before any dialog, and an equal version shows none.
 */
package com.zalribex;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import module.common.constants.AppConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	@Before
	public void permissionsGranted() throws Exception {
		startServer();
		// These static flags outlive a single test in the same process.
		// noDialogWhenTheAppIsUpToDate treats a non-empty UPDATE_APP as the sign that the check
		// has finished.
		AppConstants.UPDATE_APP = "";
		AppConstants.APP_UPDATE = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The server reports this version; forcedFrom = the AndroidUpdateVersion (0 = not forced for version 1). */
	static void serverVersion(int version, int forcedFrom) throws Exception {
		// Writes both values into the app object of server.seed.
		JSONObject app = server.seed.getJSONObject("app");
		app.put("version", version).put("AndroidUpdateVersion", forcedFrom);
	}

	/** Opens the login screen and waits for its update check's dialog. */
	static Dialog updateDialog() throws Exception {
		Robolectric.buildActivity(Activity_login.class).setup();
		// Only the dialog matters, so the controller is dropped; the wait ends at the latest
		// dialog that is showing.
		return await("the update dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? d : null;
		});
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewerVersionOpensTheDialogWithLaterAndTheMobileDataWarning() throws Exception {
		serverVersion(5, 0);
		Dialog d = updateDialog();
		assertEquals(server.seed.getJSONObject("app").getString("note"), text(d, R.id.login_update_tv));
		// The "no" button puts the update off: the dialog closes and APP_UPDATE becomes true.
		click(d.findViewById(R.id.login_update_tv_no));
		assertFalse(d.isShowing());
		assertTrue(AppConstants.APP_UPDATE);

		// Reset so the second dialog's outcome is judged on its own.
		AppConstants.APP_UPDATE = false;
		d = updateDialog();
		click(d.findViewById(R.id.login_update_tv_ok));
		// not on Wi-Fi: first the data-size warning, then give up
		assertEquals(d.getContext().getString(R.string.Activity_login_traffic, "12.5"), text(d, R.id.login_update_tv));
		assertEquals(d.getContext().getString(R.string.give_up_announcement), text(d, R.id.login_update_tv_ok));
		click(d.findViewById(R.id.login_update_tv_ok));
		assertFalse(d.isShowing());
		assertTrue(AppConstants.APP_UPDATE);
	}

	@Test
	public void withOnlyReadStorageTheDownloadsWriteGrantIsAskedForFirst() throws Exception {
		serverVersion(5, 0);
		// Write access is denied, while read access stays granted from permissionsGranted.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity_login a = Robolectric.buildActivity(Activity_login.class).setup().get();
		ShadowActivity.PermissionsRequest asked = await("the storage request",
				() -> shadowOf(a).getLastRequestedPermission());
		// The screen should ask with request code 10002 for the write grant alone, and show no
		// dialog until the answer arrives.
		assertEquals(10002, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Delivering the grant result directly, as the system would, should show the update dialog
		// at once.
		a.onRequestPermissionsResult(10002, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aForcedUpdateCannotBePutOff() throws Exception {
		// forcedFrom 1 marks the update as forced for installed version 1, as serverVersion's
		// comment describes.
		serverVersion(5, 1);
		Dialog d = updateDialog();
		// Putting off a forced update only shows the forced-update toast. Two taps on ok still
		// leave the dialog showing and APP_UPDATE false.
		click(d.findViewById(R.id.login_update_tv_no));
		LoginTest.awaitToast(d.getContext().getString(R.string.Activity_login_forced_update));
		click(d.findViewById(R.id.login_update_tv_ok));
		click(d.findViewById(R.id.login_update_tv_ok));
		assertTrue(d.isShowing());
		assertFalse(AppConstants.APP_UPDATE);
	}

	@Test
	public void noDialogWhenTheAppIsUpToDate() throws Exception {
		serverVersion(1, 0);
		Activity_login a = Robolectric.buildActivity(Activity_login.class).setup().get();
		// The check counts as done once the progress bar is gone and UPDATE_APP holds a value;
		// only then does the lack of a dialog mean none was shown.
		await("the update check", () -> a.findViewById(R.id.progressBar_login).getVisibility() == View.GONE
				&& AppConstants.UPDATE_APP.length() > 0);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
