/*
 * Backend replacement, course-plan area: the home screen's course card (one lesson of the seed plan with the
 * user's task states from Progress), the plan's lessons, the wrong-word gate counts (WrongWords' review task of
 * the day), a task's best score, the reported app version, the location log, and the H5 word game's version info
 * and package (built from the bundled page, stubs/h5/h5/index.html, and the version in seed-course.json).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoursePlan {
	private final BackendServer s;
	private final JSONObject h5;

	CoursePlan(BackendServer s) throws Exception {
		this.s = s;
		h5 = new JSONObject(new String(Files.readAllBytes(BackendServer.HOME.resolve("seed-course.json")),
				StandardCharsets.UTF_8)).getJSONObject("h5");
		// orderNum (query) picks the lesson; without it, the lesson in progress
		s.auth("user/getMissionUserCardByUserId", r -> {
			JSONArray ls = s.progress.lessons();
			int current = current(r.user), n = Integer.parseInt(r.p("orderNum", "" + current));
			LocalDate start = LocalDate.parse(start(r.user));
			int days = Integer.parseInt(s.seed.getJSONObject("plan").getString("days")) / ls.length();
			JSONObject d = new JSONObject().put("countNum", "" + ls.length()).put("currentOrderNum", "" + current)
					.put("lessonNum", "" + n).put("tempName", s.seed.getJSONObject("plan").getString("tempName"))
					.put("nowDate", LocalDate.now().toString());
			if (n >= 1 && n <= ls.length()) {
				JSONObject l = ls.getJSONObject(n - 1);
				JSONArray rec = new JSONArray();
				for (JSONObject t : tasks(l)) {
					rec.put(record(r.user, l, t));
				}
				d.put("cardName", l.getString("cardName")).put("cardOrderNum", "" + n).put("record", rec)
						.put("planFinishDate", start.plusDays((long) days * n).toString());
			}
			return new JSONObject().put("success", "true").put("data", d);
		});
		s.auth("user/getMissionUserCardInfoListByUserId", r -> {
			JSONArray ls = s.progress.lessons(), d = new JSONArray();
			for (int i = 0; i < ls.length(); i++) {
				JSONObject l = ls.getJSONObject(i);
				int stars = 0, total = 0;
				for (JSONObject t : tasks(l)) {
					stars += s.progress.state(r.user, t.getString("id")).getInt("stars");
					total += t.getString("type").equals("8") ? 4 : 3;
				}
				d.put(new JSONObject().put("orderNum", l.getString("orderNum")).put("lessonNo", l.getString("orderNum"))
						.put("unitName", s.find("unit", l.getString("unitId")).getString("name"))
						.put("starNum", "" + stars).put("starNumTotal", "" + total)
						.put("isFinish", finished(r.user, l) ? "1" : "0").put("isLock", open(r.user, l) ? "1" : "0")
						.put("currentMissionOrderNum", "" + current(r.user)));
			}
			return new JSONObject().put("success", "true").put("data", d);
		});
		// the gate: today's wrong-word review task and the answers given to it; a plan opened today is "new"
		s.auth("user/getUserCardErrorInfoByUserId", r -> {
			JSONObject t = WrongWords.today(s, r.user);
			String start = start(r.user);
			return new JSONObject().put("success", "true").put("errorTaskNum", "" + t.getInt("task"))
					.put("errorReviewNum", "" + Math.min(t.getInt("reviews"), t.getInt("task")))
					.put("errorWordTotal", "" + s.progress.wrongWords(r.user).size())
					.put("openCourseDate", start.equals(LocalDate.now().toString()) ? "" : start)
					.put("cardCountNum", "" + s.progress.lessons().length());
		});
		s.auth("user/getUserLearnTopInfo", r -> {
			JSONObject t = s.progress.taskFor(r.p("unitId", ""), r.p("type", ""));
			JSONObject u = s.find("unit", r.p("unitId", ""));
			int best = t == null ? 0 : s.progress.state(r.user, t.getString("id")).getInt("best");
			int words = u == null ? 0 : u.getJSONArray("words").length();
			return new JSONObject().put("topScore", "" + best).put("totalWord", "" + words)
					.put("trueTotal", "" + Math.round(words * best / 100.0));
		});
		s.auth("user/updateUserVersion", r -> {
			r.user.put("appVersion", r.p("version", "")).put("system", r.p("system", ""));
			return new JSONObject().put("success", "true");
		});
		s.auth("superadmin/superadminLoginLog", r -> {
			if (!r.user.has("loginLog")) {
				r.user.put("loginLog", new JSONArray());
			}
			r.user.getJSONArray("loginLog").put(new JSONObject().put("content", r.p("content", ""))
					.put("saLogInfo", r.p("saLogInfo", "")).put("time", System.currentTimeMillis()));
			return new JSONObject().put("success", "true");
		});
		// one package holds every file, so it serves as the single, multi-version and whole update; sizes in KB
		s.open("apph5/updataCClientConfig.json", r -> {
			String url = BackendServer.base(r) + "apph5/h5.zip", kb = "" + h5zip().length / 1024.0;
			return new JSONObject().put("version", h5.getInt("version")).put("single", url).put("mutable", url)
					.put("whole", url).put("singleSize", kb).put("mutableSize", kb).put("wholeSize", kb);
		});
		s.open("apph5/h5.zip", r -> h5zip());
	}

	private byte[] h5zip() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("h5/index.html"));
			z.write(Files.readAllBytes(BackendServer.HOME.resolveSibling("h5/h5/index.html")));
			z.putNextEntry(new ZipEntry("h5/updataCClientConfig.json"));
			z.write(new JSONObject().put("version", h5.getInt("version")).put("quiziiVersion", h5.getInt("quiziiVersion"))
					.toString().getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	/** The day the user's plan opened (the first day the plan was asked for). */
	private static String start(JSONObject user) throws Exception {
		if (!user.has("planStart")) {
			user.put("planStart", LocalDate.now().toString());
		}
		return user.getString("planStart");
	}

	/** The orderNum of the first lesson with an unfinished task, or of the last lesson when all are done. */
	private int current(JSONObject user) throws Exception {
		JSONArray ls = s.progress.lessons();
		for (int i = 0; i < ls.length(); i++) {
			if (!finished(user, ls.getJSONObject(i))) {
				return i + 1;
			}
		}
		return ls.length();
	}

	private java.util.List<JSONObject> tasks(JSONObject lesson) throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (JSONObject t : s.progress.tasks()) {
			if (t.getString("orderNum").equals(lesson.getString("orderNum"))) {
				out.add(t);
			}
		}
		return out;
	}

	private boolean finished(JSONObject user, JSONObject lesson) throws Exception {
		for (JSONObject t : tasks(lesson)) {
			if (!s.progress.state(user, t.getString("id")).getBoolean("finished")) {
				return false;
			}
		}
		return true;
	}

	/** isLock "1" as the app reads it: every task of the lesson is open to the user. */
	private boolean open(JSONObject user, JSONObject lesson) throws Exception {
		for (JSONObject t : tasks(lesson)) {
			if (!s.progress.state(user, t.getString("id")).getBoolean("unlocked")) {
				return false;
			}
		}
		return true;
	}

	private JSONObject record(JSONObject user, JSONObject lesson, JSONObject t) throws Exception {
		JSONObject st = s.progress.state(user, t.getString("id"));
		JSONObject rec = new JSONObject().put("id", t.getString("id")).put("type", t.getString("type"))
				.put("typeName", t.getString("typeName")).put("orderNum", lesson.getString("orderNum"))
				.put("lessonNum", lesson.getString("orderNum")).put("unitId", lesson.getString("unitId"))
				.put("userId", user.getString("userId")).put("isFinish", st.getBoolean("finished") ? "1" : "0")
				.put("isLock", open(user, lesson) ? "1" : "0").put("starNum", "" + st.getInt("stars"))
				.put("accuracy", "" + st.getInt("accuracy")).put("progress", "" + st.getInt("accuracy"));
		JSONArray vs = s.seed.getJSONArray("versions");
		for (int i = 0; i < vs.length(); i++) {
			JSONArray ts = vs.getJSONObject(i).getJSONArray("terms");
			for (int j = 0; j < ts.length(); j++) {
				JSONArray us = ts.getJSONObject(j).getJSONArray("units");
				for (int k = 0; k < us.length(); k++) {
					if (us.getJSONObject(k).getString("id").equals(lesson.getString("unitId"))) {
						rec.put("unitName", us.getJSONObject(k).getString("name")).put("versionId", vs.getJSONObject(i).getString("id"))
								.put("versionName", vs.getJSONObject(i).getString("name")).put("termId", ts.getJSONObject(j).getString("id"))
								.put("termName", ts.getJSONObject(j).getString("name")).put("termEnName", ts.getJSONObject(j).getString("code"));
					}
				}
			}
		}
		return rec;
	}
}
