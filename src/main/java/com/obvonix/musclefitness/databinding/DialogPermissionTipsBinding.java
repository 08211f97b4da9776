/*
 * Binds the permission tips dialog layout: an icon, a view shown when there is no icon, a title, a
 * message and confirm and close buttons. inflate measures the tree against the given parent and
 * adds it only when asked. The constructor resolves each child once.
 */
package com.obvonix.musclefitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvonix.musclefitness.R;

/** View binding of res/layout/dialog_permission_tips.xml, as the Android Gradle plugin would generate it. */
public final class DialogPermissionTipsBinding {
    private final LinearLayout rootView;
    public final ImageView imageView;
    public final View noIconView;
    public final TextView titleView;
    public final TextView messageView;
    public final Button confirmButton;
    public final Button closeButton;

    private DialogPermissionTipsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        imageView = rootView.findViewById(R.id.imageView);
        noIconView = rootView.findViewById(R.id.noIconView);
        titleView = rootView.findViewById(R.id.titleView);
        messageView = rootView.findViewById(R.id.messageView);
        confirmButton = rootView.findViewById(R.id.confirmButton);
        closeButton = rootView.findViewById(R.id.closeButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogPermissionTipsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false still gives the root the parent's layout params.
        // Adding the root afterwards matches attaching during inflation, yet the returned view is
        // the root itself rather than the parent.
        View root = inflater.inflate(R.layout.dialog_permission_tips, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogPermissionTipsBinding((LinearLayout) root);
    }
}
