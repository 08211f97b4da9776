/*
 * Bundles eight mutable, defaulted string fields into one data-class value with generated equality
 * and copy.
 */
package com.obvonix.musclefitness.model

data class PayInfo(
    var partnerId: String = "",
    var prepayId: String = "",
    var packageValue: String = "",
    var nonceStr: String = "",
    var timeStamp: String = "",
    var preEntrustWebId: String = "",
    var sign: String = "",
    var payInfo: String = "",
)
