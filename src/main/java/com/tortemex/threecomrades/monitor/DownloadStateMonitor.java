/*
 * Keeps one process-wide download state string and passes its changes to registered
 * OnHandleReceive observers. init or getInstance must run first, because they create the observer
 * set and store the Handler used for delivery. ChangeDownloadState records the state and posts
 * delivery to that Handler, and registeObserver replays the stored state to a new observer.
 */
package com.tortemex.threecomrades.monitor;

import android.os.Handler;

import com.tortemex.threecomrades.utils.LogHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

//监听下载状态变化。
public class DownloadStateMonitor {
	public static String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";
	public static String ACTION_DOWNLOADING = "ACTION_DOWNLOADING";
	public static String ACTION_DOWNLOAD_FAILE = "ACTION_DOWNLOAD_FAILE";
	private static DownloadStateMonitor downloadCompleteMonitor;
	private static Set<OnHandleReceive> observers;
	/**
	 * Starts as the text "null", which matches no action, so an observer registered before any
	 * state change gets no replayed callback.
	 */
	private static String cur_download_state = "null";
	private static Handler mHandler;

	private DownloadStateMonitor() {

	}

	// 正在下载
	public static boolean isLoading() {
		return cur_download_state.equals(ACTION_DOWNLOADING);
	}

	/**
	 * Only the first call does anything; a Handler passed on a later call is ignored and the
	 * existing observer set is kept.
	 */
	public static void init(Handler mHandler) {
		if (downloadCompleteMonitor == null) {
			DownloadStateMonitor.mHandler = mHandler;
			downloadCompleteMonitor = new DownloadStateMonitor();
			observers = new CopyOnWriteArraySet<OnHandleReceive>();
		}
	}

	public static DownloadStateMonitor getInstance(Handler mHandler) {
		if (downloadCompleteMonitor == null) {
			init(mHandler);
		}
		return downloadCompleteMonitor;
	}

	public static void unInitialize() {
		observers.clear();
		cur_download_state = "null";
	}

	/**
	 * The replay runs on the caller's thread before the observer joins the set; registering an
	 * equal observer again replays again but does not add it twice.
	 */
	public static void registeObserver(OnHandleReceive observer) {
		notifyStateChanged(observer, cur_download_state);
		observers.add(observer);

	}

	public static void unRegisteObserver(OnHandleReceive observer) {
		observers.remove(observer);
	}

	/*
	 * action的不同的标记！ 用于设置当前的下载状态！
	 */
	public static void ChangeDownloadState(final String downloadState) {
		LogHelper.d("DownloadStateMonitor : ChangeDownloadState" + downloadState);
		// State is written before the post, so isLoading already reports the new value while
		// observers still wait for the Handler's thread.
		cur_download_state = downloadState;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DownloadStateMonitor.notifyAllStateChanged(downloadState);
			}
		});

	}

	public static void notifyAllStateChanged(String action) {
		if (action != null) {
			if (ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// CopyOnWriteArraySet iterates over a snapshot, so an observer may unregister
				// itself inside its callback without breaking the loop.
				for (OnHandleReceive observer : observers) {
					observer.onDownloadComplete();
				}
			} else if (ACTION_DOWNLOADING.equals(action)) {
				for (OnHandleReceive observer : observers) {
					observer.onDownloading();
				}
			} else if (ACTION_DOWNLOAD_FAILE.equals(action)) {
				for (OnHandleReceive observer : observers) {
					observer.onDownloadFaile();
				}
			}
		}
	}

	// 只通知 单独的
	public static void notifyStateChanged(OnHandleReceive observer, String action) {
		if (action != null) {
			if (ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				observer.onDownloadComplete();
			} else if (ACTION_DOWNLOADING.equals(action)) {
				observer.onDownloading();
			} else if (ACTION_DOWNLOAD_FAILE.equals(action)) {
				observer.onDownloadFaile();
			}
		}
	}

	public interface OnHandleReceive {
		/**
		 * 下载完成
		 */
		void onDownloadComplete();

		/**
		 * 下载中
		 */
		void onDownloading();

		/**
		 * 下载失败，
		 */
		void onDownloadFaile();
	}
}
