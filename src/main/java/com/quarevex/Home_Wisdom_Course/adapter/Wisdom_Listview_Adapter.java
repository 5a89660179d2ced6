/*
 * Binds a list of course task records to list rows that show a module icon, a type name, a star
 * rating and a locked or unlocked state, and turns taps on a row into a task-start dialog, a
 * star-explanation dialog or a wrong-word review dialog. updateRes derives the shared marker
 * ongoing from the plan-finish counters in AppConstants and the records' isFinish and isLock
 * flags. initdata reads that marker to pick locked or unlocked images, and the click listeners
 * read it again at tap time. Rows are recycled through ViewHolder, so initdata reassigns all three
 * listeners on every bind. dia_ErrorInfo dismisses any dialog still held in the field d before it
 * opens another.
 */
package com.quarevex.Home_Wisdom_Course.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarevex.Home_Wisdom_Course.dailog.start_task_dialog;
import com.zalribex.Activity_wrong_word_All;
import com.zalribex.R;

import module.PublicMethods.PublicMethods;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;

public class Wisdom_Listview_Adapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	MissionUserCardByUserId missionUserCardByUserIdList;
	/**
	 * Unlock marker shared by binding and clicks: -2 unlocks every row, -1 locks every row, and
	 * any value from 0 up unlocks rows whose position is at most this value. It starts at -1, so
	 * until updateRes runs every row is drawn locked.
	 */
	int ongoing = -1;
	/**
	 * Wrong-word dialog currently open from this adapter, or null; cleared when that dialog is
	 * closed through its own buttons.
	 */
	Dialog d = null;
	ProgressBar wisdom_d_wrongword_progressbar;
	TextView wisdom_d_wrongword_progres_view_1;
	TextView wisdom_d_wrongword_standard;
	ImageView wisdom_d_wrongword_shut_down;
	LinearLayout wisdom_d_wrongword_fifty_lin;
	TextView wisdom_d_remaining_wrongword;
	TextView wisdom_d_wrongword_progres_view_2;
	TextView wisdom_d_wrongword_standardNum;

	Handler handler;

	/**
	 * The constructor stores the data but does not compute ongoing, so the first binding shows all
	 * rows locked until updateRes is called.
	 */
	public Wisdom_Listview_Adapter(Activity con, Handler handler,
			MissionUserCardByUserId missionUserCardByUserIdList) {
		this.context = con;
		this.missionUserCardByUserIdList = null;
		this.handler = handler;
		this.missionUserCardByUserIdList = missionUserCardByUserIdList;
	}

	/**
	 * Null input is ignored and leaves the old data and marker in place. A new list recomputes
	 * ongoing and then asks the list to redraw.
	 */
	public void updateRes(MissionUserCardByUserId missionUserCardByUserIdList) {
		if (missionUserCardByUserIdList != null) {
			this.missionUserCardByUserIdList = null;
			this.missionUserCardByUserIdList = missionUserCardByUserIdList;
			// The current plan is below the ongoing one, so every course in it is opened (-2).
			if (AppConstants.current_planFinish < AppConstants.ongoing_planFinish) {
				ongoing = -2;
			} else if (AppConstants.current_planFinish <= AppConstants.ongoing_planFinish) {
				// On the same plan, ongoing stops at the first record whose isFinish is "0"; if
				// none is "0" it ends on the last index. Example: isFinish "1","1","0","0" gives
				// ongoing 2, so rows 0 to 2 are unlocked and row 3 is locked.
				for (int i = 0; i < missionUserCardByUserIdList.records.size(); i++) {
					record_ record = missionUserCardByUserIdList.records.get(i);
					ongoing = i;
					if (record.isFinish.equals("0")) {
						break;
					} 
				}
			} else {
				ongoing = -1;
			}
			// Both -1 and any index pass this test, so when the first record's isLock is "1"
			// ongoing becomes the record count and every position counts as unlocked. A -2 value
			// is left untouched.
			if (ongoing >= -1 && missionUserCardByUserIdList.records.get(0).isLock.equals("1")) {
				ongoing = missionUserCardByUserIdList.records.size();
			}
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// Zero rows are reported while either the data object or its records list is null, so an
		// adapter built with null data draws nothing.
		return missionUserCardByUserIdList != null
				&& missionUserCardByUserIdList.records != null ? missionUserCardByUserIdList.records
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return missionUserCardByUserIdList.records.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The first time a row view is needed, the layout is inflated and its child views are
		// looked up once and cached in a ViewHolder tag. Recycled views reuse that holder instead
		// of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_wisdom_listview,
					parent, false);
			initview(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled views alike, so stale state from a previous position
		// is overwritten here.
		initdata(viewHolder, position);
		return convertView;
	}

	private void initdata(final ViewHolder viewHolder, final int position) {
		viewHolder.item_wisdom_typename_tv
				.setText(missionUserCardByUserIdList.records.get(position).typeName);
		// Only the first row shows the background image below it; it is hidden on every other row
		// so recycled views do not keep it.
		if (position == 0) {
			viewHolder.course_background_below_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.course_background_below_img.setVisibility(View.GONE);
		}
		// All three branches set the task image, the unlock label, the stars and the module icon
		// together, keyed off ongoing as described on its field.
		if (ongoing == -2) {
			viewHolder.item_wisdom_task_img
					.setImageResource(R.drawable.item_wisdom_task_unlock);
			viewHolder.item_wisdom_unlockstate_tv.setVisibility(View.GONE);

			wisdom_stars(viewHolder, missionUserCardByUserIdList.records.get(position),
					true);
			item_wisdom_listview_module_img(viewHolder,
					missionUserCardByUserIdList.records.get(position).type, true);

		} else if (ongoing == -1) {
			viewHolder.item_wisdom_task_img
					.setImageResource(R.drawable.item_wisdom_task_lock);
			viewHolder.item_wisdom_unlockstate_tv.setVisibility(View.VISIBLE);

			wisdom_stars(viewHolder, missionUserCardByUserIdList.records.get(position),
					false);
			item_wisdom_listview_module_img(viewHolder,
					missionUserCardByUserIdList.records.get(position).type, false);
		} else {
			// With a numeric marker the row's own position decides. Example: ongoing 2 unlocks
			// positions 0, 1 and 2 and locks position 3 onward.
			if (position <= ongoing) {
				viewHolder.item_wisdom_task_img
						.setImageResource(R.drawable.item_wisdom_task_unlock);
				viewHolder.item_wisdom_unlockstate_tv.setVisibility(View.GONE);
				wisdom_stars(viewHolder,
						missionUserCardByUserIdList.records.get(position), true);
				item_wisdom_listview_module_img(viewHolder,
						missionUserCardByUserIdList.records.get(position).type,
						true);
			} else {
				viewHolder.item_wisdom_task_img
						.setImageResource(R.drawable.item_wisdom_task_lock);
				viewHolder.item_wisdom_unlockstate_tv.setVisibility(View.VISIBLE);
				wisdom_stars(viewHolder,
						missionUserCardByUserIdList.records.get(position), false);
				item_wisdom_listview_module_img(viewHolder,
						missionUserCardByUserIdList.records.get(position).type,
						false);
			}
		}
		// The star area opens the explanation dialog for this row's type, but only while the
		// device reports an internet connection; otherwise a toast asks the user to check the
		// network.
		viewHolder.item_wisdom_stars_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtils
						.hasInternet(Wisdom_Listview_Adapter.this.context)) {
					PublicMethods
							.showToast(
									Wisdom_Listview_Adapter.this.context,
									Wisdom_Listview_Adapter.this.context
											.getResources().getString(
													R.string.Please_check));
					return;
				}
				starsdetails(missionUserCardByUserIdList.records.get(position).type);
			}
		});
		// The task image and the task layout below share the same logic. After the network check,
		// the AppConstants.wisdom_d_wrongword flag decides: when it is set, an unlocked row starts
		// the task and a locked row shows a fixed toast. When it is clear, the wrong-word dialog
		// opens instead. ongoing is read at tap time, so a later updateRes changes what an already
		// drawn row does.
		viewHolder.item_wisdom_task_img
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetWorkUtils
								.hasInternet(Wisdom_Listview_Adapter.this.context)) {
							PublicMethods
									.showToast(
											Wisdom_Listview_Adapter.this.context,
											Wisdom_Listview_Adapter.this.context
													.getResources()
													.getString(
															R.string.Please_check));
							return;
						}
						if (AppConstants.wisdom_d_wrongword) {
							 if (Wisdom_Listview_Adapter.this.ongoing == -2) {
								onclick(missionUserCardByUserIdList, position);
							 } else if (position <= Wisdom_Listview_Adapter.this.ongoing) {
								onclick(missionUserCardByUserIdList, position);
							   } else {
								 PublicMethods.showToast(
										Wisdom_Listview_Adapter.this.context,"请完成前一课程，解锁本课程！");
							  }
						} else {
							dia_ErrorInfo(AppConstants.errorReviewNum,AppConstants.errorTaskNum);
						}

					}

				});
		// This listener mirrors the task-image listener above, so tapping anywhere on the task
		// layout acts the same as tapping the image.
		viewHolder.item_wisdom_task_rel
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!NetWorkUtils
								.hasInternet(Wisdom_Listview_Adapter.this.context)) {
							PublicMethods
									.showToast(
											Wisdom_Listview_Adapter.this.context,
											Wisdom_Listview_Adapter.this.context
													.getResources()
													.getString(
															R.string.Please_check));
							return;
						}
						if (AppConstants.wisdom_d_wrongword) {
							 if (Wisdom_Listview_Adapter.this.ongoing == -2) {
								onclick(missionUserCardByUserIdList, position);
							 } else if (position <= Wisdom_Listview_Adapter.this.ongoing) {
								onclick(missionUserCardByUserIdList, position);
							   } else {
								 PublicMethods.showToast(
										Wisdom_Listview_Adapter.this.context,"请完成前一课程，解锁本课程！");
							  }
						} else {
							dia_ErrorInfo(AppConstants.errorReviewNum,AppConstants.errorTaskNum);
						}

					}

				});
	}

	/**
	 * The dialog here is a local variable, separate from the field d, so opening or closing it
	 * never touches the wrong-word dialog state. The dialog is shown before its views are looked
	 * up, which gives findViewById an inflated content view to search.
	 */
	private void starsdetails(String type) {
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(R.layout.dialog_wisdom_stars);
		d.show();
		LinearLayout dialog_wisdom_other_lin = (LinearLayout) d
				.findViewById(R.id.dialog_wisdom_other_lin);
		LinearLayout dialog_wisdom_memory_lin = (LinearLayout) d
				.findViewById(R.id.dialog_wisdom_memory_lin);
		TextView dialog_wisdom_competition_tv = (TextView) d
				.findViewById(R.id.dialog_wisdom_competition_tv);
		TextView dialog_wisdom_ok = (TextView) d
				.findViewById(R.id.dialog_wisdom_ok);
		// Exactly one of the three sections stays visible: type "8" shows the competition text,
		// type "6" shows the memory section, and any other type shows the general section.
		if (type.equals("8")) {// 词汇竞赛显示
			dialog_wisdom_other_lin.setVisibility(View.GONE);
			dialog_wisdom_memory_lin.setVisibility(View.GONE);
			dialog_wisdom_competition_tv.setVisibility(View.VISIBLE);
		} else if (type.equals("6")) {// 记忆
			dialog_wisdom_other_lin.setVisibility(View.GONE);
			dialog_wisdom_memory_lin.setVisibility(View.VISIBLE);
			dialog_wisdom_competition_tv.setVisibility(View.GONE);
		} else {
			dialog_wisdom_other_lin.setVisibility(View.VISIBLE);
			dialog_wisdom_memory_lin.setVisibility(View.GONE);
			dialog_wisdom_competition_tv.setVisibility(View.GONE);
		}
		dialog_wisdom_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	/**
	 * Looks up each row child once per inflated view; ids must exist in item_wisdom_listview or
	 * the holder fields stay null.
	 */
	private void initview(ViewHolder viewHolder, View convertView) {
		viewHolder.item_wisdom_stars_lin = (LinearLayout) convertView
				.findViewById(R.id.item_wisdom_stars_lin);
		viewHolder.item_wisdom_module_img = (ImageView) convertView
				.findViewById(R.id.item_wisdom_module_img);
		viewHolder.item_wisdom_stars_1 = (ImageView) convertView
				.findViewById(R.id.item_wisdom_stars_1);
		viewHolder.item_wisdom_stars_2 = (ImageView) convertView
				.findViewById(R.id.item_wisdom_stars_2);
		viewHolder.item_wisdom_stars_3 = (ImageView) convertView
				.findViewById(R.id.item_wisdom_stars_3);
		viewHolder.item_wisdom_stars_4 = (ImageView) convertView
				.findViewById(R.id.item_wisdom_stars_4);
		viewHolder.item_wisdom_task_img = (ImageView) convertView
				.findViewById(R.id.item_wisdom_task_img);
		viewHolder.item_wisdom_typename_tv = (TextView) convertView
				.findViewById(R.id.item_wisdom_typename_tv);
		viewHolder.item_wisdom_unlockstate_tv = (TextView) convertView
				.findViewById(R.id.item_wisdom_unlockstate_tv);
		viewHolder.course_background_below_img = (ImageView) convertView
				.findViewById(R.id.course_background_below_img);
		viewHolder.item_wisdom_task_rel = (RelativeLayout) convertView
				.findViewById(R.id.item_wisdom_task_rel);
	}

	/**
	 * The fourth star is visible only for type "8", whether the row is locked or not. Types other
	 * than "8" display at most three stars even if the rating is higher.
	 */
	private void wisdom_stars(ViewHolder viewHolder, record_ record,
			boolean unlocked) {
		int starNum = 0;
		if (unlocked) {
			if (record.type.equals("8")) {// 词汇竞赛开启第四颗星的显示
				viewHolder.item_wisdom_stars_4.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_wisdom_stars_4.setVisibility(View.GONE);
			}
			// Only unlocked rows read the stored rating; locked rows keep starNum at 0 and show
			// all stars empty. starNum must be an integer string, or Integer.parseInt throws
			// NumberFormatException during binding.
			starNum = Integer.parseInt(record.starNum);
		} else {
			if (record.type.equals("8")) {// 词汇竞赛开启第四颗星的显示
				viewHolder.item_wisdom_stars_4.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_wisdom_stars_4.setVisibility(View.GONE);
			}
		}

		// Ratings 0 to 3 fill that many stars from the left. Any other value, including 4, takes
		// the last branch and fills all four images.
		if (starNum == 0) {
			viewHolder.item_wisdom_stars_1
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_2
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_3
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_4
			.setImageResource(R.drawable.stars_uncheck);
		} else if (starNum == 1) {
			viewHolder.item_wisdom_stars_1
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_2
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_3
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_4
			.setImageResource(R.drawable.stars_uncheck);
		} else if (starNum == 2) {
			viewHolder.item_wisdom_stars_1
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_2
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_3
					.setImageResource(R.drawable.stars_uncheck);
			viewHolder.item_wisdom_stars_4
			.setImageResource(R.drawable.stars_uncheck);
		} else if (starNum == 3) {
			viewHolder.item_wisdom_stars_1
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_2
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_3
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_4
			.setImageResource(R.drawable.stars_uncheck);
		} else {
			viewHolder.item_wisdom_stars_1
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_2
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_3
					.setImageResource(R.drawable.stars_selected);
			viewHolder.item_wisdom_stars_4
			.setImageResource(R.drawable.stars_selected);
		}
	}

	/**
	 * Each known type code selects a normal icon or a notunlock icon according to unlocktype. A
	 * null, empty or unlisted code makes no call, so the image view keeps whatever it showed
	 * before.
	 */
	private void item_wisdom_listview_module_img(ViewHolder viewHolder,
			String types, boolean unlocktype) {
		if (types != null && types.length() > 0) {
			switch (types) {
			case "1":// 单词闪卡测试
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_flashcard_test);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_flashcard_test_notunlock);
				}

				break;
			case "2":// 听力练习
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_listening);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_listening_notunlock);
				}

				break;
			case "3":// 拼写练习
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_spelling_exercises);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_spelling_exercises_notunlock);
				}

				break;

			case "6":// 词汇记忆
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_vocabulary_memory);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_vocabulary_memory_notunlock);
				}

				break;
			case "7":// 音频阅读
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_audio_reading);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_audio_reading_notunlock);
				}

				break;
			case "8":// 词汇竞赛
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_vocabulary_competition);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_vocabulary_competition_notunlock);
				}

				break;
			case "9":// 完成句子
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_complete_sentences);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_complete_sentences_notunlock);
				}

				break;
			case "10":// 短语练习
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_phrase_practice);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_phrase_practice_notunlock);
				}

				break;
			case "11":
				if (unlocktype) {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_bo_practice);
				} else {
					viewHolder.item_wisdom_module_img
							.setImageResource(R.drawable.modo_bo_practice_notunlock);
				}

				break;
			default:
				break;

			}
		}

	}

	/**
	 * 获得Error错题弹窗
	 */
	private void dia_ErrorInfo(int errorReviewNum, int errorTaskNum) {
		// Any wrong-word dialog still open is dismissed first, so repeated taps do not stack
		// copies.
		if (d != null) {
			d.dismiss();
			d = null;
		}
		// The dialog is created and shown before its child views are looked up, because
		// findViewById on a Dialog searches the content view that setContentView installs.
		d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(R.layout.dialog_wisdom_wrongwordnew);
		d.show();
		wisdom_d_wrongword_standard = (TextView) d
				.findViewById(R.id.wisdom_d_wrongword_standard);
		wisdom_d_wrongword_standardNum = (TextView) d
				.findViewById(R.id.wisdom_d_wrongword_standardNum);
		wisdom_d_wrongword_progres_view_1 = (TextView) d
				.findViewById(R.id.wisdom_d_wrongword_progres_view_1);
		wisdom_d_wrongword_progres_view_2 = (TextView) d
				.findViewById(R.id.wisdom_d_wrongword_progres_view_2);
		wisdom_d_remaining_wrongword = (TextView) d
				.findViewById(R.id.wisdom_d_remaining_wrongword);
		wisdom_d_wrongword_progressbar = (ProgressBar) d
				.findViewById(R.id.wisdom_d_wrongword_progressbar);
		wisdom_d_wrongword_shut_down = (ImageView) d
				.findViewById(R.id.wisdom_d_wrongword_shut_down);
		wisdom_d_wrongword_fifty_lin = (LinearLayout) d
				.findViewById(R.id.wisdom_d_wrongword_fifty_lin);
		// The percentage is rounded half-up by adding 0.5 before truncating. Example: 12 reviewed
		// of 40 gives 1200 / 40 = 30.0, then 30.5, then 30, shown as "30%". 1 of 3 gives 33.33 +
		// 0.5, truncated to 33.
		int wisdom_d_wrongword_standardNum_d = (int) ((Double.parseDouble(""
				+ errorReviewNum) * 100)
				/ (Double.parseDouble("" + errorTaskNum)) + 0.5);
		wisdom_d_wrongword_standardNum.setText(wisdom_d_wrongword_standardNum_d
				+ "%");

		// The bar's maximum is the total count and its progress is the reviewed count, so 12 of 40
		// fills 30 percent of it.
		wisdom_d_wrongword_progressbar.setMax(errorTaskNum);
		wisdom_d_wrongword_progressbar.setProgress(errorReviewNum);
		// The remaining count is total minus reviewed; with 12 of 40 it shows 28.
		wisdom_d_remaining_wrongword
				.setText("还有" + (errorTaskNum - errorReviewNum) + "个");

		// The extra section appears only when the total exceeds 50: 51 shows it, and exactly 50
		// hides it.
		if (errorTaskNum > 50) {
			wisdom_d_wrongword_fifty_lin.setVisibility(View.VISIBLE);
		} else {
			wisdom_d_wrongword_fifty_lin.setVisibility(View.GONE);
		}

		// With zero width and weights, the two labels split the row in the ratio reviewed to
		// remaining. Example: 12 and 28 give them 30 and 70 percent of the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				(errorReviewNum));
		wisdom_d_wrongword_progres_view_1.setLayoutParams(lp);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				(errorTaskNum - errorReviewNum));
		wisdom_d_wrongword_progres_view_2.setLayoutParams(lp1);
		// Without a network the toast appears and the dialog stays open. With one, the dialog is
		// closed and the field cleared before the full wrong-word activity starts.
		wisdom_d_wrongword_standard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(Wisdom_Listview_Adapter.this.context)) {
					PublicMethods.showToast(
							Wisdom_Listview_Adapter.this.context,
							Wisdom_Listview_Adapter.this.context.getResources()
									.getString(R.string.Please_check));
					return;
				}
				d.dismiss();
				d = null;
				context.startActivity(new Intent(context,
						Activity_wrong_word_All.class));
			}
		});
		// Closing always dismisses the dialog and clears the field; the network check that follows
		// only adds a toast and changes nothing else.
		wisdom_d_wrongword_shut_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				d = null;
				if (!NetWorkUtils.hasInternet(Wisdom_Listview_Adapter.this.context)) {
					PublicMethods.showToast(
							Wisdom_Listview_Adapter.this.context,
							Wisdom_Listview_Adapter.this.context.getResources()
									.getString(R.string.Please_check));
					return;
				}
			}
		});
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById; it is filled by
	 * initview and read by initdata.
	 */
	public class ViewHolder {
		LinearLayout item_wisdom_stars_lin;
		ImageView item_wisdom_stars_1;
		ImageView item_wisdom_stars_2;
		ImageView item_wisdom_stars_3;
		ImageView item_wisdom_stars_4;
		ImageView item_wisdom_module_img;// 学习模式

		ImageView item_wisdom_task_img;// 开始或者解锁的按钮
		TextView item_wisdom_typename_tv;
		TextView item_wisdom_unlockstate_tv;
		ImageView course_background_below_img;
		RelativeLayout item_wisdom_task_rel;
	}

	/**
	 * A null data object, a null records list or an empty list ends the call without creating
	 * anything.
	 */
	private void onclick(MissionUserCardByUserId missionUserCardByUserId,
			int position) {

		if (missionUserCardByUserId == null
				|| missionUserCardByUserId.records == null
				|| missionUserCardByUserId.records.size() <= 0) {
			return;
		}
		// Each accepted tap builds a new start_task_dialog with the shared handler, the activity,
		// the full record set and the tapped position, then calls execute on it.
		new start_task_dialog(handler, context, missionUserCardByUserId,
				position).execute();
	}

}
