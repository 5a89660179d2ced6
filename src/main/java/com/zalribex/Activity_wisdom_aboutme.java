package com.zalribex;

import android.os.Bundle;

/**
 *  说明：个人中心
 */
public class Activity_wisdom_aboutme extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayoutwrapper.addView(getLayoutInflater().inflate(R.layout.activity_wisdom_aboutme, null));
		textViewheader.setText("个人中心");
	}
}
