/*
 * Keeps one process-wide stack of open activities, created on the first getInstance call.
 * Activities add and remove themselves, and both finish methods empty the stack as they finish
 * each entry.
 */
package com.pririto.utils.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的页面栈
 */
public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭除栈顶以外的页面 */
	public void finishAllWithoutTop() {
		// Starts one below the top, so three entries leave only the top one, and zero or one entry
		// leaves the loop unrun.
		for (int i = activities.size() - 2; i >= 0; i--) {
			activities.remove(i).finish();
		}
	}

	public void finishAll() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
