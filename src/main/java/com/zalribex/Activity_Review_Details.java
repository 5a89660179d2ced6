/*
 * Shows the "review completed" screen and sends this module's operation time through
 * Multiple_modules_time under moduleId11. onResume and onStop report to the same helper and module
 * id. Each exit path sets AppConstants.boolean_review_Main before finishing: the complete button
 * sets it to false and also calls ActivityManagerApplication.destoryActivity. The back arrow and
 * the hardware back key set it to true.
 */
package com.zalribex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.encapsulation.Multiple_modules_time;

/** 复习完成 **/  
public class Activity_Review_Details extends ActivityBase {
	
	private LayoutInflater inflater;
	RelativeLayout relativeLayout;
	ImageView img_complete_review;//复习完成
	String jsessionid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_review_details, null);
		RelativeLayoutwrapper.addView(relativeLayout);
		textViewheader.setText(getResources().getString(R.string.Review_completed));//标题
		img_complete_review = (ImageView) findViewById(R.id.img_complete_review);
		img_complete_review.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Completing requires a network connection; offline, only a toast is shown and
				// nothing is uploaded or closed.
				if (!PublicMethods.isFastDoubleClick()) {
					if(!NetWorkUtils.hasInternet(Activity_Review_Details.this)){
						PublicMethods.showToast(Activity_Review_Details
								.this, getResources().getString(R.string.Please_check));
					}else {
						OperationAmendTime();
						AppConstants.boolean_review_Main = false;
						ActivityManagerApplication.destoryActivity();
						finish();
					}
				}
			}
		});
		
		imageViewback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow uploads the time before leaving and, like the complete button,
				// stays on the screen when offline.
				if (!PublicMethods.isFastDoubleClick()) {
					imageViewback.startAnimation(ActivityBase.startBlicking());
					if(!NetWorkUtils.hasInternet(Activity_Review_Details.this)){
						PublicMethods.showToast(Activity_Review_Details
								.this, getResources().getString(R.string.Please_check));
					}else {
						OperationAmendTime();
						AppConstants.boolean_review_Main = true;
						finish();
					}
				}
			}
		});
		
		jsessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", "");

	}
	@Override
	protected void onResume() {
		super.onResume();
		Multiple_modules_time.onResume(AppConstants.moduleId11, this);
	}
	@Override
	protected void onStop() {
		Multiple_modules_time.onStop(AppConstants.moduleId11, this);
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key event of a held press. Unlike the
		// arrow, the hardware back key finishes without uploading the operation time and without
		// checking the network.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AppConstants.boolean_review_Main = true;
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**模块操作时间修改(上传时间)**/
	private void OperationAmendTime() {
		Multiple_modules_time.OperationAmendTime(AppConstants.moduleId11, this);
	}
}
