package com.bun.miitmdid.core;

import android.content.Context;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA device identifier SDK (a device service, not served). InitSdk answers through
 * onSupport with the supplier that {@link #setSupplier} set; with none set (the default) the listener waits
 * until one is set. A device that {@link #setErrorCode} marks (such as 1008612, not supported) answers
 * InitSdk with that code and never calls onSupport.
 */
public class MdidSdkHelper {
    /** InitSdk's code for a result given synchronously. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    /** InitSdk's code for a result given later. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
    private static IdSupplier supplier;
    private static IIdentifierListener waitingListener;
    private static int errorCode;

    /** The error code the device gives InitSdk; 0 for none. */
    public static void setErrorCode(int code) {
        errorCode = code;
    }

    /** Sets what the device supplies and answers the listener waiting for it. */
    public static void setSupplier(IdSupplier idSupplier) {
        supplier = idSupplier;
        if (supplier != null && waitingListener != null) {
            waitingListener.onSupport(supplier);
        }
    }

    public static boolean InitCert(Context context, String certificate) {
        return certificate != null && !certificate.isEmpty();
    }

    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
            boolean isGetAAID, IIdentifierListener listener) {
        if (errorCode != 0) {
            return errorCode;
        }
        waitingListener = listener;
        if (supplier == null) {
            return INIT_INFO_RESULT_DELAY;
        }
        listener.onSupport(supplier);
        return INIT_INFO_RESULT_OK;
    }
}
