/*
 * Backend replacement: word matching and chain practice. englishWord/listMatch deals six of the unit's words,
 * englishWord/submitMatch keeps the user's best time per unit and awards coins (one per word never in a wrong
 * pair); llxWord/listLlxWordByType lists a word's chain entries of one type from seed-chain.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatchChain {

	MatchChain(BackendServer s) throws Exception {
		JSONObject chain = new JSONObject(new String(Files.readAllBytes(BackendServer.HOME.resolve("seed-chain.json")),
				StandardCharsets.UTF_8));
		s.auth("englishWord/listMatch", r -> {
			JSONObject u = s.find("unit", r.p("unitId", ""));
			List<JSONObject> ws = new ArrayList<>();
			for (int i = 0; u != null && i < u.getJSONArray("words").length(); i++) {
				ws.add(u.getJSONArray("words").getJSONObject(i));
			}
			Collections.shuffle(ws);
			JSONArray out = new JSONArray();
			for (JSONObject w : ws.subList(0, Math.min(ws.size(), Integer.parseInt(r.p("total", "6"))))) {
				String img = BackendServer.base(r) + "images/" + w.getString("name") + ".png";
				out.put(new JSONObject().put("id", w.getString("id")).put("name", w.getString("name"))
						.put("meaning", w.getString("meaning")).put("imageSmall", img).put("imagepath", img));
			}
			return new JSONObject().put("success", "true").put("results", out);
		});
		s.auth("englishWord/submitMatch", r -> {
			String unitId = r.p("unitId", "");
			if (s.find("unit", unitId) == null) {
				return new JSONObject().put("success", "false");
			}
			int time = Integer.parseInt(r.p("totalTime", "0"));
			int coins = Math.max(0, 6 - Integer.parseInt(r.p("wrongNo", "0")));
			JSONObject best = r.user.optJSONObject("matchBest");
			if (best == null) {
				r.user.put("matchBest", best = new JSONObject());
			}
			best.put(unitId, Math.min(time, best.optInt(unitId, time)));
			r.user.put("coins", r.user.optInt("coins") + coins);
			return new JSONObject().put("success", "true").put("coins", String.valueOf(coins))
					.put("bestMatchTime", String.valueOf(best.getInt(unitId)));
		});
		s.auth("llxWord/listLlxWordByType", r -> {
			JSONObject w = chain.optJSONObject(r.p("wordId", ""));
			JSONArray rows = w == null ? null : w.optJSONArray(r.p("type", ""));
			return new JSONObject().put("success", "true").put("results", rows == null ? new JSONArray() : rows);
		});
	}
}
