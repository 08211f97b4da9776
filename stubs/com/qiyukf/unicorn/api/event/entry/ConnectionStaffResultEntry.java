/** Stand-in for the QiYu customer-service SDK (not served): result of connecting to staff. */
package com.qiyukf.unicorn.api.event.entry;

public class ConnectionStaffResultEntry {
    public int code;
    public int staffType;
}
