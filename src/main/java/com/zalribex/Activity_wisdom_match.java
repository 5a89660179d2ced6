/*
 * Runs a timed card-matching round for one study unit and records how long the screen is in use.
 * ListMatchTask fetches the unit's entries and turns each one into a text card and an image card
 * that share an id. It shuffles them into the grid, and MatchAdapter handles taps by comparing the
 * ids of the last two cards picked. When the sixth pair matches, the adapter stops the timer and
 * starts SubmitResultTask, whose reply fills the completion dialog. Apart from the game, onResume,
 * scroll events and onStop open, extend and close a usage interval; Submittimes saves each
 * interval through DBHelper and uploads the saved rows with SubmittimeTasks.
 */
package com.zalribex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.widgets.FlipAnimation;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.user.JsonParser;
import module.user.ModuleTime;

/**
 * The adapter and the tasks are inner classes, so they read and write this activity's fields
 * directly; matchcounter, truelist, falselist, flipflag and the interval times are shared by all
 * of them.
 */
public class Activity_wisdom_match extends ActivityBase {

    View view_background;
    /**
     * Name gets one text card per fetched entry and Image gets one image card per entry; both are
     * filled in ListMatchTask.onPostExecute and are only appended to, never cleared.
     */
    List<FlashCardBean> Name;
    List<FlashCardBean> Image;
    MatchAdapter adapter;
    GridView grid_match;
    /**
     * Number of pairs matched in this round; the adapter submits the result once this reaches 6,
     * and ListMatchTask's constructor resets it to 0.
     */
    int matchcounter = 0;
    List<FlashCardBean> newlist;
    LayoutInflater inflater;
    RelativeLayout addv;
    /**
     * Set when the completion submission starts, because getView runs many times after the sixth
     * match and the submission must start only once.
     */
    boolean dialog_match = false;
    String sessionid, position;
    /**
     * Taken from the record picked through the "position" extra; it goes with the list fetch, the
     * result submission and every saved time row.
     */
    String unitId = "";
    ProgressBar progressBar_match;
    /**
     * When 0, getView plays a reverse flip on each cell it binds; when 1, no flip is played.
     * Scroll state changes and taps set it.
     */
    int flipflag = 0;
    int screenWidth;
    Animation multiAnim;
    Animation animation;
    int scrollstate;
    /**
     * Grid positions already matched; getView leaves their visibility as it is so a rebind does
     * not turn them face up or face down again.
     */
    List<Integer>
            truelist;
    /**
     * Becomes true once a scroll reports 12 visible cells; from then on, scroll state changes no
     * longer switch flipflag.
     */
    boolean isscroll = false;
    /**
     * Distinct ids of cards that were part of a wrong pair; only its size is sent, as the
     * wrong-word count.
     */
    List<String> falselist;
    String totalTime;
    MissionUserCardByUserId missionUserCardByUserId;
    FlipAnimation flipAnimation = null;
    /**
     * Start and end of the open usage interval in milliseconds; 0 in either one means no interval
     * is open.
     */
    private long OperationStarttime = 0;
    private long Operationendtime = 0;
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Name = new ArrayList<>();
        Image = new ArrayList<>();
        newlist = new ArrayList<>();
        inflater = getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_match, null);
        // Needs both extras; "position" is a string index into records, so a missing or
        // non-numeric value makes parseInt throw before anything is shown.
        missionUserCardByUserId = (MissionUserCardByUserId) getIntent().getSerializableExtra("missionUserCardByUserId");
        position = (getIntent().getStringExtra("position"));
        unitId = missionUserCardByUserId.records.get(Integer.parseInt(position)).unitId;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, used by getView to size each grid cell.
        screenWidth = dm.widthPixels;
        // Animation played on matched cards
        multiAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

        // The inflated layout has to be in the window before findViewById can find the grid, the
        // overlay and the progress bar in it.
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText(getResources().getString(R.string.match));

        grid_match = (GridView) findViewById(R.id.grid_match);

        view_background = findViewById(R.id.view_background);
        // The overlay stays hidden until the sixth match, when getView shows it behind the
        // completion dialog.
        view_background.setVisibility(View.GONE);
        progressBar_match = (ProgressBar) findViewById(R.id.progressBar_match);
        focus.setVisibility(View.VISIBLE);

        truelist = new ArrayList<Integer>();
        falselist = new ArrayList<String>();
        SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
        // Session id stored under "jid" in the "SESSION" preferences, or an empty string if it is
        // absent.
        sessionid = prefs.getString("jid", "");

        imageViewback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops rapid repeat taps; the back button then closes the
                // screen only when a network is available and shows a toast otherwise.
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_wisdom_match.this)) {
                        PublicMethods.showToast(
                                Activity_wisdom_match.this,
                                getResources().getString(
                                        R.string.Please_check));
                    } else {
                        finish();
                    }
                }
            }
        });
        // The timer is not started here; ListMatchTask starts it once the cards are in the grid.
        new ListMatchTask(Activity_wisdom_match.this, sessionid)
                .execute();

        grid_match.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(
                    android.widget.AbsListView view, int scrollState) {
                // Until isscroll is set, touch scrolling or a fling sets flipflag to 0 so newly
                // bound cells flip in, and any other state sets it back to 1.
                if (!isscroll) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL
                            || scrollState == SCROLL_STATE_FLING) {
                        flipflag = 0;
                    } else {
                        flipflag = 1;
                    }
                }
                multiAnim.cancel();
                scrollstate = scrollState;
            }

            public void onScroll(android.widget.AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Each scroll event counts as user activity and moves the usage interval forward.
                OperationAmendTime();
                multiAnim.cancel();
                multiAnim.setAnimationListener(null);
                view.clearAnimation();
                // Twelve visible cells means the whole grid is on screen, so flipping is switched
                // off for good and later scroll states no longer change it.
                if (visibleItemCount == 12) {
                    flipflag = 1;
                    isscroll = true;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Opens an interval only if none is open. Formatting and then parsing the current time
        // keeps only the precision that Time_format holds, so stored times line up with that
        // format.
        if (OperationStarttime == 0 || Operationendtime == 0) {
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);

            try {
                OperationStarttime = formatter.parse(str).getTime();
                Operationendtime = OperationStarttime;
                new serverStarttimeTask("other", AppConstants.moduleId7).execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onStop() {
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        try {
            // If the last activity was within OperationInterval, the interval ends now; otherwise
            // it ends one interval after the last activity, so idle time is left out. For example,
            // with an interval of 60000, an end of 100000 and a current time of 250000, the end
            // becomes 160000.
            if ((formatter.parse(str).getTime() - Operationendtime) <= AppConstants.OperationInterval) {
                Operationendtime = formatter.parse(str).getTime();
            } else {
                Operationendtime = Operationendtime + AppConstants.OperationInterval;
            }

            // State "1" saves the closing row and uploads saved rows; both times are then set to 0
            // so the next onResume opens a new interval.
            Submittimes(OperationStarttime, Operationendtime, "1", 0);
            OperationStarttime = 0;
            Operationendtime = 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        super.onStop();

    }


    /**
     * Shows the non-cancelable completion dialog with the total seconds, the best time and the
     * coins; its two buttons either close this screen or start a new round.
     */
    private void match_complete_dia(String wincoin, String smybesttime, String total) {
        final Dialog d = new Dialog(Activity_wisdom_match.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setContentView(R.layout.dialog_wisdom_match);
        d.show();
        TextView wisdom_match_total_time = (TextView) d.findViewById(R.id.wisdom_match_total_time);
        TextView wisdom_match_best =  (TextView) d.findViewById(R.id.wisdom_match_best);
        TextView wisdom_match_total_points =  (TextView) d.findViewById(R.id.wisdom_match_total_points);
        TextView wisdom_match_complete_continue =  (TextView) d.findViewById(R.id.wisdom_match_complete_continue);
        TextView wisdom_match_complete_finish =  (TextView) d.findViewById(R.id.wisdom_match_complete_finish);
        // The total is a plain number of seconds, so the seconds character is added here.
        wisdom_match_total_time.setText(total + "秒");
        wisdom_match_best.setText(smybesttime);
        wisdom_match_total_points.setText(wincoin);
        wisdom_match_complete_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    finish();
                }
            }
        });
        wisdom_match_complete_continue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {
                    if (!NetWorkUtils.hasInternet(Activity_wisdom_match.this)) {
                        PublicMethods.showToast(
                                Activity_wisdom_match.this,
                                getResources().getString(
                                        R.string.Please_check));
                    } else {
                        // Continue starts this same activity again with the same extras, so a new
                        // shuffled round loads for the same unit, and then closes the current one.
                        Intent i = new Intent(
                                Activity_wisdom_match.this,
                                Activity_wisdom_match.class);
                        i.putExtra("missionUserCardByUserId",
                                missionUserCardByUserId);
                        i.putExtra("position", position);
                        startActivity(i);

                        finish();
                    }
                }
            }
        });


    }

    /**
     * Multiplies dp by the display density and adds 0.5 before the int cast to round to the
     * nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps per-position state in parallel lists, one entry per card, and rebuilds each cell's
     * look from them whenever notifyDataSetChanged runs.
     */
    public class MatchAdapter extends BaseAdapter {
        Activity activity;
        List<FlashCardBean> mainlist, name;
        /**
         * comapre and listpos hold the id and the position of up to two taps; cnt is the slot the
         * next tap fills, and each completed pair test puts it back to 0.
         */
        final String[] comapre = new String[2];
        final int[] listpos = new int[2];
        String firstval;
        int cnt;
        ArrayList<Boolean> visibleState;
        /**
         * trueval 1 means matched, falseval 1 means part of a wrong pair that shows red for one
         * second, selectedval 1 means the first card picked, and animval 1 means the matched
         * card's zoom has already played.
         */
        List<Integer> trueval, falseval, selectedval, animval;

        public MatchAdapter(Activity mainactivity, List<FlashCardBean> list) {
            this.activity = mainactivity;
            this.mainlist = list;
            visibleState = new ArrayList<Boolean>();
            trueval = new ArrayList<Integer>(2);
            falseval = new ArrayList<Integer>(2);
            selectedval = new ArrayList<Integer>();
            animval = new ArrayList<Integer>();

            // Every list starts with one entry per card, so get and set by position stay in range.
            for (int i = 0; i < mainlist.size(); i++) {
                visibleState.add(false);
                trueval.add(-1);
                falseval.add(-1);
                animval.add(0);
                selectedval.add(0);

            }
            cnt = 0;
        }

        @Override
        public int getCount() {
            return mainlist.size();
        }

        @Override
        public Object getItem(int index) {
            return mainlist.get(index);
        }

        @Override
        public long getItemId(int index) {
            // All items report id 0.
            return 0;
        }

        public class ViewHolder {
            ImageView imageView1;
            private TextView textView1;
            private TextView text_chines;
            private RelativeLayout relativeLayout1;
            private RelativeLayout relativeLayout2;
            private RelativeLayout relativeRoot;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            if (vi == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) Activity_wisdom_match.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_match, parent, false);
                holder.imageView1 = (ImageView) vi.findViewById(R.id.imageView_match);
                holder.textView1 = (TextView) vi.findViewById(R.id.textView1);
                holder.text_chines = (TextView) vi.findViewById(R.id.textView_chines);
                holder.relativeLayout1 = (RelativeLayout) vi.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2 = (RelativeLayout) vi.findViewById(R.id.relativeLayout2);
                holder.relativeRoot = (RelativeLayout) vi.findViewById(R.id.main_activity_root_match);

                float factor = 0.72f; //图片高度占卡片高度的比例系数
                int padding_ = getResources().getDimensionPixelOffset(R.dimen.match_ui_padding);
                // Three cells fit across the screen after the padding. For example, a width of
                // 1080 and padding of 30 give a width of 340; each face is 340 * 5 / 4 = 425
                // pixels high, the image gets 72% (306) and the meaning text 28% (119).
                int height = (screenWidth - 2 * padding_) / 3;

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.relativeLayout1.getLayoutParams();
                lp1.height = height * 5 / 4;
                holder.relativeLayout1.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.relativeLayout2.getLayoutParams();
                lp2.height = height * 5 / 4;
                holder.relativeLayout2.setLayoutParams(lp2);

                RelativeLayout.LayoutParams lp_img = (RelativeLayout.LayoutParams) holder.imageView1.getLayoutParams();
                lp_img.height = (int) (lp1.height * factor);
                holder.imageView1.setLayoutParams(lp_img);

                RelativeLayout.LayoutParams lp_tv = (RelativeLayout.LayoutParams) holder.text_chines.getLayoutParams();
                lp_tv.height = (int) (lp1.height * (1 - factor));
                holder.text_chines.setLayoutParams(lp_tv);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            FlashCardBean flist = mainlist.get(position);

            // A card that has not been flipped shows its back (relativeLayout2) and a flipped one
            // shows its face (relativeLayout1); matched positions are skipped so they keep the
            // hidden state set when they matched.
            if (!visibleState.get(position)) {
                if (!(truelist != null && truelist.size() > 0 && truelist.contains(position))) {
                    holder.relativeLayout1.setVisibility(View.GONE);
                    holder.relativeLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                if (!(truelist != null && truelist.size() > 0 && truelist.contains(position))) {
                    holder.relativeLayout1.setVisibility(View.VISIBLE);
                    holder.relativeLayout2.setVisibility(View.GONE);
                }
            }
            // A card with a name is a text card; one without is an image card that shows the
            // picture with its meaning underneath.
            if (flist.name != null && flist.name.length() > 0) {
                holder.imageView1.setVisibility(View.INVISIBLE);
                holder.textView1.setVisibility(View.VISIBLE);
                holder.text_chines.setVisibility(View.INVISIBLE);
                holder.textView1.setText(flist.name);
            } else {
                holder.textView1.setVisibility(View.INVISIBLE);
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.text_chines.setVisibility(View.VISIBLE);
                // The locally stored bitmap is used first; Picasso loads imageSmall only when no
                // local copy is found.
                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_wisdom_match.this, flist.imageSmall);
                if (image_bmp != null) {
                    holder.imageView1.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(activity).load(flist.imageSmall)
                            .into(holder.imageView1);
                }
                if (flist.meaning != null && flist.meaning.length() > 0) {
                    holder.text_chines.setText(flist.meaning);
                }
            }

            // A new flip is made on each bind and put in the shared field, so the field holds the
            // most recently bound cell's flip, which is the one the click handler cancels.
            flipAnimation = new FlipAnimation(holder.relativeLayout1, holder.relativeLayout2);
            // While flipping is on, binding marks the position as flipped and plays the reverse
            // flip on the whole cell.
            if (flipflag == 0) {
                holder.relativeLayout1.clearAnimation();
                visibleState.set(position, true);
                multiAnim.cancel();
                flipAnimation.reverse();
                holder.relativeRoot.startAnimation(flipAnimation);

                if (position == mainlist.size()) {
                    flipflag = 1;
                    visibleState.set(position, false);
                }
            }
            if (flipflag == 1) {
                holder.relativeLayout1.clearAnimation();
                multiAnim.cancel();
                flipAnimation.cancel();
            }

            // Matched cards turn green and are disabled. The first time the face is visible, the
            // zoom plays unless animval says it already has; both faces are then hidden, leaving
            // an empty slot.
            if (trueval.get(position) == 1) {
                holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.greencolor));
                holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.greencolor));
                holder.relativeRoot.setEnabled(false);
                if (holder.relativeLayout1.getVisibility() == View.VISIBLE) {
                    if (animval.get(position) == 1) {
                        multiAnim.cancel();
                        holder.relativeLayout1.clearAnimation();
                    } else {
                        multiAnim.start();
                        holder.relativeLayout1.startAnimation(multiAnim);
                    }
                    holder.relativeLayout2.setEnabled(false);
                    holder.relativeLayout1.setEnabled(false);
                    holder.relativeLayout2.setVisibility(View.INVISIBLE);
                    holder.relativeLayout1.setVisibility(View.INVISIBLE);
                    if (listpos[0] == 9)
                        animval.set(listpos[0], 1);
                    if (listpos[1] == 9)
                        animval.set(listpos[1], 1);
                }

            } else {
                // A wrong pair shows red and cannot be tapped; after 1000 ms the Handler, made on
                // the UI thread that calls getView, puts back the normal background, clears the
                // flag and enables the cell again.
                if (falseval.get(position) == 1) {
                    multiAnim.cancel();
                    holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    holder.relativeRoot.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                            holder.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
                            falseval.set(position, 0);
                            holder.relativeRoot.setEnabled(true);
                        }
                    }, 1000);
                } else {
                    // The first card picked turns blue and is disabled so tapping it again adds
                    // nothing.
                    if (selectedval.get(position) == 1) {
                        multiAnim.cancel();
                        holder.relativeRoot.setEnabled(false);
                        holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.blue_ink));
                        holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.blue_ink));
                    } else {
                        multiAnim.cancel();
                        holder.relativeRoot.setEnabled(true);
                        holder.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                        holder.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
                    }
                }
            }

            // A tap sets flipflag to 1 so later rebinds stop flipping, clears this position's
            // match and mismatch flags, and records the pick only if a face of the card is
            // visible.
            holder.relativeRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicMethods.isFastDoubleClick()) {
                        if (!NetWorkUtils.hasInternet(Activity_wisdom_match.this)) {
                            PublicMethods.showToast(
                                    Activity_wisdom_match.this,
                                    getResources().getString(
                                            R.string.Please_check));
                        } else {
                            // Positions already matched are never marked as selected again.
                            if (!truelist.contains(position)) {
                                selectedval.set(position, 1);
                            }
                            flipflag = 1;
                            flipAnimation.cancel();
                            trueval.set(position, 0);
                            falseval.set(position, 0);

                            if (holder.relativeLayout2.getVisibility() == View.VISIBLE || holder.relativeLayout1.getVisibility() == View.VISIBLE) {
                                comapre[cnt] = mainlist.get(position).id;
                                listpos[cnt] = position;
                                cnt++;

                                // Both slots hold a non-empty id only on the second tap of a pair,
                                // so the pair test runs only then.
                                if (comapre[0] != null && comapre[0].length() > 0 && comapre[1] != null && comapre[1].length() > 0) {
                                    // Tapping the same position twice leads to the final branch,
                                    // which cancels the selection and leaves both counts
                                    // unchanged.
                                    if (listpos[1] != listpos[0]) {
                                        // For example, tapping position 3 (id a) and then position
                                        // 8 (id a) marks both as matched, adds 3 and 8 to truelist
                                        // and adds one to matchcounter.
                                        if (comapre[0] == comapre[1]) {
                                            selectedval.set(listpos[0], 0);
                                            selectedval.set(listpos[1], 0);
                                            trueval.set(listpos[0], 1);
                                            if (position != listpos[0])
                                                trueval.set(listpos[1], 1);
                                            comapre[0] = "";
                                            comapre[1] = "";
                                            cnt = 0;
                                            matchcounter++;
                                            if (!truelist.contains(listpos[0])) {
                                                truelist.add(listpos[0]);
                                                holder.relativeRoot.setEnabled(false);
                                            }
                                            if (!truelist.contains(listpos[1])) {
                                                truelist.add(listpos[1]);
                                                holder.relativeRoot.setEnabled(false);
                                            }
                                        } else if (comapre[0] != comapre[1]) {
                                            selectedval.set(listpos[0], 0);
                                            selectedval.set(listpos[1], 0);
                                            falseval.set(listpos[0], 1);
                                            falseval.set(listpos[1], 1);
                                            firstval = "";
                                            cnt = 0;
                                            comapre[0] = "";
                                            comapre[1] = "";
                                            if (!falselist.contains(mainlist.get(listpos[0]).id))
                                                falselist.add(mainlist.get(listpos[0]).id);
                                            if (!falselist.contains(mainlist.get(listpos[1]).id))
                                                falselist.add(mainlist.get(listpos[1]).id);
                                        }
                                    } else {
                                        comapre[0] = "";
                                        comapre[1] = "";
                                        cnt = 0;
                                        holder.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                                        holder.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
                                        falseval.set(position, 0);
                                        trueval.set(position, 0);
                                        selectedval.set(position, 0);
                                    }
                                }
                            }
                            // Rebinds every visible cell so the new selected, matched or wrong
                            // colours show at once.
                            notifyDataSetChanged();
                        }
                    }


                }
            });

            // Checked on each bind, so the notifyDataSetChanged after the sixth match triggers it.
            // The timer text is read as minutes:seconds, so "1:05" gives 65 seconds; other text
            // would make parseInt throw.
            if (matchcounter == 6 && !dialog_match) {
                view_background.setVisibility(View.VISIBLE);
                dialog_match = true;
                totalTime = focus.getText().toString();
                focus.stop();
                int seconds = Integer.parseInt(focus.getText().toString().split(":")[0]) * 60
                        + Integer.parseInt(focus.getText().toString().split(":")[1]);

                String wrongword = falselist.size() + "";
                new SubmitResultTask(Activity_wisdom_match.this, sessionid, wrongword, seconds + "").execute();
            }
            return vi;
        }
    }

    /**
     * Loads the unit's entries, builds the card list and starts the round; the list field here is
     * separate from the activity's own newlist.
     */
    public class ListMatchTask extends AsyncTask<Void, Void, Void> {
        List<FlashCardBean> list, newlist;
        String responsestring;
        Context c;
        String jsessionid;

        public ListMatchTask(Context con, String jsessionid) {

            this.c = con;
            // Creating a new load resets the match count for the round.
            matchcounter = 0;

            this.jsessionid = jsessionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_match.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            list = JsonParser.getMatchList(jsessionid, unitId);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            newlist = new ArrayList<>();
            progressBar_match.setVisibility(View.INVISIBLE);
            // A null or empty reply leaves the grid without an adapter and the timer stopped.
            if (list != null && list.size() > 0) {
                // Each entry becomes a text card (id, name, meaning) and an image card (id,
                // imageSmall, meaning); both take the same id, which the pair test compares.
                for (int i = 0; i < list.size(); ++i) {
                    FlashCardBean c1 = new FlashCardBean();
                    FlashCardBean c = new FlashCardBean();
                    c.id = list.get(i).id;
                    c.name = list.get(i).name;
                    c.meaning = list.get(i).meaning;
                    Name.add(c);
                    c1.id = list.get(i).id;
                    c1.imageSmall = list.get(i).imageSmall;
                    c1.meaning = list.get(i).meaning;
                    Image.add(c1);
                }
                newlist.addAll(Name);
                newlist.addAll(Image);
                // Shuffling mixes the text and image cards so pairs are not next to each other.
                Collections.shuffle(newlist);
                adapter = new MatchAdapter(Activity_wisdom_match.this, newlist);
                grid_match.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The timer starts only after the shuffled cards are in the grid, so load time is
                // not counted.
                focus.start();
            }
        }
    }


    /**
     * Sends the round's result and shows the completion dialog with whatever comes back.
     */
    public class SubmitResultTask extends AsyncTask<Void, Void, Void> {
        Context c;
        String responsestring, jsessionid, wrongword, total;
        String URL, vid;
        FlashCardBean list;

        public SubmitResultTask(Context con, String jsessionid,
                                String wrongword, String total) {

            this.c = con;
            this.URL = AppConstants.MAIN_URL
                    + HttpRequester.SUBMIT_MATCH.getFileName();
            this.jsessionid = jsessionid;
            this.wrongword = wrongword;
            this.total = total;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the session, unit, total seconds and wrong-word count; the parsed reply
            // carries success, coins and bestMatchTime.
            list = JsonParser.Match_submit(jsessionid, unitId, total, wrongword, Activity_wisdom_match.this);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (list != null) {

                // Coins and best time are shown, with their unit strings added, only when success
                // is "true" (ignoring case); a failed or missing reply shows 0 for both, and the
                // total seconds are always shown.
                if (list.success != null && list.success.length() > 0 && list.success.equalsIgnoreCase("true")) {
                    match_complete_dia(list.coins + getResources().getString(R.string.kuaihua_coin), list.bestMatchTime + getResources().getString(R.string.seconds), total);

                } else {
                    match_complete_dia("0", "0", total);
                }
            } else {
                match_complete_dia("0", "0", total);
            }

        }
    }

    /**
     * Called on each scroll event. If no interval is open, it opens one at now and fetches the
     * server start time. If the gap since the last activity is at most OperationInterval, it
     * extends the end to now and saves state "0". Otherwise it caps the end one interval after the
     * last activity, saves state "2", which restarts the interval at now, and fetches the start
     * time again. For example, with an interval of 30000 and an end of 100000, a time of 120000
     * extends the end, while a time of 200000 ends the interval at 130000.
     */
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        long millionSeconds;
        try {
            millionSeconds = formatter.parse(str).getTime();
            if (Operationendtime == 0 || OperationStarttime == 0) {
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                new serverStarttimeTask("other", AppConstants.moduleId7).execute();
            } else {
                if ((millionSeconds - Operationendtime) <= AppConstants.OperationInterval) {
                    Operationendtime = millionSeconds;
                    Submittimes(OperationStarttime, Operationendtime, "0", 0);
                } else {
                    Operationendtime = Operationendtime + AppConstants.OperationInterval;
                    Submittimes(OperationStarttime, Operationendtime, "2", millionSeconds);
                    new serverStarttimeTask("other", AppConstants.moduleId7).execute();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row for the interval; duration is whole seconds through integer division, so
     * 65400 ms is stored as 65.
     */
    private void Submittimes(long Starttime, long endtime, String state, long millionSeconds) {
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = AppConstants.moduleId7;
        m.unitId = unitId;
        m.serverStartTime = "" + AppConstants.serverStarttime7;
        m.endTime = "" + endtime;
        m.duration = "" + (endtime - Starttime) / 1000;
        m.appVersion = AppConstants.appVersion;
        m.state = state;
        db.UPDATE_TABLE_MODULE_TIME(m);
        db.close();
        // State "1" closes the interval: if online, every row GET_TABLE_MODULE_TIME_OK returns for
        // the user is uploaded, one task each. Offline only shows a toast, but the times are still
        // reset.
        if (state.equals("1")) {
            if (!NetWorkUtils.hasInternet(Activity_wisdom_match.this)) {
                PublicMethods.showToast(
                        Activity_wisdom_match.this,
                        getResources().getString(R.string.Please_check));
            } else {
                DBHelper dbs = DBHelper.getInstance(Activity_wisdom_match.this);
                dbs.open();
                List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();
                if (Moduletime != null) {
                    if (Moduletime.size() > 0) {
                        for (int i = 0; i < Moduletime.size(); i++) {
                            new SubmittimeTasks(Moduletime.get(i)).execute();
                        }
                    }
                }
            }
            OperationStarttime = 0;
            Operationendtime = 0;
        }

        // State "2" starts the next interval at the given time before uploading; a time of 0 skips
        // both the restart and the upload. State "0" only writes the row.
        if (state.equals("2")) {
            if (millionSeconds != 0) {
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                if (!NetWorkUtils.hasInternet(Activity_wisdom_match.this)) {
                    PublicMethods.showToast(
                            Activity_wisdom_match.this,
                            getResources().getString(R.string.Please_check));
                } else {
                    DBHelper dbs = DBHelper.getInstance(Activity_wisdom_match.this);
                    dbs.open();
                    List<ModuleTime> Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                    dbs.close();
                    if (Moduletime != null) {
                        if (Moduletime.size() > 0) {
                            for (int i = 0; i < Moduletime.size(); i++) {
                                new SubmittimeTasks(Moduletime.get(i)).execute();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one saved time row; each row gets its own task.
     */
    private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
        ModuleTime Moduletime;
        String sessionid;

        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            // The session id is read again when each upload starts, so a session saved after the
            // screen opened is still used.
            SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
            sessionid = prefs.getString("jid", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The upload result is not read, and onPostExecute does nothing beyond the base call.
            JsonParser.new_Uploaddata_time(Moduletime, sessionid,
                    Activity_wisdom_match.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
