/*
 * Holds a user's profile and turns it, together with caller-supplied rows, into a JSON array
 * string. data writes two hidden rows first, then uid at index "0", then each list row numbered
 * from "1".
 */
package component.qiyukf

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class UserData(
    val isLogin: Boolean = false,
    val isVip: Boolean = false,
    val uid: String = "",
    val avatar: String = "",
    val deviceId: String = "",
    val registerTime: Long = 0L
) {
    /**
     * A hidden row carries only its key, an empty value and hidden set to true, with no index or
     * label.
     */
    private fun hiddenRowData(
        key: String
    ): JSONObject {
        val data = JSONObject()
        data.putOpt("key", key)

        data.putOpt("value", "")
        data.putOpt("hidden", true)
        return data
    }

    private fun rowData(
        index: String,
        key: String,
        label: String,
        value: String,
    ): JSONObject {
        val data = JSONObject()
        data.putOpt("index", index)
        data.putOpt("key", key)
        data.putOpt("label", label)
        data.putOpt("value", value)
        return data
    }

    fun data(context: Context, data: List<Map<String, String>>): String {
        val array = JSONArray()
        array.put(hiddenRowData("mobile_phone"))
        array.put(hiddenRowData("email"))
        array.put(rowData("0", "uid", "UID",  uid))
        // Missing key, label or value entries become empty strings. For example, a list holding
        // one map with key "a" yields an object with index "1", key "a", and an empty label and
        // value, giving four objects in total.
        data.forEachIndexed { index, item ->
            array.put(
                rowData(
                    (index + 1).toString(),
                    item["key"] ?: "",
                    item["label"] ?: "",
                    item["value"] ?: ""
                )
            )
        }
        return array.toString()
    }
}
