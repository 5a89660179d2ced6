/*
 * Shows a grid of 34 built-in avatar images and sets the user's avatar on the server when one is
 * tapped. onCreate fills Picture through addpicture before attaching picture_Adapter, because the
 * adapter reads that list for its count and images. A tap starts Choose_Picture, which sends the
 * URL built by Picture_url for the same position along with the stored session. On a "true" reply
 * it chains LoadUserTask, which reloads the user, rewrites the local user record and closes the
 * screen. The progress bar stays visible from the tap until one of these tasks ends.
 */
package com.zalribex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.user.JsonParser;

public class Activity_Choose_Picture extends ActivityBase{
	
	private LayoutInflater inflater;
	RelativeLayout rlayout;
	List<Integer> Picture;
	GridView viewpager_picture;
	/**
	 * Read from the "SESSION" preferences in onCreate and used by both network tasks, so the tasks
	 * depend on onCreate having run first.
	 */
	String session = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		rlayout = (RelativeLayout) inflater.inflate(R.layout.activity_choose_picture, null);
		RelativeLayoutwrapper.addView(rlayout);
		session = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");
		textViewheader.setText("修改头像");
		imageViewback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes the screen only when a network connection is present;
				// offline it shows a toast and stays open.
				if (!PublicMethods.isFastDoubleClick()) {
					if(!NetWorkUtils.hasInternet(Activity_Choose_Picture.this)){
						PublicMethods.showToast(Activity_Choose_Picture
								.this, getResources().getString(R.string.Please_check));
					}else {
						imageViewback.startAnimation(ActivityBase.startBlicking());
						// The 200 ms delay gives the blink animation time to show before finish
						// closes the activity.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 200);
					}
				}
			}
		});
		
		viewpager_picture = (GridView) this.findViewById(R.id.viewpager_picture);
		addpicture();
		viewpager_picture.setAdapter(new picture_Adapter());
	}
	
	
	/**
	 * The list order must match the case numbers in Picture_url, since a grid position selects
	 * both the drawable shown here and the file name sent to the server. For example, index 26
	 * shows tx1 locally and case 26 sends tx1.png.
	 */
	private void addpicture() {
		Picture = new ArrayList<Integer>();
		Picture.add(R.drawable.tx_zm_a);
		Picture.add(R.drawable.tx_zm_b);
		Picture.add(R.drawable.tx_zm_c);
		Picture.add(R.drawable.tx_zm_d);
		Picture.add(R.drawable.tx_zm_e);
		Picture.add(R.drawable.tx_zm_f);
		Picture.add(R.drawable.tx_zm_g);
		Picture.add(R.drawable.tx_zm_h);
		
		Picture.add(R.drawable.tx_zm_i);
		Picture.add(R.drawable.tx_zm_j);
		Picture.add(R.drawable.tx_zm_k);
		Picture.add(R.drawable.tx_zm_l);
		Picture.add(R.drawable.tx_zm_m);
		Picture.add(R.drawable.tx_zm_n);
		Picture.add(R.drawable.tx_zm_o);
		Picture.add(R.drawable.tx_zm_p);
		
		Picture.add(R.drawable.tx_zm_q);
		Picture.add(R.drawable.tx_zm_r);
		Picture.add(R.drawable.tx_zm_s);
		Picture.add(R.drawable.tx_zm_t);
		Picture.add(R.drawable.tx_zm_u);
		Picture.add(R.drawable.tx_zm_v);
		Picture.add(R.drawable.tx_zm_w);
		Picture.add(R.drawable.tx_zm_x);
		
		Picture.add(R.drawable.tx_zm_y);
		Picture.add(R.drawable.tx_zm_z);
		Picture.add(R.drawable.tx1);
		Picture.add(R.drawable.tx2);
		Picture.add(R.drawable.tx3);
		Picture.add(R.drawable.tx4);
		Picture.add(R.drawable.tx5);
		Picture.add(R.drawable.tx6);
		
		Picture.add(R.drawable.tx7);
		Picture.add(R.drawable.tx8);
	}
	
	/** 保存图片**/
	class Choose_Picture extends module.common.task.AsyncTask<Void, Void, Void>{
		int position;
		String success;
		public Choose_Picture(int position){
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; success stays null if the parser returns nothing, which
			// onPostExecute treats as a failure.
			success = JsonParser.Choose_Picture(Picture_url(position), session);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (success != null) {
				// Success leaves the progress bar visible, because LoadUserTask hides it when it
				// finishes.
				if (success.equals("true")) {//上传成功
					new LoadUserTask().execute();
				} else if (success.equals("otherLogin")) { //当前登录被其他人销毁
					Intent intent = new Intent(Activity_Choose_Picture.this, 
							Activity_login.class);
					// Clearing the task and starting a new one removes every open screen, so the
					// login page is the only one left.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("LONGIN", "otherLogin");
					startActivity(intent);
				}else{
					// Any reply other than "true" or "otherLogin" is reported as a failed change
					// and re-enables the grid by hiding the progress bar.
					PublicMethods.showToast(Activity_Choose_Picture.this, "修改失败");
					progressBar.setVisibility(View.GONE);
				}
			} else {
				PublicMethods.showToast(Activity_Choose_Picture.this, "修改失败");
				progressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	/*选择头像：*/
	public  String Picture_url(int position ){
		// The result is the base URL plus session and a server-side image path, to which the
		// switch appends a file name. For example, position 2 gives
		// ...jsessionid=<session>&imageUrl=resources/touxiang/tx_zm_C.png. The server names use
		// uppercase letters, while the local drawables use lowercase.
		String URL = AppConstants.MAIN_URL + "user/updateUserImage?jsessionid="+session+"&imageUrl=resources/touxiang/";
		switch (position) {
		case 0://A
			URL = URL+"tx_zm_A.png";
			break;
		case 1:
			URL = URL+"tx_zm_B.png";
			break;
		case 2:
			URL = URL+"tx_zm_C.png";
			break;
		case 3:
			URL = URL+"tx_zm_D.png";
			break;
		case 4:
			URL = URL+"tx_zm_E.png";
			break;
		case 5:
			URL = URL+"tx_zm_F.png";
			break;
		case 6:
			URL = URL+"tx_zm_G.png";
			break;
		case 7:
			URL = URL+"tx_zm_H.png";
			break;
		case 8:
			URL = URL+"tx_zm_I.png";
			break;
		case 9:
			URL = URL+"tx_zm_J.png";
			break;
		case 10:
			URL = URL+"tx_zm_K.png";
			break;
		case 11:
			URL = URL+"tx_zm_L.png";
			break;
		case 12:
			URL = URL+"tx_zm_M.png";
			break;
		case 13:
			URL = URL+"tx_zm_N.png";
			break;
		case 14:
			URL = URL+"tx_zm_O.png";
			break;
		case 15:
			URL = URL+"tx_zm_P.png";
			break;
		case 16:
			URL = URL+"tx_zm_Q.png";
			break;
		case 17:
			URL = URL+"tx_zm_R.png";
			break;
		case 18:
			URL = URL+"tx_zm_S.png";
			break;
		case 19:
			URL = URL+"tx_zm_T.png";
			break;
		case 20:
			URL = URL+"tx_zm_U.png";
			break;
		case 21:
			URL = URL+"tx_zm_V.png";
			break;
		case 22:
			URL = URL+"tx_zm_W.png";
			break;
		case 23:
			URL = URL+"tx_zm_X.png";
			break;
		case 24:
			URL = URL+"tx_zm_Y.png";
			break;
		case 25:
			URL = URL+"tx_zm_Z.png";
			break;
		case 26:
			URL = URL+"tx1.png";
			break;
		case 27:
			URL = URL+"tx2.png";
			break;
		case 28:
			URL = URL+"tx3.png";
			break;
		case 29:
			URL = URL+"tx4.png";
			break;
		case 30:
			URL = URL+"tx5.png";
			break;
		case 31:
			URL = URL+"tx6.png";
			break;
		case 32:
			URL = URL+"tx7.png";
			break;
		case 33:
			URL = URL+"tx8.png";
			break;
		// Any position outside 0..33 falls back to the first letter image rather than producing an
		// incomplete URL.
		default:
			URL = URL+"tx_zm_A.png";
			break;
		}
		return URL;
	}
	
	/*重新获取用户信息*/
	public class LoadUserTask extends AsyncTask<Void, Void, Void> {
		LoginBean ldata = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; ldata is null or has a non-"true" success when the reload
			// fails.
			ldata = JsonParser.getuser(session);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (ldata != null && ldata.success != null
					&& ldata.success.equals("true")) {
				DBHelper db = DBHelper
						.getInstance(Activity_Choose_Picture.this);
				// On success the stored user rows are deleted before the fresh user is added, and
				// the ids in AppConstants are updated to match before the database is closed.
				db.open();
				db.deleteCategory();
				db.addUser(ldata);
				AppConstants.setID(ldata.id);
				AppConstants.setuserID(ldata.userId);
				db.close();
			} 
			// The progress bar is hidden and the screen closed whether or not the reload
			// succeeded, so a failed reload leaves the old local user data in place.
			progressBar.setVisibility(View.GONE);
			finish();
			super.onPostExecute(result);
		}
	}
	public class picture_Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return Picture.size();
		}
		@Override
		public Object getItem(int position) {
			return Picture.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the grid cannot tell items apart by id.
			return 0;
		}
		@SuppressLint("ViewHolder") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New cells are inflated once and given a ViewHolder tag; recycled cells reuse the
			// stored ImageView instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_picture, parent, false); //解析item布局文件
				holder.image_picture = (ImageView)convertView.findViewById(R.id.image_picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image_picture.setImageResource(Picture.get(position));
			final ViewHolder holder1 = holder;

			// The listener is set again on every call, so a recycled cell always submits its
			// current position rather than the position it was first created for.
			holder.image_picture.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!PublicMethods.isFastDoubleClick()){
						holder1.image_picture.startAnimation(ActivityBase.startBlicking());
						progressBar.setVisibility(View.VISIBLE);
						new Choose_Picture(position).execute();
					}
				}
			});

			return convertView;
		}
		class ViewHolder {
			ImageView image_picture;
		}
	}
}
