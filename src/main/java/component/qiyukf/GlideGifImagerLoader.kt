/*
 * Adapts Glide to Unicorn's GIF loader interface: each request loads the URI straight into the
 * given ImageView, and returns early when either is null.
 */
package component.qiyukf

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.qiyukf.unicorn.api.UnicornGifImageLoader

import java.io.Serializable

class GlideGifImagerLoader(private val context: Context) : UnicornGifImageLoader, Serializable {

    override fun loadGifImage(uri: String?, target: ImageView?, tag: String?) {
        if (uri == null || target == null) {
            return
        }
        Glide
            .with(context)
            .load(uri)
            .into(target)
    }
}
