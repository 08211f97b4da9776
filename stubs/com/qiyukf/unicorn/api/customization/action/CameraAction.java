/** Stand-in for the QiYu customer-service SDK (not served): takes a photo with the camera. */
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;
import android.provider.MediaStore;

public class CameraAction extends BaseAction {
    public CameraAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void W() {
        startFromActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
