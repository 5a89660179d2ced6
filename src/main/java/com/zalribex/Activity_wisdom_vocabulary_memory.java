/*
 * Shows a web page in a WebView and records how long the user is active on it, saving timing rows
 * locally and uploading them. onResume opens a timed session. Each touch-down either extends the
 * session or, after more than five minutes idle, closes it and opens a new one. onStop closes the
 * session. Each update goes through Submittimes, which writes a ModuleTime row and, for states "1"
 * and "2", uploads each row returned by GET_TABLE_MODULE_TIME_OK through SubmittimeTasks. Leaving
 * loads the "memoryUrl" extra and sets finish to 1, so the progress callback ends the activity
 * once that load reaches 100.
 */
package com.zalribex;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import module.user.JsonParser;
import module.user.ModuleTime;

public class Activity_wisdom_vocabulary_memory extends ActivityBase {

	/**
	 * Start and end of the current timed session in epoch milliseconds. A 0 in either means no
	 * session is open, which the touch handler checks.
	 */
	private long OperationStarttime = 0;
	private long Operationendtime = 0;
	/**
	 * Idle gap limit of 300000 ms, which is 5 minutes. A longer gap caps the session end at the
	 * last activity plus this amount.
	 */
	private long OperationInterval = 300000L;

	RelativeLayout relativeLayout;
	private LayoutInflater inflater;

	WebView webView;
	private ProgressBar loadWebProgressBar;
	TextView webpager_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_wisdom_vocabulary_memory, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		textViewheader.setText(getIntent().getStringExtra("termName"));
		webView = (WebView) findViewById(R.id.wisdom_vocabulary_memory_webview);
		webpager_text = (TextView) findViewById(R.id.webpager_text);
		loadWebProgressBar = (ProgressBar) findViewById(R.id.wisdom_vocabulary_memory_prb);

		/** 清楚各种缓存数据 **/
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.clearMatches();
		webView.clearSslPreferences();
		webView.clearAnimation();
		webView.clearDisappearingChildren();
		webView.clearFocus();
		webView.clearView();
		webView.requestFocus();
		webView.getSettings().setDomStorageEnabled(true);
		String cacheDirPath = getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// LOAD_NO_CACHE sends loads to the network even though the app cache is enabled with an 8
		// MB limit (1024 * 1024 * 8) above.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}



			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// cancel() aborts the load on any SSL error, so such pages are not shown.
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// finish is 1 only after a save was requested. In that case the completed save
				// page closes the activity instead of just hiding the loading text and bar.
				if (newProgress == 100) {
					if (finish==1) {
						finish=0;
						finish();
					}else {
						webpager_text.setVisibility(View.GONE);
						loadWebProgressBar.setVisibility(View.GONE);
					}
				} else {
					loadWebProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		//// Calculation of time
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN counts as activity. Returning false leaves the event to
						// the WebView for scrolling and clicks.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							long millionSeconds=0;
							SimpleDateFormat formatter = new SimpleDateFormat(
									AppConstants.Time_format);
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String str = formatter.format(curDate);
							SimpleDateFormat sdf = new SimpleDateFormat(
									AppConstants.Time_format);
							try {
								// Formatting and then parsing with AppConstants.Time_format limits
								// the time to that format's precision.
								millionSeconds = sdf.parse(str)
										.getTime();
								// No session is open, for example after onStop reset both values,
								// so this touch starts one.
								if (Operationendtime == 0 || OperationStarttime == 0) {
									OperationStarttime = millionSeconds;
									Operationendtime = millionSeconds;
									new serverStarttimeTask("other",AppConstants.moduleId3).execute();
								} else {
									// Example: the last end is 10:00:00. A touch at 10:03:00
									// (180000 ms ≤ 300000) moves the end to 10:03:00 and saves
									// state "0". A touch at 10:07:00 (420000 ms) instead closes
									// the session at 10:05:00 and saves state "2" with the touch
									// time, so Submittimes restarts the session there.
									if ((millionSeconds - Operationendtime) <= OperationInterval) {
										Operationendtime=millionSeconds;
										Submittimes(OperationStarttime,Operationendtime,"0",0);
									}else if ((millionSeconds - Operationendtime) > OperationInterval) {
										Operationendtime+=OperationInterval;
										Submittimes(OperationStarttime,Operationendtime,"2",millionSeconds);
										new serverStarttimeTask("other",AppConstants.moduleId3).execute();
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						return false;
					} 
				});
		String URL = getIntent().getStringExtra("URL");
		PublicMethods.Log("manman", URL);
		webView.loadUrl(URL);
		webpager_text.setText("正在打开……");
		webpager_text.setVisibility(View.VISIBLE);
		//// Finish operating
		imageViewback.setVisibility(View.VISIBLE);
		imageViewback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					if (!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory.this)) {PublicMethods.showToast(Activity_wisdom_vocabulary_memory.this, Activity_wisdom_vocabulary_memory.this.getResources().getString(R.string.Please_check));
					}else {
						imageViewback.startAnimation(startBlicking());
						webpager_text.setText("正在保存……");
						webpager_text.setVisibility(View.VISIBLE);
						finish=1;
						String memoryUrl = getIntent().getStringExtra("memoryUrl");
						webView.loadUrl(memoryUrl);
					}
				}
			}
		});
	}
	 /**
	  * Set to 1 when a save page load is in progress and the activity should close once that load
	  * completes.
	  */
	 int finish=0;
	@Override
	protected void onResume() {
		//// Open a timer
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				// java.sql.Date is used here only as a java.util.Date subclass for formatting.
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
				try {
					OperationStarttime = sdf.parse(str)
							.getTime();
					// Start and end are equal, so the session lasts zero seconds until a touch or
					// onStop moves the end.
					Operationendtime=OperationStarttime;
					new serverStarttimeTask("other",AppConstants.moduleId3).execute();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				super.onResume();
			}
	@Override
	protected void onStop() {
		//// Stop operation, submit timing
				SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				try {
					// Applies the same idle cap as the touch handler. A gap over five minutes ends
					// the session at the last activity plus OperationInterval.
					if ((formatter.parse(str).getTime() - Operationendtime) <= OperationInterval) {
						Operationendtime = formatter.parse(str)
								.getTime();
					} else {
						Operationendtime+=OperationInterval;
					}
					// State "1" also triggers an upload and resets both times to 0.
					Submittimes(OperationStarttime,Operationendtime,"1",0);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				super.onStop();
			}
	@Override
    protected void onDestroy() {  
        if (webView != null) {  
        	// Releases the WebView; nulling the field marks it as gone.
        	webView.destroy(); 
        	webView = null;  
        }  
        super.onDestroy();  
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press is consumed and loads memoryUrl. The activity finishes in
		// onProgressChanged once that load reaches 100. Repeated key events fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			webpager_text.setText("正在保存……");
			webpager_text.setVisibility(View.VISIBLE);
			finish=1;
			String memoryUrl = getIntent().getStringExtra("memoryUrl");
			webView.loadUrl(memoryUrl);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//FUNCTION time submit
		private void Submittimes(long Starttime,long endtime,String state,long millionSeconds) {
			// The database is opened and closed around each use within this method.
			DBHelper db = DBHelper.getInstance(Activity_wisdom_vocabulary_memory.this);
			db.open();
			LoginBean data = db.getUser_default();
			ModuleTime m = new ModuleTime();
			m.userId = AppConstants.ID;
			m.moduleId = AppConstants.moduleId3;
			m.unitId = data.unitId;
			// The server start time is taken as is from AppConstants.serverStarttime3.
			m.serverStartTime = AppConstants.serverStarttime3 + "";
			m.endTime = endtime + "";
			// Duration in whole seconds, truncated. For example, start 0 and end 95500 give "95".
			m.duration = ((endtime - Starttime) / 1000) + "";
			m.appVersion = AppConstants.appVersion;
			m.state = state;
			db.UPDATE_TABLE_MODULE_TIME(m);//存储当前信息
			db.close();
			// State "1" comes from onStop. When online, it uploads each stored row. It then clears
			// the session times so the next onResume or touch starts fresh.
			if (state.equals("1")) {
				if (!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory.this)) {
					PublicMethods.showToast(Activity_wisdom_vocabulary_memory.this, Activity_wisdom_vocabulary_memory.this.getResources().getString(R.string.Please_check));
				}else {
					DBHelper dbs = DBHelper.getInstance(Activity_wisdom_vocabulary_memory.this);
					dbs.open();
					List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);//获取当前所有数据
					dbs.close();
					if(Moduletime != null&&Moduletime.size()>0){
						for (int i = 0; i < Moduletime.size(); i++) {
							// Each row gets its own asynchronous upload task.
							new SubmittimeTasks(Moduletime.get(i)).execute();
						}
					}
				}
				OperationStarttime = 0;
				Operationendtime=0;
			}
			// State "2" restarts the session at the touch time before uploading. A millionSeconds
			// value of 0 means no restart time was given.
			if (state.equals("2")&&millionSeconds!=0) {
				OperationStarttime = millionSeconds;
				Operationendtime=millionSeconds;
				if (!NetWorkUtils.hasInternet(Activity_wisdom_vocabulary_memory.this)) {
					PublicMethods.showToast(Activity_wisdom_vocabulary_memory.this, Activity_wisdom_vocabulary_memory.this.getResources().getString(R.string.Please_check));
				}else {
					List<ModuleTime> newlastModuletime = new ArrayList<ModuleTime>();
					DBHelper dbs = DBHelper.getInstance(Activity_wisdom_vocabulary_memory.this);
					dbs.open();
					List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);//获取当前所有数据
					dbs.close();
					if(Moduletime != null&&Moduletime.size()>0){
						for (int i = 0; i < Moduletime.size(); i++) {
							new SubmittimeTasks(Moduletime.get(i)).execute();
						}
					}
				}
			}
		}
		/**
		 * 提交时间
		 */
		private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
			
			String sessionid;
			ModuleTime Moduletime;
			public SubmittimeTasks(ModuleTime Moduletime){
				this.Moduletime=Moduletime;
			}
			@Override
			protected void onPreExecute() {
				// Reads the session id on the UI thread before the background work starts. It is
				// an empty string when no "jid" is stored.
				sessionid = getSharedPreferences("SESSION",MODE_PRIVATE).getString("jid", "");
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Runs the upload of this one row off the UI thread, passing the session id read
				// in onPreExecute.
				JsonParser.new_Uploaddata_time(Moduletime, sessionid,Activity_wisdom_vocabulary_memory.this);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}
}
