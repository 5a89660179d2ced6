/*
 * Finishes a login: fetches the user's profile for the given session, restarts MyService, saves
 * the credentials and profile, and then runs get_default_version, sometimes after a one-time
 * prompt to bind a phone number. The prompt is considered only when the profile has a role. It is
 * skipped when the profile's phone has exactly 11 characters, or when the phone preferences show
 * this username was already prompted.
 */
package module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.Activity_Binding_phone_number_login;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.service.MyService;

public class LoadUser extends AsyncTask<Void, Void, Void> {
	Activity c;
	String jsessionid,URL, responsestring,version_id;
	List<String> list=new ArrayList<String>();
	LinearLayout pb;
	LoginBean ldata;
	String username,password;
	public LoadUser(Activity con, String sessionid ,LinearLayout pb,String username,String password) {
		this.c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
		this.jsessionid = sessionid;
		this.pb=pb;
		this.password=password;
		this.username=username;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ldata = JsonParser.getuser(jsessionid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Stopping first runs MyService.onDestroy, which ends any poll loop and clears
		// AppConstants.onStartCommand_OK, so the new start begins a fresh 20 s wait under this
		// login.
		c.stopService(new Intent(c,MyService.class));	
		
			
				c.startService(new Intent(c, MyService.class));
		
		if(pb!=null){
			pb.setVisibility(View.VISIBLE);
		}
		
		//保存最后一个用户账号密码
		DBHelper db = DBHelper.getInstance(c);
		db.open();
		// Credentials are saved even when the profile fetch returned null.
		db.addCredentials(username, password);
		db.close();
		if(ldata!=null){
			db.open();
			// Clears stored user data before adding this profile and copying its ids and phone
			// into AppConstants.
			db.deleteCategory();
			db.addUser(ldata);
			AppConstants.setID(ldata.id);
			AppConstants.setuserID(ldata.userId);
			AppConstants.phone=ldata.phone;
			db.close();		
		}
		if(ldata!=null&&ldata.role!=null&&ldata.role.length()>0){
			AppConstants.Teacher_Module=ldata.role;
			SharedPreferences mUserPreferences=c.getSharedPreferences(
					"phone", Context.MODE_PRIVATE);
			String phone=mUserPreferences.getString(username, "");

			// A stored phone of 11 characters proceeds directly; an absent phone, the text "null"
			// or a 10-character value falls through to the prompt check.
			if(AppConstants.phone!=null&&!AppConstants.phone.equals("null")&&AppConstants.phone.length()==11){				
				new get_default_version(c,jsessionid,pb).execute();
			}else{		
				// Matches only once an earlier run has stored the username under itself below, so
				// the dialog appears at most once per username.
				if(phone!=null&&phone.equals(username)){
					new get_default_version(c,jsessionid,pb).execute();
				}else{
					SharedPreferences.Editor editor = c.getSharedPreferences(
							"phone", Context.MODE_PRIVATE).edit();
					editor.putString(username, username);
					editor.commit();	
					final Dialog d= new Dialog(c);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					d.setCanceledOnTouchOutside(false);
					// Tapping outside or pressing back cannot dismiss the dialog; one of its three
					// buttons must be used.
					d.setCancelable(false);
					d.setContentView(R.layout.dialog_binding_phone_number);
					d.show();
					TextView dialog_change_ok = (TextView) d.findViewById(R.id.dialog_change_ok);
					TextView dialog_change_no = (TextView) d.findViewById(R.id.dialog_change_no);
					ImageView change_no = (ImageView) d.findViewById(R.id.change_no);
					dialog_change_no.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							d.dismiss();
							new get_default_version(c,jsessionid,pb).execute();
						}
					});
					// Accepting opens the phone-binding screen and finishes this activity without
					// fetching the default version.
					dialog_change_ok.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							d.dismiss();
							c.startActivity(new Intent(c,Activity_Binding_phone_number_login.class));
							c.finish();
						}
					});
					change_no.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							d.dismiss();
							new get_default_version(c,jsessionid,pb).execute();
						}
					});
					
				}			
				
			}

		}else{
			new get_default_version(c,jsessionid,pb).execute();
		}
	}
}
