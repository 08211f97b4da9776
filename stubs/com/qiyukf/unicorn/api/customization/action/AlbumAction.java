/** Stand-in for the QiYu customer-service SDK (not served): picks an image from the album. */
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;

public class AlbumAction extends BaseAction {
    public AlbumAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void W() {
        startFromActivity(new Intent(Intent.ACTION_PICK).setType("image/*"));
    }
}
