/*
 * Backend replacement, quizzes area: flashcards (with the saved card position), the picture quiz, the listening
 * quiz, a unit's wrong words and word detail. Questions are built from the unit's words (the other options from
 * the same unit); answers are checked against them and recorded per user; the last answer finishes the task.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Quizzes {
	private final BackendServer s;

	Quizzes(BackendServer s) {
		this.s = s;
		s.auth("englishWord/listLessonCardWord", r -> {
			JSONArray ws = words(r);
			JSONObject st = state(r, "card");
			int saved = Integer.parseInt(r.p("seqNo", "-1"));
			if ("1".equals(r.p("addCardPos"))) {
				if (saved >= 1 && saved <= ws.length()) {
					st.put("pos", saved);
				}
				return new JSONObject().put("success", "true");
			}
			int pos = st.optInt("pos", 1);
			JSONArray d = new JSONArray();
			for (int i = 0; i < ws.length(); i++) {
				d.put(media(r, ws.getJSONObject(i)));
			}
			return new JSONObject().put("success", "true").put("newSeqNo", pos).put("seqNo", pos - 1)
					.put("totalCount", ws.length()).put("unitWordtotal", "" + ws.length()).put("isChecked", "0").put("data", d);
		});
		s.auth("english/listLessonImgWord", r -> {
			JSONObject q = question(r, "P");
			JSONObject w = words(r).getJSONObject(q.getInt("seqNo") - 1);
			JSONArray c = new JSONArray();
			List<JSONObject> os = options(r, w);
			for (JSONObject o : os) {
				c.put(o.getString("name"));
			}
			return q.put("word", media(r, w)).put("choices2", c).put("answer", os.indexOf(w) + 1).put("wrongCount", q.remove("wrong"));
		});
		s.auth("english/submitLessonImgWord", r -> submit(r, "P", r.p("correct")));
		s.auth("english/listLessonUnitListening", r -> {
			JSONObject q = question(r, "T");
			JSONObject w = words(r).getJSONObject(q.getInt("seqNo") - 1);
			JSONArray d = new JSONArray();
			List<JSONObject> os = options(r, w);
			for (JSONObject o : os) {
				d.put(new JSONObject().put("meaning", o.getString("meaning")));
			}
			return q.put("word", media(r, w)).put("data", d).put("answer", os.indexOf(w) + 1);
		});
		s.auth("english/submitLessonListening", r -> {
			JSONObject o = submit(r, "T", r.p("isCorrect"));
			return o.put("wrong", o.remove("wrongCount"));
		});
		s.auth("english/detailsOfTheAnswer", r -> {
			JSONArray d = new JSONArray();
			for (JSONObject w : s.progress.wrongWords(r.user)) {
				if (w.getString("unitId").equals(r.p("unitId")) && w.getString("type").equals(r.p("type")) && !w.getBoolean("mastered")) {
					d.put(new JSONObject().put("id", w.getString("wordId")).put("name", s.word(w.getString("wordId")).getString("name")));
				}
			}
			return new JSONObject().put("success", "true").put("data", d);
		});
		s.auth("englishWord/loadWord", r -> {
			JSONObject w = s.word(r.p("wordId", ""));
			return w == null ? new JSONObject().put("success", "false") : new JSONObject().put("success", "true").put("data", media(r, w));
		});
	}

	/** The request's unit words. */
	private JSONArray words(BackendServer.Req r) throws Exception {
		JSONObject u = s.find("unit", r.p("unitId", ""));
		if (u == null) {
			throw new IllegalArgumentException("no unit " + r.p("unitId"));
		}
		return u.getJSONArray("words");
	}

	/** The user's state of one quiz kind for the request's unit (kept in the user's in-memory record). */
	private JSONObject state(BackendServer.Req r, String kind) throws Exception {
		if (!r.user.has("quizzes")) {
			r.user.put("quizzes", new JSONObject());
		}
		JSONObject all = r.user.getJSONObject("quizzes");
		String key = kind + ":" + r.p("unitId");
		if (!all.has(key)) {
			all.put(key, new JSONObject().put("next", 1).put("answers", new JSONObject()));
		}
		return all.getJSONObject(key);
	}

	/** A copy of a seed word with its picture and audio addresses on this server. */
	private static JSONObject media(BackendServer.Req r, JSONObject w) throws Exception {
		return new JSONObject(w.toString()).put("imagepath", BackendServer.base(r) + "images/" + w.getString("name") + ".png")
				.put("audio", BackendServer.base(r) + "audio/word.wav");
	}

	/** Question seqNo (given, else where the user left off): totals so far, totalCount, seqNo (its word's place). */
	private JSONObject question(BackendServer.Req r, String kind) throws Exception {
		JSONArray ws = words(r);
		JSONObject st = state(r, kind);
		int n = Integer.parseInt(r.p("seqNo", "" + st.getInt("next")));
		n = Math.max(1, Math.min(n, ws.length()));
		st.put("next", n);
		JSONObject a = st.getJSONObject("answers");
		int wrong = wrongs(a);
		return new JSONObject().put("success", "true").put("totalCount", ws.length()).put("seqNo", n)
				.put("correct", "" + (a.length() - wrong)).put("wrong", "" + wrong);
	}

	/** The word and three other words of its unit, in random order. */
	private List<JSONObject> options(BackendServer.Req r, JSONObject w) throws Exception {
		JSONArray ws = words(r);
		List<JSONObject> others = new ArrayList<>();
		for (int i = 0; i < ws.length(); i++) {
			if (!ws.getJSONObject(i).getString("id").equals(w.getString("id"))) {
				others.add(ws.getJSONObject(i));
			}
		}
		Collections.shuffle(others);
		List<JSONObject> out = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
		out.add(w);
		Collections.shuffle(out);
		return out;
	}

	/**
	 * Records the answer to question seqNo (a wrong one adds a wrong word of that module type); the last one
	 * finishes the unit's task (type 1 picture, 2 listening) and starts the quiz over.
	 */
	private JSONObject submit(BackendServer.Req r, String kind, String correct) throws Exception {
		JSONArray ws = words(r);
		JSONObject st = state(r, kind);
		int n = Integer.parseInt(r.p("seqNo"));
		if (n < 1 || n > ws.length()) {
			return new JSONObject().put("success", "false");
		}
		JSONObject a = st.getJSONObject("answers").put("" + n, "1".equals(correct) ? 1 : 0);
		if (!"1".equals(correct)) {
			s.progress.addWrongWord(r.user, ws.getJSONObject(n - 1).getString("id"), r.p("unitId"), kind);
		}
		int wrong = wrongs(a);
		st.put("next", Math.min(n + 1, ws.length()));
		if (n == ws.length()) {
			JSONObject task = s.progress.taskFor(r.p("unitId"), "P".equals(kind) ? "1" : "2");
			if (task != null) {
				s.progress.finish(r.user, task.getString("id"), ws.length() - wrong, ws.length());
			}
			st.put("next", 1).put("answers", new JSONObject());
		}
		return new JSONObject().put("success", "true").put("totalCount", "" + ws.length()).put("seqNo", "" + n)
				.put("correct", "" + (a.length() - wrong)).put("wrongCount", "" + wrong);
	}

	private static int wrongs(JSONObject answers) throws Exception {
		int wrong = 0;
		for (java.util.Iterator<String> it = answers.keys(); it.hasNext(); ) {
			wrong += answers.getInt(it.next()) == 1 ? 0 : 1;
		}
		return wrong;
	}
}
