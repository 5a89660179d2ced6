/*
 * Logs in again with the last stored credential entry and saves the new session cookie. It then
 * hands over to LoginDate_get_default_version, or opens the login screen when no session was
 * obtained. onPreExecute loads the credentials, doInBackground posts them once it claims
 * AppConstants.relogin, and onPostExecute acts on jid.
 */
package module.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalribex.Activity_login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;

import org.apache.http.Header;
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
import org.json.JSONObject;

public class LoginDate extends AsyncTask<Void, Void, Void> {
	Context context;
	/**
	 * Stays empty unless the login reply is accepted and carries a cookie; onPostExecute tests its
	 * length to choose the outcome.
	 */
	String jid = "";
	List<LoginBean> credlist;
	String URL,username,password;
	public LoginDate(Context context) {
		this.context=context;
	}

	@Override
	protected void onPreExecute() {
		DBHelper db = DBHelper.getInstance(context);
		db.open();
		credlist = db.getCredential();
		db.close();
		if (credlist != null && credlist.size() > 0) {
			// Uses the last entry of the credential list; with an empty list, username and
			// password stay null.
			username = credlist.get(credlist.size() - 1).username;
			password = credlist.get(credlist.size() - 1).password;	
			AppConstants.username=credlist.get(credlist.size() - 1).username;
		}
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// AppConstants.relogin lets only one re-login post run at a time, and
		// LoginDate_get_default_version sets it false again. If it is already set, jid stays empty
		// and onPostExecute opens the login screen.
		if (!AppConstants.relogin) {
			AppConstants.relogin = true;
			postData();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (jid.length() > 0) {
			
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"SESSION", Context.MODE_PRIVATE).edit();
			// The saved value is the whole name=value cookie pair, which MyService reads back and
			// sends as its Cookie header.
			editor.putString("jid", jid);
			editor.putString("username", username);
			editor.commit();
			new LoginDate_get_default_version(context,jid,username,password).execute();
		} else {
			Intent intent = new Intent(context,Activity_login.class);
			// NEW_TASK is needed because the context may be a service, as when MyService starts
			// this task; CLEAR_TASK drops the existing activity stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		super.onPostExecute(result);
	}

	private void postData() {
		// Builds a new shared client from the params and scheme registry of Http.getInstance()
		// with a thread-safe connection manager; later requests through AppConstants.httpclient
		// use it.
		AppConstants.httpclient=Http.getInstance();		
		ClientConnectionManager mgr = AppConstants.httpclient.getConnectionManager();
		HttpParams params = AppConstants.httpclient.getParams();
		AppConstants.httpclient = new DefaultHttpClient(
		        new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);	
		// 3000000 ms is 3000 s, or 50 minutes, for connecting, reading and waiting for a pooled
		// connection.
		HttpConnectionParams.setConnectionTimeout(params, 3000000);
		HttpConnectionParams.setSoTimeout(params,  3000000);
		ConnManagerParams.setTimeout(params, 3000000);
		HttpContext mHttpContext= new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		URL = AppConstants.MAIN_URL +HttpRequester.LOGIN.getFileName();
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair
				("j_username", username));
		nameValuePairs.add(new BasicNameValuePair
				("j_password", password));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Header cookie = null;
		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			  String responseStr = EntityUtils.toString(response.getEntity()).trim();
				if(responseStr!=null && responseStr.length()> 0){	
				JSONObject jobj = new JSONObject(responseStr);
				String result=jobj.getString("success");
			  if(result.equalsIgnoreCase("true")){
				  // A session is taken only when success is "true", ignoring case, and info is
				  // exactly "0"; a missing success field throws, is caught below, and leaves jid
				  // empty.
				  if(jobj.has("info")&&jobj.getString("info").equals("0")){
					  cookie = response.getFirstHeader("Set-Cookie");
					  String server = cookie.getValue();
					  if (server != null&& server.length()> 0) {
						final  int    from = 0;
						// Cuts at the first ';' after the first '=': "JSESSIONID=abc; Path=/"
						// gives "JSESSIONID=abc", and a value with no ';' is kept whole.
						final int      to = server.indexOf(';', server.indexOf('=') + 1);
						jid= server.substring(from, to < 0 ? server.length() : to);	               	 
					  }
				  }
			  } 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			System.gc();
		}
	}
}
