/*
 * Runs one unit's picture quiz. Each round shows a word's meaning and picture with four choices,
 * grades the tap, and posts the result back before the next round loads. TestTask fetches a
 * question for unitId and fills the shared fields ID, total, seqno and answer_. onclick_options
 * grades a tap against answer_, plays feedback and starts SubmitTaskTest. A correct answer
 * advances by itself after one second, while a wrong one waits for Next_Question or
 * Details_The_Word. TestTask bumps seqno after each display, so submissions send seqno - 1; the
 * last question is submitted from Next_Question, and a successful reply opens the settlement
 * dialog with the score and stars.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.quarevex.Home_Wisdom_Course.dailog.wrongword_details_dialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import module.Animation_stars.Animationstars;
import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.encapsulation.Multiple_modules_time;
import module.spell.spellBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程看图选词
 */
public class Activity_wisdom_lookpicture extends ActivityBase {
    LayoutInflater inflater;
    /**
     * Root of the quiz layout. It is added to the inherited wrapper, so the activity-level
     * findViewById calls below resolve views inside it.
     */
    RelativeLayout addv;

    /**
     * Before every sound the old player is stopped and released and a new one is built, so each
     * field holds only the latest player.
     */
    private MediaPlayer correct_mediaPlayer, error_mediaPlayer;
    /**
     * tv_correct shows the current word's meaning, not a correctness mark. ll_next and
     * tv_details_the_word have their text colors switched together with lin_mistakes_show's
     * background.
     */
    TextView tv_correct, ll_next, tv_learning_progress, tv_details_the_word;
    ProgressBar learning_progressbar;
    LinearLayout lin_mistakes_show;
    RelativeLayout rel_options_1, rel_options_2, rel_options_3, rel_options_4;
    TextView tv_answer_1, tv_answer_2, tv_answer_3, tv_answer_4;
    ProgressBar pb;
    private ImageView picture;
    private ProgressBar progressBar_pic;
    /**
     * Server id of the current word, passed to the word detail screen. It stays null until the
     * first question has loaded.
     */
    String ID;
    /**
     * 1-based index of the correct option, matching the numbers the option handlers pass. It is -1
     * while a question is loading, and TestTask clamps out-of-range server values to 1.
     */
    int answer_ = -1;
    /**
     * After a question is shown, this holds one past that question's number, which is why
     * submissions send seqno - 1. Example: the server delivers seqNo 3, it is displayed, seqno
     * becomes 4, and a tap submits "3".
     */
    public int seqno = 1;
    /**
     * Question count of the unit, taken from the server's totalCount. seqno greater than total
     * means the last question is on screen.
     */
    int total;
    String unitId = "";
    /**
     * Session id read from the "SESSION" preferences under "jid". It is sent as the Cookie header
     * on every request and also as a form field on submit.
     */
    String jsessionid = "";
    private String result_meaning;
    /**
     * Index into missionUserCardByUserId.records, kept as the intent's string and parsed with
     * Integer.parseInt wherever it is used.
     */
    String position;
    /**
     * Written by SubmitTaskTest.doInBackground and read on the UI thread in its onPostExecute.
     * Every submit task writes this same field.
     */
    spellBean submitdata;
    MissionUserCardByUserId missionUserCardByUserId;
    /**
     * Result of the most recent tap. Next_Question sends it again when it submits the last
     * question.
     */
    String submit_right_wrong = "0";//提交0或1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // The quiz layout is inflated and added to RelativeLayoutwrapper, inherited from
        // ActivityBase, instead of being set as the content view.
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_wisdom_look_picturenew, null);
        RelativeLayoutwrapper.addView(addv);

        missionUserCardByUserId = (MissionUserCardByUserId) getIntent()
                .getSerializableExtra("missionUserCardByUserId");
        position = getIntent().getStringExtra("position");
        // Both extras are required: a missing position makes parseInt throw, and the unit comes
        // from the record at that index.
        unitId = missionUserCardByUserId.records.get(Integer
                .parseInt(position)).unitId;

        // Without a unit nothing is bound or loaded. onResume then sees the empty unitId and
        // finishes the activity.
        if (unitId == null || unitId.length() == 0) {
            return;
        } else {
            jsessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");

            // Order matters: views must be bound before listeners attach to them, and initdata
            // starts the first load, which writes into those views.
            initview();
            initonclick();
            initdata();
        }

    }

    private void initview() {

        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);

        tv_correct = (TextView) findViewById(R.id.textViewcorrect);
        // The meaning text is cleared and hidden until the first question arrives.
        tv_correct.setText("");
        tv_correct.setVisibility(View.INVISIBLE);

        ll_next = (TextView) findViewById(R.id.ll_next);
        tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
        learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar);// 进度条

        tv_details_the_word = (TextView) findViewById(R.id.tv_details_the_word);
        lin_mistakes_show = (LinearLayout) findViewById(R.id.lin_mistakes_show);
        // The next/details bar stays hidden until a wrong answer, a lost connection or a failed
        // request shows it.
        lin_mistakes_show.setVisibility(View.INVISIBLE);

        pb = (ProgressBar) findViewById(R.id.progressBar_test);

        picture = (ImageView) findViewById(R.id.pic);
        progressBar_pic = (ProgressBar) findViewById(R.id.progressBar_pic);

        rel_options_1 = (RelativeLayout) findViewById(R.id.rel_options_1);
        rel_options_2 = (RelativeLayout) findViewById(R.id.rel_options_2);
        rel_options_3 = (RelativeLayout) findViewById(R.id.rel_options_3);
        rel_options_4 = (RelativeLayout) findViewById(R.id.rel_options_4);

        tv_answer_1 = (TextView) findViewById(R.id.tv_answer_1);
        tv_answer_2 = (TextView) findViewById(R.id.tv_answer_2);
        tv_answer_3 = (TextView) findViewById(R.id.tv_answer_3);
        tv_answer_4 = (TextView) findViewById(R.id.tv_answer_4);
    }

    private void initonclick() {
        // The header back button leaves only when a connection exists; offline it shows a toast
        // and the screen stays.
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap handler in this class checks isFastDoubleClick first, so a quick second
                // tap is dropped.
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {
                        PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
                    } else {
                        imageViewback.startAnimation(startBlicking());
                        AppConstants.boolean_Look_Picture = false;
                        finish();
                    }
                }
            }
        });


        // Manual advance. After a correct answer Animation_correct calls Next_Question on its own
        // after a delay.
        ll_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Next_Question();
                }
            }
        });

        tv_details_the_word.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Details_The_Word();
                }
            }
        });

        // The four option handlers differ only in the 1-based index they pass, which is compared
        // with answer_.
        rel_options_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(1);
                }
            }
        });
        rel_options_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(2);
                }
            }
        });
        rel_options_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(3);
                }
            }
        });
        rel_options_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(4);
                }
            }
        });
    }

    private void onclick_options(int options_location) {
        // Options are locked at once so a second tap cannot grade the same question again.
        // TestTask unlocks them when the next question arrives with choices.
        onclick_failure(false);
        AppConstants.boolean_Look_Picture = false;
        OperationAmendTime();
        // Sets the bar to its post-answer colors; Next_Question switches them back when it goes
        // online.
        lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_gray);
        ll_next.setTextColor(0xff333333);
        tv_details_the_word.setTextColor(0xffffffff);

        // Whatever was tapped, the correct option turns blue, and after 500 ms it is the only
        // option left visible.
        switch (answer_) {
            case 1:
                option_hide(1);
                rel_options_1.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_1.setTextColor(0xffffffff);
                break;
            case 2:
                option_hide(2);
                rel_options_2.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_2.setTextColor(0xffffffff);
                break;
            case 3:
                option_hide(3);
                rel_options_3.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_3.setTextColor(0xffffffff);
                break;
            case 4:
                option_hide(4);
                rel_options_4.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_4.setTextColor(0xffffffff);
                break;

            default:
                break;
        }

        // A wrong tap also paints the chosen option red. Example: answer_ is 2 and option 4 is
        // tapped, so 2 turns blue and 4 red, then 1, 3 and 4 fade out.
        if (options_location != answer_) {
            switch (options_location) {
                case 1:
                    rel_options_1.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_1.setTextColor(0xffffffff);
                    break;
                case 2:
                    rel_options_2.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_2.setTextColor(0xffffffff);
                    break;
                case 3:
                    rel_options_3.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_3.setTextColor(0xffffffff);
                    break;
                case 4:
                    rel_options_4.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_4.setTextColor(0xffffffff);
                    break;

                default:
                    break;
            }
            submit_right_wrong = "0";
            Animation_error();

        } else {
            submit_right_wrong = "1";
            Animation_correct();
        }

        // While seqno <= total the answer is submitted at once, labeled with the question on
        // screen (seqno - 1). On the last question seqno is total + 1, so nothing is sent here and
        // Next_Question submits it. Example: total 10, last delivered seqNo 10, seqno 11, skipped
        // here.
        if (seqno <= total) {
            new SubmitTaskTest(submit_right_wrong, "" + (seqno - 1), unitId)
                    .execute();
        }
    }

    /**
     * The 500 ms delay lets the blue and red marking show before the other options fade. All faded
     * views share one Animation instance.
     */
    public void option_hide(final int option) {

        // 加载动画
        final Animation animation = AnimationUtils.loadAnimation(
                Activity_wisdom_lookpicture.this, R.anim.option_transparent);

        // 延时500毫秒执行
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏除正确答案外的选项
                if (option != 1) {
                    // The fade runs as the view becomes invisible. TestTask.onPostExecute makes
                    // all four options visible again for the next question.
                    rel_options_1.setAnimation(animation);
                    rel_options_1.setVisibility(View.INVISIBLE);
                }
                if (option != 2) {
                    rel_options_2.setAnimation(animation);
                    rel_options_2.setVisibility(View.INVISIBLE);
                }
                if (option != 3) {
                    rel_options_3.setAnimation(animation);
                    rel_options_3.setVisibility(View.INVISIBLE);
                }
                if (option != 4) {
                    rel_options_4.setAnimation(animation);
                    rel_options_4.setVisibility(View.INVISIBLE);
                }

            }
        }, 500);

    }

    /**
     * Sets the enabled state of all four options together. false blocks taps while a question
     * loads and after an answer.
     */
    private void onclick_failure(boolean enabled) {
        rel_options_1.setEnabled(enabled);
        rel_options_2.setEnabled(enabled);
        rel_options_3.setEnabled(enabled);
        rel_options_4.setEnabled(enabled);
    }

    private void initdata() {
        textViewheader.setText("词汇学习");

        onclick_failure(false);
        // The first load sends no seqNo (needSeqno is false), so the server picks the starting
        // question. Options stay locked until it returns.
        new TestTask(pb, false).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the early return in onCreate: with no unit the screen closes.
        if (unitId == null || unitId.length() == 0) {
            finish();
        }
        // onResume, onStop and OperationAmendTime each pass this activity and moduleId12 to
        // Multiple_modules_time.
        Multiple_modules_time.onResume(AppConstants.moduleId12, this);
        // This class only clears the global Activity_Word_Detail flag. When the flag is set on
        // return, the quiz moves on as if Next had been tapped.
        if (AppConstants.Activity_Word_Detail) {
            AppConstants.Activity_Word_Detail = false;
            Next_Question();
        }
    }

    @Override
    protected void onStop() {
        Multiple_modules_time.onStop(AppConstants.moduleId12, this);
        super.onStop();
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) is consumed here. It clears the flag and finishes
        // without the connectivity check that the header back button makes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppConstants.boolean_Look_Picture = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 操作修改时间
     */
    private void OperationAmendTime() {
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId12, this);
    }

    /**
     * 正确动画
     */
    public void Animation_correct() {
        // A correct answer advances on its own one second later. The sound starts right after this
        // is scheduled, so an audio failure does not stop the advance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Next_Question();
            }
        }, 1000);

        // Stopping and releasing the previous player first keeps repeated answers from piling up
        // players. Any error here is only logged.
        if (correct_mediaPlayer != null) {
            try {
                correct_mediaPlayer.stop();
                correct_mediaPlayer.reset();
                correct_mediaPlayer.release();
                correct_mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            // Plays correct.mp3 from the app assets, using the descriptor's offset and length
            // within the asset file. An IOException is only logged.
            AssetFileDescriptor fd = getAssets().openFd("correct.mp3");
            correct_mediaPlayer = new MediaPlayer();
            correct_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            correct_mediaPlayer.setLooping(false);
            correct_mediaPlayer.prepare();
            correct_mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误动画
     */
    public void Animation_error() {
        // Showing the bar is the only way forward after a wrong answer, because no advance is
        // scheduled. The user picks Next or Details.
        lin_mistakes_show.setVisibility(View.VISIBLE);

        if (error_mediaPlayer != null) {
            try {
                error_mediaPlayer.stop();
                error_mediaPlayer.reset();
                error_mediaPlayer.release();
                error_mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            // Same asset playback as the correct sound, with error.mp3 and no explicit looping
            // setting.
            AssetFileDescriptor fd = getAssets().openFd("error.mp3");
            error_mediaPlayer = new MediaPlayer();
            error_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            error_mediaPlayer.prepare();
            error_mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下一个问题
     */
    public void Next_Question() {
        AppConstants.boolean_Look_Picture = false;
        OperationAmendTime();
        // Offline, nothing loads and the bar stays visible, so Next can be tapped again once
        // connected. This also happens on the automatic advance after a correct answer, so the bar
        // appears there too.
        if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {

            if (lin_mistakes_show.getVisibility() != View.VISIBLE) {
                lin_mistakes_show.setVisibility(View.VISIBLE);
            }
            PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
        } else {
            // Restores the colors that onclick_options swapped when the answer was graded.
            lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_white);
            ll_next.setTextColor(0xffffffff);
            tv_details_the_word.setTextColor(0xff333333);

            ll_next.startAnimation(startBlicking());
            // Next stays disabled during the 200 ms wait, so a repeat tap cannot start a second
            // load.
            ll_next.setEnabled(false);

            new Handler().postDelayed(new Runnable() {

                public void run() {
                    // If questions remain, the next one is fetched by its seqNo. Otherwise the
                    // last question is on screen, and its stored result is submitted; the reply
                    // opens the settlement dialog.
                    if (seqno <= total) {
                        new TestTask(pb, true).execute();
                    } else {
                        new SubmitTaskTest(submit_right_wrong, "" + (seqno - 1),
                                unitId).execute();
                    }
                    // The meaning and the bar are hidden as soon as the task starts, before its
                    // reply arrives. A failed reply shows the bar again in that task's
                    // onPostExecute.
                    tv_correct.setVisibility(View.INVISIBLE);
                    lin_mistakes_show.setVisibility(View.INVISIBLE);
                    ll_next.setEnabled(true);
                }

            }, 200);
        }
    }

    /**
     * 查看词汇详情
     */
    public void Details_The_Word() {
        // ID comes from the last loaded question, and an empty id shows a toast instead.
        // boolean_Look_Picture is set true only here and on the dialog's replay path.
        if (ID.length() > 0) {
            AppConstants.boolean_Look_Picture = true;
            OperationAmendTime();
            Intent i = new Intent(Activity_wisdom_lookpicture.this,
                    Activity_Word_Detail.class);
            i.putExtra("wordid", ID);
            i.putExtra("moduleId", AppConstants.moduleId12);
            startActivity(i);
        } else {
            PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Without_this_word));
        }
    }

    /**
     * Fetches one question. doInBackground fills fields off the UI thread and onPostExecute draws
     * them; list_answer left null marks a failed or unsuccessful reply.
     */
    public class TestTask extends AsyncTask<Void, Void, Void> {
        Context con;
        String URL = AppConstants.MAIN_URL
                + HttpRequester.LOOKPIC_LIST.getFileName();
        ArrayList<String> list_answer;
        ProgressBar pb;
        String imagepath;
        String right_value;
        String wrong_value;
        boolean needSeqNo;

        /**
         * needSeqno false requests without a seqNo (the first load). true sends the activity's
         * current seqno.
         */
        public TestTask(ProgressBar pb, boolean needSeqno) {
            this.pb = pb;
            this.needSeqNo = needSeqno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // Resetting answer_ means the previous question's answer cannot be matched while
            // loading.
            answer_ = -1;
            progressBar_pic.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stores the client in AppConstants.httpclient. SubmitTaskTest reuses it, which works
            // because a submit always follows at least one TestTask.
            AppConstants.httpclient = Http.getInstance();
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            if (needSeqNo)
                nameValuePairs.add(new BasicNameValuePair("seqNo", "" + seqno));
            try {

                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                // The stored session id is passed unchanged as the Cookie header.
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient
                        .execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr = (EntityUtils.toString(resEntity)).trim();
                // An empty body, or a success value other than "true", skips parsing and leaves
                // list_answer null.
                if (responseStr.length() > 0) {
                    JSONObject jobj = new JSONObject(responseStr);
                    if (jobj.getString("success").equalsIgnoreCase("true")) {

                        // getString and getInt throw on a missing key before list_answer is
                        // created. The catch only logs, so the reply counts as failed.
                        JSONObject jObj_sub = jobj.getJSONObject("word");
                        JSONArray jArrayItems = jobj.getJSONArray("choices2");
                        imagepath = jObj_sub.getString("imagepath");
                        ID = jObj_sub.getString("id");
                        // These write the activity's shared fields from the background thread.
                        // seqno here is the number of the question being delivered.
                        total = jobj.getInt("totalCount");
                        seqno = jobj.getInt("seqNo");
                        answer_ = jobj.getInt("answer");
                        right_value = jobj.getString("correct");
                        wrong_value = jobj.getString("wrongCount");


                        // Out-of-range answers fall back to option 1; for example, 0 or 5 becomes
                        // 1.
                        if (answer_ <= 0 || answer_ > 4) {
                            answer_ = 1;
                        }
                        result_meaning = jObj_sub.getString("meaning");
                        list_answer = new ArrayList<String>();
                        // Choices are copied in server order. Only the first four are ever shown.
                        if (jArrayItems != null && jArrayItems.length() > 0) {
                            for (int i = 0; i < jArrayItems.length(); i++) {
                                list_answer.add(jArrayItems.getString(i));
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
            // 单词解释
            pb.setVisibility(View.INVISIBLE);
            // A failed load leaves the screen and its counter as they were; after the first question
            // the next button shows again, so a tap loads that question once more.
            if (list_answer == null) {
                // On failure the picture spinner is hidden. The bar returns only for a later
                // question (needSeqNo), giving Next a way to retry.
                progressBar_pic.setVisibility(View.GONE);
                if (needSeqNo) {
                    lin_mistakes_show.setVisibility(View.VISIBLE);
                }
                PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Abnormal_server));
                return;
            }
            tv_correct.setVisibility(View.VISIBLE);
            tv_correct.setText(result_meaning);
            // Example: delivered seqNo 3 with totalCount 10 shows "3/10" with the bar at 3 of 10;
            // seqno then becomes 4 at the end.
            tv_learning_progress.setText(seqno + "/" + total);
            learning_progressbar.setMax(total);
            learning_progressbar.setProgress(seqno);

            // 选项
            rel_options_1.setVisibility(View.VISIBLE);
            rel_options_2.setVisibility(View.VISIBLE);
            rel_options_3.setVisibility(View.VISIBLE);
            rel_options_4.setVisibility(View.VISIBLE);

            // Together with the visibility calls above, this undoes the previous answer's blue and
            // red colors and its fading.
            rel_options_1.setBackgroundResource(R.drawable.choose_white);
            rel_options_2.setBackgroundResource(R.drawable.choose_white);
            rel_options_3.setBackgroundResource(R.drawable.choose_white);
            rel_options_4.setBackgroundResource(R.drawable.choose_white);
            tv_answer_1.setTextColor(0xff000000);
            tv_answer_2.setTextColor(0xff000000);
            tv_answer_3.setTextColor(0xff000000);
            tv_answer_4.setTextColor(0xff000000);

            // A slot the server sent no choice for keeps whatever text it had before.
            if (list_answer != null && list_answer.size() >= 1) {
                tv_answer_1.setText(list_answer.get(0));
            }
            if (list_answer != null && list_answer.size() >= 2) {
                tv_answer_2.setText(list_answer.get(1));
            }
            if (list_answer != null && list_answer.size() >= 3) {
                tv_answer_3.setText(list_answer.get(2));

            }
            if (list_answer != null && list_answer.size() >= 4) {
                tv_answer_4.setText(list_answer.get(3));
            }

            // A locally stored bitmap for imagepath is used first. Otherwise Picasso loads
            // imagepath into the view and hides the spinner on success or error. With no
            // imagepath, the spinner and the old picture stay.
            if (imagepath != null && imagepath.length() > 0) {

                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_wisdom_lookpicture.this, imagepath);
                if (image_bmp != null) {
                    progressBar_pic.setVisibility(View.GONE);
                    picture.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(Activity_wisdom_lookpicture.this)
                            .load(imagepath)
                            .into(picture, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar_pic
                                            .setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar_pic
                                            .setVisibility(View.GONE);
                                }
                            });
                }
            }

            // Options are enabled again only when at least one choice arrived. An empty list of
            // choices leaves them disabled.
            if (list_answer != null && list_answer.size() >= 1) {
                onclick_failure(true);
            } else {
                onclick_failure(false);
            }

            // Moves seqno one past the question on screen. Option taps and Next_Question rely on
            // this offset.
            seqno++;
        }
    }


    /**
     * 提交答题结果，完成后弹出任务结算窗
     */
    public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {

        /**
         * In this class seqno is the field below, which shadows the activity's int seqno: the
         * submitted question number as text.
         */
        String correct;
        String seqno;
        String unitid;
        String URL = AppConstants.MAIN_URL
                + HttpRequester.LOOKPIC_SUBMIT.getFileName();

        public SubmitTaskTest(String correct, String seqno, String unitid) {
            this.correct = correct;
            this.seqno = seqno;
            this.unitid = unitid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result goes into the activity's shared submitdata, which onPostExecute reads
            // back.
            submitdata = postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A success of "true" may open the dialog, "otherLogin" opens the login screen, and
            // any other value shows a toast.
            if (submitdata != null) {
                if (submitdata.success != null && submitdata.success.length() > 0
                        && submitdata.success.equalsIgnoreCase("true")) {
                    // The dialog opens only when the submitted number equals the server's
                    // totalCount, e.g. "10" and "10". Earlier submissions succeed silently.
                    if (seqno.equalsIgnoreCase(submitdata.totalCount)) {

                        final Dialog d = new Dialog(Activity_wisdom_lookpicture.this);
                        // Not cancellable by back or by an outside touch, so it closes only
                        // through its own buttons.
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The window background is transparent, so only the content layout's own
                        // background is drawn.
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.setCanceledOnTouchOutside(false);// Touch outside the
                        // invalid box
                        d.setCancelable(false);
                        // set the content area
                        d.setContentView(R.layout.dialog_wisdom_task_settlement);
                        d.show();

                        TextView wisdom_d_task_settlement_unitname = (TextView) d
                                .findViewById(R.id.wisdom_d_task_settlement_unitname);
                        TextView wisdom_task_settlement_total_number = (TextView) d
                                .findViewById(R.id.wisdom_task_settlement_total_number);
                        TextView wisdom_task_settlement_correct = (TextView) d
                                .findViewById(R.id.wisdom_task_settlement_correct);
                        TextView wisdom_task_settlement_correct_number = (TextView) d
                                .findViewById(R.id.wisdom_task_settlement_correct_number);
                        TextView wisdom_d_task_settlement_cancel = (TextView) d
                                .findViewById(R.id.wisdom_d_task_settlement_cancel);
                        TextView wisdom_d_task_settlement_enter = (TextView) d
                                .findViewById(R.id.wisdom_d_task_settlement_enter);
                        TextView wisdom_task_settlement_wrongword_details = (TextView) d
                                .findViewById(R.id.wisdom_task_settlement_wrongword_details);
                        // Underlines the wrong-word link, with anti-aliasing for the drawn text.
                        wisdom_task_settlement_wrongword_details.getPaint()
                                .setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        wisdom_task_settlement_wrongword_details.getPaint().setAntiAlias(true);
                        wisdom_task_settlement_wrongword_details
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        if (!PublicMethods.isFastDoubleClick()) {
                                            if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {
                                                PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
                                            } else {
                                                // Loads the wrong-word details for the card's record
                                                // at position.
                                                new wrongword_details_dialog(
                                                        Activity_wisdom_lookpicture.this,
                                                        missionUserCardByUserId,
                                                        Integer.parseInt(position)).execute();
                                            }
                                        }
                                    }
                                });

                        ImageView shut_down = (ImageView) d.findViewById(R.id.shut_down);
                        // Closes the dialog and this screen, but only with a connection.
                        shut_down.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!PublicMethods.isFastDoubleClick()) {
                                    if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {
                                        PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
                                    } else {

                                        d.dismiss();
                                        AppConstants.boolean_Look_Picture = false;
                                        finish();
                                    }
                                }
                            }
                        });

                        // Replays the same unit: a fresh copy of this activity with the same
                        // extras replaces this one.
                        wisdom_d_task_settlement_cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                if (!PublicMethods.isFastDoubleClick()) {
                                    if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {
                                        PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
                                    } else {
                                        d.dismiss();
                                        AppConstants.boolean_Look_Picture = true;
                                        Intent i = new Intent(Activity_wisdom_lookpicture.this, Activity_wisdom_lookpicture.class);
                                        i.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                                        i.putExtra("position", position);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            }
                        });

                        // The last record in the list gets the "全部完成" label, and any other gets
                        // "下一课程".
                        if ((Integer.parseInt(position) + 1) >= missionUserCardByUserId.records.size()) {
                            wisdom_d_task_settlement_enter.setText("全部完成");
                        } else {
                            wisdom_d_task_settlement_enter.setText("下一课程");
                        }
                        wisdom_d_task_settlement_enter
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        if (!PublicMethods.isFastDoubleClick()) {
                                            if (!NetWorkUtils.hasInternet(Activity_wisdom_lookpicture.this)) {
                                                PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Please_check));
                                            } else {
                                                d.dismiss();
                                                AppConstants.boolean_Look_Picture = false;
                                                // When a next record exists, next_task, the card and
                                                // position + 1 are stored in AppConstants before
                                                // finishing. This class never reads them back; for
                                                // the last record it only finishes.
                                                if ((Integer.parseInt(position) + 1) < missionUserCardByUserId.records
                                                        .size()) {
                                                    AppConstants.next_task = 1;

                                                    AppConstants.missionUserCardByUserId = missionUserCardByUserId;
                                                    AppConstants.position = Integer
                                                            .parseInt(position) + 1;
                                                }
                                                finish();
                                            }
                                        }
                                    }
                                });
                        // The unit name comes from the current record's typeName.
                        wisdom_d_task_settlement_unitname
                                .setText(missionUserCardByUserId.records
                                        .get(Integer.parseInt(position)).typeName);

                        // Percentage correct, rounded half up: totalCount 0 gives 0, wrongCount 0
                        // gives 100, otherwise (total - wrong) * 100 / total + 0.5 is truncated.
                        // Example: 12 total and 1 wrong give 91.67 + 0.5, so 92.
                        int correctproportion = 0;
                        if (Integer.parseInt(submitdata.totalCount) == 0) {
                            correctproportion = 0;
                        } else if (Integer.parseInt(submitdata.wrongCount) == 0) {
                            correctproportion = 100;
                        } else {
                            correctproportion = (int) (((Double.parseDouble(submitdata.totalCount) - Double
                                    .parseDouble(submitdata.wrongCount))
                                    * 100 / Double
                                    .parseDouble(submitdata.totalCount)) + 0.5);
                        }
                        // A perfect score hides the wrong-word link.
                        if (correctproportion == 100) {
                            wisdom_task_settlement_wrongword_details
                                    .setVisibility(View.GONE);
                        }
                        if (submitdata.totalCount != null
                                && submitdata.totalCount.length() > 0
                                && submitdata.wrongCount != null
                                && submitdata.wrongCount.length() > 0) {
                            wisdom_task_settlement_total_number
                                    .setText(submitdata.totalCount);
                            // The correct count is totalCount minus wrongCount; for example, 12 -
                            // 1 shows 11.
                            wisdom_task_settlement_correct_number
                                    .setText((Integer.parseInt(submitdata.totalCount) - Integer
                                            .parseInt(submitdata.wrongCount))
                                            + "");
                            wisdom_task_settlement_correct.setText(correctproportion
                                    + "%");
                        }

                        ImageView wisdom_task_settlement_stars1_1 = (ImageView) d
                                .findViewById(R.id.wisdom_task_settlement_stars1_1);
                        ImageView wisdom_task_settlement_stars2_1 = (ImageView) d
                                .findViewById(R.id.wisdom_task_settlement_stars2_1);
                        ImageView wisdom_task_settlement_stars3_1 = (ImageView) d
                                .findViewById(R.id.wisdom_task_settlement_stars3_1);

                        Animationstars animationstars = new Animationstars(
                                Activity_wisdom_lookpicture.this,
                                wisdom_task_settlement_stars1_1,
                                wisdom_task_settlement_stars2_1,
                                wisdom_task_settlement_stars3_1);
                        // Stars: no wrong answers give 3. An unrounded percentage of at least
                        // 89.5, which rounds to 90 or more, gives 2; anything else gives 1.
                        // Example: 10 total with 1 wrong is 90, so 2 stars; with 2 wrong it is 80,
                        // so 1 star.
                        if (Integer.parseInt(submitdata.wrongCount) == 0) {
                            animationstars.Animationimage(3);// 三星
                        } else if (((Double.parseDouble(submitdata.totalCount) - Double
                                .parseDouble(submitdata.wrongCount))
                                * 100 / Double.parseDouble(submitdata.totalCount)) >= 89.5) {
                            animationstars.Animationimage(2);// 二星
                        } else {
                            animationstars.Animationimage(1);// 一星
                        }
                    }
                } else if (submitdata != null && submitdata.success != null
                        && submitdata.success.length() > 0
                        && submitdata.success.equals("otherLogin")) {
                    // Opens the login screen in a new task that clears the back stack, passing
                    // LONGIN as "otherLogin".
                    Intent intent = new Intent(Activity_wisdom_lookpicture.this, Activity_login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("LONGIN", "otherLogin");
                    startActivity(intent);
                } else {
                    // A failed submission is reported. After the last question the next button
                    // shows again, and a tap submits the answer once more.
                    if (seqno.equals("" + total)) {
                        lin_mistakes_show.setVisibility(View.VISIBLE);
                    }
                    PublicMethods.showToast(Activity_wisdom_lookpicture.this, getResources().getString(R.string.Abnormal_server));
                }
            }
        }

        /**
         * Always returns a bean, never null. success is always copied; the other fields are filled
         * only when it is "true". A network or JSON failure leaves them null, and onPostExecute then
         * reports the failure.
         */
        public spellBean postData() {

            spellBean cdata = new spellBean();
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The session id is sent twice, as the jsessionid form field and as the Cookie header.
            nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            nameValuePairs.add(new BasicNameValuePair("correct", correct));
            nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
            try {

                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Uses the client TestTask stored in AppConstants.httpclient.
                HttpResponse response = AppConstants.httpclient
                        .execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr = (EntityUtils.toString(resEntity))
                        .trim();
                if (responseStr.length() > 0) {
                    JSONObject jobj = new JSONObject(responseStr);
                    // success is copied before it is checked, so a value such as "otherLogin"
                    // still reaches onPostExecute.
                    cdata.success = jobj.getString("success");
                    if (jobj.getString("success").equalsIgnoreCase("true")) {
                        // Each count is copied only when the key is present. A missing one stays
                        // null in the bean.
                        if (jobj.has("wrongCount")) {
                            cdata.wrongCount = jobj.getString("wrongCount");
                        }
                        if (jobj.has("totalCount")) {
                            cdata.totalCount = jobj.getString("totalCount");
                        }
                        if (jobj.has("coins")) {
                            cdata.coins = jobj.getString("coins");
                        }
                        if (jobj.has("seqNo")) {
                            cdata.seqNo = jobj.getString("seqNo");
                        }
                        if (jobj.has("success")) {
                            cdata.success = jobj.getString("success");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cdata;
        }
    }
}
