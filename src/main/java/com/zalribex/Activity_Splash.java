/*
 * Runs the launch screen that decides whether a returning user goes straight to the home screen
 * with a still-valid session or falls back to the login screen. onCreate sets up analytics and
 * crash reporting and calls login, which reads stored credentials and user rows, restarts
 * MyService, and either shows the guide page once or continues to Automatic_login. From there a
 * chain of AsyncTasks follows: fetch the server list, resolve the user's server URLs, check for an
 * app update, verify the session, and log in again when the session is rejected. The boolhandler
 * flag is shared by all of them: while it is true the splash is still waiting, and the steps that
 * navigate check and clear it before leaving. A 100 ms ticker counted by the handler limits how
 * long the chain may run before the login screen is opened anyway.
 */
package com.zalribex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.PublicMethods.PublicMethods;
import module.Retrofit_OKhttp.ApiClient;
import module.Retrofit_OKhttp.ApiService;
import module.Retrofit_OKhttp.Util;
import module.Retrofit_OKhttp.data.ApiUser;
import module.common.bean.LoginBean;
import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;
import module.service.MyService;
import module.user.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class Activity_Splash extends AutoLayoutActivity {
	/**
	 * User rows read from the local database in login; the last entry supplies the ID set before
	 * the session check.
	 */
	private List<LoginBean> userlist;
	/**
	 * Saved credentials; every later step uses the last element, and when the list is empty the
	 * splash just waits and opens the login screen.
	 */
	private List<LoginBean> credlist;
	// page_url
	private List<ServerInformationData> list_url;
	/**
	 * Stored cookie value from the SESSION preferences; postData replaces it after a fresh login,
	 * and it is sent with every session-bound request.
	 */
	private String session;
	/**
	 * Delay in milliseconds that the next SleepThread waits before opening the login screen; each
	 * caller sets it just before starting the thread.
	 */
	long totaltime = 2000;
	/**
	 * Set by ListUrlTaskss when the server list cannot be fetched or parsed, and reset once that
	 * failure is handled.
	 */
	boolean server_boo = false;
	// 网络请求失败，只知道是网络请求失败，还有总是返回混乱状态的时候
	boolean server_boo1 = false;
	// 判断一下handler，不要让他一直的发，消息会卡顿
	boolean boolhandler = false;
	/**
	 * Number of ticker messages handled since Automatic_login started the ticker.
	 */
	int sum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launcher brings an existing task forward, this new splash instance closes at
		// once so the running screens are shown instead of the launch flow starting again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			// UM Analytics
			UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
			UMConfigure.setLogEnabled(true);
			UMConfigure.setEncryptEnabled(true);
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
			login();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次开启Activity使用MobclickAgent.onResume(mContext);一下
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void login() {
		// Empty when no session was saved, which later sends QuiziiUpdateAppTasks straight to the
		// login fallback.
		session = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");
		credlist = new ArrayList<LoginBean>();
		// 创建DBHelper对象获取全部数据及用户登陆名和密码
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		credlist = db.getCredential();
		userlist = db.getUserlist();
		db.close();
		// 关闭服务
		stopService(new Intent(this, MyService.class));
		// 开启服务
		Intent startIntent = new Intent(this, MyService.class);
		startService(startIntent);
		
		// 首次启动显示引导页
		if (getSharedPreferences("Guide_Page", MODE_PRIVATE).getString("Guide_Page", "").length() == 0) {
			// The flag is written before leaving, so the guide is shown only on the first launch,
			// and Automatic_login is not reached on that run.
			getSharedPreferences("Guide_Page", MODE_PRIVATE).edit().putString("Guide_Page", "1").commit();
			startActivity(new Intent(this, Activity_Guide_Page.class));
			finish();
			return;
		}
		Automatic_login();
	}

	private void Automatic_login() {
		// 发送和请求数据
		if (!boolhandler) {
			// The guard keeps a second call from starting another ticker thread; the loop ends
			// once a navigation path clears boolhandler.
			boolhandler = true;
			sum = 0;
			// 每100毫秒发送一次消息，用于超时计时
			new Thread() {
				public void run() {
					while (boolhandler) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Ticks go through handler so that the counting and any SleepThread start
						// happen on the main thread.
						Message msg = handler.obtainMessage();
						msg.what = 291;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
		// Without a connection, or without saved credentials, the splash waits two seconds and
		// opens the login screen.
		if (NetWorkUtils.hasInternet(this)) {
			// 获取全部数据并判断size是否大于0，大于0才继续执行
			if (credlist.size() > 0) {// credlist保存数据的list，声明在类上
				// The username is also stored in AppConstants, which SelectunitTask checks before
				// uploading usage time; username and password are kept for postData.
				AppConstants.username = credlist.get(credlist.size() - 1).username.trim();
				username = credlist.get(credlist.size() - 1).username.trim();
				password = credlist.get(credlist.size() - 1).password.trim();
				// 从数据库获取该用户保存的服务器地址
				DBHelper db = DBHelper.getInstance(this);
				db.open();
				List<String> list = db.getSERVER_URL(
						credlist.get(credlist.size() - 1).username.trim());
				db.close();
				// A cached row must have exactly nine entries; entries 1 to 8 map in order onto
				// ModificationURL's parameters and entry 0 is not passed. Any other result
				// triggers a fresh lookup through ListUrlTaskss.
				if (list != null && list.size() > 0 && list.size() == 9) {
					ModificationURL(list.get(1), list.get(2), list.get(3), list.get(4),
							list.get(5), list.get(6), list.get(7), list.get(8));
					// 如果当前用户名是默认的，并且USER_FROM不为06的时候采用下面的逻辑
					if (password.equals("abcabc") && !AppConstants.ServerCode.equals("06")) {
						// This branch skips the update and session checks and opens the login
						// screen after two seconds.
						totaltime = 2000;
						new SleepThread().start();
					} else {
						PublicMethods.Log("manman", "现在是北京时间八点半，我去看看App是否需要更新");
						// 需要联网查询app是否是需要更新的，需要联网的
						new QuiziiUpdateAppTasks().execute();
					}
				} else {
					new ListUrlTaskss().execute();
				}
			} else {
				totaltime = 2000;
				new SleepThread().start();
			}
		} else {
			totaltime = 2000;
			new SleepThread().start();
		}
	}

	/**
	 * 自动登陆
	 */
	public void postData() {// 登陆验证的方法
		// Runs on LoginTask's background thread. It builds a new client over the shared client's
		// parameters and scheme registry with a thread-safe connection manager, stores it back in
		// AppConstants.httpclient, and posts the saved credentials as a form to the login
		// endpoint.
		AppConstants.httpclient = Http.getInstance();
		ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		// 3000000 ms is 50 minutes; the params object is the one handed to the new client, so
		// these timeouts apply to it.
		HttpConnectionParams.setConnectionTimeout(params, 3000000); // 请求超时
		HttpConnectionParams.setSoTimeout(params, 3000000); // 读取超时
		ConnManagerParams.setTimeout(params, 3000000);
		HttpContext mHttpContext = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
		HttpPost httppost = new HttpPost(URL);
		// 新建形参data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// 把用户名和密码加入
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			// Every failure path sets server_boo1 so that LoginTask falls back to the login
			// screen.
			server_boo1 = true;
			e.printStackTrace();
		}
		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			String responseStr = EntityUtils.toString(response.getEntity()).trim();
			// 登陆成功时从Set-Cookie中取出新的session
			if (responseStr != null && responseStr.length() > 0) {
				JSONObject jobj = new JSONObject(responseStr);
				// getString throws JSONException when "success" is missing, which lands in the
				// catch below and marks the login as failed.
				String result = jobj.getString("success");
				// 判断登陆是不是真，没有过期
				if (result.equalsIgnoreCase("true")) {
					// 判断返回的info
					if (jobj.has("info")) {
						String info1 = jobj.getString("info");
						// Only info "0" counts as a successful login; any other value leaves
						// server_boo1 as LoginTask set it.
						if (info1.equalsIgnoreCase("0")) {
							String server = response.getFirstHeader("Set-Cookie").getValue();
							if (server != null && server.length() > 0) {
								// Example: a header of X=abc; Path=/ gives from = 2 and to = 5, so
								// jid = "X=abc"; the name=value pair up to the first semicolon is
								// kept, and a header without ';' is kept whole.
								int from = server.indexOf('=') + 1;
								int to = server.indexOf(';', from);
								String jid = server.substring(0, to < 0 ? server.length() : to);
								session = jid;
								PublicMethods.Log("manman", "现在是北京时间八点半，session新的");
								SharedPreferences.Editor editor = getSharedPreferences(
										"SESSION", MODE_PRIVATE).edit();
								editor.putString("jid", jid);
								editor.putString("username", username);
								editor.commit();
								// Clearing the flag here is what tells LoginTask not to fall back
								// to the login screen.
								server_boo1 = false;
								// LoadUserTask saves the user and then chains into SelectunitTask
								// with the new session.
								new LoadUserTask().execute();// 登陆成功，加载用户内容
								
								// 提交使用时间给服务器的管理后台，使用时间监控
								List<String> list = new ArrayList<String>();
								// 创建DBHelper对象获取全部数据及用户登陆名和密码
								DBHelper db = DBHelper.getInstance(this);
								db.open();
								// Entries 1 and 2 of the returned row are parsed as long start and
								// end times and entry 3 is passed as the server start time; the
								// stored row is deleted whether or not it is uploaded.
								list = db.HaveTime(username);
								db.deletAPP_TIME(username);
								db.close();
								// Fewer than four entries means nothing is uploaded.
								if(list.size()>=4){
									long Starttime = Long.parseLong(list.get(1));
									long endtime = Long.parseLong(list.get(2));
									
									new SubmittimeTask(AppConstants.ID, Starttime,
											endtime,
											"0",
											credlist.get(credlist.size() - 1).username.trim(),
											jid, list.get(3)).execute();
								}
							}
						}
					} else {
						server_boo1 = true;
					}
				}
			}
		} catch (ParseException e) {
			server_boo1 = true;
			e.printStackTrace();
		} catch (IOException e) {
			server_boo1 = true;
			e.printStackTrace();
		} catch (JSONException e) {
			server_boo1 = true;
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	// 获取版本号
	public static int getVersionCode(Context context) {
		// Returns 0 when the package cannot be found, so any server version above 0 then counts as
		// newer.
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public void ModificationURL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM,
			String RESOURCE_URL, String VBCP_URL, String UPDATE_APP, String serverCode,
			String WEIYUPIAN_DATA) {
		// The literal "null" is ListURLSTask's default for an unmatched server; in that case
		// AppConstants keeps its current URLs.
		if (!MAIN_URL.equals("null")) {
			AppConstants.setMAIN_URL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL,
					UPDATE_APP, serverCode, WEIYUPIAN_DATA);
		}
	}

	public void main() {
		// Loads the user through the Retrofit ApiService with an empty parameter map and the
		// current session, logging the body on success and showing a readable error toast on
		// failure.
		ApiService apiService = ApiClient.getClient().create(ApiService.class);
		Map<String, String> params = new HashMap<>();
		// 测试
		Call<ApiUser> response = apiService.user_loadUser(params, session);
		response.enqueue(new retrofit2.Callback<ApiUser>() {
			@Override
			public void onResponse(Call<ApiUser> call, Response<ApiUser> response) {
				PublicMethods.Log("manman", response.body().toString());
			}
			@Override
			public void onFailure(Call<ApiUser> call, Throwable t) {
				PublicMethods.showToast(Activity_Splash.this, Util.getErrorMsg(t, Activity_Splash.this));
			}
		});
	}
	
	/**
	 * Resolves which server the given user belongs to and picks that server's URLs out of
	 * list_url, which ListUrlTaskss must have filled first.
	 */
	public class ListURLSTask extends AsyncTask<Void, Void, Void> {
		private String username;

		public ListURLSTask(String username) {
			super();
			this.username = username;
		}

		/**
		 * The string "null" is what onPostExecute and ModificationURL test for to tell that no
		 * server matched.
		 */
		private String MAIN_URL = "null";
		private String MEMO_URL = "null";
		private String LOGIN_FROM = "null";
		private String RESOURCE_URL = "null";
		private String VBCP_URL = "null";
		private String UPDATE_APP = "null";
		private String serverCode = "";
		private String WEIYUPIAN_DATA = "null";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.MAIN_URL3;
			String json = MyHttpUtils
					.getTextFromUrl(Url + "userQuery/loadUserByName?data={\"userName\":"+JSONObject.quote(username)+"}");
			try {
				JSONObject jo = new JSONObject(json);
				JSONObject ja = jo.getJSONObject("results");
				String userFrom = "2"; 
				// serverCode is required, and without it the catch leaves every URL at its
				// default; userFrom is optional and defaults to "2".
				serverCode = ja.getString("serverCode");
				if(ja.has("userFrom")){
					userFrom = ja.getString("userFrom");
				}
				// The server code is saved as gkey next to the username in the SESSION
				// preferences.
				SharedPreferences.Editor editor = getSharedPreferences(
						"SESSION", MODE_PRIVATE).edit();
				editor.putString("gkey", serverCode);
				editor.putString("username", username);
				editor.commit();

				// Every entry is checked against every key without stopping, so when several
				// entries share a key the last one wins.
				for (ServerInformationData list_url_data : list_url) {
					if (list_url_data.getGkey().equals(serverCode)) {
						MAIN_URL = list_url_data.getValue();
						MEMO_URL = list_url_data.getEngineUrl();
					}
					if (list_url_data.getGkey().equals("ZYFB")) {
						RESOURCE_URL = list_url_data.getValue();
					}
					if (list_url_data.getGkey().equals("CHJS")) {
						VBCP_URL = list_url_data.getValue();
					}
					if (list_url_data.getGkey().equals("GXDZC")) {
						UPDATE_APP = list_url_data.getValue();
					}
					
					if(list_url_data.getGkey().equals("WYPGD")){
						WEIYUPIAN_DATA = list_url_data.getValue();
					}
				}
				LOGIN_FROM = userFrom;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no matching server and the splash still waiting, the login screen opens after
			// one second; otherwise the resolved URLs are applied, cached for this user and the
			// update check runs, even if the splash has already moved on.
			if(MAIN_URL.equals("null") && boolhandler){
				totaltime = 1000;
				new SleepThread().start();
			}else{
				ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL, VBCP_URL,
						UPDATE_APP, serverCode, WEIYUPIAN_DATA);
				// 保存该用户的服务器地址
				DBHelper db = DBHelper.getInstance(Activity_Splash.this);
				db.open();
				db.addSERVER_URL(username, MAIN_URL, MEMO_URL,
						LOGIN_FROM, RESOURCE_URL, VBCP_URL, UPDATE_APP,
						serverCode, WEIYUPIAN_DATA);
				db.close();
				new QuiziiUpdateAppTasks().execute();
			}
		}
	}

	public class QuiziiUpdateAppTasks extends AsyncTask<Void, Void, Void> {
		/**
		 * Version code reported by the server, compared with the installed versionCode.
		 */
		int version = 0;
		String updateflg = "";
		String size = "";
		// 服务器状态，"0"为正常，解析失败时为"3"
		String server = "2";
		String server_msg = "";
		String note = "";
		String url = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.UPDATE_APP;
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				// Any missing key or unparsable body sets server to "3", even if some fields were
				// already read, which sends onPostExecute to the login fallback.
				version = jo.getInt("version");
				updateflg = jo.getString("updateflg");
				size = jo.getString("size");

				server = jo.getString("server");
				note = jo.getString("note");
				url = jo.getString("url");
				server_msg = jo.getString("server_msg");
			} catch (Exception e) {
				server = "3";
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int versionss = getVersionCode(Activity_Splash.this);
			// The chain goes on only when the server reports "0" and the installed version is
			// current; a newer server version, another status, no saved session or no user rows
			// all open the login screen after one second.
			if (server.equals("0")) {
				if (version > versionss) {
					totaltime = 1000;
					new SleepThread().start();
				} else {
					if (session != null && session.length() > 0) {
						if (userlist.size() > 0) {
							// The ID of the last user row is set before SelectunitTask sends
							// session-bound requests.
							AppConstants.setID(userlist.get(userlist.size() - 1).id);
							PublicMethods.Log("manman", "现在是北京时间八点半，我去看看session是否过期");
							new SelectunitTask().execute();
						} else {
							totaltime = 1000;
							new SleepThread().start();
						}
					} else {
						totaltime = 1000;
						new SleepThread().start();
					}

				}

			} else {
				totaltime = 1000;
				new SleepThread().start();
			}

		}

	}

	/**
	 * Downloads the global server list into list_url; each entry needs value, name, gkey and
	 * engineUrl, otherwise parsing stops and the failure flag is set.
	 */
	public class ListUrlTaskss extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Url = AppConstants.MAIN_URL3
					+ "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				JSONArray ja = jo.getJSONArray("data");
				// list_url is replaced before the loop, so a failure part way through leaves it
				// holding only the entries read so far.
				list_url = new ArrayList<ServerInformationData>();
				for (int i = 0; i < ja.length(); i++) {
					ServerInformationData serverInformationData = new ServerInformationData();
					JSONObject jc = ja.getJSONObject(i);
					String value = jc.getString("value");
					String name = jc.getString("name");
					String gkey = jc.getString("gkey");
					String engineUrl = jc.getString("engineUrl");
					serverInformationData.setGkey(gkey);
					serverInformationData.setName(name);
					serverInformationData.setValue(value);
					serverInformationData.setEngineUrl(engineUrl);
					list_url.add(serverInformationData);
				}
			} catch (Exception e) {
				server_boo = true;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure, while the splash is still waiting, the flag is reset and a network-error
			// toast is shown before the login fallback; otherwise the last saved username is
			// resolved.
			if (server_boo && boolhandler) {
				server_boo = false;
				PublicMethods.showToast(Activity_Splash.this,
						getResources().getString(R.string.Network_anomalies));
				totaltime = 1000;
				new SleepThread().start();
			} else {
				new ListURLSTask(credlist.get(credlist.size() - 1).username.trim())
						.execute();
			}
		}

	}

	/**
	 * Checks whether the stored session is still accepted by requesting the default unit and the
	 * user profile with it.
	 */
	public class SelectunitTask extends AsyncTask<Void, Void, Void> {
		LoginBean loginBean = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
			// ldata holds the default-unit reply, and its success flag decides whether the session
			// is still valid.
			ldata = JsonParser.get_default_VTU(session, URL);
			loginBean = JsonParser.getuser(session);
			JsonParser.startAppTime();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// All work is skipped once another path has already left the splash.
			if (boolhandler) {
				// 判断得到的角色是否可用
				if (loginBean != null && loginBean.role != null && loginBean.role.length() > 0) {
					AppConstants.Teacher_Module = loginBean.role;
					// 判断session是否可用
					if (ldata != null && ldata.success != null && ldata.success.equalsIgnoreCase("true")) {
						// 更新本地的默认单元信息
						DBHelper db = DBHelper.getInstance(Activity_Splash.this);
						db.open();
						LoginBean data = db.getUser_default();
						data.unitId = ldata.unitId;
						data.gradeCategory = ldata.gradeCategory;
						db.deletedefault(ldata);
						db.close();
						// IDs from the profile replace those set from the local user row before
						// this task started.
						AppConstants.setID(loginBean.id);
						AppConstants.setuserID(loginBean.userId);
						
						// The home screen is opened only while the app is in the foreground, but
						// the splash finishes either way.
						if (AppConstants.isRunningInForeground(Activity_Splash.this)) {
							if (boolhandler) {
								boolhandler = false;
								PublicMethods.Log("manman", "现在是北京时间八点半，恭喜你session没有过期可以继续使用");
								Intent i = new Intent(Activity_Splash.this, Activity_home.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The home screen receives the default-unit reply and the session
								// cookie as extras.
								i.putExtra("ldata", ldata);
								i.putExtra("sessionid", session);
								startActivity(i);
							}
						}
						try {
							finish();
						} catch (Exception e) {}
						// 提交使用时间给服务器的管理后台，使用时间监控
						if (AppConstants.username != null && AppConstants.username.length() > 0) {
							List<String> list = new ArrayList<String>();
							// 创建DBHelper对象获取全部数据及用户登陆名和密码
							DBHelper db_useTime = DBHelper.getInstance(Activity_Splash.this);
							db_useTime.open();
							list = db_useTime.HaveTime(username);
							db.deletAPP_TIME(username);
							db_useTime.close();
							if(list.size()>=4){
								long Starttime = Long.parseLong(list.get(1));
								long endtime = Long.parseLong(list.get(2));
								
								new SubmittimeTask(AppConstants.ID, Starttime,
										endtime,
										"0",
										credlist.get(credlist.size() - 1).username.trim(),
										session, list.get(3)).execute();
							}
						}
					} else {
						PublicMethods.Log("manman", "现在是北京时间八点半，session过期了");
						// LoginTask logs in again with the saved credentials, and on success comes
						// back here through LoadUserTask with the new session.
						new LoginTask().execute();
					}
				} else {
						// 判断session是否可用
					if (ldata != null && ldata.success != null && ldata.success.equalsIgnoreCase("true")) {
							// 更新本地的默认单元信息
							DBHelper db = DBHelper.getInstance(Activity_Splash.this);
							db.open();
							LoginBean data = db.getUser_default();
							data.unitId = ldata.unitId;
							data.gradeCategory = ldata.gradeCategory;
							db.deletedefault(ldata);
							db.close();

							if (AppConstants.isRunningInForeground(Activity_Splash.this)) {
								if (boolhandler) {
									boolhandler = false;
									Intent i = new Intent(Activity_Splash.this, Activity_home.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("ldata", ldata);
									i.putExtra("sessionid", session);
									startActivity(i);
								}
							}
							try {
								finish();
							} catch (Exception e) {}
							
							// 提交使用时间给服务器的管理后台，使用时间监控
							if (AppConstants.username != null && AppConstants.username.length() > 0) {
								List<String> list = new ArrayList<String>();
								// 创建DBHelper对象获取全部数据及用户登陆名和密码
								DBHelper db_useTime = DBHelper.getInstance(Activity_Splash.this);
								db_useTime.open();
								list = db_useTime.HaveTime(username);
								db_useTime.deletAPP_TIME(username);
								db_useTime.close();
								if(list.size()>=4){
									long Starttime = Long.parseLong(list.get(1));
									long endtime = Long.parseLong(list.get(2));
									
									new SubmittimeTask(AppConstants.ID, Starttime,
											endtime,
											"0",
											credlist.get(credlist.size() - 1).username.trim(),
											session, list.get(3)).execute();
								}
							}
					} else {
						PublicMethods.Log("manman", "现在是北京时间八点半，session过期了");
						new LoginTask().execute();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shared by SelectunitTask and LoadUserTask; each overwrites it with its own reply.
	 */
	LoginBean ldata;
	/**
	 * Credentials of the last saved entry, set in Automatic_login and used by postData and
	 * LoadUserTask.
	 */
	String username,password;
	/**
	 * 判断session失效之后，自动重新登陆
	 *
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The flag starts as failed, so only a fully successful login in postData clears it.
			server_boo1 = true;
			postData();// 登陆验证的方法
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success nothing happens here, because postData has already started LoadUserTask.
			if (server_boo1) {// 网络连接错误
				if (boolhandler) {
					totaltime = 1000;
					new SleepThread().start();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 拿到服务器的session之后，加载当前用户的配置
	 *
	 */
	public class LoadUserTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Cleared first so that a failed request is not mistaken for an earlier reply.
			ldata = null;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.getuser(session);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a successful reply calls deleteCategory and then stores the user and the
			// credentials that were used for this login.
			if (ldata != null && ldata.success != null && ldata.success.equals("true")) {
				// 保存用户信息和登陆凭据
				DBHelper db = DBHelper.getInstance(Activity_Splash.this);
				db.open();
				db.deleteCategory();
				db.addUser(ldata);
				db.addCredentials(username, password);
				
				AppConstants.setID(ldata.id);
				AppConstants.setuserID(ldata.userId);
				
				db.close();
			}
			// Both branches start SelectunitTask; a role, when present, is first stored in
			// Teacher_Module.
			if (ldata != null && ldata.role != null && ldata.role.length() > 0) {
				AppConstants.Teacher_Module = ldata.role;
				// 开启获取教学模块的那个AsyncTask
				new SelectunitTask().execute();
			} else {
				// 开启获取教学模块的那个AsyncTask
				new SelectunitTask().execute();
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Waits totaltime milliseconds, then opens the login screen unless another path has already
	 * left the splash. Several may be waiting at once; the one that finds boolhandler true clears
	 * it, and those that find it false do nothing.
	 */
	public class SleepThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(totaltime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (boolhandler) {
				Intent intent = new Intent();
				boolhandler = false;
				intent.setClass(Activity_Splash.this, Activity_login.class);
				startActivity(intent);
				finish();
			}
		}
	}

	// 上传使用时间
	public class SubmittimeTask extends AsyncTask<Void, Void, Void> {
		long OperationStarttime = 0l;
		long Operationendtime = 0l;
		String type = "";
		String name = "";
		String sessionid = "";
		String serverStarttime = "";
		String ID = "";
		String unitid = "";

		public SubmittimeTask(String ID, long OperationStarttime, long Operationendtime, String type,
				String name, String sessionid, String serverStarttime) {
			this.OperationStarttime = OperationStarttime;
			this.Operationendtime = Operationendtime;
			this.type = type;
			this.name = name;
			this.sessionid = sessionid;
			this.ID = ID;
			this.serverStarttime = serverStarttime;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the unit is read before the upload starts
			// in the background.
			DBHelper db = DBHelper.getInstance(Activity_Splash.this);
			db.open();
			LoginBean data = db.getUser_default();
			db.close();
			unitid = data.unitId;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Nothing is sent unless serverStarttime has more than three characters.
			if (serverStarttime != null && serverStarttime.length() > 3) {
				JsonParser.Uploaddata_time(ID, "0", unitid,
						OperationStarttime, Operationendtime, sessionid, serverStarttime);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
	
	// 计时：第50次消息（约5秒）时若仍未跳转，则转到登陆页
	private Handler handler = new Handler() {
		// The check uses equality, so only the 50th tick acts, and later ticks pass it without
		// starting another thread. The SleepThread it starts waits one more second, so if nothing
		// navigates first the login screen opens about six seconds after the ticker started.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				sum++;
				if (sum == 50) {
					if (boolhandler) {
						totaltime = 1000;
						new SleepThread().start();
					}
				}
				break;
			}
		}
	};

}
