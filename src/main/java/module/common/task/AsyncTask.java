/*
 * execute runs onPreExecute on the main thread and then hands doInBackground to a shared cached
 * pool. The result comes back through a main-looper Handler to onPostExecute. Progress is only a
 * type parameter, since nothing here publishes progress, and an exception in doInBackground means
 * onPostExecute is never posted.
 */
package module.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

/**
 * Background task in the manner of android.os.AsyncTask: onPreExecute and onPostExecute run on the
 * main thread, doInBackground on a pooled worker thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Runnable work = new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		};
		// From the main thread onPreExecute runs before execute returns; from any other thread it
		// and the submit wait for the main looper, so onPreExecute still precedes doInBackground.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onPreExecute();
			EXECUTOR.execute(work);
		} else {
			main.post(new Runnable() {
				public void run() {
					onPreExecute();
					EXECUTOR.execute(work);
				}
			});
		}
		return this;
	}
}
