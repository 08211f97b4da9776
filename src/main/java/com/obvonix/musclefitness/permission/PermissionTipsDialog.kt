/*
 * Shows a permission explanation dialog in one of two modes: asking for a permission, or, with
 * gotoSettings set, saying it was refused and pointing to system settings. newInstance stores the
 * permissions and mode in the arguments, onCreate reads them back, and onViewCreated builds the
 * title, message, icon and button label from them. The caller assigns callback, which receives
 * true from the confirm button and false from the close button, each time after the dialog is
 * dismissed.
 */
package com.obvonix.musclefitness.permission

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obvonix.musclefitness.R
import com.obvonix.musclefitness.databinding.DialogPermissionTipsBinding
import extensions.clickDebounced

class PermissionTipsDialog:DialogFragment() {

    companion object {
        /**
         * The spread copies the input into a new Array<String>, which putStringArray needs; the
         * key must match the one read in onCreate.
         */
        fun newInstance(permissions: Array<out String>, gotoSettings: Boolean) = PermissionTipsDialog().apply {
            arguments = Bundle().apply {
                putStringArray("rermissions", arrayOf(*permissions))
                putBoolean("goto_settings", gotoSettings)
            }
        }
    }

    private lateinit var mPermissions:Array<String>
    var gotoSettings:Boolean = false
    /**
     * Neither button checks for null, so a click with no callback assigned only dismisses the
     * dialog.
     */
    var callback:((granted:Boolean)->Unit)? = null

    private lateinit var mBinding:DialogPermissionTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog)
        mPermissions = arguments?.getStringArray("rermissions") ?: arrayOf()
        gotoSettings = arguments?.getBoolean("goto_settings") ?: false
        // Back presses and outside touches do not dismiss it, so it closes only through the two
        // buttons or a direct dismiss call.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DialogPermissionTipsBinding.inflate(inflater, container, false)
        return  mBinding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.DialogAnimationFade)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var imageRes:Int? = null
        var title:String? = null
        var detail:String? = null
        var message:String? = null

        // The checks run in priority order, storage, then camera, then microphone, so the first
        // group found wins.
        if (mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || mPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ) {
            title = "存储空间"
            detail = "更换头像，拍摄照片，或向客服发送图片和视频"
            imageRes = if (gotoSettings) R.drawable.icon_permission_storage_refuse else R.drawable.icon_permission_storage
        }
        else if (mPermissions.contains(Manifest.permission.CAMERA)){
            // Camera together with microphone sets no icon, so imageRes stays null and the no-icon
            // view is shown.
            if (mPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
                title = "相机、麦克风"
                detail = "更换头像，拍摄照片，或向客服发送图片和视频"
            }else {
                title = "相机"
                detail = "更换头像，拍摄照片，或向客服发送图片和视频"
                imageRes = if (gotoSettings) R.drawable.icon_permission_camera_refuse else R.drawable.icon_permission_camera
            }
        }
        else if (mPermissions.contains(Manifest.permission.RECORD_AUDIO)){
            title = "麦克风"
            detail = "联系客服或向客服发送视频"
            imageRes = if (gotoSettings) R.drawable.icon_permission_microphone_refuse else R.drawable.icon_permission_microphone
        }
        // With no matching group the name is empty, and the title becomes just the fixed text
        // around it.
        val permissionName = title ?: ""
        if (gotoSettings) {
            title = permissionName + "权限未开启"
            message = "未获得${permissionName}权限会导致无法${detail ?: ""}，请前往系统“设置->硬汗健身“选项中，允许访问${permissionName}"

        }else {
            title = "开启${permissionName}权限"
            message = "硬汗健身需要您的同意才能访问${permissionName}，以便您${detail ?: ""}"
        }
        // Exactly one of the two views is visible: the icon when a drawable was chosen, otherwise
        // the placeholder.
        if (imageRes == null) {
            mBinding.imageView.visibility = View.GONE
            mBinding.noIconView.visibility = View.VISIBLE
        }else {
            mBinding.imageView.visibility = View.VISIBLE
            mBinding.imageView.setImageResource(imageRes)
            mBinding.noIconView.visibility = View.GONE
        }
        mBinding.titleView.text = title
        mBinding.messageView.text = message
        mBinding.confirmButton.text = if (gotoSettings) "设置" else "下一步"
        mBinding.confirmButton.clickDebounced {
            // The dismiss runs before the callback; dismissAllowingStateLoss does not throw if the
            // host has already saved its state.
            dismissAllowingStateLoss()
            callback?.invoke(true)
        }

        mBinding.closeButton.clickDebounced {
            dismissAllowingStateLoss()
            callback?.invoke(false)

        }
    }


}
