/*
 * Shows a course-schedule list. On creation it inflates its layout into the base activity's
 * wrapper, reads the session id stored under "jid" in the "SESSION" preferences, and starts a
 * background task that fetches the user's mission card records with that id. When the task
 * finishes, it hides the progress bar, computes two positions from the records' finish and lock
 * flags, splits the records into display groups, and passes all three to the list adapter. Both
 * the header back button and the hardware back key clear AppConstants.home_refresh before
 * finishing.
 */
package com.zalribex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarevex.Home_Wisdom_Course.adapter.WisdomAll_Listview_Adapter;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.user.JsonParser;

public class Activity_wisdom_all extends ActivityBase {

    LayoutInflater inflater;
    RelativeLayout addv;
    ListView wisdom_listview;
    WisdomAll_Listview_Adapter mAdapter;
    String jsessionid;
    LinearLayout progressBars_lin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_wisdom_alls,null);
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText("课程安排");
        SharedPreferences settings = getSharedPreferences("SESSION", MODE_PRIVATE);
        jsessionid = settings.getString("jid", "");
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks that PublicMethods reports as a fast double click are ignored, so one tap
                // finishes the activity only once.
                if (!PublicMethods.isFastDoubleClick()) {
                    AppConstants.home_refresh = false;
                    finish();
                }
            }
        });
        initview();
        initdata();
    }


    private void initview() {
        progressBars_lin = (LinearLayout) findViewById(R.id.progressBars_lin);
        progressBars_lin.setVisibility(View.VISIBLE);
        wisdom_listview = (ListView) findViewById(R.id.wisdom_listview);
        wisdom_listview.setVerticalScrollBarEnabled(false);
        // The adapter starts with no data and stays that way if the fetch returns null or no
        // records, because only the non-empty path calls updateRes.
        mAdapter=new WisdomAll_Listview_Adapter(this, null);
        wisdom_listview.setAdapter(mAdapter);
    }
    private void initdata() {
        new getMissionUserCardRecordInfoList().execute();
    }

    public class getMissionUserCardRecordInfoList extends AsyncTask<Void, Void, Void> {
        List<record_> records;
        @Override
        protected void onPreExecute() {
            // Starts records as an empty list; doInBackground then replaces it with whatever the
            // parser returns, which may be null.
            records =new ArrayList<record_>();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            records = JsonParser.getMissionUserCardInfoListByUserId(AppConstants.MAIN_URL + "user/getMissionUserCardInfoListByUserId",jsessionid);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressBars_lin.setVisibility(View.GONE);
            boolean notFound =true;
            // ongoing is 1-based: isFinish values "1","1","0","0" give 3, and if no record has
            // "0", a list of four gives 5, one past the end.
            int ongoing=0;
            int shangse=0;
            if (records != null && records.size() > 0) {
                for(int i=0;i<records.size();i++){
                    notFound =true;
                    if(records.get(i).isFinish.equals("0")){
                        ongoing=i+1;
                        notFound =false;
                        break;
                    }
                }
                if(notFound){
                    ongoing = records.size()+1;
                }
                // shangse is 0-based, unlike ongoing: isLock values "1","0" give 1, and with no
                // "0" it equals the list size.
                for(int i=0;i<records.size();i++){
                    notFound =true;
                    if(records.get(i).isLock.equals("0")){
                        shangse=i;
                        notFound =false;
                        break;
                    }
                }
                if(notFound){
                    shangse = records.size();
                }

                // Groups consecutive records that share a unitName, at most three per group; unit
                // names A,A,A,A,B become [A,A,A], [A], [B].
                List<List<record_>>record_records = new ArrayList<List<record_>>();
                int groupCount=0;
                List<record_> record_one =new ArrayList<record_>();
                // Seeding with the first record works because this branch only runs when the list
                // is non-empty.
                record_one.add(records.get(0));
                for(int i=1;i<records.size();i++){
                    if(!records.get(i-1).unitName.equals(records.get(i).unitName)){
                        groupCount=groupCount+1;
                        record_records.add(record_one);
                        record_one=new ArrayList<record_>();
                    }
                    if(record_one.size()==3){
                        groupCount=groupCount+1;
                        record_records.add(record_one);
                        record_one=new ArrayList<record_>();
                    }
                    record_one.add(records.get(i));

                }

                // The last open group is never added inside the loop, so it is added here.
                record_records.add(record_one);
                for(int j=0;j<record_records.size();j++){
                    if(record_records.get(j).size()==0){
                        record_records.remove(j);
                        // Stepping back after a removal makes the next pass check the element that
                        // shifted into index j.
                        j=j-1;
                    }
                }
                mAdapter.updateRes(record_records, ongoing, shangse);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppConstants.home_refresh = false;
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
