/** Stand-in for the QiYu customer-service SDK (not served): entry point; keeps what it is given. */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.view.View;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

public final class Unicorn {
    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static boolean initialized;

    private Unicorn() {
    }

    public static void config(Context context, String appKey, YSFOptions options,
                              UnicornImageLoader imageLoader) {
        Unicorn.context = context;
        Unicorn.appKey = appKey;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
    }

    /**
     * initSdk only sets a flag here that setUserInfo checks, whereas the QiYu SDK starts its
     * service.
     */
    public static void initSdk() {
        initialized = true;
    }

    public static void logout() {
        userInfo = null;
    }

    public static void updateOptions(YSFOptions options) {
        Unicorn.options = options;
    }

    /** Answers synchronously: success only once initSdk has run and the userId is non-empty. */
    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        if (!initialized || info == null || info.userId == null || info.userId.isEmpty()) {
            if (callback != null) {
                callback.onFailed(414);
            }
            return;
        }
        userInfo = info;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * The fragment only keeps these arguments and shows an empty view, while the QiYu SDK's
     * fragment shows the chat.
     */
    public static ServiceMessageFragment newServiceFragment(String title, ConsultSource source,
                                                            View titleBar) {
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        fragment.title = title;
        fragment.source = source;
        fragment.titleBar = titleBar;
        return fragment;
    }

    public static YSFOptions getOptions() {
        return options;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }
}
