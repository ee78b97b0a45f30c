/*
 * Checks that the manifest starts the app as a phone would. The test confirms that the Application
 * object is SeltaVikVipApplication and that it has set the SDK's open app id. It then starts the
 * launcher activity through launch(), expects SplashActivity, and uses texts() to find the app
 * name on that screen. Other tests reuse both launch() and texts().
 */
package com.seltavik.jkehrvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.jalvovio.core.lib.config.AccountConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The LAUNCHER activity that the manifest names, as the host starts it. As a phone does at
     * start, the host first creates the manifest's content providers and reports free space.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asks PackageManager for this package's providers and creates each one from its
        // ProviderInfo, so each provider starts with the authority the manifest gives it.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // The intent is limited to this package, so the launcher can only come from the app's own
        // manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match. With no LAUNCHER activity, get(0) throws
        // IndexOutOfBoundsException.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup() takes the activity through create, start and resume, and makes it visible. Views
        // under it then report isShown().
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /**
     * Walks the tree depth first and lists a parent's text before its children's. Only TextViews
     * with isShown() count, so text under a hidden ancestor is left out.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theManifestStartsTheAppOnTheSplash() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SeltaVikVipApplication);
        // the app has handed the health SDK its identity
        assertEquals("jkehrvip", AccountConfig.getOpenAppId());
        Activity shown = launch();
        assertEquals("com.seltavik.jkehrvip.modules.splash.SplashActivity", shown.getClass().getName());
        // The app name has to be the text of a shown TextView somewhere under the decor view.
        assertTrue(texts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.app_name)));
    }
}
