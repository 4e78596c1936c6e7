/*
 * Sets up process-wide state when the application starts. onCreate stores the application context
 * in a static field, initialises Realm and RealmManager with it, then fills the shared AppConfig
 * singleton used by the about, guide and support screens. The static getters give any code the
 * stored context and the single SoundManager, and getAppContext returns null until onCreate has
 * run.
 */
package velroren.cryptograms;

import velroren.cryptograms.utils.RealmManager;
import velroren.cryptograms.utils.SoundManager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import app.support.core.AppConfig;
import app.guide.GuideDialog;

import io.realm.Realm;

/**
 * Application entry point that holds the process-wide context and the app's one sound manager.
 */
public class App extends Application {

    /**
     * Set to the Application instance in onCreate, and that object lasts as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private final static SoundManager soundManager = new SoundManager();

    public static Context getAppContext() {
        return appContext;
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public void configureAbout() {
        AppConfig config = AppConfig.getInstance();

        config.appName = getString(R.string.app_name);
        config.appIcon = R.mipmap.ic_launcher;
        // Joins the version name and code, e.g. name 2.6.0 and code 47 give "2.6.0 (47)".
        config.version = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
        config.author = getString(R.string.about_egghead_games);
        config.packageName = getApplicationContext().getPackageName();
        config.store = AppConfig.Store.GOOGLE;

        config.aboutLabelTitle = "About";
        config.facebookUserName = "YOUR_FACEBOOK_ID";
        config.twitterUserName = "PuzzleStudio";
        config.instagramUserName = "puzzlestudioinc";
        config.webHomePage = "https://puzzlestudio.example/";
        config.appPublisher = "\"Puzzle Studio Inc\"";

        //html
        config.companyHtmlPath = "file:///android_asset/html/company.html";
        config.privacyHtmlPath = "file:///android_asset/html/privacy.html";
        config.acknowledgmentHtmlPath = "file:///android_asset/html/acknowledgment.html";
        config.guideHtmlPath = "file:///android_asset/html/help.html";

        // Opens a GuideDialog for the given asset path and title, with the title also used as the
        // fragment tag in the activity's support fragment manager.
        config.dialog = (activity, path, title) -> GuideDialog.newInstance(path, title, true).show(activity.getSupportFragmentManager(), title);

        //support
        config.emailAddress = "support@puzzlestudio.example";
        config.emailSubject = getString(R.string.support_message_subject);

        config.message = getString(R.string.share_message);
        config.chooserTitle = getString(R.string.sharing_title);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Realm's library-wide setup needs a Context and must come before any Realm is opened, so
        // it runs before RealmManager.init.
        Realm.init(appContext);
        RealmManager.init(appContext);
        configureAbout();
    }
}
