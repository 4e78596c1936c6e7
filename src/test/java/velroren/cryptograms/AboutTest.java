/*
 * Drives the app from the intro screen through the volumes screen's menu into the about screen,
 * then checks the about screen's labels, the pages it shows in its guide dialog and the intents
 * its buttons start. openAbout builds each activity from the intent the one before it started,
 * idling the main looper so posted work runs first. click and openPage perform a view click and
 * then read either the next started intent or the latest dialog. Each test opens its own about
 * screen through openAbout.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eggheadgames.aboutbox.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import velroren.cryptograms.activities.IntroActivity;
import velroren.cryptograms.activities.VolumesActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Base of the asset URLs that the guide dialog's web view is expected to load; openPage
     * appends the page's file name to it.
     */
    private static final String PAGES = "file:///android_asset/html/";

    /**
     * Reaches the about screen the way a user does: the intro, then the volumes screen built from
     * the intent the intro started, then the about menu item. The looper is idled after each setup
     * so work posted to the main thread, such as the intro starting the volumes screen, has run
     * before the started intent is read. The about intent is checked to target the library's
     * AboutActivity, and that same intent builds the returned screen.
     */
    private AppCompatActivity openAbout() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = Robolectric.buildActivity(VolumesActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.open_about);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, next).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only the intent from its own click; it returns null when the click started nothing.
     */
    private Intent click(Activity about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    /**
     * Idling lets the dialog show before it is read as the latest one. The returned toolbar lets a
     * caller reach the dialog's close control.
     */
    private Toolbar openPage(Activity about, int id, String page, String title) {
        about.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webview);
        assertEquals(PAGES + page, shadowOf(web).getLastLoadedUrl());
        Toolbar toolbar = dialog.findViewById(R.id.guide_toolbar);
        assertEquals(title, toolbar.getTitle().toString());
        return toolbar;
    }

    // Job: About opens from the main screen's menu and shows the app's name and version.
    @Test
    public void aboutShowsNameAndVersion() {
        AppCompatActivity about = openAbout();
        assertEquals("Cryptograms", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("2.6.0 (47)", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The about screen's own support action bar must carry the title, not just the layout.
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
    }

    // Job: Help opens the help page in the guide dialog with its title; its toolbar closes it.
    @Test
    public void helpOpensAndCloses() {
        AppCompatActivity about = openAbout();
        Toolbar toolbar = openPage(about, R.id.about_help, "help.html", "Help");
        // The close control is found by type: the toolbar's navigation button is an ImageButton
        // child, so clicking each such child is what closes the dialog.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The dismissal only takes effect once the looper runs, so it is idled before the dialog's
        // showing flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job: Share sends the share text with the store link.
    @Test
    public void shareSendsTextWithStoreLink() {
        AppCompatActivity about = openAbout();
        // Share wraps its send intent in a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = click(about, R.id.about_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share message resource is followed directly by the store URL, with no separator
        // added between them.
        assertEquals(about.getString(R.string.share_message)
                + "https://play.google.com/store/apps/details?id=velroren.cryptograms",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job: Contact us opens an email to the support address with the subject.
    @Test
    public void contactOpensEmail() {
        AppCompatActivity about = openAbout();
        // Contact also goes through a chooser; the mail intent is unwrapped from EXTRA_INTENT
        // before its SENDTO action, mailto data and subject are checked.
        Intent mail = click(about, R.id.about_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@puzzlestudio.example", mail.getDataString());
        assertEquals("Cryptograms support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // Job: Rate and the links open their store or web pages (web without a store app); company, privacy, acknowledgments theirs.
    @Test
    public void linksOpenTheirPages() {
        AppCompatActivity about = openAbout();
        // By default the shadow application does not check whether any activity can handle an
        // intent, so these store and web links are started as they are.
        assertEquals("market://details?id=velroren.cryptograms", click(about, R.id.about_rate).getDataString());
        assertEquals("market://search?q=pub:%22Puzzle%20Studio%20Inc%22", click(about, R.id.about_more_apps).getDataString());
        assertEquals("https://puzzlestudio.example/", click(about, R.id.about_website).getDataString());
        assertEquals("https://www.facebook.com/YOUR_FACEBOOK_ID", click(about, R.id.about_facebook).getDataString());
        assertEquals("https://twitter.com/PuzzleStudio", click(about, R.id.about_twitter).getDataString());
        assertEquals("https://www.instagram.com/puzzlestudioinc", click(about, R.id.about_instagram).getDataString());
        // These three buttons show asset pages in the same guide dialog as help, each with its own
        // page file and toolbar title.
        openPage(about, R.id.about_company, "company.html", "Company");
        openPage(about, R.id.about_privacy, "privacy.html", "Privacy");
        openPage(about, R.id.about_acknowledgments, "acknowledgment.html", "Acknowledgments");
        String web = "https://play.google.com/store/apps/details?id=velroren.cryptograms";
        // Sets up the fallback case: an activity is registered only for the web store URL, and
        // checkActivities(true) makes starting an intent that nothing resolves fail. The market
        // intent therefore cannot start, and rate must start the web URL instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(about.getApplication()).checkActivities(true);
        assertEquals(web, click(about, R.id.about_rate).getDataString());
    }
}
