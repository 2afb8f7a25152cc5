/*
 * Shows the about screen: a version label, links to the user and privacy agreement pages, an
 * upgrade check and a server-configured description. createBinding wires every view as it
 * inflates, and it posts DescriptionUpdater so that the description height comes from the measured
 * layout. An install receiver is registered in preInit and released in onDestroy, and any install
 * it reports opens MainActivity.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.netutil.AppEnvInfo
import app.netutil.dpToPxInt
import app.prefs2.ServerConfigStore
import com.velnelin.fastkitty.databinding.FragmentAboutBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseFragment
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.web.WebViewActivity
import com.tencent.bugly.beta.Beta

class AboutFragment : BaseFragment<FragmentAboutBinding, AboutViewModel>(), AppInstallReceiver.InstallListener {
    /**
     * Held so that onDestroy can unregister the same instance that preInit registered; it stays
     * null if no activity was attached then.
     */
    private var installReceiver: AppInstallReceiver? = null

    override fun preInit() {
        activity?.let {
            installReceiver = AppInstallReceiver.register(it)
            installReceiver?.setOnInstallListener(this)
        }
    }

    /**
     * packageName is ignored, so the install of any package triggers the navigation.
     */
    override fun onAppInstalled(packageName: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "AboutActivity")
        startActivity(intent)
    }

    override fun onAppUninstalled(packageName: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let { activity ->
            installReceiver?.let { AppInstallReceiver.unregister(activity, it) }
        }
    }
    override fun createBinding(): FragmentAboutBinding {
        return FragmentAboutBinding.inflate(layoutInflater).apply {
            run {
                tvVersion.text = "v " + AppEnvInfo.getVersionName()
                tvUserProtocol.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openWebPage(ServerConfigStore.getUserProtocolUrl())
                    }
                })
                tvPrivacyProtocol.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openWebPage(ServerConfigStore.getPrivacyProtocolUrl())
                    }
                })
                tvCheckUpgrade.setOnClickListener(UpgradeClickListener.INSTANCE)
                // Posted rather than run now because views report a top and bottom of 0 until they
                // are laid out; the queued runnable reads the positions after the pending layout
                // pass.
                tvCheckUpgrade.post(DescriptionUpdater(this))
            }
        }
    }

    /**
     * Empty URLs from ServerConfigStore, and clicks made while detached from an activity, are
     * dropped silently.
     */
    private fun openWebPage(url: String) {
        if (url.isNotEmpty())
            activity?.let { activity: FragmentActivity ->
                WebViewActivity.start(activity, url)
            }
    }

    override fun createViewModel(): AboutViewModel {
        return ViewModelProvider(this).get(AboutViewModel::class.java)
    }

    class AboutFragmentFactory {
        fun create(): AboutFragment = AboutFragment()
    }

    /**
     * It is stateless, so the single shared INSTANCE serves every binding.
     */
    class UpgradeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Beta.checkUpgrade()
        }

        companion object {
            @JvmField
            val INSTANCE = UpgradeClickListener()
        }

    }

    class DescriptionUpdater(val binding: FragmentAboutBinding) : Runnable {
        override fun run() {
            // This is the free vertical gap between the version label and the upgrade button. For
            // example, a top of 900 px minus a bottom of 300 px gives 600 px, and with 40 dp at
            // density 3 (120 px) the description may grow to 480 px.
            val restSpace = binding.tvCheckUpgrade.top - binding.tvVersion.bottom
            val reserveDys = 40
            binding.tvAppDesc.maxHeight = restSpace - dpToPxInt(reserveDys)
            val desc: CharSequence? = ServerConfigStore.getAppBriefIntroduction()
            // maxHeight is already applied above, so the cap holds even when no description
            // follows.
            if (desc.isNullOrEmpty()) {
                return
            }
            binding.run {
                // LinkMovementMethod makes the link spans in the description clickable, and the
                // transparent highlight stops a tapped link from showing a colored background.
                tvAppDesc.movementMethod = LinkMovementMethod.getInstance()
                tvAppDesc.setHighlightColor(binding.tvAppDesc.resources.getColor(android.R.color.transparent))
                tvAppDesc.text = desc
            }
        }

    }


    companion object {
        @JvmField
        val factory = AboutFragmentFactory()
    }
}
