package cn.jiguang.verifysdk.api;

/** Stand-in for JiGuang's one-click sign-in SDK (not served): the answer to init. */
public interface RequestCallback<T> {
    void onResult(int code, T message);
}
