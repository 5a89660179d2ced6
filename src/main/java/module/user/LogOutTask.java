/*
 * Sends a logout request for the session saved under "jid" in the SESSION preferences through
 * JsonParser.logOut and keeps the reply in responsestring.
 */
package module.user;

import android.content.Context;
import android.content.SharedPreferences;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

public class LogOutTask extends AsyncTask<Void, Void, Void> {
	Context c;
	String jsessionid,URL, responsestring;


	public LogOutTask(Context con) {
		this.c = con;
		URL = AppConstants.MAIN_URL + HttpRequester.LOG_OUT.getFileName();
		SharedPreferences sp = con.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// When no session has been saved, a null session id is passed on unchanged.
		jsessionid = sp.getString("jid", null);
	}

	@Override
	protected void onPreExecute() {
		PublicMethods.Log("URL_LOADUSER", URL);
		super.onPreExecute();
	
	}

	@Override
	protected Void doInBackground(Void... params) {
		responsestring = JsonParser.logOut(URL,jsessionid);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
	}

}
