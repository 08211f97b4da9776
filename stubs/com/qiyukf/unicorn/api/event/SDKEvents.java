/** Stand-in for the QiYu customer-service SDK (not served): SDK event settings holder. */
package com.qiyukf.unicorn.api.event;

public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
