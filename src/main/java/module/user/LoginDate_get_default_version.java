/*
 * Completes a re-login. It fetches the default version data and the user profile for the new
 * session and stores a complete profile with the credentials. It then opens Activity_home or
 * Activity_login. Every branch of onPostExecute resets AppConstants.relogin, which releases the
 * guard that LoginDate sets.
 */
package module.user;

import android.content.Context;
import android.content.Intent;

import com.zalribex.Activity_home;
import com.zalribex.Activity_login;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

public class LoginDate_get_default_version extends AsyncTask<Void, Void, Void> {
	Context c;
	String jsessionid,URL;
	LoginBean ldata,ldatas;
	List<String> lists=new ArrayList<String>();
	String username,password;
	
	
	
	public LoginDate_get_default_version(Context con, String sessionid,String username,String password) {
		this.c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = sessionid;
		this.password=password;
		this.username=username;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		ldata = JsonParser.get_default_VTU(jsessionid,URL);
		// Both requests use the same session id, and each result is checked for null on its own.
		ldatas =JsonParser.getuser(jsessionid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(ldatas!=null&&ldatas.success!=null&&ldatas.success.equals("true")){
			// The profile replaces stored user data only when id, userId, phone and role are all
			// non-empty; otherwise the old data and AppConstants values stay.
			if(ldatas.id!=null&&ldatas.id.length()>0&&ldatas.userId!=null&&ldatas.userId.length()>0&&ldatas.phone!=null&&ldatas.phone.length()>0
					&&ldatas.role!=null&&ldatas.role.length()>0){
				DBHelper db = DBHelper.getInstance(c);
				db.open();
				db.deleteCategory();
				db.addUser(ldatas);	
				db.addCredentials(username, password);
				db.close();
				AppConstants.setID(ldatas.id);
				AppConstants.setuserID(ldatas.userId);
				AppConstants.phone=ldatas.phone;
				AppConstants.Teacher_Module=ldatas.role;
			}			
		}
		if (ldata != null && ldata.success!=null && ldata.success.equalsIgnoreCase("true")) {
			
			DBHelper db = DBHelper.getInstance(c);
			db.open();
			LoginBean data=db.getUser_default();
			data.unitId = ldata.unitId;
			data.gradeCategory=ldata.gradeCategory;
			db.deletedefault(ldata);
			db.close();
			// Home opens only with a non-empty versionId and a termId that is non-empty and not
			// the text "null"; for example, termId "null" leads to the login screen.
			if (ldata.versionId!=null&&ldata.versionId.length()>0&&ldata.termId!=null&&ldata.termId.length()>0&&!ldata.termId.equalsIgnoreCase("null")) {				
				Intent intent = new Intent(c, Activity_home.class);	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(intent);
				AppConstants.relogin = false;
			} else{
				Intent intent = new Intent(c, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(intent);
				AppConstants.relogin = false;
			}
		}else{
			// A null or unsuccessful default-version reply also sends the user to the login
			// screen.
			Intent intent = new Intent(c, Activity_login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
			AppConstants.relogin = false;
		}
	}
}
