/*
 * Drives a paged list screen: onCreateView builds the view model, the binding, a state overlay,
 * the refresh layout and a RecyclerView whose ConcatAdapter puts the subclass's data adapter ahead
 * of a footer LoadMoreStateAdapter, then observes the view model's loadStateData. Subclasses start
 * requests in loadData, which onResume calls once per created view while the fragment is not
 * hidden, and in onRefreshData on a pull gesture. Each Initial, Done or Failure result switches
 * the overlay between loading, content, empty and retry, stops the refresh spinner and sets the
 * footer's loadState. The loadingMore flag, set by startLoadMore and cleared on Done, Failure or a
 * pull, tells a page append apart from a first load.
 */
package com.velnelin.fastkitty.ui.loadbase

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import app.dialog.LoginPromptDialog
import app.model.state.ApiResult
import app.model.state.ItemState
import app.netutil.ToastUtils
import com.github.nukc.stateview.StateView
import com.velnelin.fastkitty.R

/**
 * 基于 RecyclerView + StateView 的分页列表基类 Fragment
 *
 * 封装了列表加载、刷新、加载更多、空状态、错误重试等通用逻辑。
 *
 * @param V ViewBinding 子类类型
 * @param T BasePullToRefreshViewModel 子类类型
 */
abstract class BasePullToRefreshRecyclerFragment<V : ViewBinding, T : BasePullToRefreshViewModel> : Fragment() {

    // ---------- 核心组件 ----------
    protected lateinit var ui: V
    /** Another name for [ui]. */
    protected val binding: V get() = ui
    /**
     * Assigned first in onCreateView, so reading it before the view is created throws.
     */
    lateinit var viewModel: T

    // ---------- 加载状态标识 ----------
    /** 是否处于加载更多中（非首次加载） */
    var loadingMore = false
        /**
         * Only this class writes it; it stays true from startLoadMore until the next Done or
         * Failure or a pull-to-refresh.
         */
        private set
    /** 是否已完成首次初始化加载 */
    private var initialized = false

    // ---------- UI 状态管理器 ----------
    private lateinit var stateView: StateView

    // ---------- 列表相关组件 ----------
    /** ConcatAdapter：将页面列表 Adapter 与 LoadMoreStateAdapter 串联 */
    private lateinit var concatAdapter: ConcatAdapter
    /** 加载更多状态 Adapter */
    private var loadMoreStateAdapter: LoadMoreStateAdapter? = null
    /** 页面数据列表的 Adapter，由子类在 createPageDataAdapter 中创建 */
    protected lateinit var pageDataAdapter: RecyclerView.Adapter<*>

    /** 延迟检查列表是否已全部显示在屏幕内，并据此设置底部加载状态 */
    private class LoadMoreCheckTask(
        private val manager: LinearLayoutManager,
        private val fragment: BasePullToRefreshRecyclerFragment<*, *>
    ) : Runnable {
        // Posted 50 ms after a Done with load-more disabled, so the newly bound rows have been
        // laid out before positions are read.
        override fun run() {
            val lastPos = manager.findLastCompletelyVisibleItemPosition()
            val firstPos = manager.findFirstCompletelyVisibleItemPosition()
            // The footer is the last concat position, so lastPos equal to itemCount - 1 means the
            // footer is fully visible; with 3 rows plus footer, itemCount is 4, and lastPos 3 with
            // firstPos 0 means everything fits on one screen. An empty data adapter counts as
            // fitting whatever firstPos is.
            if (lastPos == fragment.concatAdapter.itemCount - 1
                && (firstPos == 0 || fragment.pageDataAdapter.itemCount <= 0)) {
                // 列表已全部显示在屏幕内
                fragment.setLoadMoreIdle()
            } else {
                // The list is taller than the screen, so the footer follows hasMorePages instead.
                fragment.refreshLoadMoreState()
            }
        }
    }

    // ---------- 加载对话框 ----------
    private var loadingDialog: LoginPromptDialog? = null

    // ==================== 抽象方法（子类必须实现） ====================

    /** 创建 ViewBinding 实例 */
    abstract fun createBinding(): V

    /** 创建 ViewModel 实例 */
    abstract fun createViewModel(): T

    /** 创建页面数据列表的 Adapter */
    abstract fun createPageDataAdapter(): RecyclerView.Adapter<*>

    /** 加载数据，由子类决定具体调用哪个 ViewModel 的 loadXxx 方法 */
    abstract fun loadData()

    // ==================== 可覆盖方法（子类按需覆盖） ====================

    /**
     * 空状态视图资源 ID，默认返回 -1
     */
    protected open fun getEmptyResource(): Int = -1

    /**
     * 空状态视图实例，用于自定义空状态布局
     */
    protected open fun getEmptyView(): View? = null

    /**
     * 设置列表项装饰（如分割线），null 表示不添加
     */
    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * 列表是否支持加载更多，默认 false。
     * 设为 true 时滑到列表底部会触发加载更多。
     */
    protected open val isLoadMoreEnabled: Boolean = false

    // ==================== 生命周期方法 ====================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // StateView 以 getRootView() 作为目标容器，因此 ui 必须在 setupStateView() 之前初始化
        viewModel = createViewModel()
        // Runs with viewModel set but ui not yet assigned, so overrides must not touch ui or
        // binding.
        onPreCreate()
        ui = createBinding()
        // The setup steps read views through ui, and observeViewModel comes last so any delivered
        // state finds stateView and pageDataAdapter initialised.
        setupStateView()
        setupRefreshLayout()
        setupRecyclerView()
        observeViewModel()
        return ui.root
    }

    override fun onResume() {
        super.onResume()
        // The flag stops a reload on every resume; a hidden fragment skips loading now and tries
        // again at its next resume.
        if (!initialized && !isHidden) {
            loadData()
            initialized = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment outlives its view, so the flag is reset here to make a recreated view, with
        // its fresh empty adapter, load again on the next onResume.
        initialized = false
        dismissLoadingDialog()
    }

    /**
     * 创建 ViewModel 之后、创建 ViewBinding 之前调用
     */
    protected open fun onPreCreate() {}

    // ==================== 初始化方法 ====================

    /**
     * 初始化 StateView（空状态/加载/重试状态管理）
     */
    private fun setupStateView() {
        // getRootView defaults to ui.root, which is why ui is created before this runs.
        stateView = StateView.m.a(getRootView())
        stateView.setLoadingResource(R.layout.view_loading)
        stateView.setRetryResource(R.layout.view_retry)
        // -1 is the value getEmptyResource returns when a subclass sets no layout resource.
        if (getEmptyResource() != -1) {
            stateView.setEmptyResource(getEmptyResource())
        }
        stateView.setEmptyView(getEmptyView())

        // 设置 StateView 回调：空状态视图加载完成 和 重试按钮点击
        stateView.setOnInflateListener(object : StateView.b {
            override fun a(viewId: Int, view: View?) {
                when (viewId) {
                    0 -> {
                        // 空状态视图加载完成
                        onContentViewInflated(view)
                    }
                    // The retry layout must contain btn_retry; tapping it calls loadData again.
                    1 -> {
                        // 找到重试按钮并设置点击事件
                        view?.findViewById<Button>(R.id.btn_retry)?.let { btn ->
                            btn.setOnClickListener { loadData() }
                        }
                    }
                }
            }
        })
    }

    /**
     * StateView 空状态视图 inflate 完成后的回调
     */
    protected open fun onContentViewInflated(view: View?) {}

    /**
     * StateView 挂载的目标 View，默认为 ui.root
     */
    protected open fun getRootView(): View = ui.root

    /**
     * 初始化下拉刷新
     */
    private fun setupRefreshLayout() {
        val mode = getRefreshMode()
        // Both modes enable the gesture; they differ only in how a Done result sets the footer in
        // observeViewModel.
        if (mode == RefreshMode.PullToRefresh || mode == RefreshMode.LoadMoreOnly) {
            getSwipeRefreshLayout()?.let { srl ->
                srl.setColorSchemeColors(Color.parseColor("#2C7DFB"))
                srl.isEnabled = true
                srl.isRefreshing = false
                srl.setOnRefreshListener {
                    // 下拉刷新：重置加载更多标识
                    loadingMore = false
                    // Clearing the flag makes the refresh's Done treat the result as a first page
                    // and its Failure skip the footer failure state.
                    onRefreshData()
                }
            }
        } else if (mode == RefreshMode.NoPullToRefresh) {
            // In every mode a null SwipeRefreshLayout is simply skipped.
            getSwipeRefreshLayout()?.isEnabled = false
        }
    }

    /**
     * 获取 SwipeRefreshLayout，没有时返回 null
     */
    protected abstract fun getSwipeRefreshLayout(): SwipeRefreshLayout?

    /**
     * 初始化 RecyclerView、ConcatAdapter 和 LoadMoreStateAdapter
     */
    private fun setupRecyclerView() {
        val rv = getRecyclerView()
        rv.layoutManager = getLayoutManager()

        val decoration = createItemDecoration()
        if (decoration != null) {
            rv.addItemDecoration(decoration)
        }

        // ConcatAdapter.Config：关闭 View Type 隔离，让数据列表和加载状态共享同一个 ViewHolder 池
        val config = ConcatAdapter.Config.Builder()
            .setIsolateViewTypes(false)
            .build()

        // 加载更多 Adapter
        loadMoreStateAdapter = LoadMoreStateAdapter(
            onLoadMore = {
                if (isLoadMoreEnabled) {
                    // Stops repeated footer callbacks from starting a second page while one is in
                    // flight; since loadingMore has a private setter, an override of startLoadMore
                    // has to call super to raise it.
                    if (!loadingMore) {
                        startLoadMore()
                    }
                } else {
                    // 不支持加载更多时，重置为空闲状态
                    refreshLoadMoreState()
                }
            }
        )

        // 页面数据 Adapter，由子类创建
        pageDataAdapter = createPageDataAdapter()

        // ConcatAdapter：数据列表在前，加载状态在后
        concatAdapter = ConcatAdapter(config, listOf(pageDataAdapter, loadMoreStateAdapter!!))
        rv.adapter = concatAdapter
    }

    /**
     * 返回 RecyclerView，用于初始化
     */
    protected abstract fun getRecyclerView(): RecyclerView

    /**
     * 返回 LayoutManager，默认 LinearLayoutManager
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager
        = LinearLayoutManager(activity)

    // ==================== ViewModel 观察 ====================

    /**
     * 观察 ViewModel 的加载状态变化
     */
    protected open fun observeViewModel() {
        viewModel.loadStateData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ApiResult.Initial -> {
                    // The full-screen loading view appears only on a first load: with 20 rows
                    // already shown, or while the user is pulling, the list stays visible.
                    val isPullRefreshing = getSwipeRefreshLayout()?.isRefreshing ?: false
                    if (!hasItems() && !isPullRefreshing) {
                        showLoading()
                    }
                }
                is ApiResult.Done -> {
                    getSwipeRefreshLayout()?.isRefreshing = false
                    // empty was set by the view model just before Done was posted, from the string
                    // form of the result.
                    if (!viewModel.empty) {
                        showContent()
                        // Load-more off gives an idle footer plus a delayed fit check; load-more
                        // on, no append and a mode other than PullToRefresh gives setLoadMoreEnd;
                        // after an append the footer is left as it is.
                        if (!isLoadMoreEnabled) {
                            setLoadMoreIdle()
                            // 数据可能未填满屏幕，需延迟检查是否全部可见
                            checkLoadMoreVisibility()
                        } else if (!loadingMore && getRefreshMode() != RefreshMode.PullToRefresh) {
                            setLoadMoreEnd()
                        }
                    } else {
                        showEmpty()
                        setLoadMoreIdle()
                    }
                    // Cleared after the branches so the check above can still see whether this
                    // Done ended an append.
                    loadingMore = false
                }
                is ApiResult.Failure -> {
                    getSwipeRefreshLayout()?.isRefreshing = false
                    // With rows already on screen a failure keeps them and reports only through
                    // the footer and the toast.
                    if (!hasItems()) {
                        showRetry()
                    }
                    // 加载更多失败，更新底部状态
                    if (loadingMore) {
                        loadingMore = false
                        setLoadMoreFailed()
                    }
                    // An empty message suppresses the toast; the view model posts one with code -2
                    // for a cancellation while its job is still active.
                    if (state.apiError.message.isNotEmpty()) {
                        ToastUtils.instance.showMessage(state.apiError.message)
                    }
                }
            }
        }
    }

    // ==================== 状态管理 ====================

    /**
     * 触发加载更多
     */
    protected open fun startLoadMore() {
        // Only raises the flag; fetching the next page is left to overrides.
        loadingMore = true
    }

    /**
     * 重置加载更多状态为空闲状态
     */
    protected fun setLoadMoreIdle() {
        loadMoreStateAdapter?.loadState = ItemState.Placeholder
    }

    /**
     * 刷新加载更多状态：根据 hasMorePages() 决定是否还能继续加载
     */
    protected open fun refreshLoadMoreState() {
        // With the default hasMorePages of true this always picks ItemState.Empty unless a
        // subclass overrides it.
        loadMoreStateAdapter?.loadState = if (hasMorePages()) ItemState.Empty else ItemState.Placeholder
    }

    /**
     * 设置加载更多失败
     */
    private fun setLoadMoreFailed() {
        loadMoreStateAdapter?.loadState = ItemState.Content
    }

    /**
     * 设置列表末尾状态
     */
    protected open fun setLoadMoreEnd() {
        loadMoreStateAdapter?.loadState = ItemState.Loading
    }

    /**
     * 延迟检查列表是否已全部显示在屏幕内，并据此设置底部加载状态
     */
    private fun checkLoadMoreVisibility() {
        // Other layout managers skip the check, leaving the footer as setLoadMoreIdle set it.
        val lm = getRecyclerView().layoutManager as? LinearLayoutManager
        if (lm != null) {
            // The task holds this fragment and reads concatAdapter and pageDataAdapter when it
            // runs 50 ms later.
            getRecyclerView().postDelayed(LoadMoreCheckTask(lm, this), 50)
        }
    }

    /**
     * 是否还有更多分页数据
     */
    protected open fun hasMorePages(): Boolean = true

    // ==================== StateView 控制 ====================

    /** 显示内容区 */
    protected fun showContent() = stateView.b()

    /** 显示空状态 */
    protected fun showEmpty() = stateView.c()

    /** 显示加载中 */
    protected fun showLoading() = stateView.d()

    /** 显示错误重试 */
    protected fun showRetry() = stateView.e()

    // ==================== 加载对话框 ====================

    /** 显示加载对话框 */
    protected fun showLoadingDialog() {
        // One dialog is reused across calls; with no activity attached none is created and show
        // does nothing.
        if (loadingDialog == null) {
            loadingDialog = activity?.let { LoginPromptDialog(it) }
        }
        loadingDialog?.show()
    }

    /** 隐藏加载对话框 */
    protected fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // Dropping the reference makes the next show build a new dialog for the current activity.
        loadingDialog = null
    }

    // ==================== 工具方法 ====================

    /** 列表是否有数据 */
    open protected fun hasItems(): Boolean = pageDataAdapter.itemCount > 0

    /**
     * 下拉刷新时调用
     */
    protected abstract fun onRefreshData()

    /**
     * 下拉刷新和上拉加载更多的模式
     */
    protected abstract fun getRefreshMode(): RefreshMode

    // ==================== 刷新模式 ====================
    sealed class RefreshMode {
        object PullToRefresh : RefreshMode() // 启用下拉刷新
        object LoadMoreOnly : RefreshMode() // 启用下拉刷新，加载完成后设置列表末尾状态
        object NoPullToRefresh : RefreshMode() // 禁用下拉刷新
    }
}
