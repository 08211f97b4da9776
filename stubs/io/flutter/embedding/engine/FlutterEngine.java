package io.flutter.embedding.engine;

import android.app.Activity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/** Stand-in for the Flutter engine (not served): a messenger and the plugins attached to it, no Dart VM. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    /**
     * Flutter's engine takes a context and binds plugins to activities later.
     */
    public FlutterEngine(Activity activity) {
        plugins = new PluginRegistry(activity, new FlutterPlugin.FlutterPluginBinding(
                activity.getApplicationContext(), dartExecutor.getBinaryMessenger()));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
