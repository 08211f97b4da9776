/*
 * Holds a process-wide mutable privacy flag that defaults to false, plus a debug logger whose
 * println logs null as an empty message.
 */
package component.droidassist

import android.util.Log

/**
 * 方法替换的基类。
 */
open class MethodTransform {
    companion object {
        /**
         * 是否已同意隐私协议，同意前为 false。
         */
        @JvmField
        var PRIVACY_AGREE: Boolean = false

        /**
         * 输出被替换方法的信息。
         */
        @JvmStatic
        fun println(msg: String?) {
            Log.d("MethodTransform", msg ?: "")
        }
    }
}
