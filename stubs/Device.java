/*
 * A stand-in phone under Robolectric: installs the browser that -Dbrowser names (none when absent),
 * lets no other service bind, taps Agazat's launcher icon, prints its label and what opened.
 */
package com.lorvevio.agazat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Device {
    final Application app = RuntimeEnvironment.getApplication();

    void install(String browser) {
        ComponentName none = new ComponentName("none", "none");
        shadowOf(app).setComponentNameAndServiceForBindService(none, null);
        shadowOf(app).declareComponentUnbindable(none);
        if (browser == null) return;
        Binder binder = new Binder();
        binder.attachInterface(new ICustomTabsService.Default() {
            @Override
            public boolean newSession(ICustomTabsCallback callback) { return true; }
        }, ICustomTabsService.DESCRIPTOR);
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(browser);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(browser, "Tabs"), binder);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = browser;
        info.serviceInfo = new ServiceInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(service, info);
    }

    ActivityController<TwaActivity> tap() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<TwaActivity> controller = Robolectric.buildActivity(TwaActivity.class, launch).setup();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return controller;
    }

    @Test
    public void start() {
        install(System.getProperty("browser"));
        tap();
        System.out.println(app.getApplicationInfo().loadLabel(app.getPackageManager()) + " opened");
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println(i + " " + i.getExtras());
        }
    }
}
