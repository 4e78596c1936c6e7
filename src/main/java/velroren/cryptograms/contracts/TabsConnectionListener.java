/*
 * Callback for a custom tabs service connecting, with its client, or disconnecting.
 */
package velroren.cryptograms.contracts;

import androidx.browser.customtabs.CustomTabsClient;

public interface TabsConnectionListener {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
