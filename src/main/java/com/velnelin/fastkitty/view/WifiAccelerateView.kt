/*
 * Inflates a fixed layout into this ConstraintLayout and holds four text fields for route, router
 * and broadband operator delays. Each field is set verbatim from a caller-supplied string.
 */
package com.velnelin.fastkitty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnelin.fastkitty.R

class WifiAccelerateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private val routeDelayTimeView: TextView
    private val broadbandOperatorDelayTimeView: TextView
    private val routerDelayTimeView: TextView
    private val broadbandOperatorNetworkDelayTimeView: TextView

    init {
        // Passing this as root attaches the layout and returns this view, so the four lookups
        // search its children. Two of the fields are found by numeric ids rather than R.id names.
        val view = LayoutInflater.from(context).inflate(2131492966, this)
        // Each non-null assertion makes construction fail if the layout lacks that id.
        routeDelayTimeView = view.findViewById(R.id.tv_route_delay_time)!!
        broadbandOperatorDelayTimeView = view.findViewById(2131296910)!!
        routerDelayTimeView = view.findViewById(R.id.tv_router_delay_time)!!
        broadbandOperatorNetworkDelayTimeView = view.findViewById(2131296912)!!
    }

    fun setBroadbandOperatorDelayTime(broadbandOperatorDelayTime: String) {
        broadbandOperatorDelayTimeView.text = broadbandOperatorDelayTime
    }

    fun setBroadbandOperatorNetworkDelayTime(broadbandOperatorNetworkDelayTime: String) {
        broadbandOperatorNetworkDelayTimeView.text = broadbandOperatorNetworkDelayTime
    }

    fun setRouteDelayTime(routeDelayTime: String) {
        routeDelayTimeView.text = routeDelayTime
    }

    fun setRouterDelayTime(routerDelayTime: String) {
        routerDelayTimeView.text = routerDelayTime
    }
}
