/*
 * Wraps the Unicorn customer-service SDK in one singleton. config registers the app key and
 * options built by options. initSdk then starts the SDK and calls associatedUser, which logs out
 * and applies options rebuilt with that user's avatar. options assembles the action panel, SDK
 * event routing, notification entrance and chat styling. SDK event types 1 and 5 go to the nested
 * event classes, and the permission event and the custom panel actions both rely on
 * requestPermission, which runs its callback only once the permissions are granted.
 */
package component.qiyukf

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.obvonix.musclefitness.R
import com.obvonix.musclefitness.permission.Permissions
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.qiyukf.unicorn.api.customization.input.ActionPanelOptions
import com.qiyukf.unicorn.api.customization.input.InputPanelOptions
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.EventProcessFactory
import com.qiyukf.unicorn.api.event.SDKEvents
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object QiYuUnicorn {

    const val TAG = "QiYuUnicorn"
    private const val APP_KEY = "YOUR_QIYU_APP_KEY"

    /**
     * Starts as a UserData with all defaults and is replaced on each associatedUser call.
     */
    var userData = UserData()
    var data: List<Map<String, String>> = arrayListOf()

    /**
     * The factory is consulted per event type: type 1 yields a new DemoConnectionResultEvent, type
     * 5 a new DemoRequestPermissionEvent, and every other type yields null.
     */
    private fun createSDKEvents(): SDKEvents {
        val events = SDKEvents()
        events.eventProcessFactory = EventProcessFactory {
            Log.d(TAG, "EventProcessFactory--eventType:$it")
            when (it) {
                1 -> {
                    DemoConnectionResultEvent()
                }
                5 -> {
                    // 动态请求权限
                    DemoRequestPermissionEvent()
                } else -> {
                null
            }
            }
        }
        return events
    }

    /**
     * Builds a new YSFOptions on each call. A non-empty avatar becomes the right-hand avatar,
     * otherwise the bundled qiyu_app_logo drawable is used; config passes an empty avatar, so the
     * logo shows until associatedUser supplies one.
     */
    private fun options(context: Context, avatar: String): YSFOptions {

        val unicornOptions = YSFOptions()
        //输入框是否显示加号按钮
        val inputPanelOptions = InputPanelOptions()
        inputPanelOptions.showActionPanel = true
        val actionPanelOptions = ActionPanelOptions()
        // 0xFFFFFFFF is opaque white in ARGB; the literal is a Long because it exceeds Int range,
        // so toInt() is needed to store it as a color int.
        actionPanelOptions.backgroundColor = 0xFFFFFFFF.toInt()
        // Each action receives requestPermissionAndRerun so it can ask for the permissions it
        // needs and run itself again once they are granted.
        actionPanelOptions.actionList = listOf(
            CustomAlbumAction(::requestPermissionAndRerun, R.drawable.qiyu_action_album, "相册"),
            CustomCameraAction(::requestPermissionAndRerun, R.drawable.qiyu_action_camera, "拍摄"),
            CustomVideoAlbumAction(::requestPermissionAndRerun, R.drawable.qiyu_action_video, "视频"),
        )
        inputPanelOptions.actionPanelOptions = actionPanelOptions
        unicornOptions.inputPanelOptions = inputPanelOptions

        unicornOptions.sdkEvents = createSDKEvents()
        // Images go through GlideGifImagerLoader here, while config also passes a separate
        // GlideImageLoader to Unicorn.config.
        unicornOptions.gifImageLoader = GlideGifImagerLoader(context)

        // 状态栏消息通知点击后跳转QiYuCustomerActivity页面
        val statusBarConfig = StatusBarNotificationConfig()
        statusBarConfig.notificationEntrance = QiYuCustomerActivity::class.java
        unicornOptions.statusBarNotificationConfig = statusBarConfig

        val uiCustomization = UICustomization()
        uiCustomization.msgBackgroundColor = Color.rgb(0xf0, 0xf1, 0xf5)
        uiCustomization.avatarShape = 0

        //左侧对方头像
        uiCustomization.leftAvatar = Uri.parse(
            "android.resource://" + context.resources.getResourcePackageName(R.drawable.qiyu_app_logo_big) + "/" +
                    context.resources.getResourceTypeName(R.drawable.qiyu_app_logo_big) + "/" +
                    context.resources.getResourceEntryName(R.drawable.qiyu_app_logo_big)
        ).toString()

        //右侧自己头像
        if (avatar.isNotEmpty()) {
            // A non-empty avatar is passed through unchanged, with no resource lookup.
            uiCustomization.rightAvatar = avatar
        } else {
            uiCustomization.rightAvatar = Uri.parse(
                "android.resource://" + context.resources.getResourcePackageName(R.drawable.qiyu_app_logo) + "/" +
                        context.resources.getResourceTypeName(R.drawable.qiyu_app_logo) + "/" +
                        context.resources.getResourceEntryName(R.drawable.qiyu_app_logo)
            ).toString()
        }

        uiCustomization.tipsTextColor = Color.rgb(0xc8, 0xc8, 0xc8)
        uiCustomization.tipsTextSize = 12f
        // Human and robot messages share the SDK's own bubble drawables on each side.
        uiCustomization.msgItemBackgroundLeft = com.qiyukf.unicorn.R.drawable.ysf_msg_left_bg
        uiCustomization.msgRobotItemBackgroundLeft = com.qiyukf.unicorn.R.drawable.ysf_msg_left_bg
        uiCustomization.msgItemBackgroundRight = com.qiyukf.unicorn.R.drawable.ysf_msg_right_bg
        uiCustomization.msgRobotItemBackgroundRight = com.qiyukf.unicorn.R.drawable.ysf_msg_right_bg
        uiCustomization.audioMsgAnimationLeft =
            com.qiyukf.unicorn.R.drawable.audio_wave_holo_blue_light
        uiCustomization.audioMsgAnimationRight =
            2131165264
        // Left messages use black text with blue links; right messages use white for both text and
        // links.
        uiCustomization.textMsgColorLeft = Color.rgb(0x00, 0x00, 0x00)
        uiCustomization.hyperLinkColorLeft = Color.rgb(0x8c, 0xa5, 0xff)
        uiCustomization.textMsgColorRight = Color.rgb(0xff, 0xff, 0xff)
        uiCustomization.hyperLinkColorRight = Color.rgb(0xff, 0xff, 0xff)
        uiCustomization.textMsgSize = 14f
        uiCustomization.titleBackgroundColor = Color.rgb(255, 255, 255)
        uiCustomization.titleCenter = true
        uiCustomization.hideEmoji = false
        uiCustomization.hideAudio = false
        uiCustomization.hideAudioWithRobot = false
        uiCustomization.hideKeyboardOnEnterConsult = true
        unicornOptions.uiCustomization = uiCustomization
        return unicornOptions
    }

    /**
     * 关联用户
     */
    fun associatedUser(context: Context,userData: UserData) {
        // Stored before the SDK calls so that userData already reflects the new user when the
        // options are rebuilt.
        this.userData = userData
        // Ends the current SDK session first, then replaces the options so the right avatar
        // follows the newly associated user.
        Unicorn.logout()
        Unicorn.updateOptions(options(context,userData.avatar))
    }

    //初始化
    fun config(context: Context) {
        // Registers the app key, options with no user avatar, and a Glide-based image loader with
        // the SDK.
        Unicorn.config(
            context,
            APP_KEY,
            options(context,""),
            GlideImageLoader(context)
        )
    }

    fun initSdk(context: Context, userData: UserData) {
        // Starts the SDK, then associates the user, which logs out and updates the options with
        // that user's avatar.
        Unicorn.initSdk()
        associatedUser(context,userData)
    }

    /**
     * Returns without requesting anything, and without calling call, when activity is not a
     * FragmentActivity.
     */
    fun requestPermission(activity: Activity, permissions: Array<String>, call: () -> Unit) {
        if (activity !is FragmentActivity) {
            return
        }
        // Runs in a fresh CoroutineScope on the main dispatcher; call runs only if
        // requestPermissions reports true, so on denial nothing further happens.
        CoroutineScope(Dispatchers.Main).launch {
            val result = Permissions().requestPermissions(
               activity,
                permissions
            )
            if (result) {
                call()
            }
        }
    }

    /**
     * 自定义操作获得权限后重新执行
     */
    private fun requestPermissionAndRerun(activity: Activity, permissions: Array<String>, action: BaseAction) {
        // Once the permissions are granted, the same action object is invoked again through its W
        // method.
        requestPermission(activity, permissions) { action.W() }
    }

    /**
     * 示例：连接对应的客服组时的事件回调，根据回调code值输出日志
     */
    class DemoConnectionResultEvent :
        UnicornEventBase<ConnectionStaffResultEntry> {

        override fun onEvent(
            connectionStaffResultEntry: ConnectionStaffResultEntry?,
            context: Context,
            eventCallback: EventCallback<ConnectionStaffResultEntry?>?
        ) {
            // Code 200 counts as a successful connection; a null entry or any other code is logged
            // as a failure, and a null entry logs its code as "null".
            if(connectionStaffResultEntry != null && connectionStaffResultEntry.code == 200){
                //请求到客服
                Log.d(TAG, "请求客服成功，请求到的客服类型为:"+connectionStaffResultEntry.staffType)
            }else{
                //请求客服失败
                Log.d(TAG, "请求客服失败，失败的类型"+ connectionStaffResultEntry?.code.toString())
            }
        }
    }

    /**
     * 动态请求权限，开发者需要自己处理Permission的使用
     */
    class DemoRequestPermissionEvent :
        UnicornEventBase<RequestPermissionEventEntry> {

        override fun onEvent(
            requestPermissionEventEntry: RequestPermissionEventEntry?,
            context: Context?,
            eventCallback: EventCallback<RequestPermissionEventEntry?>?
        ) {
            // Without an Activity no permissions can be requested, so the entry is passed straight
            // to onProcessEventSuccess.
            if (context !is Activity) {
                eventCallback?.onProcessEventSuccess(requestPermissionEventEntry)
                return
            }

            // scenesType 0 and 2 to 6 map to storage read and write, 1 and 9 to camera plus audio,
            // 7 to camera alone, and 8 to audio alone; a null entry or any other value leaves this
            // null.
            var permissions: Array<String>? = null
            when (requestPermissionEventEntry?.scenesType) {
                0,
                2,
                3,
                4,
                5,
                6
                     -> {
                    permissions = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
                1, 9 -> {
                    permissions = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    )
                }
                7 -> {
                    permissions = arrayOf(
                        Manifest.permission.CAMERA,
                    )
                }
                8 -> {
                    permissions = arrayOf(
                        Manifest.permission.RECORD_AUDIO
                    )
                }

            }

            // With no mapped permissions the event is intercepted. Otherwise success is reported
            // only after every permission is granted; on denial, or if the Activity is not a
            // FragmentActivity, neither callback method is called.
            if (permissions.isNullOrEmpty()) {
                eventCallback?.onInterceptEvent()
            } else {
                requestPermission(
                    activity = context,
                    permissions = permissions
                ) {
                    eventCallback?.onProcessEventSuccess(requestPermissionEventEntry)
                }
            }

            // Logged right after dispatch, before any permission request has finished.
            Log.d(TAG, "onEvent: ")
        }
    }

}
