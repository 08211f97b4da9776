/*
 * Runs the CT flows without a UI: getToken asks the channel for a token, and loginAuth completes a
 * login from a pre-login result held in preLoginCache. Both end by calling sendResult on the
 * shared VerifyCall, which carries the token, the operator and an event record whose results list
 * collects one ChannelResult per attempt. loginAuth looks up the cached pre-login entry by the
 * current operator and takes appId from the matching CT config. It then hands off to doLogin,
 * which turns the cached entry into the call's result and empties the cache.
 */
package cn.jiguang.verifysdk.noui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.CtAuthBase;
import cn.jiguang.verifysdk.auth.channel.AuthListener;
import cn.jiguang.verifysdk.data.ChannelResult;
import cn.jiguang.verifysdk.data.VerifyCall;
import cn.jiguang.verifysdk.data.VerifyConfig;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.OperatorUtil;
import cn.jiguang.verifysdk.util.VerifyLog;

public class CtAuthHelper extends CtAuthBase {
    @Override
    public void loginAuth(Context context, VerifyCall verifyCall) {
        VerifyLog.info("NoUICtAuthHelper", "CT start loginAuth");
        String op2 = OperatorUtil.getOperator(context);
        ChannelResult preLoginData = preLoginCache.get(op2);
        // A missing entry yields 6005; an entry that exists but fails the cache's validity check
        // yields 6006.
        if (preLoginData == null || !preLoginCache.isValid(preLoginData)) {
            verifyCall.sendResult(preLoginData != null ? 6006 : 6005);
            return;
        }
        verifyCall.setState(2005);
        // The state is updated even when the call has already finished; only the login itself is
        // skipped.
        if (!verifyCall.done) {
            // When no CT config matches the pre-login channel, verifyCall.appId keeps its previous
            // value.
            VerifyConfig.ChannelConfig vConfig = verifyCall.config.channelConfigs.findCtConfig(preLoginData.channel, true);
            if (vConfig != null) {
                verifyCall.appId = vConfig.appId;
            }
            doLogin(verifyCall);
        }
    }

    @Override
    public void getToken(Context context, String appId, final String appKey, final VerifyCall verifyCall) {
        try {
            // Both credentials must be non-empty. Otherwise the call fails with 2017, and a
            // ChannelResult coded 2006 "fetch config failed" is recorded under channel CT2.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                VerifyLog.info("NoUICtAuthHelper", "start ct getToken");
                TestLog.logStep(4001, "getToken调用", "CT", "CT2");
                ctChannel.prepareToken(appId, appKey, (int) verifyCall.timeout, null);
                ctChannel.getToken(new AuthListener() {
                    @Override
                    public void onResult(String channel, String appKey, int what, String operator, int type, String msg, String token, String token2, String authCode, Bundle extra) {
                        // the token itself is never written to the log
                        String tokenState = TextUtils.isEmpty(token) ? "" : "***";
                        try {
                            verifyCall.setState(2005);
                            VerifyLog.info("NoUICtAuthHelper", "ct getToken what=" + what + " token=" + tokenState + " message=" + msg + " op=" + operator);
                            if (verifyCall.done) {
                                VerifyLog.error("NoUICtAuthHelper", "alreadyDone sendMsg，ct getToken what=" + what + " token=" + tokenState + " message=" + msg + " op=" + operator);
                                return;
                            }
                            verifyCall.event.channel = channel;
                            ChannelResult info = new ChannelResult("CT");
                            info.channel = channel;
                            info.fillCt(type, token, msg, operator);
                            verifyCall.event.results.add(info);
                            // On 2000 the token and operator are stored. On 6006 the CT cache is
                            // cleared and the token is left alone. Any other code stores the error
                            // message in verifyCall.token, so the caller can see why it failed.
                            if (2000 == what) {
                                verifyCall.token = info.token;
                                verifyCall.operator = info.operator;
                            } else if (6006 == what) {
                                CtAuthHelper.this.clearCtCache();
                            } else {
                                verifyCall.operator = info.operator;
                                verifyCall.token = msg;
                            }
                            verifyCall.sendResult(what);
                        } catch (Throwable t) {
                            VerifyLog.error("NoUICtAuthHelper", "ct getToken e:" + t + " what=" + what + " msg=" + tokenState);
                            verifyCall.sendResult(2001);
                        }
                    }
                });
                // Returning here keeps the config-failure branch below from running after a
                // request was started.
                return;
            }
            ChannelResult temp = new ChannelResult("CT");
            temp.channel = "CT2";
            temp.code = 2006;
            temp.msg = "fetch config failed";
            verifyCall.event.channel = "CT2";
            verifyCall.event.results.add(temp);
            verifyCall.sendResult(2017);
        } catch (Throwable e) {
            VerifyLog.error("NoUICtAuthHelper", "ct getToken e:" + e);
            ChannelResult temp2 = new ChannelResult("CT");
            temp2.channel = "CT2";
            temp2.msg = e.toString();
            verifyCall.event.channel = "CT2";
            verifyCall.event.results.add(temp2);
            verifyCall.sendResult(2001);
        }
    }

    /**
     * Delivers the cached pre-login result as a login success (6000) instead of contacting the
     * channel again. The event record is reset first so only the pre-login entry is reported. A
     * missing entry or an empty token gives 6006.
     */
    private void doLogin(VerifyCall verifyCall) {
        try {
            // The operator is read from the helper's own context, not from the one passed to
            // loginAuth.
            String op2 = OperatorUtil.getOperator(this.context);
            if (verifyCall != null) {
                if (verifyCall.done) {
                    VerifyLog.warn("NoUICtAuthHelper", "alreadyDone sendMsg，ct loginAuth");
                    return;
                }
                verifyCall.event.reset();
                ChannelResult preLogin = preLoginCache.get(op2);
                if (preLogin == null || TextUtils.isEmpty(preLogin.token)) {
                    VerifyLog.error("NoUICtAuthHelper", "ct login e . prelogin result invalid . " + preLogin);
                    verifyCall.sendResult(6006);
                } else {
                    verifyCall.event.results.add(preLogin);
                    verifyCall.token = preLogin.token;
                    verifyCall.event.channel = preLogin.channel;
                    verifyCall.resultExtra = preLogin.resultExtra;
                    verifyCall.operator = preLogin.operator;
                    verifyCall.phoneInfo = preLogin.phoneInfo;
                    verifyCall.sendResult(6000);
                }
            } else {
                VerifyLog.warnInternal("NoUICtAuthHelper", "ct login . verifyCall is null . give up to login");
            }
            // Unless the call was already done, the cache is cleared here on success, on 6006 and
            // when there is no call, so a pre-login result is not reused by a later login.
            preLoginCache.clear();
        } catch (Throwable th) {
            VerifyLog.error("NoUICtAuthHelper", "ct login e: " + th);
            // Failures while copying the result are reported as 6001 when there is a call to
            // report to.
            if (verifyCall != null) {
                verifyCall.sendResult(6001);
            }
        }
    }

    @Override
    public void onCtEvent(String s) {
    }
}
