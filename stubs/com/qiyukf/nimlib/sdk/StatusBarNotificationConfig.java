/** Stand-in for the QiYu customer-service SDK (not served): status-bar notification settings. */
package com.qiyukf.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
}
