/*
 * Shows one unit's word flashcards as swipeable pages: the cards are fetched from the server, the
 * pager opens at a card index the server returns, and each card's audio plays when its page is
 * selected. After every page change a full-screen overlay swallows touches until a background
 * ticker has counted about three seconds on the main thread. Dragging past the last card opens a
 * modal offering a restart, a test screen or a close. On stop, the card reached is sent back to
 * the server. Page selection, the ticker and the network callbacks all share the tick counter, the
 * overlay and the current index.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.CustomViewPager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.directionalviewpager.DirectionalViewPager;
import com.quarevex.Flashcard.adapter.FlashcardAdapter;
import com.quarevex.Flashcard.fragment.FlashcardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.PublicMethods.PublicMethods;
import module.Retrofit_OKhttp.ApiClient;
import module.Retrofit_OKhttp.ApiService;
import module.Retrofit_OKhttp.Util;
import module.Retrofit_OKhttp.data.ApiLessonCardWord;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.encapsulation.Multiple_modules_time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_wisdom_flashcard extends ActivityBase {
    DirectionalViewPager viewpager_review;
    /**
     * position arrives as a string index into the intent's records; it is parsed once for the unit
     * id and passed unchanged to the test activity.
     */
    String position, unitId;

    TextView tv_learning_progress;
    ProgressBar learning_progressbar;
    ProgressBar progressBar_flash;

    MissionUserCardByUserId missionUserCardByUserId;
    List<ApiLessonCardWord.Data> data_list;

    ArrayList<FlashcardFragment> mFragments;
    FlashcardAdapter flashFragmentAdapter;

    /**
     * Zero-based card to open first, taken from the server's newSeqNo minus one and reset to 0
     * when it falls outside the fetched cards.
     */
    int startIndex;
    String sessionid;
    /**
     * Stays -1 until a card is shown, so page selection has no previous card to destroy; a stop
     * before any card loads submits seqNo "0".
     */
    int currentIndex = -1;
    /**
     * canJumpPage stops repeated scroll callbacks during one over-drag from stacking dialogs; a
     * new page selection or the dialog's close button sets it back.
     */
    boolean isLastPage = false, isDragPage = false, canJumpPage = true;
    View ban_sliding_view;//禁止滑动时候的显示
    volatile boolean boolhandler_ban_sliding_view = false;// 计时线程是否在运行
    volatile Thread thread_ban_sliding_view;// the ticker thread now running

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found in initview before listeners and data use them, so this order must stay.
        RelativeLayoutwrapper.addView(getLayoutInflater().inflate(R.layout.activity_wisdom_flashcardnew, null));
        LinearLayoutheader.setVisibility(View.VISIBLE);
        initview();
        initonclick();
        initdata();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Multiple_modules_time.onResume(AppConstants.moduleId4, Activity_wisdom_flashcard.this);
        // The flag keeps a second ticker thread from starting when the activity resumes while one
        // is still running; onStop clears it, which ends the loop below. A ticker still asleep
        // from before a quick stop and resume ends too, as it is no longer the current thread.
        if (boolhandler_ban_sliding_view == false) {
            boolhandler_ban_sliding_view = true;
            (thread_ban_sliding_view = new Thread() {
                public void run() {
                    while (boolhandler_ban_sliding_view && thread_ban_sliding_view == this) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler_ban_sliding_view.obtainMessage();
                        msg.what = 291;
                        handler_ban_sliding_view.sendMessage(msg);
                    }
                }

                ;
            }).start();
        }
    }


    @Override
    protected void onStop() {
        // Runs before the ticker stops and reads currentIndex, so the last card shown is the one
        // reported.
        submitLessonCardWord();
        Multiple_modules_time.onStop(AppConstants.moduleId4, Activity_wisdom_flashcard.this);
        // Ending the ticker and hiding the overlay means a later resume starts unblocked, even if
        // the tick count was mid-way when the activity stopped.
        boolhandler_ban_sliding_view = false;
        if (ban_sliding_view.getVisibility() != View.GONE)
            ban_sliding_view.setVisibility(View.GONE);
        super.onStop();
    }


    private void OperationAmendTime() {
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId4, Activity_wisdom_flashcard.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event finishes; a held key's repeats have no break here and
                // fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                    AppConstants.boolean_flashcard = false;
                    finish();
                    result = true;
                    break;
                }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    int sum = 0;// 100 毫秒计数一次，计满 30 次后隐藏禁止滑动的遮罩

    private void initview() {
        progressBar_flash = (ProgressBar) findViewById(R.id.progressBar_flash);
        viewpager_review = (DirectionalViewPager) findViewById(R.id.viewpager_review);
        tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress);
        learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar);
        ban_sliding_view = findViewById(R.id.ban_sliding_view);
    }

    private void initdata() {
        viewpager_review.setOrientation(0);
        textViewheader.setText("词汇学习");
        missionUserCardByUserId = (MissionUserCardByUserId) getIntent().getSerializableExtra("missionUserCardByUserId");
        position = getIntent().getStringExtra("position");
        // A missing or non-numeric position makes Integer.parseInt throw, and an index past the
        // records list throws too, so the intent must carry both extras.
        unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;
        sessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");

        data_list = new ArrayList<>();
        mFragments = new ArrayList<>();

        // The spinner stays until either network callback hides it.
        progressBar_flash.setVisibility(View.VISIBLE);
        LessonCardWord();
    }

    private void initonclick() {
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PublicMethods.isFastDoubleClick()) {
                    imageViewback.startAnimation(startBlicking());
                    // The 200 ms delay lets the blink animation show before the activity finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppConstants.boolean_flashcard = false;
                            finish();
                        }
                    }, 200);
                }
            }
        });
        viewpager_review.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 pixels while dragging on the last page means the drag cannot move
                // the pager, so it is read as a swipe past the end; canJumpPage is cleared at once
                // so only one dialog opens per over-drag.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage) {
                    canJumpPage = false;
                    flashcard_dia();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Showing the overlay and zeroing the count blocks touches for 30 ticks of 100 ms,
                // about three seconds, after each change.
                if (ban_sliding_view.getVisibility() != (View.VISIBLE)) {
                    ban_sliding_view.setVisibility(View.VISIBLE);
                }
                sum = 0;
                // With 10 cards only position 9 counts as the last page.
                isLastPage = position == mFragments.size() - 1;
                canJumpPage = true;
                AppConstants.boolean_flashcard = false;
                OperationAmendTime();
                // The previous card's fragment is torn down before the new card plays; the -1
                // guard covers the first selection.
                if (currentIndex != -1) mFragments.get(currentIndex).destroy();
                // Stopping this card's player first lets its audio start again from the beginning.
                mFragments.get(position).killMediaPlayer();
                try {
                    mFragments.get(position).playAudioFromCards(data_list.get(position).audio);
                } catch (Exception e) {
                    // If the audio cannot play, the overlay is hidden at once so the user is not
                    // locked out for the full count.
                    if (ban_sliding_view.getVisibility() != View.GONE) {
                        ban_sliding_view.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }

                currentIndex = position;
                // For position 0 of 10 cards this shows "1/10" and fills the bar to 1 of 10.
                tv_learning_progress.setText((position + 1) + "/" + data_list.size());
                learning_progressbar.setMax(data_list.size());
                learning_progressbar.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the dragging state counts, so settling or idle scrolls never open the
                // dialog.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        // 遮罩只拦截点击
        ban_sliding_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    private void flashcard_dia() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        // With both outside taps and back disabled, only one of the three buttons below can close
        // the dialog.
        d.setCanceledOnTouchOutside(false);//点击空白处不消失
        d.setCancelable(false);//点返回键
        d.setContentView(R.layout.dialog_wisdom_flash_card);
        d.show();
        TextView flashcard_learning, flashcard_test;
        ImageView shut_down;
        flashcard_learning = (TextView) d.findViewById(R.id.flashcard_learning);
        flashcard_test = (TextView) d.findViewById(R.id.flashcard_test);
        shut_down = (ImageView) d.findViewById(R.id.shut_down);
        flashcard_learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PublicMethods.isFastDoubleClick()) {
                    d.dismiss();
                    // Returns to the first card; the resulting page selection turns canJumpPage
                    // back on.
                    viewpager_review.setCurrentItem(0);
                }
            }
        });
        flashcard_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PublicMethods.isFastDoubleClick()) {
                    d.dismiss();
                    Intent i = new Intent(Activity_wisdom_flashcard.this, Activity_wisdom_lookpicture.class);
                    i.putExtra("missionUserCardByUserId", missionUserCardByUserId);
                    i.putExtra("position", position);
                    startActivity(i);
                    // The flashcard screen finishes after starting the test, so back from the test
                    // does not return here.
                    finish();
                }
            }
        });
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PublicMethods.isFastDoubleClick()) {
                    d.dismiss();
                    // Re-enables the dialog for the next drag past the last card.
                    canJumpPage = true;
                }
            }
        });
    }

    private void LessonCardWord() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("unitId", unitId);
        // The first fetch sends seqNo "-1", while submitLessonCardWord sends the card reached.
        params.put("seqNo", "-1");
        Call<ApiLessonCardWord> response = apiService.englishWord_listLessonCardWord(params, sessionid);
        response.enqueue(new Callback<ApiLessonCardWord>() {
            @Override
            public void onResponse(Call<ApiLessonCardWord> call, Response<ApiLessonCardWord> response) {
                progressBar_flash.setVisibility(View.GONE);
                ApiLessonCardWord lessonCardWord = response.body();
                if (lessonCardWord != null && lessonCardWord.data != null && lessonCardWord.data.size() > 0) {
                    // newSeqNo counts from 1 and startIndex from 0, so newSeqNo 4 opens the fourth
                    // card, index 3.
                    startIndex = lessonCardWord.newSeqNo - 1;
                    int totalCount = lessonCardWord.totalCount;
                    int seqNo = lessonCardWord.seqNo;
                    // The integer division rounds seqNo down to a whole block: totalCount 20 and
                    // seqNo 45 give start 40 and end 60. A totalCount of 0 makes this division
                    // throw ArithmeticException.
                    int startseqNo = (seqNo / totalCount) * totalCount;
                    int endseqNo = startseqNo + totalCount;
                    for (int i = 0; i < lessonCardWord.data.size(); i++) {
                        // Only cards at data indexes from start up to end, exclusive, are kept; in
                        // the example above that is 40 through 59, so a response shorter than
                        // start leaves the list empty.
                        if (i >= startseqNo && i < endseqNo) {
                            data_list.add(lessonCardWord.data.get(i));
                        }
                    }
                    if (startIndex < 0 || startIndex >= data_list.size()) startIndex = 0;
                    // An empty window builds no pages; the spinner is already hidden, so the
                    // screen stays blank.
                    if (data_list != null && data_list.size() > 0) {
                        for (ApiLessonCardWord.Data bean : data_list) {
                            // Each fragment receives the overlay view as well as its card data.
                            mFragments.add(new FlashcardFragment(Activity_wisdom_flashcard.this, bean, ban_sliding_view));
                        }
                        flashFragmentAdapter = new FlashcardAdapter(getSupportFragmentManager(), mFragments);
                        // Builds every card's page now, so the restored card exists when it is selected.
                        viewpager_review.setOffscreenPageLimit(mFragments.size());
                        viewpager_review.setAdapter(flashFragmentAdapter);
                        viewpager_review.setCurrentItem(startIndex);

                        // The first card's state is set here directly, mirroring what page
                        // selection does, so the counter, the progress bar and the audio match the
                        // opened card.
                        currentIndex = startIndex;
                        tv_learning_progress.setText((startIndex + 1) + "/" + data_list.size());
                        learning_progressbar.setMax(data_list.size());
                        learning_progressbar.setProgress(startIndex + 1);

                        mFragments.get(startIndex).killMediaPlayer();
                        if (ban_sliding_view.getVisibility() != (View.VISIBLE)) {
                            ban_sliding_view.setVisibility(View.VISIBLE);
                        }
                        sum = 0;

                        try {
                            // On failure the overlay is hidden at once, as on later pages.
                            mFragments.get(startIndex).playAudioFromCards(data_list.get(startIndex).audio);
                        } catch (Exception e) {
                            if (ban_sliding_view.getVisibility() != (View.GONE)) {
                                ban_sliding_view.setVisibility(View.GONE);
                            }
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiLessonCardWord> call, Throwable t) {
                progressBar_flash.setVisibility(View.GONE);
                // A failed fetch leaves the pager without an adapter; only the toast reports it.
                PublicMethods.showToast(Activity_wisdom_flashcard.this, Util.getErrorMsg(t, Activity_wisdom_flashcard.this));
            }
        });
    }




    private void submitLessonCardWord() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("unitId", unitId);
        // Converts back to a 1-based position, so a user stopping on card index 3 sends "4".
        params.put("seqNo", (currentIndex + 1) + "");
        params.put("addCardPos", "1");
        Call<ApiLessonCardWord> response = apiService.englishWord_listLessonCardWord(params, sessionid);
        response.enqueue(new Callback<ApiLessonCardWord>() {
            @Override
            public void onResponse(Call<ApiLessonCardWord> call, Response<ApiLessonCardWord> response) {
                progressBar_flash.setVisibility(View.GONE);
                // The submit response body is read but not used, and the pager is left unchanged.
                ApiLessonCardWord lessonCardWord = response.body();

            }

            @Override
            public void onFailure(Call<ApiLessonCardWord> call, Throwable t) {
                PublicMethods.showToast(Activity_wisdom_flashcard.this, Util.getErrorMsg(t, Activity_wisdom_flashcard.this));
            }
        });
    }










// 计时 Handler：计满 30 次后隐藏禁止滑动的遮罩


    private Handler handler_ban_sliding_view = new Handler() {
        // Every 100 ms tick from the ticker arrives here with what 291; the overlay is hidden only
        // when the count is exactly 30, so later ticks change nothing until a page selection
        // resets it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    sum = sum + 1;
                    if (sum == 30) {
                        if (ban_sliding_view.getVisibility() != (View.GONE))
                            ban_sliding_view.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
