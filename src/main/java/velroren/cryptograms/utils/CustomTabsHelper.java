/*
 * Opens URLs for one activity, preferring a custom tab. bindService binds to the default provider,
 * and the anonymous connection forwards connect and disconnect events to this object's listener
 * methods, which set and clear client. openUrl uses a custom tab only while client is set. Links
 * opened before the connection arrives, after a disconnect or after unbindService therefore open
 * as a plain VIEW intent. unbindService does something only after a bind that succeeded.
 */
package velroren.cryptograms.utils;

import velroren.cryptograms.contracts.TabsConnectionListener;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Opens links in a custom tab while a custom-tabs service is bound, else as a plain VIEW intent.
 */
public class CustomTabsHelper implements TabsConnectionListener {
    private final Activity activity;
    private CustomTabsServiceConnection connection;
    private CustomTabsClient client;

    public CustomTabsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds to the default custom-tabs provider; nothing is bound when there is none.
     */
    public void bindService() {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                CustomTabsHelper.this.onServiceConnected(client);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CustomTabsHelper.this.onServiceDisconnected();
            }
        };
        // When binding fails, connection is cleared so unbindService later has nothing to unbind.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connection = null;
        }
    }

    public void unbindService() {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        connection = null;
        // Android does not call onServiceDisconnected on an explicit unbind, so client is cleared
        // here to stop openUrl from using a stale session.
        client = null;
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        if (client != null) {
            // Each call opens a new session with no callback.
            new CustomTabsIntent.Builder(client.newSession(null)).build().launchUrl(activity, uri);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
    }
}
