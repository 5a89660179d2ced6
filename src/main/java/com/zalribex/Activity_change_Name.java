/*
 * Lets the user change the nickname. A trimmed, non-empty name is sent with the session id in
 * Change_Name_Task. On success the local users table is updated, a toast is shown, the name goes
 * back to the caller with RESULT_OK, and the screen closes. An "otherLogin" reply opens the login
 * screen, and backFlag makes the back exits return the name after a success.
 */
package com.zalribex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_change_Name extends ActivityBase {
	RelativeLayout addv;
	LayoutInflater inflater;	
	EditText edit_first_name;
	ProgressBar pb_change_name;
	String sessionId;
	TextView text_complete;
	LoginBean ldata;
	DBHelper db;
	boolean backFlag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_change_name,null);
		// Falls back to "" when no "jid" is stored, and this value is sent as is.
		sessionId = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");
		
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText(getResources().getString(R.string.change_nick_name));
		
		text_complete=(TextView) findViewById(R.id.text_complete);
		edit_first_name = (EditText) findViewById(R.id.ed_first_name);
		edit_first_name.setInputType(InputType.TYPE_CLASS_TEXT);
		pb_change_name= (ProgressBar) findViewById(R.id.progressBar_change_name);
		
		/**完成*/
		text_complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**防重复点击*/
				if (PublicMethods.isFastDoubleClick()) {
					return;
				}		
				// Trimmed first, so a name made only of spaces is rejected as empty.
				String firstname_ = edit_first_name.getText().toString().trim();
				if(TextUtils.isEmpty(firstname_))
				{
					PublicMethods.showToast(Activity_change_Name.this, getResources().getString(R.string.enterfirstname));
					return;
				}
				new Change_Name_Task(firstname_).execute();
			}
		});
		
		imageViewback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**防重复点击*/
				if (PublicMethods.isFastDoubleClick()) {
					return;
				}	
				// backFlag is true only after a successful change; only then does leaving return
				// the edited name to the caller.
				if(backFlag)
				{
					String firstname_ = edit_first_name.getText().toString().trim();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("username",firstname_);
				    setResult(RESULT_OK,returnIntent);
					finish();
				}
				else
				{
					finish();
				}
			}
		});
		
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	/** Called when Activity is about to lose focus. */
	@Override
	public void onPause() {		
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		if(backFlag)
		{
			String first_name = edit_first_name.getText().toString().trim();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("username",first_name);
			setResult(RESULT_OK, returnIntent);
			super.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	class Change_Name_Task extends AsyncTask<Void, Void, Void> {
		String name;
		public Change_Name_Task(String username) 
		{
			this.name = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_change_name.setVisibility(View.VISIBLE);
			// Both buttons stay disabled until onPostExecute, so no second request or back exit
			// can start while this one runs.
			text_complete.setEnabled(false);
			imageViewback.setEnabled(false);
			backFlag=false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			ldata = JsonParser.change_Name(name, sessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb_change_name.setVisibility(View.GONE);

			if (ldata != null) {
				// Compared ignoring case; any other value, including a null success, falls to the
				// later branches.
				if ((ldata.success != null)&& (ldata.success.equalsIgnoreCase("true"))) {
					backFlag=true;
					db = DBHelper.getInstance(Activity_change_Name.this);					
					// The database is opened only for this one update and closed straight after.
					db.open();
					db.updateUsers(name);
					db.close();
					PublicMethods.showToast(Activity_change_Name.this, ldata.info);
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("username",name);
				    setResult(RESULT_OK,returnIntent);
					finish();
					
				}else if((ldata.success != null)&& (ldata.success.equalsIgnoreCase("otherLogin"))){
					Intent intent = new Intent(Activity_change_Name.this, Activity_login.class);
					// Clearing the task removes this screen and the ones below it, so back cannot
					// return here from login.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("LONGIN","otherLogin");
					startActivity(intent);
				} else {
					PublicMethods.showToast(Activity_change_Name.this, ldata.info);
				}
			}
			// Re-enabled in every outcome, including a null ldata, where no message is shown.
			text_complete.setEnabled(true);
			imageViewback.setEnabled(true);
		}
	}

}
