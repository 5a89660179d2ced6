/*
 * Submits a recording event to the SUBMIT_RECORD endpoint and, when the reply carries a "coins"
 * value, shows a reward dialog on the calling activity. doInBackground posts via postData only
 * when firstrecording is at most 2, then calls the optional RecordFinishInterface whatever the
 * post's outcome; postData hands the dialog work to the UI thread through runOnUiThread. The
 * context passed to every constructor must be an Activity, since each one casts it.
 */
package module.flashcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalribex.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSubmitTask extends AsyncTask<Void, Void, Void> {

    Context c;
    String jsessionid;
    String URL;
    Activity act;
    /**
     * Left at 0 by the constructor without this argument, so tasks built that way always post.
     */
    int firstrecording = 0;
    RecordFinishInterface mRfi;

    public FlashSubmitTask(int firstrecording, Context con, String jsessionid) {
        this.firstrecording = firstrecording;
        this.c = con;
        // Throws ClassCastException at construction if the context is not an Activity.
        act = (Activity) c;
        this.jsessionid = jsessionid;
        URL = AppConstants.MAIN_URL
                + HttpRequester.SUBMIT_RECORD.getFileName();
        this.jsessionid = jsessionid;
    }

    public FlashSubmitTask(int firstrecording, Context con, String jsessionid, RecordFinishInterface rfi) {
        this.firstrecording = firstrecording;
        this.c = con;
        act = (Activity) c;
        this.jsessionid = jsessionid;
        URL = AppConstants.MAIN_URL
                + HttpRequester.SUBMIT_RECORD.getFileName();
        this.jsessionid = jsessionid;
        mRfi = rfi;
    }

    public FlashSubmitTask(Context con, String jsessionid, RecordFinishInterface rfi) {
        this.c = con;
        act = (Activity) c;
        this.jsessionid = jsessionid;
        URL = AppConstants.MAIN_URL
                + HttpRequester.SUBMIT_RECORD.getFileName();
        this.jsessionid = jsessionid;
        mRfi = rfi;
    }

    @Override
    protected void onPreExecute() {
        PublicMethods.Log("URL", URL);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // e.g. firstrecording 3 skips the request but still reaches the callback below.
        if (firstrecording <= 2) {
            postData();
        }
        // Called from doInBackground, not onPostExecute, and possibly before the coins dialog
        // appears, since that is only queued to the UI thread.
        if (mRfi != null) {
            mRfi.RecordFinish();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    public void postData() {
        HttpEntity resEntity;
        HttpResponse response = null;
        HttpPost httppost = new HttpPost(URL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
        try {
            httppost.setHeader("X-Requested-With", "XMLHttpRequest");
            // The same jsessionid string is sent twice: as the Cookie header and as the
            // "jsessionid" form field.
            httppost.setHeader("Cookie", jsessionid);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // Uses the shared static client in AppConstants rather than a new one per task.
            response = AppConstants.httpclient.execute(httppost);
            resEntity = response.getEntity();
            final String response_str = EntityUtils.toString(resEntity).trim();
            PublicMethods.Log("Response: ", "" + response_str);
            try {
                JSONObject jobj = new JSONObject(response_str);
                // A reply without "coins", or one that is not JSON, shows nothing; e.g.
                // {"coins":"5"} leads to a dialog reading "+5".
                if (jobj.has("coins")) {
                    final String coins = jobj.getString("coins");
                    // Dialogs must be built on the UI thread, and isFinishing stops one being
                    // shown on an activity that is closing.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!act.isFinishing()) {
                                show_coins(coins);
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            System.gc();
        }

    }

    public void show_coins(String points) {
        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_DIM_BEHIND together with the transparent background leaves the screen
        // behind undimmed.
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable by back or an outside touch, so the text_ok view is the only way to
        // dismiss it.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_right_spell);
        TextView text_ok = (TextView) d.findViewById(R.id.text_ok);
        TextView text_point = (TextView) d.findViewById(R.id.text_point);
        text_point.setText("+" + points);
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.dismiss();
            }
        });
        d.show();
    }
}
