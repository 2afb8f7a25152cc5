/*
 * Runs a network-quality check by swapping child screens in R.id.container: a checking screen, a
 * result screen and an error screen. startCheck picks the checking or error screen from
 * NetworkUtils.isNetworkAvailable. The child screens call back through the listener interfaces,
 * and onRetryClicked, onCheckSuccess and onCheckFailed swap in the next screen through
 * replaceFragment. The game and node come from the arguments read in preInit, and three nullable
 * fields cache the screen instances. An AppInstallReceiver is registered in preInit and
 * unregistered in onDestroy, and an app install opens MainActivity.
 */
package com.velnelin.fastkitty.ui.networkcheck

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateManager
import app.image.load
import app.netutil.EventTracker
import app.netutil.NetworkUtils
import com.bumptech.glide.Glide
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.databinding.FragmentNetworkCheckBinding
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity
import com.velnelin.traceroute.R

/**
 * @Description 网络质量检测fragment
 */

class NetworkCheckFragment : BaseFragment<FragmentNetworkCheckBinding, NetworkCheckViewModel>(), NetworkCheckingFragment.NetworkCheckStatusListener, NetworkCheckedFragment.NetworkCheckStatusListener, NetworkCheckErrorFragment.OnNetworkCheckStatusBtnClickListener, AppInstallReceiver.InstallListener {


    companion object {

        /**
         * The keys "NetworkCheckGame" and "node" must match the ones read back in preInit and in
         * the fragment factory in onCreate.
         */
        fun newInstance(game: Game, node: VpnNode): NetworkCheckFragment {
            val fragment = NetworkCheckFragment()
            val args = Bundle()
            args.putParcelable("NetworkCheckGame", game)
            args.putParcelable("node", node)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both stay null until preInit reads the arguments, so the later game!! and node!! uses need
     * preInit to have run with both arguments set.
     */
    private var game: Game?=null
    private  var node: VpnNode?=null
    /**
     * These hold at most one instance per screen; replaceFragment clears the two screens it does
     * not show, so returning to one of them builds it anew.
     */
    private var checkingFragment: NetworkCheckingFragment? = null
    private var checkedFragment: NetworkCheckedFragment? = null
    private var errorFragment: NetworkCheckErrorFragment? = null
    /**
     * Kept so that onDestroy unregisters the same instance that was registered.
     */
    var installReceiver: AppInstallReceiver? = null

    /**
     * The check screens take their listener, game and node in the constructor, so when the
     * activity is recreated the child fragment manager rebuilds them here from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
                // requireArguments throws if no arguments were set, so restored screens depend on
                // this fragment having been built with newInstance.
                val args = requireArguments()
                return when (className) {
                    NetworkCheckingFragment::class.java.name -> NetworkCheckingFragment.newInstance(this@NetworkCheckFragment, args.getParcelable("NetworkCheckGame")!!)
                    NetworkCheckedFragment::class.java.name -> NetworkCheckedFragment.newInstance(this@NetworkCheckFragment, args.getParcelable("NetworkCheckGame")!!, args.getParcelable("node")!!)
                    // Any other class falls back to the default factory, which builds it through
                    // its no-argument constructor.
                    NetworkCheckErrorFragment::class.java.name -> NetworkCheckErrorFragment.newInstance(this@NetworkCheckFragment)
                    else -> super.instantiate(classLoader, className)
                }
            }
        }
        // The factory is assigned before this call because restoring child fragments during
        // super.onCreate already goes through it.
        super.onCreate(savedInstanceState)
    }

    override fun preInit() {
        arguments?.let {
            game = it.getParcelable("NetworkCheckGame")
            node = it.getParcelable("node")
        }

        // If no activity is attached yet, no receiver is registered, and onDestroy then has
        // nothing to unregister.
        activity?.let {
            installReceiver = AppInstallReceiver.register(it).apply { setOnInstallListener(this@NetworkCheckFragment) }
        }

    }


    override fun createBinding(): FragmentNetworkCheckBinding {
        val binding = FragmentNetworkCheckBinding.inflate(layoutInflater)
        binding.ivFeedback.setOnClickListener(FeedbackClickListener)
        binding.ivNetworkCheckGame.run {
            // Throws if AccelerateManager.currentGame is null. With an empty logo, the Glide clear
            // cancels any pending load into the view so that it cannot overwrite the default
            // image.
            if (AccelerateManager.currentGame!!.logo.isEmpty()) {
                Glide.with(requireActivity()).clear(this)
                setImageResource(R.drawable.img_game_default_logo)
            } else {
                load(AccelerateManager.currentGame!!.logo, R.drawable.img_game_default_logo)
            }

        }
        // commit() is asynchronous, so the first child screen is attached after this binding is
        // returned. A screen restored with the activity goes on as it was.
        if (childFragmentManager.fragments.isEmpty()) startCheck()
        return binding
    }

    /**
     * Scoped to this fragment, so the view model lives as long as this host and not the activity.
     */
    override fun createViewModel() = ViewModelProvider(this).get(NetworkCheckViewModel::class.java)


    /**
     * 反馈按钮监听器
     */
    object FeedbackClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            FeedbackActivity.launch(v.context, 1)
        }

    }

    /**
     * 开始网络检测
     */
    fun startCheck() {
        // With no network the checking screen is skipped and the error screen is shown directly,
        // so the user starts from the retry path.
        if (NetworkUtils.isNetworkAvailable()) {
            addFragment(NetworkCheckingFragment(this, game!!))
        } else {
            addFragment(NetworkCheckErrorFragment(this))
        }
    }


    /**
     * Only the argument's type is used. The passed instance is dropped, and the cached or freshly
     * built instance is added on top of whatever already sits in the container.
     */
    fun addFragment(fragment: Fragment) {
        when (fragment) {
            is NetworkCheckingFragment -> {
                if (checkingFragment == null) {
                    checkingFragment = NetworkCheckingFragment.newInstance(this, game!!)
                }
                childFragmentManager.beginTransaction().add(R.id.container, checkingFragment!!).commit()
            }
            is NetworkCheckedFragment -> {
                if (checkedFragment == null)
                    checkedFragment = NetworkCheckedFragment.newInstance(this, game!!, node!!)
                childFragmentManager.beginTransaction().add(R.id.container, checkedFragment!!).commit()
            }
            is NetworkCheckErrorFragment -> {
                if (errorFragment == null)
                    errorFragment = NetworkCheckErrorFragment.newInstance(this)
                childFragmentManager.beginTransaction().add(R.id.container, errorFragment!!).commit()
            }

        }
    }

    /**
     * 移除当前的fragment,添加新的fragment
     */
    fun replaceFragment(fragment: Fragment) {
        // replace removes everything in the container first. Example: after onCheckSuccess,
        // checkingFragment is null, so a later retry builds a new checking screen through
        // newInstance.
        when (fragment) {
            is NetworkCheckingFragment -> {
                if (checkingFragment == null) {
                    checkingFragment = NetworkCheckingFragment.newInstance(this, game!!)
                }
                childFragmentManager.beginTransaction().replace(R.id.container, checkingFragment!!).commit()
                checkedFragment = null
                errorFragment = null
            }
            is NetworkCheckedFragment -> {
                if (checkedFragment == null)
                    checkedFragment = NetworkCheckedFragment.newInstance(this, game!!, node!!)
                childFragmentManager.beginTransaction().replace(R.id.container, checkedFragment!!).commit()
                checkingFragment = null
                errorFragment = null
            }
            is NetworkCheckErrorFragment -> {
                if (errorFragment == null)
                    errorFragment = NetworkCheckErrorFragment.newInstance(this)

                childFragmentManager.beginTransaction().replace(R.id.container, errorFragment!!).commit()
                checkingFragment = null
                checkedFragment = null
            }

        }


    }


    /**
     * Logs the re-detect click, then swaps back to the checking screen.
     */
    override fun onRetryClicked() {
        EventTracker.trackEvent("accelerate_network_check_redetect_click")
        replaceFragment(NetworkCheckingFragment(this, game!!))
    }

    override fun onCheckSuccess() {
        // Needs node to be non-null, because the result screen is built from both game and node.
        replaceFragment(NetworkCheckedFragment(this, game!!, node!!))

    }

    override fun onCheckFailed() {
        replaceFragment(NetworkCheckErrorFragment(this))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when both the activity and the receiver are present.
        activity?.let { activity ->
            installReceiver?.let {
                AppInstallReceiver.unregister(activity, it)
            }
        }
    }

    override fun onAppInstalled(packageName: String) {
        // Every install opens MainActivity, whatever the package. The "from" extra tells it where
        // the launch came from.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "NetworkCheckActivity")
        startActivity(intent)
    }

    /**
     * Uninstalls are ignored.
     */
    override fun onAppUninstalled(packageName: String) {
    }

}
