/*
 * Records the start of a module session: fetches the server's current time, stores it in the
 * module's static start-time slot in AppConstants, and inserts a ModuleTime row with zero end
 * time, duration and state. doInBackground only fetches; onPostExecute picks a fallback time,
 * updates AppConstants through ModifyTime and writes the database, so it depends on the fetch
 * having finished first. If GET_TABLE_MODULE_TIME reports an existing match, the start time is
 * bumped by one before the insert.
 */
package module.encapsulation;

import android.content.Context;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.ModuleTime;

import org.json.JSONException;
import org.json.JSONObject;

public class serverStarttimeTask extends AsyncTask<Void, Void, Void> {
    String moduleId = "";
    Context context;
    /**
     * Zero means no server time was obtained; onPostExecute tests for exactly this value.
     */
    long serverStarttime = 0;

    public serverStarttimeTask(String moduleId, Context context) {
        this.moduleId = moduleId;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        {
            // A null response, a missing "serverTimes" key or malformed JSON all leave
            // serverStarttime at 0 rather than failing the task.
            String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL
                    + "unlogin/getServerTimes");
            if (json != null) {
                JSONObject jo;
                try {
                    jo = new JSONObject(json);
                    if (jo.has("serverTimes")) {
                        serverStarttime = jo.getLong("serverTimes");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Falls back to the first non-zero start time already held for any module, checking the
        // home slot and then slots 1 to 14 and 17 to 19 in order; e.g. if home and slot 1 are 0
        // and slot 2 holds 5000, the new session starts at 5000. If every slot is 0 the value
        // stays 0 and is still recorded.
        if (serverStarttime == 0) {
            if (AppConstants.serverStarttime_home != 0) {
                serverStarttime = AppConstants.serverStarttime_home;
            } else if (AppConstants.serverStarttime1 != 0) {
                serverStarttime = AppConstants.serverStarttime1;
            } else if (AppConstants.serverStarttime2 != 0) {
                serverStarttime = AppConstants.serverStarttime2;
            } else if (AppConstants.serverStarttime3 != 0) {
                serverStarttime = AppConstants.serverStarttime3;
            } else if (AppConstants.serverStarttime4 != 0) {
                serverStarttime = AppConstants.serverStarttime4;
            } else if (AppConstants.serverStarttime5 != 0) {
                serverStarttime = AppConstants.serverStarttime5;
            } else if (AppConstants.serverStarttime6 != 0) {
                serverStarttime = AppConstants.serverStarttime6;
            } else if (AppConstants.serverStarttime7 != 0) {
                serverStarttime = AppConstants.serverStarttime7;
            } else if (AppConstants.serverStarttime8 != 0) {
                serverStarttime = AppConstants.serverStarttime8;
            } else if (AppConstants.serverStarttime9 != 0) {
                serverStarttime = AppConstants.serverStarttime9;
            } else if (AppConstants.serverStarttime10 != 0) {
                serverStarttime = AppConstants.serverStarttime10;
            } else if (AppConstants.serverStarttime11 != 0) {
                serverStarttime = AppConstants.serverStarttime11;
            } else if (AppConstants.serverStarttime12 != 0) {
                serverStarttime = AppConstants.serverStarttime12;
            } else if (AppConstants.serverStarttime13 != 0) {
                serverStarttime = AppConstants.serverStarttime13;
            } else if (AppConstants.serverStarttime14 != 0) {
                serverStarttime = AppConstants.serverStarttime14;
            } else if (AppConstants.serverStarttime17 != 0) {
                serverStarttime = AppConstants.serverStarttime17;
            } else if (AppConstants.serverStarttime18 != 0) {
                serverStarttime = AppConstants.serverStarttime18;
            } else if (AppConstants.serverStarttime19 != 0) {
                serverStarttime = AppConstants.serverStarttime19;
            }
        }

        // Only keys handled by ModifyTime change a slot; any other moduleId leaves AppConstants
        // untouched but still gets a database row.
        ModifyTime(moduleId, serverStarttime);
        DBHelper db = DBHelper.getInstance(context);
        db.open();
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = moduleId;
        // The unit comes from the default user stored in the database, not from the caller.
        m.unitId = data.unitId;
        m.serverStartTime = serverStarttime + "";
        m.endTime = "0";
        m.duration = "0";
        m.appVersion = AppConstants.appVersion;
        m.state = "0";

        // The count is taken with m fully filled in, including the candidate start time.
        int count = db.GET_TABLE_MODULE_TIME(m);
        if (count == 0) {
            db.SET_TABLE_MODULE_TIME(m);
        } else {
            // A record with this start time already exists; shift the start time by one
            ModifyTime(moduleId, serverStarttime + 1);
            // The slot and the row are both moved, e.g. 5000 becomes 5001, so AppConstants stays
            // equal to the stored start time; the shifted value is not counted again before
            // insert.
            m.serverStartTime = (serverStarttime + 1) + "";
            db.SET_TABLE_MODULE_TIME(m);
        }
        // Reached on both branches, after the single insert.
        db.close();
        super.onPostExecute(result);
    }

    /**
     * Public setter from module key to its static field: keys "1" to "14" and "17" to "19" each
     * map to the same-numbered slot, and every other key falls through to default, writing
     * nothing.
     */
    public void ModifyTime(String moduleKey, long serverStarttime) {

        // A switch on a String throws NullPointerException for a null key, so moduleId must not be
        // null.
        switch (moduleKey) {
            case "1":

                AppConstants.serverStarttime1 = serverStarttime;

                break;
            case "2":

                AppConstants.serverStarttime2 = serverStarttime;

                break;

            case "3":

                AppConstants.serverStarttime3 = serverStarttime;

                break;

            case "4":

                AppConstants.serverStarttime4 = serverStarttime;

                break;
            case "5":

                AppConstants.serverStarttime5 = serverStarttime;

                break;

            case "6":

                AppConstants.serverStarttime6 = serverStarttime;

                break;
            case "7":

                AppConstants.serverStarttime7 = serverStarttime;

                break;

            case "8":

                AppConstants.serverStarttime8 = serverStarttime;

                break;
            case "9":

                AppConstants.serverStarttime9 = serverStarttime;

                break;

            case "10":

                AppConstants.serverStarttime10 = serverStarttime;

                break;
            case "11":

                AppConstants.serverStarttime11 = serverStarttime;

                break;

            case "12":

                AppConstants.serverStarttime12 = serverStarttime;

                break;
            case "13":

                AppConstants.serverStarttime13 = serverStarttime;

                break;

            case "14":

                AppConstants.serverStarttime14 = serverStarttime;

                break;

            case "17":

                AppConstants.serverStarttime17 = serverStarttime;

                break;
            case "18":

                AppConstants.serverStarttime18 = serverStarttime;

                break;
            case "19":

                AppConstants.serverStarttime19 = serverStarttime;

                break;
            default:
                break;
        }

    }
}
