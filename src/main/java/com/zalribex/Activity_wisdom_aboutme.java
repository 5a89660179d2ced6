/*
 * Builds the personal-centre screen inside the base layout and wires each entry to its own screen:
 * rename, password, picture, phone binding and cache. The rename screen is opened for a result so
 * the new name can be shown at once. Each time the screen resumes, onResume reloads the stored
 * user and shows the name, phone and a head image matched by file name. Logout starts the logout
 * task, clears the session preferences and replaces the whole task with the login screen.
 */
package com.zalribex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.cache.fragment.Activity_CacheTab;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.db.DBHelper;
import module.user.LogOutTask;

/**
 *  说明：个人中心
 */
public class Activity_wisdom_aboutme extends ActivityBase {
	RelativeLayout addv;
	LayoutInflater inflater;
	ImageView image_head;
	TextView text_name, text_phone;
	DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// The page is inflated without a parent and added to the base wrapper, which must be set
		// by super.onCreate first.
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_wisdom_aboutme, null);
		RelativeLayoutwrapper.addView(addv);
		textViewheader.setText("个人中心");
		image_head = (ImageView) findViewById(R.id.image_head);
		text_name = (TextView) findViewById(R.id.text_name);
		text_phone = (TextView) findViewById(R.id.text_phone);

		imageViewback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isFastDoubleClick guards every click handler here, so a rapid second tap is
				// ignored.
				if (!PublicMethods.isFastDoubleClick()) {
					finish();
				}
			}
		});
		/**修改昵称：返回新昵称*/
		findViewById(R.id.text_change_name).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					// Request code 1 is the one onActivityResult matches to read the "username"
					// extra.
					startActivityForResult(new Intent(Activity_wisdom_aboutme.this, Activity_change_Name.class), 1);
				}
			}
		});
		// Each call binds one view id to a plain startActivity of the given screen, behind the
		// same double-click guard.
		open(R.id.text_change_pwd, Activity_change_pwd.class);
		open(R.id.text_choose_picture, Activity_Choose_Picture.class);
		open(R.id.text_binding_phone, Activity_Binding_phone_number.class);
		open(R.id.text_cache, Activity_CacheTab.class);
		/**退出登录*/
		findViewById(R.id.text_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					new LogOutTask(Activity_wisdom_aboutme.this).execute();
					// The session preferences are cleared right after the logout task is started,
					// not after it finishes.
					getSharedPreferences("SESSION", MODE_PRIVATE).edit().clear().commit();
					Intent intent = new Intent(Activity_wisdom_aboutme.this, Activity_login.class);
					// Clearing the task leaves login as the only activity, so back cannot reach
					// this logged-out screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					startActivity(new Intent(Activity_wisdom_aboutme.this, screen));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just at creation, so changes made on the sub-screens are shown
		// on return; the database is opened only for this single read.
		db = DBHelper.getInstance(this);
		db.open();
		LoginBean user = db.getUser();
		db.close();
		text_name.setText(user.realName);
		text_phone.setText(user.phone);
		if (user.imagepath != null) {
			// Takes the file name after the last '/' and drops ".png"; for example
			// "/img/Head_03.png" becomes "Head_03", and is then looked up as drawable "head_03".
			String name = user.imagepath.substring(user.imagepath.lastIndexOf('/') + 1).replace(".png", "");
			int res = getResources().getIdentifier(name.toLowerCase(), "drawable", getPackageName());
			// getIdentifier returns 0 when no such drawable exists; the current image is then left
			// as it is.
			if (res != 0) {
				image_head.setImageResource(res);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name is updated only for the rename request, a RESULT_OK result and non-null data.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			text_name.setText(data.getStringExtra("username"));
		}
	}
}
