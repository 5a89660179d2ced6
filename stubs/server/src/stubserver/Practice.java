/*
 * Backend replacement, practice area: sentence completion (task type 9: a word's example sentence with the
 * word gapped), phrase practice (type 10: the word with its neighbours in the example, gapped), the push
 * practice's exam info (type 11) and the audio-reading page. Question n of a unit is about its n-th word; the
 * other choices are words of the same unit. Answers per user in memory; progress and wrong words in Progress.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Practice {
	private final BackendServer s;

	Practice(BackendServer s) throws Exception {
		this.s = s;
		s.auth("englishWord/listOneSentence", r -> {
			JSONObject q = question(r, "C");
			if (q == null) {
				return new JSONObject().put("success", "false");
			}
			JSONObject w = (JSONObject) q.remove("w");
			return q.put("word", new JSONObject().put("id", w.getString("id")).put("exampleExplain", w.getString("exampleExplain")))
					.put("choices2", q.remove("choices")).put("question", gap(w.getString("example"), w.getString("name")));
		});
		s.auth("english/listOneSentenceQuestion", r -> {
			JSONObject q = question(r, "K");
			if (q == null) {
				return new JSONObject().put("success", "false");
			}
			JSONObject w = (JSONObject) q.remove("w");
			return q.put("question", phrase(w.getString("example"), w.getString("name"))).put("answer", w.getString("name"))
					.put("wordId", w.getString("id"));
		});
		s.auth("englishWord/submitOneSentence", r -> submit(r, "C", "9"));
		s.auth("english/submitOneSentenceQuestion", r -> submit(r, "K", "10"));
		s.auth("listen/getLisInfoByPushId", r -> {
			String unitId = r.p("pushRecordId", "");
			JSONObject t = s.progress.taskFor(unitId, "11");
			if (t == null) {
				return new JSONObject().put("success", "false");
			}
			boolean done = s.progress.state(r.user, t.getString("id")).getBoolean("finished");
			return new JSONObject().put("success", "true").put("id", t.getString("id")).put("unitId", unitId)
					.put("moduleType", "11").put("pushRecordId", unitId).put("lisExamId", unitId).put("islookanswer", done ? "1" : "0");
		});
		s.open("apph5/laz/", r -> new String(Files.readAllBytes(BackendServer.HOME.resolve("www/apph5/laz/index.html")), StandardCharsets.UTF_8));
	}

	/** The unit's words, or null. */
	private JSONArray words(String unitId) throws Exception {
		JSONObject u = s.find("unit", unitId);
		return u == null ? null : u.getJSONArray("words");
	}

	/** The user's answers (seqNo -> "1"/"0") for one kind of quiz on one unit; a first load starts afresh. */
	private JSONObject answers(JSONObject user, String kind, String unitId, boolean fresh) throws Exception {
		if (!user.has("practice")) {
			user.put("practice", new JSONObject());
		}
		JSONObject all = user.getJSONObject("practice");
		if (fresh || !all.has(kind + unitId)) {
			all.put(kind + unitId, new JSONObject());
		}
		return all.getJSONObject(kind + unitId);
	}

	/** Question seqNo (default 1, starting afresh) of the unit: its word "w", four shuffled choices, seqNo, totalCount. */
	private JSONObject question(BackendServer.Req r, String kind) throws Exception {
		JSONArray ws = words(r.p("unitId", ""));
		int n = Integer.parseInt(r.p("seqNo", "1"));
		if (ws == null || n < 1 || n > ws.length()) {
			return null;
		}
		answers(r.user, kind, r.p("unitId"), r.p("seqNo") == null);
		JSONObject w = ws.getJSONObject(n - 1);
		List<String> others = new ArrayList<>();
		for (int i = 0; i < ws.length(); i++) {
			if (i != n - 1) {
				others.add(ws.getJSONObject(i).getString("name"));
			}
		}
		Collections.shuffle(others);
		List<String> choices = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
		choices.add(w.getString("name"));
		Collections.shuffle(choices);
		return new JSONObject().put("success", "true").put("w", w).put("choices", new JSONArray(choices))
				.put("answer", choices.indexOf(w.getString("name")) + 1)
				.put("seqNo", n).put("totalCount", ws.length());
	}

	/** The sentence with the word gapped. */
	static String gap(String example, String word) {
		return example.replaceAll("(?i)\\b" + word + "\\b", "<input>");
	}

	/** The word with its neighbours in the example, the word gapped. */
	static String phrase(String example, String word) {
		String[] t = example.replaceAll("[^A-Za-z' ]", "").split(" ");
		for (int i = 0; i < t.length; i++) {
			if (t[i].equalsIgnoreCase(word)) {
				return gap(String.join(" ", java.util.Arrays.copyOfRange(t, Math.max(0, i - 1), Math.min(t.length, i + 2))), word);
			}
		}
		return "<input>";
	}

	/** Records one answer; a wrong one adds the question's word as a wrong word; the last one finishes the task. */
	private JSONObject submit(BackendServer.Req r, String kind, String type) throws Exception {
		String unitId = r.p("unitId", "");
		JSONArray ws = words(unitId);
		int n = Integer.parseInt(r.p("seqNo", "0"));
		if (ws == null || n < 1 || n > ws.length()) {
			return new JSONObject().put("success", "false");
		}
		JSONObject a = answers(r.user, kind, unitId, false).put("" + n, "1".equals(r.p("correct")) ? "1" : "0");
		if (a.getString("" + n).equals("0")) {
			s.progress.addWrongWord(r.user, ws.getJSONObject(n - 1).getString("id"), unitId, kind);
		}
		int wrong = 0;
		for (java.util.Iterator<String> it = a.keys(); it.hasNext(); ) {
			wrong += a.getString(it.next()).equals("0") ? 1 : 0;
		}
		JSONObject t = s.progress.taskFor(unitId, type);
		if (n == ws.length() && t != null) {
			s.progress.finish(r.user, t.getString("id"), ws.length() - wrong, ws.length());
		}
		return new JSONObject().put("success", "true").put("wrongCount", wrong).put("totalCount", ws.length());
	}
}
