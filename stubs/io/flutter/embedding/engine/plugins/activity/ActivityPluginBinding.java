package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for Flutter's activity binding (the engine is not served). */
public class ActivityPluginBinding {
    private final Activity activity;

    /**
     * Flutter's binding also adds result listeners.
     */
    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
