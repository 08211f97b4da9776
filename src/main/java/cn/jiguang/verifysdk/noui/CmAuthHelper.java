/*
 * Requests a token from the CM channel without a UI and turns the channel's asynchronous callback
 * into a result on the shared VerifyCall. getToken first prepares the channel with the app
 * credentials and the call's timeout, then registers a listener. The listener updates the call
 * state, fills a ChannelResult from the callback values and sends the result code.
 */
package cn.jiguang.verifysdk.noui;

import android.os.Bundle;

import cn.jiguang.verifysdk.auth.CmAuthBase;
import cn.jiguang.verifysdk.auth.channel.AuthListener;
import cn.jiguang.verifysdk.data.ChannelResult;
import cn.jiguang.verifysdk.data.VerifyCall;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.VerifyLog;

public abstract class CmAuthHelper extends CmAuthBase {
    @Override
    public void onCmEvent(String s) {
    }

    @Override
    public void getToken(final String appId, final String appKey, final VerifyCall verifyCall) {
        TestLog.logStep(4001, "getToken调用", "CM", "CM");
        cmChannel.prepareToken(appId, appKey, (int) verifyCall.timeout, null);
        cmChannel.getToken(new AuthListener() {
            @Override
            public void onResult(String channel, String appKey, int what, String operator, int type, String msg, String token, String authCode, String spToken, Bundle extra) {
                try {
                    verifyCall.setState(2005);
                    VerifyLog.debug("NoUICmAuthHelper", "cm getToken=" + " channel:" + channel + ",what:" + what + ",resultMsg:" + msg);
                    // A call that has already finished keeps its first result, so a late callback
                    // is logged and dropped.
                    if (verifyCall.done) {
                        VerifyLog.warn("NoUICmAuthHelper", "alreadyDone sendMsg，cm getToken=" + " channel:" + channel + ",what:" + what + ",resultMsg:" + msg);
                        return;
                    }
                    ChannelResult info = new ChannelResult("CM");
                    info.channel = channel;
                    verifyCall.event.channel = channel;
                    info.channel = channel;
                    // The auth type comes from the extra bundle's cm_authtype entry, or is empty
                    // when no bundle is given.
                    info.fillCm(type, token, operator, msg, spToken, extra != null ? extra.getString("cm_authtype", "") : "");
                    verifyCall.operator = info.operator;
                    // Only a 2000 result carries a usable token; for any other code only the
                    // operator is copied before the code is sent.
                    if (2000 == what) {
                        verifyCall.token = info.token;
                    }
                    verifyCall.sendResult(what);
                } catch (Throwable e) {
                    VerifyLog.error("NoUICmAuthHelper", "cmcc getToken e:" + e);
                    verifyCall.sendResult(2001);
                }
            }
        });
    }
}
