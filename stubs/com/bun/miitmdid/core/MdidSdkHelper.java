package com.bun.miitmdid.core;

import android.content.Context;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA device identifier SDK (a device service, not served). InitSdk answers at once
 * through onSupport with the supplier that {@link #setSupplier} set (none by default).
 */
public class MdidSdkHelper {
    /** InitSdk's code for a result given synchronously. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    private static IdSupplier supplier;

    public static void setSupplier(IdSupplier idSupplier) {
        supplier = idSupplier;
    }

    public static boolean InitCert(Context context, String certificate) {
        return certificate != null && !certificate.isEmpty();
    }

    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
            boolean isGetAAID, IIdentifierListener listener) {
        listener.onSupport(supplier);
        return INIT_INFO_RESULT_OK;
    }
}
