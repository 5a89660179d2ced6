/*
 * Checks the test server's wrong-word rules through raw form POSTs carrying the stored session
 * cookie, with no screen involved, and then how the app reacts to a lost session. words() joins
 * the names in a listWrongWord result with commas, for type "master" or "no_master", and gives ""
 * when none are listed. A review question is requested by seqNo, beginning with -1, and its answer
 * is submitted against the same seqNo. The tests read student1's JSON record directly to check
 * levels and today's review count.
 */
package com.zalribex;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import module.common.constants.AppConstants;
import module.service.MyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WrongWordRulesTest extends WrongWordsFixture {

	private String words(String type) throws Exception {
		// Reads the "results" array of the listing for the given type.
		JSONArray rs = post("english/listWrongWord", "type=" + type).getJSONArray("results");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rs.length(); i++) {
			b.append(i > 0 ? "," : "").append(rs.getJSONObject(i).getString("name"));
		}
		return b.toString();
	}

	@Test
	public void reviewsMoveLevelsMasterAtFiveAndCountTowardTodaysTask() throws Exception {
		wrong("1001", "111", "P").put("level", 4);
		wrong("1002", "111", "S");
		// Today's task counts the two unmastered wrong words, and none are finished yet.
		JSONObject day = post("english/dailyTask", "");
		assertEquals("2", day.getString("total"));
		assertEquals("0", day.getString("finish"));

		// seqNo -1 asks for the first question: number 1 of 2.
		JSONObject q = post("english/listWrongWordReview", "seqNo=-1&day=0");
		assertEquals(1, q.getInt("seqNo"));
		assertEquals(2, q.getInt("totalCount"));
		// The answer is a 1-based index into choices2. For the first question it must point at
		// "apple", so 1001, at level 4, is asked first.
		assertEquals("apple", q.getJSONArray("choices2").getString(q.getInt("answer") - 1));
		// A correct answer raises apple from level 4 to 5, which marks it mastered.
		post("english/submitWordWordReview", "unitId=111&correct=1&seqNo=1&day=0");
		assertTrue(post("english/listWrongWordReview", "seqNo=2&day=0").getJSONArray("choices2").toString().contains("\"book\""));
		// A wrong answer leaves book at level 0.
		post("english/submitWordWordReview", "unitId=111&correct=0&seqNo=2&day=0");

		// Apple is now mastered and book is not; two reviews finish today's task.
		assertEquals("apple", words("master"));
		assertEquals("book", words("no_master"));
		assertEquals(0, student.getJSONObject("wrongWords").getJSONObject("1002").getInt("level"));
		assertEquals(2, student.getJSONObject("wrongReviewToday").getInt("reviews"));
		assertEquals("1", post("english/dailyTask", "").getString("finish"));
	}

	@Test
	public void badRequestsAreRefusedAndRemoveAllTakesOnlyMasteredWords() throws Exception {
		wrong("1001", "111", "P").put("mastered", true);
		wrong("1002", "111", "S");
		// Only question 1 has been handed out, so asking for question 2 before answering, or
		// answering seqNo 5, is refused.
		post("english/listWrongWordReview", "seqNo=-1&day=0");
		assertEquals("false", post("english/listWrongWordReview", "seqNo=2&day=0").getString("success"));
		assertEquals("false", post("english/submitWordWordReview", "unitId=111&correct=1&seqNo=5&day=0").getString("success"));
		// Adding word 1005 is refused as well.
		assertEquals("false", post("english/moveWrongWord", "wordId=1005&type=add").getString("success"));
		// None of these refused requests counted as a review.
		assertFalse(student.has("wrongReviewToday"));
		// wordId -1 with type -1 removes every mastered word and keeps the rest.
		post("english/moveWrongWord", "wordId=-1&type=-1");
		assertEquals("", words("master"));
		assertEquals("book", words("no_master"));
	}

	@Test
	public void aGoneSessionLeavesTheListEmptyAndTheSessionCheckOpensLogin() throws Exception {
		wrong("1001", "111", "P");
		// Once all sessions are cleared, the server answers success "otherLogin".
		server.sessions.clear();
		assertEquals("otherLogin", post("english/listWrongWord", "type=no_master").getString("success"));

		Activity_wrong_word_All a = Robolectric.buildActivity(Activity_wrong_word_All.class).setup().get();
		TextView none = (TextView) a.findViewById(R.id.tv_no_wrong_word);
		// After the failed load the list screen shows its empty message.
		await("the empty state", () -> "还没有错词".equals(none.getText().toString()));

		// Set for the tick below and reset at the end because it is a static field that later
		// tests share.
		AppConstants.TopHourRest_home_dialog = true;
		// the service's periodic tick (its own timer thread is not started here)
		MyService service = Robolectric.buildService(MyService.class).create().get();
		java.lang.reflect.Field f = MyService.class.getDeclaredField("handler");
		f.setAccessible(true);
		((Handler) f.get(service)).sendEmptyMessage(291);
		Intent login = nextActivity();
		assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
		// The lost session opens the login screen with "otherLogin" in the LONGIN extra.
		assertEquals("otherLogin", login.getStringExtra("LONGIN"));
		AppConstants.TopHourRest_home_dialog = false;
	}
}
