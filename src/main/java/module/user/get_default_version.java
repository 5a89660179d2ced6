/*
 * Fetches the default version data for a session and records the app start time through
 * JsonParser. On a successful reply it passes the data to the database and, if the app is in the
 * foreground, opens Activity_home. A failed reply shows the network-error toast instead. pb, when
 * given, is hidden 5 s after a successful switch or at once on failure.
 */
package module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zalribex.Activity_home;
import com.zalribex.R;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

public class get_default_version extends AsyncTask<Void, Void, Void> {
	Context c;
	String jsessionid,URL;
	LinearLayout pb;
	LoginBean ldata;
	/**
	 * Leaves pb null; every use of pb checks for null.
	 */
	public get_default_version(Context con, String sessionid) {
		this.c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = sessionid;
	}
	public get_default_version(Context con, String sessionid,LinearLayout pb) {
		this.pb=pb;
		this.c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
		this.jsessionid = sessionid;
		ldata = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ldata = JsonParser.get_default_VTU(jsessionid,URL);
		JsonParser.startAppTime();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (ldata != null&&ldata.success!=null&&ldata.success.equalsIgnoreCase("true")) {
			
			DBHelper db = DBHelper.getInstance(c);
			db.open();
			LoginBean data=db.getUser_default();			
			data.unitId = ldata.unitId;
			data.gradeCategory=ldata.gradeCategory;
			db.deletedefault(ldata);
			db.close();
			// When the app is not in the foreground, the data is still stored, but no screen opens
			// and pb is left as it is.
			if(AppConstants.isRunningInForeground(c)){
			Intent i = new Intent(c, Activity_home.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("ldata", ldata);
			i.putExtra("sessionid", jsessionid);
			c.startActivity(i);
			Handler handler = new Handler();
			// Hides pb 5000 ms after Activity_home is started, rather than at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(pb!=null){
						pb.setVisibility(View.INVISIBLE);
					}
				}
			}, 5000);
			// Finishes the calling screen; a context that is not an Activity fails the cast, and
			// the exception is ignored.
			try{			
			((Activity)c).finish();
			}catch(Exception e){
				
			}
			}
			}else{
			PublicMethods.showToast(c, c.getResources().getString(R.string.Network_anomalies));
			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
			}
	}
}
