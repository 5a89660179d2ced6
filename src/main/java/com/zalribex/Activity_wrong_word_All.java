/*
 * Shows the user's list of words not yet mastered, grouped under unit header rows, and lets the
 * user search it, open a word, view a word's skill level or start a review. Each time the screen
 * resumes, WrongProgressTask fetches the daily task counts and then always starts ReviewListTask.
 * ReviewListTask loads the list, inserts header rows through getList and binds the result to
 * MaterialAdapter. SearchqueryTask posts a search word and shows only the matches, falling back to
 * the full list when nothing comes back. The activity, its tasks and its adapter share the session
 * string and the list fields, and the click paths that navigate, search or open a dialog first set
 * AppConstants.boolean_review_Main and record module time through OperationAmendTime.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.view.CustomListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.Wrongword;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.encapsulation.Multiple_modules_time;
import module.user.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its content goes inside RelativeLayoutwrapper, and it drives textViewheader, textViemastered and
 * imageViewback, which it inherits from ActivityBase rather than declaring here.
 */
public class Activity_wrong_word_All extends ActivityBase {
    // 布局
    private static LayoutInflater inflater;
    // 搜索结果列表
    public List<Wrongword> list_search;
    RelativeLayout relativeLayout;
    /**
     * Shows the word count. The count is taken before getList adds header rows, so it counts words
     * only.
     */
    TextView wrong_tv;
    // 立即将学习
    RelativeLayout Immediately_learn;
    // listview
    CustomListView list_wrong;
    // MaterialAdapter
    MaterialAdapter MaterialAdapter;
    // 图标
    ImageView wrong_image_search, wrong_image_delete;
    // 进度条
    LinearLayout lin_progressBarspin;
    // JSESSIONID
    String session = "";
    /**
     * ReviewListTask replaces this list in its background step. After a load it is the same object
     * as list_mastered, so it also holds the header rows that getList inserts.
     */
    public List<Wrongword> list;
    /**
     * The full grouped list. It is rebound whenever the search box is empty or a search finds
     * nothing, and it stays empty or null until a load succeeds.
     */
    public List<Wrongword> list_mastered;
    /**
     * Index of the one row whose item_information panel is shown; -1 shows no panel.
     */
    public int MaterialAdapter_record_location = -1;
    /**
     * The search box. Its text is read by the search icon handler and by the Enter key handler in
     * dispatchKeyEvent.
     */
    EditText ed_first_name;
    // 没有错词时显示的布局
    LinearLayout lin_no_wrong_word;
    // 错词列表是否加载完成
    boolean download_complete = false;
    // 文本显示没有错词
    TextView tv_no_wrong_word;
    // 错词列表布局
    LinearLayout lin_wrong_word;

    /**
     * Builds the views and wires the click handlers but loads no data. Loading starts in onResume,
     * which Android runs after onCreate, so the spinner made visible here stays up until
     * ReviewListTask finishes.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // Inflated with no parent and then added to the wrapper, so this screen's layout sits
        // inside the base layout that ActivityBase provides.
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_wrong_word_allnew, null);
        RelativeLayoutwrapper.addView(relativeLayout);

        // header添加头标题
        textViewheader.setText(getResources().getString(R.string.review_title));
        // 初始化
        list_wrong = (CustomListView) findViewById(R.id.list_wrong);
        Immediately_learn = (RelativeLayout) findViewById(R.id.Immediately_learn);
        // Hidden until ReviewListTask.onPostExecute shows it, so a review can't be started before
        // the list has loaded.
        Immediately_learn.setVisibility(View.GONE);
        wrong_tv = (TextView) findViewById(R.id.wrong_tv);
        lin_progressBarspin = (LinearLayout) findViewById(R.id.lin_progressBarspin);
        lin_progressBarspin.setVisibility(View.VISIBLE);
        wrong_image_search = (ImageView) findViewById(R.id.wrong_image_search);
        wrong_image_delete = (ImageView) findViewById(R.id.wrong_image_delete);
        ed_first_name = (EditText) findViewById(R.id.ed_first_name);
        // The inherited header button is shown with this screen's own label. Its handler below
        // opens Activity_wrong_word.
        textViemastered.setVisibility(View.VISIBLE);
        textViemastered.setText(getResources().getString(R.string.Activity_wrong_word_All_master));
        lin_no_wrong_word = (LinearLayout)findViewById(R.id.lin_no_wrong_word);
        tv_no_wrong_word = (TextView) findViewById(R.id.tv_no_wrong_word);
        lin_wrong_word = (LinearLayout)findViewById(R.id.lin_wrong_word);
        lin_wrong_word.setVisibility(View.VISIBLE);
        lin_no_wrong_word.setVisibility(View.GONE);

        // All three lists start empty, so the size checks in the search paths work before the
        // first load. The session read below is "" when no "jid" is stored, and the tasks send it
        // as it is.
        list = new ArrayList<Wrongword>();
        list_mastered = new ArrayList<Wrongword>();
        list_search = new ArrayList<Wrongword>();
        // 获取jessionid
        session = getSharedPreferences("SESSION", Context.MODE_PRIVATE)
                .getString("jid", "");

        // Opens Activity_wrong_word only once download_complete is true, which holds from
        // ReviewListTask.onPostExecute until the next onResume. Before that it shows a "later"
        // toast, and with no network it shows a "check network" toast.
        textViemastered.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When isFastDoubleClick reports a rapid repeat tap, the empty branch drops the
                // click. Every handler in this class uses the same guard.
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    // 方法闪闪变色
                    textViemastered.startAnimation(startBlicking());
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { // 如果没有网络
                        PublicMethods.showToast(Activity_wrong_word_All.this,
                                getResources().getString(R.string.Please_check));
                    } else if (download_complete == true) {
                        // A zero delay still posts the work to the main thread's queue, so the
                        // navigation runs after this click handler returns and after the blink
                        // animation has started.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // This activity is not finished here, so it stays under
                                // Activity_wrong_word and runs onResume again, reloading, when the
                                // user comes back.
                                AppConstants.boolean_review_Main = true;
                                OperationAmendTime();
                                Intent i = new Intent(Activity_wrong_word_All.this,
                                        Activity_wrong_word.class);
                                startActivity(i);

                            }

                        }, 0);
                    } else {
                        PublicMethods
                                .showToast(Activity_wrong_word_All.this, getResources()
                                        .getString(R.string.Activity_wrong_word_later));
                    }

                }
            }
        });
        // Chooses what happens from AppConstants.dialog_review_Main_finish, which
        // WrongProgressTask copies from the server's "finish" value. null or "0" opens
        // Activity_wrong_word_review directly, and any other value first shows a confirmation
        // dialog.
        Immediately_learn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    Immediately_learn.startAnimation(startBlicking());
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { // 如果没有网络
                        PublicMethods.showToast(Activity_wrong_word_All.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    AppConstants.boolean_review_Main = true;
                                    
                                    OperationAmendTime();
                                    // For example, a finish value of "0" opens the review at once,
                                    // while "2" shows dialog_wrong_word_all_tomorrow and opens the
                                    // review only if the user taps its OK button.
                                    if (AppConstants.dialog_review_Main_finish != null) {
                                        if (AppConstants.dialog_review_Main_finish.equals("0")) {
                                            Intent i = new Intent(
                                                    Activity_wrong_word_All.this,
                                                    Activity_wrong_word_review.class);
                                            startActivity(i);
                                            // After starting the review, the activity is handed to
                                            // ActivityManagerApplication under the key
                                            // "Activity_wrong_word_All"; it is not finished here.
                                            ActivityManagerApplication
                                                    .addDestoryActivity(
                                                            Activity_wrong_word_All.this,
                                                            "Activity_wrong_word_All");

                                        } else {
                                            // A title-less dialog with a transparent window
                                            // background, so only the layout's own drawing shows.
                                            // Both the back key and a tap outside close it.
                                            final Dialog d = new Dialog(Activity_wrong_word_All.this);

                                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            d.getWindow().setBackgroundDrawable(
                                                    new ColorDrawable(Color.TRANSPARENT));
                                            d.setCanceledOnTouchOutside(true);
                                            d.setCancelable(true);
                                            d.setContentView(R.layout.dialog_wrong_word_all_tomorrow);

                                            
                                            d.show();
                                            TextView btn_dialog_wrong_no = (TextView) d
                                                    .findViewById(R.id.btn_dialog_wrong_no);
                                            TextView btn_dialog_wrong_ok = (TextView) d
                                                    .findViewById(R.id.btn_dialog_wrong_ok);

                                            // The "no" button only dismisses the dialog; no state
                                            // or navigation changes.
                                            btn_dialog_wrong_no
                                                    .setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            if (PublicMethods.isFastDoubleClick()) {

                                                            } else {
                                                                d.dismiss();
                                                            }
                                                        }
                                                    });
                                            btn_dialog_wrong_ok
                                                    .setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            if (PublicMethods.isFastDoubleClick()) {

                                                            } else {

                                                                d.dismiss();
                                                                // Stores "1" before opening the review. The branch
                                                                // above still treats "1" as not "0", and
                                                                // WrongProgressTask overwrites the value on the next
                                                                // resume whenever the server returns both counts.
                                                                AppConstants.dialog_review_Main_finish = "1";
                                                                Intent i = new Intent(
                                                                        Activity_wrong_word_All.this,
                                                                        Activity_wrong_word_review.class);
                                                                ActivityManagerApplication
                                                                        .addDestoryActivity(
                                                                                Activity_wrong_word_All.this,
                                                                                "Activity_wrong_word_All");
                                                                startActivity(i);
                                                            }
                                                        }
                                                    });
                                        }

                                    } else {

                                        // Reached when no daily-task status has been stored yet,
                                        // for example when the dailyTask request failed on every
                                        // load so far. The review opens without a prompt.
                                        Intent i = new Intent(Activity_wrong_word_All.this,
                                                Activity_wrong_word_review.class);
                                        ActivityManagerApplication.addDestoryActivity(
                                                Activity_wrong_word_All.this,
                                                "Activity_wrong_word_All");
                                        startActivity(i);
                                    }
                                }
                            }, 0);
                    }

                }
            }
        });

        // The header back arrow records time with the flag false and then finishes, but only when
        // a network is available; without one it shows a toast and the screen stays open.
        imageViewback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    imageViewback.startAnimation(startBlicking());
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { // 如果没有网络
                        PublicMethods.showToast(Activity_wrong_word_All.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        AppConstants.boolean_review_Main = false;
                        OperationAmendTime();
                        finish();
                    }

                }
            }
        });
        // 设置手动无光标
        ed_first_name.setCursorVisible(false);
        // The cursor stays hidden until the field is tapped. The search icon and the Enter key
        // hide it again.
        ed_first_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    ed_first_name.setCursorVisible(true);
                }
            }
        });
        // Hides the cursor and keyboard, then with a network either searches for the typed text
        // or, when the box is empty, rebinds the full grouped list.
        wrong_image_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    // 方法闪闪变色
                    wrong_image_search.startAnimation(startBlicking());
                    ed_first_name.setCursorVisible(false);// 设置手动无光标
                    // 收起软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is dismissed through the window token of the currently focused
                    // view.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { // 如果没有网络
                        PublicMethods.showToast(Activity_wrong_word_All.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        AppConstants.boolean_review_Main = false;
                        OperationAmendTime();
                        String word = ed_first_name.getText().toString();
                        // For example, "apple" starts SearchqueryTask("apple"), while an empty box
                        // rebinds list_mastered, but only if it holds items.
                        if (word.length() > 0 && word != null) {
                            // list_search is replaced before each search because SearchqueryTask
                            // takes it at its start and appends to it.
                            list_search = new ArrayList<Wrongword>();
                            new SearchqueryTask(word).execute();
                        } else {
                            if (list_mastered != null && list_mastered.size() > 0) {
                                MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
                                        list_mastered);
                                list_wrong.setAdapter(MaterialAdapter);
                            }
                        }
                    }
                }
            }
        });
        // Clears only the text. The list keeps showing the last search results until the next
        // search, an empty-box search or the reload in onResume.
        wrong_image_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 方法闪闪变色
                if (PublicMethods.isFastDoubleClick()) {

                } else {
                    wrong_image_delete.startAnimation(startBlicking());
                    ed_first_name.setText("");
                }
            }
        });

    }

    /**
     * Searches the server's not-mastered list for one word. The constructor shows the spinner,
     * doInBackground posts the request and fills found, and onPostExecute hides the spinner and
     * binds the result. The results are not passed through getList, so the matches appear without
     * unit header rows.
     */
    public class SearchqueryTask extends AsyncTask<Void, Void, Void> {

        String success = "";
        String word = "";
        // This search's own list, so that a later search can't mix into it.
        List<Wrongword> found = list_search;

        /**
         * Runs in the click or key handler that creates the task, so the spinner appears before
         * the request starts.
         */
        public SearchqueryTask(String name) {
            word = name;
            // 进度条
            lin_progressBarspin.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // http地址
            String Url = AppConstants.MAIN_URL + "english/listWrongWord";
            // The form carries the word, the fixed type "no_master" and the session id. The
            // session is also sent as the Cookie header.
            HttpPost httppost = new HttpPost(Url);
            // 参数
            List<NameValuePair> formparams = new ArrayList<NameValuePair>(); // 链接传值的容器
            formparams.add(new BasicNameValuePair("word", word));
            formparams.add(new BasicNameValuePair("type", "no_master"));
            formparams.add(new BasicNameValuePair("jsessionid", session));
            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                httppost.setHeader("Cookie", session); // 设置cookie
                httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
                HttpResponse response = null;

                // Uses the HTTP client shared through AppConstants, the same one WrongProgressTask
                // uses.
                response = AppConstants.httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);

                // Items are parsed only when "results" and "totalCount" are both present and the
                // count is above 0. Otherwise found stays empty and onPostExecute takes the "no
                // result" path.
                if (jo.has("results")) {
                    if (jo.has("totalCount")) {
                        if (jo.getInt("totalCount") > 0) {
                            JSONArray ja = jo.getJSONArray("results");
                            int n = ja.length();
                            for (int i = 0; i < n; i++) {
                                // Each field is copied only when its key exists, so a missing key
                                // leaves that field at its Wrongword default.
                                Wrongword c = new Wrongword();
                                JSONObject jobj = ja.getJSONObject(i);
                                if (jobj.has("id")) {
                                    c.id = jobj.getString("id");
                                }
                                if (jobj.has("name")) {
                                    c.name = jobj.getString("name");
                                }
                                if (jobj.has("meaning")) {
                                    // Every pair of single quotes is removed from the meaning; for
                                    // example "a''b" becomes "ab".
                                    c.meaning = jobj.getString("meaning").replace("''", "");
                                }
                                if (jobj.has("imageSmall")) {
                                    c.imageSmall = jobj.getString("imageSmall");
                                }
                                if (jobj.has("termName")) {
                                    c.termName = jobj.getString("termName");
                                }
                                if (jobj.has("skilled")) {
                                    c.skilled = jobj.getString("skilled");
                                }
                                if (jobj.has("status")) {
                                    c.status = jobj.getString("status");
                                }
                                if (jobj.has("type")) {
                                    c.type = jobj.getString("type");
                                }
                                found.add(c);
                            }

                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // 进度条隐藏
            lin_progressBarspin.setVisibility(View.GONE);
            // If found has items, a new adapter is built over them. Otherwise a "there is none"
            // toast appears and the full grouped list comes back, if it was ever loaded.
            if (found != null && found.size() > 0) {

                MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this, found);
                list_wrong.setAdapter(MaterialAdapter);

            } else {
                PublicMethods.showToast(Activity_wrong_word_All.this,
                        getResources().getString(R.string.Activity_wrong_word_There_no));
                if (list_mastered != null && list_mastered.size() > 0) {
                    MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
                            list_mastered);
                    list_wrong.setAdapter(MaterialAdapter);
                }
            }
        }

    }

    /**
     * Binds either word rows or unit header rows from one list. It reads the outer
     * MaterialAdapter_record_location and calls the activity's OperationAmendTime and
     * startActivity from its row click handlers.
     */
    public class MaterialAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        List<Wrongword> list = null;

        /**
         * The adapter keeps the caller's list itself, not a copy. Later changes to that list show
         * up on the next redraw.
         */
        public MaterialAdapter(Context con, List<Wrongword> addlist) {
            this.context = con;
            // 获取数据
            list = addlist;
        }

        @Override
        public int getCount() {
            // The count includes the header rows that getList inserted, so it can be larger than
            // the number of words.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Fetches an inflater from the adapter's context and stores it in the adapter's
                // own field; the activity's static inflater is left alone.
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.item_weong_wordnew, parent, false);
                viewHolder.swipe_lay_top = (LinearLayout) view.findViewById(R.id.swipe_lay_top);

                viewHolder.item_information = (LinearLayout) view
                        .findViewById(R.id.item_information);
                viewHolder.item_weong_titie = (LinearLayout) view
                        .findViewById(R.id.item_weong_titie);
                viewHolder.swipe_lay_top_item = (LinearLayout) view
                        .findViewById(R.id.swipe_lay_top_item);
                viewHolder.text_gradename = (TextView) view.findViewById(R.id.text_gradename);
                viewHolder.imageView_review = (ImageView) view.findViewById(R.id.imageView_review);
                viewHolder.textView_word = (TextView) view.findViewById(R.id.textView_word);
                viewHolder.textView_desc = (TextView) view.findViewById(R.id.textView_desc);
                viewHolder.wrong_review_image = (ImageView) view
                        .findViewById(R.id.wrong_review_image);

                viewHolder.item_lin_master = (LinearLayout) view
                        .findViewById(R.id.item_lin_master);
                viewHolder.view_background_line = view.findViewById(R.id.view_background_line);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Resets the row to the word-row state: divider shown, word part shown, title and
            // information panel hidden.
            viewHolder.view_background_line.setVisibility(View.VISIBLE);
            viewHolder.item_information.setVisibility(View.GONE);
            viewHolder.item_weong_titie.setVisibility(View.GONE);
            viewHolder.swipe_lay_top.setVisibility(View.VISIBLE);
            // A row with a name is drawn as a word. A row without one becomes a unit title when it
            // has a termName. For example, name "cat" gives a word row; the header items from
            // getList have a null name and become title rows; name "" with termName "U1" gives a
            // title; name "" with no termName gives a blank word row.
            if ((list.size() - 1) >= position) {
                // 有单词名称时显示单词，否则作为单元标题显示
                if (list.get(position).name != null && (list.get(position).name.length() != 0
                        || list.get(position).termName == null || list.get(position).termName
                                .length() == 0)) {
                    viewHolder.textView_word.setText(list.get(position).name);
                    viewHolder.textView_desc.setText(list.get(position).meaning);
                    // Picasso loads the small image from the imageSmall URL into the row's
                    // picture.
                    Picasso.with(context).load(list.get(position).imageSmall)
                            .into(viewHolder.imageView_review);
                    // skilled values "1" to "5" pick level_1 to level_5. Any other value, such as
                    // "0" or "9", shows level_0.
                    if (list.get(position).skilled.equals("1")) {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_1);
                    } else if (list.get(position).skilled.equals("2")) {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_2);
                    } else if (list.get(position).skilled.equals("3")) {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_3);
                    } else if (list.get(position).skilled.equals("4")) {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_4);
                    } else if (list.get(position).skilled.equals("5")) {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_5);
                    } else {
                        viewHolder.wrong_review_image.setImageResource(R.drawable.level_0);
                    }

                } else {
                    // A title row hides the divider and the word part. Its no-op click listener
                    // makes the title clickable, so a tap on it does nothing.
                    viewHolder.item_weong_titie.setVisibility(View.VISIBLE);
                    viewHolder.view_background_line.setVisibility(View.GONE);
                    viewHolder.text_gradename.setText(list.get(position).termName);
                    viewHolder.swipe_lay_top.setVisibility(View.GONE);
                    viewHolder.item_weong_titie.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                        }
                    });

                }
            }

            // Runs for both kinds of row. Type "C" hides the picture, and the detail screen gets
            // "sound" = "C" for the same type.
            if (list.get(position).type != null && list.get(position).type.length() > 0
                    && list.get(position).type.equals("C")) {
                viewHolder.imageView_review.setVisibility(View.GONE);

            } else {
                viewHolder.imageView_review.setVisibility(View.VISIBLE);
            }

            // The information panel opens only on the row whose index equals
            // MaterialAdapter_record_location, and the title is hidden on that row.
            if (MaterialAdapter_record_location != -1
                    && MaterialAdapter_record_location == position) {
                viewHolder.item_information.setVisibility(View.VISIBLE);
                viewHolder.item_weong_titie.setVisibility(View.GONE);
            }

            // The time is recorded first with the flag false. Then, for a named item and with a
            // network, it is recorded again with the flag true and the word's detail screen opens.
            // The name check stops header items, which have no name, from opening anything.
            viewHolder.swipe_lay_top_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (PublicMethods.isFastDoubleClick()) {

                    } else {
                        AppConstants.boolean_review_Main = false;
                        OperationAmendTime();
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { 
                            PublicMethods.showToast(Activity_wrong_word_All.this,
                                    getResources().getString(R.string.Please_check));
                        } else {

                            if ((list.size() - 1) >= position) {
                                if (list.get(position).name != null
                                        && list.get(position).name.length() > 0) {

                                    AppConstants.boolean_review_Main = true;

                                    OperationAmendTime();
                                    // The detail screen gets the word id, this module's id and
                                    // "wrong_word_details" = "no".
                                    Intent i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list.get(position).id);
                                    i.putExtra("moduleId", AppConstants.moduleId11);
                                    i.putExtra("wrong_word_details", "no");

                                    // Putting the literal first means a null type simply adds no
                                    // "sound" extra.
                                    if ("C".equals(list.get(position).type)) {
                                        i.putExtra("sound", "C");
                                    } 
                                    startActivity(i);
                                }
                            }
                        }
                    }
                }
            });

            // Opens a dialog that shows the word's skill level, for named items only and with a
            // network.
            viewHolder.item_lin_master.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (PublicMethods.isFastDoubleClick()) {

                    } else {
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { 
                            PublicMethods.showToast(Activity_wrong_word_All.this,
                                    getResources().getString(R.string.Please_check));
                        } else {
                            if ((list.size() - 1) >= position) {
                                if (list.get(position).name != null
                                        && list.get(position).name.length() > 0) {
                                    AppConstants.boolean_review_Main = false;

                                    OperationAmendTime();
                                    final Dialog d = new Dialog(context);
                                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    d.setCanceledOnTouchOutside(true);
                                    d.setCancelable(true);
                                    d.setContentView(R.layout.dialog_wrong_word_master);
                                    
                                    d.show();
                                    TextView tv_dialog_weong_title = (TextView) d
                                            .findViewById(R.id.tv_dialog_weong_title);
                                    TextView btn_dialog_wrong_ok = (TextView) d
                                            .findViewById(R.id.btn_dialog_wrong_ok);
                                    ImageView image_dialog_wrong_master = (ImageView) d
                                            .findViewById(R.id.image_dialog_wrong_master);

                                    // Uses the same skilled-to-icon mapping as the row icon in
                                    // getView.
                                    if (list.get(position).skilled.equals("1")) {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_1);
                                    } else if (list.get(position).skilled.equals("2")) {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_2);
                                    } else if (list.get(position).skilled.equals("3")) {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_3);
                                    } else if (list.get(position).skilled.equals("4")) {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_4);
                                    } else if (list.get(position).skilled.equals("5")) {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_5);
                                    } else {
                                        image_dialog_wrong_master.setImageResource(R.drawable.level_0);
                                    }
                                    // The skilled string is put into the prompt's format
                                    // placeholder; for example "3" fills the resource's %s.
                                    tv_dialog_weong_title.setText(String.format(getResources()
                                            .getString(R.string.Activity_wrong_word_prompt),
                                            list.get(position).skilled));

                                    // OK only closes the dialog; the word and the list stay
                                    // unchanged.
                                    btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if (PublicMethods.isFastDoubleClick()) {

                                            } else {

                                                d.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });

            return view;
        }

        /**
         * Holds a row's child views, looked up once when the row is inflated, so reused rows skip
         * findViewById.
         */
        class ViewHolder {
            LinearLayout item_information, item_weong_titie, swipe_lay_top, swipe_lay_top_item, item_lin_master;
            TextView textView_word, textView_desc, text_gradename;
            ImageView imageView_review, wrong_review_image;
            View view_background_line;

        }
    }

    /**
     * The first of the two tasks that onResume chains. It reads the day's "total" and "finish"
     * values, and its onPostExecute always starts ReviewListTask, so the list still loads when
     * this request fails.
     */
    public class WrongProgressTask extends AsyncTask<Void, Void, Void> {
        String success = "";
        // 今天要学习的总词量
        String total = "";
        String finish = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // http地址
            String Url = AppConstants.MAIN_URL + "english/dailyTask";
            // The request sends no form body; the session travels only in the Cookie header.
            HttpPost getMethod = new HttpPost(Url);

            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", session); // 设置cookie
                HttpResponse response = null;
                response = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);
                // total and finish are read only when "success" is the string "true". Otherwise
                // both stay "".
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                if (success.equals("true")) {
                    if (jo.has("total")) {
                        total = jo.getString("total");
                    }
                    if (jo.has("finish")) {
                        finish = jo.getString("finish");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
          
            // Only when both values came back is finish stored for the Immediately_learn handler
            // and the button recolored, with one color for "0" and another for any other value.
            // Otherwise the previous stored value and background stay as they were.
            if ((total != null && total.length() > 0) && (finish != null && finish.length() > 0)) {
                AppConstants.dialog_review_Main_finish = finish;
                if (finish.equals("0")) {
                    Immediately_learn.setBackgroundColor(Color.parseColor("#47A0E7"));
                } else {
                    Immediately_learn.setBackgroundColor(Color.parseColor("#ADADAD"));
                }
            }
            // Starting the list load here makes the two requests run one after the other, never at
            // the same time.
            new ReviewListTask(Activity_wrong_word_All.this, session).execute();
        }

    }

    /**
     * Inserts a header item (only termName set) before each run of items from a new unit, changing
     * the given list in place and returning that same list. The caller must pass a non-empty list.
     * If the first item's termName is null, unitname stays "" and no headers are added at all.
     */
    public List<Wrongword> getList(List<Wrongword> list) {
        String unitname = "";
        if (list.get(0).termName != null) {
            Wrongword c = new Wrongword();
            c.termName = list.get(0).termName;
            unitname = list.get(0).termName;
            list.add(0, c);
        }
        // The list grows while this loop runs. After a header is inserted at i, the next index
        // holds the item that caused it, which now matches unitname, so each unit gets one header.
        // For example [A(u1), B(u1), C(u2)] becomes [H(u1), A, B, H(u2), C]. Items with a blank
        // termName neither start nor end a unit.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).termName == null || list.get(i).termName.length() <= 0
                    || unitname == null || unitname.length() <= 0
                    || list.get(i).termName.equals(unitname)) {
            } else {
                Wrongword c = new Wrongword();
                c.termName = list.get(i).termName;
                unitname = list.get(i).termName;
                list.add(i, c);
            }
        }

        return list;
    }

    /**
     * Loads the full not-mastered list. Its constructor clears download_complete and its
     * onPostExecute sets it again, which gates the header button's handler.
     */
    public class ReviewListTask extends AsyncTask<Void, Void, Void> {
        Context c;
        String jsessionid;

        public ReviewListTask(Context con, String jsessionid) {
            this.c = con;
            this.jsessionid = jsessionid;
            download_complete = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Replaces the outer list with the parser's result. The null checks in onPostExecute
            // cover a null result.
            list = JsonParser.getWrong_WordList(jsessionid, "no_master");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Set even when the list is empty or null, so the header button works once any load
            // has finished.
            download_complete = true;

            // list_mastered is first pointed at the raw list and, when there are items, at
            // getList's result, which is the same object.
            list_mastered = list;
            // The review button becomes visible only now, after its color may have been set by
            // WrongProgressTask.
            Immediately_learn.setVisibility(View.VISIBLE);

            lin_progressBarspin.setVisibility(View.GONE);
            if (list != null && list.size() > 0) {
                // The count is taken before getList adds headers. For example, 5 words in 2 units
                // show 5, while the adapter gets 7 rows.
                wrong_tv.setText(String.format(
                        getResources().getString(R.string.Activity_wrong_word_All_Wrong_number),
                        list.size()));
                if (list != null && list.size() > 0) {
                    lin_wrong_word.setVisibility(View.VISIBLE);
                    lin_no_wrong_word.setVisibility(View.GONE);
                    list_mastered = getList(list);
                    MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
                            list_mastered);
                    list_wrong.setAdapter(MaterialAdapter);
                } else {
                    lin_wrong_word.setVisibility(View.GONE);
                    lin_no_wrong_word.setVisibility(View.VISIBLE);
                    tv_no_wrong_word.setText(getResources().getString(
                            R.string.Activity_wrong_word_All_no_word));
                }
            } else {
                // A null or empty result hides the list area and shows the empty-state message.
                lin_wrong_word.setVisibility(View.GONE);
                lin_no_wrong_word.setVisibility(View.VISIBLE);
                tv_no_wrong_word.setText(getResources().getString(
                        R.string.Activity_wrong_word_All_no_word));
            }
        }
    }

    /**
     * Each return to this screen resets it to the loading state and runs the chained
     * WrongProgressTask and ReviewListTask again.
     */
    @Override
    protected void onResume() {
        download_complete = false;
        Immediately_learn.setVisibility(View.GONE);
        lin_progressBarspin.setVisibility(View.VISIBLE);
        // The search box is cleared because the reload rebinds the full list, which would not
        // match an old search term.
        ed_first_name.setText("");
        new WrongProgressTask().execute();
        AppConstants.boolean_review_Main = true;
        
        OperationAmendTime();
      
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Stops module time tracking with the same moduleId11 that OperationAmendTime passes.
        Multiple_modules_time.onStop(AppConstants.moduleId11, Activity_wrong_word_All.this);
        super.onStop();
    }

    // 拦截物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here. Unlike the header arrow, it needs no
        // network and records no time. Key repeats and other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 监控/拦截/屏蔽返回键
            AppConstants.boolean_review_Main = false;
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 记录用户在该模块停留的时间
     */
    private void OperationAmendTime() {
       // Each caller in this class sets AppConstants.boolean_review_Main just before calling this.
       Multiple_modules_time.OperationAmendTime(AppConstants.moduleId11,
                Activity_wrong_word_All.this);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // An Enter key-down from any view is handled here and returns true, so the focused view,
        // the search box included, never receives it. Key-up and all other keys go to the base
        // class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 回车键
            ed_first_name.setCursorVisible(false);// 设置手动无光标
            //收起软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // The same logic as the search icon, except that the network is checked first and a
            // missing network only shows a toast.
            if (NetWorkUtils.hasInternet(Activity_wrong_word_All.this)) { // 如果有网络
                AppConstants.boolean_review_Main = false;
                OperationAmendTime();
                String word = ed_first_name.getText().toString();
                // An empty box rebinds the full grouped list. Any text gets a fresh list_search
                // and a new SearchqueryTask.
                if (!(word.length() > 0) || word == null) {

                    if (list_mastered != null && list_mastered.size() > 0) {
                        MaterialAdapter = new MaterialAdapter(Activity_wrong_word_All.this,
                                list_mastered);
                        list_wrong.setAdapter(MaterialAdapter);
                    }

                } else {
                  
                    list_search = new ArrayList<Wrongword>();
                    new SearchqueryTask(word).execute();
                }
            } else {
                PublicMethods.showToast(Activity_wrong_word_All.this,
                        getResources().getString(R.string.Please_check));
            }

            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }
}
