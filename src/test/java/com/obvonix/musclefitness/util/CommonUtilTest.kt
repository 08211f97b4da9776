/*
 * Tests CommonUtil's device id, market launch and channel id, plus FileUriUtil's content URI,
 * under Robolectric. Tests change two static values, the privacy flag and Build.MANUFACTURER.
 * restore resets both after each test, so every test starts with privacy not agreed and the real
 * manufacturer.
 */
package com.obvonix.musclefitness.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils
import component.droidassist.MethodTransform
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CommonUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Read when the instance is created, before any test changes it, so restore can put it back.
     */
    private val manufacturer = Build.MANUFACTURER

    @After
    fun restore() {
        MethodTransform.PRIVACY_AGREE = false
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
    }

    @Test
    fun deviceIdNeedsPrivacyAgreementAndAValidAndroidId() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "1b2c3d4e5f607182")
        assertEquals("", CommonUtil.getDeviceId(context))

        MethodTransform.PRIVACY_AGREE = true
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "")
        assertEquals("", CommonUtil.getDeviceId(context))

        Thread.sleep(1000) // calls within a second of the last are answered empty
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "1b2c3d4e5f607182")
        // The id is MuscleFitness followed by the ANDROID_ID.
        assertEquals("MuscleFitness1b2c3d4e5f607182", CommonUtil.getDeviceId(context))
        // SensorsDataUtils.getIdentifier returns the same value, so both sources report one id.
        assertEquals("MuscleFitness1b2c3d4e5f607182", SensorsDataUtils.getIdentifier(context))
    }

    private fun installMarket(packageName: String) {
        // A fake market app: a single activity registered for VIEW intents with the market scheme,
        // so a market URI resolves to it.
        val component = ComponentName(packageName, "$packageName.Market")
        shadowOf(context.packageManager).addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is needed because implicit startActivity adds that category, and a
        // filter without it does not match.
        shadowOf(context.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
    }

    private fun launchedMarket(): String? {
        CommonUtil.launchMarket(context)
        val intent = shadowOf(context).nextStartedActivity
        // An intent aimed with setPackage carries its target in package; an explicit one carries
        // it in its component.
        return intent.`package` ?: intent.component?.packageName
    }

    @Test
    fun launchMarketOpensTheManufacturersStoreOrFallsBack() {
        // With activity checking on, a market intent that cannot be resolved throws instead of
        // being recorded.
        shadowOf(context).checkActivities(true)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "UnknownBrand")
        installMarket("com.example.othermarket")
        // With an unknown brand and only one market installed, that market is launched.
        assertEquals("com.example.othermarket", launchedMarket())

        installMarket(Market.TENCENT.packageName)
        // For the unknown brand, TENCENT's market takes priority over the other installed one.
        assertEquals(Market.TENCENT.packageName, launchedMarket())

        installMarket(Market.HUAWEI.packageName)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "HUAWEI")
        // A HUAWEI manufacturer picks HUAWEI's market even though TENCENT's is also installed.
        assertEquals(Market.HUAWEI.packageName, launchedMarket())
    }

    @Test
    fun channelIdFallsBackWithoutMetaData() {
        // Without channel meta-data the fallback value 1000001 is returned.
        assertEquals("1000001", CommonUtil.getChannelId(context))
    }

    @Test
    fun fileProviderGivesAContentUriForTheFilesDir() {
        val file = File(context.filesDir, "a.jpg").apply { writeText("x") }
        // The URI is the provider authority, then files as the path name for filesDir, then the
        // file name.
        assertEquals(
            "content://com.obvonix.musclefitness.fileProvider/files/a.jpg",
            FileUriUtil.getFileProviderUri(file, context).toString()
        )
    }
}
