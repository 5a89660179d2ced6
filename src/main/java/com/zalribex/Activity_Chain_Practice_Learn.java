/*
 * Shows one word's chain-practice screen: six practice pages in a ViewPager under a row of tab
 * labels, each with an underline bar. onCreate reads from the launching intent which tabs to show
 * and which page to open, and finishes early when wordId is missing or empty; each tab click
 * restyles the row and moves the pager. Usage timing is kept in static fields of AppConstants and
 * passed to Multiple_modules_time: onStop may save a time row to the local database, and the
 * screen-off and Home receivers upload the span through Submittime. Each onResume also starts
 * LoadUser, which checks the session with the server and starts LoginDate when the reply says
 * "relogin".
 */
package com.zalribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevex.Chain_Practice.FragAdapter;
import com.quarevex.Chain_Practice.Fragment_Chain_Collocation;
import com.quarevex.Chain_Practice.Fragment_Chain_Formation;
import com.quarevex.Chain_Practice.Fragment_Chain_Grammar;
import com.quarevex.Chain_Practice.Fragment_Chain_Meaning;
import com.quarevex.Chain_Practice.Fragment_Chain_Sentence_Pattern;
import com.quarevex.Chain_Practice.Fragment_Chain_Synonym;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.encapsulation.Multiple_modules_time;
import module.user.JsonParser;
import module.user.LoginDate;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The six label and underline pairs follow the same order as the fragment list built in onCreate,
 * so pair index n always matches pager page n (meaning 0, formation 1, sentence pattern 2, synonym
 * 3, grammar 4, collocation 5).
 */
public class Activity_Chain_Practice_Learn extends FragmentActivity {
	ImageView imageViewback;
	TextView textViewheader;
	/**
	 * Both come from the intent; word becomes the header text and wordId decides whether the
	 * screen opens at all.
	 */
	String wordId, word;
	ViewPager view_pager;

	/**
	 * Tab labels; each is visible only when its intent extra holds its own code, and the selected
	 * one gets the accent colour 0xff1cb0f6 and fake bold text.
	 */
	TextView image_meaning,image_formation,image_sentence_pattern,
	image_synonym,image_grammar,image_collocation;

	/**
	 * Bars under the labels; the selected tab's bar gets the accent background and every other bar
	 * is set to white, so exactly one bar looks active after any restyle.
	 */
	TextView image_meaning_underline,image_formation_underline,
	image_sentence_pattern_underline,image_synonym_underline,
	image_grammar_underline,image_collocation_underline;

	/**
	 * Tab visibility codes and the start-page code; onCreate overwrites all seven with the intent
	 * extras before they are read.
	 */
	String meaning = "0",formation = "0",sentence_pattern = "0",
			synonym = "0",grammar = "0",collocation = "0",location = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chain_practice_learn);

		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		textViewheader = (TextView) findViewById(R.id.textViewheader);
		// The back image shares its exit steps with the Back key: set boolean_flashcard to true,
		// then finish.
		imageViewback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick guards against a quick second tap, so finish and the flag
				// write run once per burst of taps.
				if (!PublicMethods.isFastDoubleClick()) {
					AppConstants.boolean_flashcard = true;
					finish();
				}
		}
		});



		image_meaning = (TextView) this.findViewById(R.id.image_meaning);
		image_formation = (TextView) this.findViewById(R.id.image_formation);
		image_sentence_pattern = (TextView) this.findViewById(R.id.image_sentence_pattern);
		image_synonym = (TextView) this.findViewById(R.id.image_synonym);
		image_grammar = (TextView) this.findViewById(R.id.image_grammar);
		image_collocation= (TextView) this.findViewById(R.id.image_collocation);

		image_meaning_underline = (TextView) this.findViewById(R.id.image_meaning_underline);
		image_formation_underline = (TextView) this.findViewById(R.id.image_formation_underline);
		image_sentence_pattern_underline = (TextView) this.findViewById(R.id.image_sentence_pattern_underline);
		image_synonym_underline = (TextView) this.findViewById(R.id.image_synonym_underline);
		image_grammar_underline= (TextView) this.findViewById(R.id.image_grammar_underline);
		image_collocation_underline = (TextView) this.findViewById(R.id.image_collocation_underline);

		// All twelve views start hidden; only tabs whose extra matches their code are shown again
		// below.
		image_meaning.setVisibility(View.GONE);
		image_formation.setVisibility(View.GONE);
		image_sentence_pattern.setVisibility(View.GONE);
		image_synonym.setVisibility(View.GONE);
		image_grammar.setVisibility(View.GONE);
		image_collocation.setVisibility(View.GONE);

		image_meaning_underline.setVisibility(View.GONE);
		image_formation_underline.setVisibility(View.GONE);
		image_sentence_pattern_underline.setVisibility(View.GONE);
		image_synonym_underline.setVisibility(View.GONE);
		image_grammar_underline.setVisibility(View.GONE);
		image_collocation_underline.setVisibility(View.GONE);

		// Extras are read by fixed keys; the launching screen must put every one of them, because
		// each code is compared with equals below.
		Intent intent = getIntent();
		meaning = intent.getStringExtra("meaning");
		formation = intent.getStringExtra("formation");
		sentence_pattern = intent.getStringExtra("sentence_pattern");
		synonym = intent.getStringExtra("synonym");
		grammar = intent.getStringExtra("grammar");
		collocation = intent.getStringExtra("collocation");
		location = intent.getStringExtra("location");

		wordId = intent.getStringExtra("wordId");
		word = intent.getStringExtra("word");
		textViewheader.setText(word);
		// A null or empty wordId ends the activity before any fragment is created, and return
		// skips the rest of onCreate. A usable id is stored in the static
		// AppConstants.Chain_Practice_wordId before the pages are added.
		if (wordId!= null) {
			if (wordId.length() > 0) {
				AppConstants.Chain_Practice_wordId = wordId;
			}else {
				AppConstants.boolean_flashcard = true;
				finish();
				return;
			}

		}else {
			AppConstants.boolean_flashcard = true;
			finish();
			return;
		}
		// The list order fixes page indexes: setCurrentItem(0) shows meaning and setCurrentItem(5)
		// shows collocation, for both the start page and the tab clicks.
		List<Fragment> fragments = new ArrayList<Fragment>();
		FragAdapter adapter = new FragAdapter(
				getSupportFragmentManager(), fragments);

		fragments.add(new Fragment_Chain_Meaning());
		fragments.add(new Fragment_Chain_Formation());
		fragments.add(new Fragment_Chain_Sentence_Pattern());
		fragments.add(new Fragment_Chain_Synonym());
		fragments.add(new Fragment_Chain_Grammar());
		fragments.add(new Fragment_Chain_Collocation());

		// Each tab has its own code: meaning "2", formation "3", sentence pattern "5", synonym
		// "6", grammar "7", collocation "8". A label and its bar are shown only for that exact
		// string; the pager still holds all six pages even when a label is hidden.
		if (meaning.equals("2")) {
			image_meaning.setVisibility(View.VISIBLE);
			image_meaning_underline.setVisibility(View.VISIBLE);
		}else {
			image_meaning.setVisibility(View.GONE);
			image_meaning_underline.setVisibility(View.GONE);
		}
		if (formation.equals("3")) {
			image_formation.setVisibility(View.VISIBLE);
			image_formation_underline.setVisibility(View.VISIBLE);
		}else {
			image_formation.setVisibility(View.GONE);
			image_formation_underline.setVisibility(View.GONE);
		}
		if (sentence_pattern.equals("5")) {
			image_sentence_pattern.setVisibility(View.VISIBLE);
			image_sentence_pattern_underline.setVisibility(View.VISIBLE);
		}else {
			image_sentence_pattern.setVisibility(View.GONE);
			image_sentence_pattern_underline.setVisibility(View.GONE);
		}
		if (synonym.equals("6")) {
			image_synonym.setVisibility(View.VISIBLE);
			image_synonym_underline.setVisibility(View.VISIBLE);
		}else {
			image_synonym.setVisibility(View.GONE);
			image_synonym_underline.setVisibility(View.GONE);
		}
		if (grammar.equals("7")) {
			image_grammar.setVisibility(View.VISIBLE);
			image_grammar_underline.setVisibility(View.VISIBLE);
		}else {
			image_grammar.setVisibility(View.GONE);
			image_grammar_underline.setVisibility(View.GONE);
		}
		if (collocation.equals("8")) {
			image_collocation.setVisibility(View.VISIBLE);
			image_collocation_underline.setVisibility(View.VISIBLE);
		}else {
			image_collocation.setVisibility(View.GONE);
			image_collocation_underline.setVisibility(View.GONE);
		}
		// location uses the same codes to pick the opening page and style the row. Example:
		// location "6" sets place to 3, colours the synonym label with the accent, makes it bold
		// and gives its bar the accent, while the other five stay grey 0xff666666, not bold, with
		// white bars. A location matching no branch leaves place at 0 with no styling applied.
		int place = 0;
		if (location.equals("2")) {
			place = 0;
			image_meaning.setTextColor(0xff1cb0f6);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);

			image_meaning.getPaint().setFakeBoldText(true);
			image_formation.getPaint().setFakeBoldText(false);
			image_sentence_pattern.getPaint().setFakeBoldText(false);
			image_synonym.getPaint().setFakeBoldText(false);
			image_grammar.getPaint().setFakeBoldText(false);
			image_collocation.getPaint().setFakeBoldText(false);

			image_meaning_underline.setBackgroundColor(0xff1cb0f6);
			image_formation_underline.setBackgroundColor(Color.WHITE);
			image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
			image_synonym_underline.setBackgroundColor(Color.WHITE);
			image_grammar_underline.setBackgroundColor(Color.WHITE);
			image_collocation_underline.setBackgroundColor(Color.WHITE);
		}else if (location.equals("3")) {
			place = 1;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff1cb0f6);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);

			image_meaning.getPaint().setFakeBoldText(false);
			image_formation.getPaint().setFakeBoldText(true);
			image_sentence_pattern.getPaint().setFakeBoldText(false);
			image_synonym.getPaint().setFakeBoldText(false);
			image_grammar.getPaint().setFakeBoldText(false);
			image_collocation.getPaint().setFakeBoldText(false);

			image_meaning_underline.setBackgroundColor(Color.WHITE);
			image_formation_underline.setBackgroundColor(0xff1cb0f6);
			image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
			image_synonym_underline.setBackgroundColor(Color.WHITE);
			image_grammar_underline.setBackgroundColor(Color.WHITE);
			image_collocation_underline.setBackgroundColor(Color.WHITE);
		}else if (location.equals("5")) {
			place = 2;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff1cb0f6);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);

			image_meaning.getPaint().setFakeBoldText(false);
			image_formation.getPaint().setFakeBoldText(false);
			image_sentence_pattern.getPaint().setFakeBoldText(true);
			image_synonym.getPaint().setFakeBoldText(false);
			image_grammar.getPaint().setFakeBoldText(false);
			image_collocation.getPaint().setFakeBoldText(false);

			image_meaning_underline.setBackgroundColor(Color.WHITE);
			image_formation_underline.setBackgroundColor(Color.WHITE);
			image_sentence_pattern_underline.setBackgroundColor(0xff1cb0f6);
			image_synonym_underline.setBackgroundColor(Color.WHITE);
			image_grammar_underline.setBackgroundColor(Color.WHITE);
			image_collocation_underline.setBackgroundColor(Color.WHITE);

		}else if (location.equals("6")) {
			place = 3;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff1cb0f6);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff666666);

			image_meaning.getPaint().setFakeBoldText(false);
			image_formation.getPaint().setFakeBoldText(false);
			image_sentence_pattern.getPaint().setFakeBoldText(false);
			image_synonym.getPaint().setFakeBoldText(true);
			image_grammar.getPaint().setFakeBoldText(false);
			image_collocation.getPaint().setFakeBoldText(false);

			image_meaning_underline.setBackgroundColor(Color.WHITE);
			image_formation_underline.setBackgroundColor(Color.WHITE);
			image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
			image_synonym_underline.setBackgroundColor(0xff1cb0f6);
			image_grammar_underline.setBackgroundColor(Color.WHITE);
			image_collocation_underline.setBackgroundColor(Color.WHITE);
		}else if (location.equals("7")) {
			place = 4;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff1cb0f6);
			image_collocation.setTextColor(0xff666666);

			image_meaning.getPaint().setFakeBoldText(false);
			image_formation.getPaint().setFakeBoldText(false);
			image_sentence_pattern.getPaint().setFakeBoldText(false);
			image_synonym.getPaint().setFakeBoldText(false);
			image_grammar.getPaint().setFakeBoldText(true);
			image_collocation.getPaint().setFakeBoldText(false);

			image_meaning_underline.setBackgroundColor(Color.WHITE);
			image_formation_underline.setBackgroundColor(Color.WHITE);
			image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
			image_synonym_underline.setBackgroundColor(Color.WHITE);
			image_grammar_underline.setBackgroundColor(0xff1cb0f6);
			image_collocation_underline.setBackgroundColor(Color.WHITE);
		}else if (location.equals("8")) {
			place = 5;
			image_meaning.setTextColor(0xff666666);
			image_formation.setTextColor(0xff666666);
			image_sentence_pattern.setTextColor(0xff666666);
			image_synonym.setTextColor(0xff666666);
			image_grammar.setTextColor(0xff666666);
			image_collocation.setTextColor(0xff1cb0f6);

			image_meaning.getPaint().setFakeBoldText(false);
			image_formation.getPaint().setFakeBoldText(false);
			image_sentence_pattern.getPaint().setFakeBoldText(false);
			image_synonym.getPaint().setFakeBoldText(false);
			image_grammar.getPaint().setFakeBoldText(false);
			image_collocation.getPaint().setFakeBoldText(true);

			image_meaning_underline.setBackgroundColor(Color.WHITE);
			image_formation_underline.setBackgroundColor(Color.WHITE);
			image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
			image_synonym_underline.setBackgroundColor(Color.WHITE);
			image_grammar_underline.setBackgroundColor(Color.WHITE);
			image_collocation_underline.setBackgroundColor(0xff1cb0f6);
		}
		// The adapter is attached before setCurrentItem, so the start page index refers to the six
		// fragments. With six pages, an offscreen limit of 6 keeps every page alive once created,
		// so switching tabs does not rebuild fragments.
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(place);
		view_pager.setOffscreenPageLimit(6);

		// Every tab listener follows one pattern: skip fast double clicks, report activity through
		// OperationAmendTime, set boolean_flashcard to false, restyle all six labels and bars,
		// then move the pager to the tab's index. Only these clicks and the start location restyle
		// the row in this class.
		image_meaning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					image_meaning.setTextColor(0xff1cb0f6);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);

					image_meaning.getPaint().setFakeBoldText(true);
					image_formation.getPaint().setFakeBoldText(false);
					image_sentence_pattern.getPaint().setFakeBoldText(false);
					image_synonym.getPaint().setFakeBoldText(false);
					image_grammar.getPaint().setFakeBoldText(false);
					image_collocation.getPaint().setFakeBoldText(false);

					image_meaning_underline.setBackgroundColor(0xff1cb0f6);
					image_formation_underline.setBackgroundColor(Color.WHITE);
					image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
					image_synonym_underline.setBackgroundColor(Color.WHITE);
					image_grammar_underline.setBackgroundColor(Color.WHITE);
					image_collocation_underline.setBackgroundColor(Color.WHITE);
					view_pager.setCurrentItem(0);
				}
			}
		});
		// Formation tab; same steps as the meaning tab, for page 1.
		image_formation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					OperationAmendTime();
					AppConstants.boolean_flashcard = false;
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff1cb0f6);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);

					image_meaning.getPaint().setFakeBoldText(false);
					image_formation.getPaint().setFakeBoldText(true);
					image_sentence_pattern.getPaint().setFakeBoldText(false);
					image_synonym.getPaint().setFakeBoldText(false);
					image_grammar.getPaint().setFakeBoldText(false);
					image_collocation.getPaint().setFakeBoldText(false);

					image_meaning_underline.setBackgroundColor(Color.WHITE);
					image_formation_underline.setBackgroundColor(0xff1cb0f6);
					image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
					image_synonym_underline.setBackgroundColor(Color.WHITE);
					image_grammar_underline.setBackgroundColor(Color.WHITE);
					image_collocation_underline.setBackgroundColor(Color.WHITE);
					view_pager.setCurrentItem(1);
				}
			}
		});
		// Sentence pattern tab; same steps, for page 2.
		image_sentence_pattern.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					OperationAmendTime();
					AppConstants.boolean_flashcard = false;
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff1cb0f6);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);

					image_meaning.getPaint().setFakeBoldText(false);
					image_formation.getPaint().setFakeBoldText(false);
					image_sentence_pattern.getPaint().setFakeBoldText(true);
					image_synonym.getPaint().setFakeBoldText(false);
					image_grammar.getPaint().setFakeBoldText(false);
					image_collocation.getPaint().setFakeBoldText(false);

					image_meaning_underline.setBackgroundColor(Color.WHITE);
					image_formation_underline.setBackgroundColor(Color.WHITE);
					image_sentence_pattern_underline.setBackgroundColor(0xff1cb0f6);
					image_synonym_underline.setBackgroundColor(Color.WHITE);
					image_grammar_underline.setBackgroundColor(Color.WHITE);
					image_collocation_underline.setBackgroundColor(Color.WHITE);
					view_pager.setCurrentItem(2);
				}
			}
		});
		// Synonym tab; same steps, for page 3.
		image_synonym.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					OperationAmendTime();
					AppConstants.boolean_flashcard = false;
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff1cb0f6);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff666666);

					image_meaning.getPaint().setFakeBoldText(false);
					image_formation.getPaint().setFakeBoldText(false);
					image_sentence_pattern.getPaint().setFakeBoldText(false);
					image_synonym.getPaint().setFakeBoldText(true);
					image_grammar.getPaint().setFakeBoldText(false);
					image_collocation.getPaint().setFakeBoldText(false);

					image_meaning_underline.setBackgroundColor(Color.WHITE);
					image_formation_underline.setBackgroundColor(Color.WHITE);
					image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
					image_synonym_underline.setBackgroundColor(0xff1cb0f6);
					image_grammar_underline.setBackgroundColor(Color.WHITE);
					image_collocation_underline.setBackgroundColor(Color.WHITE);
					view_pager.setCurrentItem(3);
				}
			}
		});
		// Grammar tab; same steps, for page 4.
		image_grammar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					OperationAmendTime();
					AppConstants.boolean_flashcard = false;
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff1cb0f6);
					image_collocation.setTextColor(0xff666666);

					image_meaning.getPaint().setFakeBoldText(false);
					image_formation.getPaint().setFakeBoldText(false);
					image_sentence_pattern.getPaint().setFakeBoldText(false);
					image_synonym.getPaint().setFakeBoldText(false);
					image_grammar.getPaint().setFakeBoldText(true);
					image_collocation.getPaint().setFakeBoldText(false);

					image_meaning_underline.setBackgroundColor(Color.WHITE);
					image_formation_underline.setBackgroundColor(Color.WHITE);
					image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
					image_synonym_underline.setBackgroundColor(Color.WHITE);
					image_grammar_underline.setBackgroundColor(0xff1cb0f6);
					image_collocation_underline.setBackgroundColor(Color.WHITE);
					view_pager.setCurrentItem(4);
				}
			}
		});
		// Collocation tab; same steps, for page 5.
		image_collocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					OperationAmendTime();
					AppConstants.boolean_flashcard = false;
					image_meaning.setTextColor(0xff666666);
					image_formation.setTextColor(0xff666666);
					image_sentence_pattern.setTextColor(0xff666666);
					image_synonym.setTextColor(0xff666666);
					image_grammar.setTextColor(0xff666666);
					image_collocation.setTextColor(0xff1cb0f6);

					image_meaning.getPaint().setFakeBoldText(false);
					image_formation.getPaint().setFakeBoldText(false);
					image_sentence_pattern.getPaint().setFakeBoldText(false);
					image_synonym.getPaint().setFakeBoldText(false);
					image_grammar.getPaint().setFakeBoldText(false);
					image_collocation.getPaint().setFakeBoldText(true);

					image_meaning_underline.setBackgroundColor(Color.WHITE);
					image_formation_underline.setBackgroundColor(Color.WHITE);
					image_sentence_pattern_underline.setBackgroundColor(Color.WHITE);
					image_synonym_underline.setBackgroundColor(Color.WHITE);
					image_grammar_underline.setBackgroundColor(Color.WHITE);
					image_collocation_underline.setBackgroundColor(0xff1cb0f6);
					view_pager.setCurrentItem(5);
				}
			}
		});
	}

	/**
	 * Only the first Back event (repeat count 0) sets the flag and finishes, and true is returned
	 * to consume it. Auto-repeated Back events and all other keys go to the superclass, whose
	 * result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				AppConstants.boolean_flashcard = true;
				finish();

			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// Submits the usage time when the Home key is pressed
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra; only the "homekey"
		// reason is acted on, and other reasons are ignored.
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					// Cleared while the app is left by Home; onResume sets it back to true.
					AppConstants.TopHourRest_home_dialog = false;
					// The "SESSION" preferences hold the session cookie under "jid".
					SharedPreferences pref = getSharedPreferences("SESSION",
							Context.MODE_PRIVATE);
					// End time is now plus 500 ms and is also passed as newtime; start is the
					// shared AppConstants.OperationStarttime. Example: start 10,000 and now 70,000
					// give end 70,500, a span of 60,500 ms that Submittime compares against
					// Operationshortesttime.
					Date curDate = new Date(System.currentTimeMillis());
					long OperationStarttime = curDate.getTime()+500;
					long Starttime = AppConstants.OperationStarttime;
					long endtime = OperationStarttime;
					String sessionid = pref.getString("jid", "");
					Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username, sessionid);
					// The receiver removes itself, so one Home press submits at most once;
					// onResume registers it again.
					unregisterReceiver(homePressReceiver);
				}
			}
		}
	};
	// Submits the usage time when the screen turns off
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off runs the same submit steps as the Home receiver, with the same 500 ms
			// added to the end time.
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				AppConstants.TopHourRest_home_dialog = false;
				SharedPreferences pref = getSharedPreferences("SESSION",
						Context.MODE_PRIVATE);
				Date curDate = new Date(System.currentTimeMillis());
				long OperationStarttime = curDate.getTime()+500;
				long Starttime = AppConstants.OperationStarttime;
				long endtime = OperationStarttime;
				String sessionid = pref.getString("jid","");
				Submittime(Starttime, endtime, "NOnew", OperationStarttime, AppConstants.username, sessionid);
				// Self-removal limits this to one submit per screen-off until the next onResume.
				unregisterReceiver(screenOffReceiver);

			}

		}
	};
	@Override
	protected void onResume() {
		// Set while the screen is in front; both receivers clear it when they fire.
		AppConstants.TopHourRest_home_dialog = true;
		// Both receivers are registered on every resume and remove themselves after their first
		// event; one still registered from an earlier resume is removed first, so each is
		// registered once.
		unregisterReceivers();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenOffReceiver, filter);
		IntentFilter homePressedFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homePressedFilter);
		// Paired with Multiple_modules_time.onStop and OperationAmendTime, all keyed by
		// AppConstants.moduleId4.
		Multiple_modules_time.onResume(AppConstants.moduleId4,this);
		// A fresh session check starts on every resume, not only on first launch.
		new LoadUser().execute();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Leaving by Back fires neither receiver, so they are released here.
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Unregisters both receivers; either may already have removed itself after its event.
	 */
	private void unregisterReceivers() {
		for (BroadcastReceiver receiver : new BroadcastReceiver[]{screenOffReceiver, homePressReceiver}) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// not registered
			}
		}
	}

	@Override
	protected void onStop() {
		// The current time is formatted with AppConstants.Time_format and parsed back, so the
		// stored end time keeps only the precision that format holds. For example, a format ending
		// at seconds drops the milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		try {
			java.util.Date endTime = formatter.parse(str);
			long Operationendtime = endTime.getTime();
			AppConstants.setendtime(Operationendtime);
			// A zero in either static field means no time is being tracked, as Submittime and
			// SubmittimeTask reset both to 0, so nothing is saved right after an upload. Example:
			// Operationendtime 200,000 and OperationendtimeOK 130,000 differ by 70,000 ms, which
			// is over 60,000, so the OK time moves forward and a row is written; a 40,000 ms gap
			// writes nothing.
			if (AppConstants.Operationendtime != 0 && AppConstants.OperationendtimeOK != 0) {
				if (AppConstants.Operationendtime - AppConstants.OperationendtimeOK > 60000) {
					AppConstants.setendtimeOK(Operationendtime);
					DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
					db.open();
					// The row stores username, start, last saved end and server start time as
					// strings; Submittime deletes this user's rows when it runs online.
					db.AddAPP_TIME(AppConstants.username, ""+AppConstants.OperationStarttime, ""+AppConstants.OperationendtimeOK,""+AppConstants.serverStarttime_home);
					db.close();
				}
			}
		} catch (ParseException e) {
			// A parse failure is only logged, and the module stop call below still runs.
			e.printStackTrace();
		}
		Multiple_modules_time.onStop(AppConstants.moduleId4,this);
		super.onStop();
	}

	/**
	 * Called by every tab click, so each tab change counts as activity for module moduleId4.
	 */
	private void OperationAmendTime() {
		Multiple_modules_time.OperationAmendTime(AppConstants.moduleId4,this);
	}

	/**
	 * onPreExecute reads the cookie from "SESSION" before the request, doInBackground posts to
	 * user/loadUser, and onPostExecute acts on the reply.
	 */
	public class LoadUser extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "false" unless the reply has a "success" key; only the value "relogin" triggers
		 * anything.
		 */
		String success = "false";
		String sessionid = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SharedPreferences pref = getSharedPreferences("SESSION",
					Context.MODE_PRIVATE);
			sessionid = pref.getString("jid", "");
		}
		@Override
		protected Void doInBackground(Void... params) {
			String getUrl = AppConstants.MAIN_URL + "user/loadUser";
			HttpPost getMethod = new HttpPost(getUrl);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				// The stored "jid" string is sent as the whole Cookie header; with no stored value
				// the header is empty.
				getMethod.setHeader("Cookie", sessionid);
				HttpResponse response = AppConstants.httpclient
						.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());

				// A network error, a non-JSON body or a missing key is caught here, leaving
				// success at "false", so no re-login starts.
				JSONObject ja = new JSONObject(result);
				if (ja.has("success")) {
					success =  ja.getString("success");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after every attempt, success or failure, as a hint to the garbage
				// collector.
				System.gc();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success.equals("relogin")) {
				new LoginDate(Activity_Chain_Practice_Learn.this).execute();
			}
		}
	}
	/**
	 * Works only while online: it zeroes the three shared times and deletes this user's stored
	 * time rows first, then uploads only if the span is longer than Operationshortesttime. A span
	 * at or below that limit is dropped, since the fields and rows are already cleared. Offline,
	 * nothing changes and the times and rows stay as they were.
	 */
	public void Submittime(long Starttime,long endtime,String type,long newtime,String name,String sessionid){
		if (NetWorkUtils.hasInternet(Activity_Chain_Practice_Learn.this)) {
			AppConstants.OperationStarttime = 0;
			AppConstants.Operationendtime = 0;
			AppConstants.OperationendtimeOK = 0;
			DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
			db.open();
			db.deletAPP_TIME(AppConstants.username);
			db.close();

			if ((endtime-Starttime) > AppConstants.Operationshortesttime) {
				new SubmittimeTask(Starttime, endtime, type, newtime, name, sessionid).execute();
			}
		}
	}
	/**
	 * Carries one time span to the server; the unit id is looked up from the default user on the
	 * calling thread before the upload runs in the background.
	 */
	public class SubmittimeTask extends AsyncTask<Void, Void, Void>{
		long OperationStarttime,Operationendtime;
		String type,name;
		long newtime;
		String sessionid;
		String unitid;

		public SubmittimeTask(long OperationStarttime, long Operationendtime,
							  String type, long newtime,String name, String sessionid) {
			super();
			this.OperationStarttime = OperationStarttime;
			this.Operationendtime = Operationendtime;
			this.type = type;
			this.newtime = newtime;
			this.name = name;
			this.sessionid = sessionid;
		}

		@Override
		protected void onPreExecute() {
			DBHelper db = DBHelper.getInstance(Activity_Chain_Practice_Learn.this);
			db.open();
			LoginBean data = db.getUser_default();
			db.close();
			// unitId comes from the locally stored default user, which db.getUser_default must
			// return, because its field is read right away.
			unitid = data.unitId;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The upload sends the span, the session cookie and the server start time as text;
			// type, newtime and name are kept in fields but are not part of this call.
			JsonParser.Uploaddata_time(AppConstants.ID, "0", unitid, OperationStarttime, Operationendtime, sessionid, AppConstants.serverStarttime_home+"");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The shared times are zeroed again once the upload call returns, whether or not it
			// worked, so onStop's 60-second check starts over only after new times are set.
			AppConstants.OperationStarttime = 0;
			AppConstants.OperationendtimeOK = 0;
			AppConstants.Operationendtime = 0;
			super.onPostExecute(result);
		}
	}
}
