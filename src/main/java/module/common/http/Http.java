package module.common.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/** The app's shared Apache HTTP client, on a thread-safe connection manager. */
public class Http {
	private static DefaultHttpClient client;

	public static synchronized DefaultHttpClient getInstance() {
		if (client == null) {
			client = new DefaultHttpClient(new ThreadSafeClientConnManager());
		}
		return client;
	}
}
