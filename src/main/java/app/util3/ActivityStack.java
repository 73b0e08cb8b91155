/*
 * Keeps a process-wide, newest-on-top record of FragmentActivity instances. Code can use it to
 * find the latest one, finish a single one or finish them all. The lazily created singleton owns a
 * static stack that exists only from the first pushActivity until the next finishAll, so every
 * reader allows for null.
 */
package app.util3;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.Enumeration;
import java.util.Stack;

public class ActivityStack {
    /**
     * Null before the first push and again after finishAll; getStack hands it out as is, so
     * callers may receive null.
     */
    private static Stack<FragmentActivity> activityStack;

    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
    }

    public Activity getTopActivity() {
        Activity activity = null;
        if (activityStack != null && activityStack.size() > 0) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    public Stack<FragmentActivity> getStack() {
        return activityStack;
    }

    /**
     * 删除对应的Activity
     */
    public void finishActivity(FragmentActivity activity) {
        if (activity != null) {
            if (activityStack != null) {
                // Removal matches by equals, and finish still runs for an activity that was never
                // pushed.
                activityStack.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * 删除所有Activity
     */
    public void finishAll() {
        if (activityStack != null && activityStack.size() > 0) {
            Activity activity;
            Enumeration<FragmentActivity> e = activityStack.elements();
            while (e.hasMoreElements()) {
                activity = e.nextElement();
                // Each activity is finished in push order, bottom to top, before the stack is
                // cleared; nulling the field makes the next push build a fresh stack.
                activity.finish();
            }
            activityStack.clear();
            activityStack = null;
        }
    }

    /**
     * 入栈
     */
    public void pushActivity(FragmentActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<FragmentActivity>();
        }
        // Pushing the same instance again is ignored, so it keeps its old position instead of
        // moving to the top.
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

}
