/*
 * Runs a task in three steps: the setup hook on the calling thread, the work on a new daemon
 * thread named after the subclass, and the result hook back on the main thread through a Handler
 * bound to the main Looper.
 */
package com.tortemex.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask 的简化版：onPreExecute 在调用线程执行，doInBackground 在新的后台线程执行，
 * onPostExecute 通过主线程的 Handler 回到主线程执行。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	protected abstract void onPreExecute();

	protected abstract Result doInBackground(Params... params);

	protected abstract void onPostExecute(Result result);

	/**
	 * Each call starts a new worker thread, so calling execute twice on one instance runs the work
	 * twice.
	 */
	public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is held in a final local so the posted Runnable can read it on the
				// main thread.
				final Result result = doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, getClass().getSimpleName());
		// 后台线程不阻止进程退出
		worker.setDaemon(true);
		worker.start();
		return this;
	}
}
