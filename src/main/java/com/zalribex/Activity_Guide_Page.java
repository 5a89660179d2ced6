/*
 * Shows a four-page onboarding ViewPager with a row of four dots that tracks and selects the
 * current page. initViewPager picks one of two image sets based on the screen's aspect ratio and
 * wraps each image in a full-size ImageView for GuidePageAdapter. onPageSelected highlights the
 * dot for the current page and shows the start button only on the last page. The start button
 * opens the login screen and closes this one, so the guide is not left on the back stack.
 */
package com.zalribex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import module.Guide_Page.GuidePageAdapter;
import module.PublicMethods.PublicMethods;

/**
 *  说明：引导页
 */
public class Activity_Guide_Page extends FragmentActivity implements OnPageChangeListener {
	
	private ViewPager vp;   //ViewPager（展示页面）
	private List<View> viewList; //View的数组
	private ImageView ib_start; // 图片（开始体验）	
	private int[] imageIdArray;   //数组（存放不同的引导页图片资源）
	/**
	 * The four dots map to pages 0 to 3, both in the click handlers and in onPageSelected.
	 */
	ImageView dot1, dot2, dot3,dot4; // 底部小点图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		// 获取引导页圆点
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		initPoint();
		//  开始体验（点击跳入登陆注册页面）
		ib_start = (ImageView) findViewById(R.id.guide_ib_start);
		ib_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					startActivity(new Intent(Activity_Guide_Page.this, Activity_login.class));
					finish();
				}
			}
		});
		initViewPager();
	}
	/**
	 * 点击下面的图片，跳转相应的页面
	 */
	private void initPoint() {
		// 底部小点图片（默认）
		dot1.setBackgroundResource(R.drawable.by_dot_ok);
		dot2.setBackgroundResource(R.drawable.by_dot_no);
		dot3.setBackgroundResource(R.drawable.by_dot_no);
		dot4.setBackgroundResource(R.drawable.by_dot_no);
		// 底部指示灯监听
		dot1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					// vp is still null when these listeners are attached and is set later in
					// onCreate by initViewPager, so this relies on no tap arriving before onCreate
					// finishes.
					vp.setCurrentItem(0);
				}
			}
		});
		dot2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					vp.setCurrentItem(1);
				}
			}
		});
		dot3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					vp.setCurrentItem(2);
				}
			}
		});
		dot4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!PublicMethods.isFastDoubleClick()){
					vp.setCurrentItem(3);
				}
			}
		});
	}
	
	/**
	 * 加载图片资源resources/drawable
	 */
	private void initViewPager() {
		vp = (ViewPager) findViewById(R.id.guide_vp);
		WindowManager wm = this.getWindowManager();
		float width = wm.getDefaultDisplay().getWidth();
		float height = wm.getDefaultDisplay().getHeight();
		// The height/width ratio picks the image set. For example, a 640x960 screen gives 1.5,
		// which is below 1.6, so the "_s" images are used. An 800x1280 screen gives exactly 1.6
		// and gets the regular set.
		float ratio = height/width;
		// 引导页图片资源（根据不同分辨率使用不同图片）
		if(ratio < 1.6){
			 imageIdArray = new int[]{R.drawable.guide_1_s, R.drawable.guide_2_s,
					 R.drawable.guide_3_s, R.drawable.guide_4_s};
		}else {
			imageIdArray = new int[]{R.drawable.guide_1, R.drawable.guide_2,
					 R.drawable.guide_3, R.drawable.guide_4};
		}
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < imageIdArray.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(mParams);
			imageView.setBackgroundResource(imageIdArray[i]);
			viewList.add(imageView);
		}
		vp.setAdapter(new GuidePageAdapter(viewList));//设置填充ViewPager页面的适配器
		// Registering this activity as the listener means onPageSelected keeps the dots and the
		// start button in sync with swipes and dot taps.
		vp.setOnPageChangeListener(this); // 设置一个监听器，当ViewPager中的页面改变时调用
	}
	
	public void onPageScrollStateChanged(int position) {
	}
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	/**
	 * 从ViewPager中的某个页面切换到另一个时，做出相应的改变
	 */
	public void onPageSelected(int position) { 
		switch (position) {
		case 0:
			dot1.setBackgroundResource(R.drawable.by_dot_ok);
			dot2.setBackgroundResource(R.drawable.by_dot_no);
			dot3.setBackgroundResource(R.drawable.by_dot_no);
			dot4.setBackgroundResource(R.drawable.by_dot_no);
			break;
		case 1:
			dot1.setBackgroundResource(R.drawable.by_dot_no);
			dot2.setBackgroundResource(R.drawable.by_dot_ok);
			dot3.setBackgroundResource(R.drawable.by_dot_no);
			dot4.setBackgroundResource(R.drawable.by_dot_no);
			break;
		case 2:
			dot1.setBackgroundResource(R.drawable.by_dot_no);
			dot2.setBackgroundResource(R.drawable.by_dot_no);
			dot3.setBackgroundResource(R.drawable.by_dot_ok);
			dot4.setBackgroundResource(R.drawable.by_dot_no);
			break;
		case 3:
			dot1.setBackgroundResource(R.drawable.by_dot_no);
			dot2.setBackgroundResource(R.drawable.by_dot_no);
			dot3.setBackgroundResource(R.drawable.by_dot_no);
			dot4.setBackgroundResource(R.drawable.by_dot_ok);
			break;
		// Any position beyond 3 highlights the last dot, the same as page 3.
		default:
			dot1.setBackgroundResource(R.drawable.by_dot_no);
			dot2.setBackgroundResource(R.drawable.by_dot_no);
			dot3.setBackgroundResource(R.drawable.by_dot_no);
			dot4.setBackgroundResource(R.drawable.by_dot_ok);
			break;
		}// end switch
		//最后一页时显示的东西
		if (position == imageIdArray.length - 1) {
			ib_start.setVisibility(View.VISIBLE);
		} else
			ib_start.setVisibility(View.GONE);
	} 
}
