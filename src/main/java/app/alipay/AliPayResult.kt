package app.alipay

data class AliPayResult(private val rawResult: Map<String?, Any?>) {
    /**
     * 结果码
     */
    val resultStatus = rawResult["resultStatus"] as String? ?: ""
    /**
     * 成功时的result同步通知参数
     */
    val result = rawResult["result"] as String? ?: ""
    /**
     * 同步通知错误信息
     */
    val memo = rawResult["memo"] as String? ?: ""

    /**
     * The checks compare resultStatus exactly; any other code counts as none of them.
     */
    fun isUserCancelled(): Boolean{
        return resultStatus == "6001"
    }

    fun isSuccess(): Boolean{
        return resultStatus == "9000"
    }

    fun isPending(): Boolean{
        return resultStatus == "8000"
    }
}
