/*
 * Robolectric tests of where lesson screens get a unit's picture and audio. One test downloads and
 * unpacks the unit's pack with DownloadUtil, opens the spelling screen and expects a bitmap
 * picture and the audio played from the unpacked directory. It also checks that repeated
 * getLocalBitmap calls do not leave file descriptors open. The other tests either leave no
 * download or put packed .enc files that cannot be unpacked. In those cases the audio plays from
 * the network URL and no unpacked file appears. Each test first resets the shared cache state
 * through OfflineCacheTest.
 */
package com.zalribex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.download.DownloadHelper;
import com.download.ResourceUtils;
import com.download.cache.mult_thread.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;

import module.user.DownloadBean;
import module.user.JsonParser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Lesson screens take a downloaded unit's picture and audio from storage, else from the network. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest extends QuizFixture {

	@Before
	public void cacheSetUp() {
		OfflineCacheTest.resetCache();
	}

	@Test
	public void aDownloadedUnitShowsTheLocalPictureAndPlaysTheLocalAudio() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The first resource pack's path is turned into its download URL, and that URL into the
		// save directory that the spelling screen later reads from.
		DownloadBean pack = JsonParser.uploadResource_http().get(0);
		URL url = DownloadHelper.getNewUrl(pack.path);
		String dir = DownloadHelper.getSavePath(ctx, url);
		new DownloadUtil(3, dir, "111.zip", pack.path, pack.unitid, ctx).start();
		// The download is done once the unit1 directory and the word audio file both exist under
		// the save directory.
		await("the pack unpacked", () -> new File(dir + "unit1").isDirectory() && new File(dir + "audio/word.wav").isFile());

		Activity a = SpellTest.open(start(Activity_wisdom_spell.class, SpellTest.SPELL)).get();
		// A BitmapDrawable here means the picture was decoded from the unpacked file.
		assertTrue(((ImageView) a.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
		awaitPlayed(dir + "audio/word.wav");

		// taking the picture again and again leaves no file open
		long open = openFiles();
		// Twenty loads must raise the open descriptor count by fewer than 10. The margin allows
		// for unrelated files the JVM opens.
		for (int i = 0; i < 20; i++) {
			assertNotNull(ResourceUtils.getLocalBitmap(ctx, base + "images/apple.png"));
		}
		assertTrue(openFiles() < open + 10);
	}

	static long openFiles() {
		// The cast to the Unix MXBean only works on a Unix-like JVM, which gives the process's
		// open descriptor count.
		return ((com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getOpenFileDescriptorCount();
	}

	@Test
	public void packedFilesThatCannotBeUnpackedComeFromTheNetwork() throws Exception {
		String dir = DownloadHelper.getSavePath(RuntimeEnvironment.getApplication(), new URL(base + "quizii/x.zip"));
		new File(dir + "audio").mkdirs();
		new File(dir + "images").mkdirs();
		// Packed files of a few arbitrary bytes sit where a download would put them, so unpacking
		// them cannot succeed.
		Files.write(new File(dir + "audio/word.wav.enc").toPath(), new byte[] {1, 2});
		Files.write(new File(dir + "images/apple.png.enc").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		SpellTest.open(start(Activity_wisdom_spell.class, SpellTest.SPELL));
		awaitPlayed();
		// The screen still plays the network audio, and neither unpacked file is left behind.
		assertFalse(new File(dir + "audio/word.wav").exists());
		assertFalse(new File(dir + "images/apple.png").exists());
	}

	@Test
	public void withoutTheDownloadTheyComeFromTheNetwork() throws Exception {
		SpellTest.open(start(Activity_wisdom_spell.class, SpellTest.SPELL));
		awaitPlayed();
		// Without a download, getLocalBitmap finds no local picture and returns null.
		assertNull(ResourceUtils.getLocalBitmap(RuntimeEnvironment.getApplication(), base + "images/apple.png"));
	}
}
