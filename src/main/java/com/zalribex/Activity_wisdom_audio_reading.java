/*
 * Hosts a WebView that shows an H5 page for one task record, chosen by the "position" extra within
 * the MissionUserCardByUserId extra. onCreate configures the WebView and installs handlers for
 * links whose scheme is "quizii" (go back, move to the next task, hide a panel). It then starts
 * SelectunitTask, which fetches the term code and POSTs the stored credentials to a page URL built
 * from that record. Alongside this it keeps a usage-timing span in OperationStarttime and
 * Operationendtime, where zero means none is open: onResume and touches open or extend the span,
 * onStop closes it, and Submittimes writes each span to the local database and uploads the stored
 * rows.
 */
package com.zalribex;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.JsonParser;
import module.user.ModuleTime;

public class Activity_wisdom_audio_reading extends ActivityBase {
    private static LayoutInflater inflater;
    RelativeLayout relativeLayout;

    WebView webView;
    private ProgressBar loadWebProgressBar;
    /**
     * Credentials read from the local database; only the last entry is used for the page login.
     */
    private List<LoginBean> credlist;
    String jsessionid;
    LoginBean ldata;
    String username;
    String password;
    // 点击时间 开始 与结束
    private long OperationStarttime = 0;
    /**
     * Time of the latest activity in the span; a gap longer than OperationInterval (300000 ms)
     * after it ends the span.
     */
    private long Operationendtime = 0;
    // 点击事件时间间隔(5分钟)
    private long OperationInterval = 5 * 60000;
    MissionUserCardByUserId missionUserCardByUserId;
    /**
     * Index into missionUserCardByUserId.records, kept as a string and parsed with
     * Integer.parseInt wherever it is used.
     */
    String position;
    LinearLayout webpager_rel;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        missionUserCardByUserId = (MissionUserCardByUserId) getIntent().getSerializableExtra("missionUserCardByUserId");
        position =getIntent().getStringExtra("position");
        SharedPreferences settings =getSharedPreferences("SESSION", MODE_PRIVATE);
        jsessionid = settings.getString("jid", "");
        setLocale("zh");
        inflater = getLayoutInflater();
        relativeLayout = (RelativeLayout)inflater.inflate(R.layout.activity_wisdom_audio_reading, null);
        RelativeLayoutwrapper.addView(relativeLayout);
        LinearLayoutheader.setVisibility(View.GONE);
        webpager_rel = (LinearLayout)findViewById(R.id.webpager_rel);
        // The panel starts hidden; the "circle" link and the delayed message from onResume hide it
        // again.
        webpager_rel.setVisibility(View.GONE);
        webView = (WebView)findViewById(R.id.wisdom_audio_reading_webview);
        loadWebProgressBar = (ProgressBar) findViewById(R.id.wisdom_audio_reading_prb);
        // 清除資料庫的儲存和快取
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearView();
        webView.requestFocus();
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 gives 8 MiB of application cache, stored under the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes each page load go to the network instead of using the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        // Lets page media start without a user tap on API 17 and later, where this setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows HTTP resources inside HTTPS pages on API 21 and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The setWebViewClient call that follows replaces this client, so neither override here
        // takes effect.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//使用当前WebView处理跳转
                return true;//true表示处理完毕，会中断事件的传递；false为未处理完毕
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a link whose six characters before "://" are "quizii" is handled here; any
                // other link goes to the default handling, which lets the WebView load it.
                if (url.contains("quizii")) {
                    String duankou = duanlkou(url);
                    if(duankou!=null){
                        if (duankou.equals("quizii")){
                            // Commands are picked by substring in this order, so a URL containing
                            // both "goback" and "gotoNextTask" is treated as goback.
                            if (url.contains("goback")){
                                // Without a network connection, the link is consumed, a toast is
                                // shown and the page stays open.
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_audio_reading.this)) {
                                    PublicMethods.showToast(Activity_wisdom_audio_reading.this,getResources().getString(R.string.Please_check));
                                    return true;
                                }
                                finish();
                            } else if (url.contains("gotoNextTask")){
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_audio_reading.this)) {
                                    PublicMethods.showToast(Activity_wisdom_audio_reading.this,getResources().getString(R.string.Please_check));
                                    return true;
                                }
                                // With five records, position "4" gives 5 >= 5, so the activity
                                // simply closes; position "2" instead stores index 3, the card
                                // data and next_task = 1 in AppConstants before closing.
                                if (Integer.parseInt(position)+1>=missionUserCardByUserId.records.size()){
                                    finish();
                                }else{
                                    AppConstants.next_task = 1;
                                    AppConstants.missionUserCardByUserId =  missionUserCardByUserId;
                                    AppConstants.position = Integer.parseInt(position)+1;
                                    finish();
                                }
                            } else if(url.contains("circle")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webpager_rel.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // Every quizii link is consumed here, including one with no known
                            // command.
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and is not made visible again for
                // later loads.
                if (newProgress == 100) {
                    loadWebProgressBar.setVisibility(View.GONE);
                } else {
                    loadWebProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press-down counts as activity; returning false lets the touch continue to
                // the WebView.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String timeText = "";
                    long millionSeconds = 0;
                    // 格式化时间
                    SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
                    // Formatting the current time with AppConstants.Time_format and parsing it
                    // back keeps only the precision that format holds, the same as in onResume and
                    // onStop.
                    Date curDate = new Date(System.currentTimeMillis());
                    timeText = formatter.format(curDate);
                    try {
                        millionSeconds = formatter.parse(timeText).getTime();
                        // With the end at 10:00:00, a touch at 10:03:00 moves the end to 10:03:00
                        // and stores it as state "0". A touch at 10:12:00 credits time only up to
                        // 10:05:00, stores state "2", and Submittimes starts a new span at
                        // 10:12:00.
                        if (Operationendtime != 0 && OperationStarttime != 0) {
                            if ((millionSeconds - Operationendtime) <= OperationInterval) {//不超过触发事件
                                Operationendtime = millionSeconds;
                                Submittimes(OperationStarttime, Operationendtime, "0", 0);
                            } else {
                                Operationendtime += OperationInterval;
                                Submittimes(OperationStarttime, Operationendtime, "2", millionSeconds);
                                new serverStarttimeTask("other", AppConstants.moduleId14).execute();
                            }
                        } else {
                            // No span is open, so one starts at this touch.
                            OperationStarttime = millionSeconds;
                            Operationendtime = millionSeconds;
                            new serverStarttimeTask("other", AppConstants.moduleId14).execute();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        new SelectunitTask().execute();
    }
    public class SelectunitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Cleared first so that a failed fetch leaves null and the error toast is shown.
            ldata = null;
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            String URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();
            ldata = JsonParser.get_default_VTU(jsessionid,URL);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Success needs a parsed result, a term code, and a success value equal to "true" in
            // any letter case.
            if (ldata != null && ldata.termCode != null
                    && ldata.success.equalsIgnoreCase("true")) {
                // Keeps the text after the first "=", so "JSESSIONID=abc" gives "abc"; with no
                // "=", indexOf returns -1 and the whole string is kept.
                int number = jsessionid.indexOf("=");
                String session = jsessionid.substring(number + 1, jsessionid.length());
                DBHelper db = DBHelper.getInstance(Activity_wisdom_audio_reading.this);
                db.open();
                credlist = db.getCredential();
                db.close();
                if (credlist != null && credlist.size() > 0) {
                    // If the credential table is empty, username and password keep their earlier
                    // values, which are null on the first load.
                    username  = credlist.get(credlist.size() - 1).username;
                    password  = credlist.get(credlist.size() - 1).password;
                }
                String levelId = missionUserCardByUserId.records.get(Integer.parseInt(position)).termId;
                String bookId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
                String url;
                // isLastTask is 0 when the record is the last one and 1 otherwise: with three
                // records, position "2" gives 0.
                if (Integer.parseInt(position)+1>=missionUserCardByUserId.records.size()) {
                    url = AppConstants.MAIN_URL + "apph5/laz/?userid=" + AppConstants.ID + "&programname=" +
                            ldata.termCode + "&sessionId=" + session + "&isH5Load=false&levelId=" + levelId
                            + "&bookId="+ bookId +"&isLastTask=0";
                }else {
                    url = AppConstants.MAIN_URL + "apph5/laz/?userid=" + AppConstants.ID + "&programname=" +
                            ldata.termCode + "&sessionId=" + session + "&isH5Load=false&levelId=" + levelId
                            + "&bookId="+ bookId +"&isLastTask=1";
                }
                // webView is null once onDestroy has run, so a fetch that ends after that posts
                // nothing.
                if (webView != null) {
                    // Sends the login as a URL-encoded form body in a POST to the built URL.
                    webView.postUrl(url, ("j_username=" + Uri.encode(username) + "&j_password=" + Uri.encode(password)).getBytes());
                }
            } else {
                PublicMethods.showToast(Activity_wisdom_audio_reading.this,getResources().getString(R.string.Abnormal_server));
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        //执行操作任务
        String timeText = "";
        long millionSeconds = 0;
        // 格式化时间
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        timeText = formatter.format(curDate);
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.Time_format);
        try {
            millionSeconds = sdf.parse(timeText).getTime();
            // Each resume opens a fresh span at the current time.
            OperationStarttime = millionSeconds;
            Operationendtime = millionSeconds;
            new serverStarttimeTask("other", AppConstants.moduleId14).execute();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // After five seconds, a message with what = 291 asks the handler to hide the panel.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = 291;
                handler.sendMessage(msg);
            }
        }.start();
        super.onResume();
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and the runOnUiThread call runs its block immediately.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291 ) {
                if (webpager_rel != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webpager_rel.setVisibility(View.GONE);
                        }
                    });
                }
            }

        }
    };
    @Override
    protected void onStop() {
        //执行暂停操作任务
        String timeText = "";
        long millionSeconds = 0;
        // 格式化时间
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        timeText = formatter.format(curDate);
        try {
            // Ends the span: the end becomes now if the last activity was within five minutes,
            // otherwise the last end plus five minutes; state "1" then uploads the rows and resets
            // the span.
            if ((formatter.parse(timeText).getTime() - Operationendtime) <= OperationInterval) {
                Operationendtime = formatter.parse(timeText).getTime();
            } else {
                Operationendtime += OperationInterval;
            }
            Submittimes(OperationStarttime, Operationendtime, "1", 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (webView != null){
            webView.destroy();
            // Setting the field to null lets SelectunitTask tell that the view has been destroyed.
            webView = null;
        }
        super.onDestroy();
    }
    public String duanlkou(String Url) {
        PublicMethods.Log("manman",Url);
        String string = "";
        int numberflatten = Url.indexOf("://");//flatten://.................flatten
        if (numberflatten >= 6) {
            string = Url.substring(numberflatten - 6, numberflatten);
            return string;
        } else {
            return null;
        }
    }
    /**
     * 上传操作数据时间时长
     *
     * @param Operationstarttime
     * @param endtime
     */
    private void Submittimes(long Operationstarttime, long endtime, String state, long millionSeconds) {
        // 存入数据库
        DBHelper db = DBHelper.getInstance(Activity_wisdom_audio_reading.this);
        // Stores one ModuleTime row for the span from Operationstarttime to endtime. State "0"
        // only stores it, "1" also uploads and ends the span, and "2" with a non-zero
        // millionSeconds starts a new span at that time and uploads.
        db.open();
        LoginBean data = db.getUser_default();// getUser
        ModuleTime Moduletime = new ModuleTime();
        Moduletime.userId = AppConstants.ID;
        Moduletime.moduleId = AppConstants.moduleId14;
        // unitId comes from the default user row in the database, not from the current task
        // record.
        Moduletime.unitId = data.unitId;
        Moduletime.serverStartTime = AppConstants.serverStarttime14+"";
        Moduletime.endTime = endtime + "";
        // Duration in whole seconds by integer division: a span of 90500 ms stores "90".
        Moduletime.duration = (endtime - Operationstarttime) / 1000 + "";
        Moduletime.appVersion = AppConstants.appVersion;
        Moduletime.state = state;
        db.UPDATE_TABLE_MODULE_TIME(Moduletime);
        db.close();
        if (state.equals("1")) {
            // When offline, the rows stay in the database for a later upload.
            if (!NetWorkUtils.hasInternet(Activity_wisdom_audio_reading.this)) {
                PublicMethods.showToast(Activity_wisdom_audio_reading.this, getResources().getString(R.string.Please_check));
            } else {
                List<ModuleTime> Moduletime1 = new ArrayList<ModuleTime>();
                DBHelper dbs = DBHelper.getInstance(Activity_wisdom_audio_reading.this);
                dbs.open();
                // Each row returned for this user gets its own SubmittimeTasks upload.
                Moduletime1 = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();

                if (Moduletime1 != null && Moduletime1.size() > 0) {
                    for (int i = 0; i < Moduletime1.size(); i++) {

                        new SubmittimeTasks(Moduletime1.get(i)).execute();
                    }
                }
            }
            // The span is ended whether or not the upload could start.
            OperationStarttime = 0;
            Operationendtime = 0;
        }
        if (state.equals("2")) {
            // A zero millionSeconds leaves the old span in place and skips the upload.
            if (millionSeconds != 0) {
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                if (!NetWorkUtils.hasInternet(Activity_wisdom_audio_reading.this)) {
                    PublicMethods.showToast(Activity_wisdom_audio_reading.this, getResources().getString(R.string.Please_check));
                } else {
                    List<ModuleTime> Moduletime1 = new ArrayList<ModuleTime>();
                    DBHelper dbs = DBHelper.getInstance(Activity_wisdom_audio_reading.this);
                    dbs.open();
                    Moduletime1 = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                    dbs.close();

                    if (Moduletime1 != null && Moduletime1.size() > 0) {
                        for (int i = 0; i < Moduletime1.size(); i++) {

                            new SubmittimeTasks(Moduletime1.get(i)).execute();
                        }
                    }
                }
            }
        }
    }

    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        public SubmittimeTasks(ModuleTime Moduletime) {
            super();
            this.Moduletime = Moduletime;
        }

        String sessionid;

        @Override
        protected void onPreExecute() {
            // The session id is read again here, on the UI thread, just before the upload.
            SharedPreferences settings = getSharedPreferences("SESSION", MODE_PRIVATE);
            sessionid = settings.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser.new_Uploaddata_time(Moduletime, sessionid, Activity_wisdom_audio_reading.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Time of the previous back-key release, used to require a second press.
     */
    private long firstTime=0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                long secondTime = System.currentTimeMillis();
                // A back release more than 800 ms after the previous one is only recorded and
                // consumed; a second release within 800 ms finishes the activity, so releases at
                // 1000 ms and 1500 ms close it.
                if (secondTime - firstTime > 800) {
                    firstTime = secondTime;
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
