/*
 * Adds code, error and transaction fields to PayResult; the status parameter becomes the inherited
 * type.
 */
package wechat

/**
 * 微信授权登录结果
 */
class AuthResult(
    isAppInstalled: Boolean = false,
    appId: String = "",
    secret: String = "",
    status: Int = 0,
) : PayResult(isAppInstalled, appId, secret, status) {
    var code: String = ""
    var errCode: Int = 0
    var errStr: String = ""
    var transaction: String = ""
}
