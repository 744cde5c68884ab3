/*
 * An eagerly created singleton that tracks activities in a LinkedList guarded by the instance
 * lock. Each add must be matched by a remove, or a finished activity stays reachable from here.
 */
package com.tortemex.threecomrades.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存当前存活的Activity
 */
public class ActivityHolder {

	private static final ActivityHolder instance = new ActivityHolder();

	private final List<Activity> activities = new LinkedList<Activity>();

	private ActivityHolder() {
	}

	public static ActivityHolder getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		// Removes only the first occurrence, matched by equals.
		activities.remove(activity);
	}
}
