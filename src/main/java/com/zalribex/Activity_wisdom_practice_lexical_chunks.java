/*
 * Runs a one-question-at-a-time phrase practice for one unit: the unit is taken from the record at
 * the passed position in the passed MissionUserCardByUserId, and TestTask fetches each question
 * with its choices from the server. A tap on an option reveals the correct one, marks a wrong
 * pick, plays a sound and sends the result with SubmitTaskTest. A correct pick advances by itself
 * after a second, while a wrong one waits for the next button. The shared fields seqno and total
 * drive both paths: TestTask sets them from the response and then moves seqno one past the shown
 * question, so both submit calls send seqno-1. When the submit for the last question succeeds, a
 * settlement dialog shows the score and stars and offers to redo the unit, review mistakes, or go
 * on to the next record.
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
 * Per-question state lives in plain fields that TestTask, SubmitTaskTest and the click handlers
 * read and write in turn: TestTask fills a question, an option tap grades it and submits, then
 * Next_Question loads the next one.
 */
public class Activity_wisdom_practice_lexical_chunks extends ActivityBase{
	
	TextView tv_question,tv_learning_progress;
	
	/**
	 * Five tappable option rows; only the first four have answer text views and highlight cases,
	 * so the fifth is hidden and disabled with the rest but is never coloured blue or red.
	 */
	RelativeLayout rel_options_1,rel_options_2,rel_options_3,rel_options_4,rel_options_5;
	
	TextView tv_answer_1,tv_answer_2,tv_answer_3,tv_answer_4;
	
	RelativeLayout addv;
	LayoutInflater inflater;
	/**
	 * Loading indicator, shown while TestTask runs.
	 */
	LinearLayout pb;
	/**
	 * Next button; Next_Question disables it during its 200 ms wait so a second tap cannot queue
	 * another load.
	 */
	TextView ll_next;
	
	String unitId = "";//用于判断是否进来了
	String jsessionid = "";
	String wordId = "";
	/**
	 * 1-based index of the correct option for the shown question; TestTask resets it to -1 and
	 * then sets a value from 1 to 4.
	 */
	int answer = -1;
	/**
	 * One past the question on screen once TestTask finishes, that is the server's seqNo plus one;
	 * it starts at 1, but the first fetch sends no seqNo and takes the number from the server.
	 */
	public  int seqno = 1;
	/**
	 * Question count from the server's totalCount; seqno <= total means more questions remain.
	 */
	int total;
	/**
	 * "1" or "0" for the latest answer; it is kept so that Next_Question can resend it when it
	 * submits the final question.
	 */
	String submit_right_wrong = "0";
	
	/**
	 * Result of the latest submit; each SubmitTaskTest replaces it, and its onPostExecute reads
	 * whatever was assigned last.
	 */
	spellBean submitdata;
	
	ProgressBar learning_progressbar;
	
	/**
	 * Each player is released and rebuilt on every answer, so a new sound starts from the
	 * beginning.
	 */
	private MediaPlayer correct_mediaPlayer;
	private MediaPlayer error_mediaPlayer;
	
	/**
	 * Panel shown after a wrong answer or an offline Next tap, and hidden again once Next_Question
	 * proceeds.
	 */
	LinearLayout lin_mistakes_show;

	/**
	 * Card list received through the intent and passed on unchanged, either to a redo run or to
	 * AppConstants for the next record.
	 */
	MissionUserCardByUserId missionUserCardByUserId;
	/**
	 * Index into missionUserCardByUserId.records, carried as a string and parsed wherever it is
	 * used.
	 */
	String position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflates the practice layout into the wrapper from ActivityBase instead of calling
		// setContentView.
		addv = (RelativeLayout)inflater.inflate(R.layout.activity_wisdom_practice_lexical_chunksnew, null);
		RelativeLayoutwrapper.addView(addv);	
		missionUserCardByUserId = (MissionUserCardByUserId)getIntent().getSerializableExtra("missionUserCardByUserId");  
		position = getIntent().getStringExtra("position"); 
		// Both extras must be present and position must parse to a valid index into records, or
		// this line throws.
		this.unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
		PublicMethods.Log("manman", unitId);
		// Without a unit nothing is set up; onResume then finishes the activity before any view
		// field is used.
		if(unitId == null || unitId.length() ==0){
			return;
		}
		
		// Session id, sent as the Cookie header by both tasks and also as a form field by the
		// submit.
		jsessionid = this.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
			textViewheader.setText("词组练习");
			initview();
			initonclick();
			
			// initdata must come after the views and listeners are set up, because it disables the
			// options and starts the first fetch.
			initdata();
	}
	
	
	private void initview() {
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
		tv_question = (TextView)findViewById(R.id.textViewquestion);
		pb = (LinearLayout)findViewById(R.id.progressBar_test);
		ll_next = (TextView)findViewById(R.id.ll_next);
		tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
		learning_progressbar = (ProgressBar)findViewById(R.id.learning_progressbar);
		lin_mistakes_show = (LinearLayout)findViewById(R.id.lin_mistakes_show);
		lin_mistakes_show.setVisibility(View.INVISIBLE);
		rel_options_1 = (RelativeLayout)findViewById(R.id.rel_options_1);
		rel_options_2 = (RelativeLayout)findViewById(R.id.rel_options_2);
		rel_options_3 = (RelativeLayout)findViewById(R.id.rel_options_3);
		rel_options_4 = (RelativeLayout)findViewById(R.id.rel_options_4);
		rel_options_5 = (RelativeLayout)findViewById(R.id.rel_options_5);
		tv_answer_1 = (TextView)findViewById(R.id.tv_answer_1);
		tv_answer_2 = (TextView)findViewById(R.id.tv_answer_2);
		tv_answer_3 = (TextView)findViewById(R.id.tv_answer_3);
		tv_answer_4 = (TextView)findViewById(R.id.tv_answer_4);
	}
	
	private void initonclick() {
		// Back needs network like the other navigation buttons; when offline it only shows a toast
		// and stays on the screen.
		imageViewback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		 		if(PublicMethods.isFastDoubleClick()){return;}
				if ( !NetWorkUtils.hasInternet(Activity_wisdom_practice_lexical_chunks.this) ) {
					PublicMethods.showToast(Activity_wisdom_practice_lexical_chunks.this, Activity_wisdom_practice_lexical_chunks.this.getResources().getString(R.string.Please_check));
					return;
				}
				imageViewback.startAnimation(startBlicking());
				finish();
			}
		});
		
		ll_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PublicMethods.isFastDoubleClick()){return;}
				Next_Question();
			}
		});
		
		
		
		// Each option row passes its 1-based position, the same numbering that answer uses.
		rel_options_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PublicMethods.isFastDoubleClick()){return;}
				onclick_options(1);
			}
		});
		
		rel_options_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PublicMethods.isFastDoubleClick()){return;}
				onclick_options(2);
			}
		});
		
		rel_options_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PublicMethods.isFastDoubleClick()){return;}
				onclick_options(3);
			}
		});
		
		rel_options_4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(PublicMethods.isFastDoubleClick()){return;}
				onclick_options(4);
			}
		});
		

		rel_options_5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(PublicMethods.isFastDoubleClick()){return;}
				onclick_options(5);
			}
		});
		
		
		
		
	}
	
	/**
	 * Grades one pick. The options are disabled first so only one pick per question counts. The
	 * correct row turns blue and the others fade after 500 ms, and a wrong pick turns red.
	 * Example: answer 3 and pick 2 give row 3 blue, row 2 red, submit_right_wrong "0", and no
	 * automatic advance.
	 */
	private void onclick_options(int options_location){
		onclick_failure(false);
		AppConstants.boolean_lexical_chunks = false;
		OperationAmendTime();
		
		// The correct row is highlighted whatever was picked.
		switch (answer) {
		case 1:
			option_hide(1);
			rel_options_1.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_1.setTextColor(Color.WHITE);
			break;
		case 2:
			option_hide(2);
			rel_options_2.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_2.setTextColor(Color.WHITE);
			break;
		case 3:
			option_hide(3);
			rel_options_3.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_3.setTextColor(Color.WHITE);
			break;
		case 4:
			option_hide(4);
			rel_options_4.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_4.setTextColor(Color.WHITE);
			break;
		}

		if(options_location != answer){
			switch (options_location) {
			case 1:
				rel_options_1.setBackgroundResource(R.drawable.choose_red);
				tv_answer_1.setTextColor(Color.WHITE);
				break;
			case 2:
				rel_options_2.setBackgroundResource(R.drawable.choose_red);
				tv_answer_2.setTextColor(Color.WHITE);
				break;
			case 3:
				rel_options_3.setBackgroundResource(R.drawable.choose_red);
				tv_answer_3.setTextColor(Color.WHITE);
				break;
			case 4:
				rel_options_4.setBackgroundResource(R.drawable.choose_red);
				tv_answer_4.setTextColor(Color.WHITE);
				break;
			}

			Animation_error();	
			submit_right_wrong = "0";
		}else{
				// A correct pick moves on by itself through the delayed Next_Question inside
				// Animation_correct.
				Animation_correct();	
				submit_right_wrong = "1";
			
		
		}
		
		// Only questions before the last one are sent from here. Example: with total 10 and
		// question 10 on screen, seqno is 11, so nothing is sent now; Next_Question then submits
		// "10", and that submit opens the settlement dialog.
		if(seqno <= total){
			new SubmitTaskTest(submit_right_wrong,""+(seqno-1),unitId).execute();
		}
	}
	
	/**
	 * After 500 ms, hides every row except option, and always hides row 5, all with one shared
	 * Animation instance; the delay lets the colour change be seen first.
	 */
	public void option_hide(final int option){
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_transparent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(option != 1){
					rel_options_1.setAnimation(animation);
					rel_options_1.setVisibility(View.INVISIBLE);
				}
				
				if(option != 2){
					rel_options_2.setAnimation(animation);
					rel_options_2.setVisibility(View.INVISIBLE);
				}
				
				if(option != 3){
					rel_options_3.setAnimation(animation);
					rel_options_3.setVisibility(View.INVISIBLE);
				}
				
				if(option != 4){
					rel_options_4.setAnimation(animation);
					rel_options_4.setVisibility(View.INVISIBLE);
				}
				rel_options_5.setAnimation(animation);
				rel_options_5.setVisibility(View.INVISIBLE);
			}
		}, 500);
	}
	
	/**
	 * Enables or disables all five rows together.
	 */
	private void onclick_failure(boolean enabled){
		rel_options_1.setEnabled(enabled);
		rel_options_2.setEnabled(enabled);
		rel_options_3.setEnabled(enabled);
		rel_options_4.setEnabled(enabled);
		rel_options_5.setEnabled(enabled);
	}
	
	/**
	 * The first fetch sends no seqNo, so the server chooses the starting question.
	 */
	private void initdata(){
		onclick_failure(false);
		new TestTask(false).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when onCreate found no unit.
		if(unitId == null || unitId.length() ==0){
			finish();
		}
		// Tracking for this module starts in onResume and stops in onStop, so each visible span
		// has both a start and an end.
		Multiple_modules_time.onResume(AppConstants.moduleId19, this);
	}
	
	@Override
	protected void onStop() {
		Multiple_modules_time.onStop(AppConstants.moduleId19, this); 
		super.onStop();
	}
	
	/**
	 * Called on each answer and each advance; it forwards to Multiple_modules_time for this
	 * module.
	 */
	private void OperationAmendTime(){
		Multiple_modules_time.OperationAmendTime(AppConstants.moduleId19, this);
	}
	
	/**
	 * Schedules Next_Question one second ahead, then plays correct.mp3; the advance still happens
	 * if the sound fails to load, because the IOException is caught on its own.
	 */
	public void Animation_correct(){
	     new Handler().postDelayed(new Runnable()
	     {
	            @Override
	            public void run()
	            {
	            	Next_Question();
	            }
	        }, 1000);
	     // Releases the previous player before building a new one, so answers given quickly do not
	     // pile up players.
	     if(correct_mediaPlayer != null){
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
					// The offset and length select the asset's bytes inside the package file that
					// openFd opens.
					AssetFileDescriptor fd = getAssets().openFd("correct.mp3");
					correct_mediaPlayer = new MediaPlayer();
					correct_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					correct_mediaPlayer.setLooping(false);
					correct_mediaPlayer.prepare();
					correct_mediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	
	
	/**
	 * Shows the mistakes panel and plays error.mp3 the same way; no advance is scheduled, so the
	 * user moves on with the Next button.
	 */
	public void Animation_error(){
		lin_mistakes_show.setVisibility(View.VISIBLE);
		if(error_mediaPlayer != null){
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
			error_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			error_mediaPlayer.prepare();
			error_mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the next question or submits the final one. When offline it shows the panel and a
	 * toast and changes nothing else, so the tap can be retried.
	 */
	public void Next_Question(){
		AppConstants.boolean_lexical_chunks = false;
		OperationAmendTime();
		if ( !NetWorkUtils.hasInternet(this) ) {
			lin_mistakes_show.setVisibility(View.VISIBLE);
			PublicMethods.showToast(this, getResources().getString(R.string.Please_check));
			return;
		}
		ll_next.startAnimation(startBlicking());
		// Disabled for the 200 ms wait, then enabled again inside the runnable.
		ll_next.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// load the next question, or submit once all questions are done
				if(seqno <= total){
					new TestTask(true).execute();
				}else{
					new SubmitTaskTest(submit_right_wrong,""+(seqno-1),unitId).execute();
				}
				ll_next.setEnabled(true);
				lin_mistakes_show.setVisibility(View.INVISIBLE);
			}
		}, 200);
	}
	
	
	/**
	 * Fetches one question; needSeqno false lets the server choose the question, and true asks for
	 * the current seqno.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void> {
		
		boolean needSeqno;
		String question;
		ArrayList<String> list_answer;
		
		public TestTask(boolean needSeqno){
			this.needSeqno = needSeqno;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
			// Clears the previous correct index before the fetch so it cannot carry over to the
			// new question.
			answer = -1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stores the client in AppConstants.httpclient, and SubmitTaskTest reuses it without
			// setting it, so a TestTask has to run before the first submit.
			AppConstants.httpclient = Http.getInstance();
			String URL = AppConstants.MAIN_URL + "english/listOneSentenceQuestion?unitId=" + unitId;
			// Example: seqno 4 adds &seqNo=4 after the unitId parameter.
			if(needSeqno)URL = URL + "&seqNo="+seqno;
			HttpPost getMethod = new HttpPost(URL);
			try {
				getMethod.setHeader("X-Requested-With","XMLHttpRequest");
				getMethod.setHeader("Cookie",jsessionid);
				HttpResponse response = AppConstants.httpclient.execute(getMethod); 
				String responseStr = EntityUtils.toString(response.getEntity());
				PublicMethods.Log("manman", URL);
				PublicMethods.Log("manman", responseStr);
				// An empty body, a success other than "true", or any exception leaves question and
				// list_answer null; onPostExecute then keeps the old text and disables the
				// options.
				if(responseStr.length()>0){
					JSONObject jobj = new JSONObject(responseStr);
					if(jobj.getString("success").equalsIgnoreCase("true")){
						JSONArray jArrayItems = jobj.getJSONArray("choices");
						question = jobj.getString("question");
						wordId = jobj.getString("wordId");
						// seqno and total are overwritten here from the server, replacing the
						// local count.
						seqno = jobj.getInt("seqNo");
						total = jobj.getInt("totalCount");
						list_answer = new ArrayList<String>();
						if(jArrayItems!=null && jArrayItems.length()>0){
							for(int i=0;i<jArrayItems.length();i++){
								// Matching uses exact string equality against each choice, and
								// with duplicates the last match wins. Example: choices [a, b, c,
								// d] with answer c give answer 3.
								if(jobj.getString("answer").equals(jArrayItems.getString(i))){
									answer = i+1;
								}
								list_answer.add(jArrayItems.getString(i));
							}
						}
						// No match, or a match in fifth place or later, falls back to option 1.
						if(answer  <=0 || answer > 4){
							answer = 1;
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
			// The server marks the blank with <input>, which is shown as underscores.
			if(question!=null&&question.length()>0){
				tv_question.setText(question.replaceAll("<input>", "__________"));
			}
			// At this point seqno still equals the server's seqNo, so the bar shows the question
			// on screen, e.g. 3/10.
			tv_learning_progress.setText(seqno+"/"+total);
			learning_progressbar.setMax(total);
			learning_progressbar.setProgress(seqno);
			
			// Undoes the previous grading, since option_hide hid rows and onclick_options
			// recoloured them.
			rel_options_1.setVisibility(View.VISIBLE);
			rel_options_2.setVisibility(View.VISIBLE);
			rel_options_3.setVisibility(View.VISIBLE);
			rel_options_4.setVisibility(View.VISIBLE);
			rel_options_5.setVisibility(View.VISIBLE);
			rel_options_1.setBackgroundResource(R.drawable.choose_white);
			rel_options_2.setBackgroundResource(R.drawable.choose_white);
			rel_options_3.setBackgroundResource(R.drawable.choose_white);
			rel_options_4.setBackgroundResource(R.drawable.choose_white);
			tv_answer_1.setTextColor(Color.BLACK);
			tv_answer_2.setTextColor(Color.BLACK);
			tv_answer_3.setTextColor(Color.BLACK);
			tv_answer_4.setTextColor(Color.BLACK);
			// Choices beyond the fourth are not shown, and rows past the number of choices keep
			// their old text.
			if(list_answer!=null&&list_answer.size()>=1){
				tv_answer_1.setText(list_answer.get(0));
			}
			if(list_answer!=null&&list_answer.size()>=2){
				tv_answer_2.setText(list_answer.get(1));
			}
			if(list_answer!=null&&list_answer.size()>=3){
				tv_answer_3.setText(list_answer.get(2));
			}
			if(list_answer!=null&&list_answer.size()>=4){
				tv_answer_4.setText(list_answer.get(3));
			}
			// The options can be tapped only when at least one choice arrived.
			if(list_answer!=null&&list_answer.size()>=1){
				onclick_failure(true);
			}else{
				onclick_failure(false);
			}
			// This also runs after a failed fetch, so seqno still moves past the shown question;
			// later submits send seqno-1 to refer back to it.
			seqno++;
		}
	}
	

	/**
	 * Posts one answer result as a form and, for the last question, shows the settlement dialog.
	 * Its seqno field is the String passed in, and inside this class it hides the activity's int
	 * seqno.
	 */
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
		
		String correct;
		String seqno;
		String unitid;
		String URL;
		public SubmitTaskTest(String correct,String seqno,String unitid){
			this.correct = correct;
			this.seqno = seqno;
			this.unitid = unitid;
			this.URL = AppConstants.MAIN_URL + "english/submitOneSentenceQuestion" ;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		@Override
		protected Void doInBackground(Void... params) {

			HttpPost httppost = new HttpPost(URL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// Form fields: session id, unit, the "1" or "0" result and the number of the question
			// being graded.
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
			nameValuePairs.add(new BasicNameValuePair("correct", correct));
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));

			try {
				httppost.setHeader("X-Requested-With","XMLHttpRequest");
				httppost.setHeader("Cookie",jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			// A new bean for each submit; when the request fails its fields stay unset, and
			// onPostExecute then does nothing beyond the otherLogin check.
			submitdata = new spellBean();
			try {
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr =EntityUtils.toString(resEntity).trim();
				if(responseStr.length()>0){
					JSONObject jobj = new JSONObject(responseStr);
					// success is copied before the check so that values such as otherLogin reach
					// onPostExecute; the counts and coins are read only on success.
					submitdata.success = jobj.getString("success");
					if(jobj.getString("success").equalsIgnoreCase("true")){
						if(jobj.has("wrongCount")){
							submitdata.wrongCount = jobj.getString("wrongCount");
						}
						
						if(jobj.has("totalCount")){
							submitdata.totalCount = jobj.getString("totalCount");
						}
						
						if(jobj.has("coins")){
							submitdata.coins = jobj.getString("coins");
						}
						
						if(jobj.has("success")){
							submitdata.success = jobj.getString("success");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				System.gc();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(submitdata!=null){
				if(submitdata.success!=null&&submitdata.success.length()>0
						&&submitdata.success.equalsIgnoreCase("true")){
					// Only the submit whose question number equals the server's totalCount opens
					// the dialog; earlier submits end here without any visible change.
					if(seqno.equalsIgnoreCase(submitdata.totalCount)){
						final Dialog d = new Dialog(Activity_wisdom_practice_lexical_chunks.this);
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);
						d.getWindow().setBackgroundDrawable(new ColorDrawable(
								Color.TRANSPARENT));
						// Back and outside touches cannot dismiss the dialog, so one of its
						// buttons has to close it.
						d.setCanceledOnTouchOutside(false);
						d.setCancelable(false);
						d.setContentView(R.layout.dialog_wisdom_task_settlement);
						d.show();
						TextView wisdom_d_task_settlement_unitname = (TextView) d.findViewById(R.id.wisdom_d_task_settlement_unitname);
						TextView wisdom_task_settlement_total_number = (TextView) d.findViewById(R.id.wisdom_task_settlement_total_number);
						TextView wisdom_task_settlement_correct = (TextView) d.findViewById(R.id.wisdom_task_settlement_correct);
						TextView wisdom_task_settlement_correct_number = (TextView) d.findViewById(R.id.wisdom_task_settlement_correct_number);
						TextView wisdom_d_task_settlement_cancel = (TextView) d.findViewById(R.id.wisdom_d_task_settlement_cancel);
						TextView wisdom_d_task_settlement_enter = (TextView) d.findViewById(R.id.wisdom_d_task_settlement_enter);
						TextView  wisdom_task_settlement_wrongword_details = (TextView) d.findViewById(R.id.wisdom_task_settlement_wrongword_details);
						wisdom_task_settlement_wrongword_details.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						wisdom_task_settlement_wrongword_details.getPaint().setAntiAlias(true);
						wisdom_task_settlement_wrongword_details.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(PublicMethods.isFastDoubleClick()){return;}
								if ( !NetWorkUtils.hasInternet(Activity_wisdom_practice_lexical_chunks.this) ) {
									PublicMethods.showToast(Activity_wisdom_practice_lexical_chunks.this, Activity_wisdom_practice_lexical_chunks.this.getResources().getString(R.string.Please_check));
									return;
								}
								// Opens the mistake list for the same record.
								new wrongword_details_dialog(Activity_wisdom_practice_lexical_chunks.this, missionUserCardByUserId, Integer.parseInt(position)).execute();
							}
						});
						ImageView shut_down = (ImageView) d.findViewById(R.id.shut_down);
						shut_down.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(PublicMethods.isFastDoubleClick()){return;}
								if ( !NetWorkUtils.hasInternet(Activity_wisdom_practice_lexical_chunks.this) ) {
									PublicMethods.showToast(Activity_wisdom_practice_lexical_chunks.this, Activity_wisdom_practice_lexical_chunks.this.getResources().getString(R.string.Please_check));
									return;
								}
								d.dismiss();
								Activity_wisdom_practice_lexical_chunks.this.finish();
							}
						});
						// Restarts the same unit by launching a new copy of this activity with the
						// same extras and closing this one.
						wisdom_d_task_settlement_cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(PublicMethods.isFastDoubleClick()){return;}
								if ( !NetWorkUtils.hasInternet(Activity_wisdom_practice_lexical_chunks.this) ) {
									PublicMethods.showToast(Activity_wisdom_practice_lexical_chunks.this, Activity_wisdom_practice_lexical_chunks.this.getResources().getString(R.string.Please_check));
									return;
								}
								d.dismiss();
								Intent i = new Intent(Activity_wisdom_practice_lexical_chunks.this,Activity_wisdom_practice_lexical_chunks.class);
								i.putExtra("missionUserCardByUserId", missionUserCardByUserId);  
								i.putExtra("position",position);  
								startActivity(i);
								finish();
							}
						});
						// The button label depends on whether position is the last index of
						// records.
						if(Integer.parseInt(position)+1>=missionUserCardByUserId.records.size()){
							wisdom_d_task_settlement_enter.setText("全部完成");
						}else{
							wisdom_d_task_settlement_enter.setText("下一课程");
						}
						wisdom_d_task_settlement_enter.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(PublicMethods.isFastDoubleClick()){return;}
								if ( !NetWorkUtils.hasInternet(Activity_wisdom_practice_lexical_chunks.this) ) {
									PublicMethods.showToast(Activity_wisdom_practice_lexical_chunks.this, Activity_wisdom_practice_lexical_chunks.this.getResources().getString(R.string.Please_check));
									return;
								}
								d.dismiss();
								// Stores next_task, the card list and the next index in
								// AppConstants before finishing; on the last record they are not
								// set.
								if(Integer.parseInt(position)+1<missionUserCardByUserId.records.size()){
									AppConstants.next_task  = 1;
									AppConstants.missionUserCardByUserId = missionUserCardByUserId;
									AppConstants.position = Integer.parseInt(position)+1;
								}
								finish();
							}
						});
						wisdom_d_task_settlement_unitname.setText(missionUserCardByUserId.records.get(Integer.parseInt(position)).typeName);
						// Percent correct, rounded half up. Example: total 10 and wrong 3 give
						// 70.5, shown as 70. A total of 0 gives 0, and wrong 0 gives 100, both
						// without dividing.
						int correctproportion=0;
						if(Integer.parseInt(submitdata.totalCount)==0){
							correctproportion = 0;
						}else if(Integer.parseInt(submitdata.wrongCount)==0){
							correctproportion = 100;
						}else{
							correctproportion = (int) (((Double.parseDouble(submitdata.totalCount)-Double.parseDouble(submitdata.wrongCount))*100/Double.parseDouble(submitdata.totalCount))+0.5);
						}
						// A perfect score has no mistakes to review, so the link is removed.
						if(correctproportion==100){
							wisdom_task_settlement_wrongword_details.setVisibility(View.GONE);
						}
						if(submitdata.totalCount!=null&&submitdata.totalCount.length()>0
								&&submitdata.wrongCount!=null&&submitdata.wrongCount.length()>0){
							wisdom_task_settlement_total_number.setText(submitdata.totalCount);
							// The correct count is total minus wrong, e.g. 10 and 3 show 7.
							wisdom_task_settlement_correct_number.setText(""+(Integer.parseInt(submitdata.totalCount)-Integer.parseInt(submitdata.wrongCount)));
							wisdom_task_settlement_correct.setText(correctproportion+"%");
						}
						ImageView wisdom_task_settlement_stars1_1 = (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars1_1);
						ImageView wisdom_task_settlement_stars2_1 = (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars2_1);
						ImageView wisdom_task_settlement_stars3_1 = (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars3_1);
						Animationstars animationstars = new Animationstars(Activity_wisdom_practice_lexical_chunks.this, wisdom_task_settlement_stars1_1, wisdom_task_settlement_stars2_1, wisdom_task_settlement_stars3_1);
						// Three stars for no mistakes, two when the raw ratio reaches 89.5, the
						// point at which the shown percent rounds to 90, and one otherwise.
						// Example: total 20 and wrong 2 give 90 and two stars; total 9 and wrong 1
						// give 88.9 and one star.
						if(Integer.parseInt(submitdata.wrongCount)==0){
							animationstars.Animationimage(3);
						}else if((Double.parseDouble(submitdata.totalCount)-Double.parseDouble(submitdata.wrongCount))*100/Double.parseDouble(submitdata.totalCount)>=89.5){
							animationstars.Animationimage(2);
						}else{
							animationstars.Animationimage(1);
						}

					}
				}else{
					// otherLogin from the server sends the user to the login screen in a new task,
					// clearing the current one.
					if(submitdata!=null&&submitdata.success!=null&&submitdata.success.length()>0&&submitdata.success.equalsIgnoreCase("otherLogin")){
						Intent intent = new Intent(Activity_wisdom_practice_lexical_chunks.this,Activity_login.class);   
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);  
						intent.putExtra("LONGIN", "otherLogin");
						startActivity(intent);
					}
				}
				
			
			
			}
		}
	}
}
