/*
 * Base fragment that builds a binding and a BaseViewModel for each view and wraps the root in a
 * StateView. onCreateView runs preInit, createViewModel and createBinding in that order. It then
 * wires the refresh layout, the state view and the LiveData observers, and all of these need
 * viewModel and ui. Once the activity is created, initData runs and loadInitialData starts the
 * first load. Pull-to-refresh and the retry button call loadInitialData again. Errors from the
 * view model drive toasts, the retry state, the refresh spinner and a redirect to login.
 */
package com.velnelin.fastkitty.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.github.nukc.stateview.StateView
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.ui.login.LoginUtilActivity
import app.dialog.LoginPromptDialog
import app.netutil.ToastUtils
import app.network2.ApiError

abstract class BaseFragment<V : ViewBinding, T : BaseViewModel> : Fragment() {
    private lateinit var mStateView: StateView
    private var loadingDialog: LoginPromptDialog? = null
    /**
     * A copy of refreshLayout taken once in onCreateView, so the error observer can stop its
     * spinner.
     */
    private var mRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Read after createBinding, so a subclass may return a view from ui. null disables
     * pull-to-refresh.
     */
    open val refreshLayout: SwipeRefreshLayout?
        get() = null

    /**
     * 获取 binding
     */
    lateinit var ui: V
        private set
    /** Another name for [ui]. */
    val binding: V get() = ui
    protected lateinit var viewModel: T
        private set

    /**
     * 是否有 binding
     */
    val isBindingInitialized: Boolean
        get() = ::ui.isInitialized

    /**
     * ========================抽象方法==============
     */
    abstract fun createBinding(): V
    abstract fun createViewModel(): T
    fun jumpToLogin() {
        activity?.let { LoginUtilActivity.start(it) }
    }

    open fun getRootView(): View {
        return ui.root
    }

    /**
     * 绑定空布局
     *
     * @return 空布局id
     */
    protected open fun getEmptyLayoutId(): Int {
        return R.layout.layout_empty
    }

    /**
     * 在 [.createBinding] 执行前做一些事情
     */
    protected open fun preInit() {}

    /**
     * 在 [BaseFragment.createViewModel]  执行后初始化一些数据
     */
    protected open fun initData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData runs before the first load, so subclass setup is in place when the request
        // starts.
        initData()
        viewModel.loadInitialData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        preInit()
        // Must be set before the steps below, because the observers and listeners read viewModel.
        viewModel = createViewModel()
        ui = createBinding()
        initRefreshLayout()
        initStateView()
        observeViewModel()
        return ui.root
    }

    private fun initRefreshLayout() {
        val layout = refreshLayout
        layout?.setColorSchemeColors(Color.parseColor("#2C7DFB"))
        // Within this class the spinner is turned off only by the error observer.
        layout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { viewModel.loadInitialData() })
        mRefreshLayout = layout
    }

    private fun initStateView() {
        // Needs ui, because the default getRootView reads ui.root.
        mStateView = StateView.m.a(getRootView())
        mStateView.setLoadingResource(R.layout.layout_loading)
        mStateView.setRetryResource(R.layout.layout_retry)
        mStateView.setEmptyResource(getEmptyLayoutId())
        // 0：空布局，1：重试布局
        mStateView.setOnInflateListener { viewType, view ->
            when (viewType) {
                0 -> onStateInflated(view)
                1 -> {
                    if (view == null) {
                        return@setOnInflateListener
                    }
                    val btnRefresh = view.findViewById<Button>(R.id.btn_refresh)
                    btnRefresh?.setOnClickListener(View.OnClickListener { viewModel.loadInitialData() })
                }
            }
        }
    }

    protected open fun onStateInflated(view: View?) {}

    fun showLoading() {
        if (loadingDialog == null) {
            // When the fragment is detached, activity is null, so no dialog is built and show is
            // skipped.
            loadingDialog = activity?.let { LoginPromptDialog(it) }
        }
        loadingDialog?.show()
    }

    protected fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed along with the view. The next showLoading creates a new one.
        dismissLoading()
    }

    open fun onApiError(apiError: ApiError) {}
    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { loading: Boolean ->
                if (loading) {
                    mStateView.d()
                } else {
                    mStateView.b()
                }
            })
        viewModel.errorLiveData.observe(
            viewLifecycleOwner,
            { exception: ApiError ->
                dismissLoading()
                // Codes come from BaseViewModel. Code 0 means the login expired: no toast is
                // shown, and the login observer redirects. Code -1 marks a failed request made
                // withLoading and also calls e(). Code -2 only shows the toast. For example, a
                // withLoading request with no network gives -1: toast, e(), the spinner stops,
                // then onApiError runs.
                if (exception.code != 0) {
                    ToastUtils.instance.showMessage(exception.message)
                }
                if (exception.code == -1) {
                    mStateView.e()
                }
                if (mRefreshLayout != null) {
                    (mRefreshLayout as SwipeRefreshLayout).isRefreshing = false
                }
                // Subclasses receive every error, code 0 included, after the default handling
                // above.
                onApiError(exception)
            })
        viewModel.emptyLiveData.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { isEmpty: Boolean ->
                if (isEmpty) {
                    mStateView.c()
                } else {
                    mStateView.b()
                }
            })
        viewModel.loginRequiredLiveData
            .observe(
                viewLifecycleOwner,
                { login: Boolean -> if (!login) jumpToLogin() })
    }

    fun showContent() {
        if (::mStateView.isInitialized) {
            mStateView.b()
        }
    }

    fun showEmpty() {
        // Unlike showContent, this has no guard. Calling it before onCreateView throws
        // UninitializedPropertyAccessException.
        mStateView.c()
    }
}
