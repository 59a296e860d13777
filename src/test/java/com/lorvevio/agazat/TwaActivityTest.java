/*
 * Tests that tapping the launcher icon makes TwaActivity finish after opening URL. Chrome gets a
 * trusted web activity with the app's colours, another provider gets the trusted-launch extra, and
 * with no provider or a failed launch a plain view intent is used. Each test sets up the browser
 * through Device.install before Device.tap starts the activity, then checks the single started
 * intent through opened.
 */
package com.lorvevio.agazat;

import static androidx.browser.customtabs.CustomTabsIntent.EXTRA_NAVIGATION_BAR_COLOR;
import static androidx.browser.customtabs.CustomTabsIntent.EXTRA_TOOLBAR_COLOR;
import static androidx.browser.customtabs.TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TwaActivityTest extends Device {
    static final String URL = "https://agazat.example/";

    /**
     * Passes only if the activity is finishing and it started exactly one intent for URL, which it
     * returns for further checks.
     */
    Intent opened(ActivityController<TwaActivity> controller) {
        assertTrue(controller.get().isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(URL, page.getDataString());
        // A second started intent would mean both a trusted and a fallback launch happened.
        assertNull(shadowOf(app).getNextStartedActivity());
        return page;
    }

    @Test
    public void opensTrustedWebActivityInChromeAndUnbinds() {
        install("com.android.chrome");
        ActivityController<TwaActivity> controller = tap();
        Intent page = opened(controller);
        assertEquals("com.android.chrome", page.getPackage());
        // Both colours are the same opaque ARGB value, with alpha FF.
        assertEquals(0xFF2F5597, page.getIntExtra(EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(0xFF2F5597, page.getIntExtra(EXTRA_NAVIGATION_BAR_COLOR, 0));
        // Destroying the activity must release the single binding made to Chrome's custom tabs
        // service.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void opensTrustedWebActivityInOtherProvider() {
        install("org.mozilla.firefox");
        Intent page = opened(tap());
        assertEquals("org.mozilla.firefox", page.getPackage());
        assertTrue(page.getBooleanExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
    }

    @Test
    public void opensPlainViewWithoutProvider() {
        // With no browser installed, no custom tabs service resolves, so no trusted launch is
        // attempted.
        install(null);
        Intent page = opened(tap());
        assertNull(page.getPackage());
        assertFalse(page.hasExtra(EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY));
    }

    @Test
    public void opensPlainViewWhenLaunchThrows() {
        install("com.android.chrome");
        // With activity checking on, Robolectric throws ActivityNotFoundException for a started
        // intent that matches no registered activity. The only match added here is a plain VIEW of
        // URL, so the trusted launch fails and the fallback intent can still start.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), new ResolveInfo());
        assertNull(opened(tap()).getPackage());
    }
}
