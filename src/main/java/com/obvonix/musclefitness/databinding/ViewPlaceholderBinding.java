/*
 * Binds a layout whose LinearLayout root holds a ProgressBar, an error TextView and a retry
 * Button. inflate follows the same pattern: parent for layout params, then an optional addView.
 * The constructor resolves each child once.
 */
package com.obvonix.musclefitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvonix.musclefitness.R;

/** View binding of res/layout/view_placeholder.xml, as the Android Gradle plugin would generate it. */
public final class ViewPlaceholderBinding {
    private final LinearLayout rootView;
    public final ProgressBar loadingView;
    public final TextView errorView;
    public final Button btnRetry;

    /**
     * Each lookup searches the root's subtree, and an id missing from the layout leaves that field
     * null.
     */
    private ViewPlaceholderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        loadingView = rootView.findViewById(R.id.loadingView);
        errorView = rootView.findViewById(R.id.errorView);
        btnRetry = rootView.findViewById(R.id.btnRetry);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true the parent must be non-null, because addView is called on it.
     */
    public static ViewPlaceholderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_placeholder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ViewPlaceholderBinding((LinearLayout) root);
    }
}
