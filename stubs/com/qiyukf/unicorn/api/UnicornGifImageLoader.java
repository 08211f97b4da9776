/** Stand-in for the QiYu customer-service SDK (not served): GIF loader supplied by the app. */
package com.qiyukf.unicorn.api;

import android.widget.ImageView;

public interface UnicornGifImageLoader {
    void loadGifImage(String uri, ImageView target, String tag);
}
