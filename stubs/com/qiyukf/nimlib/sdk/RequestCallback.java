/** Stand-in for the QiYu customer-service SDK (not served): answer of an SDK request. */
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
