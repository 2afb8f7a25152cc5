/*
 * Shows the network check failure screen and passes retry clicks to the listener given at
 * construction. Before the view is built, preInit clears the ping-suspended flag on
 * AccelerateManager and asks it to sync the route state. The view model comes from a
 * ViewModelProvider scoped to this fragment.
 */
package com.velnelin.fastkitty.ui.networkcheck

import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateManager
import com.velnelin.fastkitty.databinding.FragmentNetworkCheckErrorBinding
import com.velnelin.fastkitty.ui.BaseFragment

class NetworkCheckErrorFragment(private val onNetworkCheckStatusBtnClickListener: OnNetworkCheckStatusBtnClickListener):
    BaseFragment<FragmentNetworkCheckErrorBinding, NetworkCheckErrorViewModel>() {

    companion object {
        fun newInstance(onNetworkCheckStatusBtnClickListener: OnNetworkCheckStatusBtnClickListener) =
            NetworkCheckErrorFragment(onNetworkCheckStatusBtnClickListener)
    }

    override fun preInit() {
        AccelerateManager.instance.isPingSuspended = false
        AccelerateManager.instance.syncRouteState()
    }

    override fun createBinding(): FragmentNetworkCheckErrorBinding {
        return FragmentNetworkCheckErrorBinding.inflate(layoutInflater).apply {
            // The fragment does not retry by itself; it only calls the listener.
            retestBtn.setOnClickListener {
                onNetworkCheckStatusBtnClickListener.onRetryClicked()
            }
        }
    }

    override fun createViewModel(): NetworkCheckErrorViewModel {
        return ViewModelProvider(this).get(NetworkCheckErrorViewModel::class.java)
    }

    /**
     * Callback the creator supplies; its single method is called from the retest button.
     */
    interface OnNetworkCheckStatusBtnClickListener {
        fun onRetryClicked()
    }

}
