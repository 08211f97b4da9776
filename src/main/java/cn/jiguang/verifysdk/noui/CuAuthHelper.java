/*
 * Runs the CU flows without a UI, over a channel map keyed by channel name. getToken requests an
 * access code through the channel named in the given config. On failure, when autoChannel is 1, it
 * can retry through the next config CuConfig offers, recursing with the same VerifyCall. loginAuth
 * turns a pre-login result cached per operator into a login: it resolves appId, appKey and channel
 * from the CU config, falling back to the channel object itself. doLogin then calls the channel's
 * loginAuth, and its listener writes the token, operator and event data onto the call before
 * sending the code.
 */
package cn.jiguang.verifysdk.noui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.CuAuthBase;
import cn.jiguang.verifysdk.auth.channel.AuthListener;
import cn.jiguang.verifysdk.auth.channel.OperatorChannel;
import cn.jiguang.verifysdk.data.ChannelResult;
import cn.jiguang.verifysdk.data.VerifyCall;
import cn.jiguang.verifysdk.data.VerifyConfig;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.OperatorUtil;
import cn.jiguang.verifysdk.util.StringUtil;
import cn.jiguang.verifysdk.util.VerifyLog;

public class CuAuthHelper extends CuAuthBase {
    public CuAuthHelper(Context context) {
        super(context);
    }

    @Override
    public void getToken(final VerifyConfig.ChannelConfig config, final VerifyCall verifyCall) {
        try {
            VerifyLog.info("NoUICuAuthHelper", "start cu getAccessCode");
            // A null config fails at once with 2017 and records a 2006 "fetch config failed"
            // entry.
            if (config == null) {
                ChannelResult info = new ChannelResult("CU");
                info.code = 2006;
                info.msg = "fetch config failed";
                verifyCall.event.results.add(info);
                verifyCall.sendResult(2017);
                return;
            }
            final AuthListener listener = new AuthListener() {
                @Override
                public void onResult(String op2, String resultData, int what, String appId, int type, String msg, String token, String authCode, String spToken, Bundle extra) {
                    // Operator reported on success when the channel result has none of its own.
                    String appId2 = "CU";
                    try {
                        VerifyLog.debug("NoUICuAuthHelper", "cu getToken channel=" + op2 + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                        ChannelResult into = new ChannelResult("CU");
                        into.channel = op2;
                        into.fillCu(appId, type, msg, token, spToken);
                        // Any non-2000 code marks this channel failed in the shared cuConfig
                        // before a fallback is looked for; 6006 also clears the CU cache.
                        if (2000 != what) {
                            if (6006 == what) {
                                CuAuthHelper.this.clearCuCache();
                            }
                            verifyCall.config.cuConfig.markFailed(op2);
                            VerifyConfig.CuConfig cuConfig = verifyCall.config.cuConfig;
                            // A fallback happens only when autoChannel is 1 and
                            // getNextConfig(false) returns a config whose channel differs from the
                            // one just tried. A null or same-channel answer falls through and
                            // reports this failure.
                            if (1 == cuConfig.autoChannel) {
                                VerifyConfig.ChannelConfig nextConfig = cuConfig.getNextConfig(false);
                                if (nextConfig == null || config.channel.equals(nextConfig.channel)) {
                                    VerifyLog.debug("NoUICuAuthHelper", "cu getToken cuInfo no!");
                                } else if (verifyCall.done) {
                                    VerifyLog.warn("NoUICuAuthHelper", "alreadyDone sendMsg1，cu getToken=" + resultData);
                                    return;
                                } else {
                                    // The failed attempt is kept in the event results before the
                                    // retry, so the final report holds each failed channel as well
                                    // as the last one. The retry reuses the same VerifyCall.
                                    verifyCall.event.results.add(into);
                                    verifyCall.event.channel = op2;
                                    CuAuthHelper.this.getToken(nextConfig, verifyCall);
                                    return;
                                }
                            } else {
                                VerifyLog.debug("NoUICuAuthHelper", "cu getToken autoChannel != 1");
                            }
                        }
                        // Reached on success, or when no fallback applies; the state becomes 2005
                        // even if the call is already done.
                        verifyCall.setState(2005);
                        if (verifyCall.done) {
                            VerifyLog.warn("NoUICuAuthHelper", "alreadyDone sendMsg，cu getToken=" + resultData);
                            return;
                        }
                        verifyCall.event.channel = op2;
                        verifyCall.event.results.add(into);
                        // On 2000 the token is the access code; otherwise verifyCall.token carries
                        // the error message.
                        if (2000 == what) {
                            if (!StringUtil.isEmpty(into.operator)) {
                                appId2 = into.operator;
                            }
                            verifyCall.operator = appId2;
                            verifyCall.token = into.token;
                        } else {
                            verifyCall.token = into.msg;
                        }
                        verifyCall.sendResult(what);
                    } catch (Throwable t) {
                        // Errors inside the listener still answer the call, with 2001, and tag the
                        // channel.
                        VerifyLog.errorWithCause("NoUICuAuthHelper", "cucc getAccessCode5 e: ", t);
                        verifyCall.event.channel = op2;
                        verifyCall.sendResult(2001);
                    }
                }
            };
            TestLog.logStep(4001, "getToken调用", config.channel);
            // The config's channel name must be a key in channels; an unknown name ends the call
            // with 6001.
            OperatorChannel cuChannel = channels.get(config.channel);
            if (cuChannel != null) {
                cuChannel.prepareToken(config.appId, config.appKey, (int) verifyCall.timeout, null);
                cuChannel.getToken(listener);
                return;
            }
            VerifyLog.error("NoUICuAuthHelper", "cucc getAccessCode no channel: " + config.channel);
            verifyCall.sendResult(6001);
        } catch (Throwable e) {
            VerifyLog.errorWithCause("NoUICuAuthHelper", "cucc getAccessCode2 e:", e);
            verifyCall.sendResult(2001);
        }
    }

    @Override
    public void loginAuth(VerifyCall verifyCall) {
        VerifyLog.info("NoUICuAuthHelper", "start cu loginAuth");
        String op2 = OperatorUtil.getOperator(this.context);
        ChannelResult preLoginData = preLoginCache.get(op2);
        // A missing entry gives 6005. An entry that fails the validity check clears the cache and
        // gives 6006. The inner test is true only for a null entry, because the outer test already
        // knows that an existing entry is invalid.
        if (preLoginData == null || !preLoginCache.isValid(preLoginData)) {
            if (preLoginData == null || preLoginCache.isValid(preLoginData)) {
                verifyCall.sendResult(6005);
            } else {
                preLoginCache.clear();
                verifyCall.sendResult(6006);
            }
        } else if (verifyCall.done) {
            preLoginCache.clear();
            verifyCall.setState(2005);
        } else {
            verifyCall.phoneInfo = preLoginData.phoneInfo;
            String channel = preLoginData.channel;
            String appId = null;
            String appKey = null;
            // A CU config matching the pre-login channel wins. If there is none, the channel
            // object of that name supplies the credentials and the channel name it reports.
            VerifyConfig.ChannelConfig config = verifyCall.config.channelConfigs.findCuConfig(channel, true);
            if (config != null) {
                appId = config.appId;
                appKey = config.appKey;
                channel = config.channel;
            } else {
                OperatorChannel groupChannel = channels.get(channel);
                if (groupChannel != null) {
                    appId = groupChannel.getAppId();
                    appKey = groupChannel.getAppKey();
                    channel = groupChannel.getChannel();
                }
            }
            // The cache is cleared and 6006 sent only when appId, channel and appKey are all
            // empty; a partly filled set goes on to doLogin.
            if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(channel) && TextUtils.isEmpty(appKey)) {
                preLoginCache.clear();
                verifyCall.sendResult(6006);
                return;
            }
            verifyCall.appId = appId;
            doLogin(appId, appKey, channel, verifyCall);
        }
    }

    @Override
    public void onCuEvent(String s) {
    }

    /**
     * Starts the channel login with the resolved credentials. The event record is reset first, so
     * only this login's result is reported. An unknown channel name ends the call with 6001.
     */
    private void doLogin(String appId, String appKey, String channel, final VerifyCall verifyCall) {
        final AuthListener listener = new AuthListener() {
            @Override
            public void onResult(String op2, String resultData, int what, String appId, int type, String msg, String token, String authCode, String spToken, Bundle extra) {
                try {
                    VerifyLog.debug("NoUICuAuthHelper", "cu login channel=" + op2 + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                    verifyCall.setState(2005);
                    if (verifyCall.done) {
                        VerifyLog.info("NoUICuAuthHelper", "[loginAuth] is done. when got cu resp. channel=" + op2 + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                        return;
                    }
                    String finalToken;
                    ChannelResult into = new ChannelResult("CU");
                    into.channel = op2;
                    into.fillCuLogin("CU", type, msg, token, spToken);
                    String currentAuthType = appId;
                    // On 6000 the token is the login token and the operator is "CU"; a success on
                    // SPECIAL_CHANNEL also drops the pre-login cache and the CU cache. Other codes
                    // put the error message in token and leave the operator as the appId the
                    // listener received; 6006 also clears the CU cache.
                    if (6000 == what) {
                        finalToken = into.token;
                        if (OperatorChannel.SPECIAL_CHANNEL.equals(op2)) {
                            CuAuthHelper.this.preLoginCache.clear();
                            CuAuthHelper.this.clearCuCache();
                        }
                        currentAuthType = "CU";
                    } else {
                        finalToken = into.msg;
                        if (6006 == what) {
                            CuAuthHelper.this.clearCuCache();
                        }
                    }
                    verifyCall.token = finalToken;
                    verifyCall.event.channel = op2;
                    verifyCall.operator = currentAuthType;
                    verifyCall.event.results.add(into);
                    verifyCall.sendResult(what);
                } catch (Throwable t) {
                    VerifyLog.error("NoUICuAuthHelper", "cucc loginAuth e: " + t);
                    if (verifyCall != null) {
                        verifyCall.sendResult(6001);
                    }
                }
            }
        };
        verifyCall.event.reset();
        OperatorChannel cuChannel = channels.get(channel);
        if (cuChannel != null) {
            // prepareLogin is called before loginAuth to give the channel the credentials and the
            // call's timeout, cast to int.
            cuChannel.prepareLogin(appId, appKey, (int) verifyCall.timeout, null);
            verifyCall.appId = appId;
            cuChannel.loginAuth(listener);
            return;
        }
        VerifyLog.error("NoUICuAuthHelper", "cucc loginAuth no channel: " + channel);
        verifyCall.sendResult(6001);
    }
}
