/*
 * Backend replacement, accounts area: server directory, app version info, login and sessions, the user,
 * default course, password, profile, avatar, phone binding (the code is printed here in place of an SMS),
 * language, logout, server time, the study-time log and the deadline push check.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	/** phone number -> last code sent */
	final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();

	Accounts(BackendServer s) throws Exception {
		s.open("global/loadGlobalByName", r -> {
			String b = BackendServer.base(r);
			JSONArray d = new JSONArray();
			d.put(entry("01", "main", b, b));
			d.put(entry("ZYFB", "resources", b + "resource/listPacks", b));
			d.put(entry("CHJS", "vbcp", b, b));
			d.put(entry("GXDZC", "update", b + "app/version.json", b));
			d.put(entry("WYPGD", "weiyupian", b, b));
			return new JSONObject().put("success", "true").put("data", d);
		});
		s.open("userQuery/loadUserByName", r -> {
			JSONObject q = new JSONObject(r.p("data", "{}"));
			JSONObject u = s.users.get(q.optString("userName"));
			// an unknown name has no server: the app then says there is no such user
			JSONObject res = u == null ? new JSONObject()
					: new JSONObject().put("serverCode", u.getString("serverCode")).put("userFrom", u.getString("userFrom"));
			return new JSONObject().put("results", res);
		});
		s.open("app/version.json", r -> {
			JSONObject a = s.seed.getJSONObject("app");
			return new JSONObject().put("version", a.getInt("version")).put("updateflg", "1")
					.put("size", a.getString("size")).put("server", "0").put("note", a.getString("note"))
					.put("url", BackendServer.base(r) + "app/app.apk").put("server_msg", "")
					.put("AndroidUpdateVersion", a.getInt("AndroidUpdateVersion"));
		});
		s.open("login", r -> {
			JSONObject u = s.users.get(r.p("j_username", ""));
			if (u == null || !u.getString("password").equals(r.p("j_password"))) {
				return new JSONObject().put("success", "false").put("info", "0");
			}
			String sid = s.newSession(u.getString("username"));
			u.remove("relogin");
			r.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
			// the licence check: this stand-in never grants a licence ("1" = authorisation expired)
			return new JSONObject().put("success", "true").put("info", "1");
		});
		// a user marked "relogin" (the server wants its sessions to log in again) gets that answer until the next login
		s.auth("user/loadUser", r -> r.user.optBoolean("relogin") ? new JSONObject().put("success", "relogin")
				: new JSONObject().put("success", "true").put("data", userData(r.user)));
		s.auth("english/getDetaultVTU", r -> {
			JSONObject v = s.find("version", r.user.getString("versionId"));
			JSONObject t = s.find("term", r.user.getString("termId"));
			return new JSONObject().put("success", "true").put("versionId", v.getString("id"))
					.put("termId", t.getString("id")).put("unitId", r.user.getString("unitId"))
					.put("versionTerm", v.getString("name")).put("termName", t.getString("name"))
					.put("termCode", t.getString("code")).put("gradeCategory", "1");
		});
		s.auth("user/editMyPassword", r -> {
			if (!r.user.getString("password").equals(r.p("oldPassword"))) {
				return result("false", "原密码错误");
			}
			r.user.put("password", r.p("passwd"));
			return result("true", "修改成功");
		});
		s.auth("user/editProfile", r -> {
			r.user.put("realName", r.p("realName", r.user.getString("realName")));
			return result("true", "修改成功");
		});
		s.auth("user/updateUserImage", r -> {
			r.user.put("imagepath", r.p("imageUrl", r.user.getString("imagepath")));
			return new JSONObject().put("success", "true");
		});
		s.auth("userSetting/updateLang", r -> {
			r.user.put("lang", r.p("Lang", ""));
			return new JSONObject().put("success", "true");
		});
		s.auth("logoutApp", r -> {
			s.sessions.remove(r.sessionId);
			return new JSONObject().put("success", "true");
		});
		s.open("signup/registerPhoneVerification", r -> {
			String phone = r.p("phoneNumber", "");
			if (!phone.matches("1\\d{10}")) {
				return new JSONObject().put("isSuccess", "0").put("message", "手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("SMS to " + phone + ": verification code " + code);
			return new JSONObject().put("isSuccess", "1").put("message", "验证码已发送");
		});
		s.auth("user/editMyPhone", r -> {
			String phone = r.p("phoneNumber", "");
			String code = codes.get(phone);
			if (code == null || !code.equals(r.p("code"))) {
				return new JSONObject().put("success", "false").put("message", "验证码错误");
			}
			codes.remove(phone);
			r.user.put("phone", phone);
			return new JSONObject().put("success", "true").put("message", "绑定成功");
		});
		s.open("unlogin/getServerTimes", r -> new JSONObject().put("serverTimes", System.currentTimeMillis() / 1000));
		s.auth("tjdate/record", r -> {
			JSONObject row = new JSONObject();
			for (String k : new String[]{"userId", "moduleId", "unitId", "startTime", "endTime", "duration",
					"serverStartTime", "appVersion", "client"}) {
				row.put(k, r.p(k, ""));
			}
			if (!r.user.has("timeLog")) {
				r.user.put("timeLog", new JSONArray());
			}
			r.user.getJSONArray("timeLog").put(row);
			return new JSONObject().put("success", "true");
		});
		// "1" when the user's deadline (ms, user field "deadline") is less than a day away and a plan task is unfinished
		s.auth("mission/pushMessageState", r -> {
			long left = r.user.optLong("deadline", 0) - System.currentTimeMillis();
			boolean open = false;
			for (JSONObject t : s.progress.tasks()) {
				open |= !s.progress.state(r.user, t.getString("id")).getBoolean("finished");
			}
			return new JSONObject().put("status", open && left > 0 && left < 24L * 3600 * 1000 ? "1" : "0");
		});
	}

	static JSONObject entry(String gkey, String name, String value, String engineUrl) throws Exception {
		return new JSONObject().put("gkey", gkey).put("name", name).put("value", value).put("engineUrl", engineUrl);
	}

	static JSONObject result(String success, String info) throws Exception {
		return new JSONObject().put("success", success).put("info", info);
	}

	/** The user as user/loadUser reports it; countStudyTime sums the durations the time log received. */
	static JSONObject userData(JSONObject u) throws Exception {
		JSONObject d = new JSONObject();
		for (String k : new String[]{"id", "userId", "username", "realName", "phone", "role", "imagepath", "email",
				"birthday", "sex", "description", "licenseKey", "validityDays"}) {
			d.put(k, u.optString(k, ""));
		}
		long total = 0;
		JSONArray log = u.optJSONArray("timeLog");
		for (int i = 0; log != null && i < log.length(); i++) {
			try {
				total += Long.parseLong(log.getJSONObject(i).getString("duration"));
			} catch (NumberFormatException ignored) {
			}
		}
		return d.put("countStudyTime", String.valueOf(total));
	}
}
