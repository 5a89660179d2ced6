/*
 * Shows one vocabulary card (picture, word and meaning) and plays the card's audio while animating
 * a speaker icon. The host passes the activity, the card data and a view to hide through the
 * three-argument constructor. onCreateView inflates the layout, fills it from the card and wires
 * the speaker click. Playing calls start(), whose tick thread sends messages that cycle the icon's
 * frames on the handler, while a worker thread prepares the single shared MediaPlayer. Completion,
 * stop() and destroy() tear playback down through killMediaPlayer, which releases that player and
 * resets the icon.
 */
package com.quarevex.Flashcard.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.zalribex.R;
import com.squareup.picasso.Picasso;

import module.PublicMethods.PublicMethods;
import module.Retrofit_OKhttp.data.ApiLessonCardWord;
import module.common.constants.AppConstants;
import module.encapsulation.Multiple_modules_time;

public class FlashcardFragment extends Fragment {
    ImageView img_flashcard_trumpet;//喇叭
    ImageView img_flashcard_word_picture;//上方图片
    TextView  tv_flashcard_word;//单词
    TextView  tv_flashcard_semantic;//语义

    View       view;
    /**
     * Card shown by this page. It is null only when the page was built through the no-argument
     * constructor, and every use after onCreateView's null check assumes it is set.
     */
    ApiLessonCardWord.Data fdata=null;
    Activity activity;
    String jsessionid;
    /**
     * Click gate: a trumpet click sets it to 1, and a main-thread callback clears it 500 ms later,
     * so a second click inside that window is ignored even when isFastDoubleClick lets it through.
     */
    int flag = 0;//点击事件

    /**
     * Leaves fdata, activity and ban_sliding_view null. The system uses this form when it
     * re-creates a fragment, and onCreateView then removes the page before any of those fields is
     * read.
     */
    public FlashcardFragment(){
        mContext=this.getActivity();
    }

    /**
     * Builds a page for one card. ban_sliding_view is hidden when audio started by
     * playAudioFromCards finishes.
     */
    @SuppressLint("ValidFragment")
    public FlashcardFragment(Activity activity, ApiLessonCardWord.Data flashCardBean, View ban_sliding_view)  {

        this.activity = activity;
        fdata=flashCardBean;
        this.ban_sliding_view = ban_sliding_view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);





    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_flashcardnew, container, false);

        // Re-created by the system without its card: the screen loads its cards again and builds
        // new pages, so this one removes itself.
        if (fdata == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return view;
        }

        // Session id from the private SESSION preferences under key jid, or an empty string when
        // none is stored.
        jsessionid = getActivity().getSharedPreferences("SESSION", getActivity().MODE_PRIVATE).getString("jid", "");

        // initview must run first, because initData and initonclick dereference the view fields it
        // fills.
        initview(view);
        initData();
        initonclick();
        return view;
    }

    private void initonclick() {

        img_flashcard_trumpet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks that come too close together are dropped before any shared state changes.
                if (PublicMethods.isFastDoubleClick()) {
                    return;
                }
                AppConstants.boolean_flashcard = false;
                OperationAmendTime();
                if (flag == 0) {
                    flag++;
                    // onClick runs on the main thread, so this Handler binds to the main Looper
                    // and the reset of flag runs on the same thread that reads it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            flag = 0;
                        }
                    }, 500);

                    // Releasing the earlier player nulls the field, so the worker thread in
                    // playAudioFromCard builds a fresh MediaPlayer for this click.
                    killMediaPlayer();

                    try {
                        playAudioFromCard(fdata.audio, img_flashcard_trumpet);


                    } catch (Exception e) {
                        // If the first attempt throws, it gets exactly one more try with the same
                        // path; a second throw is only logged.
                        try {
                            playAudioFromCard(fdata.audio, img_flashcard_trumpet);


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void initview(View view) {
        img_flashcard_trumpet =  view.findViewById(R.id.img_flashcard_trumpet);
        img_flashcard_word_picture =  view.findViewById(R.id.img_flashcard_word_picture);
        tv_flashcard_word =  view.findViewById(R.id.tv_flashcard_word);
        tv_flashcard_semantic =  view.findViewById(R.id.tv_flashcard_semantic);


    }

    /**
     * A field that is null or empty leaves whatever the layout shows for that view.
     */
    private void initData() {
        if (fdata.imagepath != null && fdata.imagepath.length() > 0) {
            //判断是否有内置图片
            Bitmap image_bmp = ResourceUtils.getLocalBitmap(activity, fdata.imagepath);
            // A bundled image under imagepath takes priority. When ResourceUtils returns no
            // bitmap, the same string is handed to Picasso, which loads it asynchronously into the
            // view.
            if (image_bmp != null) {
                img_flashcard_word_picture.setImageBitmap(image_bmp);
            } else {
                Picasso.with(activity)
                        .load(fdata.imagepath)
                        .into(img_flashcard_word_picture);
            }
        }

        if (fdata.name != null && fdata.name.length() > 0) {
            tv_flashcard_word.setText(fdata.name);
        }
        if (fdata.meaning != null && fdata.meaning.length() > 0) {
            tv_flashcard_semantic.setText(fdata.meaning);
        }


    }


    Context mContext;

    /**
     * 运营修改时间
     */
    private void OperationAmendTime() {
        // Passes moduleId4 and the host activity to Multiple_modules_time on each accepted speaker
        // click.
        Multiple_modules_time.OperationAmendTime(AppConstants.moduleId4, activity);
    }

    /**
     * The one player shared by both play methods and killMediaPlayer. Worker threads create it
     * lazily, and the main thread sets it to null on release, which is why each step below checks
     * it again and shows a toast instead when it is gone.
     */
    private MediaPlayer mediaPlayer_FromCard;

    /**
     * 播放音乐
     *
     * @throws Exception
     */
    private void playAudioFromCard(final String url_, final ImageView iv)
            throws Exception {

        // start() runs on the caller's thread before the worker exists, so the icon animates while
        // the file is resolved and prepared. If the animation is already running, start() does
        // nothing.
        try {
            start();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //播放音频，本地的
                    final String local_url = ResourceUtils.getLocalSoundFileUrl(activity,url_);

                    try {

                        // The field is null after killMediaPlayer, so a fresh player is built on
                        // this worker thread and routed to the music stream.
                        if (mediaPlayer_FromCard == null) {
                            mediaPlayer_FromCard = new MediaPlayer();
                            mediaPlayer_FromCard.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer_FromCard != null) {
                            // reset returns a reused player to the idle state, which setDataSource
                            // requires.
                            mediaPlayer_FromCard.reset();
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                        if (mediaPlayer_FromCard != null) {
                            // The path that ResourceUtils resolved from url_ is played, not url_
                            // itself.
                            mediaPlayer_FromCard.setDataSource(local_url);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                        try {
                            if (mediaPlayer_FromCard != null) {
                                // prepareAsync returns at once. An IllegalStateException from a
                                // player in the wrong state is swallowed, and the listeners are
                                // still attached afterwards.
                                mediaPlayer_FromCard.prepareAsync();
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicMethods.showToast(activity, "Media Player Null.");
                                    }
                                });
                            }
                        } catch (IllegalStateException e) {

                        }

                        if (mediaPlayer_FromCard != null) {
                            // Playback begins only in the prepared callback, once preparation
                            // finishes.
                            mediaPlayer_FromCard.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer_FromCard != null) {
                                        mediaPlayer_FromCard.start();
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PublicMethods.showToast(activity, "Media Player Null.");
                                            }
                                        });
                                    }

                                }
                            });
                            // Completion hands stop() to the main thread, which releases the
                            // player, resets the icon to its resting frame and ends the tick loop.
                            mediaPlayer_FromCard.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stop();
                                        }
                                    });

                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                    } catch (Exception e) {

                        // On failure this retries once through a new call, passing the path
                        // resolved above in place of url_. That call runs start() again, which does
                        // nothing while the animation is running. When the path it was given is
                        // already the resolved one, it stops the animation instead.
                        try {
                            if (local_url != null && !local_url.equals(url_)) {
                                playAudioFromCard(local_url, iv);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stop();
                                    }
                                });
                            }


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放音乐
     *
     * @throws Exception
     */
    public void playAudioFromCards(final String url_) throws Exception {

        try {
            // Same flow as playAudioFromCard but without the icon argument; only the completion
            // step differs, because it also reveals the meaning.
            start();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //播放音频，本地的
                    final String local_url = ResourceUtils.getLocalSoundFileUrl(activity,url_);

                    try {

                        if (mediaPlayer_FromCard == null) {
                            mediaPlayer_FromCard = new MediaPlayer();
                            mediaPlayer_FromCard.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        if (mediaPlayer_FromCard != null) {
                            mediaPlayer_FromCard.reset();
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                        if (mediaPlayer_FromCard != null) {
                            mediaPlayer_FromCard.setDataSource(local_url);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                        try {
                            if (mediaPlayer_FromCard != null) {
                                mediaPlayer_FromCard.prepareAsync();
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicMethods.showToast(activity, "Media Player Null.");
                                    }
                                });
                            }
                        } catch (IllegalStateException e) {

                        }

                        if (mediaPlayer_FromCard != null) {
                            mediaPlayer_FromCard.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer_FromCard != null) {
                                        mediaPlayer_FromCard.start();
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PublicMethods.showToast(activity, "Media Player Null.");
                                            }
                                        });
                                    }

                                }
                            });
                            mediaPlayer_FromCard.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stop();
                                            // Hides the view the host passed in once the audio has
                                            // finished.
                                            if (ban_sliding_view.getVisibility() != View.GONE) {
                                                ban_sliding_view.setVisibility(View.GONE);
                                            }
                                            // Shows the meaning text that destroy() leaves
                                            // INVISIBLE, so the meaning appears only after the
                                            // word has been heard.
                                            if (tv_flashcard_semantic.getVisibility() != View.VISIBLE) {
                                                tv_flashcard_semantic.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });

                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicMethods.showToast(activity, "Media Player Null.");
                                }
                            });
                        }
                    } catch (Exception e) {

                        // As in playAudioFromCard: one retry with the resolved path, then the
                        // animation stops.
                        try {
                            if (local_url != null && !local_url.equals(url_)) {
                                playAudioFromCards(local_url);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stop();
                                    }
                                });
                            }


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 音频播放完成后隐藏的视图
     */
    View ban_sliding_view;


    /**
     * 销毁多媒体
     */
    public void killMediaPlayer() {
        // blue3 is the resting frame shown whenever playback is torn down. A page the pager has
        // not built yet (after the screen was re-created) has no icon to reset.
        if (img_flashcard_trumpet != null) img_flashcard_trumpet.setImageResource(R.drawable.flash_trumpet_blue3);
        // Stop, reset and release run in that order. Nulling the field afterwards makes the next
        // play build a new player instead of touching a released one.
        if (mediaPlayer_FromCard != null) {
            try {
                mediaPlayer_FromCard.stop();
                mediaPlayer_FromCard.reset();
                mediaPlayer_FromCard.release();
                mediaPlayer_FromCard = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁多媒体并隐藏语义
     */
    public void destroy() {
        // Unlike stop(), this also hides the meaning. INVISIBLE keeps its space in the layout, so
        // the card does not shift when the text returns.
        killMediaPlayer();
        boolhandler_music = false;
        sum_music = 0;
        if (tv_flashcard_semantic.getVisibility() != View.INVISIBLE) {
            tv_flashcard_semantic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created during fragment construction, so messages run on that thread's Looper. The tick
     * thread only posts here, and the icon frames are changed on this thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Example with one tick every 100 ms: blue1 appears at count 3 and blue2 at count 6.
            // blue3 appears at count 9 and stays through 10, 11, the reset at 12 and the next
            // cycle's 1 and 2, about 600 ms, before blue1 returns.
            if (what == 291) {
                sum_music = sum_music + 1;
                if (sum_music == 3) {
                    img_flashcard_trumpet.setImageResource(R.drawable.flash_trumpet_blue1);
                } else if (sum_music == 6) {
                    img_flashcard_trumpet.setImageResource(R.drawable.flash_trumpet_blue2);
                } else if (sum_music == 9) {
                    img_flashcard_trumpet.setImageResource(R.drawable.flash_trumpet_blue3);
                } else if (sum_music >= 12) {
                    sum_music = 0;
                }
            }
        }
    };

    /**
     * True while a tick thread should keep looping. start sets it, and stop or destroy clears it.
     */
    boolean boolhandler_music = false;
    /**
     * Read and reset on the main thread. A tick that arrives after stop only raises it to 1, since
     * frames change only at 3, 6 and 9.
     */
    int sum_music = 0;

    /**
     * 打开喇叭动画线程
     */
    public void start() {
        // The flag check keeps a second call, such as the retry inside a play method, from
        // starting a second tick thread while one is running.
        if (!boolhandler_music) {
            sum_music = 0;
            boolhandler_music = true;
            new Thread() {
                public void run() {
                    // The flag is checked only before each sleep. If stop lands during a sleep,
                    // one last tick is still posted before the thread exits.
                    while (boolhandler_music) {

                        try {
                            // The 100 ms sleep sets the tick rate that the frame counts in
                            // handleMessage are measured against.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 291;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * 关闭流程： 1、关闭多媒体，2、销毁线程，3、清空线程坐标
     **/
    public void stop() {
        // Called on the main thread from the completion and failure callbacks. It releases the
        // player first, then lets the tick thread end at its next check.
        killMediaPlayer();
        boolhandler_music = false;
        sum_music = 0;
    }


}
