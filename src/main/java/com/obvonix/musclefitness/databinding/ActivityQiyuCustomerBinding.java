/*
 * inflate builds the layout with no parent and passes its LinearLayout root to the private
 * constructor. The constructor looks up the fragment container, back view, title bar and
 * placeholder once. Callers then use the final fields and attach getRoot to their own hierarchy.
 */
package com.obvonix.musclefitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvonix.musclefitness.R;
import com.obvonix.musclefitness.widget.PlaceholderView;

/** View binding of res/layout/activity_qiyu_customer.xml, as the Android Gradle plugin would generate it. */
public final class ActivityQiyuCustomerBinding {
    private final LinearLayout rootView;
    public final FrameLayout fragmentContainer;
    public final TextView backView;
    public final LinearLayout titleBar;
    public final PlaceholderView placeholderView;

    /**
     * findViewById searches the root's whole subtree and returns null for an id the layout lacks,
     * so any field can be null.
     */
    private ActivityQiyuCustomerBinding(LinearLayout rootView) {
        this.rootView = rootView;
        fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
        backView = rootView.findViewById(R.id.backView);
        titleBar = rootView.findViewById(R.id.titleBar);
        placeholderView = rootView.findViewById(R.id.placeholderView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityQiyuCustomerBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's XML layout params are dropped, and the cast throws
        // ClassCastException unless the layout's root is a LinearLayout.
        View root = inflater.inflate(R.layout.activity_qiyu_customer, null, false);
        return new ActivityQiyuCustomerBinding((LinearLayout) root);
    }
}
