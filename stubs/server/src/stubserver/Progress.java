/*
 * Backend replacement: the user's progress through the seed course plan (per task: finished, stars,
 * accuracy, best score, unlocked) and the user's wrong words. Shared by every area that records a result.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Progress {
	private final BackendServer s;

	Progress(BackendServer s) {
		this.s = s;
	}

	/** The plan's lessons in order. */
	public JSONArray lessons() throws Exception {
		return s.seed.getJSONObject("plan").getJSONArray("lessons");
	}

	/** Every task of the plan in order, each with its lesson's orderNum and unitId copied in. */
	public List<JSONObject> tasks() throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ls = lessons();
		for (int i = 0; i < ls.length(); i++) {
			JSONArray ts = ls.getJSONObject(i).getJSONArray("tasks");
			for (int j = 0; j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				t.put("orderNum", ls.getJSONObject(i).getString("orderNum")).put("unitId", ls.getJSONObject(i).getString("unitId"));
				out.add(t);
			}
		}
		return out;
	}

	/** The user's state of one task: finished, stars, accuracy, best, unlocked (the plan's first task starts unlocked). */
	public JSONObject state(JSONObject user, String taskId) throws Exception {
		if (!user.has("tasks")) {
			user.put("tasks", new JSONObject());
		}
		JSONObject all = user.getJSONObject("tasks");
		if (!all.has(taskId)) {
			boolean first = tasks().get(0).getString("id").equals(taskId);
			all.put(taskId, new JSONObject().put("finished", false).put("stars", 0).put("accuracy", 0)
					.put("best", 0).put("unlocked", first));
		}
		return all.getJSONObject(taskId);
	}

	/** The first task of that type for that unit in the plan (the one a unit-level submission belongs to), or null. */
	public JSONObject taskFor(String unitId, String type) throws Exception {
		for (JSONObject t : tasks()) {
			if (t.getString("unitId").equals(unitId) && t.getString("type").equals(type)) {
				return t;
			}
		}
		return null;
	}

	/** Stars as the app's settlement dialog counts them: none wrong three, 89.5% or more two, else one. */
	public static int stars(int correct, int total) {
		return correct >= total ? 3 : correct * 1000 >= total * 895 ? 2 : 1;
	}

	/**
	 * Records a finished task: accuracy from correct/total, stars (keeping the best), finished, and the next task
	 * in the plan unlocked. Returns the task's state.
	 */
	public JSONObject finish(JSONObject user, String taskId, int correct, int total) throws Exception {
		JSONObject st = state(user, taskId);
		int acc = total == 0 ? 100 : (int) (correct * 100.0 / total + 0.5);   // rounded as the settlement shows it
		st.put("finished", true).put("unlocked", true).put("accuracy", acc)
				.put("stars", Math.max(st.getInt("stars"), stars(correct, total))).put("best", Math.max(st.getInt("best"), acc));
		List<JSONObject> ts = tasks();
		for (int i = 0; i < ts.size() - 1; i++) {
			if (ts.get(i).getString("id").equals(taskId)) {
				state(user, ts.get(i + 1).getString("id")).put("unlocked", true);
			}
		}
		return st;
	}

	/**
	 * Adds a wrong word for the user (or counts it again), with the module type that got it wrong
	 * (e.g. "L" listening, "P" picture, "S" spelling): {wordId, unitId, type, count, mastered, level}.
	 */
	public JSONObject addWrongWord(JSONObject user, String wordId, String unitId, String type) throws Exception {
		if (!user.has("wrongWords")) {
			user.put("wrongWords", new JSONObject());
		}
		JSONObject all = user.getJSONObject("wrongWords");
		JSONObject w = all.optJSONObject(wordId);
		if (w == null) {
			w = new JSONObject().put("wordId", wordId).put("unitId", unitId).put("count", 0).put("level", 0);
			all.put(wordId, w);
		}
		return w.put("type", type).put("mastered", false).put("count", w.getInt("count") + 1);
	}

	/** The user's wrong words (all of them). */
	public List<JSONObject> wrongWords(JSONObject user) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONObject all = user.optJSONObject("wrongWords");
		if (all != null) {
			for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
				out.add(all.getJSONObject(it.next()));
			}
		}
		return out;
	}
}
