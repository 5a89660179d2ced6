/*
 * Backend replacement, wrong-words area: the user's wrong words (kept by Progress) listed by mastery and searched,
 * moved back, removed or cleared, today's review task, and the review quiz built from them with choices from the
 * seed. A reviewed word's level goes up or down (mastered at 5); today's reviews are kept in the user field
 * "wrongReviewToday" {day, task, reviews}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WrongWords {
	static final int MASTERED_LEVEL = 5;

	WrongWords(BackendServer s) throws Exception {
		s.auth("english/listWrongWord", r -> {
			String q = r.p("word", "").toLowerCase();
			JSONArray res = new JSONArray();
			for (JSONObject w : words(s, r.user, "master".equals(r.p("type")))) {
				JSONObject sw = s.word(w.getString("wordId"));
				if (sw.getString("name").toLowerCase().contains(q)) {
					res.put(new JSONObject().put("id", w.getString("wordId")).put("name", sw.getString("name"))
							.put("meaning", sw.getString("meaning")).put("imageSmall", image(r, sw))
							.put("termName", s.find("unit", w.getString("unitId")).getString("name"))
							.put("skilled", String.valueOf(w.getInt("level")))
							.put("status", w.getBoolean("mastered") ? "1" : "0").put("type", w.getString("type")));
				}
			}
			return new JSONObject().put("success", "true").put("totalCount", res.length()).put("results", res);
		});
		s.auth("english/moveWrongWord", r -> {
			JSONObject all = r.user.optJSONObject("wrongWords");
			String id = r.p("wordId", "");
			if (all == null) {
				return Accounts.result("false", "no wrong words");
			}
			if (id.equals("-1") && "-1".equals(r.p("type"))) {
				for (JSONObject w : words(s, r.user, true)) {
					all.remove(w.getString("wordId"));
				}
			} else if (!all.has(id)) {
				return Accounts.result("false", "no such wrong word");
			} else if ("add".equals(r.p("type"))) {
				all.getJSONObject(id).put("mastered", false).put("level", 0);
			} else if ("del".equals(r.p("type"))) {
				all.remove(id);
			} else {
				return Accounts.result("false", "bad type");
			}
			return new JSONObject().put("success", "true");
		});
		s.auth("english/dailyTask", r -> {
			JSONObject t = today(s, r.user);
			return new JSONObject().put("success", "true").put("total", String.valueOf(t.getInt("task")))
					.put("finish", t.getInt("reviews") >= t.getInt("task") ? "1" : "0");
		});
		s.auth("english/listWrongWordReview", r -> {
			int seq = Integer.parseInt(r.p("seqNo", "-1"));
			if (seq == -1) {
				JSONArray round = new JSONArray();
				for (JSONObject w : words(s, r.user, false)) {
					round.put(w.getString("wordId"));
				}
				r.user.put("wrongReviewRound", round);
				seq = 1;
			}
			JSONObject w = inRound(r.user, seq);
			if (w == null) {
				return Accounts.result("false", "no question " + seq);
			}
			JSONObject sw = s.word(w.getString("wordId"));
			List<String> choices = new ArrayList<>();
			for (JSONObject o : others(s, w)) {
				if (choices.size() < 3) {
					choices.add(o.getString("name"));
				}
			}
			choices.add(sw.getString("name"));
			Collections.shuffle(choices);
			int answer = choices.indexOf(sw.getString("name"));
			boolean sentence = "C".equals(w.getString("type"));
			return new JSONObject().put("success", "true")
					.put("word", new JSONObject().put("id", sw.getString("id")).put("unitId", w.getString("unitId"))
							.put("meaning", sw.getString("meaning")).put("imagepath", image(r, sw)))
					.put("choices2", new JSONArray(choices)).put("skilled", w.getInt("level"))
					.put("totalCount", r.user.getJSONArray("wrongReviewRound").length()).put("seqNo", seq)
					.put("answer", sentence ? answer : answer + 1).put("type", w.getString("type"))
					.put("question", sentence ? sw.optString("example").replaceAll("(?i)\\b" + sw.getString("name") + "\\b", "____") : "");
		});
		s.auth("english/submitWordWordReview", r -> {
			JSONObject w = inRound(r.user, Integer.parseInt(r.p("seqNo", "0")));
			if (w == null) {
				return Accounts.result("false", "no such question");
			}
			int level = Math.max(0, Math.min(MASTERED_LEVEL, w.getInt("level") + ("1".equals(r.p("correct")) ? 1 : -1)));
			w.put("level", level).put("mastered", level >= MASTERED_LEVEL);
			JSONObject t = today(s, r.user);
			t.put("reviews", t.getInt("reviews") + 1);
			return new JSONObject().put("success", "true");
		});
	}

	/** Today's review task of the user: {day, task (wrong words not mastered when the day began), reviews (answers today)}. */
	public static JSONObject today(BackendServer s, JSONObject user) throws Exception {
		JSONObject t = user.optJSONObject("wrongReviewToday");
		String day = LocalDate.now().toString();
		if (t == null || !day.equals(t.getString("day"))) {
			t = new JSONObject().put("day", day).put("task", words(s, user, false).size()).put("reviews", 0);
			user.put("wrongReviewToday", t);
		}
		return t;
	}

	/** The user's wrong words that are (or are not) mastered, by unit and word id. */
	static List<JSONObject> words(BackendServer s, JSONObject user, boolean mastered) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject w : s.progress.wrongWords(user)) {
			if (w.getBoolean("mastered") == mastered) {
				out.add(w);
			}
		}
		out.sort(Comparator.comparing((JSONObject w) -> w.optString("unitId")).thenComparing(w -> w.optString("wordId")));
		return out;
	}

	/** The wrong word asked as question seq (1-based) of the current review round, or null. */
	static JSONObject inRound(JSONObject user, int seq) throws Exception {
		JSONArray round = user.optJSONArray("wrongReviewRound");
		JSONObject all = user.optJSONObject("wrongWords");
		if (round == null || all == null || seq < 1 || seq > round.length()) {
			return null;
		}
		return all.optJSONObject(round.getString(seq - 1));
	}

	/** Other seed words to offer as wrong choices: the word's unit first, then the rest, shuffled within each. */
	static List<JSONObject> others(BackendServer s, JSONObject w) throws Exception {
		List<JSONObject> same = new ArrayList<>(), rest = new ArrayList<>();
		for (JSONObject u : s.allUnits()) {
			JSONArray ws = u.getJSONArray("words");
			for (int i = 0; i < ws.length(); i++) {
				if (!ws.getJSONObject(i).getString("id").equals(w.getString("wordId"))) {
					(u.getString("id").equals(w.getString("unitId")) ? same : rest).add(ws.getJSONObject(i));
				}
			}
		}
		Collections.shuffle(same);
		Collections.shuffle(rest);
		same.addAll(rest);
		return same;
	}

	static String image(BackendServer.Req r, JSONObject word) throws Exception {
		return BackendServer.base(r) + "images/" + word.getString("name") + ".png";
	}
}
