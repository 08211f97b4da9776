package com.obvonix.musclefitness.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvonix.musclefitness.databinding.ViewPlaceholderBinding

import ext.onSingleClick

/**
 * 空白状态
 */
class PlaceholderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewPlaceholderBinding.inflate(LayoutInflater.from(getContext()), this, true)

    /**
     * 点击重试
     */
    var onErrorAction: (() -> Unit)? = null

    init {
        // onSingleClick reads onErrorAction at click time, so assigning it after construction
        // still takes effect; a null action makes the retry button do nothing.
        binding.btnRetry.onSingleClick {
            onErrorAction?.invoke()
        }
    }

}
