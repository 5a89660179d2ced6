/*
 * Runs one vocabulary fill-in-the-blank exercise for the unit of the mission record chosen by the
 * intent's position. TestTask fetches one sentence with its choices, the index of the correct
 * answer, its sequence number and the total. A tap on an option goes to onclick_options, which
 * colours the options, plays a sound and posts the result through SubmitTaskTest. Next_Question
 * then loads the following sentence or, after the last one, posts the final result so that the
 * server's totals open a settlement dialog with a score and stars. The fields seqno, total, answer
 * and submit_right_wrong are shared by the UI thread and both tasks, which run in the order load,
 * answer, next.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarevex.Home_Wisdom_Course.dailog.wrongword_details_dialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.Animation_stars.Animationstars;
import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.task.AsyncTask;
import module.encapsulation.Multiple_modules_time;
import module.spell.spellBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智慧课堂——填词练习
 */
public class Activity_wisdom_sentence_completion extends ActivityBase {

	TextView tv_question;
	TextView tv_question_translation;
	LinearLayout pb;
	TextView ll_next;
	/**
	 * Unit whose sentences are loaded; it is read from the selected record in onCreate, and an
	 * empty value makes onResume close the screen.
	 */
	String unitId = "";
	String jsessionid = "";
	/**
	 * One-based index (1 to 4) of the correct option for the shown sentence; it is -1 while a
	 * sentence loads and is clamped to 1 when the server sends a value outside 1..4.
	 */
	int answer = -1;
	/**
	 * Holds one past the sentence on screen once TestTask has finished, because its onPostExecute
	 * increments the server's seqNo, so seqno - 1 is the number sent with an answer. Example: the
	 * server returns 3, the screen shows 3/10 and seqno becomes 4.
	 */
	public int seqno = 1;
	/**
	 * Number of sentences in the unit, from totalCount; compared with seqno to decide whether
	 * another sentence follows.
	 */
	int total;
	RelativeLayout rel_options_1;
	RelativeLayout rel_options_2;
	RelativeLayout rel_options_3;
	RelativeLayout rel_options_4;
	TextView tv_answer_1;
	TextView tv_answer_2;
	TextView tv_answer_3;
	TextView tv_answer_4;
	TextView tv_details_the_word;
	LinearLayout lin_mistakes_show;
	/**
	 * Id of the word behind the shown sentence, passed to Activity_Word_Detail.
	 */
	String ID;
	TextView tv_learning_progress;
	ProgressBar learning_progressbar;
	private MediaPlayer error_mediaPlayer;
	private MediaPlayer correct_mediaPlayer;
	/**
	 * Set to "1" when the last pick matched answer and "0" otherwise; Next_Question reuses it for
	 * the final submit.
	 */
	String submit_right_wrong = "0";
	RelativeLayout addv;
	LayoutInflater inflater;
	/**
	 * Result of the latest submit, rebuilt by each SubmitTaskTest run and read in its
	 * onPostExecute.
	 */
	spellBean submitdata;
	MissionUserCardByUserId missionUserCardByUserId;
	/**
	 * Index into missionUserCardByUserId.records kept as a string and parsed wherever a record or
	 * the next index is needed.
	 */
	String position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(
				R.layout.activity_wisdom_sentence_completionnew, null);
		this.RelativeLayoutwrapper.addView(addv);

		// The selected record's unitId drives every request, so position must be a decimal index
		// into records.
		missionUserCardByUserId = (MissionUserCardByUserId) getIntent()
				.getSerializableExtra("missionUserCardByUserId");
		position = getIntent().getStringExtra("position");
		unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;

		// Views, listeners and the first load are set up only for a non-empty unit; otherwise
		// onResume finishes the activity.
		if (unitId != null && unitId.length() != 0) {
			// The stored session value goes out as the Cookie header on every request and as a
			// form field on each submit.
			jsessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE)
					.getString("jid", "");

			textViewheader.setText("词汇应用");
			initview();
			initonclick();
			initdata();
		}
	}

	private void initview() {
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
		tv_question = (TextView) findViewById(R.id.textViewquestion);
		tv_question_translation = (TextView) findViewById(R.id.textViewquestion_translation);
		pb = (LinearLayout) findViewById(R.id.progressBar_test);
		ll_next = (TextView) findViewById(R.id.ll_next);
		tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
		learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar);
		tv_details_the_word = (TextView) findViewById(R.id.tv_details_the_word);
		lin_mistakes_show = (LinearLayout) findViewById(R.id.lin_mistakes_show);
		// The bar with the next and word-detail buttons stays hidden until a wrong pick or an
		// offline next.
		lin_mistakes_show.setVisibility(View.INVISIBLE);

		rel_options_1 = (RelativeLayout) findViewById(R.id.rel_options_1);
		rel_options_2 = (RelativeLayout) findViewById(R.id.rel_options_2);
		rel_options_3 = (RelativeLayout) findViewById(R.id.rel_options_3);
		rel_options_4 = (RelativeLayout) findViewById(R.id.rel_options_4);

		tv_answer_1 = (TextView) findViewById(R.id.tv_answer_1);
		tv_answer_2 = (TextView) findViewById(R.id.tv_answer_2);
		tv_answer_3 = (TextView) findViewById(R.id.tv_answer_3);
		tv_answer_4 = (TextView) findViewById(R.id.tv_answer_4);
	}

	private void initonclick() {
		// Each listener acts only when PublicMethods.isFastDoubleClick returns false, so rapid
		// repeat taps are dropped.
		imageViewback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					// Leaving needs a network connection; offline, the back tap only shows a
					// toast.
					if (NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
						imageViewback.startAnimation(startBlicking());
						finish();
					} else {
						PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
					}
				}
			}
		});

		ll_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					Next_Question();
				}
			}
		});

		tv_details_the_word.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					Details_The_Word();
				}
			}
		});

		// Options pass their one-based position, matching the numbering of answer.
		rel_options_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(1);
				}
			}
		});

		rel_options_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(2);
				}
			}
		});

		rel_options_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(3);
				}
			}
		});

		rel_options_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(4);
				}
			}
		});
	}

	private void onclick_options(int options_location) {
		// Disabling all four options first allows one pick per sentence; TestTask re-enables them
		// when the next sentence arrives.
		onclick_failure(false);

		// The shared flag is set false before the time update here, while Details_The_Word sets it
		// true before the same call.
		AppConstants.boolean_sentence_completion = false;
		OperationAmendTime();

		lin_mistakes_show
				.setBackgroundResource(R.drawable.button_background_lift_gray);
		ll_next.setTextColor(0xFF333333);
		tv_details_the_word.setTextColor(0xFFFFFFFF);

		// The correct option turns blue whatever was picked, and option_hide later fades out the
		// other three.
		switch (answer) {
		case 1:
			option_hide(1);
			rel_options_1.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_1.setTextColor(0xFFFFFFFF);
			break;
		case 2:
			option_hide(2);
			rel_options_2.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_2.setTextColor(0xFFFFFFFF);
			break;
		case 3:
			option_hide(3);
			rel_options_3.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_3.setTextColor(0xFFFFFFFF);
			break;
		case 4:
			option_hide(4);
			rel_options_4.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_4.setTextColor(0xFFFFFFFF);
			break;

		default:
			break;
		}

		// A wrong pick also turns red, sets the result to "0" and shows the mistakes bar, so the
		// user moves on by hand. A right pick sets "1", and Animation_correct advances by itself
		// after one second.
		if (options_location != answer) {
			switch (options_location) {
			case 1:
				rel_options_1.setBackgroundResource(R.drawable.choose_red);
				tv_answer_1.setTextColor(0xFFFFFFFF);
				break;
			case 2:
				rel_options_2.setBackgroundResource(R.drawable.choose_red);
				tv_answer_2.setTextColor(0xFFFFFFFF);
				break;
			case 3:
				rel_options_3.setBackgroundResource(R.drawable.choose_red);
				tv_answer_3.setTextColor(0xFFFFFFFF);
				break;
			case 4:
				rel_options_4.setBackgroundResource(R.drawable.choose_red);
				tv_answer_4.setTextColor(0xFFFFFFFF);
				break;

			default:
				break;
			}
			submit_right_wrong = "0";
			Animation_error();
		} else {
			submit_right_wrong = "1";
			Animation_correct();
		}

		// Answers are posted here only while another sentence follows. Example: with total 10, the
		// tenth sentence leaves seqno at 11, so nothing is posted here; Next_Question later posts
		// "10" with the stored result, and that submit can open the settlement dialog.
		if (seqno <= total) {
			new SubmitTaskTest(submit_right_wrong, "" + (seqno - 1), unitId)
					.execute();
		}
	}

	/**
	 * After 500 ms, fades out and hides every option except the given one, so the red mark of a
	 * wrong pick stays visible for half a second before it goes too.
	 */
	public void option_hide(final int option) {
		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.option_transparent);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (option != 1) {
					rel_options_1.setAnimation(animation);
					rel_options_1.setVisibility(View.INVISIBLE);
				}

				if (option != 2) {
					rel_options_2.setAnimation(animation);
					rel_options_2.setVisibility(View.INVISIBLE);
				}

				if (option != 3) {
					rel_options_3.setAnimation(animation);
					rel_options_3.setVisibility(View.INVISIBLE);
				}

				if (option != 4) {
					rel_options_4.setAnimation(animation);
					rel_options_4.setVisibility(View.INVISIBLE);
				}
			}
		}, 500);
	}

	/**
	 * Enables or disables all four options together.
	 */
	private void onclick_failure(boolean enabled) {
		rel_options_1.setEnabled(enabled);
		rel_options_2.setEnabled(enabled);
		rel_options_3.setEnabled(enabled);
		rel_options_4.setEnabled(enabled);
	}

	private void initdata() {
		// Options stay disabled until the first sentence loads; TestTask(false) sends no seqNo, so
		// the server picks the starting sentence.
		onclick_failure(false);
		new TestTask(false).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so a unit that was empty there ends the screen here.
		if (unitId == null || unitId.length() == 0) {
			finish();
		}
		// Module time tracking starts here and stops in onStop under the same module id.
		Multiple_modules_time.onResume(AppConstants.moduleId18,
				Activity_wisdom_sentence_completion.this);
		// The flag is set outside this class; clearing it first means that a return from the word
		// detail page advances only once.
		if (AppConstants.Activity_Word_Detail) {
			AppConstants.Activity_Word_Detail = false;
			Next_Question();
		}
	}

	@Override
	protected void onStop() {
		Multiple_modules_time.onStop(AppConstants.moduleId18,
				Activity_wisdom_sentence_completion.this);
		super.onStop();
	}

	private void OperationAmendTime() {
		Multiple_modules_time.OperationAmendTime(AppConstants.moduleId18,
				Activity_wisdom_sentence_completion.this);
	}

	/**
	 * Loads one sentence in the background and shows it on the UI thread; results pass through the
	 * task's own fields and the activity fields seqno, answer, total and ID.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void> {
		ArrayList<String> list_answer;
		String question;
		String exampleExplain;
		boolean needSeqno;

		public TestTask(boolean needSeqno) {
			super();
			this.needSeqno = needSeqno;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
			// Reset so that an old answer index is not used while the new sentence loads.
			answer = -1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stores the shared client that SubmitTaskTest later uses, so a load must happen
			// before any submit.
			AppConstants.httpclient = Http.getInstance();
			String URL = AppConstants.MAIN_URL
					+ "englishWord/listOneSentence?unitId=" + unitId;
			PublicMethods.Log("manman", URL);
			// Follow-up loads ask for sentence seqno, which onPostExecute has already moved one
			// past the shown sentence.
			if (needSeqno) {
				URL += "&seqNo=" + seqno;
			}

			HttpPost getMethod = new HttpPost(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				HttpResponse response = AppConstants.httpclient
						.execute(getMethod);
				String responseStr = EntityUtils.toString(response.getEntity());
				PublicMethods.Log("manman", responseStr);
				// An empty body, a success other than "true", bad JSON or a network error leaves
				// question and list_answer null; onPostExecute then keeps the previous texts and
				// disables the options.
				if (responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);
					if (jobj.getString("success").equalsIgnoreCase("true")) {
						JSONObject jObj_sub = jobj.getJSONObject("word");
						JSONArray jArrayItems = jobj.getJSONArray("choices2");
						question = jobj.getString("question");
						// seqno and total come from the server, so its numbering replaces the
						// local count.
						seqno = jobj.getInt("seqNo");
						answer = jobj.getInt("answer");
						total = jobj.getInt("totalCount");
						exampleExplain = jObj_sub.getString("exampleExplain");
						ID = jObj_sub.getString("id");

						if (answer <= 0 || answer > 4) {
							// 答案超出范围时默认第一项
							answer = 1;
						}

						list_answer = new ArrayList<String>();
						if (jArrayItems != null && jArrayItems.length() > 0) {
							for (int i = 0; i < jArrayItems.length(); i++) {
								list_answer.add(jArrayItems.getString(i));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			PublicMethods.Log("manman", question);

			// The "<input>" marker in the sentence becomes a line of underscores that shows the
			// blank.
			if (question != null && question.length() > 0) {
				tv_question.setText(question.replaceAll("<input>", "__________"));
			}

			if (exampleExplain != null && exampleExplain.length() > 0) {
				tv_question_translation.setText(exampleExplain);
			}

			// Progress shows the server's number before the increment below, e.g. 3/10 with the
			// bar at 3 of 10.
			tv_learning_progress.setText(seqno + "/" + total);
			learning_progressbar.setMax(total);
			learning_progressbar.setProgress(seqno);
			// All four options are shown again and reset to white with black text, undoing
			// option_hide and the colouring from the last pick.
			rel_options_1.setVisibility(View.VISIBLE);
			rel_options_2.setVisibility(View.VISIBLE);
			rel_options_3.setVisibility(View.VISIBLE);
			rel_options_4.setVisibility(View.VISIBLE);

			rel_options_1.setBackgroundResource(R.drawable.choose_white);
			rel_options_2.setBackgroundResource(R.drawable.choose_white);
			rel_options_3.setBackgroundResource(R.drawable.choose_white);
			rel_options_4.setBackgroundResource(R.drawable.choose_white);

			tv_answer_1.setTextColor(Color.BLACK);
			tv_answer_2.setTextColor(Color.BLACK);
			tv_answer_3.setTextColor(Color.BLACK);
			tv_answer_4.setTextColor(Color.BLACK);

			// Up to four choices fill the options in order; extra choices are ignored, and a
			// missing one leaves that option's previous text.
			if (list_answer != null && list_answer.size() >= 1) {
				tv_answer_1.setText(list_answer.get(0));
			}

			if (list_answer != null && list_answer.size() >= 2) {
				tv_answer_2.setText(list_answer.get(1));
			}

			if (list_answer != null && list_answer.size() >= 3) {
				tv_answer_3.setText(list_answer.get(2));
			}

			if (list_answer != null && list_answer.size() >= 4) {
				tv_answer_4.setText(list_answer.get(3));
			}

			// Options are clickable only if at least one choice arrived.
			if (list_answer != null && list_answer.size() >= 1) {
				onclick_failure(true);
			} else {
				onclick_failure(false);
			}

			seqno++;
		}
	}

	/**
	 * 动画效果正确
	 */
	public void Animation_correct() {
		// Moves on one second after a correct pick, leaving time for the colour change and the
		// sound.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Next_Question();
			}
		}, 1000);

		// Any earlier player is stopped and released before a new one is made, so the correct
		// sound plays once at a time.
		if (correct_mediaPlayer != null) {
			try {
				correct_mediaPlayer.stop();
				correct_mediaPlayer.reset();
				correct_mediaPlayer.release();
				correct_mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The sound is read from the app's assets; an IOException only skips the sound.
			AssetFileDescriptor fd = getAssets().openFd("correct.mp3");
			correct_mediaPlayer = new MediaPlayer();
			correct_mediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			correct_mediaPlayer.setLooping(false);
			correct_mediaPlayer.prepare();
			correct_mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动画效果错误
	 */
	public void Animation_error() {
		// Shows the bar so that the user can open the word details or go to the next sentence by
		// hand.
		lin_mistakes_show.setVisibility(View.VISIBLE);
		if (error_mediaPlayer != null) {
			try {
				error_mediaPlayer.stop();
				error_mediaPlayer.reset();
				error_mediaPlayer.release();
				error_mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			AssetFileDescriptor fd = getAssets().openFd("error.mp3");
			error_mediaPlayer = new MediaPlayer();
			error_mediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			error_mediaPlayer.prepare();
			error_mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下一题
	 */
	public void Next_Question() {
		AppConstants.boolean_sentence_completion = false;
		OperationAmendTime();

		// Offline, the mistakes bar is forced visible so the user can try again, and the current
		// sentence stays.
		if (!NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
			if (lin_mistakes_show.getVisibility() != View.VISIBLE) {
				lin_mistakes_show.setVisibility(View.VISIBLE);
			}
			PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
		} else {
			// Styles next as the pressed button and disables it, so it cannot be tapped again
			// during the 200 ms delay.
			lin_mistakes_show
					.setBackgroundResource(R.drawable.button_background_lift_white);
			ll_next.setTextColor(0xFFFFFFFF);
			tv_details_the_word.setTextColor(0xFF333333);
			ll_next.startAnimation(startBlicking());
			ll_next.setEnabled(false);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// With sentences left, the next one is loaded; after the last, the final
					// answer is posted with submit_right_wrong from the last pick and seqno - 1 as
					// the last number.
					if (seqno <= total) {
						new TestTask(true).execute();
					} else {
						new SubmitTaskTest(submit_right_wrong, ""
								+ (seqno - 1), unitId).execute();
					}

					// The bar is hidden and next is re-enabled once the request has been started.
					lin_mistakes_show.setVisibility(View.INVISIBLE);
					ll_next.setEnabled(true);
				}
			}, 200);
		}
	}

	/**
	 * 查看单词详情
	 */
	public void Details_The_Word() {
		// The detail page opens only when the loaded sentence carried a word id; the module id is
		// passed along with it.
		if (ID != null && ID.length() > 0) {
			AppConstants.boolean_sentence_completion = true;
			OperationAmendTime();
			Intent i = new Intent(Activity_wisdom_sentence_completion.this,
					Activity_Word_Detail.class);
			i.putExtra("wordid", ID);
			i.putExtra("moduleId", AppConstants.moduleId18);
			startActivity(i);
		} else {
			PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Without_this_word));
		}
	}

	/**
	 * Posts the result of one sentence and, when the posted number equals the server's totalCount,
	 * shows the unit settlement dialog.
	 */
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {

		String correct;
		/**
		 * The question number as text, kept apart from the activity's seqno counter.
		 */
		String seqno;
		String unitid;
		String URL;

		public SubmitTaskTest(String correct, String seqno, String unitid) {
			super();
			this.correct = correct;
			this.seqno = seqno;
			this.unitid = unitid;
			URL = AppConstants.MAIN_URL + "englishWord/submitOneSentence";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid",
					jsessionid));
			// unitId here is the activity field; the form carries jsessionid, unitId, correct and
			// seqNo.
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			nameValuePairs.add(new BasicNameValuePair("correct", correct));
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
			PublicMethods.Log("manman", URL);
			PublicMethods.Log("manman", unitId);
			PublicMethods.Log("manman", correct);
			PublicMethods.Log("manman", seqno);

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// submitdata is replaced on every run, so onPostExecute reads only this run's result.
			submitdata = new spellBean();

			try {
				HttpResponse response = AppConstants.httpclient
						.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();

				PublicMethods.Log("manman", responseStr);

				if (responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);
					// success is kept even when it is not "true", so that onPostExecute can detect
					// "otherLogin".
					submitdata.success = jobj.getString("success");

					if (jobj.getString("success").equalsIgnoreCase("true")) {
						if (jobj.has("wrongCount")) {
							submitdata.wrongCount = jobj
									.getString("wrongCount");
						}

						if (jobj.has("totalCount")) {
							submitdata.totalCount = jobj
									.getString("totalCount");
						}

						if (jobj.has("coins")) {
							submitdata.coins = jobj.getString("coins");
						}

						if (jobj.has("success")) {
							submitdata.success = jobj.getString("success");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				System.gc();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (submitdata != null) {
				if (submitdata.success != null && submitdata.success.length() > 0
						&& submitdata.success.equalsIgnoreCase("true")) {
					// The dialog appears only for the last sentence, found by comparing strings:
					// "10" equals a totalCount of "10".
					if (seqno
							.equalsIgnoreCase(submitdata.totalCount)) {
						final Dialog d = new Dialog(Activity_wisdom_sentence_completion.this);
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);
						d.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						// The dialog can be left only through its buttons.
						d.setCanceledOnTouchOutside(false);
						d.setCancelable(false);
						d.setContentView(R.layout.dialog_wisdom_task_settlement);
						d.show();

						TextView wisdom_d_task_settlement_unitname = (TextView) d
								.findViewById(R.id.wisdom_d_task_settlement_unitname);
						TextView wisdom_task_settlement_total_number = (TextView) d
								.findViewById(R.id.wisdom_task_settlement_total_number);
						final TextView wisdom_task_settlement_correct = (TextView) d
								.findViewById(R.id.wisdom_task_settlement_correct);
						TextView wisdom_task_settlement_correct_number = (TextView) d
								.findViewById(R.id.wisdom_task_settlement_correct_number);
						TextView wisdom_d_task_settlement_cancel = (TextView) d
								.findViewById(R.id.wisdom_d_task_settlement_cancel);
						TextView wisdom_d_task_settlement_enter = (TextView) d
								.findViewById(R.id.wisdom_d_task_settlement_enter);
						TextView wisdom_task_settlement_wrongword_details = (TextView) d
								.findViewById(R.id.wisdom_task_settlement_wrongword_details);

						wisdom_task_settlement_wrongword_details.getPaint()
								.setFlags(Paint.UNDERLINE_TEXT_FLAG);
						wisdom_task_settlement_wrongword_details.getPaint()
								.setAntiAlias(true);

						wisdom_task_settlement_wrongword_details
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!PublicMethods.isFastDoubleClick()) {
											// Opens the wrong-word list for the same record.
											if (NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
												new wrongword_details_dialog(
														Activity_wisdom_sentence_completion.this,
														missionUserCardByUserId,
														Integer.parseInt(position)).execute();
											} else {
												PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
											}
										}
									}
								});

						ImageView view = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars1);
						ImageView view1 = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars2);
						ImageView view2 = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars3);

						ImageView shut_down = (ImageView) d
								.findViewById(R.id.shut_down);
						shut_down.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!PublicMethods.isFastDoubleClick()) {
									if (NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
										d.dismiss();
										finish();
									} else {
										PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
									}
								}
							}
						});

						// Cancel restarts this activity with the same record and position, giving
						// a fresh run of the unit.
						wisdom_d_task_settlement_cancel
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!PublicMethods.isFastDoubleClick()) {
											if (NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
												d.dismiss();
												Intent i = new Intent(
														Activity_wisdom_sentence_completion.this,
														Activity_wisdom_sentence_completion.class);
												i.putExtra(
														"missionUserCardByUserId",
														missionUserCardByUserId);
												i.putExtra("position", position);
												startActivity(i);
												finish();
											} else {
												PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
											}
										}
									}
								});

						// The enter button reads 全部完成 on the last record and 下一课程 otherwise.
						if ((Integer.parseInt(position) + 1) >= missionUserCardByUserId.records
								.size()) {
							wisdom_d_task_settlement_enter.setText("全部完成");
						} else {
							wisdom_d_task_settlement_enter.setText("下一课程");
						}

						wisdom_d_task_settlement_enter
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!PublicMethods.isFastDoubleClick()) {
											if (NetWorkUtils.hasInternet(Activity_wisdom_sentence_completion.this)) {
												d.dismiss();

												// When a record follows, the next index and the
												// record list are left in AppConstants with
												// next_task set to 1 before finishing; on the last
												// record the activity only finishes.
												if ((Integer.parseInt(position) + 1) < missionUserCardByUserId.records
														.size()) {
													AppConstants.next_task = 1;
													AppConstants.missionUserCardByUserId = missionUserCardByUserId;
													AppConstants.position = Integer
															.parseInt(position) + 1;
												}
												finish();
											} else {
												PublicMethods.showToast(Activity_wisdom_sentence_completion.this, getResources().getString(R.string.Please_check));
											}
										}
									}
								});

						wisdom_d_task_settlement_unitname
								.setText(missionUserCardByUserId.records
										.get(Integer.parseInt(position)).typeName);

						// Percentage correct, rounded half up by adding 0.5 before truncation.
						// Example: totalCount 3 and wrongCount 1 give 200 / 3 = 66.67, plus 0.5 is
						// 67.17, shown as 67%; a totalCount of 0 gives 0, and a wrongCount of 0
						// gives 100.
						int correctproportion;

						if (Integer.parseInt(submitdata.totalCount) == 0) {
							correctproportion = 0;
						} else if (Integer.parseInt(submitdata.wrongCount) == 0) {
							correctproportion = 100;
						} else {
							correctproportion = (int) ((Double
									.parseDouble(submitdata.totalCount) - Double
									.parseDouble(submitdata.wrongCount))
									* 100 / Double
									.parseDouble(submitdata.totalCount) + 0.5);
						}

						// At 100% there are no wrong words, so the detail link is removed.
						if (correctproportion == 100) {
							wisdom_task_settlement_wrongword_details
									.setVisibility(View.GONE);
						}

						// Counts and percentage are written only when both counts arrived.
						if (submitdata.totalCount != null
								&& submitdata.totalCount.length() > 0
								&& submitdata.wrongCount != null
								&& submitdata.wrongCount.length() > 0) {
							wisdom_task_settlement_total_number
									.setText(submitdata.totalCount);
							wisdom_task_settlement_correct_number
									.setText(""
											+ (Integer
													.parseInt(submitdata.totalCount) - Integer
													.parseInt(submitdata.wrongCount)));
							wisdom_task_settlement_correct
									.setText(correctproportion + "%");
						}

						ImageView wisdom_task_settlement_stars1_1 = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars1_1);
						ImageView wisdom_task_settlement_stars2_1 = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars2_1);
						ImageView wisdom_task_settlement_stars3_1 = (ImageView) d
								.findViewById(R.id.wisdom_task_settlement_stars3_1);

						Animationstars animationstars = new Animationstars(
								Activity_wisdom_sentence_completion.this,
								wisdom_task_settlement_stars1_1,
								wisdom_task_settlement_stars2_1,
								wisdom_task_settlement_stars3_1);

						// Stars: three with no mistakes, two when the unrounded share is at least
						// 89.5 (90% after rounding), one otherwise. Example: 20 sentences with 2
						// wrong give 90 and earn two; with 3 wrong, 85 earns one.
						if (Integer.parseInt(submitdata.wrongCount) == 0) {
							animationstars.Animationimage(3);
						} else if ((Double.parseDouble(submitdata.totalCount) - Double
								.parseDouble(submitdata.wrongCount))
								* 100
								/ Double.parseDouble(submitdata.totalCount) >= 89.5) {
							animationstars.Animationimage(2);
						} else {
							animationstars.Animationimage(1);
						}
					}
				} else if (submitdata != null) {
					// "otherLogin" sends the user to Activity_login and clears the task, so this
					// screen cannot be returned to.
					if (submitdata.success != null
							&& submitdata.success.length() > 0
							&& submitdata.success
									.equalsIgnoreCase("otherLogin")) {
						Intent intent = new Intent(
								Activity_wisdom_sentence_completion.this,
								Activity_login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("LONGIN", "otherLogin");
						startActivity(intent);
					}
				}
			}
		}
	}
}
