package com.zalribex;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;


import module.common.constants.AppConstants;

/** Shared setup of the practice tests (sentence, phrase, push, audio reading): no open study time, no answers. */
public abstract class PracticeFixture extends QuizFixture {

	@Before
	public void practiceSetUp() {
		user.remove("practice");
		user.remove("timeLog");
		AppConstants.OperationStarttime_sentence_completion = AppConstants.Operationendtime_sentence_completion = 0;
		AppConstants.boolean_sentence_completion = AppConstants.boolean_lexical_chunks = false;
		AppConstants.serverStarttime18 = 0;
	}

	/** The plan's tasks of those lessons (lesson 2: types 6, 7, 8, 11 on unit 111) as a card, opened at that place. */
	protected static Intent lessons(Class<?> screen, int position, String... orderNums) throws Exception {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("missionUserCardByUserId", card(orderNums))
				.putExtra("position", "" + position);
	}

	/** The word's example sentence with the word shown as the app's gap. */
	protected static String gapped(JSONObject w) throws Exception {
		return w.getString("example").replaceAll("(?i)\\b" + w.getString("name") + "\\b", "__________");
	}
}
