/*
 * Shows one pushed listening task in a WebView, chosen by a position index into a serialized
 * record list from the intent, and tracks how long the user stays active on it. onCreate reads
 * that record's unitId and, only when it is non-empty, builds views, configures the WebView, wires
 * the back button and loads data. initdata then runs push_data_Task, which fetches task details
 * over HTTP and posts stored credentials to the built page URL. Touches, onResume and onStop share
 * OperationStarttime and Operationendtime to split activity into sessions, which Submittimes
 * stores and sends. The page calls into "myObj" to close or advance, and the activity calls page
 * functions for back, audio and keyboard changes.
 */
package com.zalribex;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.view.ResizeLinearLayout;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.indicator.WebViewJavaScriptFunction;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Activity_wisdom_practice_push extends ActivityBase {

	/**
	 * Filled from the "jid" key of the SESSION preferences in initdata; push_data_Task's
	 * background step uses this field, not its own sessionid, for both the form field and the
	 * Cookie header.
	 */
	String jsessionid;
	DBHelper db;
	/**
	 * Static, so it is shared by all instances and reassigned on every onCreate.
	 */
	private static LayoutInflater inflater;
	RelativeLayout relativeLayout;
	WebView webView;
	private ProgressBar loadWebProgressBar;
	LoginBean userdata;
	String unitid;
	private List<LoginBean> credlist;
	String username, password;
	/**
	 * Taken from the selected record; when null or empty no init method runs, so webView stays
	 * null and the later null checks skip every page call.
	 */
	String unitId = "";
	MissionUserCardByUserId missionUserCardByUserId;
	/**
	 * Kept as a string and parsed with Integer.parseInt wherever it is used, so a non-numeric
	 * value throws NumberFormatException.
	 */
	String position;
	ResizeLinearLayout push;
	/**
	 * Message code for keyboard resizes; BIGGER or SMALLER travels in arg1.
	 */
	private final static int MSG_RESIZE = 1;
	private final static int BIGGER = 1;
	private final static int SMALLER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_wisdom_practice_push, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		missionUserCardByUserId = (MissionUserCardByUserId) getIntent()
				.getSerializableExtra("missionUserCardByUserId");
		position = getIntent().getStringExtra("position");
		// Example: position "2" reads records.get(2).unitId.
		unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
		if(unitId != null && unitId.length() != 0) {
			initview();
			initwebView();
			initonclick();
			initdata();
		}
	}

	private void initonclick() {
		imageViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back is routed to the page's goback(); the page can answer by calling gotoback
				// to finish the activity.
				if (!PublicMethods.isFastDoubleClick()) {
					imageViewback.startAnimation(startBlicking());
					PublicMethods.Log("manman", "goback");
					if (webView != null) {
						webView.loadUrl("javascript:goback()");
					}
				}
			}
		});
	}

	private void initwebView() {
		// Clears cache, form data, history and SSL choices before applying settings, so each
		// opening starts without state from earlier pages.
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
		webView.getSettings().setTextZoom(100);
		// 开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 设置application caches缓存目录的最大容量 (bytes)
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// 设置application caches缓存目录
		String appCachePath = getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		// 启用缓存功能
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// 设置WebView缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebView支持JavaScipt
		webView.getSettings().setJavaScriptEnabled(true);
		// Guarded by API level; lets audioPlayAndroid in onResume start audio without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 允许混合内容
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.setWebViewClient(new WebViewClient() {

			// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads links in this same WebView; returning true tells the WebView the URL has
				// already been handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Cancelling means a page with a certificate error does not load.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; below that it is shown and updated only while a network is
				// present, so offline it keeps its last state.
				if (newProgress == 100) {
					loadWebProgressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {// 加载中
					if (NetWorkUtils.hasInternet(Activity_wisdom_practice_push.this)) {
						if (loadWebProgressBar.getVisibility() == View.GONE) {
							loadWebProgressBar.setVisibility(View.VISIBLE);
						}
						loadWebProgressBar.setProgress(newProgress);// 设置进度值
					}
				}
				super.onProgressChanged(view, newProgress);

			}
		});
		// 触摸点击事件
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN counts as user activity; returning false below lets the WebView
				// still receive the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 屏幕被点击
					SimpleDateFormat formatter = new SimpleDateFormat(
							AppConstants.Time_format);
					// 获取当前时间
					Date curDate = new Date(System.currentTimeMillis());
					String timeText = formatter.format(curDate);

					try {
						// Formatting then parsing keeps only the fields AppConstants.Time_format
						// holds, so the time is truncated to that precision.
						long millionSeconds = formatter.parse(timeText)
								.getTime();// 毫秒
						// A zero means no open session, so this touch starts one and asks the
						// server for a start time.
						if (Operationendtime == 0 || OperationStarttime == 0) {
							OperationStarttime = millionSeconds;
							Operationendtime = millionSeconds;
							new serverStarttimeTask("other",
									AppConstants.moduleId13).execute();
						} else {
							// 操作结束时间-上一次记录时间>操作有效时间，认为中间间隔是无效的时间
							if (millionSeconds - Operationendtime <= OperationInterval) {
								Operationendtime = millionSeconds;
								Submittimes(OperationStarttime, Operationendtime,
										"0", 0);
							} else {
								Operationendtime = Operationendtime
										+ OperationInterval;
								Submittimes(OperationStarttime, Operationendtime,
										"2", millionSeconds);
								new serverStarttimeTask("other",
										AppConstants.moduleId13).execute();
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		// Exposed to page scripts under the name "myObj".
		webView.addJavascriptInterface(new WebViewJavaScriptFunction() {

			@Override
			public void onJsFunctionCalled(String tag) {

			}

			@JavascriptInterface
			public void gotoback() {
				PublicMethods.Log("manman", "gotoback");
				finish();
			}

			@JavascriptInterface
			public void gotoNextTask() {
				PublicMethods.Log("manman", "gotoNextTask");
				if (!NetWorkUtils.hasInternet(Activity_wisdom_practice_push.this)) {
					PublicMethods.showToast(Activity_wisdom_practice_push.this,
							getResources().getString(R.string.Please_check));
				} else {
					// Example: with 3 records, position "2" gives 3 >= 3, so it just finishes;
					// position "1" stores next_task 1, the list and position 2 in AppConstants
					// before finishing.
					if (Integer.parseInt(position) + 1 >= missionUserCardByUserId.records
							.size()) {
						finish();
					} else {
						AppConstants.next_task = 1;
						AppConstants.missionUserCardByUserId = missionUserCardByUserId;
						AppConstants.position = Integer.parseInt(position) + 1;
						finish();
					}
				}
			}
		}, "myObj");

	}

	private void initview() {
		webView = (WebView) findViewById(R.id.push_webView);
		loadWebProgressBar = (ProgressBar) findViewById(R.id.push_vocabulary_loadWebProgressBar);
		push = (ResizeLinearLayout) findViewById(R.id.push);
	}

	private void initdata() {
		textViewheader.setText("检测");
		jsessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString(
				"jid", "");
		// 获得db的数据
		db = DBHelper.getInstance(this);
		// The database is opened only for these reads and closed before anything else runs.
		db.open();
		// 获取userdata
		userdata = db.getUser();
		username = db.getUser().username;
		credlist = db.getCredential();
		db.close();
		// A height drop is taken as SMALLER; the change is passed through mHandler, which calls
		// the matching page function.
		push.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		// The record's unitId is sent as the pushRecordId.
		new push_data_Task(
				missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId).execute();
	}

	/**
	 * Zero in either field means no session is open; the touch listener checks for it.
	 */
	private long OperationStarttime = 0;
	private long Operationendtime = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms, the largest gap still counted as continuous activity.
	 */
	private long OperationInterval = 5 * 60 * 1000;

	@Override
	protected void onResume() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String timeText = formatter.format(curDate);
		SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
		try {
			// Each resume starts a fresh session at the current time and requests a new server
			// start time.
			OperationStarttime = sdf.parse(timeText).getTime();
			Operationendtime = OperationStarttime;
			new serverStarttimeTask("other", AppConstants.moduleId13).execute();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (webView != null) {
			// 播放音频
			webView.loadUrl("javascript:audioPlayAndroid()");
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		String timeText = formatter.format(curDate);
		try {
			// Closes the session with the same capping rule as touches; state "1" makes
			// Submittimes send stored rows and reset the session fields to 0.
			if (formatter.parse(timeText).getTime() - Operationendtime <= OperationInterval) {
				Operationendtime = formatter.parse(timeText).getTime();
			} else {
				Operationendtime = Operationendtime + OperationInterval;
			}
			Submittimes(OperationStarttime, Operationendtime, "1", 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (webView != null) {
			// 停止播放音频
			webView.loadUrl("javascript:audioStop()");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// webView is destroyed and set to null so later handler messages and back presses skip
		// page calls.
		super.onDestroy();
		if (webView != null) {
			webView.loadUrl("javascript:audioStop()");
			webView.destroy();
			webView = null;
		}
	}

	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESIZE:
					// BIGGER means the layout grew (keyboard closed), so addAudioConfd runs;
					// otherwise removeAudioConfd.
					if (msg.arg1 == BIGGER) {
						if (webView != null) {
							// 软键盘收起
							webView.loadUrl("javascript:addAudioConfd()");
						}
					} else {
						if (webView != null) {
							// 软键盘打开
							webView.loadUrl("javascript:removeAudioConfd()");
						}
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the activity.
	 */
	private InputHandler mHandler=new InputHandler();

	// 提交时间
	private void Submittimes(long Starttime, long endtime, String state,
							 long millionSeconds) {
		// Saves one row for the current session; unitId comes from the default user, not from this
		// task's record.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime moduleTime = new ModuleTime();
		moduleTime.userId = AppConstants.ID;
		moduleTime.moduleId = AppConstants.moduleId13;
		moduleTime.unitId = data.unitId;
		moduleTime.serverStartTime = AppConstants.serverStarttime13 + "";
		moduleTime.endTime = endtime + "";
		// Duration in whole seconds; example: 1000000 to 1300000 ms gives "300".
		moduleTime.duration = (endtime - Starttime) / 1000 + "";
		moduleTime.appVersion = AppConstants.appVersion;
		// 最后一条记录state=1
		moduleTime.state = state;
		db.UPDATE_TABLE_MODULE_TIME(moduleTime);
		db.close();
		List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
		// 提交离开页面时的时间数据
		if (state.equals("1")) {
			if (!NetWorkUtils.hasInternet(Activity_wisdom_practice_push.this)) {
				PublicMethods.showToast(Activity_wisdom_practice_push.this,
						getResources().getString(R.string.Please_check));
			} else {
				DBHelper dbs = DBHelper.getInstance(Activity_wisdom_practice_push.this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0) {
					for (int i = 0; i < Moduletime.size(); i++) {
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
			OperationStarttime = 0;
			Operationendtime = 0;
		}

		// 操作间隔时间为5分中，并且大于5分钟
		if (state.equals("2") && millionSeconds != 0) {
			OperationStarttime = millionSeconds;
			Operationendtime = millionSeconds;
			if (!NetWorkUtils.hasInternet(Activity_wisdom_practice_push.this)) {
				PublicMethods.showToast(Activity_wisdom_practice_push.this,
						getResources().getString(R.string.Please_check));
			} else {
				DBHelper dbs = DBHelper.getInstance(Activity_wisdom_practice_push.this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0) {
					for (int i = 0; i < Moduletime.size(); i++) {
						new SubmittimeTasks(Moduletime.get(i)).execute();
					}
				}
			}
		}
	}

	/**
	 * Time of the last back press that was forwarded to the page.
	 */
	private long firstTime = 0;

	// 点击手机back键返回
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			long secondTime = System.currentTimeMillis();
			// Example: with firstTime 0, a press at 10000 calls goback() and is consumed; a second
			// press at 10500 is within 800 ms and finishes the activity, then falls through to
			// super.
			if (secondTime - firstTime > 800) {
				firstTime = secondTime;
				if (webView != null) {
					webView.loadUrl("javascript:goback()");
				}
				return returnValue;
			}
			finish();
		}
		returnValue = super.onKeyUp(keyCode, event);
		return returnValue;
	}

	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
		ModuleTime Moduletime;
		String sessionid;

		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the background upload starts.
			sessionid = getSharedPreferences("SESSION", MODE_PRIVATE)
					.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// 调用接口
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,
					Activity_wisdom_practice_push.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private class push_data_Task extends AsyncTask<Void, Void, Void> {
		/**
		 * Fields stay null when the response lacks a key, and then appear as "null" in the page
		 * URL.
		 */
		String sessionid, id, unitId, moduleType, lisExamId, islookanswer;
		String pushRecordId;

		public push_data_Task(String pushRecordId) {
			this.pushRecordId = pushRecordId;
		}

		@Override
		protected void onPreExecute() {
			sessionid = getSharedPreferences("SESSION", MODE_PRIVATE)
					.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// 调用接口
			AppConstants.httpclient = Http.getInstance();
			String exerciseURL = AppConstants.MAIN_URL
					+ "listen/getLisInfoByPushId";
			HttpPost httppost = new HttpPost(exerciseURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("pushRecordId",
					pushRecordId));
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				// The outer jsessionid is sent as the whole Cookie header value.
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				// An empty body leaves every field null, but onPostExecute still loads the page.
				if (responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);
					if (jobj.has("id")) {
						id = jobj.getString("id");
					}
					if (jobj.has("unitId")) {
						unitId = jobj.getString("unitId");
					}
					if (jobj.has("moduleType")) {
						moduleType = jobj.getString("moduleType");
					}
					if (jobj.has("pushRecordId")) {
						pushRecordId = jobj.getString("pushRecordId");
					}
					if (jobj.has("lisExamId")) {
						lisExamId = jobj.getString("lisExamId");
					}
					if (jobj.has("islookanswer")) {
						islookanswer = jobj.getString("islookanswer");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Uses the last stored credential; with none, username stays the one read from the
			// user row and password stays unset.
			if (credlist != null && credlist.size() > 0) {
				username = credlist.get(credlist.size() - 1).username;
				password = credlist.get(credlist.size() - 1).password;
			}
			String url = AppConstants.MAIN_URL + "apph5/listen/info.html?id="
					+ id + "&unitId=" + unitId + "&moduleType=" + moduleType
					+ "&pushRecordId=" + pushRecordId + "&lisExamId="
					+ lisExamId + "&islookanswer=" + islookanswer;
			PublicMethods.Log("manman", url);
			if (webView != null) {
				// Sends the login pair as a form-encoded POST body along with the page request.
				webView.postUrl(url, ("j_username=" + Uri.encode(username)
						+ "&j_password=" + Uri.encode(password)).getBytes());
			}
			super.onPostExecute(result);
		}
	}

}
