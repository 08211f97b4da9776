/** Stand-in for the QiYu customer-service SDK (not served): one button of the action panel. */
package com.qiyukf.unicorn.api.customization.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public abstract class BaseAction {
    private final int iconResId;
    private final String title;
    private Activity activity;

    public BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    /** The chat panel hands the action its activity. */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The click; does nothing here. */
    public void W() {
    }

    /** Starts a plain system intent from the panel's activity. */
    protected void startFromActivity(Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
