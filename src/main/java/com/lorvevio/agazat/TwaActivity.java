/*
 * Opens a fixed web address as a Trusted Web Activity, or as a plain browser view when that is not
 * possible. onCreate binds to a Custom Tabs service, trying Chrome first and then any other
 * provider. The connection callback builds the coloured intent, launches it and finishes. A shared
 * launched flag stops fallback from opening the page twice, a four-second timer calls fallback if
 * nothing launched, and onDestroy unbinds.
 */
package com.lorvevio.agazat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntent;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class TwaActivity extends Activity {
    private static final String URL = "https://agazat.example/";
    private CustomTabsServiceConnection conn;
    /**
     * Set by the callback or by fallback; fallback returns at once once it is true, so the browser
     * path runs at most once.
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        conn = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                try {
                    client.warmup(0);
                    CustomTabsSession session = client.newSession(null);
                    TrustedWebActivityIntent intent = new TrustedWebActivityIntentBuilder(Uri.parse(URL))
                            .setToolbarColor(0xFF2F5597)
                            .setNavigationBarColor(0xFF2F5597)
                            .build(session);
                    intent.launchTrustedWebActivity(TwaActivity.this);
                    launched = true;
                } catch (Throwable t) {
                    fallback();
                }
                // Reached after either the launch or the fallback path, so the activity closes in
                // both cases.
                finish();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };

        boolean ok = false;
        try {
            ok = CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", conn);
        } catch (Throwable t) { ok = false; }

        if (!ok) {
            try {
                String pkg = CustomTabsClient.getPackageName(this, null);
                // Chrome is skipped because its binding has already failed.
                if (pkg != null && !pkg.equals("com.android.chrome")) {
                    ok = CustomTabsClient.bindCustomTabsService(this, pkg, conn);
                }
            } catch (Throwable t) { ok = false; }
        }

        if (!ok) {
            fallback();
            return;
        }

        // Safety net: if nothing launched within 4s, fall back
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!launched) fallback();
            }
        }, 4000);
    }

    private void fallback() {
        if (launched) return;
        launched = true;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
        } catch (Throwable t) {}
        finish();
    }

    @Override
    protected void onDestroy() {
        // conn is set even when binding failed, so unbindService may throw here; the catch absorbs
        // that.
        if (conn != null) { try { unbindService(conn); } catch (Throwable t) {} }
        super.onDestroy();
    }
}
