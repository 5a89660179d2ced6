/*
 * Lets the user bind a new phone number to the account. They enter an 11-digit number starting
 * with 1, request a verification code for it, then submit the number and the code. The click
 * handlers check the input and start one of two AsyncTasks. Each task POSTs form data to the
 * server in the background and reads the JSON reply on the main thread in onPostExecute.
 * obtain_bool gates the request button. A 300-step countdown runs while boolhandlermic is true: a
 * worker thread posts a tick to handler about once a second. On success the new number is stored
 * in AppConstants.phone and in the database, and the screen closes.
 */
package com.zalribex;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// 绑定手机号
public class Activity_Binding_phone_number extends ActivityBase {

	ImageView imageViewback;
	EditText ed_phone_number;
	EditText ed_Verification_code;
	TextView tv_obtain;
	TextView tv_determine;

	/**
	 * Set by determine and obtain from the input field. obtainverification reads this field from
	 * its background thread, so it must be set before that task is executed.
	 */
	String phone_number;
	String phone_obtain;
	LinearLayout progressBar_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone_number);
		progressBar_login = (LinearLayout) findViewById(R.id.progressBar_login);
		progressBar_login.setVisibility(View.GONE);
		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		imageViewback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					// Clearing boolhandlermic ends the countdown thread's loop after its current
					// sleep, and stops handler from updating tv_obtain once the screen has
					// finished.
					boolhandlermic = false;
					finish();
				}
			}
		});

		tv_determine = (TextView) findViewById(R.id.tv_determine);
		tv_determine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					determine();// 确认
				}
			}
		});

		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		ed_Verification_code = (EditText) findViewById(R.id.ed_Verification_code);

		tv_obtain = (TextView) findViewById(R.id.tv_obtain);
		tv_obtain
				.setText(getResources().getString(R.string.Get_verification_code));
		obtain_bool = true;
		tv_obtain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					// obtain_bool is cleared before the request starts, so taps during the request
					// or the countdown only show the "please later" toast. Every failure path, and
					// the end of the countdown, sets it back to true.
					if (obtain_bool) {
						obtain_bool = false;
						obtain();// 获取
					} else {
						PublicMethods.showToast(Activity_Binding_phone_number.this,
								getResources().getString(R.string.please_later));
					}
				}
			}
		});

	}

	// 确定
	private void determine() {
		// The number is read again on submit, so it can differ from the number the code was
		// requested for.
		phone_number = ed_phone_number.getText().toString();// 手机号码
		if (isMobileNO(phone_number)) {// 判断手机号码是否正确
			if (!NetWorkUtils.hasInternet(this)) {// 判断网络
				PublicMethods.showToast(this,
						getResources().getString(R.string.Please_check));
				obtain_bool = true;
			} else {
				phone_obtain = ed_Verification_code.getText().toString();// 验证码
				// Only emptiness is checked here; the server judges whether the code is correct.
				if (phone_obtain != null && phone_obtain.length() > 0) {
					progressBar_login.setVisibility(View.VISIBLE);
					// The constructor runs on the main thread, where it reads the session id and
					// the stored password before the background work starts.
					new Messageauthentication(phone_number, phone_obtain).execute();// 提交修改手机号码请求
				} else {
					obtain_bool = true;
					PublicMethods
							.showToast(
									this,
									getResources().getString(
											R.string.Please_correct_verification_code));
				}
			}
		} else {
			PublicMethods.showToast(this,
					getResources().getString(R.string.Please_correct_phonenumber));
			// A malformed number clears the field so the user must type it again.
			ed_phone_number.setText("");
			obtain_bool = true;
		}
	}

	// 获取
	private void obtain() {
		phone_number = ed_phone_number.getText().toString();// 手机号码
		if (isMobileNO(phone_number)) {// 判断手机号码是否正确
			if (!NetWorkUtils.hasInternet(this)) {// 判断网络
				PublicMethods.showToast(this,
						getResources().getString(R.string.Please_check));
				obtain_bool = true;
			} else {
				progressBar_login.setVisibility(View.VISIBLE);
				// obtain_bool stays false until onPostExecute decides whether to start the
				// countdown or re-enable the button.
				new obtainverification().execute();
			}
		} else {
			PublicMethods.showToast(this,
					getResources().getString(R.string.Please_correct_phonenumber));
			ed_phone_number.setText("");
			obtain_bool = true;
		}
	}

	/**
	 * 功能：判断字符串是否为合法电话号码 参数：待判断的字符串 返回值：如果符合电话号码的格式，返回true, 否则false
	 */
	public static boolean isMobileNO(String mobiles) {
		// The number must be exactly 11 digits with a leading 1. For example, "13800000000" is 1
		// plus ten digits and matches, while the ten-digit "1380000000" does not.
		Pattern p = Pattern.compile("^(1)\\d{10}$");

		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	// 获取验证码
	public class obtainverification extends AsyncTask<Void, Void, Void> {

		String isSuccess;
		String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String getUrl = AppConstants.MAIN_URL + "signup/registerPhoneVerification";

			HttpPost getMethod = new HttpPost(getUrl);

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
			formparams.add(new BasicNameValuePair("type", "reg"));

			try {
				getMethod.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				// Any exception here is caught and printed, including a network error or a body
				// that is not JSON. isSuccess then stays null, and onPostExecute takes the failure
				// branch.
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(result);
				if (jo.has("isSuccess")) {
					isSuccess = jo.getString("isSuccess");
				}

				if (jo.has("message")) {
					message = jo.getString("message");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_login.setVisibility(View.GONE);
			// Only the string "1" counts as success. A missing or different value re-enables the
			// button and shows the server's message.
			if ("1".equals(isSuccess)) {
				// The countdown starts at 300 steps, and handler lowers it by one for each tick.
				obtain_time = 300;
				tv_obtain
						.setBackgroundResource(R.drawable.shape_rectangle_message);

				tv_obtain.setText(getResources().getString(R.string.To_obtain)
						+ obtain_time + "s");
				// boolhandlermic is checked first so that a repeated success does not start a
				// second ticking thread while one is still running.
				if (!boolhandlermic) {
					boolhandlermic = true;
					new Thread() {
						public void run() {
							// The flag is tested after each one-second sleep, so the thread ends
							// within about a second of the countdown finishing or the screen
							// closing.
							while (boolhandlermic) {
								try {
									Thread.sleep(1000);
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
			} else {
				obtain_bool = true;
				PublicMethods.showToast(Activity_Binding_phone_number.this, message);
			}
		}

	}

	// 提交修改手机号码请求
	public class Messageauthentication extends AsyncTask<Void, Void, Void> {

		String phone_number;
		String phone_obtain;
		String password;

		public Messageauthentication(String phone_number, String phone_obtain) {
			super();
			this.phone_number = phone_number;
			this.phone_obtain = phone_obtain;

			// The session id is stored under "jid" in the private "SESSION" preferences, and is ""
			// when none has been saved.
			SharedPreferences preferences = getSharedPreferences("SESSION", MODE_PRIVATE);
			jsessionid = preferences.getString("jid", "");

			DBHelper db = DBHelper.getInstance(Activity_Binding_phone_number.this);
			db.open();
			List<LoginBean> credlist = db.getCredential();
			// The last stored credential supplies the password. If the list is null or empty,
			// password stays null.
			if (credlist != null && credlist.size() > 0) {
				password = credlist.get(credlist.size() - 1).password;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		String success;
		String message;
		String jsessionid;

		@Override
		protected Void doInBackground(Void... params) {

			String url = AppConstants.MAIN_URL;

			String getUrl = url + "user/editMyPhone";

			HttpPost getMethod = new HttpPost(getUrl);

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// The session id is sent twice: as a form field and as the Cookie header value.
			formparams.add(new BasicNameValuePair("jsessionid", jsessionid));
			formparams.add(new BasicNameValuePair("phoneNumber", phone_number));
			formparams.add(new BasicNameValuePair("code", phone_obtain));
			formparams.add(new BasicNameValuePair("password", password));

			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", jsessionid);
				getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				// The JSON parse has its own try block. A reply that is not JSON leaves success
				// and message null, and the request is treated as failed.
				try {
					JSONObject jo = new JSONObject(result);

					if (jo.has("success")) {
						success = jo.getString("success");
					}

					if (jo.has("message")) {
						message = jo.getString("message");
					}

				} catch (Exception e) {
					e.printStackTrace();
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

			// The request button is re-enabled whether binding succeeds or fails.
			obtain_bool = true;
			progressBar_login.setVisibility(View.GONE);
			// This request reports success as the string "true", unlike the code request, which
			// uses "1".
			if ("true".equals(success)) {
				AppConstants.phone = phone_number;
				DBHelper db = DBHelper.getInstance(Activity_Binding_phone_number.this);
				db.open();
				db.updatePhone(phone_number);
				db.close();
				finish();
			} else {
				PublicMethods.showToast(Activity_Binding_phone_number.this, message);
			}
		}
	}

	/**
	 * True when a new verification code may be requested.
	 */
	boolean obtain_bool = true;
	/**
	 * Countdown steps left, set to 300 on a successful code request.
	 */
	int obtain_time;
	/**
	 * Keeps the tick thread running and lets handler update the countdown text.
	 */
	boolean boolhandlermic = false;

	// 倒计时
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				obtain_time = obtain_time - 1;
				// The value is decremented on every tick. For example, a tick at 1 makes it 0 and
				// restores the green button and the plain label. Ticks arriving after the flag has
				// been cleared change only the number and leave the view alone.
				if (obtain_time == 0 && boolhandlermic) {
					boolhandlermic = false;
					tv_obtain.setBackgroundResource(R.drawable.shape_rectangle_green);
					tv_obtain.setText(getResources().getString(R.string.To_obtain));
					obtain_bool = true;
				} else if (boolhandlermic) {
					tv_obtain.setText(getResources().getString(R.string.To_obtain)
							+ obtain_time + "s");
				}
			}
		}
	};
}
