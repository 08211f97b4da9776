package component.droidassist

import android.util.Log

/**
 * 替换 [System] 的调用。
 */
object SystemTransform {
    /**
     * 对应 [System.loadLibrary]。
     * @param description
     *            被替换的调用。
     * @param name
     *            库名。
     */
    @JvmStatic
    fun loadLibrary(description: String?, name: String) {
        // Logs the replaced call, then loads; a missing library throws UnsatisfiedLinkError after
        // the log line.
        Log.d("SystemTransform", description ?: "")
        System.loadLibrary(name)
    }
}
