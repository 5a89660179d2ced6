/*
 * Lets the signed-in user change their password. A tap on the complete label checks connectivity,
 * validates both typed passwords and, if they pass, runs change_pwd_Task in the background. The
 * task calls JsonParser.change_password with the session id read at creation. On success it saves
 * the new password in the local database and closes the screen. If the session was taken over
 * elsewhere, it sends the user to the login screen.
 */
package com.zalribex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_change_pwd extends ActivityBase {
	RelativeLayout addv;
	LayoutInflater inflater;
	EditText edt_old,edt_password_new;
	String oldpass,newpss,passlength;
	LoginBean ldata;
	String oldPassword;
	String passwd;
	String sessionId;
	ProgressBar progressBar_change_name;
	TextView text_complete;
	String username;
	DBHelper db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_change_password, null);
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText( getResources().getString(R.string.change_pwd));
		// The session id is stored under "jid" and defaults to an empty string when absent; it is
		// sent unchanged with the change request.
		SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
		sessionId=prefs.getString("jid", "");
		text_complete=(TextView) findViewById(R.id.text_complete);
		edt_old = (EditText) findViewById(R.id.ed_old_password);
		edt_password_new = (EditText) findViewById(R.id.ed_new_password);
		progressBar_change_name=(ProgressBar) findViewById(R.id.progressBar_change_name);
		oldpass=getResources().getString(R.string.oldPassMessage);
		newpss=getResources().getString(R.string.newPassMessage);
		passlength=getResources().getString(R.string.passLength);
		db = DBHelper.getInstance(this);
		db.open();
		// The username is read once here so that onPostExecute can store it together with the new
		// password without reading the user record again.
		username = db.getUser().username;
		db.close();
		text_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					boolean hasInternet = NetWorkUtils.hasInternet(Activity_change_pwd.this);
					if(!hasInternet){
						PublicMethods.showToast(Activity_change_pwd.this, getResources().getString(R.string.Please_check));
						return;
					}
					// Both values go into fields because change_pwd_Task reads oldPassword and
					// passwd later. The checks run in order, and only the first failing one shows
					// a toast.
					passwd = edt_password_new.getText().toString();
					oldPassword=edt_old.getText().toString();
					if (TextUtils.isEmpty(oldPassword)) {
						PublicMethods.showToast(Activity_change_pwd.this,oldpass);
					} else if (oldPassword.length()<4) {
						PublicMethods.showToast(Activity_change_pwd.this,passlength);
					} else if (TextUtils.isEmpty(passwd)) {
						PublicMethods.showToast(Activity_change_pwd.this,newpss);
					} else if (passwd.length()<4) {
						PublicMethods.showToast(Activity_change_pwd.this,passlength);
					} else if ((passwd.indexOf(",") == -1)
							&& (passwd.indexOf("+") == -1)
							&& (passwd.indexOf("=") == -1)
							&& (passwd.indexOf("|") == -1)
							&& (passwd.indexOf("/") == -1)
							&& (passwd.indexOf("\\") == -1)
							&& (passwd.indexOf("'") == -1)
							&& (passwd.indexOf("\"") == -1)
							&& (passwd.indexOf(";") == -1)) {
						// new password contains none of the rejected special characters
						 progressBar_change_name.setVisibility(View.VISIBLE);
						// The progress bar shown here is hidden again in onPostExecute, whatever
						// the result.
						new change_pwd_Task().execute();
					} else {
						PublicMethods.showToast(Activity_change_pwd.this,"密码包含无法识别的特殊符号，请修改密码");
					}
				}
			}
		});
	}
	/**
	 * Runs the network call off the main thread and leaves its result in ldata, which
	 * onPostExecute then reads on the main thread.
	 */
	class change_pwd_Task extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			ldata = JsonParser.change_password(oldPassword, passwd,sessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar_change_name.setVisibility(View.GONE);
			// When the parser returns null, the progress bar is still hidden, but no message is
			// shown and the screen stays open.
			if (ldata != null) {
				if (ldata.success!=null&&ldata.success.equalsIgnoreCase("true")) {
					DBHelper db = DBHelper.getInstance(Activity_change_pwd.this);
					db.open();
					// The locally saved credentials are updated only after the server reports
					// "true", so they keep the old password if the change fails.
					db.addCredentials(username, passwd);
					db.close();
					PublicMethods.showToast(Activity_change_pwd.this,getResources().getString(R.string.Activity_change_pwd_Change_OK));
					finish();
				} else if(ldata.success!=null&&ldata.success.equalsIgnoreCase("otherLogin")){

					Intent intent=new Intent(Activity_change_pwd.this,Activity_login.class);
					// These flags clear the current task, so the login screen becomes the only
					// activity and this one is not finished explicitly.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("LONGIN", "otherLogin");
					startActivity(intent);
					
				}else{

					// Any other success value, including null, shows the server's info text as the
					// toast message.
					PublicMethods.showToast(Activity_change_pwd.this,ldata.info);
				}
			}
		}
	}
}
