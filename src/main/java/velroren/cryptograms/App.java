package velroren.cryptograms;

import velroren.cryptograms.utils.RealmManager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import b.d.a.b_2;
import app.guide.a_2;
import b.d.f.c_2;

import io.realm.Realm;

/**
 * Application entry point that holds the process-wide context and a single shared state holder.
 */
public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private final static c_2 stateHolder = new c_2();

    public static Context getAppContext() {
        return appContext;
    }

    public static c_2 getStateHolder() {
        return stateHolder;
    }

    public void configureAbout() {
        b_2 config = b_2.a();

        config.a = getString(R.string.app_name);
        config.b_4 = R.mipmap.ic_launcher;
        // Shows the version name with the build code in parentheses, e.g. "2.6.0 (47)".
        config.c = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
        config.g = getString(R.string.about_egghead_games);
        config.s = getApplicationContext().getPackageName();
        config.r = b_2.a_2.GOOGLE;

        config.h = "About";
        config.i = "YOUR_FACEBOOK_ID";
        config.j = "PuzzleStudio";
        config.k = "puzzlestudioinc";
        config.l = "https://puzzlestudio.example/";
        config.n = "\"Puzzle Studio Inc\"";

        //html
        config.o = "file:///android_asset/html/company.html";
        config.p = "file:///android_asset/html/privacy.html";
        config.q = "file:///android_asset/html/acknowledgment.html";
        config.m = "file:///android_asset/html/help.html";

        config.u = (activity, title, tag) -> a_2.a(title, tag, true).show(activity.getSupportFragmentManager(), tag);

        //support
        config.w = "support@puzzlestudio.example";
        config.x = getString(R.string.support_message_subject);

        config.z = getString(R.string.share_message);
        config.A = getString(R.string.sharing_title);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored first because Realm.init and RealmManager.init both receive it,
        // and getAppContext() returns null until this line runs.
        appContext = this;

        // Realm is initialised before RealmManager so that RealmManager's setup can already use
        // Realm.
        Realm.init(appContext);
        RealmManager.init(appContext);
        configureAbout();
    }
}
