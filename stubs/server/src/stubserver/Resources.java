/*
 * Backend replacement, resources area: textbook versions and units (terms: english/listTerm in Memory), the list
 * of unit resource packs (RESOURCE_URL, no session) and each unit's pack: a zip made from the seed holding the
 * folder unit<N>/ and the unit's word media as the app looks them up locally (images/<name>.png, audio/word.wav).
 * A pack's version is the unit's "packVersion" (default "1").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Resources {
	/** unit id -> its pack */
	private final Map<String, byte[]> packs = new HashMap<>();

	Resources(BackendServer s) throws Exception {
		s.auth("english/listVersion", r -> {
			JSONArray out = new JSONArray(), vs = s.seed.getJSONArray("versions");
			for (int i = 0; i < vs.length(); i++) {
				JSONObject v = vs.getJSONObject(i);
				out.put(new JSONObject().put("id", v.getString("id")).put("name", v.getString("name"))
						.put("description", v.optString("description")).put("isFree", v.optString("isFree")));
			}
			return new JSONObject().put("results", out);
		});
		s.auth("english/listUnit", r -> {
			JSONArray out = new JSONArray();
			JSONObject t = s.find("term", r.p("termId", ""));
			JSONArray us = t == null ? new JSONArray() : t.getJSONArray("units");
			for (int i = 0; i < us.length(); i++) {
				JSONObject u = us.getJSONObject(i);
				out.put(new JSONObject().put("id", u.getString("id")).put("displayname", u.getString("displayname"))
						.put("unitno", u.getString("unitno")).put("name", u.getString("name"))
						.put("remarks", u.optString("remarks")));
			}
			return new JSONObject().put("results", out);
		});
		s.open("resource/listPacks", r -> {
			JSONArray out = new JSONArray(), vs = s.seed.getJSONArray("versions");
			for (int i = 0; i < vs.length(); i++) {
				JSONObject v = vs.getJSONObject(i);
				JSONArray ts = v.getJSONArray("terms");
				for (int j = 0; j < ts.length(); j++) {
					JSONObject t = ts.getJSONObject(j);
					JSONArray us = t.getJSONArray("units");
					for (int k = 0; k < us.length(); k++) {
						JSONObject u = us.getJSONObject(k);
						String id = u.getString("id");
						out.put(new JSONObject().put("unitid", id).put("unitNo", "unit" + u.getString("unitno"))
								.put("termId", t.getString("id")).put("termName", t.getString("name"))
								.put("versionId", v.getString("id")).put("versionName", v.getString("name"))
								.put("version", u.optString("packVersion", "1"))
								.put("path", BackendServer.base(r) + "quizii/" + id + ".zip")
								.put("size", String.valueOf(packs.get(id).length)));
					}
				}
			}
			return out;
		});
		for (JSONObject u : s.allUnits()) {
			final String id = u.getString("id");
			packs.put(id, pack(u));
			s.open("quizii/" + id + ".zip", r -> packs.get(id));
		}
	}

	private static byte[] pack(JSONObject u) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bo)) {
			zip.putNextEntry(new ZipEntry("unit" + u.getString("unitno") + "/"));
			JSONArray ws = u.getJSONArray("words");
			for (int i = 0; i < ws.length(); i++) {
				String name = "images/" + ws.getJSONObject(i).getString("name") + ".png";
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(BackendServer.HOME.resolve("www").resolve(name)));
			}
			zip.putNextEntry(new ZipEntry("audio/word.wav"));
			zip.write(Files.readAllBytes(BackendServer.HOME.resolve("www/audio/word.wav")));
		}
		return bo.toByteArray();
	}
}
