/*
 * Checks the shared activity and fragment base classes under Robolectric, using small screens that
 * record or count the hooks the base calls. PageActivity appends each init hook's name to its
 * calls list, so one test can compare the order the base uses against a fixed sequence.
 * AliasActivity adds one more level of subclassing, and the presenter test uses it to show the
 * presenter is still built from the type arguments. PageFragment counts its view builds across a
 * detach and reattach. Each test builds its own screen, so the tests share no state.
 */
package com.seltavik.jkehrvip.modules.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * Empty view contract; it only fixes the type argument that the presenter and the screens
     * share.
     */
    public interface PageView extends BaseView {
    }

    /**
     * Only hands the view to the base presenter; the tests read getView and isViewAttached from
     * that base.
     */
    public static class PagePresenter extends BasePresenter<PageView> {
        public PagePresenter(PageView view) {
            super(view);
        }
    }

    public static class PageActivity extends BaseActivity<PageView, PagePresenter> implements PageView {
        /**
         * Hook names in the order the base invokes them during setup;
         * hooksRunTitleThenViewsThenWiringThenData compares this list with the full expected
         * sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // Inflates the title bar layout, so tv_title and iv_back exist for the back-button
            // test.
            return R.layout.layout_title_bar;
        }

        @Override
        public String getPageName() {
            return null;
        }

        @Override
        protected void initToolbar() {
            calls.add("initToolbar");
            // Only the title is given and the other arguments are null. This is the case
            // titleBarBackWithNoListenerFinishesTheScreen relies on: a back icon with no listener
            // finishes the activity.
            setTitleBar(null, "标题", null);
        }

        @Override
        protected void initTitle() {
            calls.add("initTitle");
        }

        @Override
        protected void initTitleBar() {
            calls.add("initTitleBar");
        }

        @Override
        protected void initView() {
            calls.add("initView");
        }

        @Override
        protected void initViews() {
            calls.add("initViews");
        }

        @Override
        protected void initWidget() {
            calls.add("initWidget");
        }

        @Override
        protected void initWidgets() {
            calls.add("initWidgets");
        }

        @Override
        protected void setupViewPager() {
            calls.add("setupViewPager");
        }

        @Override
        protected void initListeners() {
            calls.add("initListeners");
        }

        @Override
        protected void registerEventBus() {
            calls.add("registerEventBus");
        }

        @Override
        protected void initEventBus() {
            calls.add("initEventBus");
        }

        @Override
        protected void initHandler() {
            calls.add("initHandler");
        }

        @Override
        protected void loadIntentData() {
            calls.add("loadIntentData");
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected void requestData() {
            calls.add("requestData");
        }

        @Override
        protected void loadData() {
            calls.add("loadData");
        }
    }

    /** A screen that extends another screen, as some of the app's do. */
    public static class AliasActivity extends PageActivity {
    }

    public static class PageFragment extends BaseFragment<PageView, PagePresenter> implements PageView {
        /**
         * Counts initView calls. The fragment test expects 1 after a detach and a reattach.
         */
        int built;

        @Override
        protected int getLayoutId() {
            return R.layout.layout_title_bar;
        }

        @Override
        public String getPageName() {
            return null;
        }

        @Override
        protected void initView() {
            built++;
        }
    }

    @Test
    public void thePresenterOfTheTypeArgumentIsCreatedWithTheScreenAndLetGoOnDestroy() {
        // setup() drives create, start and resume, so the presenter exists by the time get()
        // returns.
        ActivityController<AliasActivity> controller = Robolectric.buildActivity(AliasActivity.class).setup();
        AliasActivity activity = controller.get();
        // Both presenter fields must refer to the same object, so code reading either one sees one
        // instance.
        assertSame(activity.mPresenter, activity.presenter);
        assertSame(activity, activity.presenter.getView());
        // After destroy, the presenter must no longer report the finished screen as its attached
        // view.
        controller.destroy();
        assertFalse(activity.presenter.isViewAttached());
    }

    @Test
    public void hooksRunTitleThenViewsThenWiringThenData() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // The expected order runs in stages: title hooks, then view building, then widget wiring
        // and listeners, then event bus and handler setup, and finally intent and data loading.
        assertEquals(Arrays.asList("initToolbar", "initTitle", "initTitleBar", "initView", "initViews",
                "initWidget", "initWidgets", "setupViewPager", "initListeners", "registerEventBus",
                "initEventBus", "initHandler", "loadIntentData", "initData", "requestData", "loadData"),
                activity.calls);
    }

    @Test
    public void titleBarBackWithNoListenerFinishesTheScreen() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // The title passed to setTitleBar in initToolbar lands in tv_title of the inflated layout.
        assertEquals("标题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFragmentBuildsItsViewOnceAndGetsItsPresenter() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment fragment = new PageFragment();
        // commitNow runs the transaction at once, so getView on the next line already returns the
        // built view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View first = fragment.getView();
        // Detaching tears down the fragment's view, and attaching asks for one again. The identity
        // check and the count of 1 below show the base hands back its first view instead of
        // building a new one.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertSame(first, fragment.getView());
        assertEquals(1, fragment.built);
        assertSame(fragment, fragment.presenter.getView());
    }
}
