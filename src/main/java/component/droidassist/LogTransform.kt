package component.droidassist

import android.util.Log

/**
 * 替换 [android.util.Log] 的调用。
 * [isLoggable] 始终返回 false，因此除不带 args 的 println 外都不会输出日志。
 */
object LogTransform {
    /**
     * Every method that checks this receives false, so it returns 0 and writes nothing; only
     * println(priority, tag, msg) reaches Log.
     */
    fun isLoggable(tag: String?, level: Int): Boolean {
        return false
    }

    /**
     * 对应 [android.util.Log.d]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.d]。
     */
    fun d(args: String?, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, Log.DEBUG)) {
            return 0
        }
        // The !! only runs after the isLoggable check, so a null msg does not throw while
        // isLoggable returns false.
        return Log.d(tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.d]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.d]。
     */
    fun d(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.DEBUG)) {
            return 0
        }
        // The overloads that take tr pass msg on without !!, so only the overloads without tr
        // require a non-null msg.
        return Log.d(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.e]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.e]。
     */
    fun e(args: String?, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, Log.ERROR)) {
            return 0
        }
        return Log.e(tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.e]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.e]。
     */
    fun e(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.ERROR)) {
            return 0
        }
        return Log.e(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.i]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.i]。
     */
    fun i(args: String?, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, Log.INFO)) {
            return 0
        }
        return Log.i(tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.i]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.i]。
     */
    fun i(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.INFO)) {
            return 0
        }
        return Log.i(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.println]。
     * @param priority
     *            日志等级。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.println]。
     */
    fun println(args: String?, priority: Int, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, priority)) {
            return 0
        }
        // Here the caller's priority is passed straight to isLoggable, unlike the fixed levels
        // used by the other methods.
        return Log.println(priority, tag, msg!!)
    }

    /**
     * 直接调用 [android.util.Log.println]，不检查 [isLoggable]。
     * @param priority
     *            日志等级。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     */
    fun println(priority: Int, tag: String?, msg: String?) {
        // This overload skips isLoggable, so it always writes, and it throws if msg is null.
        Log.println(priority, tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.v]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.v]。
     */
    fun v(args: String?, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, Log.VERBOSE)) {
            return 0
        }
        return Log.v(tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.v]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.v]。
     */
    fun v(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.VERBOSE)) {
            return 0
        }
        return Log.v(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.w]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.w]。
     */
    fun w(args: String?, tag: String?, msg: String?): Int {
        if (!isLoggable(tag, Log.WARN)) {
            return 0
        }
        return Log.w(tag, msg!!)
    }

    /**
     * 对应 [android.util.Log.w]。
     * @param tag
     *            标签。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.w]。
     */
    fun w(args: String?, tag: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.WARN)) {
            return 0
        }
        return Log.w(tag, tr)
    }

    /**
     * 对应 [android.util.Log.w]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.w]。
     */
    fun w(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.WARN)) {
            return 0
        }
        return Log.w(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.wtf]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @return 未输出时为 0，否则见 [android.util.Log.wtf]。
     */
    fun wtf(args: String?, tag: String?, msg: String?): Int {
        // The wtf overloads check against Log.ERROR, since Log has no separate level for them.
        if (!isLoggable(tag, Log.ERROR)) {
            return 0
        }
        return Log.wtf(tag, msg)
    }

    /**
     * 对应 [android.util.Log.wtf]。
     * @param tag
     *            标签。
     * @param msg
     *            输出信息。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.wtf]。
     */
    fun wtf(args: String?, tag: String?, msg: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.ERROR)) {
            return 0
        }
        return Log.wtf(tag, msg, tr)
    }

    /**
     * 对应 [android.util.Log.wtf]。
     * @param tag
     *            标签。
     * @param tr
     *            异常。
     * @return 未输出时为 0，否则见 [android.util.Log.wtf]。
     */
    fun wtf(args: String?, tag: String?, tr: Throwable?): Int {
        if (!isLoggable(tag, Log.ERROR)) {
            return 0
        }
        // The !! on tr is only reached when isLoggable returns true, so while it returns false a
        // null tr returns 0 without throwing.
        return Log.wtf(tag, tr!!)
    }
}
