/*
 * Sends the chosen language for the stored session to the server through JsonParser.changeLanguage
 * and keeps the reply in responsestring.
 */
package module.user;

import android.content.Context;
import android.content.SharedPreferences;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

public class LanguageChangeTask extends AsyncTask<Void, Void, Void> {
	Context c;
	String jsessionid,URL, responsestring,lang;

	public LanguageChangeTask(Context con,String lang) {
		this.c = con;
		this.lang = lang;
		URL = AppConstants.MAIN_URL + HttpRequester.CHANGE_LANGUAGE.getFileName();		
		SharedPreferences sp = con.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		// Reads the session id saved under "jid" in the SESSION preferences; it is null if none
		// has been saved.
		jsessionid = sp.getString("jid", null);
	}

	@Override
	protected void onPreExecute() {
		PublicMethods.Log("URL", URL);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		responsestring = JsonParser.changeLanguage(URL,jsessionid,lang);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
	}

}
