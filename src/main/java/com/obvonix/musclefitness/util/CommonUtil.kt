/*
 * Opens this app's store page. It tries the vendor markets suited to the device first, then the
 * first activity that resolves the market URI, then a plain view intent. It also reads the channel
 * ID from manifest meta-data, and returns a device ID that is gated on privacy consent, cached,
 * throttled and prefixed. Finally, it compresses bitmaps to JPEG bytes, stepping down the quality
 * until they fit a byte limit.
 */
package com.obvonix.musclefitness.util

import component.droidassist.MethodTransform

import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log

import java.io.ByteArrayOutputStream
import java.util.Locale

object CommonUtil {
    /**
     * Each candidate market is tried in order, and the loop stops at the first startActivity call
     * that does not throw. For example, on a Xiaomi device only com.xiaomi.market is tried.
     */
    fun launchMarket(context: Context) {
        var isSuccess = false
        val uri = Uri.parse("market://details?id=com.obvonix.musclefitness")

        for (market in getMarketsByManufacturer()) {
            Log.d("LAUNCH_MARKET", market.name)
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage(market.packageName)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                isSuccess = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // isSuccess is set only after startActivity returns, so a market that is not installed
            // throws and the loop moves on to the next one.
            if (isSuccess) break
        }

        if (!isSuccess) {
            // 系统默认Market
            try {
                val marketPackageInfoList = context.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_VIEW, uri), 0
                )

                if (marketPackageInfoList.isEmpty()) {
                    startViewIntent(context, uri)
                } else {
                    // The first resolved activity is pinned as an explicit component, so the
                    // chooser is skipped.
                    val activityInfo = marketPackageInfoList[0].activityInfo
                    Log.d("LAUNCH_MARKET", activityInfo.applicationInfo.packageName)

                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        component = ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name
                        )
                        addFlags(FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Failures are only logged, so a URI that has no handler does nothing.
     */
    fun startViewIntent(context: Context, uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The checks run in order and the first match wins. A manufacturer that matches none of them
     * gets every Market in declaration order. A null MANUFACTURER is treated as empty.
     */
    fun getMarketsByManufacturer(): Array<Market> {
        val manufacturer = Build.MANUFACTURER ?: ""
        if (manufacturer.uppercase(Locale.ROOT).contains("HUAWEI"))
            return arrayOf(Market.HUAWEI)

        if (manufacturer.uppercase(Locale.ROOT).contains("HONOR"))
            return arrayOf(Market.HONOR)

        if (manufacturer.uppercase(Locale.ROOT).contains("XIAOMI"))
            return arrayOf(Market.XIAOMI)

        if (manufacturer.uppercase(Locale.ROOT).contains("OPPO"))
            return arrayOf(Market.OPPO)

        if (manufacturer.uppercase(Locale.ROOT).contains("VIVO"))
            return arrayOf(Market.VIVO)

        return Market.values()
    }


    /**
     * Returns "1000001" when the lookup throws, when metaData is null (the exception is caught),
     * or when CHANNEL_ID is absent.
     */
    fun getChannelId(context: Context): String {
        return try {
            val appInfo = context.packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            appInfo.metaData.get("CHANNEL_ID")?.toString()
        } catch (e: Exception) {
            null
        } ?: "1000001"
    }

    /**
     * Empty means not yet fetched. fetchAndroidId returns "" when throttled or when the ID is
     * invalid, so those outcomes are not cached and a later call retries.
     */
    private var cachedAndroidId: String = ""

    /**
     * 获取设备标识，未同意隐私协议时返回空串
     */
    fun getDeviceId(context: Context): String {
        if (!MethodTransform.PRIVACY_AGREE)
            return ""
        val androidId = cachedAndroidId.ifEmpty { fetchAndroidId(context) }
        cachedAndroidId = androidId
        return androidId
    }

    private var lastCallTime: Long = 0
    private fun fetchAndroidId(context: Context): String {
        // 一秒内重复调用直接返回空串
        if (System.currentTimeMillis() - lastCallTime < 1000)
            return ""
        lastCallTime = System.currentTimeMillis()
        val androidId = SensorsDataUtils.getIdentifier(context)
        Log.d("CommonUtil", "androidId:${androidId}")
        if (!SensorsDataUtils.isValidAndroidId(androidId))
            return ""

        // 已带前缀则直接返回
        return if (androidId.startsWith("MuscleFitness"))
            androidId
        else {
            // 加前缀写回 SensorsDataUtils 的缓存字段后重新获取
            val field = SensorsDataUtils::class.java.getDeclaredField("androidID")
            field.isAccessible = true
            field.set(null, "MuscleFitness" + androidId)
            val androidIdTmp = SensorsDataUtils.getIdentifier(context)
            Log.d("CommonUtil", "androidId:${androidIdTmp}")
            androidIdTmp
        }
    }


    /*
    * 获取压缩过后size小于maxSize的图像字节流，优先压缩质量
    **/
    fun compressToJpegBytes(bitmap: Bitmap, maxSize: Int): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // Quality drops by 1 each pass until the output fits maxSize or quality reaches 1. For
        // example, with maxSize 0 the loop ends at quality 1 and returns bytes larger than
        // maxSize.
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        while (outputStream.toByteArray().size > maxSize) {
            // reset makes each pass replace the earlier bytes instead of appending to them.
            outputStream.reset()
            quality--
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            if (quality == 1)
                break
        }
        return outputStream.toByteArray()
    }

    /**
     * decodeFile returns null for an unreadable path or a file that is no image; so does this.
     */
    fun decodeFileToJpegBytes(path: String, maxSize: Int) =
        BitmapFactory.decodeFile(path)?.let { compressToJpegBytes(it, maxSize) }
}
