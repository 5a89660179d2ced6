/*
 * Runs the app's login screen. On a fresh launch it empties the cache folder, the SESSION
 * preferences and the local tables, and fills the fields from the most recent saved credential.
 * After a permission check it fetches the update address and compares the server's version with
 * the installed one; if needed it shows an update dialog that downloads an APK and installs it
 * once the package name and signatures match. A login click starts a chain of background tasks: an
 * optional server status check, the global address list, a lookup of the user's server code that
 * picks the base URLs, and then a form POST whose session cookie is saved before the user's data
 * is loaded. The tasks share state through activity fields (server, size, url, note, server_boo,
 * server_boo1, Normal_login) and AppConstants statics. They write these in doInBackground and read
 * them in onPostExecute, so the order of the chain matters.
 */
package com.zalribex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.custom.view.ResizeLinearLayout;
import com.download.DownloadHelper;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.bean.ServerInformationData;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.permissions.checkAndRequestPermissions;
import module.user.JsonParser;
import module.user.LoadUser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import org.json.JSONObject;

/**
 * Login activity. onCreate must bind the views in initview before initdata and initonclick run,
 * because both use the view fields directly and the listeners capture them.
 */
public class Activity_login extends AutoLayoutActivity {
	TextView text_login, text_guestlogin;
	EditText edt_username, edt_password;
	ImageView img_username, img_password;// 登录眼睛
	LinearLayout pb_login;// 登录加载
	LinearLayout beijing_linlay;// 主界面灰色蒙版图层
	DBHelper db;
	LoginBean ldata;// 登录bean
	TextView tv_sum;// 下载计数
	private List<LoginBean> userlist;
	private List<LoginBean> credlist;// 证书
	String username;
	String password;
	/**
	 * Holds the login POST address built in postData. The field shares its name with the imported
	 * java.net.URL type; Java resolves each by context, so downFile still builds a java.net.URL.
	 */
	String URL = "";
	ResizeLinearLayout layout;
	/**
	 * MSG_RESIZE and BIGGER both equal 1 without clashing, because one is carried in Message.what
	 * and the other in Message.arg1.
	 */
	private static final int MSG_RESIZE = 1;// 获取键盘的监听方式
	private static final int BIGGER = 1;// 动态获取键盘隐藏
	private static final int SMALLER = 2;// 动态获取键盘显示
	ImageView logo;// 标志
	/**
	 * Step of the update dialog. 0 is the first screen; 1 is the mobile-data warning screen, where
	 * the two buttons swap meanings. It is reset to 0 when the dialog is skipped.
	 */
	int sum = 0;// 更新弹窗的点击步骤
	Dialog d;//更新
	TextView text_versionName;// 版本号
	/**
	 * Status code from the status and version replies: "0" continue, "1" show the server message,
	 * "3" reply unreadable. It starts at "2", so a login click goes straight to ListUrlTaskss
	 * unless a reply has set it to "1".
	 */
	String server = "2";
	/**
	 * server_boo is set when an address-list fetch fails. server_boo1 is set when postData fails;
	 * LoginTask clears it before the POST and reports and clears it afterwards.
	 */
	boolean server_boo = false;
	boolean server_boo1 = false;
	private List<ServerInformationData> list_url;// 服务器地址内网外网
	String session;
	private InputHandler mHandler = new InputHandler();
	File file;// 下载地址
	TextView tv, tv_ok, tv_no, tv_notice;
	LinearLayout lin, lins;// lins 下载 lin 按钮
	ProgressBar progressBar_card;
	/**
	 * postData sets this to 2 when the default password is used on a server code other than "06".
	 * LoginTask then loads the user and opens the password-change dialog instead of loading
	 * projects.
	 */
	int Normal_login = 0;// 2：默认密码登录，需修改密码
	/**
	 * The fields from version down to AndroidUpdateVersion are filled by QuiziiUpdateAppTasks and
	 * read by showUpdateDialog and downFile; size is the package size in MB, kept as text.
	 */
	int version = 0;
	String updateflg = "";
	String size = "";
	String server_msg = "";
	String note = "";
	String url = "";
	int AndroidUpdateVersion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch only brought an existing task to the front, the activity finishes
		// without any setup, so the cache, session and table wipes below run only on a normal
		// launch.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			this.finish();
		} else {
		File cacheDir = getCacheDir();// 删除cache缓存文件夹
		if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
			// Deletes only the direct children. A subdirectory that still holds files stays,
			// because File.delete returns false for it without throwing.
			for (File item : cacheDir.listFiles()) {
				item.delete();
			}
		}
		// permitAll switches off StrictMode detection for this thread, so disk or network work on
		// the main thread is not flagged or penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_login);
		initview();
		initdata();
		initonclick();
		// Runs last because its dialog uses the overlay and edit fields that the earlier steps
		// bound and filled.
		Crowded_offline();
		}
	}

	private void initview() {
		layout = (ResizeLinearLayout) findViewById(R.id.login_root);
		text_login = (TextView) findViewById(R.id.text_login);
		text_guestlogin = (TextView) findViewById(R.id.text_guestlogin);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		img_username = (ImageView) findViewById(R.id.img_username);
		img_password = (ImageView) findViewById(R.id.img_password);
		pb_login = (LinearLayout) findViewById(R.id.progressBar_login);// 加载view
		beijing_linlay = (LinearLayout) findViewById(R.id.beijing_linlay);// 蒙版图层
		logo = (ImageView) findViewById(R.id.logo);// 标志
		text_versionName=(TextView) findViewById(R.id.text_versionName);
	}

	// 初始化值
	@SuppressLint("NewApi")
	private void initdata() {
		text_versionName.setText(AppConstants.version_name);
		AppConstants.dialog_review_Main_finish = null;
		// Resets the shared client to the Http singleton; postData later replaces
		// AppConstants.httpclient with its own thread-safe client.
		AppConstants.httpclient = Http.getInstance();
		pb_login.setVisibility(View.GONE);
		beijing_linlay.setVisibility(View.GONE);
		// Clearing SESSION drops the jid, gkey and username stored by a previous login, so
		// LoginTask never reads a stale session id.
		SharedPreferences sp1 = getSharedPreferences("SESSION", Context.MODE_PRIVATE);// 清除所有登录缓存
		sp1.edit().clear().commit();
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		// The reads below run after deleteAllTables, so ldata, userlist and credlist reflect only
		// what that call leaves in the database.
		db.deleteAllTables();// 清空bd表
		ldata = db.getUser();// 获取用户信息
		userlist = db.getUserlist();// 获取用户列表
		credlist = db.getCredential();
		db.close();
		// The last entry is used as the most recent one; with three saved credentials, index 2
		// fills both fields and sets AppConstants.username.
		if (credlist != null && credlist.size() > 0) {
			edt_username
					.setText(credlist.get(credlist.size() - 1).username);
			edt_password
					.setText(credlist.get(credlist.size() - 1).password);
			AppConstants.username = credlist.get(credlist.size() - 1).username;
		}
		list_url = new ArrayList<ServerInformationData>();// 获取服务器地址集合
		DownloadHelper.clearDownloadResoucesDatas();
		
		// Runtime permissions exist only from Android M, so older devices check for updates at
		// once. Newer ones need CAMERA and READ_EXTERNAL_STORAGE first; request code 10000 makes
		// onRequestPermissionsResult call checkForUpdate whatever the user answers.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			checkForUpdate();
		}else{
			int hasPermission_camera = ContextCompat.checkSelfPermission(Activity_login.this, Manifest.permission.CAMERA);
			int hasPermission_write = ContextCompat.checkSelfPermission(Activity_login.this, Manifest.permission.READ_EXTERNAL_STORAGE);
			boolean granted = false;
			if (hasPermission_camera == PackageManager.PERMISSION_GRANTED
					&& hasPermission_write == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			} else {
				granted = false;
			}
			if(granted){
				checkForUpdate();
			}else{
				//define permission request code
				ArrayList<String> permissionList=new ArrayList<>();
				permissionList.add(Manifest.permission.CAMERA);
				permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				new checkAndRequestPermissions(permissionList, 10000,this);	
			}
		}	
	}

	private void initonclick() {
		// 获取键盘监听
		layout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height means the soft keyboard opened (SMALLER); an equal or larger
				// height counts as BIGGER. The result goes through mHandler, so InputHandler
				// changes the views on the main thread.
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
		// 清空当前输入框
		img_username.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// // 避免快速点击
				if (!PublicMethods.isFastDoubleClick()) {
					edt_username.setText("");
				}
			}
		});
		// 查看输入密码
		img_password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding the eye icon shows the password as plain text and releasing it masks it
				// again. Returning false lets the touch reach the view's other handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v)
							.setImageDrawable(getResources().getDrawable(
									R.drawable.login_look_password_visible));
					edt_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageDrawable(getResources().getDrawable(
							R.drawable.login_look_password_novisible));
					edt_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				return false;
			}
		});
		// 重置暂无地址
		logo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!PublicMethods.isFastDoubleClick()) {
				}
			}
		});
		// 输入框失去焦点
		edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the username field loses focus with a non-empty name, the first saved
				// credential with exactly that name fills the password and moves the cursor to its
				// end. Focus then moves to the password field and the keyboard hides, whether or
				// not a match was found.
				if (!hasFocus) {
					String name = edt_username.getText().toString().trim();
					if (!name.equals("")) {
						for (int i = 0; i < credlist.size(); i++) {
							if (credlist.get(i).username
									.equals(name)) {
								edt_password
										.setText(credlist.get(i).password);
								edt_password
										.setSelection(edt_password.getText()
												.length());
								break;
							}
						}
						edt_password.requestFocus();// 定位到密码输入框
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0); // 隐藏键盘
						return;
					}
				}
			}
		});
		// 登录
		text_login.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in this order: network, non-empty username, non-empty password, then
				// a trimmed password of at least 4 characters; for example "abc" is refused with
				// the length toast before any request starts.
				if (!PublicMethods.isFastDoubleClick()) {
				if (!NetWorkUtils.hasInternet(Activity_login.this)) {
					PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Please_check));
				} else {
					username = edt_username.getText().toString().trim();
					password = edt_password.getText().toString().trim();
					AppConstants.username = username;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_password.getWindowToken(),
							0); // 隐藏键盘
					if (TextUtils.isEmpty(username)) {
						PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_uname));
						return;
					}
					if (TextUtils.isEmpty(password)) {
						PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_psword));
						return;
					}
					if (password.length() < 4) {
						PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_psword_length));
						return;
					}
					// A server value of "1" means the last reply carried a server message, so the
					// status is checked again through UpdateAppTasks. That task continues to
					// ListUrlTaskss only when the new status is "0" or "3".
					if (server.equals("1")) {
						new UpdateAppTasks(username).execute();
					} else {
						new ListUrlTaskss(username).execute();
					}
				}
				}
			}
		});
	}

	// 被其他设备登录挤下线
	private void Crowded_offline() {
		// The "LONGIN" extra marks a return after a forced logout. Only the value "otherLogin"
		// opens the relogin dialog; any other non-null value is just logged.
		String LONGIN = getIntent().getStringExtra("LONGIN");
		if (LONGIN != null) {
			PublicMethods.Log("manman", LONGIN + "重新登陆。，，用户被挤下线");
			if (LONGIN.equals("otherLogin")) {
				if (beijing_linlay.getVisibility() == View.GONE) {
					beijing_linlay.setVisibility(View.VISIBLE);
				}
				// The dialog cannot be cancelled by back or by an outside touch. Each of its three
				// buttons dismisses it and hides the grey overlay that was shown behind it.
				final Dialog d = new Dialog(this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				d.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);
				d.setContentView(R.layout.dialog_to_login);
				d.show();
				TextView login_to = (TextView) d.findViewById(R.id.login_to);
				TextView login_cancel = (TextView) d
						.findViewById(R.id.login_cancel);
				ImageView shut_down = (ImageView) d
						.findViewById(R.id.shut_down);
				login_cancel
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!PublicMethods.isFastDoubleClick()) {
									d.dismiss();
									beijing_linlay.setVisibility(View.GONE);
								}
							}
						});
				shut_down
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!PublicMethods.isFastDoubleClick()) {
									d.dismiss();
									beijing_linlay.setVisibility(View.GONE);
								}
							}
						});

				// Repeats the login button's checks and task choice, and also writes the trimmed
				// username back into its field so what the user sees matches what is sent.
				login_to.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PublicMethods.isFastDoubleClick()) {
							d.dismiss();
							beijing_linlay.setVisibility(View.GONE);
							if (!NetWorkUtils.hasInternet(Activity_login.this)) {
								PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Please_check));
							} else {
								username = edt_username.getText().toString().trim();
								edt_username.setText(username);
								password = edt_password.getText().toString().trim();
								AppConstants.username = username;
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0); // 隐藏键盘
								if (TextUtils.isEmpty(username)) {
									PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_uname));
									return;
								}
								if (TextUtils.isEmpty(password)) {
									PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_psword));
									return;
								}
								if (password.length() < 4) {
									PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.please_input_psword_length));
									return;
								}
								if (server.equals("1")) {
									new UpdateAppTasks(username).execute();
								} else {
									new ListUrlTaskss(username).execute();
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard each time the screen returns to the foreground, even if the
		// password field had focus.
		imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);// 隐藏键盘
	}

	/**
	 * Returns the installed versionCode, or 0 if the package manager cannot find this app's own
	 * package.
	 */
	public static int getVersionCode(Context context) {
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Runs on LoginTask's background thread. It builds a new client that reuses the singleton's
	 * scheme registry and params, with a thread-safe connection manager. The timeouts are set on
	 * that same params object after construction, so they still apply; 3000000 ms is 50 minutes.
	 */
	public void postData() {
		AppConstants.httpclient = Http.getInstance();
		ClientConnectionManager mgr = AppConstants.httpclient
				.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		AppConstants.httpclient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()),
				params);
		HttpConnectionParams.setConnectionTimeout(params, 3000000);// 连接超时
		HttpConnectionParams.setSoTimeout(params, 3000000);// 读取超时
		ConnManagerParams.setTimeout(params, 3000000);
		HttpContext mHttpContext = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		// MAIN_URL is set by ListURLSTask through ModificationURL just before LoginTask starts, so
		// the POST goes to the server chosen for this user's server code.
		URL = AppConstants.MAIN_URL + HttpRequester.LOGIN.getFileName();
		PublicMethods.Log("manman", URL);
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The credentials are sent as a URL-encoded form with fields j_username and j_password,
		// together with the X-Requested-With header.
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure marks server_boo1 but does not stop the method; the request is
			// still sent below, without a body.
			server_boo1 = true;
			e.printStackTrace();
		}
		try {
			HttpResponse response = null;
			response = AppConstants.httpclient.execute(httppost);
			String responseStr = EntityUtils.toString(response.getEntity())
					.trim();// 获取服务器返回的数据
			// Expected reply: success "true" with info "0" (accepted) or "1" (licence expired).
			// Any other success value gives the invalid-credentials toast, and a missing info or
			// an empty body gives a retry toast. Toasts go through runOnUiThread because this code
			// runs off the main thread.
			if (responseStr != null && responseStr.length() > 0) {
				JSONObject jobj = new JSONObject(responseStr);
				String result = jobj.getString("success");
				if (result.equalsIgnoreCase("true")) {
					if (jobj.has("info")) {
						String info = jobj.getString("info");
						// 0 通过 1 过期
						if (info.equalsIgnoreCase("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									PublicMethods.showToast(Activity_login.this, "授权已到期");
								}
							});

						} else if (info.equalsIgnoreCase("0")) {
							// The session id comes from the first Set-Cookie header. This local
							// variable hides the server status field, which is left unchanged
							// here.
							String server = response.getFirstHeader("Set-Cookie")
									.getValue();
							// 登录成功记录sessionid
							if (server != null && server.length() > 0) {
								// Extracts the session cookie as name=value. For
								// "JSESSIONID=abc123; Path=/", '=' is at index 10, the next ';' is
								// at 17, and substring(0, 17) gives "JSESSIONID=abc123". If no ';'
								// follows the '=', the whole header is the cookie.
								int to = server.indexOf(';',
										server.indexOf('=') + 1);
								final String jid = server.substring(0, to < 0 ? server.length() : to);
								// The cookie and username are committed to SESSION; LoginTask
								// reads jid back from there when it opens the password-change
								// flow.
								SharedPreferences sp1 = getSharedPreferences(
										"SESSION", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit1 = sp1.edit();
								edit1.putString("jid", jid);
								edit1.putString("username", username);
								edit1.commit();
								// 提交操作时间
								DBHelper db = DBHelper.getInstance(this);
								db.open();
								// HaveTime returns the stored timing record for this user, and the
								// stored record is then deleted. With at least 4 entries, indexes
								// 1 and 2 are parsed as start and end times and index 3 is passed
								// on as the server start time to SubmittimeTask.
								List<String> list = db.HaveTime(username);
								db.deletAPP_TIME(AppConstants.username);
								db.close();
								if (list.size() >= 4) {
									long Starttime = Long.parseLong(list.get(1));
									long endtime = Long.parseLong(list.get(2));
									if (userlist.size() > 0) {
										AppConstants.setID(userlist.get(
												userlist.size() - 1).id);// 本次用户的ID跟原数据库一致
									}
									new SubmittimeTask(AppConstants.ID, Starttime,
											endtime, "0", credlist.get(credlist.size() - 1).username, jid, list.get(3)).execute();
								}
								// A login with the default password on a server code other than
								// "06" only sets the flag; LoginTask then forces a password
								// change. Any other login goes straight to LoadUser.
								if (edt_password.getText().toString().trim().equals("abcabc") && !AppConstants.ServerCode.equals("06")) {
									Normal_login = 2;
								} else {
									Normal_login = 0;
									// LoadUser receives the session id, the progress view and the
									// trimmed credentials, and carries the login on after this
									// point.
									new LoadUser(this, jid, pb_login, edt_username
											.getText().toString().trim(),
											edt_password.getText().toString()
													.trim()).execute();// 加载项目
								}
							}
						}

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PublicMethods.showToast(Activity_login.this, "登录异常，请重试");
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.invalid_user_name_and_ps));
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublicMethods.showToast(Activity_login.this, "登录异常，请重试");
					}
				});
			}
		} catch (Exception e) {
			// Any failure here, including network errors, malformed JSON or a missing Set-Cookie
			// header, marks server_boo1 so LoginTask shows the parse-error toast.
			server_boo1 = true;
			e.printStackTrace();
		} finally {
			System.gc();// 回收垃圾
		}
	}

	// 修改密码弹窗
	public void change_pwassword(final String jid) {
		// The dialog has two panels: the input panel and a confirmation panel that shows the new
		// password. OK validates the input, swaps the panels and starts change_pwd_Task. Each of
		// the other three buttons dismisses the dialog and starts LoadUser.
		if (beijing_linlay.getVisibility() == View.GONE) {
			beijing_linlay.setVisibility(View.VISIBLE);
		}
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_change_password);
		d.show();
		final EditText dialog_change_new_password = (EditText) d
				.findViewById(R.id.dialog_change_new_password);
		final EditText dialog_change_confirm_password = (EditText) d
				.findViewById(R.id.dialog_change_confirm_password);
		TextView dialog_change_ok = (TextView) d
				.findViewById(R.id.dialog_change_ok);
		TextView dialog_change_no = (TextView) d
				.findViewById(R.id.dialog_change_no);
		ImageView change_no = (ImageView) d.findViewById(R.id.change_no);
		LinearLayout change_determine_password = (LinearLayout) d
				.findViewById(R.id.change_determine_password);
		TextView change_password = (TextView) d
				.findViewById(R.id.change_password);
		LinearLayout dialog_change_password = (LinearLayout) d
				.findViewById(R.id.dialog_change_password);
		TextView dialog_change_determine = (TextView) d
				.findViewById(R.id.dialog_change_determine);

		// 点击判断密码是否修改成功
		dialog_change_determine
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!PublicMethods.isFastDoubleClick()) {
							d.dismiss();
							// Passes the new password to LoadUser, because after a successful
							// change it is the account's password and the one in the login field
							// is outdated.
							new LoadUser(Activity_login.this, jid, pb_login,
									edt_username.getText().toString().trim(),
									dialog_change_new_password.getText()
											.toString()).execute();
						}
					}
				});
		// 确定修改密码
		dialog_change_ok
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!PublicMethods.isFastDoubleClick()) {
							// 提交修改密码
							if (dialog_change_new_password.getText().length() == 0) {
								PublicMethods.showToast(Activity_login.this,
										"请输入新密码");
							} else if (dialog_change_confirm_password.getText()
									.length() == 0) {
								PublicMethods.showToast(Activity_login.this,
										"请确认密码");
							} else if (!dialog_change_new_password.getText()
									.toString().equals(
											dialog_change_confirm_password
													.getText().toString())) {
								PublicMethods.showToast(Activity_login.this,
										"两次输入密码不一致");
							} else if (dialog_change_new_password.getText()
									.toString().length() <= 4) {
								PublicMethods.showToast(Activity_login.this,
										getResources().getString(R.string.passLength));
							} else if (dialog_change_new_password.getText() // 判断密码包含特殊字符
									.toString().indexOf(",") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("+") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("=") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("|") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("/") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("\\") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("'") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf("\"") != -1
									|| dialog_change_new_password.getText()
											.toString().indexOf(";") != -1) {

								PublicMethods.showToast(Activity_login.this,
										"密码包含无法识别的特殊符号，请修改密码");
							} else {
								// Shows the new password on the confirmation panel and hides both
								// the input panel and the not-now button before sending the
								// request, so the dialog can only be left through its confirm
								// button.
								change_password
										.setText(dialog_change_new_password
												.getText().toString());
								change_determine_password
										.setVisibility(View.VISIBLE);
								dialog_change_password
										.setVisibility(View.GONE);
								change_no.setVisibility(View.GONE);
								new change_pwd_Task(1,
										dialog_change_new_password.getText()
												.toString(), jid,
										change_determine_password,
										dialog_change_password).execute();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										dialog_change_new_password.getWindowToken(),
										0);
							}
						}
					}
				});
		// 取消修改密码
		dialog_change_no
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!PublicMethods.isFastDoubleClick()) {
							d.dismiss();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									dialog_change_new_password.getWindowToken(),
									0);
							new LoadUser(Activity_login.this, jid, pb_login,
									edt_username.getText().toString().trim(),
									edt_password.getText().toString().trim())
									.execute();
						}
					}
				});
		// 暂不修改
		change_no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!PublicMethods.isFastDoubleClick()) {
					d.dismiss();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							dialog_change_new_password.getWindowToken(), 0);
					new LoadUser(Activity_login.this, jid, pb_login, // 加载项目名称
							edt_username.getText().toString().trim(),
							edt_password.getText().toString().trim()).execute();
				}
			}
		});
	}

	// 修改服务器地址
	public void ModificationURL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM, String RESOURCE_URL, String VBCP_URL, String UPDATE_APP,
			String serverCode, String WEIYUPIAN_DATA) {
		// "null" is the text ListURLSTask leaves in a field when no entry matched; with that value
		// AppConstants keeps its previous addresses.
		if (!MAIN_URL.equals("null")) {
			AppConstants.setMAIN_URL(MAIN_URL, MEMO_URL, LOGIN_FROM,
					RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA);
		}
	}
	 //每次触发后，校验返回信息
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Code 10000 comes from initdata and always continues to the update check. Code 10002
		// concerns the write-storage permission: a grant opens the update dialog, and a denial
		// shows a toast and asks again with the same code, so the request repeats until it is
		// granted.
		switch (requestCode) {
        case 10000:{
        	checkForUpdate();
        }break;
        case 10002:{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showUpdateDialog();
			} else {
				// Permission Denied
				PublicMethods.showToast(Activity_login.this, "本次版本更新需要本次存储权限，请去设置中打开存储权限");
				ArrayList<String> permissionList=new ArrayList<String>();
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				new checkAndRequestPermissions(permissionList, 10002,this);
			}
		}break;
		default:
			break;
		}
	}

	// 初始化：检查更新地址与版本
	public void checkForUpdate() {
		// If the update address is already known, the version check runs at once; otherwise
		// UpdateURL fetches the address first and then starts the same check. Either way the last
		// stored user's id is copied to AppConstants.
		if (!NetWorkUtils.hasInternet(Activity_login.this)) {
			PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Please_check));
		} else {
			if (AppConstants.UPDATE_APP.length() > 0) {// 已有更新地址
				pb_login.setVisibility(View.VISIBLE);
				new QuiziiUpdateAppTasks().execute();
			}else{
				new UpdateURL().execute();// 获取更新地址
			}
			if (userlist.size() > 0) {
				AppConstants.setID(userlist.get(userlist.size() - 1).id);// 本次用户的ID跟原数据库一致
			}
		}
	}

	// 版本更新
	@SuppressLint("NewApi")
	public void showUpdateDialog() {
		// The meaning of the two buttons depends on sum. At step 0, OK downloads on Wi-Fi, or on
		// mobile data moves to step 1 and shows the size; the other button skips the update unless
		// it is forced. At step 1, OK skips unless forced, and the other button downloads.
		pb_login.setVisibility(View.GONE);
		beijing_linlay.setVisibility(View.VISIBLE);
		d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_login_update);
		tv = (TextView) d.findViewById(R.id.login_update_tv);// 文本
		tv_ok = (TextView) d.findViewById(R.id.login_update_tv_ok);// 确定按钮
		tv_no = (TextView) d.findViewById(R.id.login_update_tv_no);// 版本更新
		tv_notice = (TextView) d.findViewById(R.id.login_update_tv_notice);// 提示
		lin = (LinearLayout) d.findViewById(R.id.login_update_lin);// 按钮L
		lins = (LinearLayout) d.findViewById(R.id.login_update_lins);// 下载L
		progressBar_card = (ProgressBar) d.findViewById(R.id.progressBar_card);
		tv_sum = (TextView) d.findViewById(R.id.login_update_tv_sum);
		progressBar_card.setMax(100);
		tv.setText(note);// 推送的文本
		// 确定按钮
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (!PublicMethods.isFastDoubleClick()) {
					int versionss = getVersionCode(Activity_login.this);//本地app版本号
					if (!NetWorkUtils.hasInternet(Activity_login.this)) {
						PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Please_check));
					} else {
						if (sum == 0) {
							if (NetWorkUtils.isWifiOpen(Activity_login.this)) {
								if (Environment.MEDIA_MOUNTED.equals(Environment
										.getExternalStorageState())) {// 判断SDCard是否存在
									// 检测手机内存
									File path = Environment
											.getExternalStorageDirectory();
									StatFs stat = new StatFs(path.getPath());
									long blockSize = stat.getBlockSize();
									long availableBlocks = stat
											.getAvailableBlocks();
									// Free space in MB is blocks times block size divided by
									// 1048576; for example 51200 free blocks of 4096 bytes make
									// 209715200 bytes, which is 200 MB and passes the 100 MB
									// check.
									long availableMb = (availableBlocks * blockSize)
											/ (1024 * 1024);
									if (availableMb >= 100) {
										lins.setVisibility(View.VISIBLE);
										lin.setVisibility(View.GONE);
										downFile(url);
									} else {
										PublicMethods.showToast(Activity_login.this, "系统内存不足");
									}
								} else {// 没有SDCard时直接下载
									lins.setVisibility(View.VISIBLE);
									lin.setVisibility(View.GONE);
									downFile(url);
								}
							} else {// 弹出页面显示流量
								sum = sum + 1;
								tv.setText(String
										.format(getResources().getString(R.string.Activity_login_traffic),
												size));
								tv_ok.setText(getResources()
										.getString(
												R.string.give_up_announcement));
								tv_no.setText(getResources().getString(
										R.string.immediately_announcement));
								tv_ok.setBackgroundResource(R.drawable.background_cyan_white);
								tv_no.setBackgroundResource(R.drawable.background_cyan4);
								tv_ok.setTextColor(Color.parseColor("#1cb0f6"));
								tv_no.setTextColor(Color.parseColor("#ffffff"));
								tv_notice.setText(getResources().getString(
										R.string.prompt));
							}
						} else if (sum == 1) {
							// The update is forced when the server's AndroidUpdateVersion is at or
							// above the installed versionCode. With 15 from the server and 14
							// installed, skipping only shows a toast; with 13 from the server the
							// dialog closes.
							if (AndroidUpdateVersion >= versionss) {//强制下载
								PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Activity_login_forced_update));
							} else {
								// APP_UPDATE records that the user skipped the update. sum goes
								// back to 0 so a later dialog starts on its first screen.
								AppConstants.APP_UPDATE = true;
								beijing_linlay.setVisibility(View.GONE);
								d.dismiss();
								sum = 0;
							}
						}
					}
				}
			}
		});
		
		// 立即更新
		tv_no.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (!PublicMethods.isFastDoubleClick()) {
					int versionss = getVersionCode(Activity_login.this);
					if (!NetWorkUtils.hasInternet(Activity_login.this)) {
						PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Please_check));
					} else {
						if (sum == 0) {
							// Same forced-update rule as the OK button: at step 0 this button
							// means skip, and it only closes the dialog when the server's forced
							// version is below the installed one.
							if (AndroidUpdateVersion >= versionss) {//强制更新
								PublicMethods.showToast(
										Activity_login.this,
										getResources()
												.getString(
														R.string.Activity_login_forced_update));
							} else {
								beijing_linlay.setVisibility(View.GONE);
								AppConstants.APP_UPDATE = true;
								d.dismiss();
								sum = 0;
							}
						} else if (sum == 1) {
							if (Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState())) {// 判断SDCard是否存在
								// 检测手机内存
								File path = Environment
										.getExternalStorageDirectory();
								StatFs stat = new StatFs(path.getPath());
								long blockSize = stat.getBlockSize();
								long availableBlocks = stat
										.getAvailableBlocks();
								long availableMb = (availableBlocks * blockSize)
										/ (1024 * 1024);
								if (availableMb >= 100) {
									tv_notice.setText(getResources().getString(
											R.string.announcement));
									tv.setText(note);
									lins.setVisibility(View.VISIBLE);
									lin.setVisibility(View.GONE);
									downFile(url);
								} else {
									PublicMethods.showToast(Activity_login.this, "系统内存不足");
								}
							} else {// 没有SDCard时直接下载
								tv_notice.setText(getResources().getString(
										R.string.announcement));
								tv.setText(note);
								lins.setVisibility(View.VISIBLE);
								lin.setVisibility(View.GONE);
								downFile(url);
							}
						}
					}
				}
			}
				});
		d.show();
	}
	
	/**
	 * Starts the download on a new thread and returns the file field at once, before the thread
	 * assigns it. Callers ignore the result and rely on the thread to install or delete the file.
	 */
	private File downFile(final String httpUrl) {
		new Thread(new Runnable() {//当前方法的内部创建一个线程
			@Override
			public void run() {
				try {
					URL url = new URL(httpUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(5000);
					// Only an HTTP 200 reply is written to disk; any other status shows the
					// update-error toast, and nothing is downloaded.
					if (con.getResponseCode() == 200) {
						InputStream is = con.getInputStream();// 获取输入流
						if (is != null) {
							// getFile places the download in the external storage root, named
							// after the last path segment of the URL; for ".../app/demo.apk" the
							// file is "/demo.apk" under that root.
							file = getFile(httpUrl);
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buf = new byte[512];
							int len = 0;
							int bytesRead = 0;
							while ((len = is.read(buf)) != -1) {
								fos.write(buf, 0, len);
								bytesRead += len;
								// size is the package size in MB as sent by the version check.
								// With size "20", after 5242880 bytes the total is 5 MB, so percent =
								// 25. The value is capped at 100 in case the real file is larger
								// than reported.
								double sizes = Double.parseDouble(size);
								double d_totalLength = bytesRead / 1024f / 1024f;
								// 计算百分比
								int percent = (int) (d_totalLength * 100 / sizes);
								if (percent >= 100) {
									percent = 100;
								}
								progressBar_card.setProgress(percent);

								// message.what carries the percent to handler, which writes it
								// into tv_sum as text on the main thread.
								Message message = handler.obtainMessage();
								message.what = percent;
								handler.sendMessage(message);

							}
							fos.close();
							fos.flush();
							// The APK is installed only if its package name and signature set
							// match the running app; otherwise the file is removed and the error
							// toast is shown.
							if (hasInstalledSignature(file)) {
								installApk();
							} else {
								file.delete();
								PublicMethods.showToast(Activity_login.this, "数据更新异常，请稍后");
							}
						}
						is.close();
					} else {
						PublicMethods.showToast(Activity_login.this, "数据更新异常，请稍后");
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
		return file;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It only updates
	 * the percent label while an update dialog exists and its label is bound.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (d != null) {
				if (tv_sum != null) {
					tv_sum.setText(msg.what + "%");
				}
			}
		}
	};

	// 校验安装包与当前应用包名及签名一致
	private boolean hasInstalledSignature(File apk) {
		// Returns false when the archive cannot be parsed, has no signatures, or declares another
		// package name. Otherwise it compares both signature arrays as sets, so their order does
		// not matter but the members must be identical.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installApk() {
		// Opens the downloaded file with the package-archive MIME type in a new task, then
		// finishes the login screen so the installer takes over.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private File getFile(String url) {
		return new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), getFilePath(url));
	}

	private String getFilePath(String url) {
		// Keeps the leading slash of the last segment; new File(parent, child) joins it to the
		// parent without doubling the separator.
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	/**
	 * Uploads a stored operation time span. onPreExecute reads the default user's unit id on the
	 * calling thread, doInBackground uploads only when serverStarttime has more than 3 characters,
	 * and onPostExecute zeroes the shared timing fields whether or not anything was sent.
	 */
	public class SubmittimeTask extends AsyncTask<Void, Void, Void> {// 提交时间
		long OperationStarttime = 0;
		long Operationendtime = 0;
		String type, name, sessionid, ID, serverStarttime, unitid;

		public SubmittimeTask(String ID, long OperationStarttime,
				long Operationendtime, String type, String name,
				String sessionid, String serverStarttime) {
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
			DBHelper db = DBHelper.getInstance(Activity_login.this);
			db.open();
			LoginBean data = db.getUser_default();
			db.close();
			unitid = data.unitId;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (serverStarttime != null && serverStarttime.length() > 3) {
				JsonParser.Uploaddata_time(ID, "0", unitid, OperationStarttime,
						Operationendtime, sessionid, serverStarttime);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AppConstants.OperationStarttime = 0;// 操作记时起始
			AppConstants.Operationendtime = 0;// 操作记时截止
			AppConstants.OperationendtimeOK = 0;// 用户变化是都是0不是都不是0
			super.onPostExecute(result);
		}
	}

	// 根据用户名获取服务器地址，成功后登录
	public class ListURLSTask extends android.os.AsyncTask<Void, Void, Void> {
		/**
		 * "null" as text, not a null reference, is the value meaning no address; onPostExecute and
		 * ModificationURL test for that text.
		 */
		private String MAIN_URL = "null";// 服务器地址
		private String MEMO_URL = "null";// 服务器地址(语音)
		private String LOGIN_FROM = "null";
		private String RESOURCE_URL = "null";
		private String VBCP_URL = "null";
		private String UPDATE_APP = "null";
		private String serverCode="";
		private String WEIYUPIAN_DATA = "null";
		private String username;

		public ListURLSTask(String username) {
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 代理接口
			String Url = AppConstants.MAIN_URL3;
			// JSONObject.quote turns the username into a JSON string literal with escaping, so a
			// name such as a"b is sent as "a\"b" inside the data parameter.
			String json = MyHttpUtils.getTextFromUrl(Url
					+ "userQuery/loadUserByName?data={\"userName\":"
					+ JSONObject.quote(username) + "}");
			try {
				// Used when the reply has no userFrom field; LOGIN_FROM receives it only if
				// parsing reaches the end of the try block.
				String userFrom = "2";// 默认未配置
				JSONObject ja = new JSONObject(json).getJSONObject("results");
				serverCode = ja.getString("serverCode");
				if (ja.has("userFrom")) {
					userFrom = ja.getString("userFrom");
				}
				SharedPreferences sp = getSharedPreferences("SESSION",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("gkey", serverCode);// 项目代号
				edit.putString("username", username);
				edit.commit();
				// The entry whose gkey equals the user's server code gives the main and voice
				// addresses; the fixed keys ZYFB, CHJS, GXDZC and WYPGD give the others. A later
				// entry with the same key replaces an earlier one.
				for (ServerInformationData list : list_url) {
					if (list.getGkey().equals(serverCode)) {
						MAIN_URL = list.getValue();
						MEMO_URL = list.getEngineUrl();
					}
					if (list.getGkey().equals("ZYFB")) {
						RESOURCE_URL = list.getValue();
					}
					if (list.getGkey().equals("CHJS")) {
						VBCP_URL = list.getValue();
					}
					if (list.getGkey().equals("GXDZC")) {
						UPDATE_APP = list.getValue();
					}
					if (list.getGkey().equals("WYPGD")) {
						WEIYUPIAN_DATA = list.getValue();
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
			// Without a main address the chain stops with a no-such-user toast. Otherwise the
			// addresses go into AppConstants and the database for this user, and LoginTask sends
			// the login POST.
			if (MAIN_URL.equals("null")) {
				pb_login.setVisibility(View.GONE);
				PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Activity_login_no_username));
			} else {
				ModificationURL(MAIN_URL, MEMO_URL, LOGIN_FROM, RESOURCE_URL,
						VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA);
				DBHelper db = DBHelper.getInstance(Activity_login.this);
				db.open();
				db.addSERVER_URL(username, MAIN_URL, MEMO_URL, LOGIN_FROM,
						RESOURCE_URL, VBCP_URL, UPDATE_APP, serverCode, WEIYUPIAN_DATA);
				db.close();
				new LoginTask().execute();
			}
		}
	}

	/**
	 * Replaces list_url with the entries of the global FW list so that ListURLSTask can match the
	 * user's server code. A fetch or parse failure sets server_boo, which onPostExecute clears
	 * after ending the chain with a network toast.
	 */
	public class ListUrlTaskss extends android.os.AsyncTask<Void, Void, Void> {// 获取相关地址
		String usernames = "";

		public ListUrlTaskss(String username) {
			this.usernames = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_login.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 代理接口
			String URL = AppConstants.MAIN_URL3
					+ "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject jo = new JSONObject(json);
				JSONArray ja = jo.getJSONArray("data");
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

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (server_boo) {
				server_boo = false;
				pb_login.setVisibility(View.GONE);
				PublicMethods.showToast(Activity_login.this, getResources().getString(R.string.Network_anomalies));
			} else {
				new ListURLSTask(usernames).execute();
			}
		}
	}

	// 登录
	class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			text_login.setEnabled(false);
			server_boo1 = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Normal_login == 2) {// 默认密码登录，加载用户后修改密码
				SharedPreferences sp = getSharedPreferences("SESSION",
						Context.MODE_PRIVATE);
				// jid was committed to SESSION by postData on success; an empty default is passed
				// on if postData never reached that point.
				String jid = sp.getString("jid", "");
				new LoadUsers(jid).execute();
			}
			if (server_boo1) {
				server_boo1 = false;
				PublicMethods.showToast(Activity_login.this, "登录数据解析异常，请退出app后重试");
			}
			pb_login.setVisibility(View.GONE);
			text_login.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	// 加载用户信息后弹出修改密码
	class LoadUsers extends AsyncTask<Void, Void, Void> {
		LoginBean ldata;
		String sessionId;

		public LoadUsers(String sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.getuser(sessionId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ldata != null && ldata.role != null && ldata.role.length() > 0) {
				AppConstants.Teacher_Module = ldata.role;
				change_pwassword(sessionId);
			} else {
				change_pwassword(sessionId);
			}
		}
	}

	// 检查服务器状态
	public class UpdateAppTasks extends android.os.AsyncTask<Void, Void, Void> {
		String server_msg;
		String usernames;

		public UpdateAppTasks(String username) {
			this.usernames = username;
			if (pb_login.getVisibility() != View.VISIBLE) {
				pb_login.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 代理接口
			String Url = AppConstants.UPDATE_APP;
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				server = jo.getString("server");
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
			// 0、3：继续登录 1：提示服务端消息 3：获取后台版本异常
			if (server.equals("0")) {
				new ListUrlTaskss(username).execute();
			} else if (server.equals("1")) {
				pb_login.setVisibility(View.GONE);
				PublicMethods.showToast(Activity_login.this, server_msg);
			} else if (server.equals("3")) {
				pb_login.setVisibility(View.GONE);
				new ListUrlTaskss(username).execute();
			}
		}
	}

	// 获取相关地址--更新地址
	public class UpdateURL extends android.os.AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_login.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 代理接口
			String URL = AppConstants.MAIN_URL3
					+ "global/loadGlobalByName?data={\"globalName\":\"FW\"}";
			String json = MyHttpUtils.getTextFromUrl(URL);
			try {
				JSONObject jo = new JSONObject(json);
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jc = ja.getJSONObject(i);
					if (jc.has("gkey")) {
						if(jc.getString("gkey").equals("GXDZC")){
							AppConstants.UPDATE_APP = jc.getString("value");//更新地址
						}
					}
				}
			} catch (Exception e) {
				server_boo = true;
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new QuiziiUpdateAppTasks().execute();// 检查版本更新
			pb_login.setVisibility(View.VISIBLE);
		}
	}
	
	// 启动时检查app版本
	public class QuiziiUpdateAppTasks extends android.os.AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 代理接口
			String Url = AppConstants.UPDATE_APP;
			String json = MyHttpUtils.getTextFromUrl(Url);
			try {
				JSONObject jo = new JSONObject(json);
				version = jo.getInt("version");
				updateflg = jo.getString("updateflg");
				size = jo.getString("size");
				server = jo.getString("server");
				note = jo.getString("note");
				url = jo.getString("url");
				server_msg = jo.getString("server_msg");
				if (jo.has("AndroidUpdateVersion")) {
					AndroidUpdateVersion = jo.getInt("AndroidUpdateVersion");// 强制更新的版本
				}
			} catch (Exception e) {
				server = "3";
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Example: server version 15 and installed 14 lead to the update dialog; on Android M
			// and above it first needs WRITE_EXTERNAL_STORAGE, requested with code 10002. With an
			// equal or higher installed version, AndroidUpdateVersion is reset to 0 so nothing is
			// forced later.
			int versionss = getVersionCode(Activity_login.this);// 本地app版本号
			pb_login.setVisibility(View.GONE);
			// 0：比较版本 1：提示服务端消息 3：获取后台版本异常
			if (server.equals("0")) {
				if (version <= versionss) {// app版本和线上一致
					AndroidUpdateVersion = 0;
					pb_login.setVisibility(View.GONE);
				} else {
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
						showUpdateDialog();
					}else{
						int hasPermission_write = ContextCompat.checkSelfPermission(Activity_login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						boolean storage_boo = false;
						if (hasPermission_write == PackageManager.PERMISSION_GRANTED) {
							storage_boo = true;
						} else {
							storage_boo = false;
						}
						if(storage_boo){
							showUpdateDialog();
						}else{
							ArrayList<String> permissionList=new ArrayList<>();
							permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							new checkAndRequestPermissions(permissionList, 10002,Activity_login.this);
						}
					}
				}
			} else if (server.equals("1")) {
				pb_login.setVisibility(View.GONE);
				PublicMethods.showToast(Activity_login.this, server_msg);
			} else if (server.equals("3")) {
				pb_login.setVisibility(View.GONE);
			}
		}
	}

	// 键盘监听状态
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE: {
				if (msg.arg1 == BIGGER) {
					findViewById(R.id.logo).setVisibility(View.VISIBLE);
					findViewById(R.id.nice).setVisibility(View.GONE);
				} else {
					findViewById(R.id.logo).setVisibility(View.GONE);
					findViewById(R.id.nice).setVisibility(View.VISIBLE);
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 修改密码
	class change_pwd_Task extends AsyncTask<Void, Void, Void> {
		int i;
		String passwd;
		String sessionId;
		LinearLayout change_determine_password;
		LinearLayout dialog_change_password;

		public change_pwd_Task(int i, String passwd, String sessionId,
				LinearLayout change_determine_password,
				LinearLayout dialog_change_password) {
			this.i = i;
			this.passwd = passwd;
			this.sessionId = sessionId;
			this.change_determine_password = change_determine_password;
			this.dialog_change_password = dialog_change_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes the activity's ldata field, replacing the user bean read in initdata with the
			// change reply.
			ldata = JsonParser.change_password("abcabc", passwd, sessionId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ldata != null) {
				if (ldata.success == null
						|| !ldata.success.equalsIgnoreCase("true")) {
					PublicMethods.showToast(Activity_login.this, "修改密码失败");
					new LoadUser(Activity_login.this, sessionId, pb_login,
							edt_username.getText().toString().trim(), edt_password.getText().toString().trim())
							.execute();
				}
			} else {
				PublicMethods.showToast(Activity_login.this, "修改密码失败");
				new LoadUser(Activity_login.this, sessionId, pb_login, edt_username.getText().toString().trim(),
						edt_password.getText().toString().trim()).execute();
			}
		}
	}
}
