package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger (the engine is not served). It stands for the Dart side:
 * {@link #send} hands a call to the handler of a channel, and what the platform side sends with
 * {@link MethodChannel#invokeMethod} is kept in {@link #getInvoked}.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, List<MethodCall>> invoked = new LinkedHashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void receive(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /** The channels opened on this messenger, in order. */
    public List<String> getChannels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Dart calls a method on a channel; a channel without a handler answers not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The calls the platform side sent to Dart on a channel. */
    public List<MethodCall> getInvoked(String channel) {
        return invoked.getOrDefault(channel, new ArrayList<>());
    }
}
