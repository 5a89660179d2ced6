/*
 * Shows a confirmation dialog for one entry of a mission card, filled with learning figures
 * fetched over HTTP, and on confirm opens the exercise for that entry. The constructor reads the
 * session cookie and builds the stats URL from the chosen record's unitId, type and termId.
 * doInBackground fills the list of figures and, for type "1", the seqno field. onPostExecute reads
 * those fields, turns them into display strings and builds the dialog. Cancel posts message 10 to
 * the caller's handler; Enter calls onclick, which either starts an activity or posts a message
 * whose what equals the type number.
 */
package com.quarevex.Home_Wisdom_Course.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.Activity_wisdom_flashcard;
import com.zalribex.Activity_wisdom_hearing;
import com.zalribex.Activity_wisdom_lookpicture;
import com.zalribex.Activity_wisdom_practice_lexical_chunks;
import com.zalribex.Activity_wisdom_practice_push;
import com.zalribex.Activity_wisdom_sentence_completion;
import com.zalribex.Activity_wisdom_spell;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.user.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class start_task_dialog extends AsyncTask<Void, Void, Void> {
	Activity context;
	MissionUserCardByUserId missionUserCardByUserId;
	int position;
	Handler handler;
	String unitId;
	String type;
	String termId;
	String jsessionid;
	TextView wisdom_d_start_task_cancel;
	TextView wisdom_d_start_task_enter;
	TextView wisdom_d_start_task_unitname;
	ImageView wisdom_start_task_stars1;
	ImageView wisdom_start_task_stars2;
	ImageView wisdom_start_task_stars3;
	ImageView wisdom_start_task_stars11;
	ImageView wisdom_start_task_stars12;
	ImageView wisdom_start_task_stars13;
	ImageView wisdom_start_task_stars14;
	TextView wisdom_start_task_starstv1;
	TextView wisdom_start_task_starstv2;
	TextView wisdom_start_task_starstv3;
	TextView wisdom_start_task_tv_total_number;
	TextView wisdom_start_task_tv_correct_number;
	TextView wisdom_start_task_tv_correct;
	TextView wisdom_start_task_tv_current_progress;
	TextView wisdom_start_task_tv_demand_schedule;
	TextView wisdom_start_task_tv_target;
	LinearLayout wisdom_start_task_lin1;
	LinearLayout wisdom_start_task_lin2;
	LinearLayout wisdom_start_task_lin11;
	LinearLayout wisdom_start_task_lin12;
	LinearLayout wisdom_start_task_lin13;
	LinearLayout wisdom_start_task_lin_total_number;
	/**
	 * Only used when it holds exactly three strings: index 0 is read as a percentage correct and
	 * index 1 as a total count; index 2 is never read here.
	 */
	List<String> list;
	String total_number_tim = "";
	String URL;
	String correct_number = "";
	String correct = "";
	Dialog d = null;
	/**
	 * Stays 0 unless the type "1" request in doInBackground succeeds; onclick compares it against
	 * 1 to choose the first screen.
	 */
	int seqno = 0;
	
	
	public start_task_dialog(Handler handler,Activity context,MissionUserCardByUserId missionUserCardByUserId,int position) {
		this. handler = handler;
		this. context = context;
		this. missionUserCardByUserId = missionUserCardByUserId;
		this. position = position;
		// Falls back to an empty string when no "jid" is stored; the value is sent as the whole
		// Cookie header by both requests.
		SharedPreferences prefs = context.getSharedPreferences("SESSION",Context.MODE_PRIVATE);
		jsessionid = prefs.getString("jid","");
		// position must be a valid index into records, or the constructor throws before the task
		// runs.
		type =  missionUserCardByUserId.records.get(position).type; 
		termId =  missionUserCardByUserId.records.get(position).termId; 
		unitId =  missionUserCardByUserId.records.get(position).unitId;
		list = new ArrayList<String>();
		URL = "";
		URL = AppConstants.MAIN_URL+"user/getUserLearnTopInfo?unitId="+unitId+"&type="+type;
		// termId is added only when it is non-null, non-empty and not the literal text "null", so
		// a missing term leaves the query with unitId and type only.
		if(termId!=null&&termId.length()>0&&!termId.equals("null")){
			URL=URL+"&termId="+termId;
		}
	}
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Types 6 and 8 skip this fetch, so list stays the empty list from the constructor and
		// onPostExecute falls back to zeros for them.
		if(type.equals("1")||type.equals("2")||type.equals("3")||type.equals("4")||type.equals("5")||type.equals("7")||type.equals("9")||type.equals("10")||type.equals("11")){
			list=JsonParser.UserLearnTopInfo(URL,jsessionid);
	    }
		
		if(type.equals("1")){
			// Replaces the shared static client in AppConstants before posting, so any other code
			// reading that field sees this instance afterwards.
			AppConstants.httpclient=Http.getInstance();
			HttpPost httppost = new HttpPost(AppConstants.MAIN_URL+HttpRequester.LOOKPIC_LIST.getFileName());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("unitId",unitId));
			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				String responseStr = EntityUtils.toString(response.getEntity()).trim();
				// An empty body, a success flag other than "true" or any exception leaves seqno at
				// 0; failures are only printed, never reported to the user.
				if(responseStr.length()>0){
					JSONObject jobj = new JSONObject(responseStr);
					if (jobj.getString("success").equalsIgnoreCase("true")) {
						seqno=jobj.getInt("seqNo");
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A null list or a list of any size other than three gives the "0", "0", "0%" defaults
		// below.
		if(list!=null&&list.size()==3){
			if(list.get(0)!=null&&list.get(0).length()!=0){
				correct = list.get(0);
			}else{
				correct = "0";
			}
			// Unlike index 0, the total also rejects the literal string "null".
			if(list.get(1)!=null&&list.get(1).length()!=0&&!list.get(1).equals("null")){
				total_number_tim = list.get(1);
			}else{
				total_number_tim = "0";
			}
			// Either value being exactly "0" skips the multiplication; a value such as "0.0" does
			// not match and is computed instead, still giving 0.
			if(correct.equals("0")||total_number_tim.equals("0")){
				correct_number = "0";
			}else{
				// Rounds total times percentage to the nearest whole answer: total "37" and
				// correct "80" give 37*80/100 = 29.6, plus 0.5 is 30.1, cast to 30. A non-numeric
				// string makes parseDouble throw here.
				correct_number = ""+(int)(Double.parseDouble(total_number_tim)*Double.parseDouble(correct)/100.0+0.5);
			}
			// The percent sign is added only after the calculation, so parseDouble above always
			// sees the bare number.
			correct = correct+"%";
		}else{
			total_number_tim = "0";
			correct_number = "0";
			correct = "0%";
		}
		d = new Dialog(context);
	    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // A fully transparent background, so only the layout's own shapes show around the dialog.
	    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // With both flags off, neither the back key nor a touch outside closes the dialog; only
	    // the two buttons dismiss it.
	    d.setCanceledOnTouchOutside(false);
	    d.setCancelable(false);
	    // The layout must be set before the findViewById calls below, or they return null.
	    d.setContentView(R.layout.dialog_wisdom_start_tasknew);
	    d.show();
	    wisdom_start_task_lin1=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin1);
	    wisdom_start_task_lin2=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin2);
	    wisdom_start_task_lin11=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin11);
	    wisdom_start_task_lin12=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin12);
	    wisdom_start_task_lin13=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin13);
	    wisdom_start_task_lin_total_number=(LinearLayout) d.findViewById(R.id.wisdom_start_task_lin_total_number);
	    wisdom_d_start_task_unitname=(TextView) d.findViewById(R.id.wisdom_d_start_task_unitname);
		wisdom_start_task_starstv1=(TextView) d.findViewById(R.id.wisdom_start_task_starstv1);
		wisdom_start_task_starstv2=(TextView) d.findViewById(R.id.wisdom_start_task_starstv2);
		wisdom_start_task_starstv3=(TextView) d.findViewById(R.id.wisdom_start_task_starstv3);
		wisdom_start_task_tv_total_number=(TextView) d.findViewById(R.id.wisdom_start_task_tv_total_number);
		wisdom_start_task_tv_correct_number=(TextView) d.findViewById(R.id.wisdom_start_task_tv_correct_number);
		wisdom_start_task_tv_correct=(TextView) d.findViewById(R.id.wisdom_start_task_tv_correct);
		wisdom_start_task_tv_current_progress=(TextView) d.findViewById(R.id.wisdom_start_task_tv_current_progress);
		wisdom_start_task_tv_demand_schedule=(TextView) d.findViewById(R.id.wisdom_start_task_tv_demand_schedule);
		wisdom_start_task_tv_target=(TextView) d.findViewById(R.id.wisdom_start_task_tv_target);
	    wisdom_d_start_task_cancel=(TextView) d.findViewById(R.id.wisdom_d_start_task_cancel);
	    wisdom_d_start_task_enter=(TextView) d.findViewById(R.id.wisdom_d_start_task_enter);
	    wisdom_start_task_stars1=(ImageView) d.findViewById(R.id.wisdom_start_task_stars1);
		wisdom_start_task_stars2=(ImageView) d.findViewById(R.id.wisdom_start_task_stars2);
		wisdom_start_task_stars3=(ImageView) d.findViewById(R.id.wisdom_start_task_stars3);
		wisdom_start_task_stars11=(ImageView) d.findViewById(R.id.wisdom_start_task_stars11);
		wisdom_start_task_stars12=(ImageView) d.findViewById(R.id.wisdom_start_task_stars12);
		wisdom_start_task_stars13=(ImageView) d.findViewById(R.id.wisdom_start_task_stars13);
		wisdom_start_task_stars14=(ImageView) d.findViewById(R.id.wisdom_start_task_stars14);
		// The heading shows the record's typeName.
		wisdom_d_start_task_unitname.setText(missionUserCardByUserId.records.get(position).typeName);
	    wisdom_d_start_task_cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
		 public void onClick(View v) {
	    	// isFastDoubleClick screens out a rapid second tap, so the handler does not get two
	    	// cancel messages.
	    	if (!PublicMethods.isFastDoubleClick()){
	    		// Message 10 carries no data; it only tells the handler's owner that the dialog
	    		// was cancelled.
	    		message=new Message();
				message.what=10;
				handler.sendMessage(message);
		    	d.dismiss();
	    	}
		 }
	    });
	    wisdom_d_start_task_enter.setOnClickListener(new View.OnClickListener() {
	    @Override
		 public void onClick(View v) {
	       if (!PublicMethods.isFastDoubleClick()){
	    	// onclick runs before dismiss, so the activity or handler message is already sent when
	    	// the dialog closes.
	    	onclick(missionUserCardByUserId,position);
	    	d.dismiss();
	       }
		 }
	    });
	    
	    // Hides the total row whenever the total is "0", which includes types 6 and 8 and any
	    // failed fetch.
	    if(total_number_tim.equals("0")){
			wisdom_start_task_lin_total_number.setVisibility(View.GONE);
		}else{
			wisdom_start_task_lin_total_number.setVisibility(View.VISIBLE);
		}
	    
	    // Types 1 to 5, 9 and 10 share the three-star layout with totals. Types 7 and 11 below set
	    // exactly the same views. Type 6 shows progress, and type 8 uses the four-star layout. Any
	    // other type leaves the layout's default visibility. starNum must parse as an integer in
	    // every branch.
	    if(type.equals("1")||type.equals("2")||type.equals("3")||type.equals("4")||type.equals("5")||type.equals("9")||type.equals("10")){
    		wisdom_start_task_lin1.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin2.setVisibility(View.GONE);
    		wisdom_start_task_lin11.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin12.setVisibility(View.GONE);
    		wisdom_start_task_lin13.setVisibility(View.GONE);
    		wisdom_start_task_starstv1.setVisibility(View.VISIBLE);
    		wisdom_start_task_starstv2.setVisibility(View.VISIBLE);
    		wisdom_start_task_starstv3.setVisibility(View.VISIBLE);
    		wisdom_stars(Integer.parseInt(missionUserCardByUserId.records.get(position).starNum));
    		wisdom_start_task_tv_total_number.setText(total_number_tim);
    		wisdom_start_task_tv_correct_number.setText(correct_number);
    		wisdom_start_task_tv_correct.setText(correct);
    	}else if(type.equals("6")){
    		wisdom_start_task_lin1.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin2.setVisibility(View.GONE);
    		wisdom_start_task_lin11.setVisibility(View.GONE);
    		wisdom_start_task_lin12.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin13.setVisibility(View.GONE);
    		// INVISIBLE rather than GONE keeps the space of the three star labels, so the row does
    		// not shift for type 6.
    		wisdom_start_task_starstv1.setVisibility(View.INVISIBLE);
    		wisdom_start_task_starstv2.setVisibility(View.INVISIBLE);
    		wisdom_start_task_starstv3.setVisibility(View.INVISIBLE);
    		wisdom_stars(Integer.parseInt(missionUserCardByUserId.records.get(position).starNum));
    		// Progress comes from the record itself, not from the fetched list, which is empty for
    		// type 6.
    		wisdom_start_task_tv_current_progress.setText(missionUserCardByUserId.records.get(position).progress+"%");
    		wisdom_start_task_tv_demand_schedule.setText(missionUserCardByUserId.records.get(position).unitName);
    	}else if(type.equals("7")||type.equals("11")){
    		wisdom_start_task_lin1.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin2.setVisibility(View.GONE);
    		wisdom_start_task_lin11.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin12.setVisibility(View.GONE);
    		wisdom_start_task_lin13.setVisibility(View.GONE);
    		wisdom_start_task_starstv1.setVisibility(View.VISIBLE);
    		wisdom_start_task_starstv2.setVisibility(View.VISIBLE);
    		wisdom_start_task_starstv3.setVisibility(View.VISIBLE);
    		wisdom_stars(Integer.parseInt(missionUserCardByUserId.records.get(position).starNum));
    		wisdom_start_task_tv_total_number.setText(total_number_tim);
    		wisdom_start_task_tv_correct_number.setText(correct_number);
    		wisdom_start_task_tv_correct.setText(correct);
    	}else if(type.equals("8")){
    		wisdom_start_task_lin1.setVisibility(View.GONE);
    		wisdom_start_task_lin2.setVisibility(View.VISIBLE);
    		wisdom_start_task_lin11.setVisibility(View.GONE);
    		wisdom_start_task_lin12.setVisibility(View.GONE);
    		wisdom_start_task_lin13.setVisibility(View.VISIBLE);
    		wisdom_stars2(Integer.parseInt(missionUserCardByUserId.records.get(position).starNum));
    		// The target line is a fixed prefix followed by the record's unitName.
    		wisdom_start_task_tv_target.setText("通过第"+missionUserCardByUserId.records.get(position).unitName);
    	}
	    
	}
	
	/**
	 * Fills the three-star row: stars1 through stars3 switch to the selected image in that order
	 * as starNum rises. For example, 2 selects stars1 and stars2 and leaves stars3 unchecked.
	 * Values above 3, and negative values, reach the final else and select all three.
	 */
	private void wisdom_stars(int starNum){
		if(starNum==0){
			wisdom_start_task_stars1.setImageResource(R.drawable.wisdom_task_stars_uncheck_right);
			wisdom_start_task_stars2.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars3.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==1) {
			wisdom_start_task_stars1.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars2.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars3.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==2) {
			wisdom_start_task_stars1.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars2.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars3.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==3) {
			wisdom_start_task_stars1.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars2.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars3.setImageResource(R.drawable.wisdom_task_stars_selected_left);
		}else {
			wisdom_start_task_stars1.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars2.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars3.setImageResource(R.drawable.wisdom_task_stars_selected_left);
		}
	}
	
	/**
	 * Fills the four-star row used only by type 8: starNum n from 0 to 3 selects the first n of
	 * stars11 to stars14. Any other value, including 4 and negatives, selects all four.
	 */
	private void wisdom_stars2(int starNum){
		if(starNum==0){
			wisdom_start_task_stars11.setImageResource(R.drawable.wisdom_task_stars_uncheck_right);
			wisdom_start_task_stars12.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars13.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars14.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==1) {
			wisdom_start_task_stars11.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars12.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars13.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars14.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==2) {
			wisdom_start_task_stars11.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars12.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars13.setImageResource(R.drawable.wisdom_task_stars_uncheck);
			wisdom_start_task_stars14.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else if (starNum==3) {
			wisdom_start_task_stars11.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars12.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars13.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars14.setImageResource(R.drawable.wisdom_task_stars_uncheck_left);
		}else {
			wisdom_start_task_stars11.setImageResource(R.drawable.wisdom_task_stars_selected_right);
			wisdom_start_task_stars12.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars13.setImageResource(R.drawable.wisdom_task_stars_selected);
			wisdom_start_task_stars14.setImageResource(R.drawable.wisdom_task_stars_selected_left);
		}
	}
	
	/**
	 * Shared by onclick and the cancel listener; each use builds a new instance before sending, so
	 * nothing carries over between taps.
	 */
	Message message;
	Bundle bundle;
	Intent intent;
	/**
	 * The parameters shadow the fields of the same names, so it uses whatever values the Enter
	 * listener passed in.
	 */
	private void onclick(MissionUserCardByUserId missionUserCardByUserId,int position){
		// Wrapping the card in an ArrayList lets it go into the Bundle through putSerializable for
		// types 6, 7 and 8.
		ArrayList<MissionUserCardByUserId> list=new ArrayList<MissionUserCardByUserId>();
		list.add(missionUserCardByUserId);
		// The guard also covers records being null or empty. The constructor has already indexed
		// records, though, so an empty list fails there first.
		if(missionUserCardByUserId!=null&&missionUserCardByUserId.records!=null&&missionUserCardByUserId.records.size()>0){
			switch (missionUserCardByUserId.records.get(position).type) {
			case "1":
				// Every branch that acts sets next_task to 3 before leaving the dialog; types 4
				// and 5 do not touch it.
				AppConstants.next_task=3;
				// seqNo 0 (the failure default) or 1 opens the flashcard screen; 2 or more opens
				// the look-picture screen.
				if(seqno>1){
					intent = new Intent(context,Activity_wisdom_lookpicture.class);
				}else{
					intent = new Intent(context,Activity_wisdom_flashcard.class);
				}
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				// position goes out as a String extra, so the receiving activity must read it as a
				// string, not an int.
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			case "2":
				AppConstants.next_task=3;
				intent = new Intent(context,Activity_wisdom_hearing.class);
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			case "3":
				AppConstants.next_task=3;
				intent = new Intent(context,Activity_wisdom_spell.class);
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			// Types 4 and 5 take no action, so Enter only closes the dialog even though their
			// figures were fetched.
			case "4":
				
				break;
			case "5":
				
				break;
			case "6":
				AppConstants.next_task=3;
				// Types 6, 7 and 8 start nothing here. They post a message whose what equals the
				// type number, holding the wrapped card and the position string, and the handler's
				// owner takes the next step.
				message=new Message();
				bundle=new Bundle();
				bundle.putSerializable("missionUserCardByUserId", list);
				bundle.putString("position",""+position);
				message.setData(bundle);
				message.what=6;
				handler.sendMessage(message);
				break;
			case "7":
				AppConstants.next_task=3;
				message=new Message();
				bundle=new Bundle();
				bundle.putSerializable("missionUserCardByUserId", list);
				bundle.putString("position",""+position);
				message.setData(bundle);
				message.what=7;
				handler.sendMessage(message);
				break;
			case "8":
				AppConstants.next_task=3;
				message=new Message();
				bundle=new Bundle();
				bundle.putSerializable("missionUserCardByUserId", list);
				bundle.putString("position",""+position);
				message.setData(bundle);
				message.what=8;
				handler.sendMessage(message);
				break;
			case "9":
				AppConstants.next_task=3;
				// Types 9, 10 and 11 each open their own activity with the same two extras as
				// types 1 to 3.
				intent = new Intent(context,Activity_wisdom_sentence_completion.class);
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			case "10":
				AppConstants.next_task=3;
				intent = new Intent(context,Activity_wisdom_practice_lexical_chunks.class);
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			case "11":
				AppConstants.next_task=3;
				intent = new Intent(context,Activity_wisdom_practice_push.class);
				intent.putExtra("missionUserCardByUserId",missionUserCardByUserId);
				intent.putExtra("position",""+position);
				context.startActivity(intent);
				break;
			}
    	}
	}
}
