/*
 * Shows a loading spinner and starts SynonymTask, which fetches the current word's synonym entries
 * into the fragment's chain_data list on a background thread. On completion the list is bound to
 * list_chain through MaterialAdapter, with one line per entry. If nothing came back, the user goes
 * to login on "otherLogin", or sees a network toast when the request failed.
 */
package com.quarevex.Chain_Practice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * Shows the synonyms of the current chain-practice word with their meanings, loaded from the
 * server with type=6.
 */
public class Fragment_Chain_Synonym extends Fragment {
	CustomListView list_chain;
	MaterialAdapter materialAdapter;
	List<ChainData> chain_data;
	LinearLayout lin_progressBarspin;
	View view;
	String sessionid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment_chain_meaning layout is reused, so it must keep the list_chain and
		// lin_progressBarspin ids.
		view = inflater.inflate(R.layout.fragment_chain_meaning, container, false);
		list_chain = (CustomListView) view.findViewById(R.id.list_chain);
		lin_progressBarspin = (LinearLayout) view.findViewById(R.id.lin_progressBarspin);
		lin_progressBarspin.setVisibility(View.VISIBLE);
		sessionid = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("jid", "");
		// Must exist before the task runs, since doInBackground adds entries to it directly.
		chain_data = new ArrayList<ChainData>();

		new SynonymTask().execute();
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
			// Row ids are all 0; the adapter has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The layout is inflated and the single TextView cached only for new rows; recycled
			// rows reuse the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_chain_synonym, parent, false);
				viewHolder.text_synonym = (TextView) convertView.findViewById(R.id.text_synonym);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChainData c = list.get(position);
			// Joins synonym and meaning with two spaces, for example "quit" and "to stop" give
			// "quit  to stop"; a missing meaning leaves "quit  " with the trailing spaces.
			viewHolder.text_synonym.setText((c.synonym != null ? c.synonym : "") + "  "
					+ (c.meaning != null ? c.meaning : ""));
			return convertView;
		}

		class ViewHolder {
			TextView text_synonym;
		}
	}

	public class SynonymTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The server's "success" string, or null when absent or never parsed.
		 */
		String success;
		// the request or its reply failed
		boolean failed;

		@Override
		protected Void doInBackground(Void... params) {
			AppConstants.httpclient = Http.getInstance();
			// For example, wordId 7 and session "abc" give MAIN_URL +
			// "llxWord/listLlxWordByType?jsessionid=abc&wordId=7&type=6".
			String getUrl = AppConstants.MAIN_URL + "llxWord/listLlxWordByType?" + "jsessionid="
					+ sessionid + "&wordId=" + AppConstants.Chain_Practice_wordId + "&type=6";
			HttpGet getMethod = new HttpGet(getUrl);
			try {
				getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setHeader("Cookie", sessionid);
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
				// A non-JSON body throws and is recorded as failed.
				JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity()));
				if (jo.has("success")) {
					success = jo.getString("success");
				}
				// A missing "results" array throws after success is read, so an "otherLogin" reply
				// still reaches the login branch ahead of the failure toast.
				JSONArray ja = jo.getJSONArray("results");
				for (int i = 0, n = ja.length(); i < n; i++) {
					ChainData c = new ChainData();
					JSONObject jobj = ja.getJSONObject(i);
					if (jobj.has("synonym")) {
						c.synonym = jobj.getString("synonym");
					}
					if (jobj.has("meaning")) {
						c.meaning = jobj.getString("meaning");
					}
					// Entries parsed before a later error stay in the list and are shown.
					chain_data.add(c);
				}
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Data wins over "otherLogin", which wins over failure; an empty successful reply
			// matches none, and the spinner stays up.
			if (chain_data != null && chain_data.size() > 0) {
				materialAdapter = new MaterialAdapter(getActivity(), chain_data);
				list_chain.setAdapter(materialAdapter);
				lin_progressBarspin.setVisibility(View.GONE);
			} else if ("otherLogin".equals(success)) {
				Intent intent = new Intent(getActivity(), Activity_login.class);
				// Clears the whole task so login is the only activity left.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("LONGIN", "otherLogin");
				startActivity(intent);
			} else if (failed) {
				lin_progressBarspin.setVisibility(View.GONE);
				PublicMethods.showToast(view.getContext(), view.getContext().getString(R.string.Please_check));
			}
			super.onPostExecute(result);
		}
	}
}
