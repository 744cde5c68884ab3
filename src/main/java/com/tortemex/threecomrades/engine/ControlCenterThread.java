package com.tortemex.threecomrades.engine;

import android.content.Context;

import com.tortemex.framework.util.Util;

import org.cybergarage.upnp.ControlPoint;

/**
 * 设备搜索线程：启动控制点后搜索 SEARCH_ROUNDS 轮（每轮间隔 ROUND_INTERVAL），然后等待，
 * 直到 awakeThread()（配合 setCount(0) 再搜几轮）、reset()（重启控制点再搜）或 exit()。
 * 没有网络时这一轮不搜索。exit() 之后线程停掉控制点并结束。
 */
public class ControlCenterThread extends Thread {
	private static final int SEARCH_ROUNDS = 3;
	private static final long ROUND_INTERVAL = 3000;

	private final Context mContext;
	private final ControlPoint mControlPoint;
	/** 本次唤醒后已搜索的轮数 */
	private int mCount = 0;
	private boolean mResetRequested = false;
	private boolean mExit = false;
	/** 控制点是否已启动，只在本线程里读写 */
	private boolean mStarted = false;

	public ControlCenterThread(Context context, ControlPoint controlPoint) {
		mContext = context;
		mControlPoint = controlPoint;
	}

	@Override
	public void run() {
		while (true) {
			boolean restart;
			synchronized (this) {
				if (mExit) {
					break;
				}
				restart = mResetRequested;
				mResetRequested = false;
			}
			if (restart && mStarted) {
				mControlPoint.stop();
				mStarted = false;
			}
			if (!mStarted) {
				mStarted = mControlPoint.start();
			}
			if (mStarted && Util.isNetAvailable(mContext)) {
				mControlPoint.search();
			}
			synchronized (this) {
				mCount++;
				if (mExit || mResetRequested) {
					continue;
				}
				try {
					if (mCount < SEARCH_ROUNDS) {
						wait(ROUND_INTERVAL);
					} else {
						wait();
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		mControlPoint.stop();
	}

	/** Sets the number of rounds already searched; 0 makes the next wake-up search SEARCH_ROUNDS rounds. */
	public synchronized void setCount(int count) {
		mCount = count;
	}

	public synchronized void awakeThread() {
		notifyAll();
	}

	/** Restarts the control point (it forgets its devices) and searches again. */
	public synchronized void reset() {
		mResetRequested = true;
		mCount = 0;
		notifyAll();
	}

	public synchronized void exit() {
		mExit = true;
		notifyAll();
	}
}
