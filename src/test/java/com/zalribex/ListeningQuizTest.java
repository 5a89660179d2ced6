package com.zalribex;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListeningQuizTest extends QuizFixture {

	@Test
	public void theWordIsPlayedWithReplayAndFourMeaningsAreOfferedAndAnswered() throws Exception {
		Activity_wisdom_hearing a = Robolectric.buildActivity(Activity_wisdom_hearing.class,
				start(Activity_wisdom_hearing.class, 1)).setup().get();
		await("question 1", () -> "1/6".equals(text(a, R.id.tv_learning_progress)));
		awaitPlayed();
		Set<String> shown = new HashSet<>();
		for (int id : new int[]{R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4}) {
			shown.add(text(a, id));
		}
		assertEquals(4, shown.size());
		assertTrue(shown.contains(word(0).getString("meaning")));

		int played = players.size();
		click(a.findViewById(R.id.iv_sound));
		await("a replay", () -> players.size() > played);
		awaitPlayed();

		choose(a, word(0).getString("meaning"), true);
		await("answer 1 submitted", () -> quiz("T").getJSONObject("answers").optInt("1", -1) == 1);
		later(1300);
		await("question 2 by itself", () -> "2/6".equals(text(a, R.id.tv_learning_progress)));

		choose(a, word(1).getString("meaning"), false);
		await("answer 2 submitted", () -> quiz("T").getJSONObject("answers").optInt("2", -1) == 0);
		assertEquals("T", user.getJSONObject("wrongWords").getJSONObject("1002").getString("type"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mistakes_show).getVisibility());
		later(100);
		click(a.findViewById(R.id.tv_details_the_word));
		Intent detail = nextActivity();
		assertEquals("1002", detail.getStringExtra("wordid"));
		assertEquals("8", detail.getStringExtra("moduleId"));
		click(a.findViewById(R.id.ll_next));
		later(300);
		await("question 3", () -> "3/6".equals(text(a, R.id.tv_learning_progress)));
	}
}
