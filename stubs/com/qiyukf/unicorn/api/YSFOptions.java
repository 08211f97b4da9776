/** Stand-in for the QiYu customer-service SDK (not served): SDK options holder. */
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.customization.input.InputPanelOptions;
import com.qiyukf.unicorn.api.event.SDKEvents;

public class YSFOptions {
    public InputPanelOptions inputPanelOptions;
    public SDKEvents sdkEvents;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public UnicornGifImageLoader gifImageLoader;
}
