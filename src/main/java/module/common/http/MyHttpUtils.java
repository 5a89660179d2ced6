/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8, or null when the status is
 * not 200 or anything throws; the connection is disconnected on every path by the finally block.
 */
package module.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpUtils {

	/** GET url and return the body as text, or null on failure. */
	public static String getTextFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			// Only spaces, double quotes and braces are percent-encoded, so {"a":1} becomes
			// %7B%22a%22:1%7D while every other character passes through unchanged.
			url = url.replace(" ", "%20").replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
