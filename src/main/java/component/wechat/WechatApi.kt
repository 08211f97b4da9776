/*
 * Wraps the WeChat SDK for login, payment, the business web page and image sharing, turning its
 * callback replies into suspend functions. register must run first, since every call goes through
 * the lateinit mApi; replies reach onResp through handleIntent, which is fed the intent of
 * WechatHandlerActivity. Each request stores one WxCallback in a shared field and suspends. onResp
 * maps the SDK error code to a status from 0 to 3 and resumes the caller through that callback;
 * starting another request answers the earlier one first.
 */
package component.wechat

import android.content.Context
import android.util.Base64
import android.util.Log

import com.obvonix.musclefitness.model.PayInfo
import com.obvonix.musclefitness.util.CommonUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import component.share.ShareType

import java.util.HashMap

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import sharing.ShareContent

import wechat.AuthResult
import wechat.PayResult
import wechat.WechatHandlerActivity
import wechat.WxCallback

object WechatApi : IWXAPIEventHandler {
    val instance: WechatApi get() = this

    private lateinit var mApi: IWXAPI
    /**
     * The single pending reply slot; each send sets it, and onResp does not clear it, so it keeps
     * the last callback until the next send.
     */
    private var callback: WxCallback? = null

    /**
     * Must be called before any other member, or reading mApi throws
     * UninitializedPropertyAccessException.
     */
    fun register(context: Context) {
        mApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        mApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun handleIntent(wechatHandlerActivity: WechatHandlerActivity): Boolean {
        // The SDK reports the request or reply carried in the intent to onReq or onResp; true is
        // returned whatever happens.
        mApi.handleIntent(wechatHandlerActivity.intent, this)
        return true
    }

    fun isWechatInstalled() = mApi.isWXAppInstalled

    private fun getAppSecret() =
        Base64.decode("OTMyOGE5MDE4MmE1OTAwMzJkODg1M2MxM2U2YzhhM2I=", Base64.DEFAULT).toString(Charsets.UTF_8)

    /**
     * Appends the current time in milliseconds, so prefix img with a clock of 12345 gives
     * img12345.
     */
    private fun generateTransaction(prefix: String) = prefix + System.currentTimeMillis().toString()

    private fun sendRequest(req: BaseReq, cb: WxCallback) {
        // A request still waiting is answered 0 (other) before its callback is replaced.
        callback?.onResult(AuthResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret()))
        callback = cb
        mApi.sendReq(req)
    }

    private fun sendAuthRequest(cb: WxCallback) {
        // Asks for the snsapi_userinfo scope with a fixed state string; the reply arrives in
        // onResp under COMMAND_SENDAUTH.
        sendRequest(SendAuth.Req().also {
            it.scope = "snsapi_userinfo"
            it.state = "dancefit_wechat_auth"
        }, cb)
    }


    /**
     * Suspends until the stored callback fires, whether from onResp or from a later request
     * replacing it, and hands back the result cast to AuthResult.
     */
    private suspend fun awaitAuthResponse(): AuthResult =
        suspendCancellableCoroutine { continuation ->
            sendAuthRequest(object : WxCallback {
                override fun onResult(result: PayResult) {
                    // The callback stays stored after onResp and fires again when the next request
                    // replaces it; this check keeps a second resume from throwing.
                    if (continuation.isActive) {
                        continuation.resume(result as AuthResult)
                    }
                }
            })
        }

    /**
     * 微信授权登录
     */
    suspend fun authorize(): AuthResult {
        // When WeChat is missing, this prefilled result is returned at once and no request is
        // sent.
        val result = AuthResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret())
        if (!result.isAppInstalled) {
            return result
        }
        val response = awaitAuthResponse()
        // Only code, errCode, errStr and transaction are copied from the reply onto the prefilled
        // result.
        result.code = response.code
        result.errCode = response.errCode
        result.errStr = response.errStr
        result.transaction = response.transaction
        return result
    }

    private suspend fun awaitResponse(req: BaseReq): PayResult =
        suspendCancellableCoroutine { continuation ->
            sendRequest(req, object : WxCallback {
                override fun onResult(result: PayResult) {
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            })
        }

    suspend fun openBusinessWebview(info: PayInfo): PayResult {
        val result = AuthResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret())
        if (!result.isAppInstalled) {
            return result
        }
        val req = WXOpenBusinessWebview.Req()
        req.businessType = 12
        // The pre-entrust id from PayInfo is the only query value sent; the reply comes back
        // through the pay branch of onResp.
        val queryInfo = HashMap<String, String>()
        queryInfo["pre_entrustweb_id"] = info.preEntrustWebId
        req.queryInfo = queryInfo
        return awaitResponse(req)
    }

    suspend fun pay(info: PayInfo): PayResult {
        val result = AuthResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret())
        if (!result.isAppInstalled) {
            return result
        }
        // Every signing field comes from PayInfo unchanged; only appId is fixed here.
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = info.partnerId
        req.prepayId = info.prepayId
        req.packageValue = info.packageValue
        req.nonceStr = info.nonceStr
        req.timeStamp = info.timeStamp
        req.sign = info.sign
        return awaitResponse(req)
    }

    override fun onReq(baseReq: BaseReq) {
        // Requests started from WeChat are only logged.
        Log.d("WechatApi", "onReq():${baseReq.transaction}-${baseReq.openId}")
    }

    // 结果状态：0 其他，1 取消，2 成功，3 失败
    override fun onResp(baseResp: BaseResp) {
        Log.d("WechatApi", "onResp():${baseResp.type}")
        // Reply types not listed below are logged and otherwise ignored, so they never resume a
        // waiting caller.
        when (baseResp.type) {
            // 登录
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // Codes not matched below, such as ERR_UNSUPPORT, keep status 0 and an empty code.
                var errCode = 0
                var code = ""
                when (baseResp.errCode) {
                    // 用户取消
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        errCode = 1
                    }

                    // 发送失败
                    BaseResp.ErrCode.ERR_SENT_FAILED -> {
                        errCode = 3
                    }

                    // 登录成功
                    BaseResp.ErrCode.ERR_OK -> {
                        errCode = 2
                        code = (baseResp as SendAuth.Resp).code ?: ""
                    }

                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        errCode = 3
                    }
                }
                callback?.apply {
                    // The raw SDK errCode is kept beside the mapped status, so a cancel gives
                    // status 1 and errCode ERR_USER_CANCEL.
                    onResult(AuthResult(status = errCode).also {
                        it.code = code
                        it.errCode = baseResp.errCode
                        it.errStr = baseResp.errStr ?: ""
                        it.transaction = baseResp.transaction ?: ""
                    })
                }
            }

            // 支付，业务网页（自动续费签约）
            ConstantsAPI.COMMAND_PAY_BY_WX, ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW -> {
                var errCode = 0
                // Here ERR_SENT_FAILED and ERR_AUTH_DENIED fall to 0, whereas the login branch
                // maps them to 3.
                when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> errCode = 2
                    BaseResp.ErrCode.ERR_USER_CANCEL -> errCode = 1
                    BaseResp.ErrCode.ERR_COMM -> errCode = 3
                }

                callback?.apply {
                    // The pay result carries only the status; no SDK error text or transaction is
                    // passed on.
                    onResult(PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), errCode))
                }
            }

            // 分享
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                var errCode = 0
                when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> errCode = 2
                    BaseResp.ErrCode.ERR_USER_CANCEL -> errCode = 1
                    BaseResp.ErrCode.ERR_COMM -> errCode = 3
                }

                callback?.apply {
                    onResult(
                        PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), errCode)
                    )
                }
            }
        }

    }

    /**
     * Works like sendRequest but checks whether the SDK accepted the request, so a share never
     * waits for a reply that cannot come.
     */
    private fun sendRequestAndCallback(req: BaseReq, cb: WxCallback) {
        callback?.onResult(AuthResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret()))
        callback = cb
        // A request that WeChat does not take (not installed, say) gets no response, so it fails (3) now.
        if (!mApi.sendReq(req)) cb.onResult(PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), 3))
    }

    /**
     * Used only by image sharing; resumes once, with either the onResp reply or the immediate
     * failure from sendRequestAndCallback.
     */
    private suspend fun awaitShareResponse(req: BaseReq): PayResult =
        suspendCancellableCoroutine { continuation ->
            sendRequestAndCallback(req, object : WxCallback {
                override fun onResult(result: PayResult) {
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            })
        }

    /**
     * scene 分享给好友还是分享到朋友圈
     */
    suspend fun share(scene: Int, type: ShareType, content: ShareContent): PayResult =
        when (type) {
            // Only IMAGE reaches WeChat; TEXT, URL and WX_MINI_PROGRAM return status 3 at once
            // without sending.
            ShareType.TEXT -> {
                PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), 3)
            }
            ShareType.IMAGE -> {
                // A null result from decodeFileToJpegBytes ends the share with status 3 before any
                // request.
                val byteArray =
                    CommonUtil.decodeFileToJpegBytes(
                        content.imageFilePath,
                        200 * 1024
                    ) ?: return PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), 3)
                val imageObj = WXImageObject(byteArray)
                val msg = WXMediaMessage()
                msg.mediaObject = imageObj
                val req = SendMessageToWX.Req().also {
                    it.transaction = generateTransaction("img")
                    it.message = msg
                    // The scene integer goes to the SDK unchecked; the doc comment on share
                    // describes it as friend or moments.
                    it.scene = scene
                }
                awaitShareResponse(req)
            }
            ShareType.URL -> {
                PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), 3)
            }
            ShareType.WX_MINI_PROGRAM -> {
                PayResult(isWechatInstalled(), "YOUR_WECHAT_APP_ID", getAppSecret(), 3)
            }
        }
}
