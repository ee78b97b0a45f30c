package com.seltavik.jkehrvip.modules.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.mobstat.StatService;

import com.gyf.barlibrary.ImmersionBar;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.AppManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.subjects.CompletableSubject;

/**
 * The screen every activity extends. onCreate sets the layout, binds the views, creates the
 * presenter named by the second type argument and hands it this screen, then calls the hooks in
 * a fixed order: title, views, wiring, data. Data hooks can rely on the views being built.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity
        implements BaseView {
    protected P mPresenter;
    protected P presenter;
    protected ImmersionBar immersionBar;
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;
    private final CompletableSubject destroyed = CompletableSubject.create();

    protected abstract int getLayoutId();

    public abstract String getPageName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        mPresenter = presenter = BasePresenter.createFor(this, BaseActivity.class);
        if (presenter != null) {
            getLifecycle().addObserver(presenter);
        }
        AppManager.getInstance().addActivity(this);
        if (isImmersive()) {
            immersionBar = ImmersionBar.with(this);
        }
        initToolbar();
        initTitle();
        initTitleBar();
        initView();
        initViews();
        initWidget();
        initWidgets();
        setupViewPager();
        initListeners();
        registerEventBus();
        initEventBus();
        initHandler();
        loadIntentData();
        initData();
        requestData();
        loadData();
    }

    protected void initToolbar() {
    }

    protected void initTitle() {
    }

    protected void initTitleBar() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initWidget() {
    }

    protected void initWidgets() {
    }

    protected void setupViewPager() {
    }

    protected void initListeners() {
    }

    protected void registerEventBus() {
    }

    protected void initEventBus() {
    }

    protected void initHandler() {
    }

    protected void loadIntentData() {
    }

    protected void initData() {
    }

    protected void requestData() {
    }

    protected void loadData() {
    }

    protected void showEmptyState() {
    }

    /**
     * Fills the shared title bar, where the layout has one: the title, and back, which finishes
     * the screen unless a listener is given. left is always null in the callers.
     */
    protected void initTitleBar(Object left, String title, View.OnClickListener back) {
        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View ivBack = findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(back != null ? back : v -> finish());
        }
    }

    protected void setTitleBar(Object left, String title, View.OnClickListener back) {
        initTitleBar(left, title, back);
    }

    protected void setToolbar(Object left, String title, View.OnClickListener back) {
        initTitleBar(left, title, back);
    }

    protected void setupTitleBar(Object left, String title, View.OnClickListener back) {
        initTitleBar(left, title, back);
    }

    protected void setupToolbar(Object left, String title, View.OnClickListener back) {
        initTitleBar(left, title, back);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for the permissions. When all are held already, only permissionHad is called;
     * otherwise each permission's answer is reported: granted, denied, or denied for good (the
     * system will not ask again).
     */
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(this);
        boolean had = true;
        for (String permission : permissions) {
            had &= rxPermissions.isGranted(permission);
        }
        if (had) {
            callback.permissionHad();
            return;
        }
        rxPermissions.requestEach(permissions).as(autoDispose()).subscribe(permission -> {
            if (permission.granted) {
                callback.permissionGranted(permission);
            } else if (permission.shouldShowRequestPermissionRationale) {
                callback.permissionDenied(permission);
            } else {
                callback.permissionPermanentDenied(permission);
            }
        });
    }

    /**
     * A dialog whose positive button opens this app's page in the system settings. The negative
     * button is shown only when a text is given.
     */
    public void showAppSettingsDialog(String title, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null))));
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    /** Disposes a subscription when this screen is destroyed. */
    public <T> AutoDisposeConverter<T> autoDispose() {
        return AutoDispose.autoDisposable(() -> destroyed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getPageName() != null) {
            StatService.onPageStart(this, getPageName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getPageName() != null) {
            StatService.onPageEnd(this, getPageName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed.onComplete();
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
