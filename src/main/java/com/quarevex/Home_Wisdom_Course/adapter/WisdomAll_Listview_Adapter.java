/*
 * Binds a list of lesson rows for a course screen: each row takes one inner list of records and
 * shows up to its first three as lesson cells, with a unit header when the unit changes from the
 * row above. getView recycles row views through ViewHolder and hands binding to initdata. initdata
 * calls Viewstate for each cell, which picks a completed, unlocked or locked look from the ongoing
 * and isLock fields that updateRes sets. For the ongoing lesson, Viewstate may start
 * getMissionUserCardByUserId to fill its star label from the server. Tapping a cell ends the host
 * activity with that lesson's orderNum as its result.
 */
package com.quarevex.Home_Wisdom_Course.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.user.JsonParser;

public class WisdomAll_Listview_Adapter extends BaseAdapter {
    /**
     * One inner list per row; only its first three records are shown, and its first record
     * supplies the unit name.
     */
    List<List<record_>> collection_courses;
    Activity context;
    /**
     * Lesson orderNum thresholds read by Viewstate: below ongoing counts as finished, equal to
     * ongoing is in progress, and up to isLock is unlocked. Both stay 0 until updateRes sets them.
     */
    int isLock,ongoing;

    public WisdomAll_Listview_Adapter(Activity con, List<List<record_>> collection_courses) {
        context = con;
        this.collection_courses = null;
        this.collection_courses = collection_courses;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so the ListView asks for no views.
        if (collection_courses != null && collection_courses.size() != 0)
            return collection_courses.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return collection_courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //设置背景图片，判断是否解锁
        if (convertView == null) {
            // A fresh row is inflated and its child views are looked up once; the holder is stored
            // in the view's tag so recycled rows skip findViewById.
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_wisdomall_listview,
                    parent, false);
            initview(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on both paths, because a recycled view still shows the previous row's data.
        initdata(viewHolder, position);

        return convertView;
    }

    private void initview(ViewHolder viewHolder, View convertView) {
        viewHolder.item_wisdomall_real1 = (RelativeLayout) convertView.findViewById(R.id.item_wisdomall_real1);
        viewHolder.item_wisdomall_real2 = (RelativeLayout) convertView.findViewById(R.id.item_wisdomall_real2);
        viewHolder.item_wisdomall_real3 = (RelativeLayout) convertView.findViewById(R.id.item_wisdomall_real3);

        viewHolder.item_wisdomall_background1 = (ImageView) convertView.findViewById(R.id.item_wisdomall_background1);
        viewHolder.item_wisdomall_background2 = (ImageView) convertView.findViewById(R.id.item_wisdomall_background2);
        viewHolder.item_wisdomall_background3 = (ImageView) convertView.findViewById(R.id.item_wisdomall_background3);
        viewHolder.item_wisdomall_state_image1 = (ImageView) convertView.findViewById(R.id.item_wisdomall_state_image1);
        viewHolder.item_wisdomall_state_image2 = (ImageView) convertView.findViewById(R.id.item_wisdomall_state_image2);
        viewHolder.item_wisdomall_state_image3 = (ImageView) convertView.findViewById(R.id.item_wisdomall_state_image3);
        viewHolder.item_wisdomall_starssum1 = (TextView) convertView.findViewById(R.id.item_wisdomall_starssum1);
        viewHolder.item_wisdomall_starssum2 = (TextView) convertView.findViewById(R.id.item_wisdomall_starssum2);
        viewHolder.item_wisdomall_starssum3 = (TextView) convertView.findViewById(R.id.item_wisdomall_starssum3);
        viewHolder.item_wisdomall_module1 = (TextView) convertView.findViewById(R.id.item_wisdomall_module1);
        viewHolder.item_wisdomall_module2 = (TextView) convertView.findViewById(R.id.item_wisdomall_module2);
        viewHolder.item_wisdomall_module3 = (TextView) convertView.findViewById(R.id.item_wisdomall_module3);
        viewHolder.item_wisdomall_lin = (LinearLayout) convertView.findViewById(R.id.item_wisdomall_lin);
        viewHolder.item_wisdomall_unitName = (TextView) convertView.findViewById(R.id.item_wisdomall_unitName);
    }

    private void initdata(ViewHolder viewHolder, final int position) {
        // The three cells and the header are hidden first so a recycled row drops what its
        // previous position showed; INVISIBLE keeps each missing cell's space in the layout.
        viewHolder.item_wisdomall_real1.setVisibility(View.INVISIBLE);
        viewHolder.item_wisdomall_real2.setVisibility(View.INVISIBLE);
        viewHolder.item_wisdomall_real3.setVisibility(View.INVISIBLE);
        viewHolder.item_wisdomall_lin.setVisibility(View.GONE);

        // An empty inner list leaves the row fully blank.
        if (collection_courses != null && collection_courses.size() != 0 && collection_courses.get(position).size() != 0) {
            if (position == 0) {
                viewHolder.item_wisdomall_lin.setVisibility(View.VISIBLE);
            } else {
                // The header appears only where the unit name differs from the row above, e.g.
                // units A, A, B show headers on rows 0 and 2. Because equals is called on it, the
                // current row's unitName must not be null.
                if (collection_courses.get(position).get(0).unitName.equals(collection_courses.get(position - 1).get(0).unitName))
                    viewHolder.item_wisdomall_lin.setVisibility(View.GONE);
                else
                    viewHolder.item_wisdomall_lin.setVisibility(View.VISIBLE);
            }

            viewHolder.item_wisdomall_unitName.setText(collection_courses.get(position).get(0).unitName);

            //第一个是否显示
            if (collection_courses.get(position).size() >= 1) {
                // A cell shows when the row has at least that many records; orderNum must be a
                // decimal integer string or parseInt throws.
                viewHolder.item_wisdomall_real1.setVisibility(View.VISIBLE);
                viewHolder.item_wisdomall_module1.setText("Lesson "+collection_courses.get(position).get(0).lessonNo);
                Viewstate(viewHolder.item_wisdomall_background1, viewHolder.item_wisdomall_state_image1
                        , viewHolder.item_wisdomall_starssum1, Integer.parseInt(collection_courses.get(position).get(0).orderNum),collection_courses.get(position).get(0).starNum, collection_courses.get(position).get(0).starNumTotal);
            } else {
                viewHolder.item_wisdomall_real1.setVisibility(View.INVISIBLE);
            }
            //第二个是否显示
            if (collection_courses.get(position).size() >= 2) {
                viewHolder.item_wisdomall_real2.setVisibility(View.VISIBLE);
                viewHolder.item_wisdomall_module2.setText("Lesson "+collection_courses.get(position).get(1).lessonNo);
                Viewstate(viewHolder.item_wisdomall_background2, viewHolder.item_wisdomall_state_image2
                        , viewHolder.item_wisdomall_starssum2, Integer.parseInt(collection_courses.get(position).get(1).orderNum),collection_courses.get(position).get(1).starNum, collection_courses.get(position).get(1).starNumTotal);
            } else {
                viewHolder.item_wisdomall_real2.setVisibility(View.INVISIBLE);
            }
            //第三个是否显示
            if (collection_courses.get(position).size() >= 3) {
                viewHolder.item_wisdomall_real3.setVisibility(View.VISIBLE);
                viewHolder.item_wisdomall_module3.setText("Lesson "+collection_courses.get(position).get(2).lessonNo);
                Viewstate(viewHolder.item_wisdomall_background3, viewHolder.item_wisdomall_state_image3
                        , viewHolder.item_wisdomall_starssum3, Integer.parseInt(collection_courses.get(position).get(2).orderNum),collection_courses.get(position).get(2).starNum, collection_courses.get(position).get(2).starNumTotal);
            } else {
                viewHolder.item_wisdomall_real3.setVisibility(View.INVISIBLE);
            }


            // The record is read again through position when the tap happens; without a connection
            // only a toast shows and the screen stays open.
            viewHolder.item_wisdomall_real1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetWorkUtils.hasInternet(context)) {
                        PublicMethods.showToast(context, context.getResources().getString(R.string.Please_check));

                    } else {
                        returnChosenLesson(Integer.parseInt(collection_courses.get(position).get(0).orderNum));
                    }
                }
            });

            viewHolder.item_wisdomall_real2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetWorkUtils.hasInternet(context)) {
                        PublicMethods.showToast(context, context.getResources().getString(R.string.Please_check));

                    } else {
                        returnChosenLesson(Integer.parseInt(collection_courses.get(position).get(1).orderNum));
                    }
                }
            });
            viewHolder.item_wisdomall_real3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetWorkUtils.hasInternet(context)) {
                        PublicMethods.showToast(context, context.getResources().getString(R.string.Please_check));

                    } else {
                        returnChosenLesson(Integer.parseInt(collection_courses.get(position).get(2).orderNum));
                    }
                }
            });
        }






    }


    /**
     * Styles one lesson cell by comparing its orderNum with ongoing and isLock, and writes the
     * earned/total star label. For example, with ongoing 5 and isLock 7, orderNum 3 is completed,
     * 5 is in progress, 6 is unlocked, and 8 is locked with a blank label.
     */
    private void Viewstate(ImageView item_wisdomall_background, ImageView item_wisdomall_state_image, TextView item_wisdomall_starssum, int orderNum,String starNum,String starNumTotal) {
        item_wisdomall_starssum.setText(starNum+"/"+starNumTotal);
        // the lesson this label shows now, so a late star count lands only on its own lesson
        item_wisdomall_starssum.setTag(orderNum);
        if (orderNum < ongoing) {
                //已完成
                item_wisdomall_background.setImageResource(R.drawable.wisdom_gridview_complete);
            item_wisdomall_state_image.setImageResource(R.drawable.stars_selected);
        } else if (orderNum == ongoing || orderNum <= isLock) {
            //正在进行或已解锁
            item_wisdomall_background.setImageResource(R.drawable.wisdom_gridview_for);
            item_wisdomall_state_image.setImageResource(R.drawable.stars_selected);
            // Only the in-progress lesson asks the server for live stars, and only while the
            // global starNumStudy is still 0. Once the task stores a nonzero total there, later
            // bindings keep the record's own starNum/starNumTotal text.
            if(orderNum==ongoing && AppConstants.starNumStudy==0){
                SharedPreferences sp=context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
                // The request carries the session id saved under jid in the SESSION preferences.
                String jsessionid=sp.getString("jid","");
                new WisdomAll_Listview_Adapter.getMissionUserCardByUserId(item_wisdomall_starssum,jsessionid).execute();
            }
        } else {
            // Locked lessons hide the star count.
            item_wisdomall_background.setImageResource(R.drawable.wisdom_gridview_lock);
            item_wisdomall_state_image.setImageResource(R.drawable.child);
            item_wisdomall_starssum.setText("");
        }

    }

    //返回所选课程并关闭页面
    private void returnChosenLesson(int orderNum) {
        // The chosen orderNum is kept in the shared AppConstants field and also returned to the
        // caller as the extra three with RESULT_OK; then this activity closes.
        AppConstants.current_planFinish=orderNum;
        Intent intent = new Intent();
        intent.putExtra("three", orderNum);
        context.setResult(Activity.RESULT_OK, intent);
        context.finish();
    }

    /**
     * Replaces the rows and both thresholds, then redraws. A null or empty list is ignored,
     * leaving the old rows, ongoing and isLock in place. The thresholds are set before
     * notifyDataSetChanged because the Viewstate calls made during rebinding read them.
     */
    public void updateRes(List<List<record_>> collection_courses, int ongoing,int isLock) {
        if (collection_courses != null && collection_courses.size() > 0) {

            this.collection_courses = new ArrayList<>();
            this.collection_courses = collection_courses;
            this.ongoing = ongoing;
            this.isLock = isLock;
            notifyDataSetChanged();
        }

    }


    /**
     * 加载当前进行中课程的星数
     * user/getMissionUserCardByUserId
     */
    public class getMissionUserCardByUserId extends AsyncTask<Void, Void, Void> {
        /**
         * The label to fill; its tag holds the orderNum it was last bound to.
         */
        TextView item_wisdomall_starssum;
        String jsessionid;

        public getMissionUserCardByUserId(TextView item_wisdomall_starssum,String jsessionid) {
            this.item_wisdomall_starssum = item_wisdomall_starssum;
            this.jsessionid=jsessionid;
        }

        MissionUserCardByUserId missionUserCardByUserIdList;
        @Override
        protected void onPreExecute() {
            // Cleared before each run so that a failed request shows up as null in onPostExecute
            // rather than as an older result.
            missionUserCardByUserIdList=null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lesson comes from the global ongoing_planFinish, not from the cell that started
            // the task.
            missionUserCardByUserIdList = JsonParser.MissionUserCardByUserId(
                    AppConstants.MAIN_URL + "user/getMissionUserCardByUserId?orderNum=" + AppConstants.ongoing_planFinish ,jsessionid);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Rows are recycled, so by the time the result arrives the label may belong to another
            // lesson. Its tag is compared with the current ongoing value, and the text is written
            // only on a match. For example, tag 5 with ongoing 5 writes; if a scroll has rebound
            // the label to lesson 8, tag 8 skips the write.
            boolean sameLesson = Integer.valueOf(ongoing).equals(item_wisdomall_starssum.getTag());
            if (missionUserCardByUserIdList != null && missionUserCardByUserIdList.records != null && missionUserCardByUserIdList.records.size() > 0) {
                int i;
                int total_sum = 0;
                //可得星数
                int study_sum = 0;

                //总得星数
                for (i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                    // Earned stars add up finished records from the first one and stop at the
                    // first unfinished one, e.g. finished 2, finished 3, unfinished, finished 1
                    // gives 5.
                    if (missionUserCardByUserIdList.records.get(i).isFinish.equals("1"))
                        total_sum += Integer.parseInt(missionUserCardByUserIdList.records.get(i).starNum);
                    else
                        break;
                }

                //可得星数
                for (i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
                    // Obtainable stars count 4 for each record of type 8 and 3 for any other, e.g.
                    // three records with one of type 8 give 10.
                    if (missionUserCardByUserIdList.records.get(i).type.equals("8"))
                        study_sum += 4;
                    else
                        study_sum += 3;
                }
                //在这里判断一次，是否是停留在当前的页面上的
                if(AppConstants.current_planFinish==AppConstants.ongoing_planFinish) {
                    // The globals are written only when the chosen lesson is the ongoing one; a
                    // nonzero starNumStudy then stops Viewstate from starting this task again.
                    AppConstants.starNumTotal = total_sum;
                    AppConstants.starNumStudy = study_sum;
                }
                if (sameLesson) item_wisdomall_starssum.setText("" + total_sum + "/" + study_sum);
            }else{
                // With no records, or when the request failed, the label shows 0/0 and the globals
                // keep their values.
                if (sameLesson) item_wisdomall_starssum.setText("0/0");
            }

            super.onPostExecute(aVoid);
        }
    }



    /**
     * Caches the child views of one row: three of each kind for the three lesson cells, plus the
     * unit header and its name.
     */
    public class ViewHolder {
        RelativeLayout item_wisdomall_real1, item_wisdomall_real2, item_wisdomall_real3;
        ImageView item_wisdomall_background1, item_wisdomall_background2, item_wisdomall_background3;
        TextView item_wisdomall_module1, item_wisdomall_module2, item_wisdomall_module3;
        TextView item_wisdomall_starssum1, item_wisdomall_starssum2, item_wisdomall_starssum3;
        ImageView item_wisdomall_state_image1, item_wisdomall_state_image2, item_wisdomall_state_image3;
        TextView item_wisdomall_unitName;
        LinearLayout item_wisdomall_lin;

    }
}
