/*
 * Tracks time spent in each study module, keyed by the ids "4", "5", "8" to "12", "18" and "19".
 * Each module has a start stamp, an end stamp and a boolean flag, all held as static fields of
 * AppConstants. onResume opens a session (start equal to end, then a serverStarttimeTask), or
 * hands an already open one to OperationAmendTime; onKeyDown only raises the flag; onStop closes
 * the session, or, when the flag is raised, checkpoints it and lowers the flag. OperationAmendTime
 * extends or splits an open session, and Submittimes writes one ModuleTime row through DBHelper,
 * adjusts the same static fields by state code, and may start SubmittimeTasks for rows the
 * database returns. Every method is static and reads and writes these shared fields without
 * locking, so each module's stamps depend on the order of calls.
 */
package module.encapsulation;

import android.content.Context;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.db.DBHelper;
import module.user.ModuleTime;

/**
 * 
 * @ClassName: Multiple_modules_time
 * @Description: 模块时间操作封装方法 方法：1：暂停模块
 *                           2：开始 moduleId=模块ID。
 *                           3：结束 moduleId=模块ID。
 *                           4：OperationAmendTime 操作方法
 *                           5：Submittimes 提交服务器和本地 
 */
public class Multiple_modules_time
{
	/**
	 * 
	 * @Title: onKeyDown
	 * @Description: 哪个模块按了 返回键；
	 * @param moduleId
	 */
	public static void onKeyDown(String moduleId)
	{
		// Only the module's flag changes; no time stamp is touched. An id outside these nine does
		// nothing, and a null id throws NullPointerException from the string switch. A raised flag
		// makes the next onStop checkpoint the session through OperationAmendTime instead of
		// closing it.
		switch (moduleId)
		{
		case "4":
			AppConstants.boolean_flashcard = true;
			break;
		case "5":// 全真模拟登陆
			AppConstants.boolean_Test = true;
			break;
		case "8":
			AppConstants.boolean_Hearing = true;
			break;
		case "9":
			AppConstants.boolean_spelling = true;
			break;
		case "10":
			AppConstants.boolean_test_new = true;
			break;
		case "11":
			AppConstants.boolean_review_Main = true;
			break;
		case "12":
			AppConstants.boolean_Look_Picture = true;
			break;
		case "18":
			AppConstants.boolean_sentence_completion = true;
			break;
		case "19":
			AppConstants.boolean_lexical_chunks = true;
			break;
		}

	}

	/**
	 * 
	 * @Title: onResume
	 * @param moduleId
	 * @param context
	 */
	public static void onResume(String moduleId, Context context)
	{
		// Every case runs the same steps on its own module's fields; an id not listed falls
		// through with no effect.
		switch (moduleId)
		{
		case "5":// 全真模拟登陆

			// Formatting now and parsing it back gives a millisecond value cut to the precision of
			// Time_format, so any field the pattern omits is dropped; java.sql.Date extends
			// java.util.Date, so the formatter accepts it.
			SimpleDateFormat formatter = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str = formatter.format(curDate);
			/*
			 * 5是 全真模拟
			 */

			AppConstants.boolean_Test = true;

			// Both stamps nonzero means a session is still open from an earlier call; zero in
			// either means none. On this path the flag stays true, so the next onStop checkpoints
			// rather than closes.
			if (AppConstants.OperationStarttime_Test != 0
					&& AppConstants.Operationendtime_Test != 0)// 证明
			// 全真模拟存在
			{
				// Extends the open session to now, or splits it when the gap since its last end
				// exceeds OperationInterval.
				OperationAmendTime(moduleId, context);
			} else
			{
				// A fresh session starts with the flag false, so a plain onStop will close it with
				// state "1".
				AppConstants.boolean_Test = false;
				// 获取server时间
				try
				{
					// Start and end are set equal, so a session stopped straight away records a
					// duration of 0. If parse throws, the stamps stay zero and no task is started.
					AppConstants.OperationStarttime_Test = formatter.parse(str)
							.getTime();
					AppConstants.Operationendtime_Test = AppConstants.OperationStarttime_Test;
					// Started only after both stamps are set; Submittimes later copies
					// AppConstants.serverStarttime5 into this module's record.
					new serverStarttimeTask(moduleId, context).execute();

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

			break;
		// Same steps as the "5" case, on the Hearing stamps and flag.
		case "8":
			/*
			 * 8是 听录音
			 */

			SimpleDateFormat formatter_8 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_8 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_8 = formatter_8.format(curDate_8);

			AppConstants.boolean_Hearing = true;

			if (AppConstants.OperationStarttime_Hearing != 0
					&& AppConstants.Operationendtime_Hearing != 0)
			// 证明 听录音 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{

				AppConstants.boolean_Hearing = false;

				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_Hearing = formatter_8
							.parse(str_8).getTime();
					AppConstants.Operationendtime_Hearing = AppConstants.OperationStarttime_Hearing;
					new serverStarttimeTask(moduleId, context).execute();
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

			break;
		// Same steps, on the spelling stamps and flag.
		case "9":
			/*
			 * 9个是 单词拼写
			 */
			SimpleDateFormat formatter_9 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_9 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_9 = formatter_9.format(curDate_9);
			AppConstants.boolean_spelling = true;

			if (AppConstants.OperationStarttime_spelling != 0
					&& AppConstants.Operationendtime_spelling != 0)
			// 证明 单词拼写 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{

				AppConstants.boolean_spelling = false;
				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_spelling = formatter_9
							.parse(str_9).getTime();
					AppConstants.Operationendtime_spelling = AppConstants.OperationStarttime_spelling;
					new serverStarttimeTask(moduleId, context).execute();
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

			break;
		// Same steps, on the test_new stamps and flag.
		case "10":
			/*
			 * 10是 NEW TEST登陆
			 */
			SimpleDateFormat formatter_10 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_10 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_10 = formatter_10.format(curDate_10);
			AppConstants.boolean_test_new = true;

			if (AppConstants.OperationStarttime_test_new != 0
					&& AppConstants.Operationendtime_test_new != 0)
			// 证明 测试题 存在
			{

				OperationAmendTime(moduleId, context);
			} else
			{

				AppConstants.boolean_test_new = false;
				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_test_new = formatter_10
							.parse(str_10).getTime();
					AppConstants.Operationendtime_test_new = AppConstants.OperationStarttime_test_new;
					new serverStarttimeTask(moduleId, context).execute();

				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			break;
		// Same steps, on the review_Main stamps and flag; this branch has no server-time comment,
		// but the task is still started at 249.
		case "11":
			/*
			 * 11是 微辅导
			 */

			SimpleDateFormat formatter_11 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_11 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_11 = formatter_11.format(curDate_11);
			AppConstants.boolean_review_Main = true;

			if (AppConstants.OperationStarttime_review_Main != 0
					&& AppConstants.Operationendtime_review_Main != 0)
			// 证明 微辅导 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{
				AppConstants.boolean_review_Main = false;
				try
				{
					AppConstants.OperationStarttime_review_Main = formatter_11
							.parse(str_11).getTime();
					AppConstants.Operationendtime_review_Main = AppConstants.OperationStarttime_review_Main;
					new serverStarttimeTask(moduleId, context).execute();
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}

			break;
		// Same steps, on the Look_Picture stamps and flag.
		case "12":
			/*
			 * 12个是 图片生词
			 */

			SimpleDateFormat formatter_12 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_12 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_12 = formatter_12.format(curDate_12);
			AppConstants.boolean_Look_Picture = true;

			if (AppConstants.OperationStarttime_Look_Picture != 0
					&& AppConstants.Operationendtime_Look_Picture != 0)
			// 证明 图片生词 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{
				AppConstants.boolean_Look_Picture = false;

				try
				{
					AppConstants.OperationStarttime_Look_Picture = formatter_12
							.parse(str_12).getTime();
					AppConstants.Operationendtime_Look_Picture = AppConstants.OperationStarttime_Look_Picture;
					new serverStarttimeTask(moduleId, context).execute();
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}

			break;
		// Listed after "12", but case order in a string switch does not change which branch runs.
		case "4":
			/*
			 * 4个是 Flash
			 */

			SimpleDateFormat formatter_4 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_4 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_4 = formatter_4.format(curDate_4);
			AppConstants.boolean_flashcard = true;

			if (AppConstants.OperationStarttime_flashcard != 0
					&& AppConstants.Operationendtime_flashcard != 0)
			// 证明 Flash 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{
				AppConstants.boolean_flashcard = false;
				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_flashcard = formatter_4
							.parse(str_4).getTime();
					AppConstants.Operationendtime_flashcard = AppConstants.OperationStarttime_flashcard;
					new serverStarttimeTask(moduleId, context).execute();

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

			break;
		// Same steps, on the sentence_completion stamps and flag.
		case "18":
			/*
			 * 18是 句子
			 */

			SimpleDateFormat formatter_18 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_18 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_18 = formatter_18.format(curDate_18);
			AppConstants.boolean_sentence_completion = true;

			if (AppConstants.OperationStarttime_sentence_completion != 0
					&& AppConstants.Operationendtime_sentence_completion != 0)
			// 证明 句子 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{
				AppConstants.boolean_sentence_completion = false;
				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_sentence_completion = formatter_18
							.parse(str_18).getTime();
					AppConstants.Operationendtime_sentence_completion = AppConstants.OperationStarttime_sentence_completion;
					new serverStarttimeTask(moduleId, context).execute();

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}

			break;
		// Same steps, on the lexical_chunks stamps and flag.
		case "19":
			/*
			 * 19是 词汇
			 */

			SimpleDateFormat formatter_19 = new SimpleDateFormat(
					AppConstants.Time_format);
			Date curDate_19 = new Date(System.currentTimeMillis());
			// 获取手机当前时间
			String str_19 = formatter_19.format(curDate_19);
			AppConstants.boolean_lexical_chunks = true;

			if (AppConstants.OperationStarttime_lexical_chunks != 0
					&& AppConstants.Operationendtime_lexical_chunks != 0)
			// 证明 词汇 存在
			{
				OperationAmendTime(moduleId, context);
			} else
			{
				AppConstants.boolean_lexical_chunks = false;
				// 获取server时间
				try
				{
					AppConstants.OperationStarttime_lexical_chunks = formatter_19
							.parse(str_19).getTime();
					AppConstants.Operationendtime_lexical_chunks = AppConstants.OperationStarttime_lexical_chunks;
					new serverStarttimeTask(moduleId, context).execute();

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}
			break;
		}
	}

	/**
	 * 
	 * @Title: onStop
	 * @Description: 所有模块暂停时
	 * @param moduleId
	 * @param context
	 */
	public static void onStop(String moduleId, Context context)
	{
		// One timestamp is taken for every case; each branch parses the same str again, which
		// yields the same value each time.
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		// 获取手机当前时间
		String str = formatter.format(curDate);
		switch (moduleId)
		{

		case "5":// 全真模拟登陆
			// Flag false: close the session. The new end is now when the gap since the last end is
			// within OperationInterval; otherwise the end moves forward by only OperationInterval,
			// which caps idle time. Example: with an interval of 60000 ms, an end of 10:00:00 and
			// now 10:05:00, the gap of 300000 exceeds it, so the end becomes 10:01:00.
			if (!AppConstants.boolean_Test)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Test <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_Test = formatter.parse(
								str).getTime();
					} else
					{
						AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test
								+ AppConstants.OperationInterval;
					}

					// State "1" makes Submittimes zero the stamps, record (end - start)/1000
					// seconds and, if online, upload pending rows. Start and end go in by value,
					// so the reset inside does not alter this record.
					Submittimes(AppConstants.OperationStarttime_Test,
							AppConstants.Operationendtime_Test, "1", 0, moduleId,
							context);
					// Leaves the module with no open session, as Submittimes also does for state
					// "1", so the next onResume takes the fresh-start branch.
					AppConstants.OperationStarttime_Test = 0;
					AppConstants.Operationendtime_Test = 0;
				} catch (ParseException e)
				{

					// A parse failure skips the submit and keeps both stamps, so the session stays
					// open.
					e.printStackTrace();
				}

			} else
			{
				// Flag true, raised by onKeyDown or by onResume finding an open session:
				// checkpoint through OperationAmendTime, then lower the flag so a later onStop
				// closes the session.
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_Test = false;
			}
			break;
		// Same close-or-checkpoint rule on the Hearing fields.
		case "8":
			if (!AppConstants.boolean_Hearing)
			{
				try
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Hearing <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_Hearing = formatter.parse(
								str).getTime();
					} else
					{

						AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing
								+ AppConstants.OperationInterval;
					}

					Submittimes(AppConstants.OperationStarttime_Hearing,
							AppConstants.Operationendtime_Hearing, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_Hearing = 0;
					AppConstants.Operationendtime_Hearing = 0;
				} catch (ParseException e)
				{

					e.printStackTrace();
				}
			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_Hearing = false;
			}
			break;
		// Same rule on the spelling fields.
		case "9":
			/*
			 * 9 是 单词拼写
			 */
			if (!AppConstants.boolean_spelling)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_spelling <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_spelling = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_spelling = AppConstants.Operationendtime_spelling
								+ AppConstants.OperationInterval;
					}

					Submittimes(AppConstants.OperationStarttime_spelling,
							AppConstants.Operationendtime_spelling, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_spelling = 0;
					AppConstants.Operationendtime_spelling = 0;
				} catch (ParseException e)
				{

					e.printStackTrace();
				}
			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_spelling = false;
			}

			break;
		// Same rule on the test_new fields.
		case "10":
			/*
			 * New Test 登陆！
			 */
			if (!AppConstants.boolean_test_new)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_test_new <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_test_new = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_test_new = AppConstants.Operationendtime_test_new
								+ AppConstants.OperationInterval;
					}

					Submittimes(AppConstants.OperationStarttime_test_new,
							AppConstants.Operationendtime_test_new, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_test_new = 0;
					AppConstants.Operationendtime_test_new = 0;

				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_test_new = false;
			}
			break;
		// Same rule on the review_Main fields.
		case "11":
			/*
			 * 微辅导 11
			 */
			if (!AppConstants.boolean_review_Main)
			{
				try
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_review_Main <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_review_Main = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_review_Main = AppConstants.Operationendtime_review_Main
								+ AppConstants.OperationInterval;
					}

					Submittimes(
							AppConstants.OperationStarttime_review_Main,
							AppConstants.Operationendtime_review_Main, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_review_Main = 0;
					AppConstants.Operationendtime_review_Main = 0;
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_review_Main = false;
			}
			break;
		// Same rule on the Look_Picture fields.
		case "12":
			/*
			 * 图片生词 12
			 */
			if (!AppConstants.boolean_Look_Picture)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Look_Picture <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_Look_Picture = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture
								+ AppConstants.OperationInterval;
					}

					Submittimes(AppConstants.OperationStarttime_Look_Picture,
							AppConstants.Operationendtime_Look_Picture, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_Look_Picture = 0;
					AppConstants.Operationendtime_Look_Picture = 0;

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_Look_Picture = false;
			}
			break;
		// Same rule on the flashcard fields.
		case "4":
			/*
			 * Flash 4
			 */
			if (!AppConstants.boolean_flashcard)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_flashcard <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_flashcard = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_flashcard = AppConstants.Operationendtime_flashcard
								+ AppConstants.OperationInterval;
					}

					Submittimes(AppConstants.OperationStarttime_flashcard,
							AppConstants.Operationendtime_flashcard, "1", 0,
							moduleId, context);
					AppConstants.OperationStarttime_flashcard = 0;
					AppConstants.Operationendtime_flashcard = 0;

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_flashcard = false;
			}
			break;
		// Same rule on the sentence_completion fields.
		case "18":
			/*
			 * 句子 18
			 */
			if (!AppConstants.boolean_sentence_completion)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_sentence_completion <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_sentence_completion = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_sentence_completion = AppConstants.Operationendtime_sentence_completion
								+ AppConstants.OperationInterval;
					}

					Submittimes(
							AppConstants.OperationStarttime_sentence_completion,
							AppConstants.Operationendtime_sentence_completion,
							"1", 0, moduleId, context);
					AppConstants.OperationStarttime_sentence_completion = 0;
					AppConstants.Operationendtime_sentence_completion = 0;

				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_sentence_completion = false;
			}
			break;

		// Same rule on the lexical_chunks fields, the last module handled here.
		case "19":
			/*
			 * 词汇 19
			 */
			if (!AppConstants.boolean_lexical_chunks)
			{
				try
				{
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_lexical_chunks <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_lexical_chunks = formatter
								.parse(str).getTime();
					} else
					{

						AppConstants.Operationendtime_lexical_chunks = AppConstants.Operationendtime_lexical_chunks
								+ AppConstants.OperationInterval;
					}

					Submittimes(
							AppConstants.OperationStarttime_lexical_chunks,
							AppConstants.Operationendtime_lexical_chunks, "1",
							0, moduleId, context);
					AppConstants.OperationStarttime_lexical_chunks = 0;
					AppConstants.Operationendtime_lexical_chunks = 0;
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			} else
			{
				OperationAmendTime(moduleId, context);
				AppConstants.boolean_lexical_chunks = false;
			}
			break;

		}

	}

	/**
	 * 
	 * @Title: OperationAmendTime
	 * @Description: 计算修改本地时间操作、及提交本地和服务器操作
	 * @param moduleId
	 * @param context
	 */
	public static void OperationAmendTime(String moduleId, Context context)
	{
		// position stays 0 only for "4". Any id not listed gets -1, which matches no case in the
		// second switch, so nothing happens.
		int position = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(
				AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());
		// 获取手机当前时间
		String str = formatter.format(curDate);
		switch (moduleId)
		{
		// 4是 Flash
		case "4":
			break;
		// 5是 全真模拟登陆
		case "5":
			position = 1;
			break;
		// 8是 听录音
		case "8":
			position = 2;
			break;
		// 9 是 单词拼写
		case "9":
			position = 3;
			break;
		// 10是 测试登陆
		case "10":
			position = 4;
			break;
		// 11是 微辅导
		case "11":
			position = 5;
			break;
		// 12是 图片生词
		case "12":
			position = 6;
			break;
		// 19是 词汇
		case "19":
			position = 8;
			break;
		// 18是 句子
		case "18":
			position = 7;
			break;
		// 未知模块不处理
		default:
			position = -1;
			break;

		}
		// Each position works on one module's stamps: 0 flashcard, 1 Test, 2 Hearing, 3 spelling,
		// 4 test_new, 5 review_Main, 6 Look_Picture, 7 sentence_completion, 8 lexical_chunks.
		switch (position)
		{
		case 0:
			/*
			 * 4个是 Flash
			 */

			try
			{
				// An open session (both stamps nonzero) is extended or split; otherwise a new one
				// starts at now.
				if (AppConstants.OperationStarttime_flashcard != 0
						&& AppConstants.Operationendtime_flashcard != 0)// 证明
				{

					// Within OperationInterval: move the end to now and record with state "0".
					// That writes the row but leaves the stamps and uploads alone, so the session
					// stays open.
					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_flashcard <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_flashcard = formatter
								.parse(str).getTime();
						Submittimes(AppConstants.OperationStarttime_flashcard,
								AppConstants.Operationendtime_flashcard, "0",
								0, moduleId, context);

					} else
					{
						// Gap too large: the old session ends OperationInterval after its last end
						// and is recorded with state "2" and the current millis, so Submittimes
						// restarts start and end at now and uploads if online. Example: interval
						// 60000, end 10:00:00, now 10:05:00 records a session ending 10:01:00 and
						// opens a new one at 10:05:00.
						AppConstants.Operationendtime_flashcard = AppConstants.Operationendtime_flashcard
								+ AppConstants.OperationInterval;

						Submittimes(AppConstants.OperationStarttime_flashcard,
								AppConstants.Operationendtime_flashcard, "2",
								formatter.parse(str).getTime(), moduleId, context);
						// The session that now begins at the current time gets its own
						// serverStarttimeTask.
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					// No open session: start one at now with start equal to end, as onResume does.
					AppConstants.OperationStarttime_flashcard = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_flashcard = formatter.parse(
							str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}
			} catch (ParseException e)
			{
				// On ParseException nothing is recorded and the stamps keep their values.
				e.printStackTrace();
			}

			break;
		// Same extend, split or start steps on the Test fields for module "5".
		case 1:
			/*
			 * 全真模拟登陆
			 */
			try
			{

				if (AppConstants.OperationStarttime_Test != 0
						&& AppConstants.Operationendtime_Test != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Test <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_Test = formatter
								.parse(str).getTime();
						Submittimes(AppConstants.OperationStarttime_Test,
								AppConstants.Operationendtime_Test, "0", 0,
								moduleId, context);

					} else
					{
						AppConstants.Operationendtime_Test = AppConstants.Operationendtime_Test
								+ AppConstants.OperationInterval;
						Submittimes(AppConstants.OperationStarttime_Test,
								AppConstants.Operationendtime_Test, "2", formatter.parse(str).getTime(),
								moduleId, context);
						new serverStarttimeTask(moduleId, context).execute();
					}

				} else
				{
					AppConstants.OperationStarttime_Test = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_Test = formatter.parse(str)
							.getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}
			break;
		// Same steps on the Hearing fields for module "8".
		case 2:
			/*
			 * 听录音登陆
			 */
			try
			{
				if (AppConstants.OperationStarttime_Hearing != 0
						&& AppConstants.Operationendtime_Hearing != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Hearing <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_Hearing = formatter
								.parse(str).getTime();
						Submittimes(AppConstants.OperationStarttime_Hearing,
								AppConstants.Operationendtime_Hearing, "0", 0,
								moduleId, context);

					} else
					{
						AppConstants.Operationendtime_Hearing = AppConstants.Operationendtime_Hearing
								+ AppConstants.OperationInterval;
						Submittimes(AppConstants.OperationStarttime_Hearing,
								AppConstants.Operationendtime_Hearing, "2", formatter.parse(str).getTime(),
								moduleId, context);
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					AppConstants.OperationStarttime_Hearing = formatter.parse(
							str).getTime();
					AppConstants.Operationendtime_Hearing = formatter.parse(str)
							.getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;

		// Same steps on the spelling fields for module "9".
		case 3:
			/*
			 * 单词拼写
			 */
			try
			{
				if (AppConstants.OperationStarttime_spelling != 0
						&& AppConstants.Operationendtime_spelling != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_spelling <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_spelling = formatter
								.parse(str).getTime();
						Submittimes(AppConstants.OperationStarttime_spelling,
								AppConstants.Operationendtime_spelling, "0", 0,
								moduleId, context);

					} else
					{
						AppConstants.Operationendtime_spelling = AppConstants.Operationendtime_spelling
								+ AppConstants.OperationInterval;
						Submittimes(AppConstants.OperationStarttime_spelling,
								AppConstants.Operationendtime_spelling, "2", formatter.parse(str).getTime(),
								moduleId, context);
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					AppConstants.OperationStarttime_spelling = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_spelling = formatter.parse(
							str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;
		// Same steps on the test_new fields for module "10".
		case 4:

			try
			{
				/*
				 * 测试登陆
				 */
				if (AppConstants.OperationStarttime_test_new != 0
						&& AppConstants.Operationendtime_test_new != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_test_new <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_test_new = formatter
								.parse(str).getTime();
						Submittimes(AppConstants.OperationStarttime_test_new,
								AppConstants.Operationendtime_test_new, "0", 0,
								moduleId, context);

					} else
					{
						AppConstants.Operationendtime_test_new = AppConstants.Operationendtime_test_new
								+ AppConstants.OperationInterval;
						Submittimes(AppConstants.OperationStarttime_test_new,
								AppConstants.Operationendtime_test_new, "2", formatter.parse(str).getTime(),
								moduleId, context);
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					AppConstants.OperationStarttime_test_new = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_test_new = formatter.parse(
							str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;

		// Same steps on the review_Main fields for module "11".
		case 5:
			/*
			 * 微辅导
			 */

			try
			{
				if (AppConstants.OperationStarttime_review_Main != 0
						&& AppConstants.Operationendtime_review_Main != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_review_Main <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_review_Main = formatter
								.parse(str).getTime();
						Submittimes(
								AppConstants.OperationStarttime_review_Main,
								AppConstants.Operationendtime_review_Main, "0",
								0, moduleId, context);

					} else
					{
						AppConstants.Operationendtime_review_Main = AppConstants.Operationendtime_review_Main
								+ AppConstants.OperationInterval;
						Submittimes(
								AppConstants.OperationStarttime_review_Main,
								AppConstants.Operationendtime_review_Main, "2", formatter.parse(str).getTime(),
								moduleId, context);
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					AppConstants.OperationStarttime_review_Main = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_review_Main = formatter
							.parse(str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;

		// Same steps on the Look_Picture fields for module "12".
		case 6:
			/*
			 * 12个是图片生词
			 */

			try
			{
				if (AppConstants.OperationStarttime_Look_Picture != 0
						&& AppConstants.Operationendtime_Look_Picture != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_Look_Picture <= AppConstants.OperationInterval)
					{
						AppConstants.Operationendtime_Look_Picture = formatter
								.parse(str).getTime();
						Submittimes(
								AppConstants.OperationStarttime_Look_Picture,
								AppConstants.Operationendtime_Look_Picture,
								"0", 0, moduleId, context);

					} else
					{
						AppConstants.Operationendtime_Look_Picture = AppConstants.Operationendtime_Look_Picture
								+ AppConstants.OperationInterval;
						Submittimes(
								AppConstants.OperationStarttime_Look_Picture,
								AppConstants.Operationendtime_Look_Picture,
								"2", formatter.parse(str).getTime(), moduleId,
								context);
						new serverStarttimeTask(moduleId, context).execute();
					}

				} else
				{
					AppConstants.OperationStarttime_Look_Picture = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_Look_Picture = formatter
							.parse(str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;

		// Same steps on the sentence_completion fields for module "18".
		case 7:
			/*
			 * 18是句子
			 */
			try
			{
				if (AppConstants.OperationStarttime_sentence_completion != 0
						&& AppConstants.Operationendtime_sentence_completion != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_sentence_completion <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_sentence_completion = formatter
								.parse(str).getTime();
						Submittimes(
								AppConstants.OperationStarttime_sentence_completion,
								AppConstants.Operationendtime_sentence_completion,
								"0", 0, moduleId, context);

					} else
					{
						AppConstants.Operationendtime_sentence_completion = AppConstants.Operationendtime_sentence_completion
								+ AppConstants.OperationInterval;
						Submittimes(
								AppConstants.OperationStarttime_sentence_completion,
								AppConstants.Operationendtime_sentence_completion,
								"2", formatter.parse(str).getTime(), moduleId,
								context);
						new serverStarttimeTask(moduleId, context).execute();

					}

				} else
				{
					AppConstants.OperationStarttime_sentence_completion = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_sentence_completion = formatter
							.parse(str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;
		// Same steps as the Flash branch, on the lexical_chunks fields. Module id "19" maps here
		// even though its case is listed after "18".
		case 8:
			/*
			 * 19 词汇
			 */
			try
			{
				if (AppConstants.OperationStarttime_lexical_chunks != 0
						&& AppConstants.Operationendtime_lexical_chunks != 0)// 证明
				{

					if ((formatter.parse(str).getTime())
							- AppConstants.Operationendtime_lexical_chunks <= AppConstants.OperationInterval)
					{

						AppConstants.Operationendtime_lexical_chunks = formatter
								.parse(str).getTime();
						Submittimes(
								AppConstants.OperationStarttime_lexical_chunks,
								AppConstants.Operationendtime_lexical_chunks,
								"0", 0, moduleId, context);

					} else
					{
						AppConstants.Operationendtime_lexical_chunks = AppConstants.Operationendtime_lexical_chunks
								+ AppConstants.OperationInterval;
						Submittimes(
								AppConstants.OperationStarttime_lexical_chunks,
								AppConstants.Operationendtime_lexical_chunks,
								"2", formatter.parse(str).getTime(), moduleId,
								context);
						// As in every branch, a serverStarttimeTask starts only on a split or a
						// fresh start, never on the extend path.
						new serverStarttimeTask(moduleId, context).execute();
					}

				} else
				{
					AppConstants.OperationStarttime_lexical_chunks = formatter
							.parse(str).getTime();
					AppConstants.Operationendtime_lexical_chunks = formatter
							.parse(str).getTime();
					new serverStarttimeTask(moduleId, context).execute();

				}

			} catch (ParseException e)
			{

				e.printStackTrace();
			}

			break;

		}

	}

	/**
	 * 
	 * @Title: Submittimes
	 * @Description: 最终本地和服务器时间
	 * @param Starttime
	 * @param endtime
	 * @param state
	 * @param millionSeconds
	 * @param moduleId
	 * @param context
	 */
	public static void Submittimes(long Starttime, long endtime, String state,
			long millionSeconds, String moduleId, Context context)
	{

		// Opens the shared DBHelper instance for the write; it is closed right after
		// UPDATE_TABLE_MODULE_TIME and opened again only when an upload is due.
		DBHelper db = DBHelper.getInstance(context);
		db.open();
		// unitId for the record comes from the default user row, and userId from AppConstants.ID.
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = moduleId;
		m.unitId = data.unitId;

		// State "1" clears the module's stamps; state "2" with nonzero millionSeconds moves both
		// stamps to millionSeconds, opening the next session; state "0" leaves them. Each case
		// also copies its own serverStarttime value into the record as text. For an id not listed,
		// serverStartTime is not assigned here.
		switch (moduleId)
		{
		case "4":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_flashcard = 0;
				AppConstants.Operationendtime_flashcard = 0;
			}
			// Same rule as the other cases, with the two conditions joined in one test.
			if (state.equals("2") && millionSeconds != 0)
			{
				AppConstants.OperationStarttime_flashcard = millionSeconds;
				AppConstants.Operationendtime_flashcard = millionSeconds;
			}
			m.serverStartTime = AppConstants.serverStarttime4 + "";
			break;
		// Module "5" record, using serverStarttime5.
		case "5":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_Test = 0;
				AppConstants.Operationendtime_Test = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_Test = millionSeconds;
					AppConstants.Operationendtime_Test = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime5 + "";
			break;
		// Module "8" record, using serverStarttime8.
		case "8":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_Hearing = 0;
				AppConstants.Operationendtime_Hearing = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_Hearing = millionSeconds;
					AppConstants.Operationendtime_Hearing = millionSeconds;
				}

			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime8 + "";
			break;
		// Module "9" record, using serverStarttime9.
		case "9":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_spelling = 0;
				AppConstants.Operationendtime_spelling = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_spelling = millionSeconds;
					AppConstants.Operationendtime_spelling = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime9 + "";
			break;
		// Module "10" record, using serverStarttime10.
		case "10":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_test_new = 0;
				AppConstants.Operationendtime_test_new = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_test_new = millionSeconds;
					AppConstants.Operationendtime_test_new = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime10 + "";

			break;
		// Module "11" record, using serverStarttime11.
		case "11":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_review_Main = 0;
				AppConstants.Operationendtime_review_Main = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_review_Main = millionSeconds;
					AppConstants.Operationendtime_review_Main = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime11 + "";
			break;
		// Module "12" record, using serverStarttime12.
		case "12":
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_Look_Picture = 0;
				AppConstants.Operationendtime_Look_Picture = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_Look_Picture = millionSeconds;
					AppConstants.Operationendtime_Look_Picture = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime12 + "";
			break;
		// Module "18" record, using serverStarttime18.
		case "18":// 句子
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_sentence_completion = 0;
				AppConstants.Operationendtime_sentence_completion = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_sentence_completion = millionSeconds;
					AppConstants.Operationendtime_sentence_completion = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime18 + "";
			break;
		// Module "19" record, using serverStarttime19.
		case "19":// 词汇
			if (state.equals("1"))
			{
				AppConstants.OperationStarttime_lexical_chunks = 0;
				AppConstants.Operationendtime_lexical_chunks = 0;
			}

			if (state.equals("2"))
			{
				if (millionSeconds != 0)
				{
					AppConstants.OperationStarttime_lexical_chunks = millionSeconds;
					AppConstants.Operationendtime_lexical_chunks = millionSeconds;
				}
			}
			// 本地
			m.serverStartTime = AppConstants.serverStarttime19 + "";
			break;
		}

		// endtime and Starttime are the caller's values, so the stamp resets in the switch above
		// do not change them.
		m.endTime = endtime + "";
		// Duration is in whole seconds, truncated by integer division: start 1000 and end 62500
		// give 61500 / 1000 = 61.
		m.duration = (endtime - Starttime) / 1000 + "";
		m.appVersion = AppConstants.appVersion;
		m.state = state;

		// A row is written for every state, including "0" checkpoints that keep the session open.
		db.UPDATE_TABLE_MODULE_TIME(m);
		db.close();

		// Only a closing state "1" with a network connection triggers the upload pass.
		if (state.equals("1") && (NetWorkUtils.hasInternet(context)))
		{
			DBHelper dbs = DBHelper.getInstance(context);
			dbs.open();

			// Reads this user's rows through GET_TABLE_MODULE_TIME_OK; a null or empty list starts
			// no task.
			List<ModuleTime> Moduletime = dbs
					.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
			dbs.close();
			if (Moduletime != null && Moduletime.size() > 0)
			{

				for (int i = 0; i < Moduletime.size(); i++)
				{
					// One SubmittimeTasks per returned row, each given that row and the context.
					new SubmittimeTasks(Moduletime.get(i), context).execute();
				}
			}
		}

		// 提交服务器 状态为2 证明 做完本地插入操作
		if (state.equals("2") && millionSeconds != 0
				&& (NetWorkUtils.hasInternet(context)))
		{
			// Reached for state "2" only when millionSeconds is nonzero and the device is online;
			// the fetch and one task per row match the state "1" path, and state "0" never
			// uploads.
			DBHelper dbs = DBHelper.getInstance(context);
			dbs.open();

			List<ModuleTime> Moduletime = dbs
					.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
			dbs.close();
			if (Moduletime != null && Moduletime.size() > 0)
			{

				for (int i = 0; i < Moduletime.size(); i++)
				{
					new SubmittimeTasks(Moduletime.get(i), context).execute();
				}
			}

		}
	}

}
