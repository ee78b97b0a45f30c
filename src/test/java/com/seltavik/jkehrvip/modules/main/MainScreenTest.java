/*
 * Checks the main screen and its today, health and me tabs for a logged-in user under Robolectric.
 * Before each test Ui.logIn logs in a fixed phone and returns the server. Tests then build
 * MainActivity and wait until tab views and rows show the server's data. The public static helpers
 * openMain, shown and row are also imported by other tests: shown finds the view of a tab's
 * visible fragment, and row scrolls the today list until a row with the given text is laid out.
 */
package com.seltavik.jkehrvip.modules.main;

import static com.seltavik.jkehrvip.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltavik.jkehrvip.AppStartTest;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.health.main.HealthFragment;
import com.seltavik.jkehrvip.modules.home.HomeFragment;
import com.seltavik.jkehrvip.modules.me.main.MeFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The main screen of a logged-in user and its three tabs, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept from logIn so that a test can make the server fail for a path before opening main.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = Ui.logIn("13900001234");
    }

    public static MainActivity openMain() {
        // setup() drives the activity through create, start and resume, so its fragments exist
        // when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static View shown(MainActivity main, Class<?> tab) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Hidden tab fragments are skipped, so a non-null result also means that tab is the
            // one on screen; with no match the result is null.
            if (tab.isInstance(fragment) && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The today list's row showing the text, scrolled into view; null while there is none. */
    public static TextView row(MainActivity main, String text) {
        View today = shown(main, HomeFragment.class);
        if (today == null) {
            return null;
        }
        StickyListHeadersListView list = today.findViewById(R.id.slv_home);
        // Header views are subtracted from the count, so with 10 entries and 1 header, positions 0
        // to 8 are tried. Only rows near the selection are laid out, so each position is selected
        // and the looper idled before the tab's views are searched.
        for (int position = 0; position < list.getCount() - list.getHeaderViewsCount(); position++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = Ui.withText(today, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLoggedInStartShowsTheMainScreenOnTodaysTab() throws Exception {
        Activity splash = AppStartTest.launch();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The today list filling with a row from the server is taken as the sign that main opened
        // on the today tab.
        Ui.await(() -> row(main, "喝一杯") != null);
    }

    @Test
    public void eachTabShowsItsServerDataAndKeepsItsViewWhenShownAgain() throws Exception {
        MainActivity main = openMain();
        Ui.await(() -> shown(main, HomeFragment.class) != null);
        // Kept so the test can check that the same view comes back when the today tab is shown
        // again.
        View today = shown(main, HomeFragment.class);

        tap(main.findViewById(R.id.rb_main_health));
        // The user's name only appears once the tab's data has loaded, so the wait covers both the
        // tab showing and its load finishing.
        Ui.await(() -> shown(main, HealthFragment.class) != null
                && Ui.texts(shown(main, HealthFragment.class)).contains("用户1234"));

        tap(main.findViewById(R.id.rb_main_me));
        Ui.await(() -> shown(main, MeFragment.class) != null
                && Ui.texts(shown(main, MeFragment.class)).contains("用户1234"));

        tap(main.findViewById(R.id.rb_main_today));
        // assertSame, not equals: returning to the tab must reuse the identical view object, not
        // rebuild it.
        assertSame(today, shown(main, HomeFragment.class));
    }

    @Test
    public void loggingAGlassOfWaterRaisesTheCount() throws Exception {
        MainActivity main = openMain();
        // The count starts at 0 of 8 for this user, and one tap on the drink row raises it to 1 of
        // 8.
        Ui.await(() -> row(main, "0/8杯") != null);
        tap(row(main, "喝一杯"));
        Ui.await(() -> row(main, "1/8杯") != null);
    }

    @Test
    public void aServerFailureOnATabShowsTheMessageAndKeepsTheScreenOpen() throws Exception {
        // Requests under app/home/ fail, set before main opens so that the today tab's first load
        // fails.
        server.failUnder("app/home/");
        ShadowToast.reset();
        MainActivity main = openMain();
        // Waits for any toast, then checks that it starts with the server-error text.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务器异常"));
        // The failure only shows a toast; the main screen stays open.
        assertFalse(main.isFinishing());
    }
}
