/*
 * Checks UpdateHelper's record of installed pack versions against the pack list that
 * JsonParser.uploadResource_http fetches from the server. A submitted pack needs no update until
 * the server raises its version, and a pack never submitted needs one.
 */
package com.zalribex;

import com.download.UpdateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import module.user.DownloadBean;
import module.user.JsonParser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UpdateHelper keeps the installed packs' versions against the server's pack list. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		signIn("student2", "abcabc");
		// Clearing the static instance makes getInstance build a fresh helper, so submissions from
		// another test can't carry over.
		UpdateHelper.mUpdateHelper = null;
	}

	@Test
	public void aNewerPackNeedsAnUpdateAndAnUpdatedOrNewlyInstalledOneDoesNot() throws Exception {
		UpdateHelper h = UpdateHelper.getInstance(RuntimeEnvironment.getApplication());
		List<DownloadBean> packs = JsonParser.uploadResource_http();
		h.submit_all(Collections.singletonList(packs.get(0)));
		assertFalse(h.isNeedUpdate(packs.get(0)));

		// Raising unit 111's packVersion makes the next fetch return a newer first pack. The
		// finally block removes it so the shared server data is unchanged for other tests.
		server.find("unit", "111").put("packVersion", "2");
		try {
			DownloadBean newer = JsonParser.uploadResource_http().get(0);
			assertTrue(h.isNeedUpdate(newer));
			h.submit_object(newer);
			assertFalse(h.isNeedUpdate(newer));
		} finally {
			server.find("unit", "111").remove("packVersion");
		}

		// The second pack from the original list was never submitted, so it is expected to need an
		// update.
		DownloadBean unit2 = packs.get(1);
		assertTrue(h.isNeedUpdate(unit2));
		h.submit_object(unit2);
		assertFalse(h.isNeedUpdate(unit2));
	}
}
