/*
 * Fetches one URL in the background and reports the outcome on the main thread through one of
 * three OnHandleResult callbacks. init stores its inputs before calling execute, so onPreExecute
 * can read the context. doInBackground keeps the body in a field and returns only the exception,
 * which onPostExecute uses to choose between success, offline and failure.
 */
package com.tortemex.threecomrades.task;

import android.content.Context;

import com.tortemex.framework.MyAsyncTask;
import com.tortemex.framework.exception.MyBaseException;
import com.tortemex.framework.exception.NetWorkInvilableException;
import com.tortemex.framework.net.MyHttpClient;
import com.tortemex.framework.util.Util;

/**
 * 后台取回一个地址的内容，结果在主线程交给 OnHandleResult。
 */
public class DownloadDataTask extends MyAsyncTask<String, Void, MyBaseException> {
	private Context context;
	private String url;
	private OnHandleResult onHandleResult;
	private boolean netAvailable;
	/**
	 * Written on the worker thread and read in onPostExecute, after the Handler post has handed
	 * control back to the main thread.
	 */
	private String data;

	public void init(Context context, String url, OnHandleResult onHandleResult) {
		this.context = context;
		this.url = url;
		this.onHandleResult = onHandleResult;
		// The Params value and the url field are the same string; the worker reads it from
		// params[0].
		execute(url);
	}

	@Override
	protected void onPreExecute() {
		// 网络状态在调用线程检查
		netAvailable = Util.isNetAvailable(context);
	}

	@Override
	protected MyBaseException doInBackground(String... params) {
		try {
			data = new MyHttpClient().getResponse(params[0], netAvailable);
			return null;
		} catch (MyBaseException e) {
			// Any MyBaseException subtype comes back as the result rather than being thrown.
			return e;
		}
	}

	@Override
	protected void onPostExecute(MyBaseException e) {
		// A null result means success, and data then holds the body.
		if (e == null) {
			onHandleResult.onHandleDateResult(data, url);
		} else if (e instanceof NetWorkInvilableException) {
			onHandleResult.onNetWorkInvilable(url);
		} else {
			onHandleResult.onRequestDateFail();
		}
	}

	public interface OnHandleResult {
		/**
		 * 取回的内容和请求的地址
		 */
		void onHandleDateResult(String data, String srcUrl);

		/**
		 * 请求失败
		 */
		void onRequestDateFail();

		/**
		 * 网络不可用
		 */
		void onNetWorkInvilable(String srcUrl);
	}
}
