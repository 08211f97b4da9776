package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA device identifier SDK (not served): the answer to InitSdk. */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
