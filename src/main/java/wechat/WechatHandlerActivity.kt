/*
 * Hands the launching intent, and any later one, to WechatApi.handleIntent, then finishes at once,
 * so no screen of its own stays up.
 */
package wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import component.wechat.WechatApi

/**
 * 把微信的回调交给 [WechatApi] 处理后关闭
 */
open class WechatHandlerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatApi.handleIntent(this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent changes what getIntent returns, so handleIntent, which receives only this
        // activity, can reach the new intent.
        setIntent(intent)
        WechatApi.handleIntent(this)
        finish()
    }
}
