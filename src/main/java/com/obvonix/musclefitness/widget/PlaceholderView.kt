package com.obvonix.musclefitness.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvonix.musclefitness.databinding.ViewPlaceholderBinding

import extensions.clickDebounced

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
        // clickDebounced reads onErrorAction at click time, so assigning it after construction
        // still takes effect; a null action makes the retry button do nothing.
        binding.btnRetry.clickDebounced {
            onErrorAction?.invoke()
        }
    }

    /**
     * 加载中
     */
    fun showLoading() {
        visibility = VISIBLE
        binding.loadingView.visibility = VISIBLE
        binding.errorView.visibility = GONE
        binding.btnRetry.visibility = GONE
    }

    /**
     * 加载失败，可点击重试
     */
    fun showError() {
        visibility = VISIBLE
        binding.loadingView.visibility = GONE
        binding.errorView.visibility = VISIBLE
        binding.btnRetry.visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
