/*
 * Backend replacement: the spelling exercise. englishWord/listOneWord serves the unit's words one at a time by
 * seqNo; englishWord/submitOne records each result (wrong words "S", coins for a right spelling) and finishes
 * the unit's spelling task after its last word.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Spelling {

	Spelling(BackendServer s) {
		s.auth("englishWord/listOneWord", r -> {
			JSONObject u = s.find("unit", r.p("unitId", ""));
			JSONArray ws = u == null ? new JSONArray() : u.getJSONArray("words");
			int seq = Integer.parseInt(r.p("seqNo", "1"));
			if (seq < 1 || seq > ws.length()) {
				return new JSONObject().put("success", "false");
			}
			JSONObject w = ws.getJSONObject(seq - 1);
			JSONObject data = new JSONObject().put("id", w.getString("id")).put("name", w.getString("name"))
					.put("meaning", w.getString("meaning")).put("example", w.getString("example"))
					.put("exampleExplain", w.getString("exampleExplain"))
					.put("imagepath", BackendServer.base(r) + "images/" + w.getString("name") + ".png")
					.put("audio", BackendServer.base(r) + "audio/word.wav");
			return new JSONObject().put("success", "true").put("data", data).put("seqNo", String.valueOf(seq))
					.put("totalCount", String.valueOf(ws.length()));
		});
		s.auth("englishWord/submitOne", r -> {
			String unitId = r.p("unitId", "");
			JSONObject u = s.find("unit", unitId);
			int seq = Integer.parseInt(r.p("seqNo", "0"));
			if (u == null || seq < 1 || seq > u.getJSONArray("words").length()) {
				return new JSONObject().put("success", "false");
			}
			JSONArray ws = u.getJSONArray("words");
			String wordId = ws.getJSONObject(seq - 1).getString("id");
			boolean right = "1".equals(r.p("correct"));
			// one run per unit, begun anew with its first word: seqNo -> right
			JSONObject runs = r.user.optJSONObject("spelling");
			if (runs == null) {
				r.user.put("spelling", runs = new JSONObject());
			}
			if (seq == 1 || !runs.has(unitId)) {
				runs.put(unitId, new JSONObject());
			}
			JSONObject run = runs.getJSONObject(unitId).put(String.valueOf(seq), right);
			JSONObject out = new JSONObject().put("success", "true").put("seqNo", String.valueOf(seq))
					.put("totalCount", String.valueOf(ws.length()));
			if (!right) {
				s.progress.addWrongWord(r.user, wordId, unitId, "S");
			} else if (!"true".equals(r.p("showTip"))) {
				r.user.put("coins", r.user.optInt("coins") + 1);
				out.put("coins", "1");
			}
			int wrong = 0;
			for (String k : run.keySet()) {
				wrong += run.getBoolean(k) ? 0 : 1;
			}
			JSONObject task = s.progress.taskFor(unitId, "3");
			if (seq == ws.length() && task != null) {
				s.progress.finish(r.user, task.getString("id"), ws.length() - wrong, ws.length());
			}
			return out.put("wrongCount", String.valueOf(wrong));
		});
	}
}
