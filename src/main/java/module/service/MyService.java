/*
 * Runs a started service that, after a 20-second wait, polls the server on a loop while a session
 * id and user id are stored. onStartCommand starts a waiting thread, guarded by
 * AppConstants.onStartCommand_OK. If AppConstants.handler_run is still 0 when that wait ends, the
 * thread sends message 292, which starts a loop thread that sleeps for time and then sends 291.
 * Each 291 runs TaskCompletionpushTask and, when AppConstants.TopHourRest_home_dialog is set,
 * LoadUser. The push task may post a reminder notification, LoadUser may open the login screen or
 * start LoginDate, and onDestroy ends the loop by clearing boolhandler.
 */
package module.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalribex.Activity_home;
import com.zalribex.Activity_login;
import com.zalribex.R;

import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.user.LoginDate;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyService extends Service{
	public static final String TAG = "MyService";   
	/**
	 * Incremented after each posted notification, so every reminder gets its own id and request
	 * code and none replaces an earlier one.
	 */
	private int NOTIFICATION_ID = 1;
	private int REQUEST_CODE=1;
	private SharedPreferences mUserPreferences;
	String sessionid;
	/**
	 * Loop condition for the polling thread; onDestroy sets it false, so the thread exits after
	 * its current sleep.
	 */
	boolean boolhandler=true;
	String ID;
	/**
	 * Sleep in milliseconds between polls: message 292 sets it to 10 so the first poll comes
	 * almost at once, and each 291 sets it back to 10000 for the waits after that.
	 */
	int time=10000;

	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==291){				
				time=10000;
               // Marks the loop as alive before any other check. A later onStartCommand resets
               // this to 0 and starts a new loop only if it is still 0 after its 20 s wait, so
               // with polls every 10 s a running loop sets it back to 2 in time and no second loop
               // starts.
               AppConstants.handler_run=2;
				 mUserPreferences = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
				 sessionid = mUserPreferences.getString("jid", "");
				 ID=AppConstants.userID;
				 // Polls only with a non-empty stored session id, a non-empty user id and a
				 // network connection; otherwise this tick does nothing and the loop goes on.
				 if(sessionid!=null&&sessionid.length()>0&&ID!=null&&ID.length()>0){
					 if(NetWorkUtils.hasInternet(MyService.this)){					
						 new TaskCompletionpushTask().execute();	
						 if(AppConstants.TopHourRest_home_dialog){
							 new LoadUser().execute();							
						 }
					 }
				 }
				}
			 if(msg.what==292){
				 time=10;
					new Thread(){
						public void run(){
							while(boolhandler){
							try {
								Thread.sleep(time);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg=handler.obtainMessage();
							msg.what=291;
							handler.sendMessage(msg);
						}
						}
					}.start();		
				}
			
			}
		};
		
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private void showNormalNotification(){  
               
            BitmapFactory.decodeResource(getResources(),R.drawable.logo512_512);    
            Intent intent = new Intent(this, Activity_home.class);
            // FLAG_ONE_SHOT lets each pending intent be used once; the per-notification
            // REQUEST_CODE keeps the intents distinct.
            PendingIntent pendingIntent =  PendingIntent.getActivity(this, REQUEST_CODE, intent,   
                    PendingIntent.FLAG_ONE_SHOT);  
            Notification.Builder builder = new Notification.Builder(this);  
            builder.setContentTitle("学习课程还没有完成，已临近截至时间！")
            .setContentText("主人快来学习吧！"+"点击前去学习>> ")
    		.setSmallIcon(R.drawable.logo512_512)
    		.setContentIntent(pendingIntent)
    		.setAutoCancel(true);
            Notification notification = builder.build();  
            // Adds the device's default sound, vibration and lights.
            notification.defaults = Notification.DEFAULT_ALL;  
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
            nm.notify(NOTIFICATION_ID, notification);  
         
    }  
	
	@Override
	public void onCreate() {
		mUserPreferences=MyService.this.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		super.onCreate();
}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {      
		// The flag ignores repeat start commands during the 20 s wait; the waiting thread and
		// onDestroy clear it.
		if(!AppConstants.onStartCommand_OK){
			AppConstants.onStartCommand_OK=true;
			AppConstants.handler_run=0;
			new Thread(){
				public void run(){
					try {
						Thread.sleep(20*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
					AppConstants.onStartCommand_OK=false;
				if(AppConstants.handler_run==0){
					Message msg=handler.obtainMessage();
					msg.what=292;
					handler.sendMessage(msg);
				}
				}
			}.start();		
		}
		// Asks the system to recreate the service and redeliver the last intent if its process is
		// killed.
		return Service.START_REDELIVER_INTENT;
	}


	@Override
	public void onDestroy() {        
		boolhandler=false;
		AppConstants.onStartCommand_OK=false;
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class TaskCompletionpushTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "0" when the request fails or the reply has no status, so no notification is
		 * posted in that case.
		 */
		String status="0";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String getUrl = AppConstants.MAIN_URL+"mission/pushMessageState?userId="+ID;
			HttpPost getMethod = new HttpPost(getUrl);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject ja = new JSONObject(result);
				if(ja.has("status")){
					status=ja.getString("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				  System.gc(); 
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Status "1" is the only value that posts a reminder.
			if(status.equals("1")){
				showNormalNotification(); 
				NOTIFICATION_ID=NOTIFICATION_ID+1;
				REQUEST_CODE=REQUEST_CODE+1;
			}		
		}
	}	
	
	
	/**
	 * *************************************************************************************
	 * 加载用户
	 */
	public class LoadUser extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "false" on failure or a missing field, which matches neither branch of
		 * onPostExecute.
		 */
		String success="false";
		
		public LoadUser() {			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String URL= AppConstants.MAIN_URL+"user/loadUser?jsessionid="+sessionid;

			HttpPost getMethod = new HttpPost(URL);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid);
				HttpResponse response =AppConstants.httpclient.execute(getMethod);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject ja = new JSONObject(result);			
				if (ja.has("success")) {
					success=ja.getString("success");
				}
			} catch (Exception e) {
				e.printStackTrace();
				}finally{
				 System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success.equals("otherLogin")){
				//用户在其他地方登录		
				Intent intent = new Intent(MyService.this, Activity_login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
				}else if(success.equals("relogin")){
					//请求relogin
					
					new LoginDate(MyService.this).execute();					
				}
		}
	}
}
