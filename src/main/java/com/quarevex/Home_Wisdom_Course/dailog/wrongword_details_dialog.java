/*
 * Fetches the words a user answered wrongly in one unit and practice type, then lists them in a
 * dialog where each row can open a word detail screen. The constructor reads the session cookie
 * and the record at the given position, turns the record's type code into a letter, and builds the
 * request URL. doInBackground posts that URL and fills two parallel lists of word names and ids
 * from the reply's "data" array. onPostExecute then shows either a toast or the dialog. The
 * dialog's MaterialAdapter shares those same list objects and uses the outer type letter to choose
 * which detail module each row opens.
 */
package com.quarevex.Home_Wisdom_Course.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.view.CustomListView;
import com.zalribex.Activity_Word_Detail;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class wrongword_details_dialog extends AsyncTask<Void, Void, Void>
{
    /**
     * Used to read shared preferences, to own the dialog and toasts, and to start the detail
     * activity.
     */
    Activity context;

    MissionUserCardByUserId missionUserCardByUserId;

    CustomListView wisdom_d_task_list_wrong_english;

    MaterialAdapter materialAdapter_en;

    int position;

    String jsessionid;

    String unitId;

    /**
     * Kept parallel to list_wordid: the name at index i belongs with the id at index i only when
     * every reply item carries both keys.
     */
    List<String> list_english;

    List<String> list_wordid;

    String URL;

    /**
     * Stays null when the record's type code is not one of the listed cases, and the URL then ends
     * in "type=null".
     */
    String type;

    // the request or its reply failed
    boolean failed;

    public wrongword_details_dialog(Activity context,
                                    MissionUserCardByUserId missionUserCardByUserId, int position)
    {
        this.context = context;
        this.missionUserCardByUserId = missionUserCardByUserId;
        this.position = position;

        // The stored "jid" value, or an empty string if none is saved, is sent unchanged as the
        // Cookie header.
        SharedPreferences sp = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        jsessionid = sp.getString("jid", "");
        unitId = missionUserCardByUserId.records.get(position).unitId;
        list_english = new ArrayList<String>();
        list_wordid = new ArrayList<String>();

        // Type code "5" gives "M" and "10" gives "K", for example; codes "1" and "4" both give
        // "P".
        switch (missionUserCardByUserId.records.get(position).type)
        {
            case "1":
                type = "P";
                break;
            case "2":
                type = "T";
                break;
            case "3":
                type = "S";
                break;
            case "4":
                type = "P";
                break;
            case "5":
                type = "M";// 看图选意
                break;
            case "9":
                type = "C";// 句型练习
                break;
            case "10":
                type = "K";// 短语练习
                break;
        }

        URL = "";
        // With unitId "12" and type "T", the URL is MAIN_URL followed by
        // "english/detailsOfTheAnswer?unitId=12&type=T".
        URL = AppConstants.MAIN_URL + "english/detailsOfTheAnswer?unitId="
                + unitId + "&type=" + type;

    };

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        JSONObject jobj1;
        // All parameters travel in the query string; no request body is set.
        HttpPost getMethod = new HttpPost(URL);

        try
        {
            getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
            getMethod.setHeader("Cookie", jsessionid);

            // Goes through the shared client held in AppConstants, so requests reuse whatever
            // state that client keeps.
            HttpResponse response = AppConstants.httpclient.execute(getMethod);

            // The whole body is read into one string and logged with the URL before parsing.
            String result = EntityUtils.toString(response.getEntity());
            PublicMethods.Log("manman", URL);
            PublicMethods.Log("manman", result);
            // Any network or JSON failure is caught here and marks the load failed, so
            // onPostExecute shows neither a partial list nor "no wrong words".
            jobj1 = new JSONObject(result);

            // A reply without "data" leaves both lists empty, which onPostExecute reports as a
            // unit with no wrong words, not as a failure.
            if (jobj1.has("data"))
            {
                JSONArray ja = jobj1.getJSONArray("data");
                int n = ja.length();
                for (int i = 0; i < n; i++)
                {
                    JSONObject jobja = ja.getJSONObject(i);
                    // Each key is checked on its own, so an item with a name but no id adds only
                    // to list_english and the two lists drift to different lengths.
                    if (jobja.has("name"))
                    {
                        list_english.add(jobja.getString("name"));// 单词
                    }
                    if (jobja.has("id"))
                    {
                        list_wordid.add(jobja.getString("id"));// 单词id
                    }
                }
            }
        } catch (Exception e)
        {
            // Entries added before the exception stay in the lists, but this flag makes
            // onPostExecute ignore them.
            failed = true;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // There are three outcomes: failure shows the Please_check string, equal non-empty lists
        // show the dialog, and anything else shows the no-wrong-words toast. With 3 names and 2
        // ids, the sizes differ and the toast is shown.
        if (failed)
        {
            PublicMethods.showToast(context, context.getResources().getString(R.string.Please_check));
        }
        else if (null != list_english && null != list_wordid
                && list_english.size() != 0 && list_wordid.size() != 0
                && list_english.size() == list_wordid.size())
        {
            // The dialog has no title and a transparent window background, and neither the back
            // key nor an outside touch dismisses it, so the shut_down image is the only way to
            // close it.
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            d.setContentView(R.layout.dialog_wisdom_task_wrongword_details);
            d.show();

            ImageView shut_down = (ImageView) d.findViewById(R.id.shut_down);
            shut_down.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // isFastDoubleClick filters out rapid repeat taps, so a quick second tap does
                    // nothing.
                    if (!PublicMethods.isFastDoubleClick())
                    {
                        d.dismiss();
                    }
                }
            });

            wisdom_d_task_list_wrong_english = (CustomListView) d
                    .findViewById(R.id.wisdom_d_task_list_wrong_english);


            // The adapter receives the same list objects this task filled, so it reads the names
            // and ids in the order the reply gave them.
            materialAdapter_en = new MaterialAdapter(context,
                    list_english,list_wordid);
            wisdom_d_task_list_wrong_english
                    .setAdapter(materialAdapter_en);
            // Called only after the adapter is attached to the list.
            AppConstants
                    .setListHeight(wisdom_d_task_list_wrong_english);

        }else{
            PublicMethods.showToast(context,"本单元无错词");
        }

    }

    /**
     * Binds one row per word name and looks up the word id at the same position. Because it is an
     * inner class, its click handler reads the enclosing task's type letter.
     */
    public class MaterialAdapter extends BaseAdapter
    {
        Activity context;

        LayoutInflater inflater;

        List<String> list;

        List<String> list_wordid;

        public MaterialAdapter(Activity context, List<String> list,List<String> list_wordid)
        {
            super();
            this.context = context;
            this.list = list;
            this.list_wordid = list_wordid;
        }

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent)
        {
            // Standard holder pattern: a row layout is inflated and its children are looked up
            // only when no recycled view is passed in. Recycled views get their holder back from
            // the tag.
            View view = convertView;
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_weong_word_dialog, parent,
                        false);

                viewHolder.item_weong_word_dialog_word = (TextView) view.findViewById(R.id.item_weong_word_dialog_word);
                viewHolder.item_image = (ImageView) view.findViewById(R.id.item_image);

                view.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Set on every bind because a recycled row still shows the previous word's text.
            viewHolder.item_weong_word_dialog_word.setText(list.get(position));

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            // A fresh listener is attached on every bind, so the position it captures is always
            // the row now being shown.
            viewHolder.item_image.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!PublicMethods.isFastDoubleClick())
                    {
                        // A null or empty id shows an error toast instead of opening anything.
                        if(null != list_wordid.get(position) && list_wordid.get(position).length()>0){
                            Intent i = null;
                            // Each type letter selects a module id constant and sets a matching
                            // AppConstants flag before launch; "K" also passes sound "C". If the
                            // letter matches no case, i stays null and nothing is started.
                            switch (type)
                            {
                                case "F":// 练习
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId5);
                                    AppConstants.boolean_Test = true;
                                    break;
                                case "T":// 听力
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId8);
                                    AppConstants.boolean_Hearing = true;
                                    break;
                                case "S":// 拼写
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId9);
                                    AppConstants.boolean_spelling = true;
                                    break;
                                case "P":// 识图
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId12);// 看图识词模块id
                                    AppConstants.boolean_Look_Picture = true;
                                    break;
                                case "M":// 看图选意
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId10);// 看图选意模块id
                                    AppConstants.boolean_test_new = true;
                                    break;
                                case "C":// 句型练习
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId18);// 句型练习模块id
                                    AppConstants.boolean_sentence_completion = true;
                                    break;
                                case "K":// 短语练习
                                    i = new Intent(context, Activity_Word_Detail.class);
                                    i.putExtra("wordid", list_wordid.get(position));
                                    i.putExtra("moduleId", AppConstants.moduleId19);// 短语练习模块id
                                    i.putExtra("sound", "C");
                                    AppConstants.boolean_lexical_chunks = true;
                                    break;
                            }

                            if(null != i){
                                // Every launched detail screen receives wrong_word_details set to
                                // "no".
                                i.putExtra("wrong_word_details","no");
                                context.startActivity(i);
                            }
                        }else{
                            PublicMethods.showToast(context,"单词异常");
                        }
                    }
                }
            });

            return view;
        }

        /**
         * Caches the word text view and the image, so getView avoids repeated findViewById calls
         * on recycled rows.
         */
        class ViewHolder
        {
            TextView item_weong_word_dialog_word;
            ImageView item_image;
        }
    }

}
