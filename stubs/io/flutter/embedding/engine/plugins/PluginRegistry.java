package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Flutter engine's plugin registry (the engine is not served). */
public class PluginRegistry {
    private final Activity activity;
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public PluginRegistry(Activity activity, FlutterPlugin.FlutterPluginBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    /** Attaches the plugin to the engine and, when it is activity aware, to the activity. */
    public void add(FlutterPlugin plugin) {
        // Adds and attaches a plugin twice if asked; Flutter skips one already registered.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
        }
    }

    /** Detaches every plugin, from the activity first. */
    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
