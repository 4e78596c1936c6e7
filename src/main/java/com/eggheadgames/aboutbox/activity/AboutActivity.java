/*
 * Builds the about screen from the process-wide AppConfig, which must be filled before the
 * activity is created. The header views show the icon, name, version and author, and each action
 * row gets a click handler. Pages open through config.dialog, sharing and contact go to
 * ShareHelper, and web links open as VIEW intents. Store links follow config.store: the store
 * app's own scheme is tried first, and the web address is used when no app handles it.
 */
package com.eggheadgames.aboutbox.activity;

import velroren.cryptograms.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.share.ShareHelper;
import app.support.core.AppConfig;

/**
 * The about screen: shows the app from AppConfig and one row per action (pages, sharing, contact,
 * store and social links).
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; the click handlers read its fields at tap time, so a later change to
     * AppConfig reaches the links but not the header views.
     */
    private AppConfig config;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        config = AppConfig.getInstance();

        setSupportActionBar(findViewById(R.id.about_toolbar));
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(config.aboutLabelTitle);

        ((ImageView) findViewById(R.id.about_icon)).setImageResource(config.appIcon);
        ((TextView) findViewById(R.id.about_app_name)).setText(config.appName);
        ((TextView) findViewById(R.id.about_version)).setText(config.version);
        ((TextView) findViewById(R.id.about_text)).setText(config.author);

        findViewById(R.id.about_help).setOnClickListener(v -> openPage(config.guideHtmlPath, R.string.about_action_help));
        findViewById(R.id.about_share).setOnClickListener(v -> ShareHelper.share(this));
        findViewById(R.id.about_contact).setOnClickListener(v -> ShareHelper.contactUs(this));
        findViewById(R.id.about_rate).setOnClickListener(v -> rateApp());
        findViewById(R.id.about_more_apps).setOnClickListener(v -> moreApps());
        findViewById(R.id.about_website).setOnClickListener(v -> view(config.webHomePage));
        findViewById(R.id.about_facebook).setOnClickListener(v -> view("https://www.facebook.com/" + config.facebookUserName));
        findViewById(R.id.about_twitter).setOnClickListener(v -> view("https://twitter.com/" + config.twitterUserName));
        findViewById(R.id.about_instagram).setOnClickListener(v -> view("https://www.instagram.com/" + config.instagramUserName));
        findViewById(R.id.about_company).setOnClickListener(v -> openPage(config.companyHtmlPath, R.string.about_action_company));
        findViewById(R.id.about_privacy).setOnClickListener(v -> openPage(config.privacyHtmlPath, R.string.about_action_privacy));
        findViewById(R.id.about_acknowledgments).setOnClickListener(v -> openPage(config.acknowledgmentHtmlPath, R.string.about_action_acknowledgments));
    }

    private void openPage(String path, int titleRes) {
        // config.dialog must be set, since it is called without a check; the title is resolved
        // from the string resource at tap time.
        config.dialog.open(this, path, getString(titleRes));
    }

    private void rateApp() {
        // Only AMAZON picks the Amazon links; GOOGLE and a null store both take the Google Play
        // branch.
        if (config.store == AppConfig.Store.AMAZON) {
            viewOrFallback("amzn://apps/android?p=" + config.packageName,
                    "https://www.amazon.com/gp/mas/dl/android?p=" + config.packageName);
        } else {
            viewOrFallback("market://details?id=" + config.packageName,
                    "https://play.google.com/store/apps/details?id=" + config.packageName);
        }
    }

    private void moreApps() {
        // Uri.encode escapes the publisher name for the query, so "A B" becomes "A%20B" in both
        // the app and the web link.
        String publisher = Uri.encode(config.appPublisher);
        if (config.store == AppConfig.Store.AMAZON) {
            viewOrFallback("amzn://apps/android?s=" + publisher,
                    "https://www.amazon.com/gp/mas/dl/android?s=" + publisher);
        } else {
            viewOrFallback("market://search?q=pub:" + publisher,
                    "https://play.google.com/store/search?q=pub:" + publisher);
        }
    }

    /** Opens uri, or fallback when no app handles uri (no store app installed). */
    private void viewOrFallback(String uri, String fallback) {
        // Only ActivityNotFoundException triggers the fallback; if no app handles the fallback
        // either, that second view call throws.
        try {
            view(uri);
        } catch (ActivityNotFoundException e) {
            view(fallback);
        }
    }

    private void view(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
