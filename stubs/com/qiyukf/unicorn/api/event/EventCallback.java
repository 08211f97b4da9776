/** Stand-in for the QiYu customer-service SDK (not served): how a handler reports an event back. */
package com.qiyukf.unicorn.api.event;

public interface EventCallback<T> {
    void onProcessEventSuccess(T entry);

    void onInterceptEvent();
}
