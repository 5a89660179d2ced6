/*
 * Helpers that send HTTP requests to the learning server, parse the JSON reply with org.json and
 * copy the fields they find into beans, lists or maps for the caller. Most methods add an
 * X-Requested-With header, pass the caller's session string unchanged as the Cookie header and
 * execute through the shared static AppConstants.httpclient. A few methods first replace that
 * shared client with Http.getInstance(), which changes the client that later calls from any method
 * use. Fields are copied only when their key is present, so absent keys leave bean defaults in
 * place. Most errors are printed and swallowed, and the method then returns null or an empty or
 * partly filled result. The time-upload methods read timestamps that startAppTime sets and delete
 * stored rows through DBHelper.
 */
package module.user;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.AchievmentBean;
import module.common.bean.LoginBean;
import module.common.bean.MissionUserCardByUserId;
import module.common.bean.VersionBean;
import module.common.bean.Wrongword;
import module.common.bean.record_;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.spell.spellBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds no state of its own; the shared state lives in AppConstants fields that these
 * methods read and, in places, overwrite, such as the HTTP client and the start timestamps.
 */
public class JsonParser {
	/**
	 * Loads the logged-in user's profile. When the reply has a data object, the bean gets success
	 * plus each profile key found in data, and the session string. Otherwise only success is read;
	 * if that key is missing, getString throws after the bean already exists, so the caller gets a
	 * bean with neither success nor session. A network failure or a reply that is not JSON returns
	 * null.
	 */
	public static LoginBean getuser(final String JSESSIONID) {

		String URL = AppConstants.MAIN_URL + "user/loadUser";
		LoginBean c = null;
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			// The session string is sent unchanged as the entire Cookie header value; every other
			// method here that sets Cookie does the same.
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			// EntityUtils.toString reads the whole reply body into one string before any parsing
			// starts.
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jsonarray;
			// A reply that is not a JSON object throws here while c is still null, so the method
			// returns null.
			jsonarray = new JSONObject(itemJSONStr);

			if (jsonarray.has("data")) {
				int n = jsonarray.length();

				for (int i = 0; i < n; i++) {
					c = new LoginBean();
					if (jsonarray.has("success")) {
						c.success = jsonarray.getString("success");
					}
					if (jsonarray.has("data")) {

						JSONObject jobj = jsonarray.getJSONObject("data");
						if (jobj.has("id")) {
							c.id = jobj.getString("id");
						}
						if (jobj.has("birthday")) {
							c.birthday = jobj.getString("birthday");
						}
						if (jobj.has("phone")) {
							c.phone = jobj.getString("phone");
						}
						if (jobj.has("sex")) {
							c.sex = jobj.getString("sex");
						}
						if (jobj.has("username")) {
							c.username = jobj.getString("username");
						}
						if (jobj.has("imagepath")) {
							c.imagepath = jobj.getString("imagepath");
						}
						if (jobj.has("email")) {
							c.email = jobj.getString("email");
						}
						if (jobj.has("description")) {
							c.description = jobj.getString("description");
						}
						if (jobj.has("role")) {
							c.role = jobj.getString("role");
						}
						if (jobj.has("realName")) {
							c.realName = jobj.getString("realName");
						}
						if (jobj.has("licenseKey")) {
							c.licenseKey = jobj.getString("licenseKey");
						}
						if (jobj.has("validityDays")) {
							c.validityDays = jobj.getString("validityDays");
						}
						if (jobj.has("phone")) {
							c.phone = jobj.getString("phone");
						}
						if (jobj.has("countStudyTime")) {
							c.countStudyTime = jobj.getString("countStudyTime");
						}
						if (jobj.has("userId")) {
							c.userId = jobj.getString("userId");
						}
						// The session is stored on the bean in both branches, so the bean and the
						// session it was loaded with travel together.
						c.session = JSESSIONID;
					}
				}
			} else {
				c = new LoginBean();

				c.success = jsonarray.getString("success");

				c.session = JSESSIONID;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs after success and failure alike, so System.gc() is requested
			// on every call; most methods below end the same way.
			System.gc();
		}

		return c;
	}

	/**
	 * Returns up to three strings in the order ifClassUser, reTermId, gradeId, each added only
	 * when present. Positions are therefore not fixed: if ifClassUser is missing, reTermId sits at
	 * index 0 and gradeId at 1. Callers must check the size before indexing; any failure leaves
	 * the list empty or partly filled.
	 */
	public static List<String> getclass(String JSESSIONID) {
		String URL = AppConstants.MAIN_URL + "user/loadUserGradeRecommend";
		List<String> list = new ArrayList<String>();
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jsonarray;
			jsonarray = new JSONObject(itemJSONStr);
			if (jsonarray.has("ifClassUser")) {
				list.add(jsonarray.getString("ifClassUser"));
			}

			if (jsonarray.has("reTermId")) {
				list.add(jsonarray.getString("reTermId"));
			}

			if (jsonarray.has("gradeId")) {
				list.add(jsonarray.getString("gradeId"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return list;
	}

	/**
	 * Lists the entries of the reply's results array as VersionBeans carrying id, name,
	 * description and isFree where present.
	 */
	public static List<VersionBean> getlistVersion(String JSESSIONID) {

		String URL = AppConstants.MAIN_URL + "english/listVersion";

		List<VersionBean> ret = new ArrayList<VersionBean>();

		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);
			// getJSONArray throws when results is missing or not an array, so such a reply yields
			// an empty list; a failure part way through keeps the beans already added.
			JSONArray jsonarray = jo.getJSONArray("results");
			int n = jsonarray.length();
			for (int i = 0; i < n; i++) {

				VersionBean c = new VersionBean();
				JSONObject jobj = jsonarray.getJSONObject(i);

				if (jobj.has("id")) {
					c.id = jobj.getString("id");
				}

				if (jobj.has("name")) {
					c.name = jobj.getString("name");
				}

				if (jobj.has("description")) {
					c.description = jobj.getString("description");
				}
				if (jobj.has("isFree")) {
					c.isFree = jobj.getString("isFree");
				}

				ret.add(c);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return ret;
	}

	/**
	 * Parses like getlistVersion without isFree, but sends a GET for the terms of the given
	 * version id.
	 */
	public static List<VersionBean> getlistTerm(String JSESSIONID, String vid) {

		// The version id is appended to the query string as given, without URL encoding.
		String URL = AppConstants.MAIN_URL + "english/listTerm?versionId="
				+ vid;

		List<VersionBean> ret = new ArrayList<VersionBean>();

		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);
			JSONArray jsonarray = jo.getJSONArray("results");
			int n = jsonarray.length();
			for (int i = 0; i < n; i++) {

				VersionBean c = new VersionBean();
				JSONObject jobj = jsonarray.getJSONObject(i);

				if (jobj.has("id")) {
					c.id = jobj.getString("id");
				}

				if (jobj.has("name")) {
					c.name = jobj.getString("name");
				}

				if (jobj.has("description")) {
					c.description = jobj.getString("description");
				}

				ret.add(c);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return ret;
	}

	/**
	 * Fetches the units of the given term id and parses each results element into a VersionBean
	 * with id, displayname, unitno, name and remarks.
	 */
	public static List<VersionBean> getlistUnit(String JSESSIONID, String vid) {
		// The shared AppConstants.httpclient is replaced with Http.getInstance() before the
		// request, so every later call from any method in this class goes through that client.
		AppConstants.httpclient = Http.getInstance();
		String URL = AppConstants.MAIN_URL + "english/" + "listUnit?termId="
				+ vid;
		List<VersionBean> ret = new ArrayList<VersionBean>();

		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);
			JSONArray jsonarray = jo.getJSONArray("results");
			int n = jsonarray.length();

			for (int i = 0; i < n; i++) {

				VersionBean c = new VersionBean();
				JSONObject jobj = jsonarray.getJSONObject(i);

				if (jobj.has("id")) {
					c.id = jobj.getString("id");
				}

				// displayname must be read before name, because the name rule below builds its
				// prefix from it.
				if (jobj.has("displayname")) {
					c.displayname = jobj.getString("displayname");
				}

				if (jobj.has("unitno")) {
					c.unitno = jobj.getString("unitno");
				}
				// A name that already contains both UNIT and TOPIC, in any letter case, is kept as
				// is. Any other name gets the display name and a space-colon in front: displayname
				// Unit 3 with name Hello gives Unit 3 :Hello.
				if (jobj.has("name")) {
					if (jobj.getString("name").toUpperCase().indexOf("UNIT") >= 0
							&& jobj.getString("name").toUpperCase()
									.indexOf("TOPIC") >= 0) {
						c.name = jobj.getString("name");
					} else {
						c.name = c.displayname + " :"
								+ jobj.getString("name");
					}

				}

				if (jobj.has("remarks")) {
					c.remarks = jobj.getString("remarks");
				}

				ret.add(c);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return ret;
	}

	/**
	 * Returns the point levels with a summary bean in front. When the reply parses, element 0
	 * holds totalCount, myTotalCoins, coinMedal and success from the top level; the level beans
	 * follow.
	 */
	public static List<AchievmentBean> getachievement(String JSESSIONID) {

		String URL = AppConstants.MAIN_URL + "pointLevel/listLevel";

		List<AchievmentBean> ret = new ArrayList<AchievmentBean>();

		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);
			AchievmentBean c1 = new AchievmentBean();

			if (jo.has("totalCount")) {
				c1.totalCount = jo.getString("totalCount");
			}
			if (jo.has("myTotalCoins")) {
				c1.myTotalCoins = jo.getString("myTotalCoins");
			}
			if (jo.has("coinMedal")) {
				c1.coinMedal = jo.getString("coinMedal");
			}
			if (jo.has("success")) {
				c1.success = jo.getString("success");
			}

			// The summary goes in first so that the level beans can be inserted after it at index
			// 1.
			ret.add(0, c1);

			// A reply without results still returns the single summary bean.
			if (jo.has("results")) {

				JSONArray jsonarray = jo.getJSONArray("results");

				int n = jsonarray.length();
				for (int i = 0; i < n; i++) {
					AchievmentBean c = new AchievmentBean();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("id")) {
						c.id = jobj.getString("id");
					}

					if (jobj.has("level")) {
						c.level = jobj.getString("level");
					}

					if (jobj.has("name")) {
						c.name = jobj.getString("name");
					}
					if (jobj.has("nameEn")) {
						c.nameEn = jobj.getString("nameEn");
					}
					if (jobj.has("points")) {
						c.points = jobj.getString("points");
					}

					// Each level is inserted at index 1, pushing earlier levels back, so results
					// A, B, C end up as summary, C, B, A: the levels come out in the reverse of
					// the reply's order.
					ret.add(1, c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return ret;
	}

	/**
	 * Reads the weekcoins array into beans; a reply without weekcoins gives an empty list.
	 */
	public static List<AchievmentBean> getachievementcoin(final String JSESSIONID) {

		String URL = AppConstants.MAIN_URL + "achievement/weekCoins";

		List<AchievmentBean> ret = new ArrayList<AchievmentBean>();

		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);

			if (jo.has("weekcoins")) {

				JSONArray jsonarray = jo.getJSONArray("weekcoins");
				int n = jsonarray.length();

				for (int i = 0; i < n; i++) {
					AchievmentBean c = new AchievmentBean();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("userId")) {
						// userId, points and recordDate are read with getInt and turned into
						// strings, so a fractional value is truncated, 12.7 becoming 12, and a
						// value that is not a number throws and ends the loop with the entries
						// parsed so far. dateStr and increaseCoin are copied as text.
						c.userId = jobj.getInt("userId") + "";
					}

					if (jobj.has("points")) {
						c.points = jobj.getInt("points") + "";
					}
					if (jobj.has("recordDate")) {
						c.recordDate = jobj.getInt("recordDate") + "";
					}
					if (jobj.has("dateStr")) {
						c.dateStr = jobj.getString("dateStr");
					}
					if (jobj.has("increaseCoin")) {
						c.increaseCoin = jobj.getString("increaseCoin");
					}
					ret.add(c);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return ret;
	}

	/**
	 * Fetches one spelling item by unit id and sequence number from a URL the caller supplies.
	 * When data is present, the bean gets the item fields from data and then totalCount, seqNo,
	 * isChecked and success from the top level. Without data, only isChecked and success are read.
	 * A network or parse failure returns null.
	 */
	public static spellBean getSpell(String jsessionid, String getUrl,
			int seqNo, Context cnx, String unitId) {

		// unitId and seqNo are appended to the caller's URL without encoding, so getUrl must not
		// already carry a query string.
		String URL = getUrl + "?unitId=" + unitId + "&seqNo=" + seqNo;
		spellBean c = null;
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject ja;
			ja = new JSONObject(result);

			if (ja.has("data")) {
				// The loop runs at least once whenever data is present, because the reply object
				// then has at least one key, so c is never null at the session assignment below.
				for (int i = 0, n = ja.length(); i < n; i++) {
					c = new spellBean();
					if (ja.has("data")) {

						JSONObject jo = ja.getJSONObject("data");
						if (jo.has("id")) {
							c.id = jo.getString("id");
						}

						if (jo.has("name")) {
							c.name = jo.getString("name");
						}

						if (jo.has("meaning")) {
							c.meaning = jo.getString("meaning");
						}

						if (jo.has("example")) {
							c.example = jo.getString("example");
						}

						if (jo.has("exampleExplain")) {
							c.exampleExplain = jo.getString("exampleExplain");
						}
						if (jo.has("imagepath")) {
							c.imagepath = jo.getString("imagepath");
						}

						if (jo.has("imageSmall")) {
							c.imageSmall = jo.getString("imageSmall");
						}
						if (jo.has("audio")) {
							c.audio = jo.getString("audio");
						}
						if (jo.has("total")) {
							c.total = jo.getString("total");
						}
						if (jo.has("wrong")) {
							c.wrong = jo.getString("wrong");
						}
						if (jo.has("correct")) {
							c.correct = jo.getString("correct");
						}
						if (jo.has("seqNo")) {
							c.seqNo = jo.getString("seqNo");
						}
						if (jo.has("status")) {
							c.status = jo.getString("status");
						}

						if (jo.has("favorite")) {
							c.favorite = jo.getString("favorite");
						}

					}
				}

				c.session = jsessionid;
				if (ja.has("totalCount")) {
					c.totalCount = ja.getString("totalCount");
				}
				// This runs after the data fields, so a top-level seqNo replaces any seqNo already
				// taken from data.
				if (ja.has("seqNo")) {
					c.seqNo = ja.getString("seqNo");
				}
				if (ja.has("isChecked")) {
					c.isChecked = ja.getString("isChecked");
				}
				if (ja.has("success")) {
					c.success = ja.getString("success");
				}
			} else {
				c = new spellBean();
				if (ja.has("isChecked")) {
					c.isChecked = ja.getString("isChecked");
				}

				if (ja.has("success")) {
					c.success = ja.getString("success");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return c;
	}

	/**
	 * Reports one spelling answer: correct goes into the query as the given integer and showTip as
	 * true or false.
	 */
	public static spellBean Spell_submit(String jsessionid, String getUrl,
			int seqNo, int correct, boolean showTip, Context cnx, String unitId) {

		String URL = getUrl + "?unitId=" + unitId + "&seqNo=" + seqNo
				+ "&correct=" + correct + "&showTip=" + showTip;
		spellBean c = null;
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject ja;
			ja = new JSONObject(result);

			// The bean is created only after the reply parses, so a failed request returns null;
			// otherwise it carries seqNo, coins, success, wrongCount and totalCount as found.
			c = new spellBean();

			if (ja.has("seqNo")) {
				c.seqNo = ja.getString("seqNo");
			}
			if (ja.has("coins")) {
				c.coins = ja.getString("coins");
			}
			if (ja.has("success")) {
				c.success = ja.getString("success");
			}
			if (ja.has("wrongCount")) {
				c.wrongCount = ja.getString("wrongCount");
			}
			if (ja.has("totalCount")) {
				c.totalCount = ja.getString("totalCount");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return c;
	}

	/**
	 * Loads the words of a unit from the results array into FlashCardBeans, copying the text,
	 * media, counter, paragraph and category fields each element has.
	 */
	public static List<FlashCardBean> getlistword(String JSESSIONID,
			String unitId) {

		String URL = AppConstants.MAIN_URL + "english/listWord?unitId="
				+ unitId;

		List<FlashCardBean> ret = new ArrayList<FlashCardBean>();

		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());

			JSONObject jo = new JSONObject(itemJSONStr);

			// Without results the method returns an empty list rather than failing.
			if (jo.has("results")) {
				JSONArray jsonarray = jo.getJSONArray("results");
				int n = jsonarray.length();

				for (int i = 0; i < n; i++) {

					FlashCardBean c = new FlashCardBean();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("id")) {
						c.id = jobj.getString("id");
					}
					if (jobj.has("name")) {
						c.name = jobj.getString("name");
					}

					if (jobj.has("meaning")) {
						c.meaning = jobj.getString("meaning");
					}

					if (jobj.has("example")) {
						c.example = jobj.getString("example");
					}

					if (jobj.has("exampleExplain")) {
						c.exampleExplain = jobj.getString("exampleExplain");
					}
					if (jobj.has("llxWordId")) {
						c.llxWordId = jobj.getString("llxWordId");
					}

					// A JSON null comes back from getString as the text null and is skipped,
					// leaving llxWordTypes unset. Otherwise only types 2, 3, 5, 6, 7 and 8 are
					// kept, in reply order, so [1, 2, 4, 5] becomes [2, 5]. A value that is not an
					// array, or an entry that is not an integer, throws and ends the whole parse.
					if (jobj.has("llxWordTypes")
							&& !jobj.getString("llxWordTypes").equals("null")) {
						JSONArray numberList = jobj
								.getJSONArray("llxWordTypes");
						List<Integer> llxWordTypes = new ArrayList<Integer>();

						for (int x = 0; x < numberList.length(); x++) {
							int llxWordType = numberList.getInt(x);
							if (llxWordType == 2 || llxWordType == 3
									|| llxWordType == 5 || llxWordType == 6
									|| llxWordType == 7 || llxWordType == 8) {
								llxWordTypes.add(numberList.getInt(x));
							}
						}
						c.llxWordTypes = llxWordTypes;
					}

					if (jobj.has("imagepath")) {
						c.imagepath = jobj.getString("imagepath");
					}

					if (jobj.has("imageSmall")) {
						c.imageSmall = jobj.getString("imageSmall");
					}
					if (jobj.has("audio")) {
						c.audio = jobj.getString("audio");
					}

					if (jobj.has("total")) {
						c.total = jobj.getString("total");
					}
					if (jobj.has("wrong")) {
						c.wrong = jobj.getString("wrong");
					}
					if (jobj.has("correct")) {
						c.correct = jobj.getString("correct");
					}
					if (jobj.has("seqNo")) {
						c.seqNo = jobj.getString("seqNo");
					}

					if (jobj.has("favorite")) {
						c.favorite = jobj.getString("favorite");
					}

					if (jobj.has("paragraph")) {
						c.paragraph = jobj.getString("paragraph");
					}

					if (jobj.has("paragraphExplain")) {
						c.paragraphExplain = jobj.getString("paragraphExplain");
					}

					if (jobj.has("paragraphResource")) {
						c.paragraphResource = jobj
								.getString("paragraphResource");
					}

					if (jobj.has("category")) {
						c.category = jobj.getString("category");
					}

					ret.add(c);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return ret;
	}

	/**
	 * Changes the user's real name through the endpoint named by HttpRequester.EDIT_PROFILE.
	 */
	public static LoginBean change_Name(String name, String jsessionId) {

		String URL = AppConstants.MAIN_URL + HttpRequester.EDIT_PROFILE.getFileName();
		HttpPost getMethod;
		LoginBean c = null;
		getMethod = new HttpPost(URL);
		// The session travels both as a form field here and as the Cookie header below.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("realName", name));
		formparams.add(new BasicNameValuePair("jsessionid", jsessionId));
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			getMethod.setHeader("Cookie", jsessionId);
			// The form is encoded as UTF-8 to match the charset named in the Content-Type header
			// set just above.
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpResponse response = AppConstants.httpclient.execute(getMethod);

			String result = EntityUtils.toString(response.getEntity());

			JSONObject ja;
			ja = new JSONObject(result);

			// The bean is built only after the reply parses, so any earlier failure returns null;
			// otherwise it carries success, info and the session.
			c = new LoginBean();

			if (ja.has("success")) {
				c.success = ja.getString("success");
			}

			if (ja.has("info")) {
				c.info = ja.getString("info");
			}

			c.session = jsessionId;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return c;
	}

	/**
	 * Fetches the match-game items of a unit and parses them like getlistword, without the word
	 * types and paragraph fields.
	 */
	public static List<FlashCardBean> getMatchList(String JSESSIONID,
			String uid) {
		// Replaces the shared client in the same way as getlistUnit.
		AppConstants.httpclient = Http.getInstance();
		// total is fixed at 6 in the query, so the request always asks the server for six items.
		String URL = AppConstants.MAIN_URL + "englishWord/listMatch?unitId="
				+ uid + "&total=6";
		List<FlashCardBean> ret = new ArrayList<FlashCardBean>();
		HttpGet getMethod = new HttpGet(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(itemJSONStr);

			if (jo.has("results")) {
				JSONArray jsonarray = jo.getJSONArray("results");
				int n = jsonarray.length();

				for (int i = 0; i < n; i++) {

					FlashCardBean c = new FlashCardBean();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("id")) {
						c.id = jobj.getString("id");
					}
					if (jobj.has("name")) {
						c.name = jobj.getString("name");
					}

					if (jobj.has("meaning")) {
						c.meaning = jobj.getString("meaning");
					}

					if (jobj.has("example")) {
						c.example = jobj.getString("example");
					}

					if (jobj.has("exampleExplain")) {
						c.exampleExplain = jobj.getString("exampleExplain");
					}

					if (jobj.has("llxWordId")) {
						c.llxWordId = jobj.getString("llxWordId");
					}

					if (jobj.has("imagepath")) {
						c.imagepath = jobj.getString("imagepath");
					}

					if (jobj.has("imageSmall")) {
						c.imageSmall = jobj.getString("imageSmall");
					}
					if (jobj.has("audio")) {
						c.audio = jobj.getString("audio");
					}

					if (jobj.has("total")) {
						c.total = jobj.getString("total");
					}
					if (jobj.has("wrong")) {
						c.wrong = jobj.getString("wrong");
					}
					if (jobj.has("correct")) {
						c.correct = jobj.getString("correct");
					}
					if (jobj.has("seqNo")) {
						c.seqNo = jobj.getString("seqNo");
					}

					if (jobj.has("favorite")) {
						c.favorite = jobj.getString("favorite");
					}

					ret.add(c);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return ret;
	}

	/**
	 * Submits a finished match round with the unit id, total time and wrong count in the query of
	 * the HttpRequester.SUBMIT_MATCH endpoint.
	 */
	public static FlashCardBean Match_submit(String jsessionid, String unitId,
			String totalTime, String wrongNo, Context cnx) {

		String URL = AppConstants.MAIN_URL
				+ HttpRequester.SUBMIT_MATCH.getFileName() + "?unitId=" + unitId
				+ "&totalTime=" + totalTime + "&wrongNo=" + wrongNo;
		FlashCardBean c = null;
		HttpPost getMethod = new HttpPost(URL);
		try {
			// The bean is created before the request, so a failed request returns an empty bean
			// rather than null; callers see the failure only as unset success, coins and
			// bestMatchTime fields.
			c = new FlashCardBean();
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject ja;
			ja = new JSONObject(result);

			if (ja.has("success")) {
				c.success = ja.getString("success");
			}
			if (ja.has("coins")) {
				c.coins = ja.getString("coins");
			}

			if (ja.has("bestMatchTime")) {
				c.bestMatchTime = ja.getString("bestMatchTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return c;

	}

	/**
	 * Uploads a bitmap as the new profile image and returns the server's success, info and new
	 * imagepath.
	 */
	public static UserBean EditProfile(String jsessionid, Bitmap thePic) {
		String URL = AppConstants.MAIN_URL
				+ HttpRequester.EDIT_IMAGE.getFileName();
		HttpResponse response;
		InputStreamReader readers;
		String result;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is compressed to JPEG at quality 75 into memory, and the byte array is taken
		// before the stream is closed.
		thePic.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		byte[] data = bos.toByteArray();

		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpPost postRequest = new HttpPost(URL);
		// Created before the upload, so any failure returns a bean with its fields unset rather
		// than null.
		UserBean c = new UserBean();
		try {
			postRequest.setHeader("X-Requested-With", "XMLHttpRequest");
			postRequest.setHeader("Cookie", jsessionid);

			try {
				// The image is sent as a multipart part named imagepath with file name
				// userimage.jpg, in browser-compatible mode.
				ByteArrayBody bab = new ByteArrayBody(data, "userimage.jpg");
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("imagepath", bab);
				postRequest.setEntity(reqEntity);

				response = AppConstants.httpclient.execute(postRequest);
				// The reply is decoded as UTF-8 and its lines are joined without line breaks
				// before parsing.
				readers = new InputStreamReader(response.getEntity()
						.getContent(), "UTF-8");
				BufferedReader reader = new BufferedReader(readers);
				String line;
				StringBuilder s = new StringBuilder();

				while ((line = reader.readLine()) != null) {
					s = s.append(line);
				}
				result = s.toString();
				JSONObject ja;
				ja = new JSONObject(result);

				if (ja.has("success")) {
					c.success = ja.getString("success");
				}
				if (ja.has("info")) {
					c.info = ja.getString("info");
				}
				if (ja.has("imagepath")) {
					c.imagepath = ja.getString("imagepath");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return c;

	}

	/**
	 * Lists the wrong words of the given type from the results array; type is appended to the
	 * query without encoding.
	 */
	public static List<Wrongword> getWrong_WordList(String session, String type) {
		String URL = AppConstants.MAIN_URL
				+ "english/listWrongWord?type=" + type;
		List<Wrongword> ret = new ArrayList<Wrongword>();
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String itemJSONStr = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(itemJSONStr);

			if (jo.has("results")) {
				JSONArray jsonarray = jo.getJSONArray("results");
				int n = jsonarray.length();
				for (int i = 0; i < n; i++) {

					Wrongword c = new Wrongword();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("id")) {
						c.id = jobj.getString("id");
					}

					if (jobj.has("name")) {
						c.name = jobj.getString("name");
					}

					if (jobj.has("meaning")) {
						// Every pair of adjacent single quotes is removed, so it''s becomes its,
						// while a lone quote stays.
						c.meaning = jobj.getString("meaning").replace("''", "");
					}

					if (jobj.has("imageSmall")) {
						c.imageSmall = jobj.getString("imageSmall");
					}

					if (jobj.has("termName")) {
						c.termName = jobj.getString("termName");
					}
					if (jobj.has("skilled")) {
						c.skilled = jobj.getString("skilled");
					}
					if (jobj.has("status")) {
						c.status = jobj.getString("status");
					}
					if (jobj.has("type")) {
						c.type = jobj.getString("type");
					}

					ret.add(c);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return ret;
	}

	/**
	 * Reads the default version, term and unit for the user from the caller's URL, after replacing
	 * the shared client like getlistUnit. The bean is built after the reply parses, so a network
	 * or parse failure returns null.
	 */
	public static LoginBean get_default_VTU(String jsessionid, String url) {
		AppConstants.httpclient = Http.getInstance();
		final String URL = url;
		LoginBean t = null;
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject ja;
			ja = new JSONObject(result);
			t = new LoginBean();

			if (ja.has("termId")) {
				t.termId = ja.getString("termId");
			}
			if (ja.has("versionId")) {
				t.versionId = ja.getString("versionId");
			}
			if (ja.has("unitId")) {
				t.unitId = ja.getString("unitId");
			}
			if (ja.has("success")) {
				t.success = ja.getString("success");
			}
			// The reply key versionTerm is stored in the versionName field.
			if (ja.has("versionTerm")) {
				t.versionName = ja.getString("versionTerm");
			}
			if (ja.has("termName")) {
				t.termName = ja.getString("termName");
			}
			if (ja.has("termCode")) {
				t.termCode = ja.getString("termCode");
			}
			// gradeCategory falls back to 1 when the reply omits it, so every parsed reply sets
			// that field.
			String gradeCategory = "1";
			if (ja.has("gradeCategory")) {
				gradeCategory = ja.getString("gradeCategory");
			}
			t.gradeCategory = gradeCategory;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return t;

	}

	/**
	 * Replaces the shared client, then posts the session both as a form field and as the cookie.
	 */
	public static String logOut(String URL, String jsessionid) {
		AppConstants.httpclient = Http.getInstance();
		String responseStr = null;
		HttpPost httppost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid",
				jsessionid));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			// If building the form entity fails, the catch lets the post go out without a body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// The entity is read to the end, which consumes its stream, and the text is discarded.
			EntityUtils.toString(resEntity).trim();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		// responseStr is never assigned, so the method returns null whatever the outcome and tells
		// the caller nothing about it.
		return responseStr;
	}

	/**
	 * Same flow as logOut with an extra Lang form field carrying the given language; it likewise
	 * returns null in every case.
	 */
	public static String changeLanguage(String URL, String jsessionid,
			String lang) {
		AppConstants.httpclient = Http.getInstance();
		String responseStr = null;
		HttpPost httppost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid",
				jsessionid));
		nameValuePairs.add(new BasicNameValuePair("Lang", lang));
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			EntityUtils.toString(resEntity).trim();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return responseStr;
	}

	/**
	 * Changes the password by posting the old and new passwords as a UTF-8 form. Unlike
	 * change_Name, the session goes only in the Cookie header, not in the form. Returns null on
	 * failure, otherwise a bean with success, info and the session.
	 */
	public static LoginBean change_password(String oldPassword,
			String passwd, String JSESSIONID) {

		// The URL ends in a bare question mark; all parameters travel in the form body.
		String URL = AppConstants.MAIN_URL
				+ "user/editMyPassword?";

		LoginBean c = null;
		HttpPost getMethod = new HttpPost(URL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("passwd", passwd));
		formparams.add(new BasicNameValuePair("oldPassword", oldPassword));

		try {
			getMethod.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", JSESSIONID);
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());

			JSONObject ja;
			ja = new JSONObject(result);

			c = new LoginBean();
			if (ja.has("success")) {
				c.success = ja.getString("success");
			}
			if (ja.has("info")) {
				c.info = ja.getString("info");
			}

			c.session = JSESSIONID;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return c;
	}

	/**
	 * Posts the session, unit id and sequence number with addCardPos set to 1, through the shared
	 * client as it stands. Like logOut, it reads and discards the reply and returns null.
	 */
	public static String postCurCardPos(String url, String jsessionid,
			String uid, String seqNo) {
		String responseStr = null;
		HttpPost httppost = new HttpPost(url);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs
				.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("unitId", uid));
		nameValuePairs.add(new BasicNameValuePair("seqNo", seqNo));
		nameValuePairs.add(new BasicNameValuePair("addCardPos", "1"));// default
																		// 1
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			EntityUtils.toString(resEntity).trim();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return responseStr;
	}

	/**
	 * Parses like getlistword, including the word-type filter, but the caller supplies the full
	 * URL and the array is read from data instead of results.
	 */
	public static List<FlashCardBean> getLessonCardWord(String sessionid,
			String getUrl) {

		List<FlashCardBean> ret = new ArrayList<FlashCardBean>();
		HttpGet getMethod = new HttpGet(getUrl);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", sessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(result);

			if (jo.has("data")) {
				JSONArray jsonarray = jo.getJSONArray("data");
				int n = jsonarray.length();

				for (int i = 0; i < n; i++) {

					FlashCardBean c = new FlashCardBean();
					JSONObject jobj = jsonarray.getJSONObject(i);

					if (jobj.has("id")) {
						c.id = jobj.getString("id");
					}
					if (jobj.has("name")) {
						c.name = jobj.getString("name");
					}

					if (jobj.has("meaning")) {
						c.meaning = jobj.getString("meaning");
					}

					if (jobj.has("example")) {
						c.example = jobj.getString("example");
					}

					if (jobj.has("exampleExplain")) {
						c.exampleExplain = jobj.getString("exampleExplain");
					}
					if (jobj.has("llxWordId")) {
						c.llxWordId = jobj.getString("llxWordId");
					}

					if (jobj.has("llxWordTypes")
							&& !jobj.getString("llxWordTypes").equals("null")) {
						JSONArray numberList = jobj
								.getJSONArray("llxWordTypes");
						List<Integer> llxWordTypes = new ArrayList<Integer>();

						for (int x = 0; x < numberList.length(); x++) {
							int llxWordType = numberList.getInt(x);
							if (llxWordType == 2 || llxWordType == 3
									|| llxWordType == 5 || llxWordType == 6
									|| llxWordType == 7 || llxWordType == 8) {
								llxWordTypes.add(numberList.getInt(x));
							}
						}
						c.llxWordTypes = llxWordTypes;
					}

					if (jobj.has("imagepath")) {
						c.imagepath = jobj.getString("imagepath");
					}

					if (jobj.has("imageSmall")) {
						c.imageSmall = jobj.getString("imageSmall");
					}
					if (jobj.has("audio")) {
						c.audio = jobj.getString("audio");
					}

					if (jobj.has("total")) {
						c.total = jobj.getString("total");
					}
					if (jobj.has("wrong")) {
						c.wrong = jobj.getString("wrong");
					}
					if (jobj.has("correct")) {
						c.correct = jobj.getString("correct");
					}
					if (jobj.has("seqNo")) {
						c.seqNo = jobj.getString("seqNo");
					}

					if (jobj.has("favorite")) {
						c.favorite = jobj.getString("favorite");
					}

					if (jobj.has("paragraph")) {
						c.paragraph = jobj.getString("paragraph");
					}

					if (jobj.has("paragraphExplain")) {
						c.paragraphExplain = jobj.getString("paragraphExplain");
					}

					if (jobj.has("paragraphResource")) {
						c.paragraphResource = jobj
								.getString("paragraphResource");
					}

					if (jobj.has("category")) {
						c.category = jobj.getString("category");
					}

					ret.add(c);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return ret;
	}

	/**
	 * Queries the card position stored for a unit by sending seqNo -1 with addCardPos 1 in the
	 * query.
	 */
	public static List<String> getCurCardPos(String url, String jsessionid,
			String uid) {
		String seqNo = "-1";
		String cardpos = "1";
		String getUrl = url + "?unitId=" + uid + "&seqNo=" + seqNo
				+ "&addCardPos=" + cardpos;
		HttpPost getMethod = new HttpPost(getUrl);
		List<String> resultList = new ArrayList<String>();
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String postResult = EntityUtils.toString(response.getEntity());

			JSONObject ja;
			ja = new JSONObject(postResult);

			// The list has the reply's seqNo as its single element, or stays empty when the key is
			// missing or the request fails.
			if (ja.has("seqNo")) {
				resultList.add(ja.getString("seqNo"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return resultList;
	}

	/**
	 * Fetches one word by id from the caller's URL, with wordId appended to the query.
	 */
	public static FlashCardBean wordDetail(String jsessionid, String url,
			String wordId) {

		String URL = url + "?wordId=" + wordId;
		FlashCardBean c = null;
		HttpPost getMethod = new HttpPost(URL);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jobj1;
			jobj1 = new JSONObject(result);
			// The bean is created after the reply parses: a reply without data gives an empty
			// bean, while a failed request or non-JSON reply gives null.
			c = new FlashCardBean();
			if (jobj1.has("data")) {
				JSONObject jobj = jobj1.getJSONObject("data");
				if (jobj.has("id")) {
					c.id = jobj.getString("id");
				}
				if (jobj.has("name")) {
					c.name = jobj.getString("name");
				}

				if (jobj.has("meaning")) {
					c.meaning = jobj.getString("meaning");
				}

				if (jobj.has("example")) {
					c.example = jobj.getString("example");
				}

				if (jobj.has("exampleExplain")) {
					c.exampleExplain = jobj.getString("exampleExplain");
				}
				if (jobj.has("llxWordId")) {
					c.llxWordId = jobj.getString("llxWordId");
				}
				if (jobj.has("imagepath")) {
					c.imagepath = jobj.getString("imagepath");
				}
				if (jobj.has("imageSmall")) {
					c.imageSmall = jobj.getString("imageSmall");
				}
				if (jobj.has("audio")) {
					c.audio = jobj.getString("audio");
				}
				if (jobj.has("total")) {
					c.total = jobj.getString("total");
				}
				if (jobj.has("wrong")) {
					c.wrong = jobj.getString("wrong");
				}
				if (jobj.has("correct")) {
					c.correct = jobj.getString("correct");
				}
				if (jobj.has("seqNo")) {
					c.seqNo = jobj.getString("seqNo");
				}
				if (jobj.has("favorite")) {
					c.favorite = jobj.getString("favorite");
				}
				if (jobj.has("paragraph")) {
					c.paragraph = jobj.getString("paragraph");
				}
				if (jobj.has("paragraphExplain")) {
					c.paragraphExplain = jobj.getString("paragraphExplain");
				}
				if (jobj.has("paragraphResource")) {
					c.paragraphResource = jobj.getString("paragraphResource");
				}
				if (jobj.has("category")) {
					c.category = jobj.getString("category");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return c;

	}

	/**
	 * Queries a separate host, AppConstants.MEMO_URL, with key as userId and pn as programName,
	 * and sends no Cookie header.
	 */
	public static HashMap<String, String> getUserRecord(final String key,
			final String pn) {

		String url_ = AppConstants.MEMO_URL
				+ "Mintel/servlet/getUserRecord";
		String getUrl = url_ + "?userId=" + key + "&programName=" + pn;
		HashMap<String, String> map = new HashMap<String, String>();

		HttpPost getMethod = new HttpPost(getUrl);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject ja;
			ja = new JSONObject(result);
			// The map holds only the keys the reply has among totalNum, lastQuiz, viewedPer,
			// spent, speed and newNum, so callers must expect missing keys and, on failure, an
			// empty map.
			if (ja.has("totalNum")) {
				map.put("totalNum", ja.getString("totalNum"));
			}
			if (ja.has("lastQuiz")) {
				map.put("lastQuiz", ja.getString("lastQuiz"));
			}
			if (ja.has("viewedPer")) {
				map.put("viewedPer", ja.getString("viewedPer"));
			}
			if (ja.has("spent")) {
				map.put("spent", ja.getString("spent"));
			}
			if (ja.has("speed")) {
				map.put("speed", ja.getString("speed"));
			}
			if (ja.has("newNum")) {
				map.put("newNum", ja.getString("newNum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return map;
	}

	/**
	 * Downloads the resource list from AppConstants.RESOURCE_URL with a DefaultHttpClient of its
	 * own rather than the shared one, and shuts that client's connection manager down on every
	 * return path.
	 */
	public static List<DownloadBean> uploadResource_http() {
		String getUrl = AppConstants.RESOURCE_URL;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(getUrl);

		StringBuilder urlStringBuilder = new StringBuilder(getUrl);
		StringBuilder entityStringBuilder = new StringBuilder();
		HttpGet httpGet = new HttpGet(urlStringBuilder.toString());
		HttpResponse httpResponse = null;
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		try {
			httpResponse = client.execute(httpGet);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null response means execute threw; the list returned is then empty.
		if (httpResponse == null) {
			client.getConnectionManager().shutdown();
			return list;
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		// Any status other than 200 skips parsing and returns the empty list.
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				try {

					// The body is decoded as UTF-8 through an 8192-character buffer and its lines
					// are joined without line breaks.
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent(),
									"UTF-8"), 8192);
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						entityStringBuilder.append(line);
					}

					String str_result = entityStringBuilder.toString();
					// The reply must be a top-level JSON array; each element becomes one
					// DownloadBean with the keys it has.
					JSONArray resultJsonArray = new JSONArray(str_result);
					for (int i = 0; i < resultJsonArray.length(); i++) {
						// An element that is not a JSON object fails this cast, which ends the
						// parse with the beans added so far.
						JSONObject object = (JSONObject) resultJsonArray.get(i);
						DownloadBean downloadBean = new DownloadBean();
						if (object.has("unitid")) {
							downloadBean.unitid = object.getString("unitid");
						}
						if (object.has("unitNo")) {
							downloadBean.unitNo = object.getString("unitNo");
						}
						if (object.has("termId")) {
							downloadBean.termId = object.getString("termId");
						}
						if (object.has("termName")) {
							downloadBean.termName = object.getString("termName");
						}
						if (object.has("versionId")) {
							downloadBean.versionId = object
									.getString("versionId");
						}
						if (object.has("versionName")) {
							downloadBean.versionName = object
									.getString("versionName");
						}
						if (object.has("version")) {
							downloadBean.version = object.getString("version");
						}
						if (object.has("path")) {
							downloadBean.path = object.getString("path");
						}
						if (object.has("size")) {
							downloadBean.size = object.getString("size");
						}
						list.add(downloadBean);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
			return list;
		}
		client.getConnectionManager().shutdown();
		return list;
	}

	/**
	 * 本次使用的开始（启动页或登录进入首页时）：服务器时间和本地时间。本地时间与各处的结束时间一样按
	 * Time_format 取整，时长才不会少算。
	 */
	public static void startAppTime() {
		try {
			// Server time and local time share one try, so a failure fetching or parsing
			// serverTimes leaves both the old server time and the old local start time in place.
			AppConstants.serverStarttime_home = new JSONObject(MyHttpUtils.getTextFromUrl(AppConstants.MAIN_URL + "unlogin/getServerTimes")).getLong("serverTimes");
			SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
			// The start time and OperationendtimeOK are set to the same truncated value at once,
			// so an end time read before any later update equals the start.
			AppConstants.OperationStarttime = AppConstants.OperationendtimeOK = formatter.parse(formatter.format(new Date())).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one usage-time record built from the given times, with unit 0 standing in for a null,
	 * empty or null-text unit id. The reply's success value is read but nothing is done with it.
	 */
	public static void Uploaddata_time(String userId, String moduleId,
			String unitId, long OperationStarttime, long Operationendtime,
			String sessionid, String serverStarttime_home) {

		// A zero start or end time means the span was never measured, so nothing is sent.
		if (OperationStarttime == 0 || Operationendtime == 0)
			return;

		// duration is whole seconds and day is the whole number of days in it; only day above 1
		// stops the upload, so 100000 seconds (day 1) is sent while 172800 seconds (day 2) is not.
		int duration = (int) ((Operationendtime - OperationStarttime) / 1000);
		int day = duration / 3600 / 24;
		if (day > 1)
			return;

		if (serverStarttime_home.equals("0")) // 异常情况，时间为0的时候返回，并不写入数据表；
			return;

		// The server start time must have three fewer digits than the local millisecond start
		// time, as a seconds value does: a 13-digit local value needs a 10-digit server value. A
		// null server time has already thrown at the check above, outside the try.
		if (serverStarttime_home.length() != ((OperationStarttime + "").length() - 3))
			return;

		if (!(unitId == null || unitId.equals("") || unitId.equals("null"))) {
		} else {
			unitId = "0";
		}
		// Appending 000 turns the server start seconds into milliseconds for startTime, while
		// serverStartTime carries the raw seconds; client is fixed at 3 and appVersion comes from
		// AppConstants.
		String URL = AppConstants.MAIN_URL
				+ "tjdate/record?userId=" + userId + "&moduleId="
				+ moduleId + "&unitId=" + unitId + "&startTime="
				+ serverStarttime_home + "000" + "&endTime=" + Operationendtime
				+ "&duration=" + duration + "&client=3&serverStartTime="
				+ serverStarttime_home + "&appVersion=" + AppConstants.appVersion;
		HttpGet getMethod = new HttpGet(URL);
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", sessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(result);
			if (jo.has("success")) {
				String c = jo.getString("success");
				if (c.equals("true")) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

	}

	/**
	 * Uploads one stored ModuleTime row and deletes it from the local table once the server
	 * confirms it; rows that fail the checks are deleted without any request.
	 */
	public static void new_Uploaddata_time(ModuleTime Moduletime,
			String sessionid, Context cnx) {
		String userId = Moduletime.userId;
		String moduleId = Moduletime.moduleId;
		String unitId = Moduletime.unitId;
		String duration = Moduletime.duration;
		String endTime = Moduletime.endTime;
		String serverStarttime = Moduletime.serverStartTime;
		String appVersion = Moduletime.appVersion;

		// Any null or empty field, appVersion included, deletes the row at once.
		if (userId == null || userId.length() <= 0 || moduleId == null
				|| moduleId.length() <= 0 || unitId == null
				|| unitId.length() <= 0 || duration == null
				|| duration.length() <= 0 || endTime == null
				|| endTime.length() <= 0 || serverStarttime == null
				|| serverStarttime.length() <= 0 || appVersion == null
				|| appVersion.length() <= 0) {
			DELE_TABLE_MODULE_TIME(Moduletime, cnx);
			return;
		}
		// A duration that is not a whole number throws NumberFormatException here, before the try,
		// so the row stays and the exception reaches the caller.
		long seconds = Long.parseLong(duration);

		// Only rows with a server start time and durations from 4 to 86399 seconds are sent. Any
		// other row is deleted without uploading it.
		if (serverStarttime.equals("0") || endTime.equals("0") || seconds <= 3
				|| seconds >= 86400) {
			DELE_TABLE_MODULE_TIME(Moduletime, cnx);
			return;
		}

		// Only the literal text null is mapped to unit 0; an empty unit id was already rejected
		// above.
		if (unitId.equals("null")) {
			unitId = "0";
		}

		String URL = AppConstants.MAIN_URL
				+ "tjdate/record?userId=" + userId + "&moduleId="
				+ moduleId + "&unitId=" + unitId + "&startTime="
				+ serverStarttime + "000" + "&endTime=" + endTime
				+ "&duration=" + duration + "&client=3&serverStartTime="
				+ serverStarttime + "&appVersion=" + appVersion;
		HttpGet getMethod = new HttpGet(URL);
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", sessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jo = new JSONObject(result);
			if (jo.has("success")) {
				String c = jo.getString("success");
				if (c.equals("true")) {
					// The row is deleted only on an explicit true; a false reply, a missing key or
					// any exception keeps it in the table.
					DELE_TABLE_MODULE_TIME(Moduletime, cnx);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

	}

	/**
	 * Opens the DBHelper singleton, deletes the row matching the given ModuleTime and closes it
	 * again, in that order; an exception from the delete propagates to the caller.
	 */
	public static void DELE_TABLE_MODULE_TIME(ModuleTime Moduletime,
			Context cnx) {
		DBHelper db = DBHelper.getInstance(cnx);
		db.open();
		db.DELE_TABLE_MODULE_TIME(Moduletime);
		db.close();
	}

	/**
	 * Posts to the given URL and returns the reply's success value as text, or null when the key
	 * is absent or the request or parse fails.
	 */
	public static String Choose_Picture(String url, String jsessionid) {

		String c = null;
		HttpPost getMethod = new HttpPost(url);

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);

			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jobj1;
			jobj1 = new JSONObject(result);

			if (jobj1.has("success")) {
				c = jobj1.getString("success");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return c;

	}

	public static void LoginLog(String content, String jsessionid) {
		// 登陆日志
		String URL = AppConstants.MAIN_URL + "superadmin/superadminLoginLog";
		HttpResponse response;

		HttpPost getMethod = new HttpPost(URL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// content is added only when it is non-null and non-empty, while saLogInfo is always sent
		// as 3.
		if (content != null && content.length() > 0)
			formparams.add(new BasicNameValuePair("content", content));
		formparams.add(new BasicNameValuePair("saLogInfo", "3"));

		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));

			response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			// The reply is parsed but not used, so a non-JSON reply only prints a stack trace and
			// the caller learns nothing of the result.
			JSONObject ja = new JSONObject(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the user's mission card from the data object of the reply, after writing the raw reply
	 * to the log.
	 */
	public static MissionUserCardByUserId MissionUserCardByUserId(String url,
			String jsessionid) {
		HttpResponse response;
		HttpPost getMethod = new HttpPost(url);
		MissionUserCardByUserId missionUserCardByUserIdList = null;
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			PublicMethods.Log("manman", result);

			JSONObject jobj1;
			jobj1 = new JSONObject(result);

			if (jobj1.has("data")) {

				// The bean exists only when data is present, so a reply without data, or a failure
				// before this point, returns null; a later failure returns the bean partly filled.
				missionUserCardByUserIdList = new MissionUserCardByUserId();
				JSONObject jobj = jobj1.getJSONObject("data");
				if (jobj.has("tempName")) {
					missionUserCardByUserIdList.tempName = jobj
							.getString("tempName");
				}
				if (jobj.has("currentProgress")) {
					missionUserCardByUserIdList.currentProgress = jobj
							.getString("currentProgress");
				}

				if (jobj.has("countNum")) {
					missionUserCardByUserIdList.countNum = jobj
							.getString("countNum");
				}
				if (jobj.has("lessonNum")) {
					missionUserCardByUserIdList.lessonNum = jobj
							.getString("lessonNum");
				}
				if (jobj.has("starNumTotal")) {
					missionUserCardByUserIdList.starNumTotal = jobj
							.getString("starNumTotal");
				}
				if (jobj.has("overstockNum")) {
					missionUserCardByUserIdList.overstockNum = jobj
							.getString("overstockNum");
				}
				if (jobj.has("currentMissionId")) {
					missionUserCardByUserIdList.currentMissionId = jobj
							.getString("currentMissionId");
				}
				if (jobj.has("finishNum")) {
					missionUserCardByUserIdList.finishNum = jobj
							.getString("finishNum");
				}
				if (jobj.has("planFinishDate")) {
					missionUserCardByUserIdList.planFinishDate = jobj
							.getString("planFinishDate");
				}
				if (jobj.has("finishDate")) {
					missionUserCardByUserIdList.finishDate = jobj
							.getString("finishDate");
				}
				if (jobj.has("cardName")) {
					missionUserCardByUserIdList.cardName = jobj
							.getString("cardName");
				}
				if (jobj.has("cardStarNum")) {
					missionUserCardByUserIdList.cardStarNum = jobj
							.getString("cardStarNum");
				}
				if (jobj.has("cardOrderNum")) {
					missionUserCardByUserIdList.cardOrderNum = jobj
							.getString("cardOrderNum");
				}
				if (jobj.has("currentOrderNum")) {
					missionUserCardByUserIdList.currentOrderNum = jobj
							.getString("currentOrderNum");
				}
				if (jobj.has("errorReviewNum")) {
					missionUserCardByUserIdList.errorReviewNum = jobj
							.getString("errorReviewNum");
				}
				if (jobj.has("errorTaskNum")) {
					missionUserCardByUserIdList.errorTaskNum = jobj
							.getString("errorTaskNum");
				}
				if (jobj.has("errorWordTotal")) {
					missionUserCardByUserIdList.errorWordTotal = jobj
							.getString("errorWordTotal");
				}
				if (jobj.has("nowDate")) {
					missionUserCardByUserIdList.nowDate = jobj
							.getString("nowDate");
				}

				// record is parsed only when its text is non-empty and not null; a JSON null reads
				// back as the text null and leaves records unset.
				if (jobj.has("record")) {
					if (jobj.getString("record") != null
							&& jobj.getString("record").length() > 0
							&& !jobj.getString("record").equals("null")) {
						List<record_> recordList = new ArrayList<record_>();
						JSONArray ja = jobj.getJSONArray("record");
						int n = ja.length();
						for (int i = 0; i < n; i++) {
							record_ c = new record_();
							JSONObject jobja = ja.getJSONObject(i);

							if (jobja.has("id")) {
								c.id = jobja.getString("id");
							}

							if (jobja.has("tempId")) {
								c.tempId = jobja.getString("tempId");
							}
							if (jobja.has("name")) {
								c.name = jobja.getString("name");
							}
							if (jobja.has("days")) {
								c.days = jobja.getString("days");
							}
							if (jobja.has("type")) {
								c.type = jobja.getString("type");
							}
							if (jobja.has("category")) {
								c.category = jobja.getString("category");
							}
							if (jobja.has("versionId")) {
								c.versionId = jobja.getString("versionId");
							}
							if (jobja.has("termId")) {
								c.termId = jobja.getString("termId");
							}
							if (jobja.has("unitId")) {
								c.unitId = jobja.getString("unitId");
							}
							if (jobja.has("planCount")) {
								c.planCount = jobja.getString("planCount");
							}
							if (jobja.has("createTime")) {
								c.createTime = jobja.getString("createTime");
							}
							if (jobja.has("updateTime")) {
								c.updateTime = jobja.getString("updateTime");
							}
							if (jobja.has("orderNum")) {
								c.orderNum = jobja.getString("orderNum");
							}
							if (jobja.has("unitName")) {
								c.unitName = jobja.getString("unitName");
							}
							if (jobja.has("versionName")) {
								c.versionName = jobja.getString("versionName");
							}
							if (jobja.has("termName")) {
								c.termName = jobja.getString("termName");
							}
							if (jobja.has("termEnName")) {
								c.termEnName = jobja.getString("termEnName");
							}
							if (jobja.has("typeName")) {
								c.typeName = jobja.getString("typeName");
							}
							if (jobja.has("userId")) {
								c.userId = jobja.getString("userId");
							}
							if (jobja.has("unitIdGroup")) {
								c.unitIdGroup = jobja.getString("unitIdGroup");
							}
							if (jobja.has("isFinish")) {
								c.isFinish = jobja.getString("isFinish");
							}
							if (jobja.has("isLock")) {
								c.isLock = jobja.getString("isLock");
							}
							if (jobja.has("progress")) {
								c.progress = jobja.getString("progress");
							}
							if (jobja.has("starNum")) {
								c.starNum = jobja.getString("starNum");
							}
							if (jobja.has("accuracy")) {
								c.accuracy = jobja.getString("accuracy");
							}
							if (jobja.has("moduleType")) {
								c.moduleType = jobja.getString("moduleType");
							}

							if (jobja.has("pushRecordId")) {
								c.pushRecordId = jobja.getString("pushRecordId");
							}
							if (jobja.has("lisExamId")) {
								c.lisExamId = jobja.getString("lisExamId");
							}
							if (jobja.has("islookanswer")) {
								c.islookanswer = jobja.getString("islookanswer");
							}
							if (jobja.has("lessonNum")) {
								c.lessonNum = jobja.getString("lessonNum");
							}

							recordList.add(c);
						}
						// records is assigned only after every element has parsed, so a failure
						// part way through the array leaves it unset while the scalar fields above
						// stay filled.
						missionUserCardByUserIdList.records = recordList;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return missionUserCardByUserIdList;
	}

	/**
	 * Here data is an array; each element becomes a record_ with the progress, order, lesson,
	 * star, finish, lock, type and accuracy fields it has. The list is empty when data is absent
	 * or the request fails, and partly filled when an element fails.
	 */
	public static List<record_> getMissionUserCardInfoListByUserId(String url,
			String jsessionid) {
		HttpResponse response;
		HttpPost getMethod = new HttpPost(url);
		List<record_> records = new ArrayList<record_>();
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());

			JSONObject jobj1;
			jobj1 = new JSONObject(result);

			if (jobj1.has("data")) {
				JSONArray ja = jobj1.getJSONArray("data");
				int n = ja.length();
				for (int i = 0; i < n; i++) {
					record_ c = new record_();
					JSONObject jobja = ja.getJSONObject(i);

					if (jobja.has("progress")) {
						c.progress = jobja.getString("progress");
					}

					if (jobja.has("orderNum")) {
						c.orderNum = jobja.getString("orderNum");
					}
					if (jobja.has("typeName")) {
						c.typeName = jobja.getString("typeName");
					}
					if (jobja.has("unitName")) {
						c.unitName = jobja.getString("unitName");
					}

					if (jobja.has("lessonNo")) {
						c.lessonNo = jobja.getString("lessonNo");
					}

					if (jobja.has("starNum")) {
						c.starNum = jobja.getString("starNum");
					}

					if (jobja.has("isFinish")) {
						c.isFinish = jobja.getString("isFinish");
					}

					if (jobja.has("isLock")) {
						c.isLock = jobja.getString("isLock");
					}
					if (jobja.has("type")) {
						c.type = jobja.getString("type");
					}
					if (jobja.has("currentMissionOrderNum")) {
						c.currentMissionOrderNum = jobja
								.getString("currentMissionOrderNum");
					}
					if (jobja.has("accuracy")) {
						c.accuracy = jobja.getString("accuracy");
					}
					if (jobja.has("starNumTotal")) {
						c.starNumTotal = jobja.getString("starNumTotal");
					}
					records.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * Reads the error counts, openCourseDate and cardCountNum from the top level of the reply, not
	 * from a data object.
	 */
	public static MissionUserCardByUserId UserCardErrorInfoByUserId(String url,
			String jsessionid) {
		HttpResponse response;
		HttpPost getMethod = new HttpPost(url);
		MissionUserCardByUserId missionUserCardByUserIdList = null;
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());

			JSONObject jobj = new JSONObject(result);
			// The bean exists once the reply parses, so only a network or parse failure returns
			// null.
			missionUserCardByUserIdList = new MissionUserCardByUserId();
			if (jobj.has("errorReviewNum")) {
				missionUserCardByUserIdList.errorReviewNum = jobj
						.getString("errorReviewNum");
			}
			if (jobj.has("errorWordTotal")) {
				missionUserCardByUserIdList.errorWordTotal = jobj
						.getString("errorWordTotal");
			}
			if (jobj.has("errorTaskNum")) {
				missionUserCardByUserIdList.errorTaskNum = jobj
						.getString("errorTaskNum");
			}
			if (jobj.has("openCourseDate")) {
				missionUserCardByUserIdList.openCourseDate = jobj
						.getString("openCourseDate");
			}
			if (jobj.has("cardCountNum")) {
				missionUserCardByUserIdList.cardCountNum = jobj
						.getString("cardCountNum");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return missionUserCardByUserIdList;
	}

	/**
	 * Returns topScore, totalWord and trueTotal in that order, each only when present, so indexes
	 * shift: without topScore, totalWord is at index 0. The list is empty on failure.
	 */
	public static List<String> UserLearnTopInfo(String url, String jsessionid) {
		HttpResponse response;
		HttpPost getMethod = new HttpPost(url);
		List<String> list = new ArrayList<String>();
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());

			JSONObject jobj = new JSONObject(result);
			if (jobj.has("topScore")) {
				list.add(jobj.getString("topScore"));
			}
			if (jobj.has("totalWord")) {
				list.add(jobj.getString("totalWord"));
			}
			if (jobj.has("trueTotal")) {
				list.add(jobj.getString("trueTotal"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
