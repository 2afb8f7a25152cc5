// Stand-in for the StateView library (com.github.nukc.stateview, not served), under the obfuscated
// member names the app calls: m.a/m.b attach it, b() content, c() empty, d() loading, e() retry.
package com.github.nukc.stateview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * An invisible, zero-size view placed next to the content it manages. Showing a state inflates
 * that state's layout into the same parent (once), shows it and hides the content; showing the
 * content hides the state layouts and gives the content its visibility back.
 */
public class StateView extends View {

    /** Listener for a newly inflated state layout: viewType 0 = empty, 1 = retry, 2 = loading. */
    public interface b {
        void a(int viewType, View view);
    }

    /** The entry points that attach a StateView to a target view. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Puts the StateView inside target (a ViewGroup); target's children are the content. A
         * container that holds a single child (a scroll view, a swipe-refresh layout) gets it in
         * that child instead.
         */
        public StateView a(View target) {
            if (!(target instanceof ViewGroup)) {
                return b(target);
            }
            ViewGroup group = (ViewGroup) target;
            while (isSingleChildContainer(group)) {
                View child = contentChild(group);
                if (child == null) {
                    break;
                }
                if (!(child instanceof ViewGroup) || isKindOf(child, "androidx.recyclerview.widget.RecyclerView")) {
                    return b(child);
                }
                group = (ViewGroup) child;
            }
            StateView stateView = new StateView(target.getContext());
            stateView.container = group;
            group.addView(stateView, new ViewGroup.LayoutParams(0, 0));
            return stateView;
        }

        /** Puts the StateView beside target in target's parent; target itself is the content. */
        public StateView b(View target) {
            if (!(target.getParent() instanceof ViewGroup)) {
                if (target instanceof ViewGroup) {
                    return a(target);
                }
                throw new IllegalStateException("StateView needs a parent for the target view");
            }
            ViewGroup parent = (ViewGroup) target.getParent();
            StateView stateView = new StateView(target.getContext());
            stateView.container = parent;
            stateView.wrapped = target;
            stateView.stateParams = target.getLayoutParams();
            parent.addView(stateView, parent.indexOfChild(target) + 1, new ViewGroup.LayoutParams(0, 0));
            return stateView;
        }
    }

    public static final Companion m = new Companion();

    private static boolean isSingleChildContainer(ViewGroup group) {
        return group instanceof ScrollView || group instanceof HorizontalScrollView
                || isKindOf(group, "androidx.core.widget.NestedScrollView")
                || isKindOf(group, "androidx.swiperefreshlayout.widget.SwipeRefreshLayout");
    }

    /** The container's content: its child, passing over a swipe-refresh layout's own spinner. */
    private static View contentChild(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!isKindOf(child, "androidx.swiperefreshlayout.widget.CircleImageView")) {
                return child;
            }
        }
        return null;
    }

    private static boolean isKindOf(View view, String className) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static final int EMPTY = 0;
    private static final int RETRY = 1;
    private static final int LOADING = 2;

    private ViewGroup container;
    /** The single content view when attached with m.b, else null (all other children are content). */
    private View wrapped;
    /** Layout params for the state layouts: the wrapped view's, or match-parent. */
    private ViewGroup.LayoutParams stateParams;

    private int emptyResource;
    private int retryResource;
    private int loadingResource;
    private View emptyView;
    private View retryView;
    private View loadingView;
    private b inflateListener;

    /** Content views hidden by the current state, to be shown again by b(). */
    private final List<View> hiddenContent = new ArrayList<>();

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setEmptyResource(int emptyResource) {
        this.emptyResource = emptyResource;
    }

    public void setRetryResource(int retryResource) {
        this.retryResource = retryResource;
    }

    public void setLoadingResource(int loadingResource) {
        this.loadingResource = loadingResource;
    }

    /** A ready-made empty view, used in place of the empty resource; null keeps the resource. */
    public void setEmptyView(View view) {
        if (view != null) {
            this.emptyView = view;
        }
    }

    public void setOnInflateListener(b listener) {
        this.inflateListener = listener;
    }

    /** Shows the content. */
    public void b() {
        hideStates(null);
        for (View v : hiddenContent) {
            v.setVisibility(VISIBLE);
        }
        hiddenContent.clear();
    }

    /** Shows the empty state. */
    public View c() {
        return show(EMPTY);
    }

    /** Shows the loading state. */
    public View d() {
        return show(LOADING);
    }

    /** Shows the retry state. */
    public View e() {
        return show(RETRY);
    }

    private View show(int type) {
        View view = stateView(type);
        if (view == null) {
            return null;
        }
        hideStates(view);
        hideContent();
        view.setVisibility(VISIBLE);
        return view;
    }

    private View stateView(int type) {
        View view = type == EMPTY ? emptyView : type == RETRY ? retryView : loadingView;
        boolean inflated = false;
        if (view == null) {
            int res = type == EMPTY ? emptyResource : type == RETRY ? retryResource : loadingResource;
            if (res == 0 || res == -1) {
                return null;
            }
            view = LayoutInflater.from(getContext()).inflate(res, container, false);
            inflated = true;
        }
        if (view.getParent() == null) {
            ViewGroup.LayoutParams params = stateParams != null ? stateParams
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(view, container.indexOfChild(this) + 1, params);
            inflated = true;
        }
        if (type == EMPTY) {
            emptyView = view;
        } else if (type == RETRY) {
            retryView = view;
        } else {
            loadingView = view;
        }
        if (inflated && inflateListener != null) {
            inflateListener.a(type, view);
        }
        return view;
    }

    private void hideStates(View except) {
        for (View v : new View[]{emptyView, retryView, loadingView}) {
            if (v != null && v != except && v.getParent() != null) {
                v.setVisibility(GONE);
            }
        }
    }

    private void hideContent() {
        List<View> content = new ArrayList<>();
        if (wrapped != null) {
            content.add(wrapped);
        } else {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != this && child != emptyView && child != retryView && child != loadingView) {
                    content.add(child);
                }
            }
        }
        for (View v : content) {
            if (v.getVisibility() == VISIBLE) {
                v.setVisibility(GONE);
                hiddenContent.add(v);
            }
        }
    }
}
