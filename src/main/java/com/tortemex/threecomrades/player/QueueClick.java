package com.tortemex.threecomrades.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues clicked positions. Once stopTimeLength passes with no further put, the main thread reports
 * the last queued position and clears the list.
 */
public class QueueClick {
	private List<Integer> list = new ArrayList<Integer>();
	public Handler queueHandler;
	// handler to write result to main thread
	public Handler mainHandler;
	// time boundary between two click
	Long stopTimeLength = 800L;
	private StopPutInterface stopPut;

	public QueueClick(StopPutInterface stopPut, Looper mainLooper) {
		this.stopPut = stopPut;
		mainHandler = new MainHandler(mainLooper, this);
	}

	/**
	 * queueHandler is set only after run() has started the thread and its looper is prepared.
	 */
	public void put(int position) {
		list.add(position);
		queueHandler.sendMessage(queueHandler.obtainMessage());
	}

	public interface StopPutInterface {
		public void onStopPut(int position);
	}

	public void run() {
		QueueThread queueThread = new QueueThread("QueueThread", this);
		queueThread.start();
	}

	/**
	 * send stop message to main thread
	 */
	final void sendToStopPut() {
		mainHandler.sendMessage(mainHandler.obtainMessage());
	}

	// main looper
	private static class MainHandler extends Handler {
		private QueueClick queueClick;

		public MainHandler(Looper mainLooper, QueueClick queueClick) {
			super(mainLooper);
			this.queueClick = queueClick;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			queueClick.stopPut.onStopPut(queueClick.list.get(queueClick.list
					.size() - 1));
			queueClick.list.clear();

		}
	}

	// child thread
	static class QueueThread extends HandlerThread {
		private static final int STOP_PUT = 1;
		private Handler handler;
		QueueClick queueClick;

		public QueueThread(String name) {
			super(name);
		}

		public QueueThread(String name, QueueClick queueClick) {
			super(name);
			this.queueClick = queueClick;
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			handler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Each put restarts the wait. Example: puts at 0, 300 and 600 ms report the
					// one at 600, at 1400 ms.
					if (msg.what == STOP_PUT) {
						queueClick.sendToStopPut();
						Log.d("playUrl", "sendToStopPut");
					} else {
						removeMessages(STOP_PUT);
						sendEmptyMessageDelayed(STOP_PUT, queueClick.stopTimeLength);
					}
				}
			};
			queueClick.queueHandler = handler;
		}
	};

}
