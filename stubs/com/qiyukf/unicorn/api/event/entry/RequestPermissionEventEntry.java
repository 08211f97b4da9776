/** Stand-in for the QiYu customer-service SDK (not served): permission request of one scene. */
package com.qiyukf.unicorn.api.event.entry;

public class RequestPermissionEventEntry {
    public int scenesType;
}
