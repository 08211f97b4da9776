/** Stand-in for the QiYu customer-service SDK (not served): picks a video from the album. */
package com.qiyukf.unicorn.api.customization.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class VideoAlbumAction extends BaseAction {
    public VideoAlbumAction(int iconResId, String title) {
        super(iconResId, title);
    }

    /** Starts the plain system intent from the panel's activity. */
    @Override
    public void W() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
