/*
 * Shows the Unicorn customer-service chat screen once the current user has been registered with
 * the SDK. On creation it inflates the layout, wires the back button, and calls setUserInfo.
 * setUserInfo shows a loading placeholder and sends a YSFUserInfo built from QiYuUnicorn's shared
 * uid and data. The chat fragment is placed by initUnicorn only after Unicorn reports success. A
 * failure or exception leaves the error placeholder showing, and its retry action repeats
 * setUserInfo.
 */
package component.qiyukf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.obvonix.musclefitness.databinding.ActivityQiyuCustomerBinding
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment

import extensions.clickDebounced

class QiYuCustomerActivity : FragmentActivity() {

    companion object {
        /**
         * The intent carries no extras; the screen reads its user data from QiYuUnicorn instead,
         * so that state must be set before launching.
         */
        fun newIntent(context: Context) =
            Intent(context, QiYuCustomerActivity::class.java)
    }

    private lateinit var mBinding: ActivityQiyuCustomerBinding

    private fun initUnicorn() {
        val source = ConsultSource("", "在线客服", "")
        // The product detail is attached to the consult source with always-send enabled, while
        // sending it on the robot is switched off.
        source.isSendProductonRobot = false
        source.productDetail = ProductDetail.Builder()
            .setTitle("在线客服")
            .setAlwaysSend(true)
            .build()
        val fragment: ServiceMessageFragment = Unicorn.newServiceFragment(
            "",
            source,
            mBinding.titleBar
        )
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(mBinding.fragmentContainer.id, fragment)
        try {
            // Committing while allowing state loss lets this run from the asynchronous success
            // callback even after the activity's state has been saved; any exception thrown is
            // only logged.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUserInfo() {
        mBinding.placeholderView.showLoading()
        val info: YSFUserInfo = YSFUserInfo()
        // QiYuUnicorn.data is overwritten by the plugin's openCustomerPage right before it starts
        // this activity, so this reads the list from the latest call.
        val userInfoData = QiYuUnicorn.userData.data(this, QiYuUnicorn.data)
        info.userId = QiYuUnicorn.userData.uid
        info.data = userInfoData
        Log.d("QiYuUnicorn", "setUserInfo--data:$userInfoData")
        Unicorn.setUserInfo(info, object : RequestCallback<Void?> {
            override fun onException(throwable: Throwable?) {
                Log.d("QiYuUnicorn", "setUserInfo--onException():" + throwable!!.message)
                throwable.printStackTrace()
                mBinding.placeholderView.showError()
            }

            override fun onFailed(code: Int) {
                Log.d("QiYuUnicorn", "setUserInfo--onFailed()--code:$code")
                // Code 1000 also logs the SDK session out before the error is shown; any other
                // code only shows the error.
                if (code == 1000) {
                    Unicorn.logout()
                }
                mBinding.placeholderView.showError()
            }

            override fun onSuccess(param: Void?) {
                Log.d("QiYuUnicorn", "setUserInfo--onSuccess()")
                mBinding.placeholderView.hide()
                // The fragment is built only after the user info is accepted; because the
                // transaction uses replace, a later success swaps out an earlier fragment instead
                // of stacking a second one.
                initUnicorn()

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityQiyuCustomerBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.backView.clickDebounced {
            onBackPressed()
        }

        setUserInfo()

        // Retrying from the error state reruns the whole flow, rebuilding the user info from the
        // current QiYuUnicorn values.
        mBinding.placeholderView.onErrorAction = {
            setUserInfo()
        }
    }
}
