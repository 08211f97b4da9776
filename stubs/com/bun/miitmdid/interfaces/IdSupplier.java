package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA device identifier SDK (a device service, not served): the identifiers it found. */
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOaid();
}
