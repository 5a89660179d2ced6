/*
 * Runs a four-choice review quiz over words fetched one at a time from the server, inside the base
 * screen's wrapper layout. onCreate reads the session id, binds views, wires the click handlers
 * and starts TestTask, which posts for a question, stores the answer index, options, rank, type
 * and position in fields, fills the screen and then bumps seqno. Tapping an option colours the
 * result, plays a sound, adjusts the rank icon and sends SubmitTaskTest. A correct answer advances
 * by itself after a second, and a wrong one waits for a tap. Next_Question either loads the next
 * question, shows a one-time completion dialog, or opens Activity_Review_Details once seqno passes
 * total.
 */
package com.zalribex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.Http;
import module.common.task.AsyncTask;
import module.encapsulation.Multiple_modules_time;
import module.test.TestBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名称:  Activity_wrong_word_review <br>
 * 类描述:   错词回顾<br>
 */
public class Activity_wrong_word_review extends ActivityBase{

	LayoutInflater inflater;
	RelativeLayout addv;
	/**
	 * Holds the 1-based position of the correct option. TestTask.onPreExecute resets it to -1, so
	 * the highlight switch in onclick_options matches no case until a question has loaded.
	 */
	int answer_ = -1;// 正确答案
	private MediaPlayer correct_mediaPlayer; // 正确声音
	private MediaPlayer error_mediaPlayer; // 错误声音
	/**
	 * Between loads this points one past the question on screen, because onPostExecute increments
	 * it after drawing. Example: the reply carries seqNo 3, the bar shows "3/20", seqno becomes 4,
	 * and the answer is then submitted as "3".
	 */
	public int seqno = 1;// 当前在第几个单词
	String unitId = "";// 当前在第几个单元
	String jsessionid = "";
	/**
	 * Sent as the "correct" field of SubmitTaskTest: "1" after a right answer, "0" after a wrong
	 * one.
	 */
	String submit_right_wrong = "0";
	ImageView wrong_review_image; // 等级
	/**
	 * Each loaded question overwrites this with the server's "skilled" value, and each answer
	 * shifts it by one. Modifylevel draws it, with anything outside 0 to 5 pinned to the end
	 * images.
	 */
	int wordsrank = 0; // 标准等级
	TextView ll_next; // 下一个单词
	TextView tv_details_the_word; // 去详情完成测试
	String ID;
	Dialog wrong_word_task_complete = null;
	/**
	 * Cleared inside wrong_word_task_complete, so the completion dialog can be raised once per
	 * activity instance.
	 */
	boolean boo_dialog_wrong_word_task_complete = true; // 为实现只弹一次Dialog
	String unitid;
	TestBean data;
	String type;
	/**
	 * Taken from "totalCount". Next_Question leaves for the review details screen once seqno is
	 * greater than this.
	 */
	int total;

	// 上方标准中文释义
	TextView tv_correct, textViewcorrect_phrase;
	// 进度条
	TextView tv_learning_progress;
	ProgressBar learning_progressbar;
	LinearLayout lin_mistakes_show; // 错误显示
	LinearLayout lin_mistakes_show2; // 错误显示2

	ProgressBar progressBar_pic; // 进度条图片
	ImageView picture; // 图片

	// 四个答案
	RelativeLayout rel_options_1, rel_options_2, rel_options_3, rel_options_4;
	TextView tv_answer_1, tv_answer_2, tv_answer_3, tv_answer_4;	
	LinearLayout progressLayout; // 四个答案的显示
	
	/**
	 * The order matters: views must be bound in initview before initonclick attaches listeners and
	 * initdata disables the options. jsessionid is read first because TestTask sends it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(R.layout.activity_wrong_word_reviewnew, null);
		RelativeLayoutwrapper.addView(addv);
		
		textViewheader.setText(getResources().getString(R.string.wrong_word_review));  // 标题头
		
		// An absent "jid" entry yields an empty session id, which is then sent unchanged in the
		// form and in the Cookie header.
		SharedPreferences sp = getSharedPreferences("SESSION", MODE_PRIVATE);
		jsessionid = sp.getString("jid", "");
		initview();
		initonclick();
		initdata();
	}
	
	/**
	 * Sets the starting state: the answer area is visible, both meaning texts are empty and
	 * hidden, and both mistake panels are hidden until the first question arrives.
	 */
	private void initview() {
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout); // 四个答案的显示
		progressLayout.setVisibility(View.VISIBLE);
		
		tv_correct = (TextView) findViewById(R.id.textViewcorrect); // 绑定
		textViewcorrect_phrase = (TextView) findViewById(R.id.textViewcorrect_phrase);// 绑定
		tv_correct.setText("");
		textViewcorrect_phrase.setText("");
		tv_correct.setVisibility(View.INVISIBLE);
		textViewcorrect_phrase.setVisibility(View.GONE);
		
		progressBar_pic = (ProgressBar) findViewById(R.id.progressBar_pic);
		wrong_review_image = (ImageView) findViewById(R.id.wrong_review_image);
		 
		ll_next = (TextView) findViewById(R.id.ll_next);
		
		tv_details_the_word = (TextView) findViewById(R.id.tv_details_the_word);
		// This colour pair matches the one set in onclick_options. Next_Question applies the
		// reverse pair together with a white panel background.
		ll_next.setTextColor(0xff333333);
		tv_details_the_word.setTextColor(0xffffffff);
		
		tv_learning_progress = (TextView) findViewById(R.id.tv_learning_progress); // 绑定
		learning_progressbar = (ProgressBar) findViewById(R.id.learning_progressbar); // 绑定

		lin_mistakes_show = (LinearLayout) findViewById(R.id.lin_mistakes_show); // 绑定
		lin_mistakes_show.setVisibility(View.INVISIBLE);
		
		lin_mistakes_show2 = (LinearLayout) findViewById(R.id.lin_mistakes_show2);// 绑定
		lin_mistakes_show2.setVisibility(View.GONE);

		picture = (ImageView) findViewById(R.id.pic);// 绑定
		
		// 回答按钮
		rel_options_1 = (RelativeLayout) findViewById(R.id.rel_options_1);
		rel_options_2 = (RelativeLayout) findViewById(R.id.rel_options_2);
		rel_options_3 = (RelativeLayout) findViewById(R.id.rel_options_3);
		rel_options_4 = (RelativeLayout) findViewById(R.id.rel_options_4);
		
		tv_answer_1 = (TextView) findViewById(R.id.tv_answer_1);
		tv_answer_2 = (TextView) findViewById(R.id.tv_answer_2);
		tv_answer_3 = (TextView) findViewById(R.id.tv_answer_3);
		tv_answer_4 = (TextView) findViewById(R.id.tv_answer_4);
	}

	/**
	 * Every handler is guarded by isFastDoubleClick, so rapid repeat taps are dropped. The back
	 * arrow clears boolean_review_Main, while the hardware back key in onKeyDown sets it to true.
	 */
	private void initonclick() {
		
		// 顶部返回按钮
		imageViewback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					imageViewback.startAnimation(startBlicking());
					AppConstants.boolean_review_Main = false;
					finish();
				}
			}
		});

		// 再做一次随机出题
		ll_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					Next_Question(); // 再做一次事件
				}
			}
		});
		
		// This panel is the one shown after a wrong answer to a type "C" question. A tap anywhere
		// on it advances.
		lin_mistakes_show2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					if (!PublicMethods.isFastDoubleClick()) {
						Next_Question();
					}
			}
		});

		// 单词详情
		tv_details_the_word.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					Details_The_Word(); // 单词详情
				}
			}
		});

		rel_options_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(1); // 第一个选项
				}
			}
		});

		rel_options_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(2); // 第二个选项
				}
			}
		});
		
		rel_options_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(3); // 第三个选项
				}
			}
		});
		
		rel_options_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					onclick_options(4); // 第四个选项
				}
			}
		});
	}

	// 选项答案
	private void onclick_options(int options_location) {
		// Options are disabled before anything else, so only one answer counts per question. They
		// are enabled again only in TestTask.onPostExecute, when the next question brings at least
		// one option.
		onclick_failure(false);
		AppConstants.boolean_review_Main = false;
		OperationAmendTime(); // 修改时间
		// 显示详情
		lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_gray);
		ll_next.setTextColor(0xff333333);
		tv_details_the_word.setTextColor(0xffffffff);
		
		// 正确答案标蓝，其余选项延迟后消失
		switch (answer_) {
		case 1:
			option_hide(1);
			rel_options_1.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_1.setTextColor(0xffffffff);
			break;
			
		case 2:
			option_hide(2);
			rel_options_2.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_2.setTextColor(0xffffffff);			
			break;
			
		case 3:
			option_hide(3);			
			rel_options_3.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_3.setTextColor(0xffffffff);			
			break;
			
		case 4:
			option_hide(4);			
			rel_options_4.setBackgroundResource(R.drawable.choose_blue);
			tv_answer_4.setTextColor(0xffffffff);			
			break;
		// An answer_ still at -1 matches nothing, so no option is highlighted or hidden.
		default:
			break;
		}

		if (options_location != answer_) { // 先弹选项是否正确
			// 出错后
			switch (options_location) { // 再弹答案
			case 1:
				rel_options_1.setBackgroundResource(R.drawable.choose_red);
				tv_answer_1.setTextColor(0xffffffff);
				break;
				
			case 2:
				rel_options_2.setBackgroundResource(R.drawable.choose_red);
				tv_answer_2.setTextColor(0xffffffff);
				break;
				
			case 3:
				rel_options_3.setBackgroundResource(R.drawable.choose_red);
				tv_answer_3.setTextColor(0xffffffff);
				break;
				
			case 4:
				rel_options_4.setBackgroundResource(R.drawable.choose_red);
				tv_answer_4.setTextColor(0xffffffff);
				break;
			default:
				break;
			}
			Animation_error();// 错误动画
			submit_right_wrong = "0";
			// The rank can drop below zero here. Modifylevel shows level_00 for any value at or
			// below zero.
			wordsrank--;// 等级减一
			Modifylevel(wordsrank); // 标准等级
		} else {
			Animation_correct();// 正确动画
			submit_right_wrong = "1";// 正确答案
			wordsrank++;// 等级加一
			Modifylevel(wordsrank);// 标准等级
		}
		// Sends seqno - 1, because seqno was already advanced past the displayed question when it
		// was drawn. unitId belongs to the question just answered.
		new SubmitTaskTest(submit_right_wrong, (seqno - 1) + "", unitId).execute();

	}
	
	// 回答后，隐藏除指定选项外的其他选项
	public void option_hide(final int option){
		final Animation Animation_option = AnimationUtils.loadAnimation(this, R.anim.option_transparent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (option != 1) {
					rel_options_1.setAnimation(Animation_option);
					rel_options_1.setVisibility(View.INVISIBLE);	}
				if (option != 2) {
					rel_options_2.setAnimation(Animation_option);
					rel_options_2.setVisibility(View.INVISIBLE); }
				if (option != 3) {
					rel_options_3.setAnimation(Animation_option);
					rel_options_3.setVisibility(View.INVISIBLE); }
				if (option != 4) {
					rel_options_4.setAnimation(Animation_option);
					rel_options_4.setVisibility(View.INVISIBLE); }
			}
			}, 500);
	}
	

	// 选项是否可点击
	private void onclick_failure(boolean enabled) {
		rel_options_1.setEnabled(enabled);
		rel_options_2.setEnabled(enabled);
		rel_options_3.setEnabled(enabled);
		rel_options_4.setEnabled(enabled);
	}

	private void initdata() {
		// 默认点击事件false
		onclick_failure(false);
		// needSeqNo false makes the first request send seqNo "-1" instead of the local counter.
		// The starting position then comes back in the reply's seqNo.
		new TestTask(false).execute();// 任务
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Module time accounting for moduleId11 resumes here and stops in onStop.
		Multiple_modules_time.onResume(AppConstants.moduleId11, this); // 全局模块累计时间
		// When AppConstants.Activity_Word_Detail is set on return to this screen, the flag is
		// cleared and the quiz moves on to the next question.
		if (AppConstants.Activity_Word_Detail) {
			AppConstants.Activity_Word_Detail = false;
			Next_Question();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		Multiple_modules_time.onStop(AppConstants.moduleId11, this);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_what = true;
		// Only the first back key-down (repeat count 0) is consumed: it sets boolean_review_Main
		// and finishes. Repeats and other keys go to the superclass.
		if (((keyCode == KeyEvent.KEYCODE_BACK))
				&& (event.getRepeatCount() == 0)) {
			AppConstants.boolean_review_Main = true;
			finish();
		} else {
			return_what = super.onKeyDown(keyCode, event);
		}
		return return_what;
	}
	
	// 修改时间
	private void OperationAmendTime() {
		Multiple_modules_time.OperationAmendTime(AppConstants.moduleId11, this);
	}

	// 标准等级改变
	public void Modifylevel(int level) {
		// The rank is clamped for display. Example: skilled 2 followed by a right answer gives 3,
		// which shows level_03. Values of 7 or -2 show level_05 and level_00.
		if (level <= 0) {
			wrong_review_image.setImageResource(R.drawable.level_00);
		} else if (level == 1) {
			wrong_review_image.setImageResource(R.drawable.level_01);
		} else if (level == 2) {
			wrong_review_image.setImageResource(R.drawable.level_02);
		} else if (level == 3) {
			wrong_review_image.setImageResource(R.drawable.level_03);
		} else if (level == 4) {
			wrong_review_image.setImageResource(R.drawable.level_04);
		} else if (level >= 5) {
			wrong_review_image.setImageResource(R.drawable.level_05);
		}
	}

	// 正确动画
	public void Animation_correct() {
		// The move to the next word is scheduled before the sound is set up, so it still happens
		// 1000 ms later even if the sound fails with an IOException.
		new Handler().postDelayed(new Runnable() { 
		    public void run() { 
		    	Next_Question(); // 去到下一个单词
		    } 
		 }, 1000); 
		
		// Any earlier correct-sound player is stopped and released first, so this screen holds at
		// most one such player.
		if (correct_mediaPlayer != null) {
			try{
				correct_mediaPlayer.stop();
				correct_mediaPlayer.reset(); // 设置为初始状态。 
				correct_mediaPlayer.release(); // 释放占用的资源。 
				correct_mediaPlayer = null;
			}catch(Exception e){
				e.printStackTrace();
			}			
		}

		AssetFileDescriptor fdescript;
		try {
			// openFd needs the asset to be stored uncompressed in the package. The descriptor's
			// offset and length then select the sound's bytes inside it.
			fdescript = getAssets().openFd("correct.mp3");
			correct_mediaPlayer = new MediaPlayer();
			correct_mediaPlayer.setDataSource(fdescript.getFileDescriptor(),
					fdescript.getStartOffset(), fdescript.getLength());
			correct_mediaPlayer.setLooping(false);
			correct_mediaPlayer.prepare();
			correct_mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 错误动画
	public void Animation_error() {
		// Type "C" shows the whole-panel tap target. Other types show lin_mistakes_show with its
		// next and details buttons. Nothing advances on its own after a wrong answer.
		if(type.equals("C")){
			lin_mistakes_show2.setVisibility(View.VISIBLE);
			lin_mistakes_show.setVisibility(View.GONE);
		} else{
			lin_mistakes_show2.setVisibility(View.GONE);
			lin_mistakes_show.setVisibility(View.VISIBLE);
		}
		
		if (error_mediaPlayer != null) {
		    try{
		        error_mediaPlayer.stop();
			    error_mediaPlayer.reset(); // 设置为初始状态。 
			    error_mediaPlayer.release(); // 释放占用的资源。 
			    error_mediaPlayer = null;
		    }catch(Exception e){
			    e.printStackTrace();
		    }		
		}

	    // mediaPlayer播放音频文件
		AssetFileDescriptor fdescript;
		try {
			fdescript = getAssets().openFd("error.mp3");
			error_mediaPlayer = new MediaPlayer();
			error_mediaPlayer.setDataSource(fdescript.getFileDescriptor(),
					fdescript.getStartOffset(), fdescript.getLength());
			error_mediaPlayer.prepare();
			error_mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 再做一次事件
	public void Next_Question() {
		AppConstants.boolean_review_Main = false;
		OperationAmendTime(); // 修改时间
		
		// When offline, no request is made and seqno is untouched. The mistake panel that fits the
		// current type is shown again so the user can tap to retry after the toast.
		if(!NetWorkUtils.hasInternet(this)){
			if(type.equals("C")){
				if(lin_mistakes_show2.getVisibility()!=View.VISIBLE){
					lin_mistakes_show2.setVisibility(View.VISIBLE);
				}
				if(lin_mistakes_show.getVisibility()!=View.GONE){
					lin_mistakes_show.setVisibility(View.GONE);
				}
			}else {
				lin_mistakes_show2.setVisibility(View.GONE);
				if(lin_mistakes_show.getVisibility()!=View.VISIBLE){
					lin_mistakes_show.setVisibility(View.VISIBLE);
				}
			}
			
			PublicMethods.showToast(this, getResources().getString(R.string.Please_check));
		}else{
			
			// Because seqno is already one past the displayed question, this fires just after
			// question 50 has been shown, when total is at least 51 and the dialog has not yet
			// appeared. The dialog's continue buttons call back here with the flag now false, so
			// the load goes ahead.
			if (seqno == 51 && (seqno <= total) && boo_dialog_wrong_word_task_complete) {
				wrong_word_task_complete();
			} else{
				ll_next.startAnimation(startBlicking());
				// Keeps the next button disabled for the 200 ms delay, so a second tap cannot
				// queue another load.
				ll_next.setEnabled(false);

				lin_mistakes_show.setBackgroundResource(R.drawable.button_background_lift_white);
				ll_next.setTextColor(0xffffffff);
				tv_details_the_word.setTextColor(0xff333333);
				
				new Handler().postDelayed(new Runnable() { 
					public void run() {
						tv_correct.setText("");
						textViewcorrect_phrase.setText("");
						tv_correct.setVisibility(View.INVISIBLE);
						textViewcorrect_phrase.setVisibility(View.GONE);
						
						// Example: total 20. After question 20 is drawn, seqno is 21, so instead
						// of a load the review details screen opens and this one finishes with
						// boolean_review_Main set to true.
						if (seqno <= total) { // 还有题目则继续出题，否则去复习详情
							new TestTask(true).execute(); // 任务
						} else {
							AppConstants.boolean_review_Main = true;
							Intent i = new Intent(Activity_wrong_word_review.this,
									Activity_Review_Details.class); // 去详情完成测试
							startActivity(i);
							finish();
						}
						
						// The mistake panels are hidden again after the next load or the screen
						// change has been started.
						if(lin_mistakes_show.getVisibility()!=View.INVISIBLE){
							lin_mistakes_show.setVisibility(View.INVISIBLE);
						}
						
						if(lin_mistakes_show2.getVisibility()!=View.GONE){
							lin_mistakes_show2.setVisibility(View.GONE);
						}
						
						ll_next.setEnabled(true);
				    } 
				}, 200);
			}
		}		 
	}

	// 单词详情
	public void Details_The_Word() {
		// ID comes from the last successfully loaded question. This screen stays open underneath
		// the word detail screen.
		if (ID.length() > 0) {
			AppConstants.boolean_review_Main = true;
			OperationAmendTime(); // 修改时间
			Intent i = new Intent(Activity_wrong_word_review.this,
					Activity_Word_Detail.class); // 去往单词详情界面
			i.putExtra("wordid", ID);
			i.putExtra("moduleId", AppConstants.moduleId11);
			startActivity(i);
		} else {
			PublicMethods.showToast(Activity_wrong_word_review.this,
					getResources().getString(R.string.Without_this_word));
		}
	}

	// 错误单词复习完成 弹出
	public void wrong_word_task_complete() {
		// The flag is cleared first so Next_Question will not raise the dialog a second time.
		boo_dialog_wrong_word_task_complete = false;
		// Dismisses any earlier instance so only one dialog is held in the field.
		if (wrong_word_task_complete != null) {
			wrong_word_task_complete.dismiss();
			wrong_word_task_complete = null;
		}
		wrong_word_task_complete = new Dialog(this);
		wrong_word_task_complete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wrong_word_task_complete.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Outside taps and the back key cannot close the dialog, so one of its three views must be
		// tapped.
		wrong_word_task_complete.setCanceledOnTouchOutside(false);
		wrong_word_task_complete.setCancelable(false);
		wrong_word_task_complete
				.setContentView(R.layout.dialog_wisdom_wrong_word_task_complete);
		wrong_word_task_complete.show();
		// 继续攻克错词 以及 返回学习
		TextView word_task_complete_continue_review = (TextView) wrong_word_task_complete
				.findViewById(R.id.word_task_complete_continue_review);
		TextView word_task_complete_learning_courses = (TextView) wrong_word_task_complete
				.findViewById(R.id.word_task_complete_learning_courses);
		ImageView word_task_complete_shut_down = (ImageView) wrong_word_task_complete
				.findViewById(R.id.word_task_complete_shut_down);
		word_task_complete_learning_courses
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!PublicMethods.isFastDoubleClick()) {
							OperationAmendTime(); // 修改时间
							AppConstants.boolean_review_Main = false;
							wrong_word_task_complete.dismiss();
							wrong_word_task_complete = null;
							// Returning to learning calls destoryActivity and finishes this
							// screen, without loading another question.
							ActivityManagerApplication.destoryActivity();
							finish();
						}
					}
				});
		word_task_complete_continue_review
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!PublicMethods.isFastDoubleClick()) {
							wrong_word_task_complete.dismiss();
							wrong_word_task_complete = null;
							Next_Question();
						}
					}
				});
		// Closing the dialog behaves the same as continuing: it dismisses and advances.
		word_task_complete_shut_down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PublicMethods.isFastDoubleClick()) {
					wrong_word_task_complete.dismiss();
					wrong_word_task_complete = null;
					Next_Question();
				}
			}
		});
	}

	/**
	 * Loads one question and writes its data into the activity's shared fields, which
	 * onclick_options and Next_Question read later.
	 */
	public class TestTask extends AsyncTask<Void, Void, Void> {
		String URL = AppConstants.MAIN_URL + "english/listWrongWordReview";
		String result_meaning;// meaning
	    String imagepath;// 单词图片
		ArrayList<String> list_answer; // 选项答案
		/**
		 * When false, seqNo "-1" is posted instead of the current counter.
		 */
		boolean needSeqNo;
		String question;// 翻译句子（如果有）
		boolean failed; // the request or its reply failed
		
		public TestTask(boolean needSeqNo) {
			this.needSeqNo = needSeqNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			answer_ = -1;
			// The spinner over the picture stays visible until an image loads, fails, or the
			// request fails.
			progressBar_pic.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stores the client in AppConstants.httpclient. SubmitTaskTest posts through that same
			// field.
			AppConstants.httpclient = Http.getInstance();
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			if (needSeqNo) {
				nameValuePairs.add(new BasicNameValuePair("seqNo", seqno + ""));
			} else {
				nameValuePairs.add(new BasicNameValuePair("seqNo", "-1"));
			}
			// "day" is "0" when dialog_review_Main_finish is null or "0", and "1" for any other
			// value. SubmitTaskTest applies the same rule, so both requests agree.
			if (AppConstants.dialog_review_Main_finish != null) {
				if (AppConstants.dialog_review_Main_finish.equals("0")) {
					nameValuePairs.add(new BasicNameValuePair("day", "0"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("day", "1"));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair("day", "0"));
			}

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				// A reply without success "true" leaves every field from the previous question
				// unchanged. An exception marks the load failed, and onPostExecute then only says
				// so.
				if (responseStr != null && responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);

					if (jobj.getString("success").equalsIgnoreCase("true")) {
						JSONObject jObj_sub = jobj.getJSONObject("word");
						JSONArray jArrayItems = jobj.getJSONArray("choices2");																		
						
						imagepath = jObj_sub.getString("imagepath");// 单词图片
						
						// The server's value replaces any local ±1 changes from earlier answers.
						wordsrank = jobj.getInt("skilled");
						unitId = jObj_sub.getString("unitId");
						ID = jObj_sub.getString("id");
						
						total = jobj.getInt("totalCount");
						
						// The reply's position replaces the local counter, so the screen follows
						// the server's numbering.
						seqno = jobj.getInt("seqNo");
						answer_ = jobj.getInt("answer");// 正确答案
						result_meaning = jObj_sub.getString("meaning");
						type = jobj.getString("type");// 类型							

						question = jobj.getString("question");// 题目							
						// For type "C" the answer index is shifted up by one. Example: an answer
						// of 2 becomes option 3.
						if(type.equals("C")){
							answer_ = answer_+1;// 正确答案
						}													
						// Any index outside 1 to 4 after that shift is forced to option 1.
						// Example: a non-"C" answer of 0 becomes 1.
						if(answer_>0 && answer_<=4){
						} else {
							answer_ = 1;// 正确答案	
						}
						
						list_answer = new ArrayList<String>();						
						// Choices are kept in reply order. Only the first four reach the screen.
						if (jArrayItems.length() > 0) {
							for (int i = 0; i < jArrayItems.length(); i++) {
								list_answer.add(jArrayItems.getString(i));// 选项
							}
						}
					}
				}

			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed load leaves the screen and seqno as they are, so no question is skipped; after
			// the first question the next button shows again, so a tap loads that question once more.
			if (failed) {
				progressBar_pic.setVisibility(View.GONE);
				if (needSeqNo) {
					lin_mistakes_show.setVisibility(View.VISIBLE);
				}
				PublicMethods.showToast(Activity_wrong_word_review.this,
						getResources().getString(R.string.Abnormal_server));
				return;
			}
			
			// "C".equals keeps a null type, left by a reply without success, on the plain-meaning
			// branch.
			if("C".equals(type)){
				tv_correct.setVisibility(View.INVISIBLE);
				tv_correct.setText("");
				textViewcorrect_phrase.setText(question);
				textViewcorrect_phrase.setVisibility(View.VISIBLE);
			} else{
				textViewcorrect_phrase.setVisibility(View.GONE);	
				tv_correct.setVisibility(View.VISIBLE);
				tv_correct.setText(result_meaning);
			}
			
			
			// Example: seqNo 3 with totalCount 20 shows "3/20" and fills the bar to 3 of 20.
			tv_learning_progress.setText(seqno + "/" + total);
			learning_progressbar.setMax(total);
			learning_progressbar.setProgress(seqno); // 单词学习进度条
			
			// 四个选项背景
			rel_options_1.setVisibility(View.VISIBLE);
			rel_options_2.setVisibility(View.VISIBLE);
			rel_options_3.setVisibility(View.VISIBLE);
			rel_options_4.setVisibility(View.VISIBLE);
			
			rel_options_1.setBackgroundResource(R.drawable.choose_white);
			rel_options_2.setBackgroundResource(R.drawable.choose_white);
			rel_options_3.setBackgroundResource(R.drawable.choose_white);
			rel_options_4.setBackgroundResource(R.drawable.choose_white);
			
			// 四个选项答案
			tv_answer_1.setTextColor(0xff000000);
			tv_answer_2.setTextColor(0xff000000);
			tv_answer_3.setTextColor(0xff000000);
			tv_answer_4.setTextColor(0xff000000);

			// 添加上四个选项答案
			if (list_answer != null && list_answer.size() >= 1) {
				tv_answer_1.setText(list_answer.get(0));
			}
			if (list_answer != null && list_answer.size() >= 2) {
				tv_answer_2.setText(list_answer.get(1));
			}
			if (list_answer != null && list_answer.size() >= 3) {
				tv_answer_3.setText(list_answer.get(2));
			}
			if (list_answer != null && list_answer.size() >= 4) {
				tv_answer_4.setText(list_answer.get(3));
			}
			
			// A locally stored bitmap is tried first. Otherwise Picasso fetches imagepath, and the
			// spinner is hidden whether that succeeds or fails.
			if (imagepath != null && imagepath.length() > 0) {
				Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_wrong_word_review.this, imagepath);
				if(image_bmp != null){
					progressBar_pic.setVisibility(View.GONE);//滚动动画消失
					picture.setImageBitmap(image_bmp);
				} else {
					Picasso.with(Activity_wrong_word_review.this).load(imagepath)
					.into(picture, new com.squareup.picasso.Callback() {
						public void onSuccess() {
							progressBar_pic.setVisibility(View.GONE); //滚动动画消失
						}

						public void onError() {
							progressBar_pic.setVisibility(View.GONE);//滚动动画消失
						}
					});
				}
			}
		// 回答按钮可用
			if (list_answer != null && list_answer.size() >= 1) {
				onclick_failure(true);
			} else {
			// 回答按钮不可用
				onclick_failure(false);	
			}
			Modifylevel(wordsrank);
			// Moves seqno one past the question now on screen. Both SubmitTaskTest's seqno - 1 and
			// the seqno == 51 and seqno > total checks in Next_Question depend on this.
			seqno++;
		}
	}

	// 提交题目答案
	public class SubmitTaskTest extends AsyncTask<Void, Void, Void> {
		String URL = AppConstants.MAIN_URL + "english/submitWordWordReview";
		String correct;
		String seqno;
		String unitid;

		public SubmitTaskTest(String correct, String seqno, String unitid) {
			this.correct = correct;
			this.seqno = seqno;
			this.unitid = unitid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpPost httppost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
			nameValuePairs.add(new BasicNameValuePair("unitId", unitid));// 单元
			nameValuePairs.add(new BasicNameValuePair("correct", correct));// 0错误
			nameValuePairs.add(new BasicNameValuePair("seqNo", seqno));
			if (AppConstants.dialog_review_Main_finish != null) {
				if(AppConstants.dialog_review_Main_finish.equals("0")){
					nameValuePairs.add(new BasicNameValuePair("day", "0"));			
				}else{
					nameValuePairs.add(new BasicNameValuePair("day", "1"));				
				}
			} else{
				nameValuePairs.add(new BasicNameValuePair("day", "0"));
			}

			try {
				httppost.setHeader("X-Requested-With", "XMLHttpRequest");
				httppost.setHeader("Cookie", jsessionid);
				// An encoding failure is only logged, and the request is still sent.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// Relies on AppConstants.httpclient having been set by a TestTask, which always
				// runs before any answer can be submitted.
				HttpResponse response = AppConstants.httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = EntityUtils.toString(resEntity).trim();
				if (responseStr.length() > 0) {
					JSONObject jobj = new JSONObject(responseStr);
					// The reply's "success" value is read but not used. Nothing reaches the screen
					// from this task.
					jobj.getString("success");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after every submit attempt, whether it succeeded or threw.
				System.gc();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
}
