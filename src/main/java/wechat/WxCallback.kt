/*
 * A single callback that takes a PayResult, which may also be an AuthResult.
 */
package wechat

interface WxCallback {
    fun onResult(result: PayResult)
}
