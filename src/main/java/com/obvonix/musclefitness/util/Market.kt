/*
 * Maps app stores to package names; launchMarket pins its intent to one of these packages.
 */
package com.obvonix.musclefitness.util

enum class Market(val packageName: String) {
    /**
     * When the manufacturer is unmatched, launchMarket tries the stores in this declaration order.
     */
    HUAWEI("com.huawei.appmarket"),
    HONOR("com.hihonor.appmarket"),
    XIAOMI("com.xiaomi.market"),
    OPPO("com.oppo.market"),
    ONEPLUS("com.heytap.market"),
    VIVO("com.bbk.appstore"),
    TENCENT("com.tencent.android.qqdownloader"),
    BAIDU("com.baidu.appsearch"),
    QIHOO("com.qihoo.appstore"),
    MEIZU("com.meizu.mstore"),
    LENOVO("com.lenovo.leos.appstore"),
    PP("com.pp.assistant"),
    SAMSUNG("com.sec.android.app.samsungapps")
    ;
}
