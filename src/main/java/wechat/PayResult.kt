package wechat

/**
 * 微信请求结果，type：0 其他，1 取消，2 成功，3 失败
 */
open class PayResult(
    val isAppInstalled: Boolean = false,
    val appId: String = "",
    val secret: String = "",
    val type: Int = 0,
)
