package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/** Stand-in for JiGuang's one-click sign-in SDK (not served): the answer to loginAuth. */
public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject json);
}
