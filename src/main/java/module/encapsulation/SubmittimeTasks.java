/*
 * Uploads one ModuleTime record in the background, first reading the session id from the "SESSION"
 * preferences and then passing it, the record and the context to JsonParser.new_Uploaddata_time.
 */
package module.encapsulation;

import android.content.Context;
import android.content.SharedPreferences;

import module.common.task.AsyncTask;
import module.user.JsonParser;
import module.user.ModuleTime;

public class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
    Context context;
    ModuleTime Moduletime;

    public SubmittimeTasks(ModuleTime Moduletime, Context context) {
        this.Moduletime = Moduletime;
        this.context = context;
    }

    String sessionid;

    @Override
    protected void onPreExecute() {
        SharedPreferences pref = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // A missing "jid" entry yields an empty string, which is still passed on to the upload.
        sessionid = pref.getString("jid", "");
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JsonParser.new_Uploaddata_time(Moduletime, sessionid,
                context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
