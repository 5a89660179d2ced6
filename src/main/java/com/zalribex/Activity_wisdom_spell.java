/*
 * Runs a spelling drill for one unit of a mission card. SpellTask loads one word at a time by its
 * sequence number and shows its meaning, picture and pronunciation. onclick_submit checks the
 * typed answer, and SubmitTask reports each result. A correct answer moves on by itself after a
 * second, while a wrong one waits for the next button. The last word's result is sent only from
 * Next_Question. When the server's total matches that submission, a settlement dialog shows the
 * score and stars and offers close, retry or next course. Study time for moduleId9 is reported
 * through Multiple_modules_time on each action and lifecycle step.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.quarevex.Home_Wisdom_Course.dailog.wrongword_details_dialog;
import com.squareup.picasso.Picasso;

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
import module.user.JsonParser;

/**
 * 单词拼写
 */
public class Activity_wisdom_spell extends ActivityBase {
    RelativeLayout addv;
    private MediaPlayer tip_mediaPlayer, mediaPlayer;
    TextView tv_meaning, tv_right_word, tv_submit, ll_next, tv_details_the_word, tv_learning_progress;
    EditText et_spell;
    ImageView picture, soundImageView;
    ProgressBar learning_progressbar, pb;
    LinearLayout lin_mistakes_show;
    /**
     * seqno is the 1-based number of the shown word and total the word count, both taken from the
     * server; submit_right_wrong holds the latest answer, 1 for right and 0 for wrong.
     */
    int seqno = 1, total, submit_right_wrong;
    String unitId = "", jsessionid = "", position;
    spellBean word;
    MissionUserCardByUserId missionUserCardByUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addv = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_wisdom_spell, null);
        RelativeLayoutwrapper.addView(addv);

        // The intent must carry the card and the position as a decimal string; a missing or
        // non-numeric position makes parseInt throw.
        missionUserCardByUserId = (MissionUserCardByUserId) getIntent().getSerializableExtra("missionUserCardByUserId");
        position = getIntent().getStringExtra("position");
        unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
        // With no unit id, it returns before any views are wired or a word is loaded, and onResume
        // then finishes the activity.
        if (unitId == null || unitId.length() == 0) {
            return;
        }
        jsessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");
        initview();
        initonclick();
        textViewheader.setText(getResources().getString(R.string.spell_title));
        new SpellTask(seqno).execute();
    }

    private void initview() {
        tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
        learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar);
        picture = (ImageView) findViewById(R.id.pic);
        soundImageView = (ImageView) findViewById(R.id.iv_sound);
        tv_meaning = (TextView) findViewById(R.id.tv_meaning);
        et_spell = (EditText) findViewById(R.id.et_spell);
        tv_right_word = (TextView) findViewById(R.id.tv_right_word);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        lin_mistakes_show = (LinearLayout) findViewById(R.id.lin_mistakes_show);
        ll_next = (TextView) findViewById(R.id.ll_next);
        tv_details_the_word = (TextView) findViewById(R.id.tv_details_the_word);
        pb = (ProgressBar) findViewById(R.id.progressBar_test);
    }

    private void initonclick() {
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    imageViewback.startAnimation(startBlicking());
                    AppConstants.boolean_spelling = false;
                    finish();
                }
            }
        });
        soundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // word stays null until the first SpellTask succeeds, so a tap on the sound before
                // that does nothing.
                if (!PublicMethods.isFastDoubleClick() && word != null) {
                    AppConstants.boolean_spelling = false;
                    OperationAmendTime();
                    playSound(word.audio);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    onclick_submit();
                }
            }
        });
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Next_Question();
                }
            }
        });
        tv_details_the_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    Details_The_Word();
                }
            }
        });
    }

    // 检查拼写; the last word is submitted by Next_Question, whose answer opens the settlement
    private void onclick_submit() {
        // The answer is trimmed, and an empty answer returns early with submit still enabled.
        String answer = et_spell.getText().toString().trim();
        if (word == null || answer.length() == 0) {
            return;
        }
        // Input and submit are locked so one word cannot be answered twice; the next successful
        // SpellTask unlocks them.
        tv_submit.setEnabled(false);
        et_spell.setEnabled(false);
        AppConstants.boolean_spelling = false;
        OperationAmendTime();
        // The comparison ignores case, so "Apple" matches a word named "apple".
        if (answer.equalsIgnoreCase(word.name)) {
            submit_right_wrong = 1;
            et_spell.setTextColor(0xff1cb0f6);
            playTip("correct.mp3");
            // Only a correct answer advances on its own, after 1000 ms; after a wrong answer the
            // user presses next in the mistakes panel.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Next_Question();
                }
            }, 1000);
        } else {
            submit_right_wrong = 0;
            et_spell.setTextColor(0xffe53935);
            tv_right_word.setText(word.name);
            tv_right_word.setVisibility(View.VISIBLE);
            lin_mistakes_show.setVisibility(View.VISIBLE);
            playTip("error.mp3");
        }
        // Every word except the last is reported here. The last is reported by Next_Question, so
        // each word is sent once; with total 10, words 1 to 9 go from here and word 10 goes when
        // next is pressed or the timer fires.
        if (seqno < total) {
            new SubmitTask(seqno, submit_right_wrong).execute();
        }
    }

    public void Next_Question() {
        AppConstants.boolean_spelling = false;
        OperationAmendTime();
        // When offline, the mistakes panel stays visible so the next button remains reachable for
        // a retry.
        if (!NetWorkUtils.hasInternet(this)) {
            lin_mistakes_show.setVisibility(View.VISIBLE);
            PublicMethods.showToast(this, getResources().getString(R.string.Please_check));
        } else {
            lin_mistakes_show.setVisibility(View.INVISIBLE);
            // Before the last word this loads seqno + 1. On the last word it submits the stored
            // answer instead, and the reply can open the settlement.
            if (seqno < total) {
                new SpellTask(seqno + 1).execute();
            } else {
                new SubmitTask(seqno, submit_right_wrong).execute();
            }
        }
    }

    public void Details_The_Word() {
        if (word != null && word.id != null && word.id.length() > 0) {
            // The flag is set to true only when leaving for the word detail; when
            // AppConstants.Activity_Word_Detail is true on return, onResume clears it and
            // advances.
            AppConstants.boolean_spelling = true;
            OperationAmendTime();
            Intent i = new Intent(this, Activity_Word_Detail.class);
            i.putExtra("wordid", word.id);
            i.putExtra("moduleId", AppConstants.moduleId9);
            startActivity(i);
        } else {
            PublicMethods.showToast(this, getResources().getString(R.string.Without_this_word));
        }
    }

    private void OperationAmendTime() {
        // All time tracking on this screen is recorded against AppConstants.moduleId9.
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId9, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (unitId == null || unitId.length() == 0) {
            finish();
        }
        Multiple_modules_time.onResume(AppConstants.moduleId9, this);
        // A one-shot flag: it is reset before Next_Question so later resumes do not advance again.
        if (AppConstants.Activity_Word_Detail) {
            AppConstants.Activity_Word_Detail = false;
            Next_Question();
        }
    }

    @Override
    protected void onStop() {
        // The module time is stopped before the activity itself stops.
        Multiple_modules_time.onStop(AppConstants.moduleId9, this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        killMediaPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event counts, not auto-repeats; the press is consumed and the screen
        // finishes without the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppConstants.boolean_spelling = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载一个单词
     */
    public class SpellTask extends AsyncTask<Void, Void, spellBean> {
        int seq;

        public SpellTask(int seq) {
            this.seq = seq;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            // Submit stays disabled while a word loads, and only a successful load enables it
            // again.
            tv_submit.setEnabled(false);
        }

        @Override
        protected spellBean doInBackground(Void... params) {
            AppConstants.httpclient = Http.getInstance();
            return JsonParser.getSpell(jsessionid, AppConstants.MAIN_URL + HttpRequester.GET_SPELL.getFileName(),
                    seq, Activity_wisdom_spell.this, unitId);
        }

        @Override
        protected void onPostExecute(spellBean data) {
            super.onPostExecute(data);
            pb.setVisibility(View.GONE);
            // A word is accepted only when success is "true" and name is present; position and
            // total then come from the reply. For example, seqNo "3" and totalCount "10" show
            // "3/10", with the bar's max at 10 and its progress at 3.
            if (data != null && "true".equals(data.success) && data.name != null) {
                word = data;
                seqno = Integer.parseInt(data.seqNo);
                total = Integer.parseInt(data.totalCount);
                tv_learning_progress.setText(seqno + "/" + total);
                learning_progressbar.setMax(total);
                learning_progressbar.setProgress(seqno);
                tv_meaning.setText(data.meaning);
                tv_right_word.setVisibility(View.INVISIBLE);
                et_spell.setText("");
                et_spell.setTextColor(0xff000000);
                et_spell.setEnabled(true);
                tv_submit.setEnabled(true);
                // A locally stored picture is tried first, and the path is handed to Picasso only
                // when none is found; an empty path leaves the previous picture.
                if (data.imagepath != null && data.imagepath.length() > 0) {
                    Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_wisdom_spell.this, data.imagepath);
                    if (image_bmp != null) {
                        picture.setImageBitmap(image_bmp);
                    } else {
                        Picasso.with(Activity_wisdom_spell.this).load(data.imagepath).into(picture);
                    }
                }
                playSound(data.audio);
            } else if (data != null && "otherLogin".equals(data.success)) {
                toLogin();
            } else {
                // Any other reply shows a toast; the previous word stays on screen and submit
                // stays disabled.
                PublicMethods.showToast(Activity_wisdom_spell.this, getResources().getString(R.string.Abnormal_server));
            }
        }
    }

    /**
     * 提交拼写结果，最后一词后弹出任务结算窗
     */
    public class SubmitTask extends AsyncTask<Void, Void, spellBean> {
        int seq, correct;

        public SubmitTask(int seq, int correct) {
            this.seq = seq;
            this.correct = correct;
        }

        @Override
        protected spellBean doInBackground(Void... params) {
            return JsonParser.Spell_submit(jsessionid, AppConstants.MAIN_URL + HttpRequester.SUBMIT_SPELL.getFileName(),
                    seq, correct, false, Activity_wisdom_spell.this, unitId);
        }

        @Override
        protected void onPostExecute(spellBean submitdata) {
            super.onPostExecute(submitdata);
            if (submitdata != null && "true".equals(submitdata.success)) {
                // The coins dialog appears only for a non-empty value other than "0".
                if (submitdata.coins != null && submitdata.coins.length() > 0 && !submitdata.coins.equals("0")) {
                    show_coins(submitdata.coins);
                }
                // The settlement opens only when the submitted sequence number equals the server's
                // totalCount as text; for example, seq 10 matches "10".
                if (String.valueOf(seq).equals(submitdata.totalCount)) {
                    settlement(submitdata);
                }
            } else if (submitdata != null && "otherLogin".equals(submitdata.success)) {
                toLogin();
            }
        }
    }

    /**
     * Shows the network toast and returns false when offline, so each settlement button does
     * nothing without a connection.
     */
    private boolean online() {
        if (!NetWorkUtils.hasInternet(this)) {
            PublicMethods.showToast(this, getResources().getString(R.string.Please_check));
            return false;
        }
        return true;
    }

    private void settlement(spellBean submitdata) {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither an outside touch nor back can close this dialog; only its buttons close it.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_wisdom_task_settlement);
        d.show();

        final int pos = Integer.parseInt(position);
        TextView wrongword_details = (TextView) d.findViewById(R.id.wisdom_task_settlement_wrongword_details);
        wrongword_details.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wrongword_details.getPaint().setAntiAlias(true);
        wrongword_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick() && online()) {
                    new wrongword_details_dialog(Activity_wisdom_spell.this, missionUserCardByUserId, pos).execute();
                }
            }
        });
        d.findViewById(R.id.shut_down).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick() && online()) {
                    d.dismiss();
                    AppConstants.boolean_spelling = false;
                    finish();
                }
            }
        });
        // Retry starts a fresh copy of this screen with the same card and position, then finishes
        // this one.
        d.findViewById(R.id.wisdom_d_task_settlement_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick() && online()) {
                    d.dismiss();
                    AppConstants.boolean_spelling = true;
                    Intent i = new Intent(Activity_wisdom_spell.this, Activity_wisdom_spell.class);
                    i.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                    i.putExtra("position", position);
                    startActivity(i);
                    finish();
                }
            }
        });
        TextView enter = (TextView) d.findViewById(R.id.wisdom_d_task_settlement_enter);
        // On the card's last record the button reads as finishing everything; otherwise it offers
        // the next course.
        enter.setText(pos + 1 >= missionUserCardByUserId.records.size() ? "全部完成" : "下一课程");
        enter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick() && online()) {
                    d.dismiss();
                    AppConstants.boolean_spelling = false;
                    // For the next course it only leaves the card, pos + 1 and next_task = 1 in
                    // AppConstants and finishes; on the last record nothing is set.
                    if (pos + 1 < missionUserCardByUserId.records.size()) {
                        AppConstants.next_task = 1;
                        AppConstants.missionUserCardByUserId = missionUserCardByUserId;
                        AppConstants.position = pos + 1;
                    }
                    finish();
                }
            }
        });

        ((TextView) d.findViewById(R.id.wisdom_d_task_settlement_unitname))
                .setText(missionUserCardByUserId.records.get(pos).typeName);
        // parseInt throws when either count is missing or not numeric.
        int totalCount = Integer.parseInt(submitdata.totalCount), wrongCount = Integer.parseInt(submitdata.wrongCount);
        // The totalCount check avoids dividing by zero; for example, 10 words with 1 wrong give
        // 90.0, shown as (int)(90.0 + 0.5) = 90%.
        double rate = totalCount == 0 ? 0 : (totalCount - wrongCount) * 100.0 / totalCount;
        if (wrongCount == 0) {
            wrongword_details.setVisibility(View.GONE);
        }
        ((TextView) d.findViewById(R.id.wisdom_task_settlement_total_number)).setText(submitdata.totalCount);
        ((TextView) d.findViewById(R.id.wisdom_task_settlement_correct_number)).setText((totalCount - wrongCount) + "");
        ((TextView) d.findViewById(R.id.wisdom_task_settlement_correct)).setText((int) (rate + 0.5) + "%");

        Animationstars animationstars = new Animationstars(this,
                (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars1_1),
                (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars2_1),
                (ImageView) d.findViewById(R.id.wisdom_task_settlement_stars3_1));
        // No wrong answers earn 3 stars and a rate of at least 89.5 earns 2, otherwise 1; for
        // example, 10 words with 1 wrong give 90.0 and 2 stars, and 2 wrong give 80.0 and 1 star.
        animationstars.Animationimage(wrongCount == 0 ? 3 : rate >= 89.5 ? 2 : 1);
    }

    public void show_coins(String points) {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the settlement, this dialog keeps the default cancel behaviour, so back also
        // closes it.
        d.setContentView(R.layout.dialog_right_spell);
        ((TextView) d.findViewById(R.id.text_point)).setText("+" + points);
        d.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    private void toLogin() {
        Intent intent = new Intent(this, Activity_login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LONGIN", "otherLogin");
        startActivity(intent);
    }

    // 提示音
    private void playTip(String name) {
        try {
            // The previous tip player is released first, so only one tip sound exists at a time.
            if (tip_mediaPlayer != null) {
                tip_mediaPlayer.release();
            }
            AssetFileDescriptor fd = getAssets().openFd(name);
            tip_mediaPlayer = new MediaPlayer();
            tip_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The asset is prepared synchronously on the calling thread; any failure is only
            // logged.
            tip_mediaPlayer.prepare();
            tip_mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 单词发音
    private void playSound(String audio) {
        // Any pronunciation still playing is stopped first; an empty audio value just stops it.
        killMediaPlayer();
        if (audio == null || audio.length() == 0) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ResourceUtils.getLocalSoundFileUrl(this, audio));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation is asynchronous, and the listener starts playback once it is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that repeated calls, as from playSound and onDestroy, do nothing.
            mediaPlayer = null;
        }
    }
}
