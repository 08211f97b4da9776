/** Stand-in for the QiYu customer-service SDK (not served): picks a video from the album. */
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;

public class VideoAlbumAction extends BaseAction {
    public VideoAlbumAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void W() {
        startFromActivity(new Intent(Intent.ACTION_PICK).setType("video/*"));
    }
}
