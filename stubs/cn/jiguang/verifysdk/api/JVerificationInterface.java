package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for JiGuang's one-click sign-in SDK (a sign-in service, not served). It signs no one in:
 * init succeeds, and preLogin and loginAuth answer, from another thread, with a failure code and no
 * operator, number or token.
 */
public class JVerificationInterface {
    /** The code this stand-in gives where the SDK would fetch a number or token. */
    public static final int CODE_UNAVAILABLE = 2016;
    private static volatile boolean initSuccess;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, int timeout, JVerificationConfig config, RequestCallback<String> callback) {
        initSuccess = true;
        callback.onResult(8000, "init success");
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Verification needs a SIM that is ready. */
    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        new Thread(() -> listener.onResult(CODE_UNAVAILABLE, "no sign-in service", null, null, null)).start();
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        new Thread(() -> listener.onResult(CODE_UNAVAILABLE, null, null, null)).start();
    }
}
