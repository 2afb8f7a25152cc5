/*
 * Inflates a fixed layout into this ConstraintLayout and keeps four text fields. Each setter
 * copies a caller-formatted string into one field with no parsing or formatting.
 */
package com.velnelin.fastkitty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnelin.fastkitty.R

class DataAccelerateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    private val baseDelayTimeView: TextView
    private val operatorDelayTimeView: TextView
    private val baseDelayTime2View: TextView
    private val operatorNetworkDelayTimeView: TextView

    init {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search this view's own new children.
        val view = LayoutInflater.from(context).inflate(2131492964, this)
        // The non-null assertions make construction throw if the inflated layout lacks any of the
        // four ids.
        baseDelayTimeView = view.findViewById(R.id.tv_base_delay_time)!!
        operatorDelayTimeView = view.findViewById(R.id.tv_operator_delay_time)!!
        baseDelayTime2View = view.findViewById(R.id.tv_base_delay_time2)!!
        operatorNetworkDelayTimeView = view.findViewById(2131296949)!!
    }

    fun setBaseDelayTime(baseDelayTime: String) {
        baseDelayTimeView.text = baseDelayTime
    }

    fun setBaseDelayTime2(baseDelayTime2: String) {
        baseDelayTime2View.text = baseDelayTime2
    }

    fun setOperatorDelayTime(operatorDelayTime: String) {
        operatorDelayTimeView.text = operatorDelayTime
    }

    fun setOperatorNetworkDelayTime(operatorNetworkDelayTime: String) {
        operatorNetworkDelayTimeView.text = operatorNetworkDelayTime
    }
}
