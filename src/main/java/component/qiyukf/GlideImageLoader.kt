/*
 * Adapts Glide to Unicorn's image loader interface in two ways, both using the Context given at
 * construction. The asynchronous way decodes a Bitmap at the requested size and reports the result
 * through a listener. The blocking way waits for the Bitmap and returns null if loading fails or
 * the thread is interrupted.
 */
package component.qiyukf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

import java.util.concurrent.ExecutionException

class GlideImageLoader(private val context: Context) : UnicornImageLoader {

    override fun loadImage(
        uri: String?,
        width: Int,
        height: Int,
        listener: ImageLoaderListener?
    ) {
        // Non-positive sizes fall back to the original image size
        val targetWidth = if (width > 0) width else Target.SIZE_ORIGINAL
        val targetHeight = if (height > 0) height else Target.SIZE_ORIGINAL

        Glide
            .with(context)
            .asBitmap()
            .load(uri)
            .into(object : CustomTarget<Bitmap>(targetWidth, targetHeight) {

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Glide gives no cause here, so a generic exception is created to satisfy the
                    // listener's signature.
                    listener?.onLoadFailed(RuntimeException("onLoadFailed"))
                }

                // Hands the decoded Bitmap to the listener; with a null listener the result is
                // dropped without notice.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    listener?.onLoadComplete(resource)
                }

                // Left empty because this target keeps no reference to the Bitmap, so there is
                // nothing to clear.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun loadImageSync(uri: String?, width: Int, height: Int): Bitmap? {
        try {
            // get() blocks the calling thread until Glide finishes. A failed load surfaces as
            // ExecutionException and an interruption as InterruptedException; both are logged and
            // end in the null return below.
            return Glide
                .with(context)
                .asBitmap()
                .load(uri)
                .submit()
                .get()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return null
    }
}
