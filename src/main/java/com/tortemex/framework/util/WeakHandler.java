/*
 * A Handler that holds its owner only weakly, so code in handleMessage must expect getOwner to
 * return null. It uses Handler's no-argument constructor and so must be created on a thread that
 * has a Looper.
 */
package com.tortemex.framework.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主的 Handler，排队的消息不会让宿主无法回收；宿主回收后 getOwner() 返回 null。
 */
public class WeakHandler<T> extends Handler {
	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
