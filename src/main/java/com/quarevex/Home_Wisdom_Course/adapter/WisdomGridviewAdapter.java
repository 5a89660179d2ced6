/*
 * Binds lesson records to grid cells and styles each cell as finished, current or locked by
 * comparing its position with the ongoing index given to updateRes. Finished cells show their
 * record's star count. The current cell shows a count cached in AppConstants, or requests it with
 * getMissionUserCardByUserId when no study total is cached. When the device is online, a tap
 * stores the lesson number and ends the host activity with it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.user.JsonParser;

public class WisdomGridviewAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Zero-based index of the lesson in progress. Until updateRes sets it, position 0 is drawn as
	 * the current lesson.
	 */
	int ongoing = 0;
	List<record_> list_Book;
	Activity context;
	Toast toast;

	public WisdomGridviewAdapter(Activity con, List<record_> list_Book) {
		context = con;
		this.list_Book = list_Book;
	}

	/**
	 * A null or empty list is ignored, so the old list and the old ongoing index both stay and the
	 * grid never goes blank.
	 */
	public void updateRes(List<record_> list_Bookt, int ongoing) {
		if (list_Bookt != null && list_Bookt.size() > 0) {
			list_Book = new ArrayList<record_>();
			this.list_Book = list_Bookt;
			this.ongoing = ongoing;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (list_Book != null && list_Book.size() != 0 ? list_Book.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// A recycled cell keeps its ViewHolder as a tag, so only new cells are inflated. initData
		// then resets every styled field because the view may have shown another state.
		if(convertView == null){
			viewHolder = new ViewHolder();
            inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_wisdom_gridview, parent,
                    false);
            initView(viewHolder, view);
            view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		initData(viewHolder, position);
		
		return view;
	}

	private void initData(ViewHolder viewHolder, final int position) {
		viewHolder.wisdom_gridview_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, only a toast appears and the activity stays open.
				if (!NetWorkUtils.hasInternet(context)) {
					showToast(context.getResources().getString(R.string.Please_check),1000);
				}else{
					returnChosenLesson(position);
				}
			}
		});
		
		// Example with ongoing 2: positions 0 and 1 show their records' stars, position 2 is
		// current, and 3 onward are locked.
		if (position < ongoing) {
			viewHolder.wisdom_gridview_state_image
					.setImageResource(R.drawable.stars_selected);
			viewHolder.wisdom_gridview_starssum.setText(list_Book.get(position).starNum+"/"+list_Book.get(position).starNumTotal);
			viewHolder.wisdom_gridview_starssum.setVisibility(View.VISIBLE);
			viewHolder.wisdom_gridview_background
					.setImageResource(R.drawable.wisdom_gridview_complete);
			viewHolder.wisdom_gridview_module.setTextColor(0xff333333);
		} else if (position > ongoing) {
			// The count stays visible but is emptied, so a recycled view cannot show an earlier
			// cell's stars.
			viewHolder.wisdom_gridview_starssum.setVisibility(View.VISIBLE);
			viewHolder.wisdom_gridview_starssum
					.setText("");
			viewHolder.wisdom_gridview_state_image
					.setImageResource(R.drawable.child);
			viewHolder.wisdom_gridview_background
					.setImageResource(R.drawable.wisdom_gridview_lock);
			viewHolder.wisdom_gridview_module.setTextColor(0xff666666);
		} else {
			viewHolder.wisdom_gridview_state_image
					.setImageResource(R.drawable.stars_selected);
			// A study total of zero means nothing is cached. The text is filled only when the
			// request returns.
			if(AppConstants.starNumStudy == 0){
				SharedPreferences settings = context
						.getSharedPreferences(
								"SESSION", Context.MODE_PRIVATE);
				String jsessionid = settings.getString("jid", "");
				new getMissionUserCardByUserId(viewHolder,jsessionid).execute();
			}else{
				viewHolder.wisdom_gridview_starssum.setText(AppConstants.starNumTotal+"/"+AppConstants.starNumStudy);
			}
			viewHolder.wisdom_gridview_starssum.setVisibility(View.VISIBLE);
			viewHolder.wisdom_gridview_background
					.setImageResource(R.drawable.wisdom_gridview_for);
			viewHolder.wisdom_gridview_module.setTextColor(0xff333333);
		}
		// the row this view shows now, so a late star count lands only on the current lesson
		viewHolder.wisdom_gridview_starssum.setTag(position);
		viewHolder.wisdom_gridview_module.setText("第" + (position + 1) + "课");
	}
	
	/**
	 * Requests the cards of plan AppConstants.ongoing_planFinish and turns them into
	 * "earned/study" star text for one cell.
	 */
	public class getMissionUserCardByUserId extends
			AsyncTask<Void, Void, Void> {
		
		MissionUserCardByUserId missionUserCardByUserIdList;
		ViewHolder viewHolder;
		String jsessionid;
		public getMissionUserCardByUserId(ViewHolder viewHolder,String jsessionid) {
			this.viewHolder = viewHolder;
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			missionUserCardByUserIdList = null;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			missionUserCardByUserIdList = JsonParser
					.MissionUserCardByUserId(AppConstants.MAIN_URL
							+ "user/getMissionUserCardByUserId?orderNum="+AppConstants.ongoing_planFinish,
							jsessionid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// While the request ran, the holder may have been rebound to another position. Its tag
			// then no longer equals ongoing, and the text is left alone.
			boolean sameRow = Integer.valueOf(ongoing).equals(viewHolder.wisdom_gridview_starssum.getTag());
			if (missionUserCardByUserIdList != null && missionUserCardByUserIdList.records != null
					&& missionUserCardByUserIdList.records.size() > 0) {
				int total_sum = 0;
				int study_sum = 0;
				// stars earned: only the leading run of finished cards counts
				for (int i = 0; i < missionUserCardByUserIdList.records
						.size(); i++) {
					if (missionUserCardByUserIdList.records.get(i).isFinish
							.equals("1")) {
						total_sum += Integer
								.parseInt(missionUserCardByUserIdList.records
										.get(i).starNum);
					} else {
						break;
					}
				}
			    // Each card can earn 3 stars, or 4 when its type is "8". For example, a finished
			    // card with 3 stars, a finished type "8" card with 2 stars, then an unfinished
			    // card give 5 earned and 3+4+3 = 10 possible, shown as "5/10".
			    for(int i = 0; i < missionUserCardByUserIdList.records.size(); i++){
			    	if (missionUserCardByUserIdList.records.get(i).type
							.equals("8")) {
			    		study_sum+=4;
			    	}else{
			    		study_sum+=3;
			    	}
			    }
			    // If the tapped lesson differs from the ongoing plan, the totals are not cached
			    // and starNumStudy keeps its value.
			    if(AppConstants.current_planFinish == AppConstants.ongoing_planFinish){
			    	AppConstants.starNumTotal = total_sum;
			    	AppConstants.starNumStudy = study_sum;
			    }
				if (sameRow) viewHolder.wisdom_gridview_starssum.setText(total_sum+"/"+study_sum);
			} else {
				// With no records the cache is untouched, so while starNumStudy stays zero the
				// next bind requests again.
				if (sameRow) viewHolder.wisdom_gridview_starssum.setText("0/0");
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * The tapped lesson's orderNum (position + 1) is stored globally and returned under the "three"
	 * extra before this activity closes.
	 */
	private void returnChosenLesson(int position) {
		AppConstants.current_planFinish = position + 1;
		Intent intent = new Intent();
		intent.putExtra("three", position + 1);
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}

	private void initView(ViewHolder viewHolder, View view) {
		viewHolder.wisdom_gridview_rel = (RelativeLayout) view.findViewById(R.id.wisdom_gridview_rel);
		viewHolder.wisdom_gridview_module = (TextView) view.findViewById(R.id.wisdom_gridview_module);
		viewHolder.wisdom_gridview_background = (ImageView) view.findViewById(R.id.wisdom_gridview_background);
		viewHolder.wisdom_gridview_starssum = (TextView) view.findViewById(R.id.wisdom_gridview_starssum);
		viewHolder.wisdom_gridview_state_image = (ImageView) view.findViewById(R.id.wisdom_gridview_state_image);
	}

	class ViewHolder {
		RelativeLayout wisdom_gridview_rel;
		ImageView wisdom_gridview_background, wisdom_gridview_state_image;
		TextView wisdom_gridview_module, wisdom_gridview_starssum;
	}
	
	/**
	 * A single Toast is kept and only its text is replaced, so repeated offline taps reuse it
	 * rather than building new ones.
	 */
	protected void showToast(String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
