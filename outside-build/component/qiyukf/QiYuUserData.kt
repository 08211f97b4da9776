/*
 * Builds a JSON array of six labelled user-profile entries from a UserInfo and the current network
 * state. buildUserDataJson adds the entries in a fixed index order from "0" to "5". It uses
 * formatRegisterTime and describeUserType to turn raw fields into display text, then serialises
 * the list with Gson.
 */
package component.qiyukf

import android.content.Context
import com.google.gson.Gson
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import user.UserInfo
import util.NetworkUtils

/**
 * 七鱼客服的一项自定义用户资料
 */
data class QiYuUserData(
    val index: String,
    val key: String,
    val label: String,
    val value: String,
) : Serializable {

    companion object {
        /**
         * Each element serialises as an object with index, key, label and value properties, in
         * insertion order.
         */
        fun buildUserDataJson(context: Context, userData: UserInfo): String {
            val userDataList = arrayListOf<QiYuUserData>()
            userDataList.add(QiYuUserData("0", "uid", "UID", userData.uid))
            userDataList.add(
                QiYuUserData(
                    "1", "level", "用户身份",
                    describeUserType(userData.isLogin, userData.isVip)
                )
            )
            userDataList.add(QiYuUserData("2", "device_info", "设备信息", userData.deviceInfo))
            userDataList.add(
                QiYuUserData(
                    "3",
                    "register_time",
                    "注册日期",
                    formatRegisterTime(userData.registerTime)
                )
            )
            // The network type is read from the context on every call, so the JSON reflects the
            // state at build time.
            userDataList.add(QiYuUserData("4", "network", "上网状态", NetworkUtils.getNetworkType(context)))
            // The version value is a fixed literal here, not read from the installed package.
            userDataList.add(QiYuUserData("5", "version", "版本号", "1.4.1"))
            return Gson().toJson(userDataList)
        }

        /**
         * registerTime is taken as seconds and multiplied by 1000 for Date, so 86400 gives
         * 1970-01-02 when the default time zone is UTC. Zero or negative values yield the
         * placeholder text instead.
         */
        fun formatRegisterTime(registerTime: Long): String = if (registerTime > 0) {
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(registerTime * 1000))
        } else "无"

        /**
         * Login is checked first, so a user who is not logged in reads as a guest even when isVip
         * is true.
         */
        fun describeUserType(isLogin: Boolean, isVip: Boolean) = when {
            !isLogin -> "游客"
            isVip -> "VIP会员"
            else -> "普通用户"
        }
    }
}
