/*
 * Keeps one shared list of open activities behind a lazily created singleton, so any code can read
 * the topmost page or finish every tracked page at once.
 */
package com.zendetro.kindergarten;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的页面栈，BaseActivity 在创建时压入、销毁时弹出
 */
public class ActiivtyStack {
    private static ActiivtyStack instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance.
     */
    public static synchronized ActiivtyStack getScreenManager() {
        if (instance == null) {
            instance = new ActiivtyStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Uses remove, not pop, so a page destroyed out of order is taken out wherever it sits. A
        // page that is not on the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    /**
     * 栈顶的页面，栈为空时返回 null
     */
    public Activity getCurActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    /**
     * 关闭所有打开的页面
     */
    public void clearAllActivity() {
        // Iterates over a copy so the loop is unaffected if finishing a page removes it from the
        // stack.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Emptied right away so getCurActivity returns null even before the finished pages are
        // destroyed.
        activityStack.clear();
    }
}
