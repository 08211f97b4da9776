package io.flutter.plugin.common;

/** Stand-in for Flutter's method channel (the engine is not served). */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        messenger.setHandler(name, null);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends a call to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.receive(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Lacks error, which Flutter's Result also has.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
