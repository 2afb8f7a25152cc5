/*
 * Shows the paged message list inside MessageActivity, taking pages from MessageViewModel and
 * rendering them with MessageListAdapter. A first load or refresh fetches page 1 and stores the
 * current time in MessageStore as the last time; load-more fetches the next page while
 * viewModel.hasMore is true. Tapping a message sends a tracking event, records the id as read, and
 * then opens a web page or an upgrade prompt depending on jump_type. An AppInstallReceiver is
 * registered in onPreCreate, reopens MainActivity when a package is installed, and is unregistered
 * in onDestroy.
 */
package com.velnelin.fastkitty.ui.me

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.utils.TimeUtils
import app.accelerate.LoginSession
import app.dialog.CommonDialog
import app.netutil.EventTracker
import app.netutil.dpToPxInt
import app.prefs2.MessageStore
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.fastkitty.adapter.MessageListAdapter
import com.velnelin.fastkitty.databinding.FragmentMessageBinding
import com.velnelin.fastkitty.entity.MessageInfo
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment
import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshRecyclerFragment.RefreshMode
import com.velnelin.traceroute.R
import com.tencent.bugly.beta.Beta

class MessageFragment : BasePullToRefreshRecyclerFragment<FragmentMessageBinding, MessageViewModel>(),
    MessageListAdapter.OnMessageListClickListener, AppInstallReceiver.InstallListener {

    private lateinit var messageListAdapter: MessageListAdapter;
    private var appInstallReceiver: AppInstallReceiver? = null;

    /**
     * Uses the LoadMoreOnly mode of the base class; whether more can be loaded follows
     * viewModel.hasMore through isLoadMoreEnabled.
     */
    override fun getRefreshMode(): RefreshMode = RefreshMode.LoadMoreOnly

    override fun getEmptyResource(): Int
        = R.layout.layout_fast_empty

    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    override fun createViewModel(): MessageViewModel {
        return ViewModelProvider(this).get(MessageViewModel::class.java)
    }

    override fun createBinding(): FragmentMessageBinding {
        return FragmentMessageBinding.inflate(layoutInflater).apply {
            recyclerView.apply {
                // With clipToPadding off, the 12dp top gap scrolls away with the items instead of
                // clipping them.
                clipToPadding = false
                setPadding(0, dpToPxInt(12), 0, 0)
                setHasFixedSize(true)
            }
        }
    }

    override fun onPreCreate() {
        // 注册应用安装监听
        activity?.let {
            // The receiver is kept so onDestroy can unregister the same instance; with no
            // activity, nothing is registered.
            appInstallReceiver = AppInstallReceiver.register(it).also { receiver ->
                receiver.setOnInstallListener(this)
            }
        }
    }

    override fun createPageDataAdapter(): RecyclerView.Adapter<*> {
        // observeViewModel reads this lateinit field, so it must be assigned here before any list
        // is delivered.
        messageListAdapter = MessageListAdapter(viewLifecycleOwner, this)
        return messageListAdapter
    }

    override fun getRecyclerView(): RecyclerView
        = ui.recyclerView

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout
        = ui.swipeRefreshLayout

    override val isLoadMoreEnabled: Boolean
        get() = viewModel.hasMore

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.messageListState.observe(viewLifecycleOwner, Observer { messageList ->
            messageListAdapter.updateMessages(messageList, !loadingMore)
            messageListAdapter.markAsRead(messageList)
            // This checks the adapter's total rather than the batch, so an empty later page leaves
            // the existing rows visible.
            if (messageListAdapter.itemCount > 0)
                showContent()
            else
                showEmpty()
        })
    }

    override fun loadData() {
        viewModel.loadMessageList()
        // The time is stored as whole seconds; MeViewModel.readNewMessagePoint sends it to ask for
        // messages newer than this view.
        MessageStore.setLastTime(TimeUtils.currentTimeSeconds().toInt())
    }

    override fun onRefreshData() {
        viewModel.loadMessageList()
        MessageStore.setLastTime(TimeUtils.currentTimeSeconds().toInt())
    }

    override fun startLoadMore() {
        super.startLoadMore()
        // Passing true makes the view model request page + 1.
        viewModel.loadMessageList(true)
    }

    class UpgradeDialogListener : CommonDialog.Callback() {
        override fun onConfirm() {
            // Runs Bugly's upgrade check when the user confirms the prompt.
            Beta.checkUpgrade()
        }
    }

    override fun onMessageClick(messageInfo: MessageInfo) {
        // The event carries the message id as a string under the key "message".
        mapOf("message" to messageInfo.id.toString()).also {
            EventTracker.trackEvent("mine_check_message_detail", it)
        }
        markMessageRead(messageInfo.id.toString())
        messageInfo.let {
            // jump_type 0 does nothing; 1, 2 and 3 each open jump_tag in WebViewActivity when it
            // is non-empty; any other value shows the upgrade dialog.
            when (it.jump_type) {
                0 -> {}

                1 -> {
                    if (it.jump_tag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString("from", "MessageServiceImpl")
                            .withString("pageUrl", messageInfo.jump_tag)
                            .withString("pageTitle", "")
                            .navigation()
                    }
                }

                2 -> {
                    if (it.jump_tag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString("from", "MessageServiceImpl")
                            .withString("pageUrl", messageInfo.jump_tag)
                            .withString("pageTitle", "")
                            .navigation()
                    }
                }

                3 -> {
                    if (it.jump_tag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString("from", "MessageServiceImpl")
                            .withString("pageUrl", messageInfo.jump_tag)
                            .withString("pageTitle", "")
                            .navigation()
                    }
                }

                else -> {
                    // No dialog is shown when the fragment has no activity.
                    activity?.let { activity ->
                        val dialog = CommonDialog(
                            activity,
                            content = "当前版本过低，需更新到最新版本查看",
                            cancelText = "取消", confirmText = "立即更新"
                        )
                        dialog.setCallback(UpgradeDialogListener())
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Logged-out reads build a comma-separated list in MessageStore nids, for example "4" and then
     * "4,9", which MeViewModel.readMessageSync uploads later. Logged-in reads are sent at once and
     * also appended to the login read info. Ids are appended without a duplicate check, so opening
     * a message twice stores its id twice.
     */
    fun markMessageRead(nid: String) {
        val logged = LoginSession.isLoggedIn()
        if (!logged) {
            val preNids = MessageStore.getNids()
            if (preNids.isEmpty()) {
                MessageStore.setNids(nid)
            } else {
                MessageStore.setNids("$preNids,${nid}")
            }
        } else {
            viewModel.readMessageSync(nid)
            val preNids = MessageStore.getLoginReadInfo()
            if (preNids.isEmpty()) {
                MessageStore.setLoginReadInfo(nid)
            } else {
                MessageStore.setLoginReadInfo("$preNids,${nid}")
            }
        }
    }

    override fun onAppInstalled(packageName: String) {
        // Any install restarts MainActivity with from set to MessageActivity; packageName is not
        // examined.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "MessageActivity")
        startActivity(intent)
    }

    override fun onAppUninstalled(packageName: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered against the host activity, the same context it was
        // registered with.
        activity?.let {
            appInstallReceiver?.let { receiver ->
                AppInstallReceiver.unregister(it, receiver)
            }
        }
    }
}
