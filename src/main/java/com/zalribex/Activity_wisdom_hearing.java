/*
 * Runs a listening quiz for one unit of a mission card: each question plays a word's audio and
 * offers up to four meanings to pick from. onCreate takes the card and position from the intent,
 * reads the session id, wires the views and starts TestTask, which posts to the hearing list
 * endpoint and fills the options. A tap goes to onclick_options, which colours the right and
 * chosen options, plays a feedback sound and sends the result with SubmitTaskTest. Next_Question
 * either loads the next question or, after the last one, sends the held-back final answer; a
 * successful final submission opens a settlement dialog with counts, a percentage and stars. The
 * fields seqno, total, answer, audio and ID are shared between the tasks and the click handlers,
 * and after each successful load seqno is one ahead of the question on screen, while a ticker
 * thread posts messages every 100 ms that animate the speaker icon during playback.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import module.test.TestBean;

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
 * Builds on ActivityBase, whose RelativeLayoutwrapper, imageViewback, textViewheader and
 * startBlicking are used here; the screen's own layout is inflated into the wrapper.
 */
public class Activity_wisdom_hearing extends ActivityBase {

    LayoutInflater inflater;
    RelativeLayout addv;
    /**
     * audio and ID come from the word object of the last successful load; audio is replayed by the
     * speaker button and ID opens the word detail screen.
     */
    String audio, ID;
    TextView tv_details_the_word, tv_answer_1, tv_answer_2, tv_answer_3, tv_answer_4, tv_learning_progress, ll_next;
    /**
     * answer is the 1-based option index of the correct meaning; it is -1 while a question loads
     * and at least 1 once one has loaded, since the parse raises zero or negative values to 1.
     */
    int answer = -1;
    /**
     * seqno starts at 1 and after each successful load holds the server's seqNo plus one, so seqno
     * - 1 is the question on screen; total is the server's totalCount. Example: seqNo 3 of 10
     * leaves seqno at 4.
     */
    int seqno = 1, total;
    TestBean data;
    LinearLayout pb, lin_mistakes_show;
    RelativeLayout rel_options_1, rel_options_2, rel_options_3, rel_options_4;
    ProgressBar learning_progressbar;
    /**
     * position is the index into missionUserCardByUserId.records, kept as the intent's string and
     * parsed each time it is used.
     */
    String unitId = "", jsessionid = "", position;
    spellBean submitdata;
    /**
     * Result of the latest answer, "1" for right and "0" for wrong; Next_Question resends it when
     * the last question's submission has been held back.
     */
    String submit_right_wrong = "0";
    ImageView soundImageView;
    MissionUserCardByUserId missionUserCardByUserId;

    /**
     * The two feedback players read sounds from the assets; mediaPlayer plays the word audio and
     * is set up under the activity's lock and released by killMediaPlayer.
     */
    private MediaPlayer correct_mediaPlayer, error_mediaPlayer, mediaPlayer;

    /**
     * Reads the serialized card and the position string, then looks up the unit id of that record.
     * initview must run before initonclick, which attaches listeners to the views it finds, and
     * initdata then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_wisdom_hearingnew, null);
        RelativeLayoutwrapper.addView(addv);

        missionUserCardByUserId = (MissionUserCardByUserId) getIntent().getSerializableExtra("missionUserCardByUserId");
        position = getIntent().getStringExtra("position");
        unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
        // Without a unit id nothing is wired or loaded; onResume then finishes the activity.
        if (unitId == null || unitId.length() == 0) {
            return;
        } else {
            // The session id comes from the SESSION preferences and is empty if none was stored.
            jsessionid = getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
            initview();
            initonclick();
            initdata();
        }
    }

    private void initview() {

        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        soundImageView = (ImageView) findViewById(R.id.iv_sound);
        ll_next = (TextView) findViewById(R.id.ll_next);
        tv_details_the_word = (TextView) findViewById(R.id.tv_details_the_word);

        // Starting colours: next text dark and details text white; onclick_options restores these
        // and Next_Question swaps them.
        ll_next.setTextColor(0xff333333);
        tv_details_the_word.setTextColor(0xffffffff);

        lin_mistakes_show = (LinearLayout) findViewById(R.id.lin_mistakes_show);
        // The mistakes panel starts hidden; a wrong answer, Next_Question without a network, and
        // failed loads or final submissions show it again.
        lin_mistakes_show.setVisibility(View.INVISIBLE);
        pb = (LinearLayout) findViewById(R.id.progressBar_test);

        tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
        learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar);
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
        // The empty listener makes the loading overlay clickable, so taps on it are consumed while
        // it is shown.
        pb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each click handler here does nothing when PublicMethods.isFastDoubleClick reports a
        // rapid repeat. Replaying the word calls OperationAmendTime before the audio restarts.
        soundImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    AppConstants.boolean_Hearing = false;
                    OperationAmendTime();
                    playSound(audio);
                }
            }
        });
        // The header back arrow leaves the screen only when a network is available; otherwise a
        // toast appears and the screen stays.
        imageViewback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
                        PublicMethods.showToast(Activity_wisdom_hearing.this, getResources().getString(R.string.Please_check));
                    } else {
                        imageViewback.startAnimation(startBlicking());
                        AppConstants.boolean_Hearing = false;
                        finish();
                    }
                }
            }
        });
        ll_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Next_Question();
                }
            }
        });
        tv_details_the_word.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Details_The_Word();
                }
            }
        });
        // The four option containers pass their 1-based position, on the same scale as answer.
        rel_options_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(1);
                }
            }
        });
        rel_options_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(2);
                }
            }
        });
        rel_options_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(3);
                }
            }
        });
        rel_options_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_options(4);
                }
            }
        });
    }

    // 判断答案正确没
    private void onclick_options(int options_location) {
        // Disables all four options first, so a second tap cannot answer the same question again;
        // TestTask enables them once the next question arrives.
        onclick_failure(false);
        AppConstants.boolean_Hearing = false;
        OperationAmendTime();
        // Resets the panel and button colours to the state initview set, undoing the swap
        // Next_Question makes.
        lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_gray);
        ll_next.setTextColor(0xff333333);
        tv_details_the_word.setTextColor(0xffffffff);
        // The correct option is always coloured blue and, 500 ms later, left as the only visible
        // option. Example: answer 2 and a tap on 4 colour option 2 blue and option 4 red, then
        // hide options 1, 3 and 4, the red one included.
        switch (answer) {
            case 1:
                option_hide(1);
                rel_options_1.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_1.setTextColor(Color.WHITE);
                break;
            case 2:
                option_hide(2);
                rel_options_2.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_2.setTextColor(Color.WHITE);
                break;
            case 3:
                option_hide(3);
                rel_options_3.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_3.setTextColor(Color.WHITE);
                break;
            case 4:
                option_hide(4);
                rel_options_4.setBackgroundResource(R.drawable.choose_blue);
                tv_answer_4.setTextColor(Color.WHITE);
                break;
        }

        // A wrong pick shows the mistakes panel and waits for the next button; a right pick moves
        // on by itself one second later through Animation_correct.
        if (options_location != answer) {
            switch (options_location) {
                case 1:
                    rel_options_1.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_1.setTextColor(Color.WHITE);
                    break;
                case 2:
                    rel_options_2.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_2.setTextColor(Color.WHITE);
                    break;
                case 3:
                    rel_options_3.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_3.setTextColor(Color.WHITE);
                    break;
                case 4:
                    rel_options_4.setBackgroundResource(R.drawable.choose_red);
                    tv_answer_4.setTextColor(Color.WHITE);
                    break;
            }
            submit_right_wrong = "0";
            Animation_error();
        } else {
            submit_right_wrong = "1";
            Animation_correct();
        }

        // Only questions before the last are sent here. Example: with total 10 and question 10 on
        // screen, seqno is 11, so 11 <= 10 fails and Next_Question later sends seqNo 10 instead.
        if (seqno <= total) {
            new SubmitTaskTest(submit_right_wrong, (seqno - 1) + "", unitId).execute();
        }

    }

    public void option_hide(final int option) {
        // One animation instance is shared by the hidden options; the option passed in is never
        // hidden.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_transparent);
        // The Handler is bound to the calling thread's looper, the UI thread here, so the delayed
        // runnable may change the views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (option != 1) {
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
     * Sets the enabled state of all four options to the given value: false blocks answering and
     * true allows it.
     */
    private void onclick_failure(boolean enabled) {
        rel_options_1.setEnabled(enabled);
        rel_options_2.setEnabled(enabled);
        rel_options_3.setEnabled(enabled);
        rel_options_4.setEnabled(enabled);
    }

    private void initdata() {
        // The first load sends no seqNo; later loads from Next_Question send the current seqno.
        textViewheader.setText(getResources().getString(R.string.hearing_title));
        onclick_failure(false);
        // Options stay disabled until TestTask fills them.
        new TestTask(pb, false).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads one question. With needSeqno false the request leaves out seqNo; otherwise it sends
     * seqno, which after a successful load is already one past the question just shown.
     */
    public class TestTask extends AsyncTask<Void, Void, Void> {
        String URL = AppConstants.MAIN_URL + HttpRequester.HEARING_LIST.getFileName();
        LinearLayout pb;
        List<String> list_answer;
        boolean needSeqno;
        String right_value;

        public TestTask(LinearLayout pb, boolean needSeqno) {
            this.pb = pb;
            this.needSeqno = needSeqno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // answer is cleared until the response sets it again.
            answer = -1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stores the shared client in AppConstants.httpclient, which SubmitTaskTest.postData
            // reuses, so a submission relies on a load having run first.
            AppConstants.httpclient = Http.getInstance();
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            if (needSeqno) {
                nameValuePairs.add(new BasicNameValuePair("seqNo", seqno + ""));
            }
            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                // The session id goes out both as a form field and as the Cookie header.
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr = EntityUtils.toString(resEntity).trim();
                // Fields are assigned in the order they are parsed; if a later key is missing, the
                // exception is caught, list_answer stays null and onPostExecute treats the load as
                // failed, while fields parsed before it already hold the new values.
                if (responseStr != null && responseStr.length() > 0) {
                    JSONObject jobj = new JSONObject(responseStr);
                    final JSONArray jArrayItems = jobj.getJSONArray("data");
                    JSONObject jObj_sub = jobj.getJSONObject("word");
                    audio = jObj_sub.getString("audio");
                    ID = jObj_sub.getString("id");
                    total = jobj.getInt("totalCount");
                    seqno = jobj.getInt("seqNo");
                    answer = jobj.getInt("answer");
                    right_value = jobj.getString("correct");
                    // A non-positive answer index falls back to the first option.
                    if (answer <= 0) {
                        answer = 1;
                    }
                    list_answer = new ArrayList<String>();
                    // Only the meaning of each item is kept, in server order, so item 0 maps to
                    // option 1.
                    if (jArrayItems != null && jArrayItems.length() > 0) {
                        for (int i = 0; i < jArrayItems.length(); i++) {
                            JSONObject j = jArrayItems.getJSONObject(i);
                            list_answer.add(j.getString("meaning"));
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
            pb.setVisibility(View.GONE);
            // A failed load leaves the screen and its counter as they were; after the first question
            // the next button shows again, so a tap loads that question once more.
            if (list_answer == null) {
                if (needSeqno) {
                    lin_mistakes_show.setVisibility(View.VISIBLE);
                }
                PublicMethods.showToast(Activity_wisdom_hearing.this, getResources().getString(R.string.Abnormal_server));
                return;
            }
            // playSound stops any earlier word audio before starting this one.
            playSound(audio);

            // Shows the server's numbers before seqno advances. Example: seqNo 3 and totalCount 10
            // give the label "3/10", a bar at 3 of 10, and seqno 4.
            tv_learning_progress.setText(seqno + "/" + total);
            learning_progressbar.setMax(total);
            learning_progressbar.setProgress(seqno);
            seqno++;
            // Undoes option_hide and the blue or red colouring left by the previous answer.
            rel_options_1.setVisibility(View.VISIBLE);
            rel_options_2.setVisibility(View.VISIBLE);
            rel_options_3.setVisibility(View.VISIBLE);
            rel_options_4.setVisibility(View.VISIBLE);
            rel_options_1.setBackgroundResource(R.drawable.choose_white);
            rel_options_2.setBackgroundResource(R.drawable.choose_white);
            rel_options_3.setBackgroundResource(R.drawable.choose_white);
            rel_options_4.setBackgroundResource(R.drawable.choose_white);
            tv_answer_1.setTextColor(Color.BLACK);
            tv_answer_2.setTextColor(Color.BLACK);
            tv_answer_3.setTextColor(Color.BLACK);
            tv_answer_4.setTextColor(Color.BLACK);

            // Each text is set only when the list is long enough; a shorter list leaves the later
            // options' text unchanged.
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
            // Options are enabled when at least one meaning arrived; an empty data array keeps
            // them disabled.
            if (list_answer != null && list_answer.size() >= 1) {
                onclick_failure(true);
            } else {
                onclick_failure(false);
            }
        }
    }

    /**
     * Sends one answer. Its string seqno field holds the question number and hides the activity's
     * int seqno inside this class.
     */
    public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
        String URL;
        String correct, seqno, unitid;

        public SubmitTaskTest(String correct, String seqno, String unitid) {
            this.correct = correct;
            this.seqno = seqno;
            this.unitid = unitid;
            URL = AppConstants.MAIN_URL + HttpRequester.HEARING_SUBMIT.getFileName();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The parsed result goes into the shared submitdata field, which onPostExecute reads
            // back.
            submitdata = postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success the dialog opens only when the submitted question number equals the
            // server's totalCount as text; submissions of earlier questions succeed without any
            // visible result.
            if (submitdata != null && submitdata.success != null && submitdata.success.length() > 0
                    && submitdata.success.equalsIgnoreCase("true")) {
                if (seqno.equalsIgnoreCase(submitdata.totalCount)) {
                    // The settlement dialog ignores back presses and outside taps, so only its
                    // buttons close it, and each of them needs a network.
                    final Dialog d = new Dialog(Activity_wisdom_hearing.this);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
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
                            .findViewById(R.id.wisdom_task_settlement_wrongword_details);// 错词详情
                    wisdom_task_settlement_wrongword_details.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    wisdom_task_settlement_wrongword_details.getPaint().setAntiAlias(true);
                    wisdom_task_settlement_wrongword_details.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PublicMethods.isFastDoubleClick()) {
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
                                    PublicMethods.showToast(Activity_wisdom_hearing.this,
                                            getResources().getString(R.string.Please_check));
                                } else {
                                    // Opens the wrong-word list for the same card and position.
                                    new wrongword_details_dialog(Activity_wisdom_hearing.this, missionUserCardByUserId,
                                            Integer.parseInt(position)).execute();
                                }
                            }
                        }
                    });
                    ImageView shut_down = (ImageView) d.findViewById(R.id.shut_down);// 关闭
                    // The close icon dismisses the dialog and ends the activity with
                    // boolean_Hearing false.
                    shut_down.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PublicMethods.isFastDoubleClick()) {
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
                                    PublicMethods.showToast(Activity_wisdom_hearing.this,
                                            getResources().getString(R.string.Please_check));
                                } else {
                                    d.dismiss();
                                    AppConstants.boolean_Hearing = false;
                                    finish();
                                }
                            }
                        }
                    });
                    // Practice again: starts a fresh instance for the same unit with the same
                    // extras and finishes this one, setting boolean_Hearing to true unlike the
                    // other exits.
                    wisdom_d_task_settlement_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PublicMethods.isFastDoubleClick()) {
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
                                    PublicMethods.showToast(Activity_wisdom_hearing.this,
                                            getResources().getString(R.string.Please_check));
                                } else {
                                    d.dismiss();// 再练一次
                                    AppConstants.boolean_Hearing = true;
                                    Intent i = new Intent(Activity_wisdom_hearing.this, Activity_wisdom_hearing.class);
                                    i.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                                    i.putExtra("position", position);
                                    startActivity(i);
                                    finish();

                                }
                            }
                        }
                    });
                    // The label depends on whether a record follows this position: "全部完成" for the
                    // last record, "下一课程" otherwise; the same test below decides whether the next
                    // position is handed over.
                    if ((Integer.parseInt(position) + 1) >= missionUserCardByUserId.records.size()) {
                        wisdom_d_task_settlement_enter.setText("全部完成");
                    } else {
                        wisdom_d_task_settlement_enter.setText("下一课程");
                    }
                    wisdom_d_task_settlement_enter.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PublicMethods.isFastDoubleClick()) {
                                if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
                                    PublicMethods.showToast(Activity_wisdom_hearing.this,
                                            getResources().getString(R.string.Please_check));
                                } else {
                                    d.dismiss();
                                    AppConstants.boolean_Hearing = false;
                                    // When a record follows, the card, the next index and
                                    // next_task = 1 are stored in AppConstants before the activity
                                    // finishes; on the last record only the finish happens.
                                    if ((Integer.parseInt(position) + 1) < missionUserCardByUserId.records.size()) {
                                        AppConstants.next_task = 1;
                                        AppConstants.missionUserCardByUserId = missionUserCardByUserId;
                                        AppConstants.position = Integer.parseInt(position) + 1;
                                    }
                                    finish();
                                }
                            }
                        }
                    });
                    wisdom_d_task_settlement_unitname
                            .setText(missionUserCardByUserId.records.get(Integer.parseInt(position)).typeName);

                    // Percentage of right answers, rounded half up by adding 0.5 before the int
                    // cast.
                    int correctproportion;//正确率

                    if (Integer.parseInt(submitdata.totalCount) == 0) { //0就不用算了!
                        correctproportion = 0;
                    } else if (Integer.parseInt(submitdata.wrongCount) == 0) {
                        correctproportion = 100;
                    } else {
                        // Example: totalCount 10 and wrongCount 3 give (10 - 3) * 100 / 10 = 70,
                        // plus 0.5 is 70.5, cast to 70; totalCount 3 and wrongCount 1 give 66.67 +
                        // 0.5, cast to 67.
                        correctproportion = (int) ((Double.parseDouble(submitdata.totalCount) - Double.parseDouble(submitdata.wrongCount)) * 100 / Double
                                .parseDouble(submitdata.totalCount) + 0.5);
                    }

                    // A perfect score hides the wrong-word link.
                    if (correctproportion == 100) {
                        wisdom_task_settlement_wrongword_details.setVisibility(View.GONE);//错词详情
                    }

                    // Counts are shown only when both strings are present; the right count is
                    // totalCount minus wrongCount.
                    if (submitdata.totalCount != null && submitdata.totalCount.length() > 0 && submitdata.wrongCount != null
                            && submitdata.wrongCount.length() > 0) {
                        wisdom_task_settlement_total_number.setText(submitdata.totalCount);

                        wisdom_task_settlement_correct_number
                                .setText(Integer.parseInt(submitdata.totalCount) - Integer.parseInt(submitdata.wrongCount) + "");//正确

                        wisdom_task_settlement_correct.setText(correctproportion + "%");
                    }
                    ImageView wisdom_task_settlement_stars1_1 = (ImageView) d
                            .findViewById(R.id.wisdom_task_settlement_stars1_1);
                    ImageView wisdom_task_settlement_stars2_1 = (ImageView) d
                            .findViewById(R.id.wisdom_task_settlement_stars2_1);
                    ImageView wisdom_task_settlement_stars3_1 = (ImageView) d
                            .findViewById(R.id.wisdom_task_settlement_stars3_1);
                    Animationstars animationstars = new Animationstars(Activity_wisdom_hearing.this,
                            wisdom_task_settlement_stars1_1, wisdom_task_settlement_stars2_1,
                            wisdom_task_settlement_stars3_1);
                    // Stars: three with no wrong answers, two at 89.5 percent or more, the same
                    // cut at which the rounded percentage reaches 90, otherwise one. Example: 20
                    // with 2 wrong is 90 percent and gets two; 10 with 2 wrong is 80 percent and
                    // gets one.
                    if (Integer.parseInt(submitdata.wrongCount) == 0) {
                        animationstars.Animationimage(3);

                    } else if ((Double.parseDouble(submitdata.totalCount) - Double.parseDouble(submitdata.wrongCount))
                            * 100 / Double.parseDouble(submitdata.totalCount) >= 89.5) {
                        animationstars.Animationimage(2);
                    } else {
                        animationstars.Animationimage(1);
                    }
                }
            } else {
                // A failed submission is reported. After the last question the next button shows
                // again, and a tap submits the answer once more.
                if (seqno.equals("" + total)) {
                    lin_mistakes_show.setVisibility(View.VISIBLE);
                }
                // The toast appears for any failed submission, including those of earlier
                // questions, which leave the panel as it is.
                PublicMethods.showToast(Activity_wisdom_hearing.this, getResources().getString(R.string.Abnormal_server));
            }
        }

        /**
         * Returns a spellBean that is never null; its fields stay unset unless the response's
         * success is "true", so a failed request reaches onPostExecute as a bean with a null
         * success.
         */
        public spellBean postData() {
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
            nameValuePairs.add(new BasicNameValuePair("unitId", unitId));
            nameValuePairs.add(new BasicNameValuePair("isCorrect", correct));
            nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
            try {
                httppost.setHeader("X-Requested-With", "XMLHttpRequest");
                httppost.setHeader("Cookie", jsessionid);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            spellBean cdata = new spellBean();
            try {
                HttpResponse response = AppConstants.httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                String responseStr = EntityUtils.toString(resEntity).trim();
                if (responseStr.length() > 0) {
                    JSONObject jobj = new JSONObject(responseStr);
                    if (jobj.getString("success").equalsIgnoreCase("true")) {
                        // wrong, totalCount, coins and correct are copied only when present; an
                        // absent key leaves the matching field unset.
                        if (jobj.has("wrong")) {// 错误次数
                            cdata.wrongCount = jobj.getString("wrong");
                        }
                        if (jobj.has("totalCount")) {// 总共次数
                            cdata.totalCount = jobj.getString("totalCount");
                        }
                        if (jobj.has("coins")) {// 奖励
                            cdata.coins = jobj.getString("coins");
                        }
                        if (jobj.has("success")) {
                            cdata.success = jobj.getString("success");
                        }
                        if (jobj.has("correct")) {
                            cdata.rightCount = jobj.getString("correct");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cdata;
        }
    }

    // 重播音频
    private void playSound(String audio) {
        // Stops the current word audio first, so a speaker tap restarts it instead of starting a
        // second player. Without audio, or when setup throws, boolhandler_music_img goes false and
        // sum_music to 1, which makes the next tick of the icon handler show its resting frame.
        killMediaPlayer();
        if (audio != null && audio.length() > 0) {
            try {
                playAudio(audio);
            } catch (Exception e) {
                boolhandler_music_img = false;
                sum_music = 1;
                e.printStackTrace();
            }
        } else {
            boolhandler_music_img = false;
            sum_music = 1;
        }
    }

    private void playAudio(final String url_) throws Exception {
        // Marks audio as playing so the icon ticker animates from a count of 0, then resolves the
        // path through ResourceUtils.getLocalSoundFileUrl and does the player setup on a new
        // thread.
        boolhandler_music_img = true;
        sum_music = 0;
        final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_wisdom_hearing.this, url_);
        try {
            // Only the thread start is inside this try; errors in the player setup are handled
            // inside the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The player is set up under the activity's lock, which killMediaPlayer also takes,
                    // so the UI thread cannot release it halfway through.
                    synchronized (Activity_wisdom_hearing.this) {
                        try {
                            // A player released by killMediaPlayer is null here and is created
                            // again; its completion listener stops the icon animation the same way
                            // a failed start does.
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer arg0) {
                                        boolhandler_music_img = false;
                                        sum_music = 1;
                                    }
                                });
                            }
                            if (mediaPlayer != null) {
                                // reset returns a reused player to its idle state so setDataSource
                                // is allowed again.
                                mediaPlayer.reset();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicMethods.showToast(Activity_wisdom_hearing.this, "Media Player Null.");
                                    }
                                });
                            }

                            if (mediaPlayer != null) {
                                mediaPlayer.setDataSource(local_url);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicMethods.showToast(Activity_wisdom_hearing.this, "Media Player Null.");
                                    }
                                });
                            }

                            try {
                                if (mediaPlayer != null) {
                                    // prepareAsync returns at once; the prepared listener set
                                    // below starts playback when preparation ends.
                                    mediaPlayer.prepareAsync();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PublicMethods.showToast(Activity_wisdom_hearing.this, "Media Player Null.");
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                                boolhandler_music_img = false;
                                sum_music = 1;
                            }

                            if (mediaPlayer != null) {
                                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // The field is read again at that point because
                                        // killMediaPlayer may have cleared it since the setup.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PublicMethods.showToast(Activity_wisdom_hearing.this, "Media Player Null.");
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicMethods.showToast(Activity_wisdom_hearing.this, "Media Player Null.");
                                    }
                                });
                            }

                        } catch (IOException e1) {
                            // On IOException the call is repeated once with the resolved local path
                            // passed back through playAudio; a path that resolves to itself is given up.
                            try {
                                if (local_url.equals(url_)) {
                                    throw e1;
                                }
                                playAudio(local_url);
                            } catch (Exception e) {
                                boolhandler_music_img = false;
                                sum_music = 1;
                                e.printStackTrace();
                            }
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            boolhandler_music_img = false;
            sum_music = 1;
            e.printStackTrace();
        }
    }

    /**
     * Takes the same lock as the setup thread in playAudio, so it waits for any setup in progress;
     * after release the field is nulled so the next playAudio builds a new player.
     */
    private synchronized void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁音频
     */
    @Override
    protected void onDestroy() {
        // Releases the word player and ends the ticker loop 600 ms later, from a handler on the UI
        // thread.
        super.onDestroy();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                killMediaPlayer();
                boolhandler_music = false;
            }
        }, 600);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish only schedules the close, so the rest of onResume still runs for a screen without
        // a unit.
        if (unitId == null || unitId.length() == 0) {
            finish();
        }
        // open starts the icon ticker only when it is not flagged as running, so repeated resumes
        // share one thread.
        open();// 音频
        // Paired with Multiple_modules_time.onStop in onStop, both with moduleId8.
        Multiple_modules_time.onResume(AppConstants.moduleId8, this);
        // When AppConstants.Activity_Word_Detail is set on return, the flag is cleared and the
        // next question is requested at once.
        if (AppConstants.Activity_Word_Detail) {
            AppConstants.Activity_Word_Detail = false;
            Next_Question();
        }
    }

    @Override
    protected void onStop() {
        Multiple_modules_time.onStop(AppConstants.moduleId8, this);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly with boolean_Hearing false and consumes the event;
        // held-key repeats are ignored, and unlike the header arrow it does not check the network.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppConstants.boolean_Hearing = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the speaker, option, next and details actions before they act.
     */
    private void OperationAmendTime() {
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId8, this);
    }

    public void Animation_correct() {
        // Schedules Next_Question one second later, so a right answer advances without a tap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Next_Question();
            }
        }, 1000);
        // Any earlier correct-sound player is released first, so only one plays at a time.
        if (correct_mediaPlayer != null) {
            // 把当前播放关闭
            try {
                correct_mediaPlayer.stop();
                correct_mediaPlayer.reset();
                correct_mediaPlayer.release();
                correct_mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AssetFileDescriptor fd;
        try {
            fd = getAssets().openFd("correct.mp3");
            correct_mediaPlayer = new MediaPlayer();
            correct_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            correct_mediaPlayer.setLooping(false);
            // prepare runs synchronously on the UI thread before playback starts.
            correct_mediaPlayer.prepare();
            correct_mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Animation_error() {
        // Shows the mistakes panel so the user moves on by hand; unlike Animation_correct, nothing
        // is scheduled.
        lin_mistakes_show.setVisibility(View.VISIBLE);
        if (error_mediaPlayer != null) {
            // 把当前播放关闭
            try {
                error_mediaPlayer.stop();
                error_mediaPlayer.reset();
                error_mediaPlayer.release();
                error_mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AssetFileDescriptor fd;
        try {
            fd = getAssets().openFd("error.mp3");
            error_mediaPlayer = new MediaPlayer();
            error_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            error_mediaPlayer.prepare();
            error_mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Next_Question() {
        AppConstants.boolean_Hearing = false;
        OperationAmendTime();
        // Without a network it shows the panel again so the next button stays reachable, and loads
        // nothing.
        if (!NetWorkUtils.hasInternet(Activity_wisdom_hearing.this)) {
            if (lin_mistakes_show.getVisibility() != View.VISIBLE) {
                lin_mistakes_show.setVisibility(View.VISIBLE);
            }
            PublicMethods.showToast(Activity_wisdom_hearing.this, getResources().getString(R.string.Please_check));
        } else {
            // Swaps the panel colours and disables the next button; the request starts 200 ms
            // later, after the blink has begun.
            lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_white);
            ll_next.setTextColor(0xffffffff);
            tv_details_the_word.setTextColor(0xff333333);
            ll_next.startAnimation(startBlicking());
            ll_next.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the last question seqno exceeds total, and the held-back answer is
                    // submitted with seqNo seqno - 1 instead of loading. Example: total 10 and
                    // seqno 11 send seqNo 10, which opens the dialog when the server's totalCount
                    // is also 10.
                    if (seqno <= total) {
                        new TestTask(pb, true).execute();
                    } else {
                        new SubmitTaskTest(submit_right_wrong, (seqno - 1) + "", unitId).execute();
                    }
                    // The panel hides and the button is enabled again as soon as the task starts,
                    // not when it ends; a failed load or final submission shows the panel again.
                    lin_mistakes_show.setVisibility(View.INVISIBLE);
                    ll_next.setEnabled(true);
                }
            }, 200);
        }
    }

    public void Details_The_Word() {
        // ID is empty until a question has loaded; with one, the detail screen opens for that word
        // id and moduleId8, with boolean_Hearing set to true.
        if (ID != null && ID.length() > 0) {
            AppConstants.boolean_Hearing = true;
            OperationAmendTime();
            Intent i = new Intent(this, Activity_Word_Detail.class);
            i.putExtra("wordid", ID);
            i.putExtra("moduleId", AppConstants.moduleId8);
            startActivity(i);
        } else {
            PublicMethods.showToast(this, getResources().getString(R.string.Without_this_word));
        }
    }

    /**
     * Drives the speaker icon from the 291 ticks that open posts every 100 ms. While audio plays,
     * sum_music counts ticks and frames 1, 2 and 3 appear at 3, 6 and 9 ticks, that is 0.3, 0.6
     * and 0.9 s, with the count restarting at 12. When playback stops, a non-zero count is cleared
     * once and frame 3 is shown, which is why stop paths set sum_music to 1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    if (boolhandler_music_img) {
                        sum_music++;
                        if (sum_music == 3) {
                            soundImageView.setImageResource(R.drawable.trumpet_blue1);
                        } else if (sum_music == 6) {
                            soundImageView.setImageResource(R.drawable.trumpet_blue2);
                        } else if (sum_music == 9) {
                            soundImageView.setImageResource(R.drawable.trumpet_blue3);
                        } else if (sum_music >= 12) {
                            sum_music = 0;
                        }
                    } else {
                        if (sum_music != 0) {
                            sum_music = 0;
                            soundImageView.setImageResource(R.drawable.trumpet_blue3);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * boolhandler_music keeps the ticker thread looping, boolhandler_music_img tells whether word
     * audio is playing, and sum_music is the tick count the handler uses.
     */
    boolean boolhandler_music = false;
    boolean boolhandler_music_img = false;
    int sum_music = 0;

    /**
     * Starts the ticker thread unless one is flagged as running; onDestroy clears the flag, and
     * the loop ends after its current sleep.
     */
    public void open() {
        if (boolhandler_music == false) {
            boolhandler_music = true;
            new Thread() {
                public void run() {
                    while (boolhandler_music) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 291;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

}
