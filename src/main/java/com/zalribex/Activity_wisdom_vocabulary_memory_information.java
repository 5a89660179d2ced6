/*
 * Shows one vocabulary term's memory statistics and reward state, and opens the web memory pages
 * for that term. onCreate binds the views, loads eight panel animations, and reads the term from
 * the intent, the session id from preferences and the license key from the database. Each onResume
 * starts ListClassNameTask, which picks the term ID and chains WordMessageTask; that task computes
 * percent and, at 100%, starts WhetherornottreceiveTask to set coins. A tap on word_image then
 * reads percent and coins to show a dialog or run MemoryengineTasks, whose award plays the panel
 * animation through handler. The two buttons open Activity_wisdom_vocabulary_memory; the
 * master-word button does so only after a background HEAD check reports back through
 * statusHandler.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.db.DBHelper;
import module.user.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared: the background tasks write ID, totalNum, percent, coins and
 * success, and the click handlers on the main thread read them later, so their values depend on
 * which task finished last.
 */
public class Activity_wisdom_vocabulary_memory_information extends ActivityBase implements OnClickListener{
	/**
	 * 显示动画里面的控件
	 */
	LinearLayout framen_liner_1;
	LinearLayout framen_liner_2;
	LinearLayout framen_liner_3;
	LinearLayout framen_liner_4;
	LinearLayout framen_liner_5;
	LinearLayout framen_liner_6;
	LinearLayout framen_liner_7;
	LinearLayout framen_liner_8;
	/**
	 * 动画
	 */
	Animation animation1;
	/**
	 * All eight animations load the same resource, but each is a separate instance with its own
	 * listener, so each panel can run and end its animation independently.
	 */
	Animation animation2;
	Animation animation3;
	Animation animation4;
	Animation animation5;
	Animation animation6;
	Animation animation7;
	Animation animation8;
	
	/**数据加载指针**/
	LinearLayout loading_ProgressBar;
	/**
	 * 书名
	 */
	TextView versionName;
	/**
	 * 控制操作按钮的layout
	 */
	LinearLayout threeLayout;
	
	
	/**
	 * Receives percent from WordMessageTask, which caps it to the range 0 to 100.
	 */
	ProgressBar textProgressBar;
	TextView total_number_words;
	TextView Learning_speed;
	TextView Learning_new_words;
	Button button_master_word,startMemoryButton;
	/**
	 * 进度百分比
	 */
	TextView textProgress;
	ImageView word_image,imageViewback;
	/**
	 *     登录后获得的 session
	 */
	String jsessionid;
	String licenseKey;
    String master_word_url;
	/**
	 * 书名章节id
	 */
	Integer ID=0;
	/**
	 * Word count from the last user record, or 0 when the record has none. It is passed to
	 * MemoryengineTasks and multiplied by 5 for the reward text.
	 */
	Integer totalNum=0;
	/**
	 * 学习进度百分比
	 */
	int percent = 0;
	/**
	 * Written only by MemoryengineTasks: cleared in onPreExecute, filled from the reply in
	 * doInBackground and read in onPostExecute.
	 */
	String success;
	/**
	 * Encoded program name used in every memory URL and in the user-record lookup of
	 * WordMessageTask.
	 */
	String description;
	String termName;
	/**
	 * Holds the server's isReceive value. WhetherornottreceiveTask writes it, and WordMessageTask
	 * resets it to "1" below 100%. At 100% a word_image tap sends the award request only on "0",
	 * shows the can-receive dialog on "1", and does nothing for any other value.
	 */
	String coins="1";
	/**
	 * The raw "position" extra. ListClassNameTask declares its own local position, which is
	 * unrelated to this field.
	 */
	String position;
	MissionUserCardByUserId missionUserCardByUserId;
	/**
	 * Loop condition of the sender thread started in MemoryengineTasks. It is set true just before
	 * that thread starts and set false by handler.
	 */
	boolean boolhandler = true;
	int panelIndex = 0;
	/**
	 * Each 291 message reveals the next panel in order, framen_liner_1 through framen_liner_8,
	 * starting from panelIndex == 0. Whoever starts the sequence must reset panelIndex and
	 * boolhandler first.
	 */
	private Handler handler = new Handler() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored. In this class only the sender thread in
			// MemoryengineTasks posts 291.
			if (msg.what == 291) {
				switch (panelIndex) {
				case 0:
					framen_liner_1.setVisibility(View.VISIBLE);
					framen_liner_1.startAnimation(animation1);
					break;
				case 1:
					framen_liner_2.setVisibility(View.VISIBLE);
					framen_liner_2.startAnimation(animation2);
					break;
				case 2:
					framen_liner_3.setVisibility(View.VISIBLE);
					framen_liner_3.startAnimation(animation3);
					break;
				case 3:
					framen_liner_4.setVisibility(View.VISIBLE);
					framen_liner_4.startAnimation(animation4);
					break;
				case 4:
					framen_liner_5.setVisibility(View.VISIBLE);
					framen_liner_5.startAnimation(animation5);
					break;
				case 5:
					framen_liner_6.setVisibility(View.VISIBLE);
					framen_liner_6.startAnimation(animation6);
					break;
				case 6:
					framen_liner_7.setVisibility(View.VISIBLE);
					framen_liner_7.startAnimation(animation7);
					break;
				case 7:
					framen_liner_8.setVisibility(View.VISIBLE);
					framen_liner_8.startAnimation(animation8);
					break;

				}
				panelIndex++;
				// The sender thread stops posting once this flag drops at panelIndex == 7. Messages
				// already queued still arrive, and values above 7 match no case and only increment it.
				if (panelIndex==7) {
					boolhandler = false;
				}
			}
		}
	};
	/**
	 * Receives the result of the HEAD check started in onClick. what is 404 only when the server
	 * answered 404. Any other status, including -1 from a failed request, opens the word page.
	 */
	private Handler statusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==404){
				PublicMethods.showToast(Activity_wisdom_vocabulary_memory_information.this,getResources().getString(R.string.Vocabulary_memory_website));
			}else{
				String memoryUrl=AppConstants.MEMO_URL+"Mintel/memoryphone/phone-savesession.jsp";
				// master_word_url was set in onClick before the check thread started, so it holds
				// the page that was just checked.
				intent(master_word_url, memoryUrl);
			}
		}
	};

	/**
	 * initview must run before initdata, because initdata writes the title into versionName and
	 * the label into button_master_word. initonclick then attaches listeners to views that
	 * initview found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wisdom_vocabulary_memory_information);
		initview();
		initdata();
		initonclick();
	}
	/**
	 * The list task runs on every resume, so returning from the memory page reloads the term, the
	 * progress and the reward state.
	 */
	@Override
	public void onResume() {
		//获取书的章节列表
		new ListClassNameTask().execute();
		super.onResume();
	}
	/**
	 * The two buttons are routed to this activity's onClick. imageViewback and word_image get
	 * their own listeners in initonclick.
	 */
	private void initview() {
		/**数据加载指针**/
		loading_ProgressBar=(LinearLayout)findViewById(R.id.loading_progressBar);
		textProgressBar=(ProgressBar)findViewById(R.id.memory_progressBar);
		versionName=(TextView)findViewById(R.id.text_book_name);
		threeLayout=(LinearLayout)findViewById(R.id.layout_three);
		total_number_words=(TextView)findViewById(R.id.total_number_words);
		Learning_speed=(TextView)findViewById(R.id.Learning_speed);
		Learning_new_words=(TextView)findViewById(R.id.Learning_new_words);
		button_master_word=(Button)findViewById(R.id.button_master_word);
		button_master_word.setOnClickListener(this);
		textProgress=(TextView)findViewById(R.id.text_progress);
		word_image=(ImageView)findViewById(R.id.activity_word_image);
		startMemoryButton=(Button)findViewById(R.id.button_start_memory);
		startMemoryButton.setOnClickListener(this);
		imageViewback=(ImageView)findViewById(R.id.imageViewback);
		framen_liner_1 = (LinearLayout) findViewById(R.id.framen_liner_1);
		
		framen_liner_2 = (LinearLayout) findViewById(R.id.framen_liner_2);
		
		framen_liner_3 = (LinearLayout) findViewById(R.id.framen_liner_3);
		
		framen_liner_4 = (LinearLayout)findViewById(R.id.framen_liner_4);
		
		framen_liner_5 = (LinearLayout)findViewById(R.id.framen_liner_5);
		
		framen_liner_6 = (LinearLayout)findViewById(R.id.framen_liner_6);
		
		framen_liner_7 = (LinearLayout) findViewById(R.id.framen_liner_7);
		
		framen_liner_8 = (LinearLayout) findViewById(R.id.framen_liner_8);
	}
	private void initdata() {
		animation1 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation2 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation3 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation4 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation5 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation6 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation7 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		animation8 = AnimationUtils.loadAnimation(
				Activity_wisdom_vocabulary_memory_information.this,
				R.anim.activity_word);
		// Each of these listeners hides its panel again when its animation ends, so a panel stays
		// visible only while its own animation runs.
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
								
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_1.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
					
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_2.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		
		animation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_3.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation4.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_4.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation5.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_5.setVisibility(View.GONE);				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation6.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_6.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation7.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_7.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation8.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				framen_liner_8.setVisibility(View.GONE);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The session id saved under "jid" is later sent both in the query string and as the
		// Cookie header of the award and isReceive requests.
		SharedPreferences spf = getSharedPreferences("SESSION", MODE_PRIVATE);
		// The "position" extra must be a decimal index into records. It selects termEnName, which
		// the memory URLs use as the program name (kept encoded, so a space or "&" in it stays one
		// value), and termName, the title shown.
		missionUserCardByUserId=(MissionUserCardByUserId)getIntent().getSerializableExtra("missionUserCardByUserId");
		position = getIntent().getStringExtra("position");
		description=Uri.encode(missionUserCardByUserId.records.get(Integer.parseInt(position)).termEnName);
		termName=missionUserCardByUserId.records.get(Integer.parseInt(position)).termName;
		versionName.setText(termName);
		jsessionid = spf.getString("jid", "");
		// The stored user's license key becomes the username or userId parameter of every memory
		// URL, and the key for the user-record lookup.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		licenseKey = db.getUser().licenseKey;
		db.close();
		button_master_word.setText(getResources().getString(R.string.master_word));
	}
	/**
	 * 点击事件
	 */
	private void initonclick(){
		// The back icon blinks first. With no connection it shows a toast and stays. Otherwise the
		// activity finishes 200 ms later, after checking the connection once more at that moment.
		imageViewback.setOnClickListener(new OnClickListener(){		
			@Override
			public void onClick(View v) {
				if (PublicMethods.isFastDoubleClick()) {
					return;
				}
				imageViewback.startAnimation(startBlicking());
				if(!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory_information.this)){
					PublicMethods.showToast(Activity_wisdom_vocabulary_memory_information.this,getResources().getString(R.string.Please_check));
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
							if(!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory_information.this)){
								PublicMethods.showToast(Activity_wisdom_vocabulary_memory_information.this,getResources().getString(R.string.Please_check));
							    return;
							   }
							finish();
						}
				}, 200);
			}
		});
		word_image.setOnClickListener(new OnClickListener(){		
			@Override
			public void onClick(View v) {
				if (PublicMethods.isFastDoubleClick()) {
					return;
				}
				// The 200 ms delay lets the blink show before a dialog or request starts. The
				// decision uses percent and coins as the background tasks last set them.
				word_image.startAnimation(startBlicking());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
							if(!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory_information.this)){
								PublicMethods.showToast(Activity_wisdom_vocabulary_memory_information.this,getResources().getString(R.string.Please_check));
							    return;
							   }
							// Example: percent 100 with coins "0" posts the award for totalNum
							// words, while coins "1" only shows the dialog_word_memory_canreceive
							// layout.
							if(percent==100){
								if(coins.equals("0")){
									new MemoryengineTasks(totalNum).execute();
								}
								if(coins.equals("1")){
									final Dialog d=new Dialog(Activity_wisdom_vocabulary_memory_information.this);
									d.requestWindowFeature(Window.FEATURE_NO_TITLE);
									d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									d.setCanceledOnTouchOutside(false);
									d.setCancelable(false);
									d.setContentView(R.layout.dialog_word_memory_canreceive);
									TextView text_ok=(TextView)d.findViewById(R.id.dialog_word_can_tv_bebalkedof);
									ImageView image_bebalkedof=(ImageView)d.findViewById(R.id.dialog_word_can_image_bebalkedof);
									image_bebalkedof.setOnClickListener(new OnClickListener(){										
										@Override
										public void onClick(View arg0) {
											if (PublicMethods.isFastDoubleClick()) {
												return;
											}
											d.dismiss();
										}
									});
									text_ok.setOnClickListener(new OnClickListener(){										
										@Override
										public void onClick(View arg0) {
											if (PublicMethods.isFastDoubleClick()) {
												return;
											}
											d.dismiss();
										}
									});
									d.show();
								}
							}
							// Below 100% the dialog_word_memory_bebalkedof dialog appears whatever
							// coins holds. Both its close icon and its text only dismiss it.
							if(percent<100){
								final Dialog d=new Dialog(Activity_wisdom_vocabulary_memory_information.this);
								d.requestWindowFeature(Window.FEATURE_NO_TITLE);
								d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								d.setCanceledOnTouchOutside(false);
								d.setCancelable(false);
								d.setContentView(R.layout.dialog_word_memory_bebalkedof);
								TextView tv_bebalkedof=(TextView)d.findViewById(R.id.dialog_word_tv_bebalkedof);
								ImageView image_bebalkedof=(ImageView)d.findViewById(R.id.dialog_word_image_bebalkedof);
								image_bebalkedof.setOnClickListener(new OnClickListener(){										
									@Override
									public void onClick(View arg0) {
										if (PublicMethods.isFastDoubleClick()) {
											return;
										}
										d.dismiss();
									}
								});
								tv_bebalkedof.setOnClickListener(new OnClickListener(){										
									@Override
									public void onClick(View arg0) {
										if (PublicMethods.isFastDoubleClick()) {
											return;
										}
										d.dismiss();
									}
								});
								d.show();
							}
						}
				}, 200);
				
			}
		});
	}
	/**
	 * Fast double taps are dropped. Both buttons need a connection before anything else runs.
	 */
	@Override
	public void onClick(View v) {
		if (PublicMethods.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.button_master_word:
			if(!NetWorkUtils.hasInternet(this)){
				PublicMethods.showToast(this,getResources().getString(R.string.Please_check));
				return;
			}
			 // The URL is stored in a field because the background thread and statusHandler both read
			 // it after this method returns.
			 master_word_url=AppConstants.MEMO_URL+"Mintel/memoryphone/WordDisplay.jsp?username="+
			 licenseKey+"&program="+
			 description;
		// The network status check must run off the main thread. Its result comes back through
		// statusHandler to open the page on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Only an exact 404 from the word page shows the toast instead of opening it.
				if (getRespStatus(master_word_url) == 404) {
					msg.what = 404;
				}
				statusHandler.sendMessage(msg);
			}
		}).start();
			break;
		case R.id.button_start_memory:
			if(!NetWorkUtils.hasInternet(this)){
				PublicMethods.showToast(this,getResources().getString(R.string.Please_check));
				return;
			}
			openwebview();
			break;
		default:
			break;
		}
	}

	/**
	 * A first visit is recognised by the progress label reading exactly "0%". In that case a
	 * confirm dialog appears, and only its OK text opens the pre-test page; the close icon and the
	 * No text just dismiss it. Any other label, for example "45%", opens the page directly.
	 */
	public void openwebview(){
		 if(textProgress.getText().equals("0%")){
			 final Dialog d=new Dialog(Activity_wisdom_vocabulary_memory_information.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				 d.setCanceledOnTouchOutside(false); 
				 d.setCancelable(false);
				d.setContentView(R.layout.dialog_word_memory_first_tip);
				 TextView text_ok=(TextView)d.findViewById(R.id.dialog_word_first_OK);
				 TextView text_no=(TextView)d.findViewById(R.id.dialog_word_first_no);
				 ImageView dialog_word_can_image_bebalkedof=(ImageView)d.findViewById(R.id.dialog_word_can_image_bebalkedof);
				 dialog_word_can_image_bebalkedof.setOnClickListener(new OnClickListener(){							
						@Override
						public void onClick(View v) {
							if (PublicMethods.isFastDoubleClick()) {
								return;
							}
							d.dismiss();
						}
					});
				 text_no.setOnClickListener(new OnClickListener(){										
						@Override
						public void onClick(View arg0) {
							if (PublicMethods.isFastDoubleClick()) {
								return;
							}
							d.dismiss();
						}
					});
				 text_ok.setOnClickListener(new OnClickListener(){										
						@Override
						public void onClick(View arg0) {
							if (PublicMethods.isFastDoubleClick()) {
								return;
							}
							d.dismiss();
							// The pre-test URL carries the license key as userId and the encoded
							// term name as programName. The save-session address goes along as
							// memoryUrl.
							String url=AppConstants.MEMO_URL+"Mintel/memoryphone/alert-pre-test.jsp?userId="+licenseKey+"&programName="+description;
							String memoryUrl=AppConstants.MEMO_URL+"Mintel/memoryphone/phone-savesession.jsp";
							intent(url, memoryUrl);
						}
					});
				 d.show();
		}else{
			String url=AppConstants.MEMO_URL+"Mintel/memoryphone/alert-pre-test.jsp?userId="+licenseKey+"&programName="+description;
			String memoryUrl=AppConstants.MEMO_URL+"Mintel/memoryphone/phone-savesession.jsp";
			intent(url, memoryUrl);
		}
	}
	// 获取地址的响应状态码,判断 文件是否存在
	private int getRespStatus(String fileName) {
		// Starts at -1, so a request that throws IOException returns -1. statusHandler treats -1
		// like any other non-404 status.
		int status = -1;
		try {
			// HEAD asks only for the status line and headers, not the page body. A new client is
			// created on each call.
			HttpHead head = new HttpHead(fileName);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp;
			resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * Starts Activity_wisdom_vocabulary_memory with the page to load under "URL", the save-session
	 * address under "memoryUrl" and the term title. Every caller in this class passes
	 * phone-savesession.jsp as memoryUrl.
	 */
	private void intent(String url,String memoryUrl) {
		Intent intent = new Intent(Activity_wisdom_vocabulary_memory_information.this, Activity_wisdom_vocabulary_memory.class);
		intent.putExtra("URL", url);
		intent.putExtra("memoryUrl", memoryUrl);
		intent.putExtra("termName", termName);
	    startActivity(intent);
	}
	/**
	 * Requests the coin award for the current term ID and word count, then shows the outcome on
	 * the main thread.
	 */
	public class MemoryengineTasks extends AsyncTask<Void, Void, Void> {
		/**
		 * 该单词的总数
		 */
		Integer totalNums;
		/**
		 * The word count is captured when the task is built, so later changes to totalNum do not
		 * change this request.
		 */
		public MemoryengineTasks(Integer totalNum) {
			this.totalNums=totalNum;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// Cleared so that only this request's answer is read in onPostExecute.
			success=null;
		}
		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL;
		    // termId is the activity's ID field, which ListClassNameTask set from the term list.
		    HttpPost httppost = new HttpPost(URL+"achievement/addCoinsForMintel?jsessionid="+jsessionid+"&totalNum="+totalNums+"&termId="+ID);
		    httppost.setHeader("X-Requested-With", "XMLHttpRequest");
	       	httppost.setHeader("Cookie",jsessionid);		   
		    try{		       
		       // Uses the shared AppConstants.httpclient, whereas getRespStatus creates its own
		       // client.
		       HttpResponse response = AppConstants.httpclient.execute(httppost);
		       HttpEntity resEntity = response.getEntity();
		          String responseStr = EntityUtils.toString(resEntity).trim();
		          try {
		        	  JSONObject jobj = new JSONObject(responseStr); 
		        	  success = jobj.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	}catch (ParseException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		    finally {
		       System.gc();
		    }
		    return null;
		    
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed request or a reply without "success" leaves it null: nothing is awarded
			// or shown.
			if(success==null){
				return;
			}
			// The reply "otherLogin" replaces the whole task with the login screen, so this
			// activity does not stay on the back stack.
			if(success.equals("otherLogin")){
				Intent intent = new Intent(Activity_wisdom_vocabulary_memory_information.this, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);					
			}else{
					  // "false" shows the same dialog as a tap on word_image when coins is "1".
					  // Any other value counts as a granted award.
					  if (success.equals("false")) {
						final Dialog d=new Dialog(Activity_wisdom_vocabulary_memory_information.this);
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);
						d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						 d.setCanceledOnTouchOutside(false); 
						 d.setCancelable(false);
						d.setContentView(R.layout.dialog_word_memory_canreceive);
						 TextView text_ok=(TextView)d.findViewById(R.id.dialog_word_can_tv_bebalkedof);
						 ImageView image_bebalkedof=(ImageView)d.findViewById(R.id.dialog_word_can_image_bebalkedof);
						 image_bebalkedof.setOnClickListener(new OnClickListener(){										
								@Override
								public void onClick(View arg0) {
									if (PublicMethods.isFastDoubleClick()) {
										return;
									}
									d.dismiss();
								}
							});
						 text_ok.setOnClickListener(new OnClickListener(){										
								@Override
								public void onClick(View arg0) {
									if (PublicMethods.isFastDoubleClick()) {
										return;
									}
									d.dismiss();
								}
							});
						 d.show();
							  }else{
								  word_image.setImageResource(R.drawable.opening);
								  final Dialog d=new Dialog(Activity_wisdom_vocabulary_memory_information.this);
									d.requestWindowFeature(Window.FEATURE_NO_TITLE);
									d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									 d.setCanceledOnTouchOutside(false); 
									 d.setCancelable(false);
									d.setContentView(R.layout.dialog_word_memory_toreached);
									 TextView text_ok=(TextView)d.findViewById(R.id.dialog_word_to_tv_bebalkedof);
									 TextView tv_number=(TextView)d.findViewById(R.id.dialog_word_to_tv_number);
									 ImageView image_bebalkedof=(ImageView)d.findViewById(R.id.dialog_word_to_image_bebalkedof);
									 String content=String.format("<font color=\"#2c2c2c\">%s</font>",getResources().getString(R.string.Congratulations_obtain));
									 // The reward shown is five per word. For example, totalNums
									 // 120 puts 600 between the two string resources.
									 content += String.format("<font color=\"#2c2c2c\">%s</font>",totalNums*5);
									 content += String.format("<font color=\"#2c2c2c\">%s</font>",getResources().getString(R.string.Sunflower_currency));
									 tv_number.setText(Html.fromHtml(content));
									 image_bebalkedof.setOnClickListener(new OnClickListener(){										
											@Override
											public void onClick(View arg0) {
												if (PublicMethods.isFastDoubleClick()) {
													return;
												}
												d.dismiss();
											}
										});
									 text_ok.setOnClickListener(new OnClickListener(){										
											@Override
											public void onClick(View arg0) {
												if (PublicMethods.isFastDoubleClick()) {
													return;
												}
												d.dismiss();
											}
										});
									 d.show();
									 // Reset before the thread starts, so each award reveals the
									 // panels from framen_liner_1 again.
									 boolhandler = true;
									 panelIndex = 0;
									new Thread() {
										public void run() {
											// Posts one 291 message every 50 ms until handler
											// clears boolhandler. The check happens only between
											// sleeps, so a message may still be posted after the
											// flag drops.
											while (boolhandler) {
												try {
													Thread.sleep(50);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message msg = handler.obtainMessage();
												msg.what = 291;
												handler.sendMessage(msg);
											}
										}
									}.start();
							  }
					}
		}
	}
	/**
	 * 判断有没有收到向日特
	 */
	public class WhetherornottreceiveTask extends AsyncTask<Void, Void, Void> {
		/**
		 * This ID shadows the activity field inside the task. The caller passes that field's
		 * value.
		 */
		Integer ID;
		public WhetherornottreceiveTask(Integer id) {
			this.ID=id;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL;
		    // The reply's isReceive string is copied into coins unchanged. If the request or the
		    // parsing fails, coins keeps its previous value.
		    HttpPost httppost = new HttpPost(URL+"achievement/isReceive?jsessionid="+jsessionid+"&termId="+ID);
		    httppost.setHeader("X-Requested-With", "XMLHttpRequest");
	       	httppost.setHeader("Cookie",jsessionid);		   
		    try{		       
		       HttpResponse response = AppConstants.httpclient.execute(httppost);
		       HttpEntity resEntity = response.getEntity();
		          String responseStr = EntityUtils.toString(resEntity).trim();
		          try {
		        	  JSONObject jobj = new JSONObject(responseStr); 
		        	  coins = jobj.getString("isReceive");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	}catch (ParseException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		    finally {
		       System.gc();
		    }
		    return null;
		    
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "0" gets the closing image, and any other value gets the opening image.
			if(coins.equals("0")){
				word_image.setImageResource(R.drawable.closing);
			}else{
				word_image.setImageResource(R.drawable.opening);
			}	
		}
		
	}
	/**
	 * 获得用户这个单词的记忆消息
	 */
	public class WordMessageTask extends AsyncTask<Void, Void, Void> {
		private String license_key;
		private String programName;
		private Map<String, String> listMap;

		/**
		 * listMap starts empty and is replaced by the parser's result. onPostExecute treats a null
		 * or empty result as no record.
		 */
		public WordMessageTask(String key,String programName) {
			this.license_key = key;
			this.programName = programName;
			listMap = new ArrayMap<String, String>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			listMap=JsonParser.getUserRecord(license_key, programName);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null or empty map means never studied: 0%, the no_opening image, zero texts and a
			// hidden master-word button.
			if (listMap != null&&listMap.size()>=1) {  
				 String lastQuiz=listMap.get("lastQuiz");
				 String viewedPer=listMap.get("viewedPer");//百分比
				 String totalsNum=listMap.get("totalNum");
				 String speed=listMap.get("speed");
				 String spent=listMap.get("spent");
				 int colon=0;
				// A non-empty totalNum means the user has studied. speed is shown per hour, and
				// spent is split at its colon into hours and minutes.
				if(totalsNum!=null&&totalsNum.length()!=0){
					button_master_word.setVisibility(View.VISIBLE);
					total_number_words.setText(totalsNum);
					Learning_speed.setText(speed+"新词/小时");
					// Example: spent "2:35" has its colon at index 1 and becomes "2时35分". A string
					// with no colon, or with one at index 0, is shown unchanged.
					colon=spent.indexOf(":");
					if(colon>0){
						Learning_new_words.setText(spent.substring(0, colon)+"时"+spent.substring(colon+1,spent.length())+"分");
					}else{
						Learning_new_words.setText(spent);
					}
				}else{
					total_number_words.setText("暂未学习");
					Learning_speed.setText("0新词/小时");
					Learning_new_words.setText("0秒");
					button_master_word.setVisibility(View.GONE);
				}
				 // totalNum is stored for MemoryengineTasks, which uses it for the award request
				 // and the reward amount. A record without one counts no words.
				 totalNum=totalsNum!=null&&totalsNum.length()!=0?Integer.parseInt(totalsNum):0;
				 // A non-empty lastQuiz counts as the quiz being done and contributes the
				 // remaining 10 points.
				 int flag=0;
				 if(!lastQuiz.equals("")){flag=100;}
				 // Viewing counts for 90% and the quiz for 10%, and adding 0.5 before the int cast
				 // rounds the sum. For example, viewedPer 80 with a quiz gives 72 + 10 + 0.5 = 82.
				 // viewedPer 100 without a quiz gives 90. Only both together reach 100.
				 percent=(int)(Integer.parseInt(viewedPer)*0.900F+flag*0.100F+0.5);
				 // Caps values above 100. For example, viewedPer 110 with a quiz would otherwise
				 // give 109.
				 if(percent>100){percent=100;}
				 textProgress.setText(percent+"%");
				 textProgressBar.setProgress(percent);
				 // Only at exactly 100% does the app ask the server whether the reward was taken.
				 // Below that, coins is forced to "1".
				 if(percent==100){
					 new WhetherornottreceiveTask(ID).execute();
				 }else{
					 coins="1";
					word_image.setImageResource(R.drawable.no_opening);
				}
			}else{
				textProgress.setText("0%");
				textProgressBar.setProgress(0);
				word_image.setImageResource(R.drawable.no_opening);
				total_number_words.setText("暂未学习");
				Learning_speed.setText("0新词/小时");
				Learning_new_words.setText("0秒");
				button_master_word.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 查询所有客户可以使用的book 或版本
	 */
	public class ListClassNameTask extends AsyncTask<Void, Void, Void> {
		String URL;
		List<VersionBean> list;
		DBHelper db;
		/**
		 * vid and m_id come from the default user row: vid is the version whose terms are listed,
		 * and m_id is the term id to select.
		 */
		String vid, m_id="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			URL = AppConstants.MAIN_URL+HttpRequester.LOAD_USER.getFileName();
			db = DBHelper.getInstance(Activity_wisdom_vocabulary_memory_information.this);
			db.open();
			vid = db.getUser_default().versionId;
			m_id = db.getUser_default().termId;
			db.close();
			list = new ArrayList<VersionBean>();
			// The title is hidden while loading and shown again in onPostExecute.
			versionName.setVisibility(View.GONE);

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Loads the term list of the default version using the session id.
			list = JsonParser.getlistTerm(jsessionid, vid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			versionName.setVisibility(View.VISIBLE);
			loading_ProgressBar.setVisibility(View.GONE);

			// Defaults to 0, so when no entry matches m_id, or m_id is empty, the first term is
			// used.
			int position=0;
			if (list != null) {
				if (list.size() > 0&&m_id.length()>0) {
					// The loop does not stop at a match, so if several entries share m_id the last
					// one wins.
					for (int i = 0; i < list.size(); i++) {
						VersionBean vb = list.get(i);
						if (vb.id.equals(m_id)) {
							position=i;
							}	
					}
				}
				// A null or empty list sets no ID and starts no record lookup, so the statistics
				// keep their previous or layout values.
				if(list.size()>position){
					VersionBean vb = list.get(position);
					ID=Integer.parseInt(vb.id);
					// WordMessageTask reads the user record for the intent's program. Its result
					// decides percent and whether the reward check runs for this ID.
					new WordMessageTask(licenseKey,description).execute();
				}
			}
		}
	}
}
