/*
 * Base for fragments that build their view once and keep it. The first onCreateView inflates and
 * binds the layout, creates the presenter through BasePresenter.createFor, registers it on the
 * fragment's lifecycle and runs the setup hooks, while later calls return the same view. Loading
 * indicators are delegated to the host activity, and page start and end are reported to
 * StatService on resume and pause.
 */
package com.seltavik.jkehrvip.modules.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.mobstat.StatService;

/**
 * The fragment every tab and page extends. Its view is inflated and bound, the presenter named by
 * the second type argument is created with this fragment, then the hooks run: title, views, data.
 * The view and the hooks are built once, however often the fragment is shown again.
 */
public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends Fragment
        implements BaseView {
    /**
     * Both fields hold the same presenter, or null when the subclass names no concrete presenter
     * class.
     */
    protected P mPresenter;
    protected P presenter;
    private View rootView;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    public abstract String getPageName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cached view keeps its state and bindings when the fragment is shown again, so the
        // hooks below run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
            mPresenter = presenter = BasePresenter.createFor(this, BaseFragment.class);
            if (presenter != null) {
                // Observes the fragment's own lifecycle, so the presenter drops its view when the
                // fragment is destroyed, not when its view is.
                getLifecycle().addObserver(presenter);
            }
            initTitleBar();
            initView();
            initViews();
            initData();
            loadUserInfo();
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // On later calls the same view comes back, first taken off any old parent, because Android
        // refuses to add a view that already has one.
        return rootView;
    }

    protected void initTitleBar() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void loadUserInfo() {
    }

    protected void loadData() {
    }

    @Override
    public void showMessage(String message) {
        // The fragment may be detached when a late response arrives, leaving no context for the
        // toast.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        // Fragments share the host activity's loading dialog; under a host that is not a BaseView
        // these calls do nothing.
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null page name opts the fragment out of page statistics, and start and end are both
        // skipped.
        if (getPageName() != null) {
            StatService.onPageStart(getContext(), getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageName() != null) {
            StatService.onPageEnd(getContext(), getPageName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the view bindings are released here; unbinder is null only when onCreateView never
        // ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
