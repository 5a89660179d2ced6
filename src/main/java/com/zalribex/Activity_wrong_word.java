/*
 * Shows the list of words the server returns for type master, grouped under unit title rows, and
 * lets the user search it, see a word's level, open a word's details, send an add or del request
 * for one word, or clear the whole list. onCreate starts ReviewListTask, which fills list; a copy
 * run through getList gains a title row before each run of equal termName values, becomes
 * list_mastered and is drawn by MaterialAdapter. SearchqueryTask swaps in a flat result list.
 * RemovewordTask sends a move request and then rebuilds list_mastered from list, minus the
 * affected id. The tasks and the adapter share list, list_mastered, list_search, download_complete
 * and the expanded-row index MaterialAdapter_record_location.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Uses members inherited from ActivityBase and not declared here: the header views textViewheader,
 * textViemastered and imageViewback, the RelativeLayoutwrapper container and startBlicking, which
 * gives the tap animation.
 */
public class Activity_wrong_word extends ActivityBase {

    /**
     * Read from SharedPreferences in onCreate and empty when no jid is stored; both network tasks
     * send it as the jsessionid value and as the raw Cookie header.
     */
    String session = "";
    ImageView wrong_image_search;    //搜索
    ImageView wrong_image_delete;    //删除
    EditText ed_first_name;    //搜索输入框

    CustomListView list_wrong;    //已掌握的生词
    /**
     * Header-free word list from ReviewListTask; RemovewordTask deletes from it by id and the
     * count text uses its size, so getList is only ever given copies of it, never the list itself.
     */
    public List<Wrongword> list;    //解析之前数据
    /**
     * Display copy of list with unit title rows added by getList; it is shown again when a search
     * finds nothing or is run with empty text.
     */
    public List<Wrongword> list_mastered;    //解析之后结果

    /**
     * Set in onCreate from this activity and used only to inflate the screen layout;
     * MaterialAdapter fetches its own inflater.
     */
    private static LayoutInflater inflater = null;

    TextView wrong_tv;
    RelativeLayout Immediately_learn;    //立即学习

    LinearLayout lin_progressBarspin;
    LinearLayout lin_no_wrong_word, lin_wrong_word;
    TextView tv_no_wrong_word;

    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = this.getLayoutInflater();

        // Inflated without a parent and then added to the base class wrapper, so the findViewById
        // calls below find the views of this layout.
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_wrong_word_allnew, null);
        RelativeLayoutwrapper.addView(relativeLayout);

        textViewheader.setText(getResources().getString(R.string.mastered));
        // textViemastered is turned into the clear-all button, whose click handler is set below.
        textViemastered.setVisibility(View.VISIBLE);
        textViemastered.setText(getResources().getString(R.string.Activity_wrong_word_remove));

        list = new ArrayList<Wrongword>();

        // The session id comes from the private SESSION preferences under key jid.
        SharedPreferences sh = getSharedPreferences("SESSION", MODE_PRIVATE);
        session = sh.getString("jid", "");

        list_wrong = (CustomListView) findViewById(R.id.list_wrong);

        Immediately_learn = (RelativeLayout) findViewById(R.id.Immediately_learn);
        // Immediately_learn is hidden for good on this screen.
        Immediately_learn.setVisibility(View.GONE);

        wrong_image_search = (ImageView) findViewById(R.id.wrong_image_search);
        wrong_image_delete = (ImageView) findViewById(R.id.wrong_image_delete);

        ed_first_name = (EditText) findViewById(R.id.ed_first_name);

        lin_progressBarspin = (LinearLayout) findViewById(R.id.lin_progressBarspin);
        // The spinner stays up until ReviewListTask.onPostExecute hides it.
        lin_progressBarspin.setVisibility(View.VISIBLE);

        lin_no_wrong_word = (LinearLayout) findViewById(R.id.lin_no_wrong_word);
        tv_no_wrong_word = (TextView) findViewById(R.id.tv_no_wrong_word);
        lin_wrong_word = (LinearLayout) findViewById(R.id.lin_wrong_word);
        lin_wrong_word.setVisibility(View.VISIBLE);
        lin_no_wrong_word.setVisibility(View.GONE);

        wrong_tv = (TextView) findViewById(R.id.wrong_tv);

        ed_first_name.setCursorVisible(false);    //设置输入框不可有光标

        // Cleared before the first fetch so the clear-all handler refuses to act until
        // ReviewListTask has finished; the task's constructor clears it again.
        download_complete = false;
        new ReviewListTask(Activity_wrong_word.this, session).execute();

        textViemastered.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler in this class is wrapped in PublicMethods.isFastDoubleClick, so a
                // tap it flags is ignored.
                if (!PublicMethods.isFastDoubleClick()) {
                    textViemastered.startAnimation(startBlicking());
                    // User actions here set AppConstants.boolean_review_Main and call
                    // OperationAmendTime; only leaving the screen and opening word details set the
                    // flag to true, all other actions set it to false.
                    AppConstants.boolean_review_Main = false;
                    OperationAmendTime();
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                        PublicMethods.showToast(Activity_wrong_word.this, getResources().getString(R.string.Please_check));
                    } else if (download_complete) {
                        if (list != null && list.size() > 0) {
                            // A zero delay still queues the dialog on the main thread, so it is
                            // built after this click handler returns.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    final Dialog d = new Dialog(Activity_wrong_word.this);
                                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    d.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(Color.TRANSPARENT));
                                    d.setCanceledOnTouchOutside(true);
                                    d.setCancelable(true);
                                    d.setContentView(R.layout.dialog_wrong_word);
                                    d.show();

                                    TextView tv_dialog_weong_title = (TextView) d.findViewById(R.id.tv_dialog_weong_title);
                                    ImageView btn_dialog_wrong_no = (ImageView) d.findViewById(R.id.btn_dialog_wrong_no);
                                    ImageView btn_dialog_wrong_ok = (ImageView) d.findViewById(R.id.btn_dialog_wrong_ok);

                                    tv_dialog_weong_title.setText(getResources().getString(R.string.Activity_wrong_word_remove_master));

                                    btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!PublicMethods.isFastDoubleClick()) {
                                                d.dismiss();
                                            }
                                        }
                                    });
                                    btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!PublicMethods.isFastDoubleClick()) {
                                                d.dismiss();
                                                // The pair "-1","-1" means clear all;
                                                // RemovewordTask.onPostExecute checks for exactly
                                                // this pair to empty list and show the empty state.
                                                new RemovewordTask(Activity_wrong_word.this, "-1", "-1").execute();
                                            }
                                        }
                                    });
                                }
                            }, 0);
                        } else {
                            PublicMethods.showToast(Activity_wrong_word.this, getResources().getString(R.string.Activity_wrong_word_Without_this_word));
                        }

                    } else {
                        PublicMethods.showToast(Activity_wrong_word.this, getResources().getString(R.string.Activity_wrong_word_later));
                    }
                }

            }
        });

        //返回
        imageViewback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    // Unlike the hardware back key in onKeyDown, this button only leaves the
                    // screen when NetWorkUtils reports a connection.
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                        PublicMethods.showToast(Activity_wrong_word.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        AppConstants.boolean_review_Main = true;
                        Activity_wrong_word.this.finish();
                    }
                }

            }
        });

        //EditText弹出光标
        ed_first_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    // The cursor shows only after the field is tapped; the search paths hide it
                    // again.
                    ed_first_name.setCursorVisible(true);
                }

            }
        });
        //点击搜索按钮
        wrong_image_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    wrong_image_search.startAnimation(startBlicking());
                    ed_first_name.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the search so the result list is not covered.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(Activity_wrong_word.this.getCurrentFocus().getWindowToken(), 0);
                    }
                    if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                        PublicMethods.showToast(Activity_wrong_word.this,
                                getResources().getString(R.string.Please_check));
                    } else {
                        AppConstants.boolean_review_Main = false;
                        OperationAmendTime();

                        // The text is used as typed, without trimming, so a few spaces count as a
                        // search word and are sent to the server.
                        String word = ed_first_name.getText().toString();
                        if (word.length() > 0 && word != null) {
                            // Replaced before each search so earlier results are dropped.
                            // SearchqueryTask takes it at its start and appends to it from its
                            // background thread.
                            list_search = new ArrayList<Wrongword>();
                            new SearchqueryTask(word).execute();
                        } else {//最初按照返回的数据进行显示
                            // Empty text restores the grouped list; if list_mastered is null or
                            // empty, the current adapter stays in place.
                            if (list_mastered != null && list_mastered.size() > 0) {
                                MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                                list_wrong.setAdapter(MaterialAdapter);
                            }
                        }
                    }
                }
            }
        });

        //点击删除按钮
        wrong_image_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    wrong_image_delete.startAnimation(startBlicking());
                    ed_first_name.setText("");
                }
            }

        });

    }


    //将返回的数据list增加单元字段组成新的list
    public List<Wrongword> getList(List<Wrongword> wordList) {

        String unitname = "";
        // No copy is made: rows are inserted into the caller's list, which is why both callers
        // pass a fresh copy of list.
        List<Wrongword> compilationList = wordList;

        // The first title row is added only when the first word has a termName; otherwise unitname
        // stays empty and the loop below adds no title rows at all.
        if (compilationList.get(0).termName != null) {

            Wrongword c = new Wrongword();

            c.termName = compilationList.get(0).termName;

            // A title row carries only termName; its null name is what getView uses to draw it as
            // a unit title rather than a word.
            c.id = null;
            c.name = null;
            c.meaning = null;
            c.imageSmall = null;

            unitname = compilationList.get(0).termName;

            compilationList.add(0, c);
        }


        // size() is read on each pass, so the loop also visits the rows it inserts. After an
        // insert at i, the word moves to i+1, where its termName now equals unitname, so each
        // change of unit adds exactly one title row.
        for (int i = 0; i < compilationList.size(); i++) {

            // Rows with a null or empty termName never start a new group and stay under the
            // current title.
            if (compilationList.get(i).termName != null && compilationList.get(i).termName.length() > 0
                    && unitname != null && unitname.length() > 0) {
                if (!compilationList.get(i).termName.equals(unitname)) {
                    Wrongword c = new Wrongword();
                    c.termName = compilationList.get(i).termName;
                    unitname = compilationList.get(i).termName;
                    compilationList.add(i, c);
                }
            }

        }
        return compilationList;
    }

    @Override
    public void onResume() {
        // These calls bracket the visible period of this screen, with moduleId11 as the module
        // key, for Multiple_modules_time; OperationAmendTime reports to it on user actions in
        // between.
        Multiple_modules_time.onResume(AppConstants.moduleId11,Activity_wrong_word.this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Multiple_modules_time.onStop(AppConstants.moduleId11,Activity_wrong_word.this);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, finishes the screen, and it returns
        // true so the event goes no further; all other keys go to the base class.
        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            AppConstants.boolean_review_Main = true;
            Activity_wrong_word.this.finish();

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    //支持多个Moudle学习时间统计
    private void OperationAmendTime() {
        // Every user action on this screen calls this with the same module id used in onResume and
        // onStop.
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId11,Activity_wrong_word.this);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // An Enter press runs the same search as the search button and returns true, so the key
        // never reaches the EditText; the Enter release and all other keys go through super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
            ed_first_name.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(Activity_wrong_word.this.getCurrentFocus().getWindowToken(), 0);
            }
            if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                PublicMethods.showToast(Activity_wrong_word.this,
                        getResources().getString(R.string.Please_check));
            } else {
                AppConstants.boolean_review_Main = false;
                OperationAmendTime();

                String word = ed_first_name.getText().toString();
                // As with the search button, a fresh list_search is set before the task is built,
                // because the task takes it as its own result list.
                if (word.length() > 0 && word != null) {
                    list_search = new ArrayList<Wrongword>();
                    new SearchqueryTask(word).execute();
                } else {//最初按照返回的数据进行显示
                    if (list_mastered != null && list_mastered.size() > 0) {
                        MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                        list_wrong.setAdapter(MaterialAdapter);
                    }
                }
            }

            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }


    /**
     * Holds the views of one recycled row so getView does not call findViewById again for
     * convertView.
     */
    class ViewHolder {
        ImageView item_weong_lookflash, item_weong_idonot, item_weong_remove;
        LinearLayout item_lin_master;
        LinearLayout swipe_lay_top, item_information, item_weong_titie, swipe_lay_top_item;
        ImageView imageView_review, wrong_review_image;
        View view_background_line;
        TextView textView_word, textView_desc;
        TextView text_gradename;
    }

    /**
     * Replaced every time the shown rows change; SearchqueryTask, RemovewordTask, ReviewListTask
     * and the search handlers each build a new one instead of updating the old one.
     */
    MaterialAdapter MaterialAdapter;
    /**
     * Position of the single expanded row in the current adapter list, or -1 when none. A new
     * adapter and RemovewordTask reset it.
     */
    public int MaterialAdapter_record_location = -1;

    /**
     * Draws either list_mastered, with title rows, or a flat search result list. Its list field
     * hides the activity's list, so inside this class list means the adapter's own rows. Taps on a
     * word row expand it, and the expanded row shows the action buttons.
     */
    public class MaterialAdapter extends BaseAdapter {

        List<Wrongword> list;
        Context context;
        LayoutInflater inflater;

        public MaterialAdapter(Context con, List<Wrongword> addlist) {
            context = con;
            list = addlist;
            MaterialAdapter_record_location = -1;
        }

        @Override
        public int getCount() {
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
            View v = convertView;
            // A recycled convertView keeps its holder in the tag; only a new view is inflated and
            // looked up.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_weong_wordnew, parent, false);
                holder.swipe_lay_top = (LinearLayout) v.findViewById(R.id.swipe_lay_top);
                holder.item_information = (LinearLayout) v.findViewById(R.id.item_information);
                holder.item_weong_titie = (LinearLayout) v.findViewById(R.id.item_weong_titie);
                holder.swipe_lay_top_item = (LinearLayout) v.findViewById(R.id.swipe_lay_top_item);
                holder.text_gradename = (TextView) v.findViewById(R.id.text_gradename);

                holder.imageView_review = (ImageView) v.findViewById(R.id.imageView_review);

                holder.textView_word = (TextView) v.findViewById(R.id.textView_word);
                holder.textView_desc = (TextView) v.findViewById(R.id.textView_desc);

                holder.wrong_review_image = (ImageView) v.findViewById(R.id.wrong_review_image);

                holder.item_weong_lookflash = (ImageView) v.findViewById(R.id.item_weong_lookflash);
                holder.item_weong_idonot = (ImageView) v.findViewById(R.id.item_weong_idonot);
                holder.item_weong_remove = (ImageView) v.findViewById(R.id.item_weong_remove);

                holder.item_lin_master = (LinearLayout) v.findViewById(R.id.item_lin_master);

                holder.view_background_line = v.findViewById(R.id.view_background_line);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Every row is reset to the plain word layout first, because a recycled view may still
            // carry the title or expanded state of another position.
            holder.view_background_line.setVisibility(View.VISIBLE);
            holder.item_information.setVisibility(View.GONE);
            holder.item_weong_titie.setVisibility(View.GONE);
            holder.swipe_lay_top.setVisibility(View.VISIBLE);

            // This bounds check is the same as position < list.size().
            if (!(list.size() - 1 < position)) {
                // A row is a title when name is null, as getList makes them, or when name is empty
                // while termName is not; all other rows are drawn as words.
                if (!(list.get(position).name == null ||
                        (list.get(position).name.length() == 0 && list.get(position).termName != null
                                && list.get(position).termName.length() > 0))) {
                    holder.textView_word.setText(list.get(position).name);
                    holder.textView_desc.setText(list.get(position).meaning);

                    // skilled "1" to "5" picks level_1 to level_5; any other value, such as "0" or
                    // "7", shows level_0.
                    if (list.get(position).skilled.equals("1")) {
                        holder.wrong_review_image.setImageResource(R.drawable.level_1);
                    } else if (list.get(position).skilled.equals("2")) {
                        holder.wrong_review_image.setImageResource(R.drawable.level_2);
                    } else if (list.get(position).skilled.equals("3")) {
                        holder.wrong_review_image.setImageResource(R.drawable.level_3);
                    } else if (list.get(position).skilled.equals("4")) {
                        holder.wrong_review_image.setImageResource(R.drawable.level_4);
                    } else if (list.get(position).skilled.equals("5")) {
                        holder.wrong_review_image.setImageResource(R.drawable.level_5);
                    } else {
                        holder.wrong_review_image.setImageResource(R.drawable.level_0);
                    }
                    // Picasso loads imageSmall into the row's picture, which is later hidden for
                    // type C rows.
                    Picasso.with(context)
                            .load(list.get(position).imageSmall)
                            .into(holder.imageView_review);

                } else {
                    holder.item_weong_titie.setVisibility(View.VISIBLE);
                    holder.text_gradename.setText(list.get(position).termName);
                    // Title rows hide the word part and the divider line, so only the unit name
                    // shows.
                    holder.swipe_lay_top.setVisibility(View.GONE);
                    holder.view_background_line.setVisibility(View.GONE);
                    // The empty listener makes title rows take taps without doing anything.
                    holder.item_weong_titie.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
            // Applied to title rows too; their type is unset, so the picture view is made visible,
            // but it sits inside the hidden word part.
            if (list.get(position).type != null && list.get(position).type.length() > 0
                    && list.get(position).type.equals("C")) {
                holder.imageView_review.setVisibility(View.GONE);
            } else {
                holder.imageView_review.setVisibility(View.VISIBLE);
            }
            // Each row gets the grey background here, and only the expanded row is then switched
            // to blue below.
            holder.swipe_lay_top.setBackgroundColor(0xFFF5F5F5);

            // Only the row whose position equals the stored index shows its action panel, so at
            // most one row is expanded.
            if (MaterialAdapter_record_location != -1 && MaterialAdapter_record_location == position) {
                holder.item_information.setVisibility(View.VISIBLE);
                holder.item_weong_titie.setVisibility(View.GONE);
                holder.swipe_lay_top.setBackgroundColor(0xFF1CB0F6);
            }

            // Toggles expansion using the current visibility of the panel: a tap on row 4 while
            // row 2 is open stores 4, and notifyDataSetChanged redraws both rows, closing row 2; a
            // second tap on row 4 stores -1. Title rows, with no name, are ignored.
            holder.swipe_lay_top_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        AppConstants.boolean_review_Main = false;
                        OperationAmendTime();
                        if (!(list.size() - 1 < position)) {
                            if (list.get(position).name != null && list.get(position).name.length() > 0) {
                                if (holder.item_information.getVisibility() == View.GONE) {
                                    MaterialAdapter_record_location = position;
                                } else {
                                    MaterialAdapter_record_location = -1;
                                }
                                MaterialAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            // Shows a dialog with the word's level picture and a prompt built from skilled; unlike
            // the three buttons below, it works whether or not the row is expanded.
            holder.item_lin_master.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                            PublicMethods.showToast(Activity_wrong_word.this,
                                    getResources().getString(R.string.Please_check));
                        } else {
                            if (!(list.size() - 1 < position)) {
                                if (list.get(position).name != null && list.get(position).name.length() > 0) {
                                    AppConstants.boolean_review_Main = false;
                                    OperationAmendTime();

                                    final Dialog d = new Dialog(context);
                                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    d.setCanceledOnTouchOutside(true);
                                    d.setCancelable(true);
                                    d.setContentView(R.layout.dialog_wrong_word_master);
                                    d.show();

                                    final TextView tv_dialog_weong_title = (TextView) d.findViewById(R.id.tv_dialog_weong_title);
                                    final TextView btn_dialog_wrong_ok = (TextView) d.findViewById(R.id.btn_dialog_wrong_ok);
                                    ImageView image_dialog_wrong_master = (ImageView) d.findViewById(R.id.image_dialog_wrong_master);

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
                                    // The raw skilled string is put into the prompt, so "3" gives
                                    // the prompt with 3 in it.
                                    tv_dialog_weong_title.setText(String
                                            .format(getResources().getString(R.string.Activity_wrong_word_prompt), list.get(position).skilled));

                                    btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!PublicMethods.isFastDoubleClick()) {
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
            // This button and the two after it act only while some row is expanded, and they use
            // their own row's position, not the stored index.
            holder.item_weong_lookflash.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                            PublicMethods.showToast(Activity_wrong_word.this, getResources().getString(R.string.Please_check));
                        } else {
                            if (!(list.size() - 1 < position)) {
                                if (list.get(position).name != null && list.get(position).name.length() > 0) {
                                    if (MaterialAdapter_record_location != -1) {
                                        // Opening details is the only row action that sets
                                        // boolean_review_Main to true.
                                        AppConstants.boolean_review_Main = true;
                                        OperationAmendTime();

                                        // The detail screen gets the word id, this module's id and
                                        // "no" for wrong_word_details; type C words also get sound
                                        // "C".
                                        Intent i = new Intent(Activity_wrong_word.this, Activity_Word_Detail.class);
                                        i.putExtra("wordid", list.get(position).id);
                                        i.putExtra("moduleId", AppConstants.moduleId11);
                                        i.putExtra("wrong_word_details", "no");
                                        if ("C".equals(list.get(position).type)) {
                                            i.putExtra("sound", "C");
                                        }
                                        startActivity(i);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            holder.item_weong_idonot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                            PublicMethods.showToast(Activity_wrong_word.this,
                                    getResources().getString(R.string.Please_check));
                        } else {
                            if (!(list.size() - 1 < position)) {
                                if (list.get(position).name != null && list.get(position).name.length() > 0) {
                                    if (MaterialAdapter_record_location != -1) {
                                        AppConstants.boolean_review_Main = false;
                                        OperationAmendTime();

                                        final Dialog d = new Dialog(context);
                                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        d.setCanceledOnTouchOutside(true);
                                        d.setCancelable(true);
                                        d.setContentView(R.layout.dialog_wrong_word);
                                        d.show();

                                        final TextView tv_dialog_weong_title = (TextView) d.findViewById(R.id.tv_dialog_weong_title);
                                        ImageView btn_dialog_wrong_no = (ImageView) d.findViewById(R.id.btn_dialog_wrong_no);
                                        ImageView btn_dialog_wrong_ok = (ImageView) d.findViewById(R.id.btn_dialog_wrong_ok);

                                        tv_dialog_weong_title.setText(getResources().getString(R.string.strengthen_practice));

                                        btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!PublicMethods.isFastDoubleClick()) {
                                                    d.dismiss();
                                                }
                                            }
                                        });
                                        btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!PublicMethods.isFastDoubleClick()) {
                                                    d.dismiss();
                                                    // Sends this word with type "add"; when the task
                                                    // finishes, the word is removed locally from list
                                                    // just as for a delete.
                                                    new RemovewordTask(Activity_wrong_word.this, list.get(position).id, "add").execute();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                }
            });
            holder.item_weong_remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        if (!NetWorkUtils.hasInternet(Activity_wrong_word.this)) {
                            PublicMethods.showToast(Activity_wrong_word.this,
                                    getResources().getString(R.string.Please_check));
                        } else {
                            if (!(list.size() - 1 < position)) {
                                if (list.get(position).name != null && list.get(position).name.length() > 0) {
                                    if (MaterialAdapter_record_location != -1) {
                                        AppConstants.boolean_review_Main = false;
                                        OperationAmendTime();

                                        final Dialog d = new Dialog(context);
                                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        d.setCanceledOnTouchOutside(true);
                                        d.setCancelable(true);
                                        d.setContentView(R.layout.dialog_wrong_word);
                                        d.show();

                                        final TextView tv_dialog_weong_title = (TextView) d.findViewById(R.id.tv_dialog_weong_title);
                                        ImageView btn_dialog_wrong_no = (ImageView) d.findViewById(R.id.btn_dialog_wrong_no);
                                        ImageView btn_dialog_wrong_ok = (ImageView) d.findViewById(R.id.btn_dialog_wrong_ok);

                                        tv_dialog_weong_title.setText(getResources().getString(R.string.Activity_wrong_word_remove_word));

                                        btn_dialog_wrong_no.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!PublicMethods.isFastDoubleClick()) {
                                                    d.dismiss();
                                                }
                                            }
                                        });
                                        btn_dialog_wrong_ok.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!PublicMethods.isFastDoubleClick()) {
                                                    d.dismiss();
                                                    // Sends this word with type "del"; the local list is
                                                    // rebuilt without it when the task finishes.
                                                    new RemovewordTask(Activity_wrong_word.this, list.get(position).id, "del").execute();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                }
            });
            return v;
        }
    }

    /**
     * True once ReviewListTask has finished, whatever it returned; the clear-all button reads it.
     */
    boolean download_complete = false;

    //第一次查询并下载所有单词list
    public class ReviewListTask extends
            AsyncTask<Void, Void, Void> {
        Context c;
        String jsessionid = "";

        public ReviewListTask(Context con, String jsessionid) {
            c = con;
            this.jsessionid = jsessionid;
            download_complete = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces list from the background thread with what JsonParser returns for type
            // master.
            list = JsonParser.getWrong_WordList(jsessionid, "master");//返回解析过的list
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Set even when nothing came back, so clear-all then shows the no-words toast instead
            // of the later toast.
            download_complete = true;

            lin_progressBarspin.setVisibility(View.GONE);
            if (list != null && list.size() > 0) {
                // The count uses list, before title rows are added, so it counts only words: 12
                // words in 3 units shows 12, while the view has 15 rows.
                wrong_tv.setText(String.format(getResources().getString(R.string.Activity_wrong_word_All_Wrong_number), list.size()));
                if (list != null && list.size() > 0) {
                    // A copy is made because getList inserts title rows into the list it is given,
                    // and list must stay free of them.
                    list_mastered = new ArrayList<Wrongword>();
                    for (int i = 0; i < list.size(); i++) {
                        list_mastered.add(list.get(i));
                    }
                    //将解析好的view 显示
                    list_mastered = getList(list_mastered);
                    MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                    list_wrong.setAdapter(MaterialAdapter);
                } else {
                    lin_wrong_word.setVisibility(View.GONE);
                    lin_no_wrong_word.setVisibility(View.VISIBLE);
                    tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
                }
            } else {
                lin_wrong_word.setVisibility(View.GONE);
                lin_no_wrong_word.setVisibility(View.VISIBLE);
                tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
            }

        }

    }


    /**
     * Result rows of the newest search; each search replaces it before its task is built.
     */
    public List<Wrongword> list_search;    //搜索数据

    public class SearchqueryTask extends
            AsyncTask<Void, Void, Void> {
        String success = "";

        String word = "";
        // This search's own list, so that a later search can't mix into it.
        List<Wrongword> found = list_search;

        public SearchqueryTask(String name) {

            word = name;

            // The constructor runs on the UI thread, so the spinner is shown before the request
            // starts.
            lin_progressBarspin.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The search is a form POST to listWrongWord with the word, type master and the
            // session.
            String Url = AppConstants.MAIN_URL + "english/listWrongWord";
            HttpPost httppost = new HttpPost(Url);

            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            formparams.add(new BasicNameValuePair("word", word));
            formparams.add(new BasicNameValuePair("type", "master"));
            formparams.add(new BasicNameValuePair("jsessionid", session));

            try {
                httppost.setHeader("X-Requested-With",
                        "XMLHttpRequest");
                httppost.setHeader("Content-Type",
                        "application/x-www-form-urlencoded; charset=utf-8");
                // The raw session string also goes in the Cookie header, as in RemovewordTask.
                httppost.setHeader("Cookie", session);

                httppost.setEntity(new UrlEncodedFormEntity(formparams,
                        "UTF-8"));

                HttpResponse response = AppConstants.httpclient
                        .execute(httppost);

                String result = EntityUtils.toString(response.getEntity());

                JSONObject jo = new JSONObject(result);

                // Rows are read only when results and totalCount are both present and totalCount
                // is above 0; otherwise found stays empty and the not-found branch runs.
                if (jo.has("results") && jo.has("totalCount") && jo.getInt("totalCount") > 0) {

                    JSONArray ja = jo.getJSONArray("results");
                    int n = ja.length();
                    for (int i = 0; i < n; i++) {
                        Wrongword c = new Wrongword();
                        JSONObject jobj = ja.getJSONObject(i);

                        // Keys missing from a result leave that field at its default in Wrongword.
                        if (jobj.has("id"))
                            c.id = jobj.getString("id");
                        if (jobj.has("name"))
                            c.name = jobj.getString("name");
                        if (jobj.has("meaning")) {
                            // Each pair of single quotes is dropped from the meaning, so it''s
                            // becomes its.
                            c.meaning = jobj.getString("meaning")
                                    .replace("''", "");
                        }
                        if (jobj.has("imageSmall"))
                            c.imageSmall = jobj.getString("imageSmall");
                        if (jobj.has("termName"))
                            c.termName = jobj.getString("termName");
                        if (jobj.has("skilled"))
                            c.skilled = jobj.getString("skilled");
                        if (jobj.has("status"))
                            c.status = jobj.getString("status");
                        if (jobj.has("type"))
                            c.type = jobj.getString("type");

                        // Rows go into this task's own list, not the list_search field, so a newer
                        // search started meanwhile keeps a separate list.
                        found.add(c);
                    }

                }
            } catch (Exception e) {

                // On any failure, the rows parsed before it stay in found and are still shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            lin_progressBarspin.setVisibility(View.GONE);
            // Results are shown flat, without getList, so they have no unit title rows; the new
            // adapter also closes any expanded row.
            if (found != null && found.size() > 0) {
                MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, found);
                list_wrong.setAdapter(MaterialAdapter);
            } else {
                PublicMethods.showToast(Activity_wrong_word.this, getResources().getString(R.string.Activity_wrong_word_There_no));
                // When nothing is found, the toast is followed by the full grouped list, if one
                // exists.
                if (list_mastered != null && list_mastered.size() > 0) {
                    MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                    list_wrong.setAdapter(MaterialAdapter);
                }
            }

        }
    }


    //移除，删除（move）
    public class RemovewordTask extends AsyncTask<Void, Void, Void> {
        Context c;
        String wordId = "";
        String type = "";

        public RemovewordTask(Context con, String wordId, String type) {
            c = con;
            this.type = type;
            this.wordId = wordId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All three values go in the query string of a POST with no body.
            String getUrl = AppConstants.MAIN_URL + "english/moveWrongWord?jsessionid=" + session + "&wordId=" + wordId + "&type=" + type;
            PublicMethods.Log("manman", "english/moveWrongWord?wordId=" + wordId + "&type=" + type);
            HttpPost getMethod = new HttpPost(getUrl);
            try {
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
                getMethod.setHeader("Cookie", session);
                HttpResponse responce = AppConstants.httpclient.execute(getMethod);
                String result = EntityUtils.toString(responce.getEntity());
                // The reply is only parsed and logged, and a body that is not JSON goes to the
                // catch block; onPostExecute runs in every case and does not read the reply.
                JSONObject jo = new JSONObject(result);
                PublicMethods.Log("manman", result);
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
            // Reset first because every branch below either builds a new adapter or hides the
            // list.
            MaterialAdapter_record_location = -1;

            // Clear-all empties list and shows the empty state.
            if (wordId.equals("-1") && type.equals("-1")) {
                list.clear();
                lin_wrong_word.setVisibility(View.GONE);
                lin_no_wrong_word.setVisibility(View.VISIBLE);
                tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
            } else {
                if (list != null && list.size() > 0) {
                    // i-- makes the loop check the row that moved into slot i: removing b from a,
                    // b, b, c removes the first b at 1, steps back, and removes the second b at 1
                    // again, leaving a, c.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).id != null && list.get(i).id.length() > 0) {
                            if (list.get(i).id.equals(wordId)) {
                                list.remove(i);
                                i--;
                            }
                        }
                    }

                    if (list != null && list.size() > 0) {
                        // The display is rebuilt from list, so a shown search result is replaced
                        // by the full grouped list without the removed word.
                        list_mastered = new ArrayList<Wrongword>();
                        for (int i = 0; i < list.size(); i++) {
                            list_mastered.add(list.get(i));
                        }
                        //将解析好的view 显示
                        list_mastered = getList(list_mastered);
                        MaterialAdapter = new MaterialAdapter(Activity_wrong_word.this, list_mastered);
                        list_wrong.setAdapter(MaterialAdapter);
                    } else {
                        // When the last word has gone, the empty state replaces the list, as after
                        // clear all.
                        lin_wrong_word.setVisibility(View.GONE);
                        lin_no_wrong_word.setVisibility(View.VISIBLE);
                        tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
                    }
                } else {
                    lin_wrong_word.setVisibility(View.GONE);
                    lin_no_wrong_word.setVisibility(View.VISIBLE);
                    tv_no_wrong_word.setText(getResources().getString(R.string.Activity_wrong_word_no_master));
                }
            }
        }

    }

}
