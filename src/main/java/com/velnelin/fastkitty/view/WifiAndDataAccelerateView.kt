/*
 * Combines the eight text fields of DataAccelerateView and WifiAccelerateView in one layout. It
 * inflates a fixed layout into this ConstraintLayout and looks up each field by the same id those
 * two views use. Each field has one setter that writes the given string unchanged. Fields that are
 * never set keep whatever text the layout gives them.
 */
package com.velnelin.fastkitty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnelin.fastkitty.R

class WifiAndDataAccelerateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    private val routeDelayTimeView: TextView
    private val broadbandOperatorDelayTimeView: TextView
    private val baseDelayTimeView: TextView
    private val operatorDelayTimeView: TextView
    private val routerDelayTimeView: TextView
    private val broadbandOperatorNetworkDelayTimeView: TextView
    private val baseDelayTime2View: TextView
    private val operatorNetworkDelayTimeView: TextView

    init {
        // Inflating with this view as root attaches the layout and returns this view, so every
        // lookup below searches the newly added children.
        val view = LayoutInflater.from(context).inflate(2131492967, this)
        // A missing id in the layout makes its non-null assertion throw, and the view then fails
        // to construct.
        routeDelayTimeView = view.findViewById(R.id.tv_route_delay_time)!!
        broadbandOperatorDelayTimeView = view.findViewById(2131296910)!!
        baseDelayTimeView = view.findViewById(R.id.tv_base_delay_time)!!
        operatorDelayTimeView = view.findViewById(R.id.tv_operator_delay_time)!!
        routerDelayTimeView = view.findViewById(R.id.tv_router_delay_time)!!
        broadbandOperatorNetworkDelayTimeView = view.findViewById(2131296912)!!
        baseDelayTime2View = view.findViewById(R.id.tv_base_delay_time2)!!
        operatorNetworkDelayTimeView = view.findViewById(2131296949)!!
    }

    /**
     * The setters do no formatting, so any units or placeholders must already be in the string.
     */
    fun setBaseDelayTime(baseDelayTime: String) {
        baseDelayTimeView.text = baseDelayTime
    }

    fun setBaseDelayTime2(baseDelayTime2: String) {
        baseDelayTime2View.text = baseDelayTime2
    }

    fun setBroadbandOperatorDelayTime(broadbandOperatorDelayTime: String) {
        broadbandOperatorDelayTimeView.text = broadbandOperatorDelayTime
    }

    fun setBroadbandOperatorNetworkDelayTime(broadbandOperatorNetworkDelayTime: String) {
        broadbandOperatorNetworkDelayTimeView.text = broadbandOperatorNetworkDelayTime
    }

    fun setOperatorDelayTime(operatorDelayTime: String) {
        operatorDelayTimeView.text = operatorDelayTime
    }

    fun setOperatorNetworkDelayTime(operatorNetworkDelayTime: String) {
        operatorNetworkDelayTimeView.text = operatorNetworkDelayTime
    }

    fun setRouteDelayTime(routeDelayTime: String) {
        routeDelayTimeView.text = routeDelayTime
    }

    fun setRouterDelayTime(routerDelayTime: String) {
        routerDelayTimeView.text = routerDelayTime
    }
}
