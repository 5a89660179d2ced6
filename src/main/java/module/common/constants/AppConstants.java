/*
 * Holds the app's process-wide settings and session state as mutable static fields that any class
 * reads or writes directly. Server bases start from MAIN_URL3 and are replaced together by
 * setMAIN_URL; ApiClient reads MAIN_URL on every getClient call and rebuilds itself when the value
 * differs. User identity, per-module study timestamps and flags, and home and mission counters are
 * plain statics with defaults set at class load. Two Android helpers report whether the app is in
 * the foreground and stretch a ListView to show every row.
 */
package module.common.constants;

import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import module.common.bean.MissionUserCardByUserId;

/**
 * App-wide settings and state. MAIN_URL3 (directory/proxy base) is the one setting: system property
 * "backend.url"; every other server base comes from the server's answers through setMAIN_URL.
 */
public class AppConstants {
	/**
	 * The property is read once when the class loads, so setting it later changes nothing; without
	 * it the base is localhost on port 8080.
	 */
	public static String MAIN_URL3 = System.getProperty("backend.url", "http://localhost:8080/");
	/**
	 * MAIN_URL and MEMO_URL start equal to MAIN_URL3 until setMAIN_URL replaces them.
	 */
	public static String MAIN_URL = MAIN_URL3;
	public static String MEMO_URL = MAIN_URL3;
	public static String LOGIN_FROM = "";
	public static String RESOURCE_URL = "";
	public static String UPDATE_APP = "";
	public static String ServerCode = "";
	public static String MAIN_URL_H5ZY = MAIN_URL3 + "apph5/updataCClientConfig.json";
	public static String H5assets = "H5assets";
	public static String appH5Version = "1";
	public static String boolean_vocabulary_size = "1";
	public static String appVersion = "1.0";
	public static String version_name = "V1.0";
	public static int DB_VERSION = 2;
	public static String Time_format = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 5 × 60 × 1000 = 300000 ms, five minutes.
	 */
	public static long OperationInterval = 5 * 60 * 1000;
	/**
	 * 10 × 1000 = 10000 ms, ten seconds.
	 */
	public static long Operationshortesttime = 10 * 1000;

	/**
	 * Module ids are kept as decimal strings; the numbers 6, 15, 16 and 17 have no field.
	 */
	public static String moduleId3 = "3";
	public static String moduleId4 = "4";
	public static String moduleId5 = "5";
	public static String moduleId7 = "7";
	public static String moduleId8 = "8";
	public static String moduleId9 = "9";
	public static String moduleId10 = "10";
	public static String moduleId11 = "11";
	public static String moduleId12 = "12";
	public static String moduleId13 = "13";
	public static String moduleId14 = "14";
	public static String moduleId18 = "18";
	public static String moduleId19 = "19";

	/**
	 * These stay null until setID, setuserID or a direct write assigns them.
	 */
	public static String ID;
	public static String userID;
	public static String username;
	public static String phone;
	public static String Teacher_Module;
	public static boolean relogin;
	public static DefaultHttpClient httpclient;

	/**
	 * Each study module has a start and end millisecond timestamp pair here and a matching
	 * boolean_ flag below; all start at 0 or false.
	 */
	public static long OperationStarttime, Operationendtime, OperationendtimeOK;
	public static long OperationStarttime_Test, Operationendtime_Test;
	public static long OperationStarttime_Hearing, Operationendtime_Hearing;
	public static long OperationStarttime_spelling, Operationendtime_spelling;
	public static long OperationStarttime_test_new, Operationendtime_test_new;
	public static long OperationStarttime_review_Main, Operationendtime_review_Main;
	public static long OperationStarttime_Look_Picture, Operationendtime_Look_Picture;
	public static long OperationStarttime_flashcard, Operationendtime_flashcard;
	public static long OperationStarttime_sentence_completion, Operationendtime_sentence_completion;
	public static long OperationStarttime_lexical_chunks, Operationendtime_lexical_chunks;
	public static boolean boolean_Test, boolean_Hearing, boolean_spelling, boolean_test_new,
			boolean_review_Main, boolean_Look_Picture, boolean_flashcard,
			boolean_sentence_completion, boolean_lexical_chunks;
	public static long serverStarttime_home;
	public static long serverStarttime1, serverStarttime2, serverStarttime3, serverStarttime4,
			serverStarttime5, serverStarttime6, serverStarttime7, serverStarttime8, serverStarttime9,
			serverStarttime10, serverStarttime11, serverStarttime12, serverStarttime13,
			serverStarttime14, serverStarttime17, serverStarttime18, serverStarttime19;

	/**
	 * Unlike the fields with initialisers (isFinish "0", openCourseDateshow true, position -1),
	 * these flags, counters and references start at false, 0 or null.
	 */
	public static boolean APP_UPDATE;
	public static boolean Activity_Word_Detail;
	public static String Chain_Practice_wordId;
	public static boolean TopHourRest_home_dialog;
	public static boolean cacheblen;
	public static int countNum;
	public static int current_planFinish;
	public static int ongoing_planFinish;
	public static String dialog_review_Main_finish;
	public static int errorReviewNum, errorTaskNum;
	public static int handler_run;
	public static boolean home_refresh;
	public static String isFinish = "0";
	public static MissionUserCardByUserId missionUserCardByUserId;
	public static int next_task;
	public static boolean onStartCommand_OK;
	public static boolean openCourseDate;
	public static boolean openCourseDateshow = true;
	public static int position = -1;
	public static int starNumStudy, starNumTotal;
	public static boolean wisdom_d_wrongword;

	/**
	 * Swaps all server bases in one call. The parameter names shadow the fields, hence the
	 * class-qualified assignments. MAIN_URL must end with a slash for the appended JSON path to
	 * join correctly.
	 */
	public static void setMAIN_URL(String MAIN_URL, String MEMO_URL, String LOGIN_FROM,
			String RESOURCE_URL, String VBCP_URL, String UPDATE_APP, String serverCode,
			String WEIYUPIAN_DATA) {
		AppConstants.MAIN_URL = MAIN_URL;
		// Recomputed here because the field initialiser ran only once, against MAIN_URL3.
		AppConstants.MAIN_URL_H5ZY = MAIN_URL + "apph5/updataCClientConfig.json";
		AppConstants.MEMO_URL = MEMO_URL;
		AppConstants.LOGIN_FROM = LOGIN_FROM;
		AppConstants.RESOURCE_URL = RESOURCE_URL;
		AppConstants.UPDATE_APP = UPDATE_APP;
		AppConstants.ServerCode = serverCode;
	}

	public static void setID(String id) {
		ID = id;
	}

	public static void setuserID(String id) {
		userID = id;
	}

	public static void setcacheblen(boolean b) {
		cacheblen = b;
	}

	/**
	 * Writes only the general Operationendtime; the module-specific end times are assigned
	 * elsewhere.
	 */
	public static void setendtime(long t) {
		Operationendtime = t;
	}

	public static void setendtimeOK(long t) {
		OperationendtimeOK = t;
	}

	/**
	 * Looks for this app's own process by package name among the running processes. The first
	 * match decides: true only when its importance is IMPORTANCE_FOREGROUND. A null list or no
	 * match gives false.
	 */
	public static boolean isRunningInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo p : list) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Sets the list's height to the sum of its rows, so it shows them all inside a scroll parent. */
	public static void setListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the height is left as it is.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with a null convertView and measured with UNSPECIFIED
			// specs, so it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		// The list must already have layout params, as it does once it sits inside a parent, or
		// this dereference fails.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three 50 px rows with a 2 px divider give
		// 150 + 2 × 2 = 154; max keeps an empty adapter at 0 instead of a negative divider count.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
