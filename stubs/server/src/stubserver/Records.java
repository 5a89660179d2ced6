/*
 * Backend replacement: recordings. english/submitRecord records a submission for the user's current unit and,
 * the first time that unit is submitted, awards coins (one per word of the unit).
 */
package stubserver;

import org.json.JSONObject;

public class Records {

	Records(BackendServer s) {
		s.auth("english/submitRecord", r -> {
			String unitId = r.user.getString("unitId");
			JSONObject recs = r.user.optJSONObject("records");
			if (recs == null) {
				r.user.put("records", recs = new JSONObject());
			}
			recs.put(unitId, recs.optInt(unitId) + 1);
			JSONObject out = new JSONObject().put("success", "true");
			JSONObject unit = s.find("unit", unitId);
			if (recs.getInt(unitId) == 1 && unit != null) {
				int coins = unit.getJSONArray("words").length();
				r.user.put("coins", r.user.optInt("coins") + coins);
				out.put("coins", String.valueOf(coins));
			}
			return out;
		});
	}
}
