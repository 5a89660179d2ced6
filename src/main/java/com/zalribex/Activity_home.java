/*
 * Runs the signed-in home screen. It shows the learner's current course as a list whose header
 * holds progress lamps and star counts, runs the wrong-word and new-course dialogs, and hosts an
 * HTML word game in a WebView. Course data goes from a Retrofit count query to
 * getMissionUserCardByUserId and then to wisdom_livupdate, which fills the header and the adapter.
 * Each return to the screen runs getUserCardErrorInfoByUserId, whose dialogs end in refresh_data
 * and getMissionUserCardByUI. The game bundle is extracted from the app's assets, checked against
 * a server version, patched by download and then loaded. Screens coordinate through static
 * AppConstants fields, mainly next_task and the course order numbers.
 */
package com.zalribex;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.download.DownloadHelper;
import com.download.task.ZipExtractorTask;
import com.quarevex.Home_Wisdom_Course.adapter.Wisdom_Listview_Adapter;
import com.quarevex.Home_Wisdom_Course.dailog.start_task_dialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import module.PublicMethods.PublicMethods;
import module.Retrofit_OKhttp.ApiClient;
import module.Retrofit_OKhttp.ApiService;
import module.Retrofit_OKhttp.Util;
import module.Retrofit_OKhttp.data.ApiMissionUserCardByUserId;
import module.common.bean.LoginBean;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;
import module.encapsulation.SubmittimeTasks;
import module.indicator.WebViewJavaScriptFunction;
import module.permissions.checkAndRequestPermissions;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on ActivityBase for RelativeLayoutwrapper, the container this screen's layout is added
 * to, and for LinearLayoutheader, which initview hides. Most fields are view references bound in
 * initview, vocabulary or dia_ErrorInfo. They are bound only when onCreate finds a stored session
 * id.
 */
public class Activity_home extends ActivityBase {
    View view;
    RelativeLayout viewpager_review_home_lin;
    ListView wisdom_course_liv;
    ImageView contact_customer_service, all_wisdom_img, wisdom_personal_center_img,
            wisdom_no_task_img;
    TextView textViewheader;
    static LayoutInflater inflater;
    Wisdom_Listview_Adapter mAdapter;
    LinearLayout no_task, wisdon_home_progressBars_lin;
    TextView wisdom_d_wrongword_standard, wisdom_d_wrongword_standardNum,
            wisdom_d_wrongword_progres_view_1, wisdom_d_wrongword_progres_view_2,
            wisdom_d_remaining_wrongword;
    ProgressBar wisdom_d_wrongword_progressbar;
    ImageView wisdom_d_wrongword_shut_down;
    LinearLayout wisdom_d_wrongword_fifty_lin;
    //头部控件
    View headerView;
    TextView item_wisdom_number_star_tv, item_wisdom_completion_time_tv, item_wisdom_course_name,
            item_wisdom_lesson, item_wisdom_progress_sum;
    ImageView item_wisdom_progress_module_img1, item_wisdom_progress_module_img2,
            item_wisdom_progress_module_img3, item_wisdom_progress_module_img4,
            item_wisdom_progress_module_img5, item_wisdom_progress_module_img6,
            item_wisdom_progress_module_img7, item_wisdom_progress_module_img8,
            item_wisdom_progress_module_img9, item_wisdom_progress_module_img10,
            item_wisdom_progress_module_img11, item_wisdom_progress_module_img12,
            item_wisdom_progress_module_img13, item_wisdom_progress_module_img14,
            item_wisdom_progress_module_img15, item_wisdom_progress_module_img16,
            item_wisdom_progress_module_img17, item_wisdom_progress_module_img18,
            item_wisdom_progress_module_img19, item_wisdom_progress_module_img20,
            item_wisdom_switch_class_img, item_wisdom_class_complete_img;
    LinearLayout vocabulary_update, item_wisdom_completion_time_lin;
    RelativeLayout vocabulary_rel;
    /**
     * Query string placed after '?' when the game page is opened. handler_v message 8 builds it
     * from the stored login and the chosen record's termId, and it stays empty until then.
     */
    String vocabulary = "";
    WebView webView;
    /**
     * Static so that the static unZip method and progressHandler can update the game's loading
     * bar. vocabulary assigns them, and max sets how many units the bar holds.
     */
    public static ProgressBar progressBar_update;
    public static TextView progressBar_update_progress;
    ImageView vocabulary_image;
    RelativeLayout relative_update;
    ProgressBar progressBarspin;
    /**
     * Set on the first openWordGame call. After that the version check and extraction are skipped,
     * and the page is loaded at once with the spinner shown.
     */
    boolean vocabulary_h5 = false;

    //更新进度百分比显示
    private static Handler progressHandler = new Handler() {
        // Receives progress posted by unZip and DownLoaderTask.copy. msg.what already holds the
        // percentage of the whole loading sequence, not of the current step, so it is shown as is.
        @Override
        public void handleMessage(Message msg) {
            progressBar_update_progress.setText(msg.what + "%");
        }
    };

    /**
     * Dispatches the messages sent to the list adapter, start_task_dialog and the game's
     * JavaScript bridge. Messages 6 and 7 open a study module, 8 opens the word game, 9 closes it
     * and 10 refreshes after a task dialog. The bundle carries a serializable list under
     * "missionUserCardByUserId", of which only the first element is used, and a string "position"
     * that indexes that card's records.
     */
    Handler handler_v = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<MissionUserCardByUserId> list = (ArrayList<MissionUserCardByUserId>) msg.getData().getSerializable("missionUserCardByUserId");
            String position = msg.getData().getString("position");
            MissionUserCardByUserId missionUserCardByUserId = null;
            if (list != null && list.size() > 0) {
                missionUserCardByUserId = list.get(0);
            }
            // Setting next_task to 3 before leaving means that, on return, onResume falls through
            // to getUserCardErrorInfoByUserId. Its dialogs end in refresh_data, which reloads only
            // while next_task is 1, 2 or 3.
            if (msg.what == 6) {//点击词汇记忆
                AppConstants.next_task = 3;
                Intent intent = new Intent(Activity_home.this,
                        Activity_wisdom_vocabulary_memory_information.class);
                intent.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                intent.putExtra("position", position);
                startActivity(intent);
            } else if (msg.what == 7) {//点击语音朗读
                AppConstants.next_task = 3;
                Intent intent = new Intent(new Intent(Activity_home.this,
                        Activity_wisdom_audio_reading.class));
                intent.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                intent.putExtra("position", position);
                startActivity(intent);
            } else if (msg.what == 8) {//登录信息
                // The credential table may hold several rows, and the last one returned is taken
                // as the current login. If the list is empty, username and password keep their
                // earlier values, which start as null.
                DBHelper db = DBHelper.getInstance(Activity_home.this);
                db.open();
                List<LoginBean> credlist = db.getCredential();
                db.close();
                if (credlist != null && credlist.size() > 0) {
                    username = credlist.get(credlist.size() - 1).username;
                    password = credlist.get(credlist.size() - 1).password;
                }
                // position is a decimal index into the card's records: for position "2", the
                // termId of records.get(2) becomes targetUnitStep. loadUrl later appends the
                // finished string to index.html's URL.
                vocabulary = "uname=" + username + "&pwd=" + password + "&fromSource=6&loginFrom="
                        + AppConstants.LOGIN_FROM + "&targetUnit=1&targetUnitStep="
                        + missionUserCardByUserId.records.get(Integer.parseInt(position)).termId;
                // Before API 23, storage permission is granted at install time, so the game opens
                // at once. From API 23 it must be held at run time. If it is not held, the request
                // goes out with code 0x2712 and the answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//低于API23的版本
                    openWordGame();
                } else {//API23以上版本需要动态申请权限
                    int hasPermission = ContextCompat.checkSelfPermission(Activity_home.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        openWordGame();
                    } else {
                        ArrayList<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        new checkAndRequestPermissions(
                                permissionList, 0x2712, Activity_home.this);
                    }
                }
            } else if (msg.what == 9) {//退出单词王国
                // Leaving the game hides its overlay and shows the loading layer while fresh
                // error-word data is fetched. It also calls the page's stopBgMusic function so
                // audio stops behind the list.
                vocabulary_rel.setVisibility(View.GONE);
                wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);
                AppConstants.next_task = 3;
                new getUserCardErrorInfoByUserId().execute();
                if (webView != null) {
                    webView.loadUrl("javascript:stopBgMusic()");
                }
            } else if (msg.what == 10) {
                if (AppConstants.next_task == 2) {
                    AppConstants.next_task = 3;
                    new getUserCardErrorInfoByUserId().execute();
                }
            }
        }

    };
    private LocationClient mLocationClient;
    private BDLocationListener mBDLocationListener;

    /**
     * jsessionid is the "jid" value saved under SharedPreferences "SESSION". An empty value means
     * no login, and onResume then sends the user to Activity_login. Message 8 fills username and
     * password from the credential table.
     */
    String jsessionid, username, password, unitid;

    /**
     * Completion signals from the extraction and download threads. Message 1 follows the first
     * extraction from the bundled archive and starts the server version check. Message 2 follows
     * extraction of a downloaded package, whether it worked or not. Message 3 follows a delete and
     * re-extract. Messages 2 and 3 both load the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                new UpdateQueryTaskss().execute();
            } else if (msg.what == 2) {//更新游戏
                loadUrl();
            } else if (msg.what == 3) {
                loadUrl();
            }
        }
    };
    /**
     * Versions read from the extracted updataCClientConfig.json keys "version" and
     * "quiziiVersion". A value of 0 means the file or key was missing or unreadable, and
     * LocalVersionNumberTaskss treats that as not yet extracted.
     */
    int version_bd = 0;
    int APPversion_bd = 0;
    /**
     * Scale of the game loading bar. It is 300 when extraction, download and page load each take
     * 100 units, and 200 when the bundle is already extracted and only download and page load
     * remain. The percentage shown is the bar position divided by max/100.
     */
    int max = 300;
    /**
     * True when no package download will run, so page-load progress has to cover a larger share of
     * the bar; see onProgressChanged.
     */
    boolean boolH5 = false;
    /**
     * Storage root chosen in vocabulary: external storage when it is mounted, otherwise the app's
     * cache directory. UpdateQueryTaskss may choose it again.
     */
    String new_path;//sd卡的android根目录
    /**
     * assets is the folder of the active game bundle, new_path/H5assets/<version>, which holds
     * h5/index.html and h5/updataCClientConfig.json. appH5Version is that folder's last path
     * segment, compared with the server version in UpdateQueryTaskss.
     */
    String assets = "";
    String appH5Version = "";

    /**
     * Completion flag of the course on screen, "0" or "1". getMissionUserCardByUI compares it with
     * fresh server data to tell when a course has just been finished.
     */
    String isFinish = "0";

    /**
     * The screen's layout is inflated without a parent and added to the base class container
     * instead of being set with setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(
                R.layout.activity_home,
                null, false);
        RelativeLayoutwrapper.addView(v);
        SharedPreferences settings = getSharedPreferences("SESSION", MODE_PRIVATE);
        jsessionid = settings.getString("jid", "");
        // Everything below needs a stored session. Without one, nothing is set up here and
        // onResume redirects to login. initview must run before initonclick, which binds listeners
        // and the adapter to its views. initdata runs last because its callback ends in
        // wisdom_livupdate, which uses the adapter.
        if (jsessionid != null && jsessionid.length() > 0) {
            AppConstants.home_refresh = true;
            // Reports the app version to the server and uploads locally recorded module times
            // matched to server time. Both run apart from the course list loading.
            new updateUserVersion().execute();
            new serverStarttimeTaskUpload(). execute();//服务器时间时间戳（本地模块操作时间）
            // The listener is registered before initLocation starts the client, so the first fix
            // reaches MyBDLocationListener. That listener stops the client once a fix arrives.
            mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
            mBDLocationListener = new MyBDLocationListener();
            mLocationClient.registerLocationListener(mBDLocationListener);    //注册监听函数
            initLocation();
            initview();
            initonclick();
            initdata();
        }
    }

    /**
     * On each return with a session, only a toast is shown when offline. When online, either a
     * queued task is started or the wrong-word check runs, and that check ends in a list refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (jsessionid != null && jsessionid.length() > 0) {
            if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                PublicMethods.showToast(Activity_home.this, getResources().getString(R.string.Please_check));
            } else {
                // next_task 1, with a stored card and a position other than -1, means a task is
                // waiting to continue. Switching to 2 blocks the error-info branch below and lets
                // handler_v message 10 do a single refresh afterwards.
                if (AppConstants.next_task == 1 && AppConstants.missionUserCardByUserId != null
                        && AppConstants.position != -1) {
                    AppConstants.next_task = 2;
                    new start_task_dialog(handler_v, Activity_home.this,
                            AppConstants.missionUserCardByUserId, AppConstants.position).execute();
                } else if (AppConstants.next_task != 2 && vocabulary_rel.getVisibility() != View.VISIBLE) {//排除显示中问题
                    // Skipped while a task dialog is pending (next_task 2) or while the game
                    // overlay is showing, so no dialogs pop up over the game.
                    new getUserCardErrorInfoByUserId().execute();
                }
            }
            // Keeps the game's background music in step with the overlay: it resumes when the game
            // is showing and stops when it is hidden.
            if (webView != null && vocabulary_rel.getVisibility() == View.VISIBLE) {
                webView.loadUrl("javascript:startMusic()");
            } else if (webView != null && vocabulary_rel.getVisibility() == View.GONE) {
                webView.loadUrl("javascript:stopBgMusic()");
            }
        } else {
            // Without a session, the login screen starts in a fresh task, which clears this
            // activity from the back stack.
            Intent intent = new Intent(Activity_home.this, Activity_login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.loadUrl("javascript:stopBgMusic()");
        }
    }

    /**
     * Handles only the first press of Back. With the game showing, it posts message 9 to close the
     * game. Otherwise it sends the user to the launcher with a home intent instead of finishing,
     * so this screen stays alive. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean presskey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            presskey = true;
            //返回键退出
            if (vocabulary_rel.getVisibility() == View.VISIBLE) {
                Message message = new Message();
                message.what = 9;
                handler_v.sendMessage(message);
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            return presskey;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Request code 10001 belongs to Activity_wisdom_all, opened from both the all-courses button
     * and the header's switch icon. An OK result reloads the records for
     * AppConstants.current_planFinish; any other result leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                switch (resultCode) {
                    case RESULT_OK:
                        new getMissionUserCardByUserId().execute();
                        break;
                    default:
                        break;
                }

        }
    }

    /**
     * Matches the storage request made in handler_v message 8 with code 0x2712. An empty
     * grantResults array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0x2712:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    openWordGame();
                } else//拒绝权限申请
                {
                    PublicMethods.showToast(this, "您已经禁止本地存储权限，请去设置打开权限");
                }
                break;
        }
    }

    private void initview() {
        // The base class header bar is hidden because this screen draws its own header as the
        // first row of the list.
        LinearLayoutheader.setVisibility(View.GONE);
        wisdom_course_liv = (ListView) findViewById(R.id.wisdom_course_liv);
        wisdom_course_liv.setVerticalScrollBarEnabled(false);//设置无滚动条
        all_wisdom_img = (ImageView) findViewById(R.id.all_wisdom_img);
        wisdom_personal_center_img = (ImageView) findViewById(R.id.wisdom_personal_center_img);
        wisdom_no_task_img = (ImageView) findViewById(R.id.wisdom_no_task_img);
        viewpager_review_home_lin = (RelativeLayout) findViewById(R.id.viewpager_review_home_lin);
        viewpager_review_home_lin.setVisibility(View.VISIBLE);
        no_task = (LinearLayout) findViewById(R.id.no_task);
        no_task.setVisibility(View.GONE);
        contact_customer_service = (ImageView) findViewById(R.id.contact_customer_service);
        textViewheader = (TextView) findViewById(R.id.textViewheader);
        wisdon_home_progressBars_lin = (LinearLayout) findViewById(R.id.wisdon_home_progressBars_lin);
        // An empty click listener makes the loading overlay clickable, so it takes touches while
        // shown and the list beneath cannot be tapped mid-load.
        wisdon_home_progressBars_lin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);

        // The course header is a separate layout added as the list's first row. addHeaderView runs
        // here, before initonclick sets the adapter, which older ListView versions require.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_wisdom_header, null);
        item_wisdom_number_star_tv = (TextView) headerView.findViewById(R.id.item_wisdom_number_star_tv);
        item_wisdom_completion_time_tv = (TextView) headerView.findViewById(R.id.item_wisdom_completion_time_tv);
        item_wisdom_course_name = (TextView) headerView.findViewById(R.id.item_wisdom_course_name);
        item_wisdom_lesson = (TextView) headerView.findViewById(R.id.item_wisdom_lesson);
        item_wisdom_progress_sum = (TextView) headerView.findViewById(R.id.item_wisdom_progress_sum);
        item_wisdom_progress_module_img1 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img1);
        item_wisdom_progress_module_img2 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img2);
        item_wisdom_progress_module_img3 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img3);
        item_wisdom_progress_module_img4 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img4);
        item_wisdom_progress_module_img5 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img5);
        item_wisdom_progress_module_img6 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img6);
        item_wisdom_progress_module_img7 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img7);
        item_wisdom_progress_module_img8 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img8);
        item_wisdom_progress_module_img9 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img9);
        item_wisdom_progress_module_img10 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img10);
        item_wisdom_progress_module_img11 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img11);
        item_wisdom_progress_module_img12 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img12);
        item_wisdom_progress_module_img13 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img13);
        item_wisdom_progress_module_img14 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img14);
        item_wisdom_progress_module_img15 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img15);
        item_wisdom_progress_module_img16 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img16);
        item_wisdom_progress_module_img17 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img17);
        item_wisdom_progress_module_img18 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img18);
        item_wisdom_progress_module_img19 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img19);
        item_wisdom_progress_module_img20 = (ImageView) headerView.findViewById(R.id.item_wisdom_progress_module_img20);
        item_wisdom_switch_class_img = (ImageView) headerView.findViewById(R.id.item_wisdom_switch_class_img);
        item_wisdom_completion_time_lin = (LinearLayout) headerView.findViewById(R.id.item_wisdom_completion_time_lin);
        item_wisdom_class_complete_img = (ImageView) headerView.findViewById(R.id.item_wisdom_class_complete_img);

        // Starting header state until wisdom_livupdate decides: the completion date is hidden and
        // the completed badge is shown.
        item_wisdom_completion_time_lin.setVisibility(View.GONE);
        item_wisdom_class_complete_img.setVisibility(View.VISIBLE);
        wisdom_course_liv.addHeaderView(headerView);
        // Sets up the game WebView and picks the bundle folder now, so later openWordGame calls
        // only need to show the overlay and load.
        vocabulary();
    }

    /**
     * Each listener first checks isFastDoubleClick to drop quick repeat taps. Those that open
     * network screens show a connection toast instead when offline.
     */
    private void initonclick() {
        all_wisdom_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        Intent intent = new Intent(Activity_home.this, Activity_wisdom_all.class);
                        startActivityForResult(intent, 10001);
                    }
                }
            }
        });
        wisdom_personal_center_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        Intent intent = new Intent(Activity_home.this,
                                Activity_wisdom_aboutme.class);
                        startActivity(intent);
                    }
                }
            }
        });
        contact_customer_service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:555-0100"));
                    startActivity(intent);
                }
            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    //没有点击响应
                }
            }
        });
        item_wisdom_switch_class_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        Intent intent = new Intent(Activity_home.this, Activity_wisdom_all.class);
                        startActivityForResult(intent, 10001);
                    }
                }
            }
        });
        // The adapter starts with no data and is given handler_v, the handler for messages 6 to
        // 10. wisdom_livupdate fills it later through updateRes.
        mAdapter = new Wisdom_Listview_Adapter(Activity_home.this, handler_v, null);
        wisdom_course_liv.setAdapter(mAdapter);
    }

    private void initdata() {
        // Header text is cleared and the loading overlay is shown until the Retrofit callback
        // below hides it.
        textViewheader.setText("");
        wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);
        user_MissionUserCardByUserId();
    }

    //首页我的课程展示(1、用户id 2、学习卡课程个数 3、字典lessoncode 4、精品课的个数)
    private void user_MissionUserCardByUserId() {
        // Asks the server for the course count and the learner's current order number, with an
        // empty map and the session id as the only inputs. Retrofit delivers the callback on the
        // main thread, so views are touched directly there.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        Call<ApiMissionUserCardByUserId> c = apiService.user_MissionUserCardByUserId(map, jsessionid);
        c.enqueue(new retrofit2.Callback<ApiMissionUserCardByUserId>() {
            @Override
            public void onResponse(Call<ApiMissionUserCardByUserId> call,
                                   Response<ApiMissionUserCardByUserId> response) {
                ApiMissionUserCardByUserId ApiMissionUserCardByUserIdList = response.body();
                wisdon_home_progressBars_lin.setVisibility(View.GONE);
                // All three values must be present and must not be the literal text "null".
                // Otherwise the no-task panel is shown with the all-courses button hidden.
                if (ApiMissionUserCardByUserIdList != null && ApiMissionUserCardByUserIdList.getData() != null
                        && ApiMissionUserCardByUserIdList.getData().getCountNum() != null
                        && !ApiMissionUserCardByUserIdList.getData().getCountNum().equals("null")
                        && ApiMissionUserCardByUserIdList.getData().getCurrentOrderNum() != null
                        && !ApiMissionUserCardByUserIdList.getData().getCurrentOrderNum().equals("null")
                        && ApiMissionUserCardByUserIdList.getData().getLessonNum() != null
                        && !ApiMissionUserCardByUserIdList.getData().getLessonNum().equals("null")) {
                    // The ongoing and displayed order numbers are both set to the server's current
                    // course, so the list opens on the course in progress. For example,
                    // currentOrderNum "4" makes the next load ask for orderNum=4.
                    AppConstants.countNum = Integer.parseInt(ApiMissionUserCardByUserIdList.getData().getCountNum());//当前精品个数
                    AppConstants.ongoing_planFinish = Integer.parseInt(ApiMissionUserCardByUserIdList.getData().getCurrentOrderNum());//进行中课程number
                    AppConstants.current_planFinish = Integer.parseInt(ApiMissionUserCardByUserIdList.getData().getCurrentOrderNum());//当前显示页课程number
                    new getMissionUserCardByUserId().execute();
                } else {
                    Abnormal_data(true, false);
                }
            }

            @Override
            public void onFailure(Call<ApiMissionUserCardByUserId> call, Throwable t) {
                // On a network or parse failure, the overlay is hidden, the no-task panel is shown
                // and the text from Util.getErrorMsg is toasted.
                wisdon_home_progressBars_lin.setVisibility(View.GONE);
                Abnormal_data(true, false);
                PublicMethods.showToast(Activity_home.this, Util.getErrorMsg(t, Activity_home.this));
            }
        });
    }

    /**
     * 百度定位
     */
    public void initLocation() {

        // Uses high-accuracy mode, bd09ll coordinates and a 5000 ms request interval. Address
        // parts are requested because the listener needs province, city and district names. The
        // interval matters little, since the listener stops the client after its first non-null
        // fix.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度，LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02，gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan( 5000 * 1 );//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果

        mLocationClient.setLocOption(option);

        mLocationClient.start();

    }

    /**
     * 实现实位回调监听
     */
    private class MyBDLocationListener implements BDLocationListener {

        /**
         * Uploads one location text per screen creation. After the first non-null result, it stops
         * the client and removes itself, so later fixes are not delivered here.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();
                String content = province + city + district;
                // Each part is checked for null on its own, because string concatenation turns a
                // null into the text "null" and content alone would not show a missing part. A
                // complete address is sent as one string; otherwise a placeholder is sent.
                if (province != null && city != null && district != null && content != null && content.length() > 0) {
                    new ContentTasks(content).execute();
                } else {
                    new ContentTasks("无").execute();
                }
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }
                if (mLocationClient != null) {
                    mLocationClient.unRegisterLocationListener(mBDLocationListener);
                }
            }
        }
    }

    /**
     * Returns the app's versionName, or null if the package lookup fails. updateUserVersion sends
     * it as the "version" form field.
     */
    private String getAppInfo() {
        String versionName = null;
        try {
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    //异常图
    public void Abnormal_data(boolean Abnormal, boolean all_wisdom) {
        // Swaps the course list for the no-task panel. Abnormal picks the image: wisdom_no_task
        // after a failed count query, wisdom_no_task1 when a card has no records. all_wisdom
        // decides whether the all-courses button stays so the user can switch cards.
        if (Abnormal) {
            wisdom_no_task_img.setImageResource(R.drawable.wisdom_no_task);
        } else {
            wisdom_no_task_img.setImageResource(R.drawable.wisdom_no_task1);
        }
        if (all_wisdom) {
            all_wisdom_img.setVisibility(View.VISIBLE);
        } else {
            all_wisdom_img.setVisibility(View.GONE);
        }
        no_task.setVisibility(View.VISIBLE);
        viewpager_review_home_lin.setVisibility(View.GONE);
    }

    //数据修改
    public void wisdom_livupdate(MissionUserCardByUserId missionUserCardByUserIdList) {
        // Fills the header and the adapter from one card's records. It reads and writes
        // AppConstants counters, so current_planFinish, ongoing_planFinish and countNum must be
        // set first. The loop leaves isFinish as "0" at the first unfinished record, or as the
        // last record's value if all are finished. With no records, the earlier value is kept.
        for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
            isFinish = missionUserCardByUserIdList.records.get(i).isFinish;
            if (isFinish.equals("0")) {
                break;
            }
        }
        // AppConstants.isFinish follows only the course in progress, so browsing another course
        // leaves it unchanged.
        if (AppConstants.current_planFinish == AppConstants.ongoing_planFinish) {
            AppConstants.isFinish = isFinish;//当前课程的完成情况
        }
        // The due date is shown for the ongoing or a later course that is still unfinished.
        // Finished or earlier courses show the completed badge instead.
        if (AppConstants.current_planFinish >= AppConstants.ongoing_planFinish
                && !isFinish.equals("1")) {
            item_wisdom_completion_time_lin.setVisibility(View.VISIBLE);
            item_wisdom_class_complete_img.setVisibility(View.GONE);
            // A planFinishDate that is missing, empty or the text "null" shows the not-yet-started
            // label.
            if (missionUserCardByUserIdList.planFinishDate != null
                    && missionUserCardByUserIdList.planFinishDate.length() > 0
                    && !missionUserCardByUserIdList.planFinishDate.equals("null")) {
                item_wisdom_completion_time_tv.setText(missionUserCardByUserIdList.planFinishDate + " 晚10点");
            } else {
                item_wisdom_completion_time_tv.setText("尚未开课");
            }
        } else {
            item_wisdom_completion_time_lin.setVisibility(View.GONE);
            item_wisdom_class_complete_img.setVisibility(View.VISIBLE);
        }
        item_wisdom_course_name.setText(missionUserCardByUserIdList.cardName);
        if (missionUserCardByUserIdList.records != null && missionUserCardByUserIdList.records.size() > 0) {
            item_wisdom_lesson.setText("Lesson " + missionUserCardByUserIdList.records.get(0).lessonNum);
        } else {
            item_wisdom_lesson.setText("Lesson ");
        }

        // Progress counts courses finished before the ongoing one. With countNum 10 and
        // ongoing_planFinish 4, 100*3/10+0.5 = 30.5, which truncates to 30%. It reads 100% only
        // when the last course is ongoing and AppConstants.isFinish is "1". The result is then
        // clamped to 0..100.
        if (AppConstants.ongoing_planFinish > 0 && AppConstants.countNum > 0) {
            int progresssum = 100;
            if (AppConstants.isFinish.equals("1") && AppConstants.ongoing_planFinish == AppConstants.countNum) {
                progresssum = 100;
            } else {
                progresssum = (int) (100 * Double.parseDouble(String.valueOf(AppConstants.ongoing_planFinish - 1))
                        / Double.parseDouble(String.valueOf(AppConstants.countNum)) + 0.5);
            }
            if (progresssum > 100) {
                progresssum = 100;
            }
            if (progresssum <= 0) {
                progresssum = 0;
            }
            item_wisdom_progress_sum.setText(progresssum + "%");
            wisdom_progress_module(progresssum);
        } else {
            item_wisdom_progress_sum.setText("0%");
            wisdom_progress_module(0);
        }
        if (missionUserCardByUserIdList.records != null && missionUserCardByUserIdList.records.size() > 0) {
            // Earned stars: on a later course whose first record is locked, every record's starNum
            // is summed. Otherwise only the leading run of finished records counts, stopping at
            // the first unfinished one.
            int total_sum = 0, study_sum = 0;
            //判断看需学习第一条状态，isLock上锁,0否，1是
            if (AppConstants.current_planFinish > AppConstants.ongoing_planFinish && missionUserCardByUserIdList.records.get(0).isLock.equals("1")) {
                for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                    total_sum = total_sum + Integer.parseInt(missionUserCardByUserIdList.records.get(i).starNum);
                }
            } else {
                for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                    if (missionUserCardByUserIdList.records.get(i).isFinish.equals("1")) {
                        total_sum = total_sum + Integer.parseInt(missionUserCardByUserIdList.records.get(i).starNum);
                    } else {
                        break;
                    }
                }
            }

            // Possible stars: 4 for a record of type "8" and 3 for any other. Five records with
            // one of type "8" give 4+3*4 = 16.
            for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                if (missionUserCardByUserIdList.records.get(i).type.equals("8")) {//8考试此模块四颗星
                    study_sum = study_sum + 4;
                } else {
                    study_sum = study_sum + 3;
                }
            }
            // Only the ongoing course's counts are stored globally; dia_complete resets them to 0.
            if (AppConstants.current_planFinish == AppConstants.ongoing_planFinish) {
                AppConstants.starNumTotal = total_sum;
                AppConstants.starNumStudy = study_sum;
            }
            item_wisdom_number_star_tv.setText(total_sum + "/" + study_sum);
        } else {
            item_wisdom_number_star_tv.setText("0/0");
        }
        // The adapter is updated last, after the header shows the same card.
        mAdapter.updateRes(missionUserCardByUserIdList);
    }

    /**
     * 列表中课程进度图
     *
     * @param progresssum
     */
    private void wisdom_progress_module(int progresssum) {
        // Lights 20 lamps for a percentage: lamp 1 from 1%, then lamps 2 to 20 at each 5% step
        // from 10% to 100%. For 30%, lamps 1 to 6 show (thresholds 1, 10, 15, 20, 25, 30). At 5%
        // only lamp 1 shows, and at 0% none do.
        item_wisdom_progress_module_img1.setVisibility(View.GONE);
        item_wisdom_progress_module_img2.setVisibility(View.GONE);
        item_wisdom_progress_module_img3.setVisibility(View.GONE);
        item_wisdom_progress_module_img4.setVisibility(View.GONE);
        item_wisdom_progress_module_img5.setVisibility(View.GONE);
        item_wisdom_progress_module_img6.setVisibility(View.GONE);
        item_wisdom_progress_module_img7.setVisibility(View.GONE);
        item_wisdom_progress_module_img8.setVisibility(View.GONE);
        item_wisdom_progress_module_img9.setVisibility(View.GONE);
        item_wisdom_progress_module_img10.setVisibility(View.GONE);
        item_wisdom_progress_module_img11.setVisibility(View.GONE);
        item_wisdom_progress_module_img12.setVisibility(View.GONE);
        item_wisdom_progress_module_img13.setVisibility(View.GONE);
        item_wisdom_progress_module_img14.setVisibility(View.GONE);
        item_wisdom_progress_module_img15.setVisibility(View.GONE);
        item_wisdom_progress_module_img16.setVisibility(View.GONE);
        item_wisdom_progress_module_img17.setVisibility(View.GONE);
        item_wisdom_progress_module_img18.setVisibility(View.GONE);
        item_wisdom_progress_module_img19.setVisibility(View.GONE);
        item_wisdom_progress_module_img20.setVisibility(View.GONE);
        //默认0%全部为灰色
        //默认1%只亮一个灯
        if (progresssum >= 1) {
            item_wisdom_progress_module_img1.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 10) {
            item_wisdom_progress_module_img2.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 15) {
            item_wisdom_progress_module_img3.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 20) {
            item_wisdom_progress_module_img4.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 25) {
            item_wisdom_progress_module_img5.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 30) {
            item_wisdom_progress_module_img6.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 35) {
            item_wisdom_progress_module_img7.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 40) {
            item_wisdom_progress_module_img8.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 45) {
            item_wisdom_progress_module_img9.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 50) {
            item_wisdom_progress_module_img10.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 55) {
            item_wisdom_progress_module_img11.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 60) {
            item_wisdom_progress_module_img12.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 65) {
            item_wisdom_progress_module_img13.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 70) {
            item_wisdom_progress_module_img14.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 75) {
            item_wisdom_progress_module_img15.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 80) {
            item_wisdom_progress_module_img16.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 85) {
            item_wisdom_progress_module_img17.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 90) {
            item_wisdom_progress_module_img18.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 95) {
            item_wisdom_progress_module_img19.setVisibility(View.VISIBLE);
        }
        if (progresssum >= 100) {
            item_wisdom_progress_module_img20.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared slot for the new-course and wrong-word dialogs. null means neither is showing, and
     * dia_openCourseDate builds a dialog only in that state.
     */
    Dialog d = null;

    //提示打开新课程
    private void dia_openCourseDate(final int errorReviewNum, final int errorTaskNum) {
        // Both buttons act the same way. They clear AppConstants.openCourseDateshow so the prompt
        // is not offered again, dismiss the dialog, then continue the wrong-word flow as
        // getUserCardErrorInfoByUserId would have.
        if (d == null) {
            d = new Dialog(Activity_home.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_wisdom_opencoursedate);
            d.show();
            ImageView wisdom_d_opencoursedate_shut_down = (ImageView) d
                    .findViewById(R.id.wisdom_d_opencoursedate_shut_down);
            TextView wisdom_d_opencoursedate_continue = (TextView) d
                    .findViewById(R.id.wisdom_d_opencoursedate_continue);
            wisdom_d_opencoursedate_shut_down.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        AppConstants.openCourseDateshow = false;
                        d.dismiss();
                        d = null;
                        // With every error word reviewed there is nothing to show, so the list is
                        // refreshed; otherwise the wrong-word dialog follows. wisdom_d_wrongword
                        // turns true once errorReviewNum reaches 50: 49 gives false and 50 gives
                        // true.
                        if (errorReviewNum == errorTaskNum) {
                            AppConstants.wisdom_d_wrongword = true;
                            refresh_data();
                        } else {
                            AppConstants.wisdom_d_wrongword = errorReviewNum < 50 ? false : true;
                            dia_ErrorInfo(errorReviewNum, errorTaskNum);
                        }
                    }
                }
            });
            wisdom_d_opencoursedate_continue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        AppConstants.openCourseDateshow = false;
                        d.dismiss();
                        d = null;
                        if (errorReviewNum == errorTaskNum) {
                            AppConstants.wisdom_d_wrongword = true;
                            refresh_data();
                        } else {
                            AppConstants.wisdom_d_wrongword = errorReviewNum < 50 ? false : true;
                            dia_ErrorInfo(errorReviewNum, errorTaskNum);
                        }
                    }
                }
            });
        }
    }

    /**
     * 错词任务显示
     *
     * @param errorReviewNum
     * @param errorTaskNum
     */
    private void dia_ErrorInfo(final int errorReviewNum, final int errorTaskNum) {
        // Replaces whatever dialog is in d. Its callers reach it only when errorReviewNum differs
        // from errorTaskNum.
        if (d != null) {
            d.dismiss();
            d = null;
        }
        d = new Dialog(Activity_home.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_wisdom_wrongwordnew);
        d.show();
        wisdom_d_wrongword_standard = (TextView) d
                .findViewById(R.id.wisdom_d_wrongword_standard);
        wisdom_d_wrongword_standardNum = (TextView) d.findViewById(R.id.wisdom_d_wrongword_standardNum);
        wisdom_d_wrongword_progres_view_1 = (TextView) d.findViewById(R.id.wisdom_d_wrongword_progres_view_1);
        wisdom_d_wrongword_progres_view_2 = (TextView) d.findViewById(R.id.wisdom_d_wrongword_progres_view_2);
        wisdom_d_remaining_wrongword = (TextView) d.findViewById(R.id.wisdom_d_remaining_wrongword);
        wisdom_d_wrongword_progressbar = (ProgressBar) d.findViewById(R.id.wisdom_d_wrongword_progressbar);
        wisdom_d_wrongword_shut_down = (ImageView) d.findViewById(R.id.wisdom_d_wrongword_shut_down);
        wisdom_d_wrongword_fifty_lin = (LinearLayout) d.findViewById(R.id.wisdom_d_wrongword_fifty_lin);

        // Shows the reviewed share rounded to the nearest percent. 30 reviewed of 40 gives
        // 100*30/40+0.5 = 75.5, shown as 75%, and the remaining count reads 40-30 = 10.
        wisdom_d_wrongword_standardNum.setText((int) (100 * Double.parseDouble(errorReviewNum + "") / Double
                .parseDouble(errorTaskNum + "") + 0.5) + "%");
        wisdom_d_wrongword_progressbar.setMax(errorTaskNum);
        wisdom_d_wrongword_progressbar.setProgress(errorReviewNum);
        wisdom_d_remaining_wrongword.setText("还有" + (errorTaskNum - errorReviewNum) + "个");
        // The extra panel appears only when there are more than 50 error words.
        if (errorTaskNum > 50) {
            wisdom_d_wrongword_fifty_lin.setVisibility(View.VISIBLE);
        } else {
            wisdom_d_wrongword_fifty_lin.setVisibility(View.GONE);
        }

        // Two zero-width views split the bar by layout weight. With 30 reviewed and 10 left, the
        // first takes three quarters of the width and the second one quarter.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, errorReviewNum);
        wisdom_d_wrongword_progres_view_1.setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, (errorTaskNum - errorReviewNum));
        wisdom_d_wrongword_progres_view_2.setLayoutParams(lp1);

        // Opening the full wrong-word list dismisses the dialog with dismiss(), which does not
        // fire the cancel listener below, so no refresh runs on this path.
        wisdom_d_wrongword_standard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        d.dismiss();
                        d = null;
                        Intent intent = new Intent(Activity_home.this, Activity_wrong_word_All.class);
                        startActivity(intent);
                    }
                }

            }
        });
        // Closing with the icon and cancelling with Back or an outside tap both lead to
        // refresh_data when online.
        wisdom_d_wrongword_shut_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    d.dismiss();
                    d = null;
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        refresh_data();
                    }
                }
            }
        });
        d.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                    PublicMethods.showToast(Activity_home.this,
                            getResources().getString(R.string.Please_check));
                } else {
                    refresh_data();
                }
            }
        });
    }

    //刷新数据
    private void refresh_data() {
        // Reloads only while next_task is 1, 2 or 3 and resets it to 0 first. A second call from
        // another dialog path before next_task is set again therefore does nothing.
        if (AppConstants.next_task == 1 || AppConstants.next_task == 2
                || AppConstants.next_task == 3) {
            AppConstants.next_task = 0;
            new getMissionUserCardByUI().execute();
        }
    }

    /**
     * 课程完成弹框显示情况
     *
     * @param starNum
     * @param starNumTotal
     * @param currentOrderNum
     */
    private void dia_complete(String starNum, String starNumTotal, final int currentOrderNum) {
        // Star counters are cleared so the finished course's stars are not reused for the next
        // course.
        AppConstants.starNumTotal = 0;
        AppConstants.starNumStudy = 0;
        // This local d hides the shared field, so the completion dialog never blocks or replaces
        // the new-course or wrong-word dialogs.
        final Dialog d = new Dialog(Activity_home.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_wisdom_complete);
        d.show();
        TextView wisdom_d_complete_task = (TextView) d.findViewById(R.id.wisdom_d_complete_task);
        TextView wisdom_d_complete_next_tv = (TextView) d.findViewById(R.id.wisdom_d_complete_next_tv);
        TextView wisdom_d_complete_starsnum = (TextView) d.findViewById(R.id.wisdom_d_complete_starsnum);
        TextView wisdom_d_complete_next = (TextView) d.findViewById(R.id.wisdom_d_complete_next);
        TextView wisdom_d_complete_OK = (TextView) d.findViewById(R.id.wisdom_d_complete_OK);
        TextView wisdom_d_complete_continue = (TextView) d.findViewById(R.id.wisdom_d_complete_continue);
        LinearLayout wisdom_d_complete_nonext_lin = (LinearLayout) d.findViewById(R.id.wisdom_d_complete_nonext_lin);
        wisdom_d_complete_OK.setVisibility(View.GONE);
        wisdom_d_complete_nonext_lin.setVisibility(View.GONE);
        ImageView wisdom_d_complete_shut_down = (ImageView) d.findViewById(R.id.wisdom_d_complete_shut_down);
        wisdom_d_complete_task.setText("恭喜您，完成课程" + AppConstants.current_planFinish);
        // The star line is built from small HTML fragments so the earned/total figure gets a
        // different colour from the text around it.
        String content = String.format("<font color=\"#3b3b3b\">%s</font>", "在本课程中获得");
        content = content + String.format("<font color=\"#1cb0f6\">%s</font>", starNum + "/" + starNumTotal);
        content = content + String.format("<font color=\"#3b3b3b\">%s</font>", "颗星星");
        wisdom_d_complete_starsnum.setText(Html.fromHtml(content));
        // The all-complete version needs the last course to be ongoing and all its records
        // finished. Otherwise the next course, current_planFinish + 1, is offered.
        if (AppConstants.ongoing_planFinish == AppConstants.countNum && isFinish.equals("1")) {//最后一个课程已完成，提示恭喜完成全部课程
            wisdom_d_complete_OK.setVisibility(View.VISIBLE);
            wisdom_d_complete_nonext_lin.setVisibility(View.GONE);
            wisdom_d_complete_next_tv.setText("恭喜完成全部课程！");
            wisdom_d_complete_task.setVisibility(View.GONE);
        } else {//正常提示继续学习下节课
            wisdom_d_complete_OK.setVisibility(View.GONE);
            wisdom_d_complete_nonext_lin.setVisibility(View.VISIBLE);
            wisdom_d_complete_next_tv.setText("是否前往下一个课程");
            wisdom_d_complete_next.setText("课程" + (AppConstants.current_planFinish + 1));
        }
        wisdom_d_complete_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        new getMissionUserCardByUI().execute();
                        d.dismiss();
                    }
                }
            }
        });
        wisdom_d_complete_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        // Moving on raises the displayed order number before reloading, so
                        // getMissionUserCardByUI works on the new course. The other buttons keep
                        // the current one.
                        AppConstants.current_planFinish = AppConstants.current_planFinish + 1;
                        new getMissionUserCardByUI().execute();
                        d.dismiss();
                    }
                }
            }
        });
        wisdom_d_complete_shut_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        new getMissionUserCardByUI().execute();
                        d.dismiss();
                    }
                }

            }
        });
        wisdom_d_complete_continue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                        PublicMethods.showToast(Activity_home.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        new getMissionUserCardByUI().execute();
                        d.dismiss();
                    }
                }
            }
        });
        d.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!NetWorkUtils.hasInternet(Activity_home.this)) {
                    PublicMethods.showToast(Activity_home.this,
                            getResources().getString(R.string.Please_check));
                } else {
                    new getMissionUserCardByUI().execute();
                    d.dismiss();
                }

            }
        });
        // The server's order number becomes the ongoing course only after the dialog text is
        // built, so the checks above still see the old ongoing number.
        AppConstants.ongoing_planFinish = currentOrderNum;
    }

    /**
     * 启动单词王国
     */
    private void vocabulary() {
        //TBS加速
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {//arg0为true时TBS会替换系统WebView渲染
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Prepares the game WebView and picks the bundle folder. initX5Environment is called with
        // callbacks that do nothing, and the overlay starts hidden with its update layer ready.
        QbSdk.initX5Environment(this, cb);
        vocabulary_rel = (RelativeLayout) findViewById(R.id.vocabulary_rel);
        vocabulary_rel.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.vocabulary_webView);
        progressBar_update = (ProgressBar) findViewById(R.id.progressBar_update);
        progressBar_update.setMax(max);
        progressBar_update.setProgress(0);
        vocabulary_update = (LinearLayout) findViewById(R.id.vocabulary_update);
        progressBar_update_progress = (TextView) findViewById(R.id.progressBar_update_progress);
        vocabulary_update.setVisibility(View.VISIBLE);
        vocabulary_image = (ImageView) findViewById(R.id.vocabulary_image);
        vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
        vocabulary_image.setVisibility(View.GONE);
        relative_update = (RelativeLayout) findViewById(R.id.relative_update);
        relative_update.setVisibility(View.GONE);
        progressBarspin = (ProgressBar) findViewById(R.id.progressBarspin);
        progressBarspin.setVisibility(View.GONE);
        /**************判断版本不是先删除在解压 版本不同的刷新url******************/
        String state = Environment.getExternalStorageState();
        // The bundle lives on external storage when mounted, otherwise in the app cache directory,
        // and every later path is built on new_path.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            new_path = this.getCacheDir().getAbsolutePath();
        }
        //以前保存了老版本 先删掉老版本
        File fileAll = new File(new_path + "/" + AppConstants.H5assets);
        // With more than one entry under H5assets, all are deleted on a background thread and the
        // default AppConstants.appH5Version is used. With exactly one, that folder is used and its
        // name becomes appH5Version. With none, or no H5assets folder at all, the default applies.
        if (fileAll.exists()) {
            File[] files = fileAll.listFiles();
            if (files != null && files.length > 1) {//存在多个版本时全部删除
                new deleteDir(fileAll).start();
                assets = new_path + "/" + AppConstants.H5assets + "/" + AppConstants.appH5Version;
                appH5Version = AppConstants.appH5Version;
            } else if (files != null && files.length == 1) {
                // files[0] joined with "" gives its full path, and jiequ keeps the last segment: a
                // folder ending in /12 yields "12".
                String downver = files[0] + "";
                assets = files[0] + "";
                downver = jiequ(downver);
                appH5Version = downver;
            } else {
                assets = new_path + "/" + AppConstants.H5assets + "/" + AppConstants.appH5Version;
                appH5Version = AppConstants.appH5Version;
            }
        } else {
            assets = new_path + "/" + AppConstants.H5assets + "/" + AppConstants.appH5Version;
            appH5Version = AppConstants.appH5Version;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);   //开启 DOM storage API 功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        // Caches are cleared here and LOAD_NO_CACHE is set below, so a newly extracted bundle is
        // read from disk rather than from an older cached copy.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();  //清空ssl历史记录
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearView();
        webView.requestFocus();

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，8M
        String appCachePath = this.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptEnabled(true);

        //自动播放音频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start audio without a tap, which the background music relies on.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许混合内容
            webView.getSettings().setMixedContentMode(0);
        }
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Maps page-load progress p onto the shared bar. With max 300 after a download
                // (boolH5 false), it fills the last third: p=50 gives 250, or 83%. With max 300
                // and no download, it covers two thirds: p=50 gives 200, or 66%. With max 200
                // after a download, it fills the second half: p=50 gives 150, or 75%. With max 200
                // and no download, it shows p% directly. At 100 the bar is filled and the update
                // layer is hidden 200 ms later.
                if (newProgress == 100) {
                    if (max == 300) {
                        progressBar_update.setProgress(300);
                        progressBar_update_progress.setText("100%");
                    } else if (max == 200) {
                        progressBar_update.setProgress(200);
                        progressBar_update_progress.setText("100%");
                    }
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (vocabulary_update.getVisibility() != View.GONE) {
                                vocabulary_update.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                } else {
                    if (progressBar_update.getVisibility() == View.GONE) {
                        progressBar_update.setVisibility(View.VISIBLE);
                    }
                    if (max == 300 && !boolH5) {
                        progressBar_update.setProgress(newProgress + 200);
                        progressBar_update_progress.setText(((newProgress + 200) / 3) + "%");
                    } else if (max == 300 && boolH5) {
                        progressBar_update.setProgress(newProgress * 2 + 100);
                        progressBar_update_progress.setText(((newProgress * 2 + 100) / 3) + "%");
                    } else if (max == 200 && !boolH5) {
                        progressBar_update.setProgress(newProgress + 100);
                        progressBar_update_progress.setText(((newProgress + 100) / 2) + "%");
                    } else if (max == 200 && boolH5) {
                        progressBar_update.setProgress(newProgress * 2);
                        progressBar_update_progress.setText(newProgress + "%");
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The "myObj" bridge lets the page save a changed password for the current username and
        // ask whether the device is online. Only methods marked @JavascriptInterface can be
        // reached from the page.
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String str) {

            }

            @JavascriptInterface
            public void JsChangePassword(String passwords) {
                //更改密码
                DBHelper db = DBHelper.getInstance(Activity_home.this);
                db.open();
                db.addCredentials(username, passwords);
                db.close();
            }

            @JavascriptInterface
            public boolean checkNetWork() {
                //检查网络连接
                return NetWorkUtils.hasInternet(Activity_home.this);
            }
        }, "myObj");
        // The "Android" bridge's gotoQuizii posts message 9 instead of touching views, so the
        // overlay is closed on handler_v's thread whatever thread the page calls from.
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void gotoQuizii() {//退出单词王国
                Message message = new Message();
                message.what = 9;
                handler_v.sendMessage(message);

            }

        }, "Android");
    }

    /**
     * Returns this app's versionCode, or 0 if the package cannot be found.
     * LocalVersionNumberTaskss compares it with quiziiVersion to decide whether the bundle must be
     * extracted again.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Deletes children depth-first before the directory itself, since File.delete fails on a
     * non-empty directory. A path that is missing or is a plain file is simply passed to delete,
     * and null is ignored.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            if (dir != null) {
                dir.delete();
            }
        } else {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete(); // 删除所有文件
                } else if (file.isDirectory()) {
                    deleteDirWihtFile(file); // 递规的方式删除文件夹
                }
            }
            if (dir != null) {
                dir.delete();
            }
        }
    }

    //截取路径最后一段作为版本号
    private String jiequ(String url) {
        // Returns the text after the last '/': "a/b/12" gives "12", and a path ending in '/' gives
        // an empty string.
        String downver = url;
        while (downver != null && downver.length() > 0) {
            int index = downver.indexOf("/");
            if (index >= 0) {
                downver = downver.substring(index + 1, downver.length());
            } else {
                break;
            }
        }
        return downver;
    }
    private void loadUrl() {
        String url = "";
        url = "file:///" + assets + "/h5/index.html?" + vocabulary;
        File fileAll = new File(assets + "/h5/index.html");
        if (fileAll.exists()) {
            webView.loadUrl(url);
            PublicMethods.Log("manman_vocabulary", "file:///" + assets + "/h5/index.html");
        } else {//本地文件不存在，删除后重新解压
            File fileAll1 = new File(new_path + "/" + AppConstants.H5assets);
            assets = new_path + "/" + AppConstants.H5assets + "/" + AppConstants.appH5Version;
            new delete_Dirs(fileAll1).start();
        }
    }

    /**
     * Extracts a zip packed in the app's assets into outputDirectory, creating it if needed. Files
     * are made with createNewFile, so each file's parent folder must already exist; this holds
     * when the archive lists folder entries before their files. An existing file is overwritten by
     * the output stream.
     */
    public  static void unZip(Context context, String assetName,
                    String outputDirectory, int sum) throws IOException {
        // 创建解压目标目录
        File file = new File(outputDirectory);
        // 如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        // 打开压缩文件
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // 读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // 使用8K buffer
        byte[] buffer = new byte[1024 * 8];
        int bytesRead = 0;
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null) {
            // 如果是一个目录
            if (zipEntry.isDirectory()) {
                // 直接文件夹
                file = new File(outputDirectory + File.separator + zipEntry.getName());
                file.mkdir();
            } else {
                // 如果是文件
                file = new File(outputDirectory + File.separator + zipEntry.getName());
                // 创建该文件
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int count;
                while ((count = zipInputStream.read(buffer)) > 0) {
                    // bytesRead adds up across all entries, so the percentage covers the whole
                    // archive, measured against AppConstants.boolean_vocabulary_size read as
                    // megabytes. With a size of "30", 15 MB extracted gives 50.
                    bytesRead += count;
                    double sizes = Double.parseDouble(AppConstants.boolean_vocabulary_size);
                    double d_totalLength = ((float) bytesRead / 1024 / 1024);
                    int percent = (int) ((100 * d_totalLength) / sizes);
                    // Capped at 99, so only the page-load callback ever shows the bar as full.
                    if (percent >= 99) {
                        percent = 99;
                    }
                    // With sum 1, the value fills the first third of the 300-unit bar, and the
                    // text gets a third of it: 50 becomes 16%.
                    if (sum == 1) {
                        progressBar_update.setProgress(percent);
                        Message message = progressHandler.obtainMessage();
                        message.what = percent / 3;
                        progressHandler.sendMessage(message);
                    }
                    fileOutputStream.write(buffer, 0, count);
                }
                // 关闭文件输出流
                fileOutputStream.close();
            }
            // 定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }

    /**
     * Shows the game overlay and sets next_task to 3, so leaving the game later refreshes the
     * list. The first call checks the local bundle and versions; later calls go straight to
     * loadUrl.
     */
    public void openWordGame() {
        AppConstants.next_task = 3;
        vocabulary_rel.setVisibility(View.VISIBLE);
        vocabulary_update.setVisibility(View.VISIBLE);
        if (!vocabulary_h5) {
            vocabulary_h5 = true;
            new LocalVersionNumberTaskss().execute();
        } else {
            vocabulary_image.setVisibility(View.GONE);
            relative_update.setVisibility(View.GONE);
            progressBarspin.setVisibility(View.VISIBLE);
            loadUrl();
        }
    }

    //下载H5资源包，完成后解压
    private class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
        private ProgressReportingOutputStream mOutputStream;
        private int mProgress = 0;
        private Context mContext;
        private String mTypeStr;
        String size;
        private URL mUrl;
        private File mFile;
        int version;

        /**
         * Downloads a package to out/typeStr, here assets/h5.zip, and reports progress on the
         * shared bar through copy. version is the server version the bundle folder is renamed to
         * after extraction.
         */
        private DownLoaderTask(String url, String out, Context context, String typeStr, String size, int version) {
            if (context != null) {
                mContext = context;
                mTypeStr = typeStr;
            }
            this.size = size;
            try {
                mUrl = new URL(url);
                mFile = new File(out, mTypeStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            this.version = version;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Void... params) {
            return download();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Extraction runs on its own thread through DownloadHelper.doZipExtractorWork, reading
            // h5.zip from the assets folder.
            if (!isCancelled()) {
                new Thread() {
                    @Override
                    public void run() {
                        PublicMethods.Log("manman", "下载完成去解压");
                        DownloadHelper.doZipExtractorWork(mContext, assets + "/", "h5.zip",
                                new ZipExtractorTask.OnZipUnpackListener() {
                                    @Override
                                    public void onZipUnpackFinish() {
                                        PublicMethods.Log("manman", "解压完成");
                                        File files = new File(assets);
                                        // On success, the bundle folder is renamed to
                                        // H5assets/<server version> and assets is pointed at it.
                                        // On failure, assets stays as it was. Either way, message
                                        // 2 loads whatever index.html is then present.
                                        if (files.exists()) {
                                            files.renameTo(new File(new_path + "/" + AppConstants.H5assets
                                                    + "/" + version));
                                        }
                                        assets = new_path + "/" + AppConstants.H5assets + "/" + version;
                                        Message msg = handler.obtainMessage();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onZipUnpackError() {
                                        PublicMethods.Log("manman", "解压失败");
                                        Message msg = handler.obtainMessage();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                });
                    }
                }.start();
            }
        }

        /**
         * Skips the transfer when a file already there has the same length as the server's content
         * length, and returns 0; extraction still runs afterwards. IO errors are printed and the
         * count copied so far is returned.
         */
        private long download() {
            int bytesCopied = 0;
            try {
                URLConnection connection = mUrl.openConnection();
                int length = connection.getContentLength();
                //文件已存在且大小一致则不再下载
                if (mFile.exists() && length == mFile.length()) {
                    return 0L;
                }
                mOutputStream = new ProgressReportingOutputStream(mFile);
                publishProgress(0, length);
                bytesCopied = copy(connection.getInputStream(), mOutputStream);
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bytesCopied;
        }

        /**
         * Copies in 8 KB chunks and reports progress against size. size is divided by 1024 and
         * compared with megabytes copied, so it is read as kilobytes: size "20480" with 10 MB
         * copied gives 50. With max 300 the bar moves through its second third (bar 150, text
         * 50%). With max 200 it moves through its first half (bar 50, text 25%). Both streams are
         * closed in finally.
         */
        private int copy(InputStream input, OutputStream output) {
            byte[] buffer = new byte[1024 * 8];
            BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
            BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
            int count = 0, n;
            try {
                while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    double sizes = Double.parseDouble(size) / 1024;
                    double d_totalLength = ((float) count / 1024 / 1024);
                    int percent = (int) ((100 * d_totalLength) / sizes);
                    if (percent >= 99) {
                        percent = 99;
                    }
                    if (max == 300) {
                        progressBar_update.setProgress(percent + 100);
                        percent = (percent + 100) / 3;
                    } else if (max == 200) {
                        progressBar_update.setProgress(percent);
                        percent = percent / 2;
                    }
                    Message message = progressHandler.obtainMessage();
                    message.what = percent;
                    progressHandler.sendMessage(message);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return count;
        }

        /**
         * Adds each byte count written to mProgress and publishes the running total. The
         * BufferedOutputStream in copy passes it writes of up to 8 KB.
         */
        private final class ProgressReportingOutputStream extends FileOutputStream {

            public ProgressReportingOutputStream(File file) throws FileNotFoundException {
                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                super.write(buffer, byteOffset, byteCount);
                mProgress += byteCount;
                publishProgress(mProgress);
            }
        }
    }

    //获取信息
    public class getMissionUserCardRecordInfoLists extends
            module.common.task.AsyncTask<Void, Void, Void> {
        /**
         * Fetches every card record of the learner to read the stars of the course just completed,
         * then shows dia_complete. The constructor shows the loading overlay before execute.
         */
        List<record_> records;
        int currentOrderNum;

        public getMissionUserCardRecordInfoLists(int currentOrderNum) {
            this.currentOrderNum = currentOrderNum;
            if (wisdon_home_progressBars_lin.getVisibility() != View.VISIBLE) {
                wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            records = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            records = JsonParser.getMissionUserCardInfoListByUserId(AppConstants.MAIN_URL + "user/getMissionUserCardInfoListByUserId", jsessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            wisdon_home_progressBars_lin.setVisibility(View.GONE);
            String starNum = "";
            String starNumTotal = "";
            if (records != null && records.size() > 0) {
                // current_planFinish counts from 1 and the list from 0, so course 3 reads index 2.
                // With no records, the star texts stay empty.
                starNum = records.get(AppConstants.current_planFinish - 1).starNum;
                starNumTotal = records.get(AppConstants.current_planFinish - 1).starNumTotal;
            }
            dia_complete(starNum, starNumTotal, currentOrderNum);
            super.onPostExecute(result);
        }
    }

    //刷新列表
    public class getMissionUserCardByUI extends
            module.common.task.AsyncTask<Void, Void, Void> {
        /**
         * Reloads the learner's current card without an orderNum. It then shows the
         * course-complete dialog, reloads the displayed course or restarts the screen.
         */
        MissionUserCardByUserId missionUserCardByUserIdList;

        @Override
        protected void onPreExecute() {
            if (wisdon_home_progressBars_lin.getVisibility() != View.VISIBLE) {
                wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);
            }
            missionUserCardByUserIdList = null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            missionUserCardByUserIdList = JsonParser.MissionUserCardByUserId(AppConstants.MAIN_URL + "user/getMissionUserCardByUserId", jsessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            wisdon_home_progressBars_lin.setVisibility(View.GONE);
            if (missionUserCardByUserIdList != null) {
                // A course count of 0 stops here with the overlay hidden and nothing redrawn.
                if (Integer.parseInt(missionUserCardByUserIdList.countNum) == 0) {
                    return;
                }
                // A different course count means the set of courses changed, so the activity
                // restarts in a new task and runs the whole load again.
                if (AppConstants.countNum != Integer.parseInt(missionUserCardByUserIdList.countNum)) {//因为课程数量变化重新刷新
                    Intent intent = new Intent(Activity_home.this, Activity_home.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Completion checks apply only while the ongoing course is on screen; browsing
                    // any other course just reloads it.
                    if (AppConstants.ongoing_planFinish == AppConstants.current_planFinish) {//当前显示的是进行中的课程
                        if (missionUserCardByUserIdList.currentOrderNum != null && !missionUserCardByUserIdList.currentOrderNum.equals("null")) {
                            String isFinishs = "0";//当前最新课程完成情况
                            for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                                isFinishs = missionUserCardByUserIdList.records.get(i).isFinish;
                                if (isFinishs.equals("0")) {
                                    break;
                                }
                            }
                            // With the same order number, a change of isFinish from "0" to "1"
                            // means the course was just finished, so its dialog is shown;
                            // otherwise the list reloads. A different order number means the
                            // server has moved on, which also brings up the dialog.
                            if (Integer.parseInt(missionUserCardByUserIdList.currentOrderNum) == AppConstants.current_planFinish) {//课程相同
                                if (isFinishs.equals("1") && isFinish.equals("0")) {//本节课刚完成，弹出对话框提示
                                    isFinish = isFinishs;
                                    new getMissionUserCardRecordInfoLists(
                                            Integer.parseInt(missionUserCardByUserIdList.currentOrderNum))
                                            .execute();
                                } else {
                                    new getMissionUserCardByUserId().execute();//刷新列表
                                }
                            } else {
                                new getMissionUserCardRecordInfoLists(
                                        Integer.parseInt(missionUserCardByUserIdList.currentOrderNum)).execute();
                            }
                            // Sets isFinish to "1" only when every record is finished and to "0"
                            // otherwise; with no records it keeps its old value.
                            for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {//刷新后的完成状态判断 全部完成表示一个课程
                                isFinish = "1";
                                if (missionUserCardByUserIdList.records.get(i).isFinish.equals("0")) {
                                    isFinish = "0";
                                    break;
                                }
                            }
                        } else {
                            new getMissionUserCardByUserId().execute();//刷新列表
                        }
                    } else {
                        new getMissionUserCardByUserId().execute();//刷新列表
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    //提示信息
    public class getUserCardErrorInfoByUserId extends
            module.common.task.AsyncTask<Void, Void, Void> {
        /**
         * Fetches error-word counts and the new-course state, then runs the dialog chain that ends
         * in refresh_data. Both counts are also copied into AppConstants.
         */
        MissionUserCardByUserId missionUserCardByUserIdList;

        @Override
        protected void onPreExecute() {
            missionUserCardByUserIdList = null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            missionUserCardByUserIdList = JsonParser.UserCardErrorInfoByUserId(AppConstants.MAIN_URL + "user/getUserCardErrorInfoByUserId", jsessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (missionUserCardByUserIdList != null
                    && missionUserCardByUserIdList.errorReviewNum != null
                    && missionUserCardByUserIdList.errorTaskNum != null) {//获取信息成功
                int errorReviewNum = Integer.parseInt(missionUserCardByUserIdList.errorReviewNum);
                int errorTaskNum = Integer.parseInt(missionUserCardByUserIdList.errorTaskNum);
                AppConstants.errorReviewNum = errorReviewNum;
                AppConstants.errorTaskNum = errorTaskNum;
                //服务器返回新课程
                if (missionUserCardByUserIdList.openCourseDate != null && missionUserCardByUserIdList.openCourseDate.length() != 0&& !missionUserCardByUserIdList.openCourseDate.equals("null")) {
                    // A non-empty openCourseDate that is not "null" skips the new-course prompt
                    // and goes straight to the wrong-word flow.
                    AppConstants.openCourseDate = false;
                    if (errorReviewNum == errorTaskNum) {
                        AppConstants.wisdom_d_wrongword = true;
                        refresh_data();
                    } else {
                        AppConstants.wisdom_d_wrongword = errorReviewNum < 50 ? false : true;
                        dia_ErrorInfo(errorReviewNum, errorTaskNum);
                    }
                } else {//服务器没有返回新课程
                    // The new-course prompt is offered only while openCourseDateshow is set and
                    // cardCountNum is above 0. It returns early because the prompt's buttons carry
                    // on the same flow.
                    if (AppConstants.openCourseDateshow && Integer.parseInt(missionUserCardByUserIdList.cardCountNum) > 0) {//判断课程是否发生了变化
                        AppConstants.openCourseDate = true;
                        dia_openCourseDate(errorReviewNum, errorTaskNum);
                        return;
                    } else {
                        // Equal counts mean no error words are left, so the list is refreshed
                        // directly.
                        if (errorReviewNum == errorTaskNum) {
                            AppConstants.wisdom_d_wrongword = true;
                            refresh_data();
                        } else {
                            AppConstants.wisdom_d_wrongword = errorReviewNum < 50 ? false : true;
                            dia_ErrorInfo(errorReviewNum, errorTaskNum);
                        }
                    }
                }
            } else {//获取信息失败或者无信息提示
                // Missing counts or a failed request still end in refresh_data, so the list is
                // reloaded anyway.
                refresh_data();
            }
            super.onPostExecute(result);
        }
    }

    //查询任务对应课程、阶段、课程
    public class getMissionUserCardByUserId extends
            module.common.task.AsyncTask<Void, Void, Void> {
        /**
         * Loads the records of the course numbered AppConstants.current_planFinish, e.g.
         * orderNum=4. It either renders them through wisdom_livupdate or shows the no-task panel
         * with the all-courses button kept for switching.
         */
        MissionUserCardByUserId missionUserCardByUserIdList;

        @Override
        protected void onPreExecute() {
            missionUserCardByUserIdList = null;
            if (wisdon_home_progressBars_lin.getVisibility() != View.VISIBLE) {
                wisdon_home_progressBars_lin.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            missionUserCardByUserIdList = JsonParser.MissionUserCardByUserId(AppConstants.MAIN_URL + "user/getMissionUserCardByUserId?orderNum=" + AppConstants.current_planFinish, jsessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            wisdon_home_progressBars_lin.setVisibility(View.GONE);
            if (missionUserCardByUserIdList != null && missionUserCardByUserIdList.records != null
                    && missionUserCardByUserIdList.records.size() > 0) {
                all_wisdom_img.setVisibility(View.VISIBLE);
                no_task.setVisibility(View.GONE);
                viewpager_review_home_lin.setVisibility(View.VISIBLE);
                wisdom_livupdate(missionUserCardByUserIdList);
            } else {
                PublicMethods.showToast(Activity_home.this, "本单元数据异常");
                Abnormal_data(false, true);
            }
            super.onPostExecute(result);
        }
    }

    //查询H5资源版本，判断是否需要下载更新
    public class UpdateQueryTaskss extends AsyncTask<Void, Void, Void> {
        /**
         * Compares the server's game version with the local bundle's and picks the action: load
         * directly, reset and extract again, or download one of three packages. single, mutable
         * and whole are package URLs with matching sizes. version stays 0 if the response cannot
         * be read.
         */
        String updateInfo, updateflg, single, mutable, whole;
        String singleUpdateflg, mutableUpdateflg, wholeUpdateflg;
        String singleSize, mutableSize, wholeSize;
        int version = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Parsing errors and NullPointerException are both caught, leaving any fields not yet
            // read at null or 0.
            String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL_H5ZY);
            JSONObject jc;
            try {
                jc = new JSONObject(json);
                if (jc.has("version")) {
                    version = jc.getInt("version");
                }
                if (jc.has("updateflg")) {
                    updateflg = jc.getString("updateflg");
                }
                if (jc.has("single")) {
                    single = jc.getString("single");
                }
                if (jc.has("mutable")) {
                    mutable = jc.getString("mutable");
                }
                if (jc.has("whole")) {
                    whole = jc.getString("whole");
                }
                if (jc.has("singleUpdateflg")) {
                    singleUpdateflg = jc.getString("singleUpdateflg");
                }
                if (jc.has("mutableUpdateflg")) {
                    mutableUpdateflg = jc.getString("mutableUpdateflg");
                }
                if (jc.has("wholeUpdateflg")) {
                    wholeUpdateflg = jc.getString("wholeUpdateflg");
                }
                if (jc.has("singleSize")) {
                    singleSize = jc.getString("singleSize");
                }
                if (jc.has("mutableSize")) {
                    mutableSize = jc.getString("mutableSize");
                }
                if (jc.has("wholeSize")) {
                    wholeSize = jc.getString("wholeSize");
                }
                if (jc.has("updateInfo")) {
                    updateInfo = jc.getString("updateInfo");
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            try {
                String result = "";
                String line;
                // The local version is read again from the extracted config, so it reflects the
                // extraction that ran just before this task.
                FileInputStream f = new FileInputStream(assets + "/h5/updataCClientConfig.json");
                BufferedReader bis = new BufferedReader(new InputStreamReader(f));
                while ((line = bis.readLine()) != null) {
                    result += line;
                }
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("version")) {
                    version_bd = jobj.getInt("version");
                }
                if (jobj.has("quiziiVersion")) {
                    APPversion_bd = jobj.getInt("quiziiVersion");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without either version, the update is skipped and the existing bundle is loaded.
            if (version_bd == 0 || version == 0) {
                //无法解析版本 直接进入游戏
                boolH5 = true;
                progressBarspin.setVisibility(View.VISIBLE);
                loadUrl();
            } else {
                // The local config is current. The page loads directly only if the folder name
                // appH5Version also parses to at least the server version; a name that does not
                // parse counts as 0. Otherwise everything under H5assets is deleted and the local
                // check runs again.
                if (version_bd >= version) {
                    //本地已经是最新版本 直接进入游戏
                    boolH5 = true;
                    int appH5Versions = 0;
                    try {
                        if (appH5Version != null && appH5Version.length() > 0) {
                            appH5Versions = Integer.parseInt(appH5Version);
                        }
                    } catch (Exception e) {
                    }
                    if (appH5Version != null && appH5Version.length() > 0 && appH5Versions >= version) {
                        //最新页面地址和最新版本号一致 直接进入游戏
                        progressBarspin.setVisibility(View.VISIBLE);
                        loadUrl();
                    } else {
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        } else {
                            new_path = Activity_home.this.getCacheDir().getAbsolutePath();
                        }
                        File fileAll = new File(new_path + "/" + AppConstants.H5assets);
                        new deleteDirs(fileAll, whole, assets, Activity_home.this, "/h5.zip", wholeSize, version).start();
                    }
                } else {
                    //去更新
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The local bundle is behind. On mounted storage, free space is available
                        // blocks times block size in MB: 25600 blocks of 4096 bytes give 100 MB.
                        File path = Environment.getExternalStorageDirectory();
                        //取得sdcard文件路径做判断
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        long free = (blockSize * availableBlocks) / 1024 / 1024;
                        // Under 50 MB free, the update is skipped and the old bundle is loaded.
                        if (free >= 50) {//50M
                            //SD卡处理
                            vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
                            vocabulary_image.setVisibility(View.VISIBLE);
                            relative_update.setVisibility(View.VISIBLE);
                            boolH5 = false;
                            // AppConstants.APP_UPDATE forces the whole package. Otherwise a gap of
                            // one version takes the single-step package (local 7, server 8), and
                            // any larger gap the multi-version one (local 5, server 8).
                            if (AppConstants.APP_UPDATE) {
                                //进行整个下载
                                new DownLoaderTask(whole, assets, Activity_home.this, "/h5.zip", wholeSize, version).execute();
                            } else {
                                if (version - version_bd == 1) {
                                    PublicMethods.Log("manman", "差一个版本更新");
                                    //差一个版本 去下载差量包
                                    new DownLoaderTask(single, assets, Activity_home.this, "/h5.zip", singleSize, version).execute();
                                } else {
                                    PublicMethods.Log("manman", "差一个以上版本更新,但不是大版本更新");
                                    //差多个版本 去下载多版本包
                                    new DownLoaderTask(mutable, assets, Activity_home.this, "/h5.zip", mutableSize, version).execute();
                                }
                            }
                        } else {
                            boolH5 = true;
                            loadUrl();
                        }
                    } else {
                        //SD卡不可用
                        vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
                        // Without mounted storage, the same package choice runs with no free-space
                        // check.
                        vocabulary_image.setVisibility(View.VISIBLE);
                        relative_update.setVisibility(View.VISIBLE);
                        boolH5 = false;
                        if (AppConstants.APP_UPDATE) {
                            //进行整个下载
                            new DownLoaderTask(whole, assets, Activity_home.this, "/h5.zip", wholeSize, version).execute();
                        } else {
                            if (version - version_bd == 1) {
                                PublicMethods.Log("manman", "差一个版本更新");
                                //差一个版本 去下载差量包
                                new DownLoaderTask(single, assets, Activity_home.this, "/h5.zip", singleSize, version).execute();
                            } else {
                                PublicMethods.Log("manman", "差一个以上版本更新,但不是大版本更新");
                                //差多个版本 去下载多版本包
                                new DownLoaderTask(mutable, assets, Activity_home.this, "/h5.zip", mutableSize, version).execute();
                            }
                        }
                    }
                }
            }
        }
    }

    //获取本地配置文件信息，判断游戏是否拷贝到本地，无拷贝需要拷贝到本地
    public class LocalVersionNumberTaskss extends AsyncTask<Void, Void, Void> {
        /**
         * Decides whether the bundled archive must be extracted before the server version check.
         * It reads the local config off the main thread and decides in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String result = "";
                String line;
                FileInputStream f = new FileInputStream(assets + "/h5/updataCClientConfig.json");
                BufferedReader bis = new BufferedReader(new InputStreamReader(f));
                while ((line = bis.readLine()) != null) {
                    result += line;
                }
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("version")) {
                    version_bd = jobj.getInt("version");
                }
                if (jobj.has("quiziiVersion")) {
                    APPversion_bd = jobj.getInt("quiziiVersion");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PublicMethods.Log("manman", "version_bd===" + version_bd + "APPversion_bd===" + APPversion_bd);
            PublicMethods.Log("manman", getVersionCode(Activity_home.this) + "");
            PublicMethods.Log("manman", new_path);
            //判断本地是否已经拷贝了h5 判断index 和配置文件是否同时存在，如果已经存在，直接读取版本判断
            File file = new File(assets + "/h5/index.html");
            File file2 = new File(assets + "/h5/updataCClientConfig.json");
            // Counts as already extracted only when index.html and the config both exist, both
            // versions are non-zero, and quiziiVersion is at least this app's versionCode. The bar
            // then drops to 200 units, because only download and page load remain.
            if (file.exists() && file2.exists() && APPversion_bd >= getVersionCode(Activity_home.this) && version_bd != 0 && APPversion_bd != 0) {
                PublicMethods.Log("manman", "本地已经解压");
                //无需拷贝已存在
                max = 200;
                progressBar_update.setMax(max);
                new UpdateQueryTaskss().execute();
            } else {//本地未解压
                PublicMethods.Log("manman", "本地未解压，正在解压");
                // A quiziiVersion below the app's versionCode, including 0 from a missing config,
                // means the bundle came from an older app build. For example, versionCode 20 with
                // quiziiVersion 18 deletes everything and extracts again, and message 3 then loads
                // the page without a server check.
                if (APPversion_bd < getVersionCode(Activity_home.this)) {//覆盖之前版本解压 先删除后解压
                    PublicMethods.Log("manman", "覆盖之前版本解压 先删除后解压");
                    vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
                    vocabulary_image.setVisibility(View.VISIBLE);
                    relative_update.setVisibility(View.VISIBLE);
                    max = 300;
                    progressBar_update.setMax(max);
                    File fileAll = new File(new_path + "/" + AppConstants.H5assets);
                    assets = new_path + "/" + AppConstants.H5assets + "/" + AppConstants.appH5Version;
                    new delete_Dirs(fileAll).start();
                } else {
                    // Reached when the app build matches but files or the config version are
                    // missing. The archive is extracted again, and message 1 then starts the
                    // server version check.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStorageDirectory();
                        //取得sdcard文件路径做判断
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        long free = (blockSize * availableBlocks) / 1024 / 1024;
                        // Under 50 MB free, only a toast is shown and nothing is extracted.
                        if (free >= 50) {//50M
                            vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
                            vocabulary_image.setVisibility(View.VISIBLE);
                            relative_update.setVisibility(View.VISIBLE);
                            max = 300;
                            progressBar_update.setMax(max);
                            // Extraction errors are printed, and message 1 is still sent so the
                            // flow moves on to the version check.
                            new Thread() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    try {
                                        unZip(Activity_home.this, "h5.zip", assets, 1);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                        } else {
                            PublicMethods.showToast(Activity_home.this, "系统内存不足");
                        }
                    } else {
                        // Without mounted storage, assets sits under the cache directory and is
                        // extracted with no free-space check.
                        vocabulary_image.setImageResource(R.drawable.vocabulary_resource_update);
                        vocabulary_image.setVisibility(View.VISIBLE);
                        relative_update.setVisibility(View.VISIBLE);
                        max = 300;
                        progressBar_update.setMax(max);
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                try {
                                    unZip(Activity_home.this, "h5.zip", assets, 1);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
            }
        }
    }

    //删除目录后重新解压并加载
    public class delete_Dirs extends Thread {
        /**
         * Deletes a directory on a worker thread, then extracts the bundled archive into the
         * current assets path and posts message 3 to load the page. Callers reset assets before
         * starting it.
         */
        File dir;

        public delete_Dirs(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            try {
                deleteDirWihtFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A second thread runs the extraction with sum 1, so the bar fills its first third as
            // in the first extraction.
            new Thread() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    try {
                        unZip(Activity_home.this, "h5.zip", assets, 1);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    //删除目录后重新检查本地版本
    public class deleteDirs extends Thread {
        /**
         * Deletes the bundle root on a worker thread, then runs the local version check again,
         * which extracts from the bundled archive.
         */
        File dir;
        String whole, out;
        Context context;
        String typeStr, wholeSize;
        int version;

        public deleteDirs(File dir, String url, String out, Context context, String typeStr, String size, int version) {
            this.dir = dir;
            this.whole = url;
            this.out = out;
            this.context = context;
            this.typeStr = typeStr;
            this.wholeSize = size;
            this.version = version;
        }

        @Override
        public void run() {
            try {
                deleteDirWihtFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // assets is rebuilt from dir, the H5assets folder, plus the default version name, so
            // the next check looks at a fresh folder.
            assets = dir + "/" + AppConstants.appH5Version;
            appH5Version = AppConstants.appH5Version;
            new LocalVersionNumberTaskss().execute();
        }
    }

    /**
     * 删除目录线程
     */
    public class deleteDir extends Thread {
        /**
         * Deletes a directory tree on a worker thread without any follow-up; vocabulary uses it to
         * clear extra bundle folders.
         */
        File dir;

        public deleteDir(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            try {
                deleteDirWihtFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 上传定位信息
     */
    private class ContentTasks extends module.common.task.AsyncTask<Void, Void, Void> {
        /**
         * Uploads the location text built by MyBDLocationListener through JsonParser.LoginLog.
         */
        String sessionid;
        String content;

        public ContentTasks(String content)
        {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            // The session id is read again from preferences when the task runs, rather than taken
            // from the jsessionid field.
            SharedPreferences settings = Activity_home.this.getSharedPreferences("SESSION", MODE_PRIVATE);
            sessionid = settings.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JsonParser.LoginLog(content,sessionid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Fetches server time and submits each locally stored module-time row that
     * GET_TABLE_MODULE_TIME_NO returns for AppConstants.ID and that time, one SubmittimeTasks per
     * row.
     */
    public class serverStarttimeTaskUpload extends
            module.common.task.AsyncTask<Void, Void, Void> {
        Long serverStarttime;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String json = MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes");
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

        @Override
        protected void onPostExecute(Void result) {
            DBHelper db = DBHelper.getInstance(Activity_home.this);
            db.open();
            // Without a server time, no query runs and nothing is submitted.
            List<ModuleTime> moduleTime = serverStarttime == null ? null : db.GET_TABLE_MODULE_TIME_NO(AppConstants.ID, serverStarttime + "");
            db.close();
            if (moduleTime != null && moduleTime.size() > 0) {
                for (int i = 0; i < moduleTime.size(); i++) {
                    new SubmittimeTasks(moduleTime.get(i), Activity_home.this).execute();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the app's versionName and system "1" as a URL-encoded form to user/updateUserVersion.
     * Failures are only printed.
     */
    public class updateUserVersion extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String getUrl = AppConstants.MAIN_URL + "user/updateUserVersion";
            HttpPost getMethod = new HttpPost(getUrl);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("version", getAppInfo()));
            formparams.add(new BasicNameValuePair("system", "1"));
            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                // The stored session id is sent as the whole Cookie header value, which is how the
                // server ties the version to this login.
                getMethod.setHeader("Cookie", jsessionid);
                getMethod.setEntity(new UrlEncodedFormEntity(formparams,
                        "UTF-8"));
                HttpResponse response = AppConstants.httpclient
                        .execute(getMethod);
                // The response body is read and discarded, which consumes the entity on the shared
                // AppConstants.httpclient.
                EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
