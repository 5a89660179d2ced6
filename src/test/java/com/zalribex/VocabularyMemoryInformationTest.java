/*
 * Drives the vocabulary memory information screen for a term against the server, plus a
 * browser-like walk through the server's memory pages. open builds the screen from a one-record
 * MissionUserCardByUserId and waits until its progress text appears. study follows the pages'
 * links in one cookie session and then saves, which changes the user's stored memory record. post
 * calls server endpoints, with the signed-in session as the cookie. Tests reopen the screen to see
 * progress, speed, time and the chest image change, and tap its buttons to check dialogs, the
 * pages opened, and a coin award granted once per complete term.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VocabularyMemoryInformationTest extends AppTest {
	/**
	 * The pre-test page for user LK101 and program 7A, relative to base. study starts here, and
	 * the start button is expected to open it.
	 */
	static final String PRE_TEST = "Mintel/memoryphone/alert-pre-test.jsp?userId=LK101&programName=7A";
	String jid;

	@Before
	public void fresh() throws Exception {
		startServer();
		// Removing memory and coins gives every test an unstudied term and no coin balance.
		server.users.get("student1").remove("memory");
		server.users.get("student1").remove("coins");
		jid = signIn("student1", "123456");
	}

	/** The memory screen for the plan's term (record termName/termEnName), loaded. */
	static ActivityController<Activity_wisdom_vocabulary_memory_information> open(String program) throws Exception {
		// Only termName and termEnName are set. The pages' programName is expected to come from
		// termEnName, so "7A" gives programName=7A.
		record_ r = new record_();
		r.termName = "Grade 7 Term 1";
		r.termEnName = program;
		MissionUserCardByUserId card = new MissionUserCardByUserId();
		card.records = new ArrayList<>();
		card.records.add(r);
		// position is passed as the string "0", which selects the only record.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_wisdom_vocabulary_memory_information.class)
				.putExtra("missionUserCardByUserId", card).putExtra("position", "0");
		ActivityController<Activity_wisdom_vocabulary_memory_information> c =
				Robolectric.buildActivity(Activity_wisdom_vocabulary_memory_information.class, i).setup();
		// text_progress stays empty until the record loads, so any text means the screen has its
		// data.
		await("the record", () -> text(c.get(), R.id.text_progress).length() > 0);
		return c;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Identifies the chest image by the drawable resource it was created from, for example
	 * R.drawable.closing.
	 */
	static int chest(android.app.Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.activity_word_image)).getDrawable()).getCreatedFromResId();
	}

	static void tap(View v) throws Exception {
		click(v);
		// Every tap is followed by later(200) before any assertion looks at the result.
		later(200);
	}

	/** What a web view does on the memory pages: opens the pre-test, takes it, views n words, saves. */
	static void study(int words) throws Exception {
		// No cookie is sent on the first request. After that, the first Set-Cookie value is sent
		// on every request, so all pages belong to one session.
		String cookie = null;
		String page = PRE_TEST;
		for (int seen = 0; ; ) {
			HttpURLConnection c = (HttpURLConnection) new URL(base + page).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			String html = read(c.getInputStream());
			if (c.getHeaderField("Set-Cookie") != null) {
				// Keeps only the name=value part before the first semicolon.
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			// Follows the first link on each page whose href starts with "/".
			Matcher m = Pattern.compile("href=\"/([^\"]+)\"").matcher(html);
			// Stops when a page has no link, or when a "seen=" link appears after `words` of them
			// were followed. seen++ compares before incrementing, so study(3) follows three word
			// links and stops at the fourth. Because && binds tighter than ||, other links are
			// always followed and don't count.
			if (!m.find() || m.group(1).contains("seen=") && seen++ == words) {
				break;
			}
			page = m.group(1);
		}
		// Saving with the same cookie is what commits the session; the reply must contain the save
		// confirmation text.
		HttpURLConnection save = (HttpURLConnection) new URL(base + "Mintel/memoryphone/phone-savesession.jsp").openConnection();
		save.setRequestProperty("Cookie", cookie);
		assertTrue(read(save.getInputStream()).contains("已保存"));
	}

	static String read(InputStream in) {
		// The "\\A" delimiter makes next() return the whole stream, and an empty stream gives "".
		Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return sc.hasNext() ? sc.next() : "";
	}

	/**
	 * Sends a POST with no body. Tests pass jid as the cookie, or null for a request without a
	 * session.
	 */
	static JSONObject post(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return new JSONObject(read(c.getInputStream()));
	}

	@Test
	public void informationShowsTermProgressWordsSpeedTimeAndChestState() throws Exception {
		// Before any study the term shows 0%, 12 words in total, zero speed and time, and a chest
		// that is not yet openable.
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		assertEquals("Grade 7 Term 1", text(a, R.id.text_book_name));
		assertEquals("0%", text(a, R.id.text_progress));
		assertEquals("12", text(a, R.id.total_number_words));
		assertEquals("0新词/小时", text(a, R.id.Learning_speed));
		assertEquals("0时0分", text(a, R.id.Learning_new_words));
		assertEquals(R.drawable.no_opening, chest(a));

		study(12);
		// After all 12 words, 5400 seconds spent on term 11 should read 1h30m, and 12 words over
		// 1.5 hours gives 8 new words an hour.
		server.users.get("student1").getJSONObject("memory").getJSONObject("11").put("spent", 5400);
		a = open("7A").get();
		assertEquals("100%", text(a, R.id.text_progress));
		assertEquals("8新词/小时", text(a, R.id.Learning_speed));
		assertEquals("1时30分", text(a, R.id.Learning_new_words));
		Activity_wisdom_vocabulary_memory_information closing = a;
		// The chest state arrives after the record, so it is awaited.
		assertEquals(R.drawable.closing, (int) await("closed chest", () -> chest(closing) == R.drawable.closing ? chest(closing) : null));

		// Claiming through the endpoint directly is enough for a reopened screen to show the
		// opened chest.
		assertEquals("true", post("achievement/addCoinsForMintel?totalNum=12&termId=11", jid).getString("success"));
		Activity_wisdom_vocabulary_memory_information opened = open("7A").get();
		await("open chest", () -> chest(opened) == R.drawable.opening);
	}

	@Test
	public void startMemoryShowsTheTipFirstTimeThenOpensThePreTest() throws Exception {
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		// The first start shows a tip dialog. Its OK button should open the memory page with the
		// pre-test URL, the save URL and the term name as extras.
		tap(a.findViewById(R.id.button_start_memory));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertNotNull(tip.findViewById(R.id.dialog_word_first_OK));
		tap(tip.findViewById(R.id.dialog_word_first_OK));
		Intent page = nextActivity();
		assertEquals(Activity_wisdom_vocabulary_memory.class.getName(), page.getComponent().getClassName());
		assertEquals(base + PRE_TEST, page.getStringExtra("URL"));
		assertEquals(base + "Mintel/memoryphone/phone-savesession.jsp", page.getStringExtra("memoryUrl"));
		assertEquals("Grade 7 Term 1", page.getStringExtra("termName"));
		assertTrue(read(new URL(page.getStringExtra("URL")).openStream()).contains("完成测试"));

		study(3);
		a = open("7A").get();
		// Clearing earlier dialogs means a null latest dialog proves that no tip appeared once
		// words had been studied.
		ShadowDialog.reset();
		tap(a.findViewById(R.id.button_start_memory));
		assertEquals(base + PRE_TEST, nextActivity().getStringExtra("URL"));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void masterWordsTellsWhenThePageIsMissingElseOpensIt() throws Exception {
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		// With nothing studied the button only toasts. After two words it opens the WordDisplay
		// page for the same user and program.
		tap(a.findViewById(R.id.button_master_word));
		await("toast", () -> "暂无可掌握的单词".equals(ShadowToast.getTextOfLatestToast()));

		study(2);
		a = open("7A").get();
		tap(a.findViewById(R.id.button_master_word));
		Intent page = nextActivity();
		assertEquals(base + "Mintel/memoryphone/WordDisplay.jsp?username=LK101&program=7A", page.getStringExtra("URL"));
		assertTrue(read(new URL(page.getStringExtra("URL")).openStream()).contains("apple"));
	}

	@Test
	public void chestNotYetThenClaimsCoinsOnceThenAlreadyReceived() throws Exception {
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		// Before the term is complete, tapping the chest shows the dialog containing
		// dialog_word_tv_bebalkedof.
		tap(a.findViewById(R.id.activity_word_image));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_tv_bebalkedof));

		study(12);
		Activity_wisdom_vocabulary_memory_information full = open("7A").get();
		await("closed chest", () -> chest(full) == R.drawable.closing);
		tap(full.findViewById(R.id.activity_word_image));
		Dialog award = await("award", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_to_tv_number) != null
				? ShadowDialog.getLatestDialog() : null);
		assertEquals("恭喜获得60向日葵币", ((TextView) award.findViewById(R.id.dialog_word_to_tv_number)).getText().toString());
		// After the award the panel animation has to reach panelIndex 8 with animation8 started
		// before the chest shows as opened.
		await("the eight panels animated", () -> full.panelIndex >= 8 && full.animation8.hasStarted());
		assertEquals(R.drawable.opening, chest(full));
		assertEquals(60, server.users.get("student1").getInt("coins"));

		// On a reopened screen the chest shows the already-received dialog, a repeat claim is
		// refused, and the balance stays at 60.
		a = open("7A").get();
		tap(a.findViewById(R.id.activity_word_image));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_can_tv_bebalkedof));
		assertEquals("false", post("achievement/addCoinsForMintel?totalNum=12&termId=11", jid).getString("success"));
		assertEquals(60, server.users.get("student1").getInt("coins"));
	}

	@Test
	public void aClaimThatGetsNoAnswerAwardsNothingAndTheNextClaimDoes() throws Exception {
		study(12);
		Activity_wisdom_vocabulary_memory_information full = open("7A").get();
		await("closed chest", () -> chest(full) == R.drawable.closing);
		// The socket takes the claim's connection and closes it without replying. The 10-second
		// timeout keeps accept from blocking forever if no request comes.
		try (ServerSocket down = new ServerSocket(0)) {   // the connection drops before any answer
			down.setSoTimeout(10000);
			AppConstants.MAIN_URL = "http://localhost:" + down.getLocalPort() + "/";
			tap(full.findViewById(R.id.activity_word_image));
			down.accept().close();
		}
		AppConstants.MAIN_URL = base;
		// The dropped claim stored no coins, so the next tap, back on the real server, still
		// awards the full 60.
		assertFalse(server.users.get("student1").has("coins"));
		tap(full.findViewById(R.id.activity_word_image));
		await("award", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_to_tv_number) != null);
		assertEquals(60, server.users.get("student1").getInt("coins"));
	}

	@Test
	public void aTermNameWithASpaceGoesIntoThePageAddressEncoded() throws Exception {
		// The space in termEnName is expected to appear in the page address percent-encoded as
		// %20.
		Activity_wisdom_vocabulary_memory_information a = open("Grade 7A").get();
		tap(a.findViewById(R.id.button_start_memory));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_word_first_OK));
		assertEquals(base + "Mintel/memoryphone/alert-pre-test.jsp?userId=LK101&programName=Grade%207A",
				nextActivity().getStringExtra("URL"));
	}

	@Test
	public void backReturnsHome() throws Exception {
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		tap(a.findViewById(R.id.imageViewback));
		assertTrue(a.isFinishing());
	}

	@Test
	public void coinsOnlyForACompleteTermAndAnExpiredSessionGoesToLogin() throws Exception {
		// With 11 of 12 words studied, the claim is refused and isReceive stays "0". The 12th word
		// then makes the term complete.
		study(11);
		assertEquals("false", post("achievement/addCoinsForMintel?totalNum=12&termId=11", jid).getString("success"));
		assertEquals("0", post("achievement/isReceive?termId=11", jid).getString("isReceive"));
		study(1);
		Activity_wisdom_vocabulary_memory_information a = open("7A").get();
		await("closed chest", () -> chest(a) == R.drawable.closing);
		// The session key is the part of jid after '='. Removing it expires the session, so the
		// claim should send the user to login with LONGIN "otherLogin" and award nothing.
		server.sessions.remove(jid.substring(jid.indexOf('=') + 1));
		tap(a.findViewById(R.id.activity_word_image));
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
		assertFalse(server.users.get("student1").has("coins"));
	}

	@Test
	public void unknownProgramShowsNotYetStudied() throws Exception {
		// A program with no stored record shows 0%, the not-yet-studied text, and no master-words
		// button.
		Activity_wisdom_vocabulary_memory_information a = open("XX").get();
		assertEquals("0%", text(a, R.id.text_progress));
		assertEquals("暂未学习", text(a, R.id.total_number_words));
		assertEquals(View.GONE, a.findViewById(R.id.button_master_word).getVisibility());
	}
}
