/*
 * Holds one display query: the display count, a type flag and the displays' text.
 */
package selvirel

data class SelvirelDisplay(val count: Int, val type: Int, val displays: String) {
    fun hasDisplays(): Boolean {
        return count > 0
    }

    // type 为 1 表示存在非默认显示（投屏）
    fun isMiracasting(): Boolean {
        return type == 1
    }
}
