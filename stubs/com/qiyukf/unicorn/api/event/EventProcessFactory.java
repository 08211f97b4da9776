/** Stand-in for the QiYu customer-service SDK (not served): handler for an event type, or null. */
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    UnicornEventBase<?> eventOf(int eventType);
}
