/*
 * Backend replacement, memory-engine area: a version's terms, the memory engine (MEMO_URL) for a term's words
 * (pre-test and word pages, the master-words page, saving a page session, the user's record) and the coin
 * award for a completed term. A user's memory state per term: {viewed:[word ids], lastQuiz, spent (seconds),
 * received}; the pages gather into a page session (cookie MEMOID) that the save page stores.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Memory {
	private static final String PAGES = "Mintel/memoryphone/";
	private final BackendServer s;
	/** page session id -> {user, termId, viewed, quiz, start} */
	private final Map<String, JSONObject> pageSessions = new ConcurrentHashMap<>();

	Memory(BackendServer s) throws Exception {
		this.s = s;
		s.auth("english/listTerm", r -> {
			JSONArray out = new JSONArray();
			JSONObject v = s.find("version", r.p("versionId", ""));
			JSONArray ts = v == null ? new JSONArray() : v.getJSONArray("terms");
			for (int i = 0; i < ts.length(); i++) {
				JSONObject t = ts.getJSONObject(i);
				out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
						.put("description", t.optString("description")));
			}
			return new JSONObject().put("results", out);
		});
		s.open("Mintel/servlet/getUserRecord", r -> {
			JSONObject u = byLicense(r.p("userId", "")), t = term(r.p("programName", ""));
			if (u == null || t == null) {
				return new JSONObject();
			}
			JSONObject st = state(u, t.getString("id"));
			int total = words(t).size(), viewed = st.getJSONArray("viewed").length();
			long spent = st.getLong("spent");
			return new JSONObject().put("totalNum", "" + total).put("viewedPer", "" + viewed * 100 / total)
					.put("lastQuiz", st.getString("lastQuiz")).put("spent", spent / 3600 + ":" + spent % 3600 / 60)
					.put("speed", "" + (spent == 0 ? 0 : viewed * 3600 / spent)).put("newNum", "" + viewed);
		});
		// the pre-test, then the term's words one by one; quiz=1 takes the pre-test, seen=<word id> marks a word viewed
		s.open(PAGES + "alert-pre-test.jsp", r -> {
			JSONObject u = byLicense(r.p("userId", "")), t = term(r.p("programName", ""));
			if (u == null || t == null) {
				return null;
			}
			JSONObject ps = pageSession(r, u, t), st = state(u, t.getString("id"));
			List<JSONObject> ws = words(t);
			String self = PAGES + "alert-pre-test.jsp?userId=" + r.p("userId") + "&programName=" + r.p("programName");
			if ("1".equals(r.p("quiz"))) {
				ps.put("quiz", true);
			}
			for (JSONObject w : ws) {
				if (w.getString("id").equals(r.p("seen"))) {
					ps.getJSONArray("viewed").put(w.getString("id"));
				}
			}
			StringBuilder b = new StringBuilder("<html><body><h3>" + t.getString("name") + "</h3>");
			if (!ps.getBoolean("quiz") && st.getString("lastQuiz").isEmpty()) {
				b.append("<p>Pre-test</p><ol>");
				for (JSONObject w : ws) {
					b.append("<li>").append(w.getString("name")).append("</li>");
				}
				return b.append("</ol><a href=\"/").append(self).append("&quiz=1\">完成测试</a></body></html>").toString();
			}
			for (JSONObject w : ws) {
				if (!has(st.getJSONArray("viewed"), w.getString("id")) && !has(ps.getJSONArray("viewed"), w.getString("id"))) {
					return b.append("<img src=\"/images/").append(w.getString("name")).append(".png\"><h2>")
							.append(w.getString("name")).append("</h2><p>").append(w.getString("meaning"))
							.append("</p><a href=\"/").append(self).append("&seen=").append(w.getString("id"))
							.append("\">下一个</a></body></html>").toString();
				}
			}
			return b.append("<p>本学期单词已全部学习</p></body></html>").toString();
		});
		// the words the user has viewed; missing (404) while there are none
		s.open(PAGES + "WordDisplay.jsp", r -> {
			JSONObject u = byLicense(r.p("username", "")), t = term(r.p("program", ""));
			JSONArray viewed = u == null || t == null ? new JSONArray() : state(u, t.getString("id")).getJSONArray("viewed");
			if (viewed.length() == 0) {
				return null;
			}
			if (!"HEAD".equals(r.method)) {
				pageSession(r, u, t);
			}
			StringBuilder b = new StringBuilder("<html><body><h3>" + t.getString("name") + "</h3><ul>");
			for (JSONObject w : words(t)) {
				if (has(viewed, w.getString("id"))) {
					b.append("<li>").append(w.getString("name")).append(" ").append(w.getString("meaning")).append("</li>");
				}
			}
			return b.append("</ul></body></html>").toString();
		});
		// stores the page session: viewed words, the pre-test's time, the time spent
		s.open(PAGES + "phone-savesession.jsp", r -> {
			JSONObject ps = pageSessions.remove(cookie(r));
			if (ps != null) {
				JSONObject st = state(s.users.get(ps.getString("user")), ps.getString("termId"));
				JSONArray pv = ps.getJSONArray("viewed");
				for (int i = 0; i < pv.length(); i++) {
					if (!has(st.getJSONArray("viewed"), pv.getString(i))) {
						st.getJSONArray("viewed").put(pv.getString(i));
					}
				}
				if (ps.getBoolean("quiz")) {
					st.put("lastQuiz", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				}
				st.put("spent", st.getLong("spent") + (System.currentTimeMillis() - ps.getLong("start")) / 1000);
			}
			return "<html><body><p>" + (ps == null ? "无需保存" : "已保存") + "</p></body></html>";
		});
		s.auth("achievement/isReceive", r -> new JSONObject().put("success", "true")
				.put("isReceive", state(r.user, r.p("termId", "")).getBoolean("received") ? "1" : "0"));
		// coins once per term, only when each word is viewed and the pre-test taken: five per word
		s.auth("achievement/addCoinsForMintel", r -> {
			JSONObject t = s.find("term", r.p("termId", ""));
			if (t == null) {
				return new JSONObject().put("success", "false");
			}
			JSONObject st = state(r.user, t.getString("id"));
			int total = words(t).size();
			if (st.getBoolean("received") || st.getString("lastQuiz").isEmpty() || st.getJSONArray("viewed").length() < total) {
				return new JSONObject().put("success", "false");
			}
			st.put("received", true);
			r.user.put("coins", r.user.optInt("coins") + total * 5);
			return new JSONObject().put("success", "true");
		});
	}

	/** The user's memory state for a term. */
	static JSONObject state(JSONObject user, String termId) throws Exception {
		if (!user.has("memory")) {
			user.put("memory", new JSONObject());
		}
		JSONObject all = user.getJSONObject("memory");
		if (!all.has(termId)) {
			all.put(termId, new JSONObject().put("viewed", new JSONArray()).put("lastQuiz", "").put("spent", 0L)
					.put("received", false));
		}
		return all.getJSONObject(termId);
	}

	private JSONObject byLicense(String key) {
		for (JSONObject u : s.users.values()) {
			if (u.optString("licenseKey").equals(key)) {
				return u;
			}
		}
		return null;
	}

	/** The term a program name (the term's code, the plan's termEnName) stands for, or null. */
	private JSONObject term(String program) throws Exception {
		JSONArray vs = s.seed.getJSONArray("versions");
		for (int i = 0; i < vs.length(); i++) {
			JSONArray ts = vs.getJSONObject(i).getJSONArray("terms");
			for (int j = 0; j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				if (t.optString("code").equals(program)) {
					return t;
				}
			}
		}
		return null;
	}

	private static List<JSONObject> words(JSONObject term) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray us = term.getJSONArray("units");
		for (int i = 0; i < us.length(); i++) {
			JSONArray ws = us.getJSONObject(i).getJSONArray("words");
			for (int j = 0; j < ws.length(); j++) {
				out.add(ws.getJSONObject(j));
			}
		}
		return out;
	}

	private static boolean has(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}

	private static String cookie(BackendServer.Req r) {
		String c = r.exchange.getRequestHeaders().getFirst("Cookie");
		return c == null || !c.contains("MEMOID=") ? "" : c.substring(c.indexOf("MEMOID=") + 7).split(";")[0].trim();
	}

	/** The page session the cookie names for this user and term, else a new one (sent as cookie MEMOID). */
	private JSONObject pageSession(BackendServer.Req r, JSONObject u, JSONObject t) throws Exception {
		JSONObject ps = pageSessions.get(cookie(r));
		if (ps != null && ps.getString("user").equals(u.getString("username")) && ps.getString("termId").equals(t.getString("id"))) {
			return ps;
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		ps = new JSONObject().put("user", u.getString("username")).put("termId", t.getString("id"))
				.put("viewed", new JSONArray()).put("quiz", false).put("start", System.currentTimeMillis());
		pageSessions.put(id, ps);
		r.exchange.getResponseHeaders().add("Set-Cookie", "MEMOID=" + id + "; Path=/");
		return ps;
	}
}
