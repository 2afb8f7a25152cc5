/*
 * Title bar layout with a back button, a title and an optional custom icon. By default the back
 * button finishes the hosting Activity. When XML attributes are present, they set the back icon,
 * title, text color, icon visibility and icon image. Public setters replace the listeners or the
 * title after construction.
 */
package com.velnelin.fastkitty.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ViewTitleBarBinding

/*
 * 类名: TitleBar
 * 描述: 头部布局
 */
class TitleBar @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    ConstraintLayout(context, set, defStyleAttr) {

    /**
     * Inflated with this layout as root, so the bar's views are attached as children here.
     */
    private val binding = ViewTitleBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        // This is the default action, and setBackIconOnClickListener replaces it.
        binding.backButton.setOnClickListener(BackButtonListener(context))

        // Attributes are read only when an AttributeSet is given. A bar built in code keeps the
        // inflated layout's defaults.
        set?.apply {
            // The indexes passed to the getters are positions in R.styleable.TitleBar, so they
            // must follow that array's order.
            val typedArray =
                context.obtainStyledAttributes(this, R.styleable.TitleBar, defStyleAttr, 0).also { typedArray ->
                    // 返回图标
                    typedArray?.getResourceId(0, R.drawable.back)?.also {
                        binding.backButton.setImageResource(it)
                    }

                    // 加载标题名
                    typedArray?.getString(3)?.apply {
                        // An empty title attribute leaves the layout's own text in place.
                        if (!this.isNullOrEmpty()) {
                            binding.tvTitle.text = this
                        }
                    }

                    // 字体颜色
                    typedArray?.getColor(4, resources.getColor(android.R.color.white))?.apply {
                        binding.tvTitle.setTextColor(this)
                    }

                    // 是否需要加载自定义icon
                    val customIconVisibility = typedArray?.getBoolean(2, false)
                    // The icon shows only when the attribute is true. It is hidden when the
                    // attribute is missing or false.
                    binding.ivCustomIcon.visibility = if (customIconVisibility == true) VISIBLE else GONE

                    // 自定义icon
                    typedArray?.getResourceId(1, 0)?.also {
                        // A resource id of 0 means none was given, so the layout's image stays.
                        if (it != 0) binding.ivCustomIcon.setImageResource(it)
                    }
                }
            // Recycled after all reads, because also returns the same TypedArray it was given.
            typedArray.recycle()
        }

    }

    /**
     * 设置返回键监听器
     */
    fun setBackIconOnClickListener(listener: OnClickListener) {
        binding.backButton.setOnClickListener(listener)
    }

    /**
     * 设置自定义图标监听器
     */
    fun setCustomIconOnClickListener(listener: OnClickListener) {
        binding.ivCustomIcon.setOnClickListener(listener)
    }

    /**
     * 设置标题内容
     */
    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    /*
     * 类名: BackButtonListener
     * 描述: 返回图标监听器
     */
    private class BackButtonListener(private val context: Context) : OnClickListener {

        /**
         * Only an Activity context is finished. With any other context a tap does nothing.
         */
        override fun onClick(v: View) {
            // 返回事件
            val mContext = context
            if (mContext is Activity) {
                mContext.finish()
            }
        }
    }

}
