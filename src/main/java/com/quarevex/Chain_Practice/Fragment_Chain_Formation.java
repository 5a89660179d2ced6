/*
 * Loads the word-formation entries of the current practice word and lists each row as prefix,
 * sub-word, italic suffix, part of speech and an HTML example, with an example panel that can be
 * opened per row. The load follows the same path as in Fragment_Chain_Collocation: onCreateView
 * starts FormationTask, doInBackground appends parsed ChainData to chain_data, and onPostExecute
 * binds it through MaterialAdapter or handles the empty case. Open panels are tracked as row
 * positions in the fragment's record list rather than in the row views, because the list recycles
 * those views. getView sets each row's panel visibility from record. The click listener on
 * image_model edits record and calls notifyDataSetChanged, so every visible row is bound again
 * from that state.
 */
package com.quarevex.Chain_Practice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.view.CustomListView;
import com.zalribex.Activity_login;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.ChainData;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.task.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Chain_Formation extends Fragment {
    CustomListView      list_chain;
    MaterialAdapter     materialAdapter;
    List<ChainData>     chain_data;
    LinearLayout        lin_progressBarspin;
    View                view;
    String              sessionid;
    // positions of rows whose model panel is expanded
    List<Integer>       record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the same fragment_chain_meaning layout as the collocation screen, which supplies
        // the list_chain and lin_progressBarspin ids.
        view = inflater.inflate(R.layout.fragment_chain_meaning, container,
                false);
        list_chain = (CustomListView) view.findViewById(R.id.list_chain);
        lin_progressBarspin = (LinearLayout) view
                .findViewById(R.id.lin_progressBarspin);
        lin_progressBarspin.setVisibility(View.VISIBLE);
        sessionid = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE)
                .getString("jid", "");
        chain_data = new ArrayList<ChainData>();
        // Starts empty, so every row opens collapsed; only the click listener in getView adds or
        // removes entries, and the list lives as long as this view.
        record = new ArrayList<Integer>();

        new FormationTask().execute();
        return view;
    }

    public class MaterialAdapter extends BaseAdapter {
        Context context;
        List<ChainData> list;
        LayoutInflater inflater;

        public MaterialAdapter(Context con, List<ChainData> addlist) {
            context = con;
            list = addlist;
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

        /**
         * position is final because the click listener built below captures it; every bind puts a
         * new listener on the image, so a recycled view toggles the row it now shows and not an
         * earlier one.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_chain_grammar,
                        parent, false);

                viewHolder.lin_model = (LinearLayout) convertView
                        .findViewById(R.id.lin_model);
                viewHolder.text_subWordPrefix = (TextView) convertView
                        .findViewById(R.id.text_subWordPrefix);
                viewHolder.text_subWord = (TextView) convertView
                        .findViewById(R.id.text_subWord);
                viewHolder.text_subWordSuffix = (TextView) convertView
                        .findViewById(R.id.text_subWordSuffix);
                viewHolder.text_partOfSpeech = (TextView) convertView
                        .findViewById(R.id.text_partOfSpeech);
                viewHolder.text_example = (TextView) convertView
                        .findViewById(R.id.text_example);
                viewHolder.image_model=(ImageView) convertView
                		.findViewById(R.id.image_model);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every text field is set on each bind, to "" when null, because a recycled view would
            // otherwise keep the text of the row it last showed.
            if (list.get(position).subWordPrefix != null) {
                viewHolder.text_subWordPrefix.setText(list.get(position).subWordPrefix);
            } else {
                viewHolder.text_subWordPrefix.setText("");
            }
            if (list.get(position).subWord != null) {
                viewHolder.text_subWord.setText(list.get(position).subWord);
            } else {
                viewHolder.text_subWord.setText("");
            }
            if (list.get(position).subWordSuffix != null) {
                // The suffix is followed by a space, and a row with no suffix gets a lone space,
                // so the part of speech is always set apart; for example "un", "happi", "ness" and
                // "noun" render as "un" "happi" "ness " " noun".
                viewHolder.text_subWordSuffix.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                viewHolder.text_subWordSuffix.setText(list.get(position).subWordSuffix + " ");
            } else {
                viewHolder.text_subWordSuffix.setText(" ");
            }

            viewHolder.text_partOfSpeech
                    .setText(" " + list.get(position).partOfSpeech);
            // Html.fromHtml renders markup in the example, so "<b>un</b>happy" shows the prefix in
            // bold.
            viewHolder.text_example.setText(list.get(position).example != null ? Html
                    .fromHtml(list.get(position).example) : "");
            
            // A panel is open only when its position is in record, and null or empty record closes
            // it; with record [2, 5], position 5 first sets GONE at i=0, then finds 5 at i=1, sets
            // VISIBLE and stops, while position 3 ends GONE.
            if (record == null) {
            	viewHolder.lin_model.setVisibility(View.GONE);
			} else {
				if (record.size() == 0) {
	                viewHolder.lin_model.setVisibility(View.GONE);
				} else {
	                for (int i = 0; i < record.size(); i++) {
	                    // record holds Integer and position is an int, so == unboxes and compares
	                    // values.
	                    if (record.get(i) == position) {
	                        viewHolder.lin_model.setVisibility(View.VISIBLE);
	                        break;
	                    } else {
	                        viewHolder.lin_model.setVisibility(View.GONE);
	                    }
	                }
				}
	        }
            
            viewHolder.image_model.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts only when PublicMethods.isFastDoubleClick() returns false.
					if (!PublicMethods.isFastDoubleClick()) {
						// Opening adds the position and shows the panel at once; closing only
						// removes the position, and the panel is hidden when notifyDataSetChanged
						// binds the row again and the scan above no longer finds it.
						if (viewHolder.lin_model.getVisibility()==View.GONE) {
		                    record.add(position);
		           	        viewHolder.lin_model.setVisibility(View.VISIBLE);
		                } else {
		                    // Removes every entry equal to this position, so record [2, 5] with
		                    // position 2 becomes [5].
		                    for (int i = 0; i < record.size(); i++) {
		                        if (record.get(i) == position) {
		                            record.remove(i);
		                        }
		                    }
		               }
		               // Uses the fragment's materialAdapter field, which onPostExecute sets to
		               // this adapter before any row can be shown or clicked.
		               materialAdapter.notifyDataSetChanged();
					}
				}
			});
            return convertView;
        }

        class ViewHolder {
            LinearLayout lin_model;
            TextView text_subWordPrefix;
            TextView text_subWord;
            TextView text_subWordSuffix;
            TextView text_partOfSpeech;
            TextView text_example;
            ImageView image_model;
        }
    }

    public class FormationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        String success;
        // the request or its reply failed
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            AppConstants.httpclient = Http.getInstance();
            // Built the same way as the collocation request; only the type parameter differs, 3
            // here and 8 there.
            String getUrl = AppConstants.MAIN_URL
                    + "llxWord/listLlxWordByType?" + "jsessionid=" + sessionid
                    + "&wordId=" + AppConstants.Chain_Practice_wordId
                    + "&type=3";
            HttpGet getMethod = new HttpGet(getUrl);
            try {
				getMethod.setHeader("X-Requested-With","XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);
                HttpResponse response;
                response = AppConstants.httpclient.execute(getMethod);
                JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity()));
                if (jo.has("success")) {
                    success = jo.getString("success");
                }
                JSONArray ja = jo.getJSONArray("results");
                for (int i = 0, n = ja.length(); i < n; i++) {
                    ChainData c = new ChainData();
                    JSONObject jobj = ja.getJSONObject(i);
                    if (jobj.has("subWordPrefix")) {
                        // getString returns a JSON null as the text "null", so this check leaves
                        // the field unset and getView shows "" for it.
                        if (!jobj.getString("subWordPrefix").equals("null")) {
                            c.subWordPrefix = jobj.getString("subWordPrefix");
                        }
                    }
                    if (jobj.has("subWord")) {
                        if (!jobj.getString("subWord").equals("null")) {
                            c.subWord = jobj.getString("subWord");
                        }
                    }
                    if (jobj.has("subWordSuffix")) {
                        if (!jobj.getString("subWordSuffix").equals("null")) {
                            c.subWordSuffix = jobj.getString("subWordSuffix");
                        }
                    }
                    if (jobj.has("partOfSpeech")) {
                        // Stored with no "null" check, so getView shows whatever text arrives
                        // after a leading space.
                        c.partOfSpeech = jobj.getString("partOfSpeech");
                    }
                    // Has no "null" check, unlike the sub-word fields, so a JSON null example
                    // reaches Html.fromHtml as the text "null"; a missing one stays null and
                    // shows as "".
                    if (jobj.has("example")) {
                        c.example = jobj.getString("example");
                    }
                    chain_data.add(c);
                }
            } catch (Exception e) {
                // Rows parsed before a failure are kept and shown; with none, onPostExecute hides
                // the spinner and says the load failed.
                failed = true;
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (chain_data != null && chain_data.size() > 0) {
                materialAdapter = new MaterialAdapter(getActivity(), chain_data);
                list_chain.setAdapter(materialAdapter);
                lin_progressBarspin.setVisibility(View.GONE);
            } else {
                // Same redirect as the collocation screen: with no rows, "otherLogin" opens login
                // in a fresh task, a failure shows a toast, and anything else leaves the spinner
                // up.
                if ("otherLogin".equals(success)) {
                    Intent intent = new Intent(getActivity(),
                            Activity_login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("LONGIN", "otherLogin");
                    startActivity(intent);
                } else if (failed) {
                    lin_progressBarspin.setVisibility(View.GONE);
                    PublicMethods.showToast(view.getContext(), view.getContext().getString(R.string.Please_check));
                }
            }
            super.onPostExecute(result);
        }
    }
}
