/*
 * Keeps one shared list of open activities so other code can finish them all at once, or all but
 * the login screen. getInstance creates the manager, and with it the list, on its first call.
 * Activities are added as they open and removed either one at a time or in bulk.
 */
package com.lansalor.commonaccount.Controller;

import androidx.appcompat.app.AppCompatActivity;

import com.lansalor.commonaccount.Activity.LoginActivity;

import java.util.ArrayList;

/**
 *  Create an activity stack  to store every activity that has been opened
 */
public class ActivityStackManager {
    /**
     * Static but created in the constructor, so it stays null until getInstance is first called;
     * every method checks for that.
     */
    private static ArrayList<AppCompatActivity> mStackList;
    private static ActivityStackManager mStackManager;

    private ActivityStackManager() {
        mStackList = new ArrayList<AppCompatActivity>();
    }

    public static ActivityStackManager getInstance() {
        if (mStackManager == null) {
            mStackManager = new ActivityStackManager();
        }
        return mStackManager;
    }

    /**
     * Skips an activity already present, so repeated calls leave one entry.
     */
    public void addIntoStack(AppCompatActivity activity) {
        if (mStackList != null && !mStackList.contains(activity)) {
            mStackList.add(activity);
        }
    }

    /**
     * Only finishes an activity it was tracking; one that is not in the list is left alone.
     */
    public void removeActivity(AppCompatActivity activity) {
        if (mStackList != null && mStackList.contains(activity)) {
            mStackList.remove(activity);

            // if activity status is not finished, invoke finish method
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void removeAllActivities() {
        if (mStackList != null && mStackList.size() > 0) {
            for (int i = 0; i < mStackList.size(); i++) {
                AppCompatActivity activity = mStackList.get(i);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mStackList.clear();
        }
    }

    public void removeAllAndKeepLogin() {
        if (mStackList != null && mStackList.size() > 0) {
            ArrayList<AppCompatActivity> allActivityStack = new ArrayList<AppCompatActivity>();
            allActivityStack.clear();
            allActivityStack.addAll(mStackList);
            // Iterates a copy because entries are removed from mStackList inside the loop;
            // LoginActivity instances are neither finished nor removed.
            for (int i = 0; i < allActivityStack.size(); i++) {
                AppCompatActivity activity = allActivityStack.get(i);
                if (!(activity instanceof LoginActivity)) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    if (mStackList.contains(activity)) {
                        mStackList.remove(activity);
                    }
                }
            }
        }
    }


}
