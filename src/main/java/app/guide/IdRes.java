/*
 * Re-exports the app's view ids under the guide package.
 */
package app.guide;

// View ids
public final class IdRes {

    public static final int webview = velroren.cryptograms.R.id.webview;
    public static final int guide_toolbar = velroren.cryptograms.R.id.guide_toolbar;
}
